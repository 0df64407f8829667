/*
 * The home tab: a list of the cafe's newest articles, with a button that starts a new article.
 * onRetry fetches articlesRequest and replaces the adapter's contents. The first view creation, a
 * re-selected tab, and the written and deleted article events all call it. A row tap opens that
 * article through TabNavigator. Writing needs a session, so without one the fragment logs in first
 * and tries again on success.
 */
package com.naver.glink.android.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.fragment.BaseListFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStack;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.write.ArticleWriteFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.login.Login;

import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;

/**
 * The HOME tab: the cafe's newest articles; a tap opens one.
 */
public class HomeFragment extends BaseListFragment {
  private ArrayAdapter<Article> adapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_home, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Resource id 0 because getView inflates the row itself instead of using ArrayAdapter's text
    // view.
    adapter = new ArrayAdapter<Article>(getActivity(), 0) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
          convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_articles_article, parent, false);
          // The holder rides in the tag so a recycled row skips its findViewById calls.
          convertView.setTag(new ArticleViewHolder(convertView));
        }
        ((ArticleViewHolder) convertView.getTag()).bind(getContext(), getItem(position), ArticleViewHolder.Type.HOME);
        return convertView;
      }
    };
    setListAdapter(adapter);
    // Hidden until the first load answers.
    getEmptyContentsLayout().setVisibility(View.GONE);
    view.findViewById(R.id.article_write).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        write();
      }
    });
    // Starts the first load as soon as the list is wired.
    onRetry();
  }

  /** Opens the write screen for a new article, after a login if there is no session. */
  private void write() {
    if (Login.isContextLoggedIn(getActivity())) {
      FragmentStack.addWriteFragment(getActivity(), ArticleWriteFragment.newInstance(WritingArticle.newBuilder().build()));
    } else {
      Login.login(getActivity(), new Glink.OnLoggedInListener() {
        @Override
        public void onLoggedIn(boolean success) {
          if (success) {
            // Calls itself again; the session now exists, so it opens the editor rather than
            // looping.
            write();
          }
        }
      });
    }
  }

  /**
   * Reloads after an article is written so it shows at the top.
   */
  @Subscribe
  public void onArticleWritten(ArticleWriteFragment.ArticleWrittenEvent event) {
    onRetry();
  }

  @Subscribe
  public void onArticleDeleted(ArticleFragment.ArticleDeletedEvent event) {
    onRetry();
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // The adapter's position matches the list's, since the list has no header row.
    TabNavigator.openArticle(adapter.getItem(position).getArticleId());
  }

  @Override
  public void onLoadStart() {
    // Selecting the tab again reloads the list.
    onRetry();
  }

  @Override
  public void onRetry() {
    Requests.articlesRequest().execute(getActivity(), new RequestListener<Responses.ArticlesResponse>() {
      @Override
      public void onSuccess(Responses.ArticlesResponse response) {
        hideErrorView();
        // Cleared first so that a reload replaces the rows instead of appending to them.
        adapter.clear();
        adapter.addAll(response.articles);
        getEmptyContentsLayout().setVisibility(View.VISIBLE);
        showEmptyState(R.drawable.gl_img_cafeprofile_none, R.string.glink_no_articles);
      }

      @Override
      public void onFailure(Responses.ArticlesResponse response, VolleyError error) {
        // The response is null on network failure; the base class shows the error view.
        showResponseError(response);
      }
    });
  }
}
