/*
 * Builds every cafe API call as an unsent Request, already typed to its reply class, which the
 * caller then runs with execute(). Ordinary calls go to the configured open-API host under /cafe/
 * followed by the configured version. Picture and movie uploads go to the cafe host instead and
 * send raw bytes. GET paths carry their query in the URL. POST calls pass key and value pairs that
 * turn into form fields, and pairs with a null value are dropped.
 */
package com.naver.glink.android.sdk.api.request;

import android.net.Uri;

import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;

import java.util.HashMap;
import java.util.Map;

/**
 * The cafe API's calls, on the open API host of the configured phase, for the configured cafe.
 */
public class Requests {

  /** The cafe's API root. */
  static String cafe() {
    // Host and version are read on each call, so a configuration change applies to the next
    // request built.
    return cafe(GlinkConfig.getConfigure().urls.openApiBaseUrl);
  }

  /** The cafe's root on that host. */
  private static String cafe(String host) {
    // A host H with version V gives H/cafe/V.
    return host + "/cafe/" + GlinkConfig.getConfigure().version;
  }

  private static <T extends Response> Request<T> get(String path, Class<T> type) {
    // GET calls have null params, so Volley sends no body.
    return new Request<>(Request.Method.GET, cafe() + path, null, type);
  }

  /**
   * keysAndValues alternates key, value, key, value.
   */
  private static <T extends Response> Request<T> post(String path, Class<T> type, String... keysAndValues) {
    Map<String, String> params = new HashMap<>();
    // Stops before an unpaired trailing key, so an odd count loses only its last key.
    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
      // A null value drops the field entirely; for example, a reply with no target member sends no
      // targetMemberId.
      if (keysAndValues[i + 1] != null) {
        params.put(keysAndValues[i], keysAndValues[i + 1]);
      }
    }
    return new Request<>(Request.Method.POST, cafe() + path, params, type);
  }

  public static Request<Responses.CafeResponse> cafeRequest() {
    return get("/info", Responses.CafeResponse.class);
  }

  /** The cafe's newest articles. */
  public static Request<Responses.ArticlesResponse> articlesRequest() {
    return get("/articles", Responses.ArticlesResponse.class);
  }

  public static Request<Responses.MemberResponse> memberRequest(String tab) {
    // The tab value is placed in the query unencoded, unlike the ids and paging values.
    return get("/member?tab=" + tab, Responses.MemberResponse.class);
  }

  public static Request<Responses.MemberResponse> otherMemberRequest(String tab, String memberId) {
    // The member id is encoded as a single path segment, so characters such as '/' cannot change
    // the path.
    return get("/members/" + Uri.encode(memberId) + "?tab=" + tab, Responses.MemberResponse.class);
  }

  public static Request<Responses.MemberArticlesResponse> memberArticleRequest(String tab, String pagingValue, String pagingKey) {
    // pagingKey names the query parameter and pagingValue is its encoded value; with key K and
    // value P the URL ends "?tab=…&K=P".
    return get("/member/articles?tab=" + tab + "&" + pagingKey + "=" + Uri.encode(pagingValue),
        Responses.MemberArticlesResponse.class);
  }

  public static Request<Responses.MemberArticlesResponse> otherMemberArticleRequest(String tab, String pagingValue,
      String pagingKey, String memberId) {
    return get("/members/" + Uri.encode(memberId) + "/articles?tab=" + tab + "&" + pagingKey + "="
        + Uri.encode(pagingValue), Responses.MemberArticlesResponse.class);
  }

  public static Request<Responses.AvailableResponse> nicknameAvailableRequest(String nickname) {
    return get("/nickname?nickname=" + Uri.encode(nickname), Responses.AvailableResponse.class);
  }

  /** Changes the member's nickname. */
  public static Request<Response> membersRequest(String memberId, String nickname) {
    // Posts only the nickname field; a null nickname sends an empty form.
    return post("/members/" + Uri.encode(memberId), Response.class, "nickname", nickname);
  }

  public static Request<Responses.JoinResponse> joinRequest(String nickname, String userEmail, boolean agreeTerms) {
    // agreeTerms goes as the string "true" or "false".
    return post("/join", Responses.JoinResponse.class, "nickname", nickname, "email", userEmail,
        "agreeTerms", String.valueOf(agreeTerms));
  }

  /** Not sent: its URL and headers load the article page. */
  public static Request<Response> articleRequest(int articleId, String clientId) {
    return get("/articles/" + articleId + "/page?clientId=" + Uri.encode(clientId), Response.class);
  }

  public static Request<Responses.ArticleMetaDataResponse> articleMetaDataRequest(int articleId) {
    return get("/articles/" + articleId + "/meta", Responses.ArticleMetaDataResponse.class);
  }

  public static Request<Responses.CommentsResponse> commentsRequest(int articleId, int page) {
    // The page number is sent as given.
    return get("/articles/" + articleId + "/comments?page=" + page, Responses.CommentsResponse.class);
  }

  public static Request<Responses.ArticleLikesResponse> articleLikesRequest(int articleId) {
    // A POST with no fields; the path alone names the action.
    return post("/articles/" + articleId + "/likes", Responses.ArticleLikesResponse.class);
  }

  public static Request<Responses.SuccessResponse> deleteArticleRequest(int articleId) {
    // Deletion is a POST to a /delete path rather than an HTTP DELETE.
    return post("/articles/" + articleId + "/delete", Responses.SuccessResponse.class);
  }

  public static Request<Responses.CommentDeleteResponse> deleteCommentRequest(Comment comment) {
    return post("/articles/" + comment.articleId + "/comments/" + comment.id + "/delete",
        Responses.CommentDeleteResponse.class);
  }

  /** Writes a new comment or reply (id -1), or changes one. */
  public static Request<Responses.CommentSaveResponse> saveCommentRequest(Comment comment) {
    // refCommentId is -1 for a top-level comment from the two-argument factory; targetMemberId is
    // null there and so is left out of the form.
    return post("/articles/" + comment.articleId + "/comments", Responses.CommentSaveResponse.class,
        "commentId", String.valueOf(comment.id), "refCommentId", String.valueOf(comment.refCommentId),
        "targetMemberId", comment.targetMemberId, "content", comment.getContent());
  }

  /** The write form: the menus open to the member, and for a change, the article as it stands. */
  public static Request<Responses.WriteArticleResponse> writeFormRequest(WritingArticle article) {
    // A new article asks /write; a change asks /articles/{boardId}/write, using the board id in
    // the article segment.
    return get(article.isNew() ? "/write" : "/articles/" + article.getBoardId() + "/write", Responses.WriteArticleResponse.class);
  }

  /** Posts a new article, or the change to one. */
  public static Request<Responses.WriteArticleResponse> saveArticleRequest(WritingArticle article) {
    // Same path choice as writeFormRequest; menuId is always sent, while a null subject or
    // contents is dropped.
    return post(article.isNew() ? "/write" : "/articles/" + article.getBoardId() + "/write", Responses.WriteArticleResponse.class,
        "menuId", String.valueOf(article.getMenuId()), "subject", article.getSubject(), "contents", article.getContentsJson());
  }

  /** Uploads a picture of an article to the upload host. */
  public static Request<Responses.AttachImageResponse> attachImageRequest(byte[] image) {
    // The JPEG bytes are the whole body, with no form fields.
    return attach("/attach/image", Responses.AttachImageResponse.class).setBody(image, "image/jpeg");
  }

  /** Uploads a movie of an article to the upload host. */
  public static Request<Responses.AttachMovieResponse> attachMovieRequest(byte[] movie) {
    return attach("/attach/movie", Responses.AttachMovieResponse.class).setBody(movie, "video/mp4");
  }

  private static <T extends Response> Request<T> attach(String path, Class<T> type) {
    // Uses the cafe host rather than the open-API host, with the same /cafe/ and version root, and
    // no params because the body is set afterwards.
    return new Request<>(Request.Method.POST, cafe(GlinkConfig.getConfigure().urls.cafeBaseUrl) + path, null, type);
  }
}
