package com.naver.glink.android.sdk.ui;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.AppEvents;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.CafeResponseLoader;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.BaseModel;
import com.naver.glink.android.sdk.model.Comment;
import com.naver.glink.android.sdk.ui.fragment.BaseFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStack;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.widget.FullImageDialog;
import com.naver.glink.android.sdk.ui.write.ArticleWriteFragment;
import com.naver.glink.android.sdk.ui.write.WritingArticle;
import com.naver.glink.android.sdk.util.BrowserUtil;
import com.naver.glink.android.sdk.util.NetworkUtil;
import com.naver.glink.android.sdk.util.login.Login;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleFragment extends BaseFragment {
  /**
   * Tag for the debug log written when handleScheme gets a host it has no case for.
   */
  private static final String TAG = ArticleFragment.class.getSimpleName();
  /**
   * Delay before a MSG_WRITE_COMMENT message runs. Both writeComment(..., true) and
   * setTopBarVisible(true) remove any pending message first, so several calls inside this window
   * collapse into the last one.
   */
  private static final long MESSAGE_DELAY_MS = 100;
  private static final String ARG_ARTICLE_ID_KEY = "com.naver.glink.ARG_ARTICLE_ID";
  /**
   * Runs delayed comment-editor work. It holds the fragment through a weak reference, so a message
   * still pending after the fragment is gone does nothing and does not keep the fragment
   * reachable.
   */
  private static class CommentHandler extends Handler {
    public static final int MSG_WRITE_COMMENT = 1;
    private final WeakReference<ArticleFragment> fragmentRef;
    CommentHandler(ArticleFragment fragment) {
      fragmentRef = new WeakReference<ArticleFragment>(fragment);
    }
    @Override
    public void handleMessage(Message msg) {
      switch(msg.what) {
        case MSG_WRITE_COMMENT:
          final ArticleFragment fragment = fragmentRef.get();
          if (fragment != null) {
            final Comment comment = (Comment) msg.obj;
            // A null obj comes from setTopBarVisible(true), and in that case the editor is hidden.
            if (comment == null) {
              fragment.setTopBarVisible(false);
            } else {
              // Passing false sends the comment through the full login and membership checks in
              // writeComment before the editor opens.
              fragment.writeComment(comment, false);
            }
          }
          break;
        default:
          break;
      }
    }
  }
  /**
   * Passed to Login as the callback and records which action to resume with its arguments. The
   * comment constructor leaves userId null and isWriter false, and the profile constructor leaves
   * comment null.
   */
  static class ArticleLoginHandler implements Glink.OnLoggedInListener {
    enum After {
      RELOAD_ARTICLE, RETRY_COMMENT, LIKE_IT, GO_PROFILE;
    }
    private final After after;
    private final WeakReference<ArticleFragment> fragmentRef;
    private final Comment comment;
    private final String userId;
    private final boolean isWriter;
    ArticleLoginHandler(After after, ArticleFragment fragment, Comment comment) {
      this.after = after;
      fragmentRef = new WeakReference<ArticleFragment>(fragment);
      this.comment = comment;
      userId = null;
      isWriter = false;
    }
    ArticleLoginHandler(After after, ArticleFragment fragment, String userId, boolean isWriter) {
      this.after = after;
      fragmentRef = new WeakReference<ArticleFragment>(fragment);
      comment = null;
      this.userId = userId;
      this.isWriter = isWriter;
    }

    static ArticleLoginHandler createReloadHandler(ArticleFragment fragment) {
      return new ArticleLoginHandler(After.RELOAD_ARTICLE, fragment, (Comment) null);
    }

    static ArticleLoginHandler createRetryHandler(ArticleFragment fragment, Comment comment) {
      return new ArticleLoginHandler(After.RETRY_COMMENT, fragment, comment);
    }

    static ArticleLoginHandler createProfileHandler(ArticleFragment fragment, String userId,
        boolean isWriter) {
      return new ArticleLoginHandler(After.GO_PROFILE, fragment, userId, isWriter);
    }

    static ArticleLoginHandler createLikeHandler(ArticleFragment fragment) {
      return new ArticleLoginHandler(After.LIKE_IT, fragment, (Comment) null);
    }

    @Override
    public void onLoggedIn(boolean success) {
      // A failed or cancelled login resumes nothing.
      if (!success) {
        return;
      }
      ArticleFragment fragment = fragmentRef.get();
      // Every resumed action calls getActivity(), so a detached fragment is skipped as well as a
      // collected one.
      if (fragment != null && fragment.getActivity() != null) {
        switch (after) {
          case RELOAD_ARTICLE:
            fragment.onRetry();
            break;
          // Reloads the page, now with the fresh login, and then retries the comment through the
          // normal checks.
          case RETRY_COMMENT:
            fragment.onRetry();
            fragment.writeComment(comment, false);
            break;
          case LIKE_IT:
            fragment.likeArticle();
            break;
          case GO_PROFILE:
            fragment.goToProfile(userId, isWriter);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Read from the arguments in onCreate. It stays 0 when there are no arguments, and every request
   * in this class uses it.
   */
  int articleId;

  private CommentHandler handler = new CommentHandler(this);
  /**
   * True from view creation until the first page passes 50% progress or finishes. Only while it is
   * true does onPageStarted show the loading indicator, so later navigations in the same WebView
   * do not show it.
   */
  private boolean loading;
  /**
   * A new listener is created in each onResume and removed in onPause, so at most one is
   * registered while the fragment is resumed.
   */
  private FragmentManager.OnBackStackChangedListener backStackListener;

  /** article content including comments */
  WebView webView;
  /** refresh article using pull to refresh */
  private SwipeRefreshLayout refreshLayout;
  /** navigate to parent */
  View backButton;
  /** write a comment */
  View commentButton;
  /** loaded on first use by runIfMember */
  Responses.ArticleMetaDataResponse articleMeta;
  /**
   * Created in onViewCreated; the touch listener, setTopBarVisible and writeComment all use it.
   */
  CommentEditor commentEditor;

  /** use this method to create an instance of this fragment */
  public static ArticleFragment newInstance(int articleId) {
    ArticleFragment fragment = new ArticleFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_ARTICLE_ID_KEY, articleId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      articleId = getArguments().getInt(ARG_ARTICLE_ID_KEY);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_article, container, false);
  }

  @Override
  public void onDestroy() {
    if (Build.VERSION.SDK_INT != 19) {
      // Depends on onViewCreated having assigned webView.
      webView.destroy();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // Hides the comment editor at once and leaves any fullscreen video, so neither remains while
    // the fragment is paused.
    setTopBarVisible(false);
    GlinkConfig.exitFullscreen(getActivity());
    // Removes the exact instance added in onResume; a new instance would not match the registered
    // one.
    getActivity().getFragmentManager().removeOnBackStackChangedListener(backStackListener);
    webView.onPause();
  }

  @Override
  public void onResume() {
    webView.onResume();

    // Resets both buttons on resume, because the back-stack listener only reacts to later changes.
    backButton.setVisibility(View.VISIBLE);
    commentButton.setVisibility(View.VISIBLE);
    final FragmentManager fragmentManager = getActivity().getFragmentManager();
    // On each back-stack change, scans every entry for the comment editor's entry name. If one is
    // present, both buttons are hidden; otherwise they are shown.
    backStackListener = new FragmentManager.OnBackStackChangedListener() {
      @Override
      public void onBackStackChanged() {
        boolean hasCommentEditor = false;
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
          if (TextUtils.equals(
              fragmentManager.getBackStackEntryAt(i).getName(), "com.naver.glink.COMMENT_BACK_STACK")) {
            hasCommentEditor = true;
            break;
          }
        }
        if (hasCommentEditor) {
          backButton.setVisibility(View.GONE);
          commentButton.setVisibility(View.GONE);
        } else {
          backButton.setVisibility(View.VISIBLE);
          commentButton.setVisibility(View.VISIBLE);
        }
      }
    };
    fragmentManager.addOnBackStackChangedListener(backStackListener);
    super.onResume();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Set before the first load so onPageStarted shows the loading indicator for it.
    loading = true;

    webView = (WebView) view.findViewById(R.id.web_view);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebChromeClient(new ArticleChromeClient());
    webView.setWebViewClient(new ArticleWebViewClient());
    // The article request is built here only to read its user agent. That agent is appended after
    // a space to the WebView's default, so the server sees both.
    String userAgentString = buildArticleRequest().getUserAgent();
    if (!TextUtils.isEmpty(userAgentString)) {
      webView.getSettings()
          .setUserAgentString(webView.getSettings().getUserAgentString() + " " + userAgentString);
    }
    // Treats a down/up pair that moved less than 5 px on each axis as a tap. For example, down at
    // (100,200) and up at (103,198) is a tap, but up at (110,200) is not. A tap while the editor
    // is visible schedules it to hide.
    webView.setOnTouchListener(new View.OnTouchListener() {
      float downX;
      float downY;

      // detect click gesture
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          downX = event.getX();
          downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
          if (commentEditor.isVisible() && (Math.abs(downX - event.getX()) < 5 &&
              Math.abs(downY - event.getY()) < 5)) {
            setTopBarVisible(true);
          }
        }
        // Returns false so the WebView still receives every event for scrolling and links.
        return false;
      }
    });

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
    refreshLayout.setColorSchemeResources(R.color.green1);
    // Pull-to-refresh hides the editor and reloads. onPageFinished stops the spinner.
    refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        setTopBarVisible(false);
        onRetry();
      }
    });

    backButton = view.findViewById(R.id.back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TabNavigator.goBack();
      }
    });
    commentButton = view.findViewById(R.id.comment_write);
    commentButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Id -1 marks a new comment. Passing false runs the login and membership checks at once
        // instead of deferring.
        writeComment(Comment.newComment(-1, articleId), false);
      }
    });

    commentEditor = CommentEditor.newInstance();

    // Starts the first load once every view and listener above is in place.
    onRetry();
  }

  @Override
  public void onRetry() {
    // There are three outcomes: a network error view; a login whose reload handler calls onRetry
    // again on success; or loading the article URL with the request's headers. Refresh, login, the
    // "login" scheme and ArticleWrittenEvent all reload through this method.
    if (!NetworkUtil.isConnected(getActivity())) {
      showErrorRes(R.string.network_error);
    } else if (Login.needsTokenRefresh(getActivity())) {
      Login.login(getActivity(), ArticleLoginHandler.createReloadHandler(this));
    } else {
      Request<Response> request = buildArticleRequest();
      webView.loadUrl(request.getUrl(), request.getHeaders());
    }
  }

  class ArticleWebViewClient extends WebViewClient {
    /**
     * Text searched for in the rendered page after each load; finding it triggers a login prompt.
     */
    static final String ERROR_MARKER = "\"error_code\":\"024\"";

    /**
     * Reset on every page start, set by onReceivedError and checked in onPageFinished. A nonzero
     * value shows the network error instead of the page.
     */
    int errorCode = 0;
    /**
     * Counts login prompts caused by the marker. It is reset to 0 when a load finishes without the
     * marker, so another prompt can happen later.
     */
    int loginPromptCount = 0;

    private ArticleWebViewClient() {}

    int parseArticleId(String url) {
      int parsedArticleId = -1;
      Responses.CafeResponse cafeResponse = CafeResponseLoader.getCafeResponse();
      if (cafeResponse != null) {
        Pattern pattern = Pattern.compile("http://(m.)?cafe.naver.com/" +
            cafeResponse.cafeUrl + "/(\\d+)");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find() && matcher.groupCount() >= 2) {
          parsedArticleId = Integer.parseInt(matcher.group(2));
        }
      }
      return parsedArticleId;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Hides the loading indicator whether the load succeeded or failed.
      TabNavigator.hideLoading();
      loading = false;
      if (errorCode == 0) {
        hideErrorView();
        // a page containing the error marker triggers a login attempt
        webView.setFindListener(new WebView.FindListener() {
          @Override
          public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
              boolean isDoneCounting) {
            if (numberOfMatches > 0) {
              // prompt only once until the marker is no longer found
              if (loginPromptCount == 0) {
                Login.login(getActivity(), ArticleLoginHandler.createReloadHandler(
                    ArticleFragment.this));
                loginPromptCount++;
              }
            } else {
              loginPromptCount = 0;
            }
            webView.setFindListener(null);
          }
        });
        view.findAllAsync(ERROR_MARKER);
      } else {
        showErrorRes(R.string.network_error);
      }
      // Stops the pull-to-refresh spinner in every case.
      refreshLayout.setRefreshing(false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      errorCode = 0;
      if (loading) {
        TabNavigator.showLoading();
      }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);
      this.errorCode = errorCode;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean overridden = false;
      // A null URL is left to the WebView.
      if (url == null) {
        return false;
      }
      if (url.startsWith("glink://")) {
        handleScheme(Uri.parse(url));
        overridden = true;
      } else if (url.startsWith("http://")) {
        int parsedArticleId = parseArticleId(url);
        if (parsedArticleId == -1) {
          BrowserUtil.openBrowser(getActivity(), url);
        } else {
          TabNavigator.openArticle(parsedArticleId);
        }
        overridden = true;
      } else if (url.startsWith("https://")) {
        BrowserUtil.openBrowser(getActivity(), url);
        overridden = true;
      } else if (url.startsWith("intent://")) {
        BrowserUtil.openBrowser(getActivity(), url);
        overridden = true;
      }
      return overridden;
    }
  }

  private class ArticleChromeClient extends WebChromeClient {
    private View customView;

    @Override
    public View getVideoLoadingProgressView() {
      // Inflated on first request and reused after that.
      if (customView == null) {
        customView = LayoutInflater.from(getActivity())
            .inflate(R.layout.video_loading_progress, null);
      }
      return customView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
        Message resultMsg) {
      // Each new window the page asks for gets a fresh WebView, handed back through the transport
      // in resultMsg. Returning true accepts the request. The child is not added to any layout
      // here.
      WebView childWebView = new WebView(view.getContext());
      WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
      transport.setWebView(childWebView);
      resultMsg.sendToTarget();
      return true;
    }

    @Override
    public void onHideCustomView() {
      GlinkConfig.exitFullscreen(getActivity());
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
      super.onProgressChanged(view, newProgress);
      // Past 50% progress, the loading indicator is hidden and loading is cleared, so pages
      // started after this point do not show it.
      if (newProgress > 50) {
        TabNavigator.hideLoading();
        loading = false;
      }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      // Hides the editor at once before handing the video view to the fullscreen container.
      // onHideCustomView and onPause leave fullscreen again.
      setTopBarVisible(false);
      GlinkConfig.showFullscreenView(getActivity(), view, callback);
    }
  }

  private void handleScheme(final Uri uri) {
    if (uri == null) {
      return;
    }
    String host = uri.getHost();
    if (TextUtils.isEmpty(host)) {
      return;
    }
    // Every host except these two schedules the editor to hide. The two comment hosts open the
    // editor instead, through the same delayed message.
    final List<String> noTopBarEvents = Arrays.asList("createComment", "updateComment");
    if (!noTopBarEvents.contains(host)) {
      setTopBarVisible(true);
    }
    switch (host) {
      case "likeIt":
        likeArticle();
        break;
      case "updateArticle":
        openArticleEditor();
        break;
      case "deleteArticle":
        // The article is deleted only after the user confirms.
        DialogHelper.showConfirm(getFragmentManager(), getString(R.string.delete_confirm_message),
            new DialogHelper.ConfirmListener() {
              @Override
              public void onConfirm(DialogInterface dialog, int which) {
                deleteArticle();
              }
            });
        break;
      case "readComments":
        String page = uri.getQueryParameter("page");
        // A missing or non-numeric page parameter makes parseInt throw NumberFormatException.
        loadComments(Integer.parseInt(page));
        break;
      case "createComment":
        String refCommentIdStr = uri.getQueryParameter("refCommentId");
        int refCommentId = TextUtils.isEmpty(refCommentIdStr) ? -1 :
            Integer.parseInt(refCommentIdStr);
        String targetMemberIdStr = uri.getQueryParameter("targetMemberId");
        String targetMemberId = TextUtils.isEmpty(targetMemberIdStr) ? null : targetMemberIdStr;
        // true only defers the call through the handler; the deferred writeComment(..., false)
        // still checks login and membership.
        writeComment(Comment.newComment(-1, articleId, refCommentId, targetMemberId), true);
        break;
      case "updateComment":
        // Edits an existing comment: its id comes from the URL and the editor is prefilled with
        // the given content.
        int commentId = Integer.parseInt(uri.getQueryParameter("commentId"));
        String content = uri.getQueryParameter("content");
        Comment comment = Comment.newComment(commentId, articleId);
        comment.setContent(content);
        writeComment(comment, true);
        break;
      case "deleteComment":
        DialogHelper.showConfirm(getFragmentManager(), getString(R.string.delete_confirm_message),
            new DialogHelper.ConfirmListener() {
              @Override
              public void onConfirm(DialogInterface dialog, int which) {
                // The comment id is read from the captured uri only when the user confirms.
                int deletingCommentId = Integer.parseInt(uri.getQueryParameter("commentId"));
                deleteComment(Comment.newComment(deletingCommentId, articleId));
              }
            });
        break;
      case "back":
        TabNavigator.goBack();
        break;
      case "joinCafe":
        // Switches to the profile tab.
        TabNavigator.selectTab(Tab.Type.PROFILE);
        break;
      case "login":
        // After a successful login, the reload handler reloads the article.
        Login.login(getActivity(), ArticleLoginHandler.createReloadHandler(this));
        break;
      case "showArticlePhotoList":
        // index selects the starting image, and every repeated imgUrl parameter is passed in
        // order.
        showImageList(Integer.parseInt(uri.getQueryParameter("index")),
            uri.getQueryParameters("imgUrl"));
        break;
      case "goProfile":
        final String userId = uri.getQueryParameter("userId");
        // parseBoolean is true only for "true" in any case; a missing parameter gives false.
        final boolean isWriter = Boolean.parseBoolean(uri.getQueryParameter("isWriter"));
        goToProfile(userId, isWriter);
        break;
      case "voteSuccess":
        AppEvents.notifyVoteSuccess(articleId);
        break;
      default:
        // Hosts with no case are only logged at debug level.
        Log.d(TAG, "host: " + host + "에 대한 처리가 없습니다.");
        break;
    }
  }

  private void showImageList(int index, List<String> imageUrls) {
    final FragmentManager fragmentManager = getActivity().getFragmentManager();
    // Shows the image viewer as a fragment tagged "image" in the activity's fragment manager.
    fragmentManager.beginTransaction()
        .add(FullImageDialog.newInstance(index, imageUrls), "image")
        .commit();
  }

  private void deleteComment(Comment comment) {
    Requests.deleteCommentRequest(comment).execute(getActivity(), new RequestListener(true) {
      // On success, the server's returnValue is placed as-is inside removeComment(...), so the
      // page drops that comment.
      public void handleCommentDeleted(Responses.CommentDeleteResponse response) {
        if (response.success) {
          webView.loadUrl(String.format("javascript:removeComment(%s)", response.returnValue));
        }
      }

      @Override
      public void onSuccess(Response response) {
        handleCommentDeleted((Responses.CommentDeleteResponse) response);
      }
    });
  }

  private void writeComment(final Comment comment, boolean alreadyLoggedIn) {
    // With alreadyLoggedIn true, this only schedules a delayed message that replaces any pending
    // one; the handler calls back here with false. With false, a logged-out user gets a login
    // prompt whose handler retries after login. A logged-in user goes through runIfMember and then
    // opens the editor with the cached metadata.
    if (alreadyLoggedIn) {
      handler.removeMessages(CommentHandler.MSG_WRITE_COMMENT);
      handler.sendMessageDelayed(Message.obtain(handler, CommentHandler.MSG_WRITE_COMMENT, comment),
          MESSAGE_DELAY_MS);
    } else if (!Login.isContextLoggedIn(getActivity())) {
      Login.createProvider(getActivity(), ArticleLoginHandler.createRetryHandler(this, comment))
          .setMessage(getResources().getString(R.string.require_login_message), null)
          .show();
    } else {
      runIfMember(new Runnable() {
        @Override
        public void run() {
          commentEditor.open(getActivity(), comment, articleMeta);
        }
      });
    }
  }

  private void goToProfile(String userId, boolean isWriter) {
    // A logged-out user is prompted first, and the profile handler calls this method again after a
    // successful login.
    if (!Login.isContextLoggedIn(getActivity())) {
      Login.createProvider(getActivity(), ArticleLoginHandler.createProfileHandler(this, userId,
          isWriter))
          .setMessage(getString(R.string.require_login_message), null)
          .show();
    } else {
      TabNavigator.openProfile(userId, isWriter);
    }
  }

  /** hides the comment editor, after a short delay when {@code visible} is true */
  private void setTopBarVisible(boolean visible) {
    // Both branches end in commentEditor.hide(). The true branch uses the same message code as
    // writeComment, so it cancels a pending editor open, and a later writeComment(..., true)
    // cancels it.
    if (visible) {
      handler.removeMessages(CommentHandler.MSG_WRITE_COMMENT);
      handler.sendMessageDelayed(Message.obtain(handler, CommentHandler.MSG_WRITE_COMMENT),
          MESSAGE_DELAY_MS);
    } else { // call immediately
      commentEditor.hide();
    }
  }

  private Request<Response> buildArticleRequest() {
    // Used both for the WebView load in onRetry and for the user agent in onViewCreated.
    return Requests.articleRequest(articleId, GlinkConfig.getClientId());
  }

  /** execute onDone if the user is a cafe member, loading the article metadata first if needed */
  private void runIfMember(final Runnable onDone) {
    // The first call fetches the metadata, caches it and calls itself again, which then takes the
    // else branch. The cache is kept for the life of the fragment. On failure, the server's error
    // message is shown in a dialog when there is one; otherwise a retry toast is shown. In either
    // case onDone does not run.
    if (articleMeta == null) {
      Requests.articleMetaDataRequest(articleId).execute(getActivity(),
          new RequestListener(true) {
            public void handleMetaData(Responses.ArticleMetaDataResponse response) {
              articleMeta = response;
              runIfMember(onDone);
            }

            public void handleMetaError(Responses.ArticleMetaDataResponse response,
                VolleyError error) {
              if (response != null && response.hasErrorMessage()) {
                DialogHelper.showMessage(getActivity().getFragmentManager(),
                    response.getError().errorMessage);
              } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.retry_after_a_while_message),
                    Toast.LENGTH_SHORT).show();
              }
            }

            @Override
            public void onFailure(Response response, VolleyError error) {
              handleMetaError((Responses.ArticleMetaDataResponse) response, error);
            }

            @Override
            public void onSuccess(Response response) {
              handleMetaData((Responses.ArticleMetaDataResponse) response);
            }
          });
    } else {
      // Non-members get a confirm dialog that leads to the profile tab instead of running onDone.
      // A null onDone just skips the action.
      if (articleMeta.isCafeMember) {
        if (onDone != null) {
          onDone.run();
        }
      } else {
        DialogHelper.showConfirm(getActivity().getFragmentManager(),
            getActivity().getString(R.string.require_join_message),
            new DialogHelper.ConfirmListener() {
              @Override
              public void onConfirm(DialogInterface dialog, int which) {
                TabNavigator.selectTab(Tab.Type.PROFILE);
              }
            });
      }
    }
  }

  private void loadComments(final int page) {
    // On success, the server's returnValue is placed as-is inside listComments(...) in the page.
    Requests.commentsRequest(articleId, page).execute(getActivity(), new RequestListener() {
      public void handleComments(Responses.CommentsResponse response) {
        if (response.success) {
          webView.loadUrl(String.format("javascript:listComments(%s)", response.returnValue));
        }
      }

      @Override
      public void onSuccess(Response response) {
        handleComments((Responses.CommentsResponse) response);
      }
    });
  }

  /** like an article */
  private void likeArticle() {
    // There are three stages: login through the like handler, which calls this method again; the
    // membership check; then the like request. Success passes the server's returnValue to the
    // page's likeIt(...). Errors show only a server-provided message.
    if (!Login.isContextLoggedIn(getActivity())) {
      Login.createProvider(getActivity(), ArticleLoginHandler.createLikeHandler(this))
          .setMessage(getString(R.string.require_login_message), null)
          .show();
    } else {
      runIfMember(new Runnable() {
        @Override
        public void run() {
          Requests.articleLikesRequest(articleId).execute(getActivity(), new RequestListener(true) {
            public void handleLikes(Responses.ArticleLikesResponse response) {
              if (response.success) {
                webView.loadUrl(String.format("javascript:likeIt(%s)", response.returnValue));
              }
            }

            public void handleLikesError(Responses.ArticleLikesResponse response, VolleyError error) {
              if (response != null && response.hasErrorMessage()) {
                DialogHelper.showMessage(getFragmentManager(), response.getError().errorMessage);
              }
            }

            @Override
            public void onFailure(Response response, VolleyError error) {
              handleLikesError((Responses.ArticleLikesResponse) response,
                  error);
            }

            @Override
            public void onSuccess(Response response) {
              handleLikes((Responses.ArticleLikesResponse) response);
            }
          });
        }
      });
    }
  }

  private void openArticleEditor() {
    // Without a network, this shows a message and opens no editor.
    if (!NetworkUtil.isConnected(getActivity())) {
      DialogHelper.showMessage(getFragmentManager(),
          getString(R.string.internet_not_connected_error));
    } else {
      ArticleWriteFragment writeFragment = ArticleWriteFragment.newInstance(WritingArticle
          .newBuilder(-1, articleId).build());
      writeFragment.setWriteListener(new ArticleWriteFragment.WriteArticleListener() {
        @Override
        public void onError(Responses.WriteArticleResponse response, VolleyError error) {
          // A VolleyError means the request failed in transport, so a generic connection message
          // is shown. Otherwise the server's error message from the response is shown. Confirming
          // the alert performs a back press on the fragment stack.
          final String message = error != null ?
              getResources().getString(R.string.internet_not_connected_error) :
              response.getError().errorMessage;
          DialogHelper.showAlert(getFragmentManager(), message,
              new DialogHelper.ConfirmListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  FragmentStack.handleBackPress(getActivity());
                }
              });
        }
      });
      FragmentStack.addWriteFragment(getActivity(), writeFragment);
    }
  }

  final void deleteArticle() {
    // On success, navigates back and then posts an ArticleDeletedEvent carrying this article's id.
    // Failures show only a server-provided message.
    Requests.deleteArticleRequest(articleId).execute(getActivity(), new RequestListener(true) {
      public void handleDeleted(Responses.SuccessResponse response) {
        TabNavigator.goBack();
        postEvent(new ArticleDeletedEvent(articleId));
      }

      public void handleDeleteError(Responses.SuccessResponse response, VolleyError error) {
        if (response != null && response.hasErrorMessage()) {
          DialogHelper.showMessage(getFragmentManager(), response.getError().errorMessage);
        }
      }

      @Override
      public void onFailure(Response response, VolleyError error) {
        handleDeleteError((Responses.SuccessResponse) response, error);
      }

      @Override
      public void onSuccess(Response response) {
        handleDeleted((Responses.SuccessResponse) response);
      }
    });
  }

  /** adds or updates the saved comment in the page */
  @Subscribe
  public void onCommentSaved(CommentEditor.CommentSavedEvent event) {
    // Comment id -1 marks a newly created comment, which goes to addComment(...). Any other id
    // goes to modifyComment(...). In both cases returnValue is passed as-is, and a response that
    // is not successful changes nothing.
    if (event.response.success) {
      if (event.comment.id == -1) {
        webView.loadUrl(String.format("javascript:addComment(%s)", event.response.returnValue));
      } else {
        webView.loadUrl(String.format("javascript:modifyComment(%s)", event.response.returnValue));
      }
    }
  }

  @Subscribe
  public void onArticleWritten(ArticleWriteFragment.ArticleWrittenEvent event) {
    // Reloads this article for every ArticleWrittenEvent; the event's contents are not checked.
    onRetry();
  }

  /**
   * Posted by deleteArticle after a successful delete and carries the deleted article's id.
   */
  public static class ArticleDeletedEvent extends BaseModel {
    public final int articleId;

    ArticleDeletedEvent(int articleId) {
      this.articleId = articleId;
    }
  }
}
