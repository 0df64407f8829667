package com.naver.glink.android.sdk.model;

/** An article row of a list, as the cafe API sends it. */
public class Article extends BaseModel {
  /**
   * Gson fills these by field name from the API's JSON. A key the JSON lacks leaves 0 or null.
   */
  int articleId;
  String subject;
  String writerNickname;
  String writeDate;
  int commentCount;
  int likeItCount;
  String likedItDateTime;
  String thumbnailImage;

  public int getArticleId() {
    return articleId;
  }

  public String getSubject() {
    return subject;
  }

  public String getWriterNickname() {
    return writerNickname;
  }

  public String getWriteDate() {
    return writeDate;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public int getLikeItCount() {
    return likeItCount;
  }

  public String getLikedItDateTime() {
    return likedItDateTime;
  }

  /** Null when the article has no image. */
  public String getThumbnailImage() {
    return thumbnailImage;
  }
}
