/*
 * Answers the cafe SDK's HTTP calls from memory. handle() sends token requests for nid.naver.com
 * to the sign-in branch and returns 404 for any host other than the DEV and upload hosts, or any
 * path outside /cafe/1. answer() handles the rest: it checks the client id and secret headers,
 * serves the cafe info and article list to anyone, maps the Bearer token to a member, and then
 * dispatches by path to the nickname, join, write, attach, member and per-article calls. All of
 * these share the members, tokens, articles and nextId, which numbers both member ids and comment
 * ids. reset() empties that state and seeds the staff member and its two notices, and member()
 * lets a test add a joined member with articles, comments and likes.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the community cafe's open API (the DEV host dev.openapi.naver.com) and for the Naver
 * account sign-in (nid.naver.com) that the cafe SDK's login runs. Its state is in memory: the
 * Naver accounts, each made for a game user of the platform at its first sign-in, the cafe's
 * members and their articles, comments and likes. It checks the client's keys and the login token.
 */
public class Cafe {
	public static final String CLIENT_ID = "YOUR_CAFE_CLIENT_ID";
	static final String CLIENT_SECRET = "YOUR_CAFE_CLIENT_SECRET";
	static final int CAFE_ID = 1;
	static final int PAGE = 10;
	static final String UPLOAD_HOST = "dev.up.cafe.naver.com";
	/** The cafe's menus by id; members write in those from 3 on. */
	static final String[] MENUS = {"", "공지사항", "이벤트", "자유게시판", "질문과 답변"};
	/** A word that no nickname may hold. */
	public static final String PROHIBITED = "운영자";

	/** A Naver account, a cafe member once it has a nickname. */
	public static class Member {
		final String memberId;
		final String email;
		public volatile String nickname;
		int visits;

		Member(String memberId, String email) {
			this.memberId = memberId;
			this.email = email;
		}
	}

	public static class Article {
		final int id;
		final String writerId;
		String subject;
		int menuId = 3;
		/** Its contents, {mediaType, htmlTag, param} each. */
		JSONArray contents = new JSONArray();
		final String date;
		/** Its comments, {id, member id, text, id of the comment replied to or -1} each. */
		final List<String[]> comments = new CopyOnWriteArrayList<String[]>();
		/** member id: the time the member liked it */
		final Map<String, String> likes = new ConcurrentHashMap<String, String>();

		Article(int id, String writerId, String subject, String date) {
			this.id = id;
			this.writerId = writerId;
			this.subject = subject;
			this.date = date;
		}
	}

	private final StandInServer server;
	/** game user id: Naver account */
	public final Map<String, Member> accounts = new ConcurrentHashMap<String, Member>();
	/** access token: member id */
	final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** member id: member; members with a nickname have joined. */
	public final Map<String, Member> members = new ConcurrentHashMap<String, Member>();
	/** Newest last. */
	public final List<Article> articles = new CopyOnWriteArrayList<Article>();
	private final AtomicInteger nextId = new AtomicInteger();

	Cafe(StandInServer server) {
		this.server = server;
	}

	void reset() {
		accounts.clear();
		tokens.clear();
		members.clear();
		articles.clear();
		nextId.set(1);
		Member staff = new Member("cafestaff", "cafestaff@naver.example");
		staff.nickname = "카페지기";
		members.put(staff.memberId, staff);
		articles.add(new Article(101, staff.memberId, "카페에 오신 것을 환영합니다", "2026.12.01"));
		articles.add(new Article(102, staff.memberId, "12월 업데이트 안내", "2026.12.10"));
		for (Article article : articles) {
			article.menuId = 1;
		}
	}

	/** A member who wrote the given number of articles, and commented on and liked each of the staff's. */
	public Member member(String gameUserId, String nickname, int written) {
		Member member = account(gameUserId);
		member.nickname = nickname;
		for (int i = 0; i < written; i++) {
			articles.add(new Article(200 + articles.size(), member.memberId, "글 " + (i + 1), "2026.12.12"));
		}
		for (Article article : articles) {
			if (article.writerId.equals("cafestaff")) {
				article.comments.add(new String[] {String.valueOf(nextId.getAndIncrement()), member.memberId, "좋아요", "-1"});
				article.likes.put(member.memberId, "2026121209000" + article.id % 10);
			}
		}
		return member;
	}

	private Member account(String gameUserId) {
		Member member = accounts.get(gameUserId);
		if (member == null) {
			member = new Member("naver" + nextId.getAndIncrement(), "user" + gameUserId + "@naver.example");
			accounts.put(gameUserId, member);
			members.put(member.memberId, member);
		}
		return member;
	}

	void handle(HttpExchange exchange, String host, String path, Map<String, String> p) throws Exception {
		// Naver's own token endpoint takes grant types such as authorization_code and
		// refresh_token. This one takes only game_user and signs the account in with no user
		// consent step, as long as the server's signs map holds the game user id, and it makes the
		// Naver account on first use.
		if (host.equals("nid.naver.com") && path.equals("/oauth2.0/token")) {
			String gameUserId = p.get("game_user_id");
			if (!"game_user".equals(p.get("grant_type")) || gameUserId == null || !server.signs.containsKey(gameUserId)) {
				StandInServer.send(exchange, 401, "{\"error\":\"invalid_grant\"}");
				return;
			}
			Member member = account(gameUserId);
			String token = UUID.randomUUID().toString();
			tokens.put(token, member.memberId);
			StandInServer.send(exchange, 200, new JSONObject().put("access_token", token).put("email", member.email)
					.put("expires_in", 3600).toString());
			return;
		}
		String prefix = "/cafe/" + CAFE_ID;
		if (!host.equals("dev.openapi.naver.com") && !host.equals(UPLOAD_HOST) || !path.startsWith(prefix)) {
			StandInServer.send(exchange, 404, "not found");
			return;
		}
		JSONObject answer = answer(exchange, path.substring(prefix.length()), p);
		if (answer != null) {
			StandInServer.send(exchange, 200, answer.toString());
		}
	}

	private static JSONObject error(String code, String message) throws Exception {
		return new JSONObject().put("error_code", code).put("message", message);
	}

	private JSONObject answer(HttpExchange exchange, String path, Map<String, String> p) throws Exception {
		if (!CLIENT_ID.equals(exchange.getRequestHeaders().getFirst("X-Naver-Client-Id"))
				|| !CLIENT_SECRET.equals(exchange.getRequestHeaders().getFirst("X-Naver-Client-Secret"))) {
			return error("010", "등록되지 않은 애플리케이션입니다.");
		}
		if (path.equals("/info")) {
			return new JSONObject().put("cafeId", CAFE_ID).put("noticeMenuId", 1).put("eventMenuId", 2).put("cafeUrl", "pktgcafe")
					.put("imageUrl", "").put("cafeName", "PKTG 공식 카페").put("memberCount", joined()).put("backgroundImageUrl", "");
		}
		if (path.equals("/articles")) {
			List<Article> newest = new ArrayList<Article>(articles);
			java.util.Collections.reverse(newest);
			return new JSONObject().put("articles", rows(newest, 0, newest.size(), null));
		}
		String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		Member me = members.get(String.valueOf(tokens.get(auth.replace("Bearer ", ""))));
		if (path.startsWith("/articles/")) {
			String id = path.substring(10).split("/")[0];
			Article article = article(Integer.parseInt(id));
			return article == null ? error("1000", "없는 글입니다.") : article(exchange, article, path.substring(10 + id.length()), me, p);
		}
		if (me == null) {
			return error("024", "로그인이 필요합니다.");
		}
		if (path.equals("/nickname")) {
			int code = nicknameCode(p.get("nickname"), me);
			return new JSONObject().put("messageCode", code).put("available", code == 200);
		}
		if (path.equals("/join")) {
			if (me.nickname != null) {
				return error("1000", "이미 가입한 카페입니다.");
			}
			if (!"true".equals(p.get("agreeTerms"))) {
				return error("1002", "카페 가입 약관에 동의해 주세요.");
			}
			if (!me.email.equals(p.get("email")) || nicknameCode(p.get("nickname"), me) != 200) {
				return error("1000", "가입할 수 없는 별명입니다.");
			}
			me.nickname = p.get("nickname");
			return new JSONObject().put("success", true);
		}
		if (path.equals("/write") || path.startsWith("/attach/")) {
			if (me.nickname == null) {
				return error("1001", "카페 회원이 아닙니다.");
			}
			if (path.startsWith("/attach/")) {
				return attach(path.equals("/attach/image"), p.get("file").getBytes("ISO-8859-1"));
			}
			return "POST".equals(exchange.getRequestMethod()) ? write(null, me, p) : writeForm(null);
		}
		String target = me.memberId;
		String rest = path;
		if (path.startsWith("/members/")) {
			target = path.substring(9).split("/")[0];
			rest = path.substring(9 + target.length());
			if (rest.isEmpty() && "POST".equals(exchange.getRequestMethod())) {
				if (!target.equals(me.memberId) || nicknameCode(p.get("nickname"), me) != 200) {
					return error("1000", "별명을 바꿀 수 없습니다.");
				}
				me.nickname = p.get("nickname");
				return new JSONObject();
			}
		} else if (path.startsWith("/member")) {
			rest = path.substring(7);
		}
		Member member = members.get(target);
		if (me.nickname == null || member == null || member.nickname == null) {
			return member == null ? error("1000", "없는 회원입니다.") : error("1001", "카페 회원이 아닙니다.");
		}
		String tab = String.valueOf(p.get("tab"));
		List<Article> list = tab(member, tab);
		if (rest.equals("")) {
			if (member == me) {
				member.visits++;
			}
			JSONObject count = new JSONObject().put("write", tab(member, "W").size()).put("comment", tab(member, "C").size());
			return new JSONObject().put("memberId", member.memberId).put("nickname", member.nickname).put("memberLevelName", "새싹멤버")
					.put("visitCount", member.visits).put("articleCount", count).put("articles", rows(list, 0, PAGE, tab.equals("L") ? member : null));
		}
		if (rest.equals("/articles")) {
			int from = 0;
			if (p.containsKey("page")) {
				from = (Integer.parseInt(p.get("page")) - 1) * PAGE;
			} else if (p.containsKey("lastArticleId") && !"-1".equals(p.get("lastArticleId"))) {
				while (from < list.size() && list.get(from).id >= Integer.parseInt(p.get("lastArticleId"))) {
					from++;
				}
			} else if (p.containsKey("lastLikedItDateTime")) {
				while (from < list.size() && list.get(from).likes.get(member.memberId).compareTo(p.get("lastLikedItDateTime")) >= 0) {
					from++;
				}
			}
			JSONObject metadata = new JSONObject().put("isLastPage", from + PAGE >= list.size()).put("totalCount", list.size());
			return new JSONObject().put("articles", rows(list, from, from + PAGE, tab.equals("L") ? member : null)).put("metadata", metadata);
		}
		return error("404", "없는 API입니다.");
	}

	private int joined() {
		int n = 0;
		for (Member member : members.values()) {
			n += member.nickname != null ? 1 : 0;
		}
		return n;
	}

	/** 200 free, 401 another member's, 402 a prohibited word, 400 empty or too long. */
	private int nicknameCode(String nickname, Member me) {
		if (nickname == null || nickname.trim().isEmpty() || nickname.length() > 20) {
			return 400;
		}
		if (nickname.contains(PROHIBITED)) {
			return 402;
		}
		for (Member member : members.values()) {
			if (member != me && nickname.equals(member.nickname)) {
				return 401;
			}
		}
		return 200;
	}

	/** The member's articles of a tab, newest first: written, commented, or liked (latest like first). */
	private List<Article> tab(final Member member, String tab) {
		List<Article> list = new ArrayList<Article>();
		for (int i = articles.size() - 1; i >= 0; i--) {
			Article article = articles.get(i);
			if (tab.equals("W") ? article.writerId.equals(member.memberId)
					: tab.equals("C") ? commented(article, member) : article.likes.containsKey(member.memberId)) {
				list.add(article);
			}
		}
		if (tab.equals("L")) {
			java.util.Collections.sort(list, new java.util.Comparator<Article>() {
				@Override
				public int compare(Article a, Article b) {
					return b.likes.get(member.memberId).compareTo(a.likes.get(member.memberId));
				}
			});
		}
		return list;
	}

	private static boolean commented(Article article, Member member) {
		for (String[] comment : article.comments) {
			if (comment[1].equals(member.memberId)) {
				return true;
			}
		}
		return false;
	}

	private Article article(int id) {
		for (Article article : articles) {
			if (article.id == id) {
				return article;
			}
		}
		return null;
	}

	private JSONObject comment(String[] comment) throws Exception {
		return new JSONObject().put("commentId", Integer.parseInt(comment[0])).put("nickname", members.get(comment[1]).nickname)
				.put("content", comment[2]).put("refCommentId", Integer.parseInt(comment[3]));
	}

	/**
	 * An article's calls: its page (public), metadata, comments (5 a page), like, delete, and
	 * writing, changing and deleting a comment (members only; changes only by the writer).
	 */
	private JSONObject article(HttpExchange exchange, Article article, String rest, Member me, Map<String, String> p) throws Exception {
		if (rest.equals("/page")) {
			StringBuilder html = new StringBuilder("<html><body><h1>" + article.subject + "</h1>");
			for (int i = 0; i < article.contents.length(); i++) {
				JSONObject content = article.contents.getJSONObject(i);
				String tag = content.optString("htmlTag");
				html.append(content.optString("mediaType").equals("TEXT") ? "<p>" + tag.replace("&", "&amp;").replace("<", "&lt;") + "</p>" : tag);
			}
			html.append("<a href=\"glink://likeIt\">좋아요 ").append(article.likes.size()).append("</a>");
			for (String[] comment : article.comments) {
				html.append("<p>").append(members.get(comment[1]).nickname).append(": ").append(comment[2]).append("</p>");
			}
			StandInServer.send(exchange, 200, html.append("</body></html>").toString().getBytes("UTF-8"), "text/html; charset=utf-8");
			return null;
		}
		if (me == null) {
			return error("024", "로그인이 필요합니다.");
		}
		if (rest.equals("/meta")) {
			return new JSONObject().put("isCafeMember", me.nickname != null);
		}
		if (rest.equals("/comments") && "GET".equals(exchange.getRequestMethod())) {
			int from = (Integer.parseInt(p.get("page")) - 1) * 5;
			JSONArray list = new JSONArray();
			for (int i = from; i < Math.min(from + 5, article.comments.size()); i++) {
				list.put(comment(article.comments.get(i)));
			}
			return new JSONObject().put("success", true).put("returnValue", new JSONObject().put("page", p.get("page")).put("comments", list));
		}
		if (me.nickname == null) {
			return error("1001", "카페 회원이 아닙니다.");
		}
		if (rest.equals("/write")) {
			if (!article.writerId.equals(me.memberId)) {
				return error("1000", "글쓴이만 고칠 수 있습니다.");
			}
			return "POST".equals(exchange.getRequestMethod()) ? write(article, me, p) : writeForm(article);
		}
		if (rest.equals("/likes")) {
			if (article.likes.containsKey(me.memberId)) {
				return error("1000", "이미 좋아요한 글입니다.");
			}
			article.likes.put(me.memberId, new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
			return new JSONObject().put("success", true).put("returnValue", new JSONObject().put("likeItCount", article.likes.size()));
		}
		if (rest.equals("/delete")) {
			if (!article.writerId.equals(me.memberId)) {
				return error("1000", "글쓴이만 지울 수 있습니다.");
			}
			articles.remove(article);
			return new JSONObject().put("success", true);
		}
		if (rest.equals("/comments")) {
			String[] comment = new String[] {String.valueOf(nextId.getAndIncrement()), me.memberId, p.get("content"), String.valueOf(p.get("refCommentId"))};
			for (String[] old : article.comments) {
				if (old[0].equals(p.get("commentId"))) {
					if (!old[1].equals(me.memberId)) {
						return error("1000", "댓글을 쓴 사람만 고칠 수 있습니다.");
					}
					old[2] = p.get("content");
					comment = old;
				}
			}
			if (comment[2] == null || comment[2].trim().isEmpty()) {
				return error("1000", "댓글을 입력해 주세요.");
			}
			if (!article.comments.contains(comment)) {
				article.comments.add(comment);
			}
			return new JSONObject().put("success", true).put("returnValue", comment(comment));
		}
		if (rest.startsWith("/comments/") && rest.endsWith("/delete")) {
			for (String[] comment : article.comments) {
				if (rest.equals("/comments/" + comment[0] + "/delete") && comment[1].equals(me.memberId)) {
					article.comments.remove(comment);
					return new JSONObject().put("success", true).put("returnValue", new JSONObject().put("commentId", Integer.parseInt(comment[0])));
				}
			}
			return error("1000", "지울 수 없는 댓글입니다.");
		}
		return error("404", "없는 API입니다.");
	}

	private JSONArray rows(List<Article> list, int from, int to, Member liker) throws Exception {
		JSONArray rows = new JSONArray();
		for (int i = from; i < Math.min(to, list.size()); i++) {
			Article article = list.get(i);
			JSONObject row = new JSONObject().put("articleId", article.id).put("subject", article.subject)
					.put("writerNickname", members.get(article.writerId).nickname).put("writeDate", article.date)
					.put("commentCount", article.comments.size()).put("likeItCount", article.likes.size());
			if (liker != null) {
				row.put("likedItDateTime", article.likes.get(liker.memberId));
			}
			rows.put(row);
		}
		return rows;
	}

	private static JSONObject menu(int id) throws Exception {
		return new JSONObject().put("menuId", id).put("menuName", MENUS[id]);
	}

	/** The menus that members write in, and the article's menu, subject and contents when it is a change. */
	private JSONObject writeForm(Article article) throws Exception {
		JSONArray menus = new JSONArray();
		for (int id = 3; id < MENUS.length; id++) {
			menus.put(menu(id));
		}
		JSONObject form = new JSONObject().put("menus", menus);
		if (article != null) {
			form.put("menu", menu(article.menuId)).put("property",
					new JSONObject().put("subject", article.subject).put("resolvedArticleList", article.contents));
		}
		return form;
	}

	/**
	 * Posts a new article (article null) or changes one. The contents come as encoded JSON, and the
	 * tag and file list of an uploaded attachment are encoded once more.
	 */
	private JSONObject write(Article article, Member me, Map<String, String> p) throws Exception {
		int menuId = Integer.parseInt(String.valueOf(p.get("menuId")));
		String subject = p.get("subject");
		if (menuId < 3 || menuId >= MENUS.length) {
			return error("1000", "글을 쓸 수 없는 게시판입니다.");
		}
		if (subject == null || subject.trim().isEmpty()) {
			return error("1000", "제목을 입력해 주세요.");
		}
		JSONArray contents = new JSONArray(URLDecoder.decode(String.valueOf(p.get("contents")), "UTF-8"));
		for (int i = 0; i < contents.length(); i++) {
			JSONObject content = contents.getJSONObject(i);
			if (!content.optString("mediaType").equals("TEXT")) {
				content.put("htmlTag", URLDecoder.decode(content.optString("htmlTag"), "UTF-8"))
						.put("param", URLDecoder.decode(content.optString("param"), "UTF-8"));
			}
		}
		if (article == null) {
			int id = 200;
			for (Article old : articles) {
				id = Math.max(id, old.id + 1);
			}
			article = new Article(id, me.memberId, subject, new java.text.SimpleDateFormat("yyyy.MM.dd").format(new java.util.Date()));
			articles.add(article);
		}
		article.subject = subject;
		article.menuId = menuId;
		article.contents = contents;
		return new JSONObject().put("success", true).put("articleId", article.id);
	}

	/** Keeps an uploaded picture or movie where the upload host serves it. */
	private JSONObject attach(boolean image, byte[] file) throws Exception {
		String path = "/images/" + UUID.randomUUID() + (image ? ".jpg" : ".mp4");
		server.images.put(path, file);
		String link = "http://" + UPLOAD_HOST + path;
		String files = new JSONArray().put(new JSONObject().put("path", path).put("size", file.length)).toString();
		return image ? new JSONObject().put("imageHtmlTag", "<img src=\"" + link + "\">").put("attachfiles", files)
				: new JSONObject().put("movieHtmlTag", "<video src=\"" + link + "\" controls></video>").put("attachmovielist", files);
	}
}
