/*
 * Holds one comment to be saved or deleted. The ids are fixed when it is built, and only the text
 * can change. The editor sets the text just before saveCommentRequest sends all of these fields.
 */
package com.naver.glink.android.sdk.model;

/** A comment of an article; id -1 is a new one, refCommentId the comment it answers. */
public class Comment extends BaseModel {
  public final int id;
  public final int articleId;
  public final int refCommentId;
  public final String targetMemberId;
  private String content;

  /**
   * Private so that callers go through the factories, which choose the refCommentId.
   */
  private Comment(int id, int articleId, int refCommentId, String targetMemberId) {
    this.id = id;
    this.articleId = articleId;
    this.refCommentId = refCommentId;
    this.targetMemberId = targetMemberId;
  }

  /**
   * A top-level comment: refCommentId -1 and no target member; pass -1 as commentId for a new one.
   */
  public static Comment newComment(int commentId, int articleId) {
    return new Comment(commentId, articleId, -1, null);
  }

  /**
   * A reply or a change, with its parent comment and the member it answers.
   */
  public static Comment newComment(int commentId, int articleId, int refCommentId, String targetMemberId) {
    return new Comment(commentId, articleId, refCommentId, targetMemberId);
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    // The editor calls this with the input's text just before saving.
    this.content = content;
  }
}
