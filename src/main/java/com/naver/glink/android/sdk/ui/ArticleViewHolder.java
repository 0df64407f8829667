/*
 * Binds one Article to a list row's subject, info line and thumbnail. The holder is stored in a
 * recycled row's tag, so it is built once per view and bound again on every reuse.
 */
package com.naver.glink.android.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.model.Article;

/** Shows an article as a row of a list. */
public class ArticleViewHolder {
  /** The list that the row is in. */
  public enum Type {
    /**
     * Passed to bind, which does not use it.
     */
    HOME, PROFILE
  }

  private final TextView subject;
  private final TextView info;
  private final ImageView thumbnail;

  public ArticleViewHolder(View itemView) {
    // These ids must exist in the row layout, or the casts and later setText calls fail.
    subject = (TextView) itemView.findViewById(R.id.article_subject);
    info = (TextView) itemView.findViewById(R.id.article_info);
    thumbnail = (ImageView) itemView.findViewById(R.id.article_thumbnail);
  }

  public void bind(Context context, Article article, Type type) {
    subject.setText(article.getSubject());
    // One formatted line built from the nickname, date, comment count and like count, in the
    // argument order of glink_article_info.
    info.setText(context.getString(R.string.glink_article_info, article.getWriterNickname(), article.getWriteDate(),
        article.getCommentCount(), article.getLikeItCount()));
    if (article.getThumbnailImage() == null) {
      // Hidden entirely rather than left blank, so the text takes the width.
      thumbnail.setVisibility(View.GONE);
    } else {
      // Set again on every bind because a recycled row may have been hidden by an earlier article
      // without an image.
      thumbnail.setVisibility(View.VISIBLE);
      // Glide loads the URL into the view, cropped to fill it.
      Glide.with(context).load(article.getThumbnailImage()).centerCrop().into(thumbnail);
    }
  }
}
