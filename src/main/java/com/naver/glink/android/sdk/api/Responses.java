/*
 * Gson maps the server's JSON onto these classes by field name, so each field name is the JSON
 * key, and a missing key leaves 0, false or null. Every answer type extends Response, so
 * error_code and message parse along with its own fields. The plain nested classes (ArticleCount,
 * Metadata, Property) are parts of an answer, not answers.
 */
package com.naver.glink.android.sdk.api;

import com.google.gson.JsonElement;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.model.Menu;

import java.util.List;

/**
 * The answers of the cafe API, as the server sends them in JSON.
 */
public class Responses {

  public static class CafeResponse extends Response {
    public int cafeId;
    public int noticeMenuId;
    public int eventMenuId;
    public String cafeUrl;
    public String imageUrl;
    public String cafeName;
    public int memberCount;
    public String backgroundImageUrl;
  }

  public static class MemberResponse extends Response {
    public String memberId;
    public String nickname;
    public List<Article> articles;
    public String backgroundImage;
    public String profileImage;
    public String memberLevelName;
    public int visitCount;
    public ArticleCount articleCount;
  }

  public static class ArticleCount {
    public int write;
    public int comment;
  }

  public static class MemberArticlesResponse extends Response {
    public List<Article> articles;
    public Metadata metadata;
  }

  public static class Metadata {
    public boolean isLastPage;
    public int totalCount;
  }

  /** The cafe's newest articles. */
  public static class ArticlesResponse extends Response {
    public List<Article> articles;
  }

  public static class AvailableResponse extends Response {
    public int messageCode;
    public boolean available;
  }

  public static class JoinResponse extends Response {
    public boolean success;
  }

  public static class SuccessResponse extends Response {
    public boolean success;
  }

  public static class ArticleMetaDataResponse extends Response {
    public boolean isCafeMember;
  }

  /** An answer that the article page takes as it is: returnValue is its JSON. */
  public static class PageResponse extends Response {
    public boolean success;
    public JsonElement returnValue;
  }

  /**
   * These four add no fields; each is a distinct type so a call can be typed by its answer while
   * parsing as a PageResponse.
   */
  public static class CommentsResponse extends PageResponse {}

  public static class CommentDeleteResponse extends PageResponse {}

  public static class ArticleLikesResponse extends PageResponse {}

  public static class CommentSaveResponse extends PageResponse {}

  public static class WriteArticleResponse extends Response {
    public List<Menu> menus;
    public Menu menu;
    public Property property;

    /** The writable menu with that id, or null. */
    public Menu getMenu(int menuId) {
      // A linear scan in which the first menu with the id wins; menus must be present in the JSON,
      // as a null list throws NullPointerException here.
      for (Menu m : menus) {
        if (m.getMenuId() == menuId) {
          return m;
        }
      }
      return null;
    }

    /** The menu of the article that is edited. */
    public Menu getMenu() {
      // Separate from menus: this is the menu field itself, which is null when the JSON has no
      // menu key.
      return menu;
    }
  }

  public static class Property {
    public String subject;
    /**
     * Each entry is one piece of the article's body, with its media type, HTML tag and parameter
     * as the server sent them.
     */
    public List<ResolvedArticle> resolvedArticleList;

    public static class ResolvedArticle {
      public String mediaType;
      public String htmlTag;
      public String param;
    }
  }

  public static class AttachImageResponse extends Response {
    public String imageHtmlTag;
    public String attachfiles;
  }

  public static class AttachMovieResponse extends Response {
    public String movieHtmlTag;
    public String attachmovielist;
  }
}
