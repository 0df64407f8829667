/*
 * Holds an article being written or edited: a subject, a menu id, a board id and an ordered list
 * of content blocks that are text, image or video. ArticleBuilder makes new drafts whose first
 * block is always an empty text. updateFromResponse checks the menu against a server response and,
 * for existing articles, also takes the subject and contents from it. Image and video blocks are
 * the attachments; they are paged by pageSize for display and track their upload state through
 * their article and response fields. getContentsJson turns every block into a map of mediaType,
 * htmlTag and param, and the article and its blocks round-trip through Parcel.
 */
package com.naver.glink.android.sdk.ui.write;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.Menu;
import com.naver.glink.android.sdk.util.ParamEncoder;
import com.naver.glink.android.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WritingArticle extends BaseModel implements Parcelable {

	public static final int DEFAULT_PAGE_SIZE = 4;

	/**
	 * -1 marks an article not yet on the server; isNew tests for it.
	 */
	int boardId = -1;

	/**
	 * -1 means no menu is chosen; getSaveErrorMessage rejects it.
	 */
	int menuId = -1;

	String subject;

	List<Content> contents = new ArrayList<>();

	/**
	 * Must stay positive, since getPageCount divides by it.
	 */
	private int pageSize;

	/**
	 * Package-private so instances come from ArticleBuilder or CREATOR; pageSize stays 0 until one
	 * of them sets it.
	 */
	WritingArticle() {
	}

	public static ArticleBuilder newBuilder() {
		return newBuilder(-1, -1);
	}

	public static ArticleBuilder newBuilder(int menuId, int boardId) {
		return new ArticleBuilder(menuId, boardId, DEFAULT_PAGE_SIZE);
	}

	public void removeContent(Content content) {
		contents.remove(content);
	}

	public int getBoardId() {
		return boardId;
	}

	public String getSubject() {
		return subject;
	}

	public List<Content> getContents() {
		return contents;
	}

	public boolean isNew() {
		return boardId == -1;
	}

	/**
	 * Checks menu, then subject, then the first text block, and returns the message for the first
	 * check that fails, or null when all pass. Only the first Text block is checked.
	 */
	public String getSaveErrorMessage() {
		if (menuId == -1) {
			return GlinkConfig.getString(R.string.save_error_menu);
		}

		if (StringUtil.isBlank(getSubject())) {
			return GlinkConfig.getString(R.string.save_error_subject);
		}

		if (StringUtil.isBlank(getFirstTextContent())) {
			return GlinkConfig.getString(R.string.save_error_contents);
		}
		return null;
	}

	/**
	 * Ceiling of attachments over pageSize: 9 attachments with a page size of 4 give 9/4 = 2, plus
	 * 1 for the remainder, so 3 pages; no attachments give 0.
	 */
	public int getPageCount() {
		List<Attachment> attachments = getAttachments();
		int size = attachments.size();
		int pageCount = size / pageSize;
		if (size % pageSize > 0) {
			pageCount++;
		}
		return pageCount;
	}

	public List<Attachment> getPageAttachments(int pageIndex) {

		// Out-of-range indexes, and every index when there are no attachments, get an immutable
		// empty list.
		if (pageIndex < 0 || pageIndex >= getPageCount()) {
			return Collections.emptyList();
		}

		List<Attachment> attachments = getAttachments();

		int fromIndex = pageIndex * pageSize;
		int toIndex = fromIndex + pageSize;

		// Clamps the last page: with 9 attachments and a page size of 4, page 2 spans 8 to 12 and
		// is cut to 8 to 9.
		if (toIndex >= attachments.size()) {
			toIndex = attachments.size();
		}

		// subList is a view on the list that getAttachments just built, so changing its size does
		// not touch contents.
		return attachments.subList(fromIndex, toIndex);
	}

	/**
	 * Filters contents in order on every call and returns a new list.
	 */
	public List<Attachment> getAttachments() {
		List<Attachment> attachments = new ArrayList<Attachment>();

		for (Content c : contents) {
			if (c instanceof Attachment) {
				attachments.add((Attachment) c);
			}
		}
		return attachments;
	}

	public List<Attachment> getUnuploadedAttachments() {
		List<Attachment> attachments = new ArrayList<Attachment>();
		for (Attachment a : getAttachments()) {
			if (a.isUnuploaded()) {
				attachments.add(a);
			}
		}
		return attachments;
	}

	public List<Image> getImages() {
		List<Image> images = new ArrayList<Image>();
		for (Attachment a : getAttachments()) {
			if (a instanceof Image) {
				Image image = (Image) a;
				// Blocks loaded from a server response have a null uri, so only locally picked
				// images are returned.
				if (image.uri != null) {
					images.add(image);
				}
			}
		}
		return images;
	}

	public List<Video> getVideos() {
		List<Video> videos = new ArrayList<Video>();
		for (Attachment a : getAttachments()) {
			if (a instanceof Video) {
				Video video = (Video) a;
				if (video.uri != null) {
					videos.add(video);
				}
			}
		}
		return videos;
	}

	public void replaceContent(Content before, Content after) {
		// Matches by equals; nothing changes when before is absent.
		int index = contents.indexOf(before);
		if (index != -1) {
			contents.set(index, after);
		}
	}

	public void updateFromResponse(Responses.WriteArticleResponse response) {
		// New drafts only recheck their menu against the response, and it falls back to -1 when
		// the chosen menu is not found there.
		if (isNew()) {
			Menu m = response.getMenu(menuId);
			if (m == null) {
				menuId = -1;
			} else {

				menuId = m.getMenuId();
			}
		} else {

			// Existing articles replace local contents with the server's blocks; blocks whose
			// mediaType is not TEXT, IMAGE or MOVIE are skipped.
			subject = response.property.subject;
			menuId = response.getMenu().getMenuId();
			contents = new ArrayList<Content>();

			if (response.property.resolvedArticleList.size() > 0) {
				for (Responses.Property.ResolvedArticle article : response.property.resolvedArticleList) {
					if (TextUtils.equals(article.mediaType, "TEXT")) {
						contents.add(new Text(article));
					} else if (TextUtils.equals(article.mediaType, "IMAGE")) {
						contents.add(new Image(article));
					} else if (TextUtils.equals(article.mediaType, "MOVIE")) {
						contents.add(new Video(article));
					}
				}
			}

		}
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	/**
	 * Returns the text of the first Text block, or null when there is none; callers treat null as
	 * blank.
	 */
	String getFirstTextContent() {
		for (Content c : contents) {
			if (c instanceof Text) {
				return ((Text) c).getText();
			}
		}
		return null;
	}

	public boolean isEmpty() {
		// A builder-made draft that still has only its initial empty text, no subject and no
		// attachments counts as empty.
		return TextUtils.isEmpty(getSubject()) && TextUtils.isEmpty(getFirstTextContent()) && getAttachments().isEmpty();
	}

	public void addContent(Content content) {
		contents.add(content);
	}

	public static class ArticleBuilder {

		private final int menuId;

		private final int boardId;

		private int pageSize;

		private String subject;

		private List<Content> contents = new ArrayList<Content>();

		/**
		 * Seeds contents with an empty Text so that setFirstText can always cast index 0.
		 */
		ArticleBuilder(int menuId, int boardId, int pageSize) {
			this.menuId = menuId;
			this.boardId = boardId;
			this.pageSize = pageSize;
			contents.add(new Text(""));
		}

		public ArticleBuilder setFirstText(String text) {
			((Text) contents.get(0)).setText(text);
			return this;
		}

		public ArticleBuilder addImage(Uri image) {
			contents.add(new Image(image));
			return this;
		}

		public ArticleBuilder addImage(String image) {
			return addImage(Uri.parse(image));
		}

		public ArticleBuilder setSubject(String subject) {
			this.subject = subject;
			return this;
		}

		public ArticleBuilder addVideo(Uri video) {
			contents.add(new Video(video));
			return this;
		}

		public ArticleBuilder addVideo(String video) {
			return addVideo(Uri.parse(video));
		}

		public WritingArticle build() {
			WritingArticle article = new WritingArticle();
			article.menuId = menuId;
			article.boardId = boardId;
			article.subject = subject;
			// The builder's own list becomes the article's contents, so later builder calls that
			// add blocks also change this article.
			article.contents = contents;
			article.pageSize = pageSize;
			return article;
		}
	}

	/**
	 * Each block gives a map of mediaType, htmlTag and param; the list becomes a JSON array, which
	 * ParamEncoder.encode then encodes.
	 */
	public String getContentsJson() {

		List<Map<String, String>> contentsParams = new ArrayList<Map<String, String>>();

		for (Content c : contents) {
			contentsParams.add(c.toParams());
		}

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(contentsParams);
		return ParamEncoder.encode(json);
	}

	public static abstract class Content extends BaseModel implements Parcelable {

		/**
		 * Server block this content was loaded from, or null for content made locally.
		 */
		public final Responses.Property.ResolvedArticle article;

		Content(Responses.Property.ResolvedArticle article) {
			this.article = article;
		}

		/**
		 * With no server block this gives an empty map, so an attachment with neither an article
		 * nor a response serializes as {}.
		 */
		Map<String, String> toParams() {
			Map<String, String> params;

			if (article != null) {
				params = new HashMap<String, String>();
				params.put("mediaType", article.mediaType);
				params.put("htmlTag", article.htmlTag);
				params.put("param", article.param);
			} else {
				params = new HashMap<String, String>();
			}

			return params;
		}
	}

	public static class Text extends Content {

		String text;

		Text(Responses.Property.ResolvedArticle article) {
			super(article);
			// Server text blocks carry their text in htmlTag.
			text = article.htmlTag;
		}

		public Text(String text) {
			super(null);
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		@Override
		Map<String, String> toParams() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("mediaType", "TEXT");
			params.put("htmlTag", text);
			return params;
		}

		@Override public int describeContents() {
			return 0;
		}

		@Override public void writeToParcel(Parcel dest, int flags) {
			// Only the text is written, so a Text read back from a Parcel has a null article.
			dest.writeString(text);
		}

		public static final Creator<Text> CREATOR = new Creator<Text>() {
			@Override public Text createFromParcel(Parcel in) {
				return new Text(in.readString());
			}

			@Override public Text[] newArray(int size) {
				return new Text[size];
			}
		};
	}

	public static abstract class Attachment extends Content {

		/**
		 * Upload result for this block; its concrete type must match the subclass, because
		 * toParams casts it.
		 */
		Response response;

		Attachment(Responses.Property.ResolvedArticle article) {
			super(article);
		}

		public void setResponse(Response response) {
			this.response = response;
		}

		boolean isUnuploaded() {
			// True only for a local block that has no upload response yet.
			return response == null && article == null;
		}
	}

	public static class Image extends Attachment {

		public final Uri uri;

		public Image(Uri uri) {
			super(null);
			this.uri = uri;
		}

		Image(Responses.Property.ResolvedArticle article) {
			super(article);
			uri = null;
		}

		@Override
		Map<String, String> toParams() {

			// An upload response wins; otherwise the server block's fields are reused, or an empty
			// map is returned.
			if (response != null) {
				Responses.AttachImageResponse r = (Responses.AttachImageResponse) response;
				Map<String, String> params = new HashMap<String, String>();
				params.put("mediaType", "IMAGE");
				params.put("htmlTag", ParamEncoder.encodeParam(r.imageHtmlTag));
				params.put("param", ParamEncoder.encodeParam(r.attachfiles));
				return params;
			}
			return super.toParams();
		}

		@Override public int describeContents() {
			return 0;
		}

		@Override public void writeToParcel(Parcel dest, int flags) {
			// Writes uri, then article and response as Gson JSON, in the order CREATOR reads them;
			// a null field is written as the JSON text null and reads back as null.
			dest.writeParcelable(uri, flags);
			dest.writeString(new Gson().toJson(article));
			dest.writeString(new Gson().toJson(response));
		}

		public static final Creator<Image> CREATOR = new Creator<Image>() {
			@Override public Image createFromParcel(Parcel in) {
				Uri uri = in.readParcelable(getClass().getClassLoader());
				Responses.Property.ResolvedArticle article = new Gson().fromJson(in.readString(), Responses.Property.ResolvedArticle.class);
				// A server article wins; the uri constructor is used only when there is none.
				Image image = article != null ? new Image(article) : new Image(uri);
				image.response = new Gson().fromJson(in.readString(), Responses.AttachImageResponse.class);
				return image;
			}

			@Override public Image[] newArray(int size) {
				return new Image[size];
			}
		};
	}

	public static class Video extends Attachment {

		public final Uri uri;

		public Video(Uri uri) {
			super(null);
			this.uri = uri;
		}

		Video(Responses.Property.ResolvedArticle article) {
			super(article);
			uri = null;
		}

		@Override
		Map<String, String> toParams() {
			if (response != null) {
				// Same as Image.toParams but with the movie fields; the cast needs an
				// AttachMovieResponse.
				Responses.AttachMovieResponse r = (Responses.AttachMovieResponse) response;
				Map<String, String> params = new HashMap<String, String>();
				params.put("mediaType", "MOVIE");
				params.put("htmlTag", ParamEncoder.encodeParam(r.movieHtmlTag));
				params.put("param", ParamEncoder.encodeParam(r.attachmovielist));
				return params;
			}
			return super.toParams();
		}

		@Override public int describeContents() {
			return 0;
		}

		@Override public void writeToParcel(Parcel dest, int flags) {
			dest.writeParcelable(uri, flags);
			dest.writeString(new Gson().toJson(article));
			dest.writeString(new Gson().toJson(response));
		}

		public static final Creator<Video> CREATOR = new Creator<Video>() {
			@Override public Video createFromParcel(Parcel in) {
				Uri uri = in.readParcelable(getClass().getClassLoader());
				Responses.Property.ResolvedArticle article = new Gson().fromJson(in.readString(), Responses.Property.ResolvedArticle.class);
				Video video = article != null ? new Video(article) : new Video(uri);
				video.response = new Gson().fromJson(in.readString(), Responses.AttachMovieResponse.class);
				return video;
			}

			@Override public Video[] newArray(int size) {
				return new Video[size];
			}
		};
	}

	@Override public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match the read order in CREATOR below: menuId, boardId, subject, the
	 * contents array, then pageSize.
	 */
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(menuId);
		dest.writeInt(boardId);
		dest.writeString(subject);
		// Written as an array of Parcelables so each block keeps its own concrete class and
		// CREATOR.
		dest.writeParcelableArray(contents.toArray(new Content[contents.size()]), flags);
		dest.writeInt(pageSize);
	}

	public static final Creator<WritingArticle> CREATOR = new Creator<WritingArticle>() {
		@Override public WritingArticle createFromParcel(Parcel in) {
			WritingArticle article = new WritingArticle();

			article.menuId = in.readInt();
			article.boardId = in.readInt();
			article.subject = in.readString();

			List<Content> contents = new ArrayList<>();

			// The creator's class loader is used to find the Content subclasses' creators.
			Parcelable[] parcelable = in.readParcelableArray(getClass().getClassLoader());
			for (Parcelable p : parcelable) {
				contents.add((Content) p);
			}
			article.contents = contents;
			article.pageSize = in.readInt();
			return article;
		}

		@Override public WritingArticle[] newArray(int size) {
			return new WritingArticle[size];
		}
	};
}
