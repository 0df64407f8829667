package com.brisaro.HOGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.fragment.FragmentStack;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;

import java.util.List;

import org.junit.Test;

import standin.Cafe;

/**
 * The community cafe that the engine's NaverCafe opens over the game, after a guest login.
 */
public class CafeTest extends AfterLogin {

	private boolean open() {
		// The cafe counts as open while a fragment under FragmentStack's root tag is in the game
		// activity's fragment manager.
		return host.game.getFragmentManager().findFragmentByTag(FragmentStack.ROOT_FRAGMENT_TAG) != null;
	}

	/** The cafe's profile tab, as the member that the server keeps for the guest. */
	private List<String> profile() {
		// Opens the cafe anew before switching tabs, so callers need no earlier navigation.
		host.run("NaverCafe");
		host.click("tab_profile");
		return host.screen();
	}

	private boolean shows(String text) {
		for (String line : host.screen()) {
			// Matches by suffix, so a message is found whatever marker or id precedes it on its
			// line.
			if (line.endsWith(text)) {
				return true;
			}
		}
		return false;
	}

	private int rows() {
		// Counts adapter items of the view with id list, header rows included.
		return ((ListView) host.find("list")).getAdapter().getCount();
	}

	@Test
	public void theCafeOpensOnItsNewestArticlesAndClosesBackToTheGame() {
		host.run("NaverCafe");
		List<String> screen = host.screen();
		// Newest first: the update notice must sit above the welcome article in the home list.
		assertTrue(screen.indexOf("#article_subject 12월 업데이트 안내") < screen.indexOf("#article_subject 카페에 오신 것을 환영합니다"));
		// Each row's info line joins author, date, comment count and like count with middle dots.
		assertTrue(screen.contains("#article_info 카페지기 · 2026.12.10 · 댓글 0 · 좋아요 0"));
		// Back from an article that HOME opened shows HOME alone, though the profile was shown before.
		host.click("tab_profile");
		host.click("tab_home");
		host.click("카페에 오신 것을 환영합니다");
		host.back();
		screen = host.screen();
		assertTrue(screen.contains("#article_subject 12월 업데이트 안내"));
		// The join prompt belongs to the profile tab, so its absence shows that back did not
		// restore the profile.
		assertFalse(screen.contains("#join_message 별명은 20자까지 쓸 수 있습니다."));
		host.click("close");
		// close removes the cafe's root fragment; back on a freshly opened home tab must do the
		// same, checked next.
		assertFalse(open());
		host.run("NaverCafe");
		host.back();
		assertFalse(open());
	}

	@Test
	public void withoutTheCafeConfigurationOnlyALineIsLogged() {
		// With no cafe client id, running NaverCafe must add no cafe fragment at all.
		TalsaRenAdstrack.cafe_clientId = null;
		host.run("NaverCafe");
		assertFalse(open());
	}

	@Test
	public void myProfileShowsTheMemberAndPagesEachTab() throws Exception {
		// The guest becomes a member with 12 articles, more than one page of ten.
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 12);
		List<String> screen = profile();
		assertTrue(screen.containsAll(java.util.Arrays.asList("#header_nickname 민수", "#header_grade 새싹멤버", "#header_visit 방문 1",
				"#article_count 12", "#written_comment_count 2")));
		// The header rows, then the first page of ten, then the rest as the list nears its end.
		assertEquals(12, rows());
		// Scrolling to the end loads the other two articles: 2 header rows plus 12 articles gives
		// 14.
		host.scroll("list", true);
		assertEquals(14, rows());
		host.scroll("list", false);
		// The comment tab holds the 2 written comments, so 2 headers plus 2 rows make 4; the liked
		// tab also shows 4 rows.
		host.click("written_comment_count_btn");
		assertEquals(4, rows());
		host.click("like_article_count_btn");
		assertEquals(4, rows());
		assertTrue(host.screen().contains("#article_subject 12월 업데이트 안내"));
		host.server.cafe.member("other", "지수", 0).nickname = "지수";
		host.click("article_count_btn");
		// Calling member again for the guest with 1 raises the article count the server reports to
		// 13.
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 1);
		((SwipeRefreshLayout.OnRefreshListener) Host.field(host.find("swipe_refresh_layout"), "mListener")).onRefresh();
		// settle lets the refresh started through the swipe layout's private listener finish
		// before the header count is read.
		host.settle();
		assertTrue(host.screen().contains("#article_count 13"));
	}

	@Test
	public void anEmptyTabSaysSo() {
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 0);
		// A member with no articles gets the empty-tab message in place of rows.
		assertTrue(profile().contains("#tv_no_article_error 작성한 글이 없습니다."));
	}

	@Test
	public void aNewMemberChecksANicknameAndJoins() {
		// The guest has no cafe nickname yet, so the profile shows the join form with its length
		// rule.
		assertTrue(profile().contains("#join_message 별명은 20자까지 쓸 수 있습니다."));
		// Each typed nickname is checked as it is entered: first one already taken, then one
		// holding the prohibited word, then a free one.
		host.type("join_nickname", "카페지기");
		assertTrue(host.screen().contains("#join_message 이미 사용 중인 별명입니다."));
		host.type("join_nickname", Cafe.PROHIBITED + "1");
		assertTrue(host.screen().contains("#join_message 사용할 수 없는 단어가 들어 있습니다."));
		host.type("join_nickname", "민수");
		assertTrue(host.screen().contains("#join_message 사용할 수 있는 별명입니다."));
		// Even with a free nickname, join stays disabled until the agreement box is ticked.
		assertFalse(host.find("join_button").isEnabled());
		host.click("join_agree");
		host.click("join_button");
		assertTrue(host.screen().contains("#header_nickname 민수"));
		// The server's account for the guest now carries the chosen nickname.
		assertEquals("민수", host.server.cafe.accounts.get(TalsaRen.LOGIN_AUTH_USERID).nickname);
	}

	@Test
	public void aJoinThatTheCafeRefusesShowsItsMessage() {
		profile();
		host.type("join_nickname", "민수");
		host.click("join_agree");
		// Another member takes the nickname after it was checked as free, so the server refuses
		// the join itself.
		host.server.cafe.member("other", "민수", 0);
		host.click("join_button");
		assertTrue(shows("가입할 수 없는 별명입니다."));
		// A refused join leaves the guest's account without a nickname.
		assertNull(host.server.cafe.accounts.get(TalsaRen.LOGIN_AUTH_USERID).nickname);
	}

	@Test
	public void theNicknameChangesOnlyToAFreeOne() {
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 0);
		profile();
		// Tapping the header's name area opens the nickname editor.
		host.click("header_mem_name_layout");
		host.type("nickname", "카페지기");
		assertTrue(host.screen().contains("#valid_check_text 이미 사용 중인 별명입니다."));
		// Confirm stays disabled while the typed nickname is already in use.
		assertFalse(host.find("확인").isEnabled());
		host.type("nickname", "민수2");
		assertTrue(host.find("확인").isEnabled());
		host.click("확인");
		List<String> screen = host.screen();
		// A successful change toasts and updates the header at once.
		assertTrue(screen.contains("(toast) 수정되었습니다."));
		assertTrue(screen.contains("#header_nickname 민수2"));
	}

	@Test
	public void aNicknameThatTheCafeRefusesShowsItsMessage() {
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 0);
		profile();
		host.click("header_mem_name_layout");
		host.type("nickname", "지수");
		// The same race as the join: the nickname is taken between the check and the confirm.
		host.server.cafe.member("other", "지수", 0);
		host.click("확인");
		assertTrue(shows("별명을 바꿀 수 없습니다."));
	}

	@Test
	public void logoutLeavesForHomeAndTheProfileSignsInAgain() {
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 0);
		profile();
		host.click("logout_button");
		// Confirming the logout dialog toasts and sends the cafe back to its home tab.
		host.click("확인");
		List<String> screen = host.screen();
		assertTrue(screen.contains("(toast) 로그아웃되었습니다."));
		assertTrue(screen.contains("#article_subject 12월 업데이트 안내"));
		// Opening the profile again signs the member back in and shows the nickname.
		host.click("tab_profile");
		assertTrue(host.screen().contains("#header_nickname 민수"));
	}

	private String page() {
		// The latest URL loaded into the topmost WebView, which is how native answers reach the
		// page.
		return org.robolectric.Shadows.shadowOf(Host.topWebView()).getLastLoadedUrl();
	}

	@Test
	public void anArticleOpensFromItsRowAndTakesOneLikeFromAMember() throws Exception {
		// One article for the guest puts a row titled 글 1 on the home list.
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 1);
		host.run("NaverCafe");
		host.click("글 1");
		// The article page is loaded from the open API, with the cafe's client id as a query
		// parameter.
		assertEquals("http://dev.openapi.naver.com/cafe/1/articles/202/page?clientId=YOUR_CAFE_CLIENT_ID", page());
		// Not yet logged in to Naver: the page asks first.
		host.page("glink://likeIt");
		host.click("확인");
		// After the login the like is sent, and the page learns the new count through likeIt.
		assertEquals("javascript:likeIt({\"likeItCount\":1})", page());
		host.page("glink://likeIt");
		// A second like from the same member is refused with a message.
		assertTrue(shows("이미 좋아요한 글입니다."));
	}

	@Test
	public void withoutAGameUserTheProfileAsksForALogin() {
		TalsaRen.LOGIN_AUTH_USERID = null;
		// With no game user id the profile stops at a login toast and never builds its header.
		assertTrue(profile().contains("(toast) 로그인이 필요합니다."));
		assertFalse(host.screen().contains("#header_content_layout"));
	}

	@Test
	public void aMemberWritesAnArticleWithAPictureThenChangesIt() throws Exception {
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 0);
		host.run("NaverCafe");
		host.click("글쓰기");
		host.picture = new java.io.File("target/picked.png");
		// png writes an image file at the picked path so the upload has real bytes to send.
		host.png(host.picture.getPath());
		host.click("write_add_image");
		// One picked image makes one page in the writer.
		assertTrue(host.screen().contains("#write_page 1/1"));
		host.click("write_menu");
		host.click("자유게시판");
		host.type("write_subject", "첫 글");
		host.type("write_text", "안녕하세요 100%");
		host.click("write_save");
		assertTrue(host.screen().contains("#article_subject 첫 글"));
		String page = new String(host.server.images.values().iterator().next(), "ISO-8859-1");
		// The uploaded bytes begin with the PNG signature; ISO-8859-1 maps each byte to one char,
		// so the check is byte for byte.
		assertTrue(page.startsWith("\u0089PNG"));
		host.click("첫 글");
		// updateArticle reopens the writer filled with the article's menu, subject, text and
		// attachment.
		host.page("glink://updateArticle");
		List<String> screen = host.screen();
		assertTrue(screen.containsAll(java.util.Arrays.asList("#write_menu 자유게시판", "#write_subject 첫 글",
				"#write_text 안녕하세요 100%", "#attachment_name 사진")));
		host.type("write_subject", "고친 글");
		host.click("write_save");
		String html = org.robolectric.Shadows.shadowOf(Host.topWebView()).getLastLoadedUrl();
		// After the edit the article page is loaded from the API again.
		assertTrue(html.endsWith("/page?clientId=YOUR_CAFE_CLIENT_ID"));
		host.back();
		screen = host.screen();
		// Back returns to the list, which now shows the changed subject.
		assertTrue(screen.contains("#article_subject 고친 글"));
	}

	/** Saves the text in the comment editor that the page's call opens. */
	private String comment(String pageCall, String text) throws Exception {
		// Returns the page's answer, the last URL loaded after saving.
		host.page(pageCall);
		host.type("comment_input", text);
		host.click("comment_save");
		return page();
	}

	@Test
	public void aMemberCommentsRepliesChangesAndDeletesAndReadsTheComments() throws Exception {
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 0);
		host.run("NaverCafe");
		host.click("12월 업데이트 안내");
		// The editor opens a moment after the login.
		host.page("glink://createComment");
		host.click("확인");
		// pause lets 1000 ms pass so the delayed editor is shown before typing into it.
		host.pause(1000);
		host.type("comment_input", "첫 댓글");
		host.click("comment_save");
		// The new comment's number is taken from the addComment answer to address the reply,
		// change and delete that follow.
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("^javascript:addComment\\(\\{\"commentId\":(\\d+),").matcher(page());
		assertTrue(id.find());
		// refCommentId ties the reply to the first comment, and the answer echoes it at the end of
		// its JSON.
		String reply = comment("glink://createComment?refCommentId=" + id.group(1) + "&targetMemberId=cafestaff", "답글");
		assertTrue(reply.startsWith("javascript:addComment(") && reply.endsWith("\"content\":\"답글\",\"refCommentId\":" + id.group(1) + "})"));
		// updateComment fills the editor with the content that the page passes.
		host.page("glink://updateComment?commentId=" + id.group(1) + "&content=첫 댓글");
		assertTrue(host.screen().contains("#comment_input 첫 댓글"));
		host.type("comment_input", "고친 댓글");
		host.click("comment_save");
		assertTrue(page().startsWith("javascript:modifyComment({\"commentId\":" + id.group(1) + ",\"nickname\":\"민수\",\"content\":\"고친 댓글\""));
		host.page("glink://deleteComment?commentId=" + id.group(1));
		host.click("확인");
		// Deleting after confirmation tells the page to remove the comment with that number.
		assertEquals("javascript:removeComment({\"commentId\":" + id.group(1) + "})", page());
		host.page("glink://readComments?page=1");
		// The first page of comments keeps the reply and the server's comment reading 좋아요, but not
		// the deleted one.
		assertTrue(page().contains("\"content\":\"좋아요\"") && page().contains("답글") && !page().contains("고친 댓글"));
	}

	@Test
	public void aLoggedOutUserIsAskedToLogInAndANonMemberToJoin() throws Exception {
		host.run("NaverCafe");
		host.click("12월 업데이트 안내");
		host.page("glink://createComment");
		// Not yet logged in: the first tap asks for a login, and cancelling leaves the article as
		// it was.
		assertTrue(shows("로그인이 필요합니다."));
		host.click("취소");
		host.page("glink://createComment");
		host.click("확인");
		// After the login a non-member is offered the join, and accepting lands on the join form.
		assertTrue(shows("카페에 가입해야 합니다. 가입하시겠습니까?"));
		host.click("확인");
		assertTrue(host.screen().contains("#join_message 별명은 20자까지 쓸 수 있습니다."));
		host.click("tab_home");
		host.click("글쓰기");
		// Writing from the home tab as a non-member is refused with its own message.
		assertTrue(shows("카페 회원이 아닙니다."));
	}

	@Test
	public void onlyItsWriterDeletesAnArticle() throws Exception {
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 1);
		host.run("NaverCafe");
		host.click("글 1");
		// Logs in to Naver through the like's prompt.
		host.page("glink://likeIt");
		host.click("확인");
		host.back();
		host.click("12월 업데이트 안내");
		// Deleting an article written by another member is refused after the confirmation.
		host.page("glink://deleteArticle");
		host.click("확인");
		assertTrue(shows("글쓴이만 지울 수 있습니다."));
		host.click("확인");
		host.back();
		host.click("글 1");
		host.page("glink://deleteArticle");
		// The guest's own article is deleted, leaving the server with 2 of its 3 articles.
		host.click("확인");
		assertFalse(host.screen().contains("#article_subject 글 1"));
		assertEquals(2, host.server.cafe.articles.size());
	}

	@Test
	public void writingWantsAMenuASubjectAndAText() {
		host.server.cafe.member(TalsaRen.LOGIN_AUTH_USERID, "민수", 0);
		host.run("NaverCafe");
		host.click("글쓰기");
		// Save checks in order, menu, then subject, then text, each failure with its own dialog.
		host.click("write_save");
		assertTrue(shows("게시판을 선택해 주세요."));
		host.click("확인");
		host.click("write_menu");
		host.click("질문과 답변");
		host.click("write_save");
		assertTrue(shows("제목을 입력해 주세요."));
		host.click("확인");
		host.type("write_subject", "질문");
		host.click("write_save");
		assertTrue(shows("내용을 입력해 주세요."));
		// No refused save reaches the server, which still holds its two articles.
		assertEquals(2, host.server.cafe.articles.size());
	}

	@Test
	public void anArticlesPhotosOpenFullScreenPageAndRetry() throws Exception {
		host.png("target/photo.png");
		byte[] photo = java.nio.file.Files.readAllBytes(new java.io.File("target/photo.png").toPath());
		// Only a.png is on the server at first, so opening at index 1, the second image, shows the
		// error view for b.png.
		host.server.images.put("/images/a.png", photo);
		host.run("NaverCafe");
		host.click("12월 업데이트 안내");
		host.page("glink://showArticlePhotoList?index=1&imgUrl=http://dev.up.cafe.naver.com/images/a.png&imgUrl=http://dev.up.cafe.naver.com/images/b.png");
		List<String> screen = host.screen();
		// The title counts from one: index 1 of two images reads 2/2.
		assertTrue(screen.contains("#full_image_title 2/2") && screen.contains("#viewer_error_view"));
		host.server.images.put("/images/b.png", photo);
		// Once b.png is served, retry loads it and clears the error view.
		host.click("retry");
		assertFalse(host.screen().contains("#viewer_error_view"));
		((android.support.v4.view.ViewPager) host.find("full_image_pager")).setCurrentItem(0);
		host.settle();
		// Paging to item 0 changes the title to 1/2.
		assertTrue(host.screen().contains("#full_image_title 1/2"));
		host.click("full_image_close");
		// Closing removes the viewer's fragment, tagged image.
		assertNull(host.game.getFragmentManager().findFragmentByTag("image"));
	}

	@Test
	public void cafeLinksOpenInTheCafeAndOtherLinksInTheBrowser() throws Exception {
		host.run("NaverCafe");
		host.click("12월 업데이트 안내");
		host.page("http://cafe.naver.com/pktgcafe/101");
		// A link into this cafe's own address opens inside the cafe as article 101 through the
		// API.
		assertEquals("http://dev.openapi.naver.com/cafe/1/articles/101/page?clientId=YOUR_CAFE_CLIENT_ID", page());
		host.page("http://cafe.naver.com/othercafe/5");
		// A link to any other cafe leaves the app and is recorded in host.outside as an intent
		// carrying the link.
		assertEquals("http://cafe.naver.com/othercafe/5", host.outside.get(0).getDataString());
	}

	@Test
	public void anArticlesVideoPlaysFullScreenUntilItEnds() throws Exception {
		host.run("NaverCafe");
		host.click("12월 업데이트 안내");
		// As the WebView does when the page's video goes full screen, then leaves it.
		android.webkit.WebChromeClient chrome = org.robolectric.Shadows.shadowOf(Host.topWebView()).getWebChromeClient();
		android.view.View video = new android.view.View(host.game);
		// A one-element array lets the anonymous callback set a flag the test can read.
		final boolean[] hidden = new boolean[1];
		chrome.onShowCustomView(video, new android.webkit.WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		host.settle();
		// Showing the custom view must attach the video to the window.
		assertTrue(video.isAttachedToWindow());
		chrome.onHideCustomView();
		host.settle();
		// Hiding it must detach the video and call the callback that came with it.
		assertTrue(hidden[0] && !video.isAttachedToWindow());
	}

	@Test
	public void theScreenRecordsWithTheChosenSettingsUntilStopAndWantsStorage() throws Exception {
		host.run("NaverCafe");
		host.click("record");
		host.click("record_setting_ok");
		// Without storage permission, confirming the settings only toasts.
		assertTrue(host.screen().contains("(toast) 녹화하려면 저장소 권한이 필요합니다."));
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		host.click("record");
		// Choosing 720 and high quality must set the recorder's short side to 720 pixels and its
		// bit rate to 4,000,000, read from the recorder's private field.
		host.click("rb_resolution_720");
		host.click("rb_quality_high");
		host.click("record_setting_ok");
		assertTrue(host.screen().contains("#record_time 00:00"));
		org.robolectric.shadows.ShadowMediaRecorder recorder = org.robolectric.Shadows.shadowOf((android.media.MediaRecorder)
				Host.field(com.naver.glink.android.sdk.ui.record.ScreenRecorder.getInstance(), "recorder"));
		assertEquals(720, Math.min(recorder.getVideoWidth(), recorder.getVideoHeight()));
		assertEquals(4000000, recorder.getVideoEncodingBitRate());
		host.click("record_stop");
		List<String> screen = host.screen();
		// Stop saves the file under Movies as NCR_ followed by eight and six digits and toasts its
		// path.
		assertTrue(screen.get(0).matches("\\(toast\\) 녹화 영상을 저장했습니다: .*/Movies/NCR_\\d{8}_\\d{6}\\.mp4"));
		assertFalse(screen.contains("#record_stop 중지"));
	}

	@Test
	public void aDraftKeepsItsPagesAndUploadsThroughAParcel() {
		// A draft with one image and one video, both given upload answers, so no attachment is
		// left to upload.
		WritingArticle draft = WritingArticle.newBuilder(1, 101).setSubject("첫 글").setFirstText("안녕하세요")
				.addImage(Uri.parse("file:///picked.png")).addVideo(Uri.parse("file:///movie.mp4")).build();
		Responses.AttachImageResponse image = new Responses.AttachImageResponse();
		image.imageHtmlTag = "<img src='a.png'>";
		image.attachfiles = "a.png";
		Responses.AttachMovieResponse movie = new Responses.AttachMovieResponse();
		movie.movieHtmlTag = "<video src='m.mp4'>";
		movie.attachmovielist = "m.mp4";
		draft.getAttachments().get(0).setResponse(image);
		draft.getAttachments().get(1).setResponse(movie);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(draft, 0);
		// Rewinding to 0 is needed before reading, or the read would start after the written data.
		parcel.setDataPosition(0);
		WritingArticle restored = parcel.readParcelable(WritingArticle.class.getClassLoader());
		// Text and the two attachments fit on one page, and the contents JSON must survive the
		// round trip unchanged.
		assertEquals(1, restored.getPageCount());
		assertTrue(restored.getUnuploadedAttachments().isEmpty());
		assertEquals(draft.getContentsJson(), restored.getContentsJson());
	}
}
