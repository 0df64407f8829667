package com.naver.glink.android.sdk.ui.write;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.fragment.BaseFragment;

import android.os.Bundle;

/**
 * The write screen of an article draft: a new article, or a change to one.
 */
public class ArticleWriteFragment extends BaseFragment {
  static final String ARG_ARTICLE = "com.naver.glink.ARG_ARTICLE";

  WriteArticleListener writeListener;

  /** Hears a failed load or save of the draft. */
  public interface WriteArticleListener {
    void onError(Responses.WriteArticleResponse response, VolleyError error);
  }

  /** Posted once an article is saved. */
  public static class ArticleWrittenEvent {}

  public static ArticleWriteFragment newInstance(WritingArticle article) {
    ArticleWriteFragment fragment = new ArticleWriteFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_ARTICLE, article);
    fragment.setArguments(args);
    return fragment;
  }

  public void setWriteListener(WriteArticleListener writeListener) {
    this.writeListener = writeListener;
  }
}
