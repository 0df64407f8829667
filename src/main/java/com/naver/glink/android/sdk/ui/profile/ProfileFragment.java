/*
 * Shows a member's profile as one list: header rows, an optional cafe-join form, and a paged list
 * of that member's written, commented or liked articles. onViewCreated wires pull-to-refresh,
 * scrolling and the back button, then calls onRetry; the member response goes through showProfile
 * into ProfileAdapter.setData, which adds typed marker rows and the first page of articles.
 * Scrolling near the end calls loadMoreArticles, which builds a paging key and value for the
 * current tab from the last article and keeps at most one page request pending through
 * articlesRequest. When the member response carries an error, a lazily built CafeJoinView and
 * NicknameChecker handle nickname checks and joining. The fragment and its adapter share
 * loadedCount, pagingState and articlesRequest, and reload resets all three.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.naver.glink.android.sdk.AppEvents;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.model.Article;
import com.naver.glink.android.sdk.ui.ArticleFragment;
import com.naver.glink.android.sdk.ui.ArticleViewHolder;
import com.naver.glink.android.sdk.ui.DialogHelper;
import com.naver.glink.android.sdk.ui.fragment.BaseListFragment;
import com.naver.glink.android.sdk.ui.fragment.FragmentStack;
import com.naver.glink.android.sdk.ui.tabs.Tab;
import com.naver.glink.android.sdk.ui.tabs.TabNavigator;
import com.naver.glink.android.sdk.ui.write.ArticleWriteFragment;
import com.naver.glink.android.sdk.util.BrowserUtil;
import com.naver.glink.android.sdk.util.DimenUtils;
import com.naver.glink.android.sdk.util.login.Login;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileFragment extends BaseListFragment {

    /**
     * Paging value sent when no last article exists to page from, and the fallback in
     * getPagingValue for an unknown tab.
     */
    public static final int NONE_VALUE = -1;
    /**
     * Bundle keys written by newInstance and read back in onCreate, so the options survive when
     * the system recreates the fragment.
     */
    private static final String KEY_SHORTCUT = "com.naver.glink.ARG_SHORTCUT";
    private static final String KEY_OTHER_PROFILE = "com.naver.glink.OTHERPROFILE";
    private static final String KEY_OTHER_PROFILE_ID = "com.naver.glink.OTHERPROFILE_ID";
    private static final String KEY_IS_WRITER = "com.naver.glink.ISWRITER";
    private static final String CAFE_SERVICE_URL = "http://cafe.naver.com/common/cafein_service.htm";
    private static final int PAGE_SIZE = 10;
    /**
     * (int) (10 * 0.5) = 5: another page is requested once the last visible row is fewer than 5
     * rows from the end of the list.
     */
    private static final int PREFETCH_THRESHOLD = (int) (PAGE_SIZE * 0.5);
    /**
     * Id passed for the member's own profile; otherMemberId is only sent in requests when
     * isOtherProfile is true.
     */
    private static final String NO_ID_VALUE = "-1";

    /**
     * Maps nickname-check result codes 200, 400, 401 and 402 to their message string resources.
     */
    private static final Map<Integer, Integer> NICKNAME_MESSAGES = new HashMap<>();

    static {
        NICKNAME_MESSAGES.put(200, R.string.available_nickname_message);
        NICKNAME_MESSAGES.put(400, R.string.not_available_nickname_message);
        NICKNAME_MESSAGES.put(401, R.string.already_exist_nickname_message);
        NICKNAME_MESSAGES.put(402, R.string.exist_prohibit_word_nickname_message);
    }

    /**
     * When true, requests go to the other-member endpoints with otherMemberId, the back button is
     * shown, and logout and nickname editing are hidden.
     */
    boolean isOtherProfile;
    /**
     * 다른사람의 프로필인 경우 member id
     */
    private String otherMemberId;
    /**
     * 다른사람의 프로필인 경우 글 작성자가 맞으면 true
     */
    private boolean isWriter;
    private boolean isShortcut;

    /**
     * Next page number for the comment tab, and -1 once no more pages exist, which stops
     * scroll-triggered loading. setData sets it to 2 after a full first page, and each appended
     * page increments it.
     */
    int pagingState = 1;
    /**
     * Running count of articles received for the current tab. While zero, scrolling never loads
     * more; after each page it is compared with the server's totalCount.
     */
    int loadedCount = 0;

    /**
     * Last member response shown. The header views, the count holder and the nickname calls read
     * it; it is null after logout.
     */
    Responses.MemberResponse memberResponse;
    private Responses.CafeResponse cafeResponse;
    /**
     * Latest nickname availability result. It is set to null while a check runs, so ticking the
     * agree box cannot enable the join button in the meantime.
     */
    Responses.AvailableResponse availableResponse;

    ProfileAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Non-null while a page request is pending. loadMoreArticles returns early while it is set;
     * onFinally and reload clear it.
     */
    Request<Responses.MemberArticlesResponse> articlesRequest;
    /**
     * Built only after a member response with an error. The TYPE_JOIN_VIEW row returns this same
     * instance as its view.
     */
    CafeJoinView joinView;

    NicknameChecker nicknameChecker;
    JoinListener joinListener;

    /**
     * Own profile: not another member, no id, and isWriter true, so the like tab stays visible.
     */
    public static ProfileFragment newInstance(boolean isShortcut) {
        return newInstance(isShortcut, false, NO_ID_VALUE, true);
    }

    public static ProfileFragment newInstance(boolean isShortcut, boolean isOtherProfile,
                                              String otherProfileId, boolean isWriter) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHORTCUT, isShortcut);
        args.putBoolean(KEY_OTHER_PROFILE, isOtherProfile);
        args.putString(KEY_OTHER_PROFILE_ID, otherProfileId);
        args.putBoolean(KEY_IS_WRITER, isWriter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the flags stay false and otherMemberId stays null.
        if (getArguments() != null) {
            isShortcut = getArguments().getBoolean(KEY_SHORTCUT);
            isOtherProfile = getArguments().getBoolean(KEY_OTHER_PROFILE);
            otherMemberId = getArguments().getString(KEY_OTHER_PROFILE_ID);
            isWriter = getArguments().getBoolean(KEY_IS_WRITER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Only Article rows open an article. Header, join, empty and pending rows are Integer
        // markers and are ignored.
        if (l.getItemAtPosition(position) instanceof Article) {
            if (joinView != null) {
                joinView.hideKeyboard(getActivity());
            }

            TabNavigator.openArticle(((Article) l.getItemAtPosition(position)).getArticleId());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // On restore from saved state, all setup below is skipped, including the first onRetry.
        if (savedInstanceState != null) return;

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.green1);
        // Pull-to-refresh refetches the member from scratch; showProfile turns the spinner off
        // when the response arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRetry();
            }
        });

        adapter = new ProfileAdapter(getActivity());
        setListAdapter(adapter);

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides the keyboard once the top row has scrolled out of view while the nickname
                // field has it open.
                if (firstVisibleItem > 0
                    && joinView != null && joinView.isKeyboardShown()) {
                    joinView.hideKeyboard(getActivity());
                }

                // The first page comes from the member request, so no extra page is requested
                // until that page has added articles.
                if (loadedCount == 0) return;

                // Example: with 15 rows and row 11 as the last visible, 11 + 5 = 16 > 15, so a
                // page is requested. A pagingState of -1 means the end was reached, and the
                // articlesRequest guard stops duplicate requests.
                if (view.getLastVisiblePosition() + PREFETCH_THRESHOLD > totalItemCount
                    && pagingState != -1) {
                    loadMoreArticles();
                }
            }
        });

        View back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabNavigator.goBack();
            }
        });
        if (isOtherProfile) {
            back.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.GONE);
        }

        // Initial fetch of the member and first page.
        onRetry();
    }

    /**
     * The cursor for the next page depends on the tab. The write tab uses the last article's id,
     * the comment tab uses the page number (2 after a full first page), and the like tab uses the
     * last article's liked date-time. getPagingKey supplies the matching key name.
     */
    private String getPagingValue(Article article) {
        String value;
        switch (adapter.getCurrentTab()) {
            case ProfileAdapter.TAB_WRITE:
                value = String.valueOf(article.getArticleId());
                break;
            case ProfileAdapter.TAB_COMMENT:
                value = String.valueOf(pagingState);
                break;
            case ProfileAdapter.TAB_LIKE:
                value = article.getLikedItDateTime();
                break;
            default:
                value = String.valueOf(NONE_VALUE);
                break;
        }

        return value;
    }

    /**
     * Both arguments may be null, as after logout; setData then leaves the list empty.
     */
    private void showProfile(Responses.MemberResponse memberResponse, Responses.CafeResponse cafeResponse) {
        hideErrorView();
        refreshLayout.setRefreshing(false);

        this.memberResponse = memberResponse;
        this.cafeResponse = cafeResponse;

        ((ProfileAdapter) getListAdapter()).setData(memberResponse, cafeResponse);
        // Runs after setData, so the list already holds the join row when the form it shows gets
        // built here.
        handleResponseError(memberResponse, cafeResponse);
    }

    /**
     * For appended pages, the write and like tabs treat a short page as the last one (7 articles <
     * 10 ends paging). The comment tab relies on the server's isLastPage flag.
     */
    private boolean hasNoMoreArticles(Responses.MemberArticlesResponse response) {
        boolean hasNoMore = true;
        switch (adapter.getCurrentTab()) {
            case ProfileAdapter.TAB_WRITE:
                hasNoMore = response.articles.size() < PAGE_SIZE;
                break;
            case ProfileAdapter.TAB_COMMENT:
                hasNoMore = response.metadata.isLastPage;
                break;
            case ProfileAdapter.TAB_LIKE:
                hasNoMore = response.articles.size() < PAGE_SIZE;
                break;
            default:
                hasNoMore = false;
                break;
        }

        return hasNoMore;
    }

    /**
     * For the first page, which arrives inside the member response, every tab uses the page-size
     * test.
     */
    private boolean hasNoMoreArticles(Responses.MemberResponse response) {
        boolean hasNoMore = true;
        switch (adapter.getCurrentTab()) {
            case ProfileAdapter.TAB_WRITE:
                hasNoMore = response.articles.size() < PAGE_SIZE;
                break;
            case ProfileAdapter.TAB_COMMENT:
                hasNoMore = response.articles.size() < PAGE_SIZE;
                break;
            case ProfileAdapter.TAB_LIKE:
                hasNoMore = response.articles.size() < PAGE_SIZE;
                break;
            default:
                hasNoMore = false;
                break;
        }

        return hasNoMore;
    }


    /**
     * Appends the next page for the current tab. It does nothing while a request is pending.
     */
    final void loadMoreArticles() {
        if (articlesRequest != null) {
            return;
        }

        String pagingValue = String.valueOf(NONE_VALUE);
        String pagingKey = ProfileAdapter.PAGING_ARTICLE_ID_KEY;

        // More than 3 rows with an Article last means articles follow the header rows, so the next
        // page is keyed from that article. Otherwise the first page is requested with -1 and the
        // article-id key.
        if (adapter != null
            && adapter.getCount() > 3
            && adapter.getItem(adapter.getCount() - 1) instanceof Article) {
            Article lastArticle = (Article) adapter.getItem(adapter.getCount() - 1);
            pagingValue = getPagingValue(lastArticle);
            pagingKey = getPagingKey();
        }

        // Drops the empty-state row before appending. It is added back only if loadedCount is
        // still zero afterward.
        adapter.removeEmptyItem();

        if (isOtherProfile) {
            articlesRequest = Requests.otherMemberArticleRequest(adapter.getCurrentTab(), pagingValue, pagingKey, otherMemberId);
        } else {
            articlesRequest = Requests.memberArticleRequest(adapter.getCurrentTab(), pagingValue, pagingKey);
        }

        articlesRequest.execute(getActivity(), new RequestListener<Responses.MemberArticlesResponse>() {
            void onArticlesLoaded(Responses.MemberArticlesResponse response) {
                // The count grows before the check below, even when the page is then discarded.
                loadedCount += response.articles.size();

                // On the write and comment tabs, a running count above the server total discards
                // this page and ends paging. Example: total 25 with 20 loaded, then 10 more gives
                // 30 > 25, so the page is not added. The like tab skips this comparison.
                if (!ProfileAdapter.TAB_LIKE.equals(adapter.getCurrentTab())
                    && response.metadata.totalCount < loadedCount) {
                    pagingState = -1;
                } else {
                    adapter.addAll(response.articles);

                    // Advances the page number the comment tab sends next.
                    pagingState++;

                    // Nothing has been received for this tab, so the empty-state row is shown.
                    if (loadedCount == 0) {
                        adapter.addEmptyItem();
                    }

                    if (hasNoMoreArticles(response)) {
                        pagingState = -1;
                    }
                }
            }

            void onArticlesFinished(Responses.MemberArticlesResponse response, VolleyError error) {
                // Cleared on every outcome so that a later scroll can request again.
                articlesRequest = null;
                // A missing response or one with an error is reported to the navigator.
                if (response == null || response.getError() != null) {
                    TabNavigator.notifyRequestFailed();
                }
            }

            @Override
            public void onFinally(Responses.MemberArticlesResponse result, VolleyError error) {
                onArticlesFinished(result, error);
            }

            @Override
            public void onSuccess(Responses.MemberArticlesResponse result) {
                onArticlesLoaded(result);
            }
        });
    }

    /**
     * Prepares the join form when the member response carries an error, and starts a nickname
     * check when the form reports that joining is required.
     */
    private void handleResponseError(Responses.MemberResponse memberResponse, Responses.CafeResponse cafeResponse) {
        if (memberResponse == null) return;
        if (memberResponse.getError() == null) return;

        // 에러가 있으면 가입 화면을 준비하고, 가입이 필요한 경우 닉네임 확인을 시작한다.
        if (memberResponse.getError() != null) {
            // On the first error the form is built, then the method runs once more. joinView is
            // then non-null, so the second pass reaches the isJoinRequired branch.
            if (joinView == null) {
                ensureJoinView();
                handleResponseError(memberResponse, cafeResponse);
            } else if (joinView.isJoinRequired(memberResponse, cafeResponse)) {
                // Starts a check with no nickname for the current member response.
                nicknameChecker.checkNickname(null, false, memberResponse, getActivity());
            }
        }
    }

    /**
     * Key names sent with the paging value: lastArticleId for write, page for comment and
     * lastLikedItDateTime for like, with lastArticleId as the fallback.
     */
    private String getPagingKey() {
        String key;
        switch (adapter.getCurrentTab()) {
            case ProfileAdapter.TAB_WRITE:
                key = ProfileAdapter.PAGING_ARTICLE_ID_KEY;
                break;
            case ProfileAdapter.TAB_COMMENT:
                key = ProfileAdapter.PAGING_PAGE_KEY;
                break;
            case ProfileAdapter.TAB_LIKE:
                key = ProfileAdapter.PAGING_LIKED_KEY;
                break;
            default:
                key = ProfileAdapter.PAGING_ARTICLE_ID_KEY;
                break;
        }

        return key;
    }

    /**
     * Builds the form only once. nicknameChecker and the form's listener are created here too, so
     * any code that uses nicknameChecker depends on this having run.
     */
    private void ensureJoinView() {
        if (joinView == null) {
            joinView = new CafeJoinView(getActivity());

            // Opened as a shortcut, the form shows a cancel button that stops the SDK through
            // Glink.stop.
            if (isShortcut) {
                Button cancel = (Button) joinView.findViewById(R.id.cancel);
                cancel.setVisibility(View.VISIBLE);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Glink.stop(getActivity());
                    }
                });
            }
            initNicknameChecker();
            bindJoinListener();
        }
    }

    /**
     * Needs joinView and nicknameChecker, which exist once an error response has passed through
     * handleResponseError. It clears the stale availability, resets the form and checks again.
     */
    private void retryAfterError() {
        availableResponse = null;
        joinView.reset();
        nicknameChecker.checkNickname(null, false, memberResponse, getActivity());
    }

    final void confirmLogout() {
        DialogHelper.showConfirm(getFragmentManager(), getString(R.string.logout_confirm_message),
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm(DialogInterface dialog, int which) {
                        Login.logout(getActivity());
                        // Resets paging and cancels any pending page without fetching;
                        // showProfile(null, null) then empties the list.
                        adapter.reload(false, false);
                        showProfile(null, null);
                        TabNavigator.selectTab(Tab.Type.HOME);
                        Toast.makeText(getActivity(), getString(R.string.logout_complete_message), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 닉네임 설정 다이얼로그를 띄운다.
     */
    final void showNicknameDialog() {
        // The "nickName" tag lookup stops repeated taps from stacking dialogs. The dialog goes on
        // the activity's fragment manager.
        if (getActivity().getFragmentManager().findFragmentByTag("nickName") == null) {
            getActivity().getFragmentManager().beginTransaction()
                    .add(NicknameDialogFragment.newInstance(memberResponse, new NicknameDialogFragment.MemberUpdateListener() {
                        @Override
                        public void onMemberUpdated(Responses.MemberResponse response, boolean success) {
                            if (success) {
                                // A successful update refetches the profile so the header shows
                                // the new nickname.
                                onRetry();
                            }
                        }
                    }), "nickName").commit();
        }
    }

    /**
     * Connects nickname-check and join results to the join form and to this fragment's state.
     */
    private void initNicknameChecker() {
        nicknameChecker = new NicknameChecker(new NicknameChecker.NicknameCheckListener() {
            @Override
            public void onCheckStarted() {
                // Join stays disabled while a check runs, and the cleared availability keeps
                // onAgreeChanged from enabling it.
                if (joinView != null) {
                    joinView.getJoinButton().setEnabled(false);
                    availableResponse = null;
                }
            }

            @Override
            public void onAvailabilityChecked(Responses.AvailableResponse response, String message, boolean available, int code) {
                if (joinView != null) {
                    // The form shows the message and state; the response is kept for
                    // onAgreeChanged.
                    joinView.updateJoinState(message, available, code);
                    availableResponse = response;
                }
            }

            @Override
            public void onRequestSuccess(Response response) {
                // Only a JoinResponse whose success flag is set counts as a completed join.
                if (response == null) return;
                if (!(response instanceof Responses.JoinResponse)) return;
                if (!((Responses.JoinResponse) response).success) return;

                // A host-supplied joinListener takes over after joining; without one, the profile
                // is refetched in place.
                if (joinListener != null) {
                    joinListener.onJoinSuccess((Responses.JoinResponse) response);
                } else {
                    onRetry();
                }

                // The joined event fires whether the host listener or onRetry handled it.
                AppEvents.notifyJoined();
            }

            @Override
            public void onRequestFailure(Response response, VolleyError error) {
                // Expects a non-null response that carries an error and shows its message in a
                // dialog.
                DialogHelper.showMessage(getFragmentManager(),
                        response.getError().errorMessage);
            }
        });
    }

    /**
     * Handles the form's terms link, join button, agree checkbox and nickname edits; it does
     * nothing until joinView exists.
     */
    private void bindJoinListener() {
        if (joinView != null) {
            joinView.setCafeJoinListener(new CafeJoinView.CafeJoinListener() {
                @Override
                public void onTermsClicked(View view) {
                    BrowserUtil.openUrl(getActivity(), CAFE_SERVICE_URL);
                }

                @Override
                public void onJoinClicked(View view, String nickname) {
                    if (joinView != null) {
                        joinView.hideKeyboard(getActivity());
                        nicknameChecker.joinMemberAndRetry(nickname, memberResponse, getActivity());
                    }
                }

                @Override
                public void onAgreeChanged(CompoundButton buttonView, boolean isChecked) {
                    if (joinView == null) return;

                    // Unticking always disables join. Ticking enables it only from the last
                    // availability result, and leaves it alone while a check is pending.
                    if (!isChecked) {
                        joinView.getJoinButton().setEnabled(false);
                    } else if (availableResponse != null) {
                        joinView.getJoinButton().setEnabled(availableResponse.available);
                    }
                }

                @Override
                public void onNicknameChanged(CharSequence s, int start, int count, int after) {
                    if (joinView != null) {
                        // Every edit of the nickname text starts a new availability check.
                        nicknameChecker.checkNickname(s.toString(), true, memberResponse, getActivity());
                    }
                }
            });
        }
    }

    /**
     * Fetches the member for the current tab (the write tab before the adapter exists) and shows
     * the profile, or an error or join flow.
     */
    @Override
    public void onRetry() {
        String tab = adapter != null ? adapter.getCurrentTab() : ProfileAdapter.TAB_WRITE;

        RequestListener<Responses.MemberResponse> listener = new RequestListener<Responses.MemberResponse>() {
            void onMemberLoaded(Responses.MemberResponse response) {
                // Resets counters and cancels any pending page before setData clears the list and
                // fills it again.
                if (adapter != null) adapter.reload(false, false);
                showProfile(response, null);
            }

            void onMemberFailed(final Responses.MemberResponse response, VolleyError error) {
                // A transport error shows the network error view. Otherwise only a response that
                // carries an error is handled.
                if (error != null) {
                    showErrorRes(R.string.network_error);
                } else if (response != null) {
                    if (response.getError() != null) {
                        // Errors that call for joining or agreeing to terms also need cafe info,
                        // because the cafe header and the join form draw from it. Any other error
                        // shows only its message.
                        if ((response.getError().isNeedJoinError()
                                || response.getError().isAgreeTermsError())) {
                            Requests.cafeRequest().execute(getActivity(), new RequestListener<Responses.CafeResponse>() {
                                void onCafeLoaded(Responses.CafeResponse cafeResult) {
                                    showProfile(response, cafeResult);
                                }

                                void onCafeFailed(Responses.CafeResponse cafeResult, VolleyError error) {
                                    // A cafe failure without a transport error leaves the screen
                                    // as it is.
                                    if (error != null) {
                                        showErrorRes(R.string.network_error);
                                    }
                                }

                                @Override
                                public void onFailure(Responses.CafeResponse result, VolleyError error) {
                                    onCafeFailed(result, error);
                                }

                                @Override
                                public void onSuccess(Responses.CafeResponse result) {
                                    onCafeLoaded(result);
                                }
                            });
                        } else {
                            showErrorMessage(response.getError().errorMessage);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Responses.MemberResponse result, VolleyError error) {
                onMemberFailed(result, error);
            }

            @Override
            public void onSuccess(Responses.MemberResponse result) {
                onMemberLoaded(result);
            }
        };

        if (isOtherProfile) {
            Requests.otherMemberRequest(tab, otherMemberId).execute(getActivity(), listener);
        } else {
            Requests.memberRequest(tab).execute(getActivity(), listener);
        }
    }

    /**
     * After an account change, any keyboard left open by the join form is hidden.
     */
    @Subscribe
    public void onAccountChanged(GlinkConfig.AccountChangeEvent event) {
        if (joinView != null) {
            joinView.hideKeyboard(getActivity());
        }
    }

    @Subscribe
    public void onArticleDeleted(ArticleFragment.ArticleDeletedEvent event) {
        // Refreshes only when no tab is active or the profile tab is current.
        if (FragmentStack.isNoTabActive()
                || TabNavigator.getCurrentType() == Tab.Type.PROFILE) {
            onRetry();
        }
    }

    public void setJoinListener(JoinListener joinListener) {
        this.joinListener = joinListener;
    }

    @Subscribe
    public void onArticleWritten(ArticleWriteFragment.ArticleWrittenEvent event) {
        if (FragmentStack.isNoTabActive()
                || TabNavigator.getCurrentType() == Tab.Type.PROFILE) {
            onRetry();
        }
    }

    /**
     * Acts only once the view exists. A member response that had an error restarts the nickname
     * check, and an empty list triggers a full fetch.
     */
    @Override
    public void onLoadStart() {
        if (getView() != null) {
            if (memberResponse != null) {
                if (memberResponse.getError() != null) {
                    retryAfterError();
                }
            }
            if (adapter != null) {
                if (adapter.getCount() == 0) {
                    onRetry();
                }
            }
        }
    }

    /**
     * Holds mixed items: Integer markers whose value is their view type, for the fixed rows, and
     * Article objects for the list body.
     */
    class ProfileAdapter extends ArrayAdapter<Object> {

        private static final int TYPE_CAFE_HEADER = 0;
        private static final int TYPE_PROFILE_HEADER = 1;
        private static final int TYPE_JOIN_VIEW = 2;
        private static final int TYPE_ARTICLES_HEADER = 3;
        private static final int TYPE_ARTICLE = 4;
        private static final int TYPE_ARTICLE_THUMB = 5;
        private static final int TYPE_EMPTY = 6;
        private static final int TYPE_PENDING = 7;

        /**
         * Tab codes, also passed to the article requests as the tab argument.
         */
        private static final String TAB_WRITE = "W";
        private static final String TAB_COMMENT = "C";
        private static final String TAB_LIKE = "L";

        private static final String PAGING_ARTICLE_ID_KEY = "lastArticleId";
        private static final String PAGING_PAGE_KEY = "page";
        private static final String PAGING_LIKED_KEY = "lastLikedItDateTime";

        /**
         * Changed by the three count buttons in the articles header.
         */
        String currentTab;

        public ProfileAdapter(Context context) {
            // Resource id 0 because getView inflates its own layout for each view type.
            super(context, 0, new ArrayList<Object>());
            currentTab = ProfileAdapter.TAB_WRITE;
        }

        private View getArticleView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_articles_article, parent, false);
                // Horizontal padding depends on screen size and is set once, when the view is
                // inflated.
                int leftRightPadding = DimenUtils.dpToPxByScreen(24.0F, 18.0F);
                convertView.setPadding(leftRightPadding, 0, leftRightPadding, 0);
            }

            // The holder is cached in the view's tag so a recycled row reuses it.
            ArticleViewHolder holder = (ArticleViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ArticleViewHolder(convertView);
                convertView.setTag(holder);
            }

            holder.bind(getContext(), (Article) getItem(position), ArticleViewHolder.Type.PROFILE);
            applyItemPadding(position, convertView);

            return convertView;
        }

        /**
         * Reads cafeResponse, which is set only when the member error led to a successful cafe
         * request, so this row exists only in that case.
         */
        private View getCafeHeaderView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_profile_cafe_header, parent, false);
            }

            applyHeaderStyle(convertView);

            ImageView cafeImage = (ImageView) convertView.findViewById(R.id.cafe_image);
            // Rounds the loaded bitmap with a 19dp corner radius before setting it.
            BitmapImageViewTarget target = new BitmapImageViewTarget(cafeImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                    circularBitmapDrawable.setCornerRadius(DimenUtils.dpToPx(19.0F));
                    setDrawable(circularBitmapDrawable);
                }
            };
            // With no cafe image URL, the bundled placeholder drawable goes through the same
            // rounding target.
            if (TextUtils.isEmpty(cafeResponse.imageUrl)) {
                Glide.with(getContext())
                        .load(R.drawable.gl_img_cafeprofile_none)
                        .asBitmap()
                        .fitCenter()
                        .into(target);
            } else {
                Glide.with(getContext())
                        .load(cafeResponse.imageUrl)
                        .asBitmap()
                        .fitCenter()
                        .into(target);
            }

            TextView name = ((TextView) convertView.findViewById(R.id.cafe_name));
            name.setText(cafeResponse.cafeName);

            TextView memberCount = ((TextView) convertView.findViewById(R.id.member_count));
            memberCount.setText(getString(R.string.member_count_format, cafeResponse.memberCount));

            return convertView;
        }

        /**
         * The last row gets 8dp bottom padding and every other row 0, so a recycled view drops
         * padding from an earlier position. The right padding is set to the view's current left
         * padding.
         */
        private void applyItemPadding(int position, View convertView) {
            int bottomPadding = 0;

            if (position == getCount() - 1) {
                bottomPadding = DimenUtils.dpToPx(8.0F);
            }

            convertView.setPadding(
                    convertView.getPaddingLeft(),
                    convertView.getPaddingTop(),
                    convertView.getPaddingLeft(),
                    bottomPadding);
        }


        /**
         * Header background comes from the member response when it has no error, else from the
         * cafe response, so memberResponse must be non-null here.
         */
        private void applyHeaderStyle(View convertView) {
            int leftRightPadding = DimenUtils.dpToPxByScreen(22.0F, 18.0F);
            convertView.findViewById(R.id.header_content_layout).setPadding(leftRightPadding, 0, leftRightPadding, 0);

            String backgroundImageUrl;
            if (memberResponse.getError() == null) {
                backgroundImageUrl = memberResponse.backgroundImage;
            } else {
                backgroundImageUrl = cafeResponse.backgroundImageUrl;
            }

            ImageView backgroundImage = (ImageView) convertView.findViewById(R.id.background_image);
            View backgroundView = convertView.findViewById(R.id.background_view);
            // Without an image, the backdrop is a solid gray. With one, a translucent dark overlay
            // sits over the image.
            if (TextUtils.isEmpty(backgroundImageUrl)) {
                backgroundImage.setVisibility(View.GONE);
                backgroundView.setBackgroundColor(Color.parseColor("#afb4ba"));
            } else {
                backgroundImage.setVisibility(View.VISIBLE);
                Glide.with(getContext())
                        .load(backgroundImageUrl)
                        .asBitmap()
                        .centerCrop()
                        .into(backgroundImage);
                backgroundView.setBackgroundColor(Color.parseColor("#8e000000"));
            }

            View logoutButton = convertView.findViewById(R.id.logout_button);
            // Logout is hidden in shortcut mode and on another member's profile.
            logoutButton.setVisibility(isShortcut || isOtherProfile? View.GONE : View.VISIBLE);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmLogout();
                }
            });
        }

        /**
         * Clears the list and then adds rows. An error response yields the cafe header and the
         * join row, plus the pending row for a pending join, and no articles. A successful
         * response yields the profile header, the articles header, then articles or the empty row.
         * loadedCount is added to rather than reset, so a reload normally runs first; 10 articles
         * set pagingState to 2, and 6 set it to -1.
         */
        private void setData(Responses.MemberResponse memberResponse, Responses.CafeResponse cafeResponse) {
            clear();

            if (memberResponse == null) return;

            if (memberResponse.getError() == null) {
                add(TYPE_PROFILE_HEADER);
            } else {
                add(TYPE_CAFE_HEADER);
                add(TYPE_JOIN_VIEW);
                if (memberResponse.getError() != null) {
                    if (memberResponse.getError().isPendingJoinError()) {
                        add(TYPE_PENDING);
                    }
                }
                return;
            }

            add(TYPE_ARTICLES_HEADER);

            if (memberResponse.articles.isEmpty()) {
                add(TYPE_EMPTY);
            } else {
                addAll(memberResponse.articles);
                loadedCount += memberResponse.articles.size();

                if (hasNoMoreArticles(memberResponse)) {
                    pagingState = -1;
                } else {
                    pagingState = 2;
                }
            }
        }

        /**
         * Header height is chosen by screen size and set once, when the view is inflated.
         */
        private View getProfileHeaderView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_profile_me_header, parent, false);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.height = DimenUtils.dpToPxByScreen(104.0F, 112.0F);
                convertView.setLayoutParams(layoutParams);
            }

            applyHeaderStyle(convertView);

            ImageView profileImage = (ImageView) convertView.findViewById(R.id.profile_image);
            Glide.with(getContext())
                    .load(memberResponse.profileImage)
                    .asBitmap()
                    .placeholder(R.drawable.gl_img_personal_profile_none)
                    .fitCenter()
                    .into(new BitmapImageViewTarget(profileImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            setDrawable(circularBitmapDrawable);
                        }
                    });

            // The image opens the member's page only on the member's own profile.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberResponse != null && !isOtherProfile) {
                        BrowserUtil.openMemberProfile(getActivity(), memberResponse.memberId);
                    }
                }
            });

            convertView.findViewById(R.id.profile_setting_img).setVisibility(isOtherProfile ? View.GONE : View.VISIBLE);
            convertView.findViewById(R.id.header_nickname_setting).setVisibility(isOtherProfile ? View.GONE : View.VISIBLE);

            // 닉네임 설정을 위한 영역
            View memNameLayout = convertView.findViewById(R.id.header_mem_name_layout);
            memNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNicknameDialog();
                }
            });
            // On another member's profile the nickname area neither reacts nor looks enabled.
            memNameLayout.setClickable(!isOtherProfile);
            memNameLayout.setEnabled(!isOtherProfile);

            ((TextView) convertView.findViewById(R.id.header_nickname)).setText(memberResponse.nickname);
            ((TextView) convertView.findViewById(R.id.header_grade)).setText(memberResponse.memberLevelName);
            ((TextView) convertView.findViewById(R.id.header_visit)).setText(getResources().getString(R.string.profile_visit)
                    + " " + String.format("%,d", memberResponse.visitCount));

            return convertView;
        }

        /**
         * Click listeners and the count holder are created once per inflated view. The holder is
         * stored under the layout id as tag key and refreshed on every bind.
         */
        private View getArticlesHeaderView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_profile_articles_header, parent, false);

                final View articleWriteCountBtn = convertView.findViewById(R.id.article_count_btn);
                final TextView articleWriteCountView = (TextView) convertView.findViewById(R.id.article_count);
                final TextView articleWriteCountNameView = (TextView) convertView.findViewById(R.id.article_count_txt);

                final View articleWriteCommentCountBtn = convertView.findViewById(R.id.written_comment_count_btn);
                final TextView articleWriteCommentCountView = (TextView) convertView.findViewById(R.id.written_comment_count);
                final TextView articleWriteCommentCountNameView = (TextView) convertView.findViewById(R.id.written_comment_count_txt);

                final View likeCountBtn = convertView.findViewById(R.id.like_article_count_btn);
                final TextView likeCountView = (TextView) convertView.findViewById(R.id.like_article_count);
                final TextView likeCountNameView = (TextView) convertView.findViewById(R.id.like_article_count_txt);

                final ArticleCountsHolder holder = new ArticleCountsHolder(this, articleWriteCountView,
                        articleWriteCommentCountView, likeCountView,
                        articleWriteCountNameView, articleWriteCommentCountNameView, likeCountNameView);
                holder.refresh();

                convertView.setTag(R.layout.item_profile_articles_header, holder);

                articleWriteCountBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Switching tabs updates the highlight, clears the loaded articles and
                        // fetches the new tab's first page.
                        currentTab = ProfileAdapter.TAB_WRITE;
                        holder.refresh();

                        reload(true, true);
                    }
                });
                articleWriteCommentCountBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentTab = ProfileAdapter.TAB_COMMENT;
                        holder.refresh();

                        reload(true, true);
                    }
                });
                likeCountBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentTab = ProfileAdapter.TAB_LIKE;
                        holder.refresh();

                        reload(true, true);
                    }
                });

                // The like tab is hidden on another member's profile unless that member is the
                // writer.
                if(isOtherProfile && isWriter == false) {
                    likeCountBtn.setVisibility(View.GONE);
                } else {
                    likeCountBtn.setVisibility(View.VISIBLE);
                }
            }

            CountRefreshable holder = (CountRefreshable) convertView.getTag(R.layout.item_profile_articles_header);
            if (holder != null) {
                holder.refresh();
            }

            return convertView;
        }

        /**
         * The empty-state text follows the current tab.
         */
        private View getEmptyView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.item_profile_articles_empty, parent, false);
            }

            final TextView emptyMessageView = (TextView) convertView.findViewById(R.id.tv_no_article_error);

            switch (getCurrentTab()) {
                case ProfileAdapter.TAB_WRITE:
                    emptyMessageView.setText(getString(R.string.error_no_article_wirte));
                    break;
                case ProfileAdapter.TAB_COMMENT:
                    emptyMessageView.setText(getString(R.string.error_no_article_comment));
                    break;
                case ProfileAdapter.TAB_LIKE:
                    emptyMessageView.setText(getString(R.string.error_no_article_like));
                    break;
            }
            return convertView;
        }

        public String getCurrentTab() {
            return currentTab;
        }

        /**
         * clear removes only Article rows and keeps the headers. Counters always reset, and the
         * pending request is cancelled so that a stale page is not appended. load resets the
         * navigator's current tab and then requests the first page.
         */
        public void reload(final boolean clear, final boolean load) {
            if (clear) {
                removeArticles();
            }

            loadedCount = 0;
            pagingState = 1;

            if (articlesRequest != null) {
                articlesRequest.cancel();
                articlesRequest = null;
            }

            if (load) {
                TabNavigator.resetCurrentTab();
                loadMoreArticles();
            }
        }

        /**
         * Walks backward so removals don't shift the indexes still to be visited.
         */
        public void removeArticles() {
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Article) {
                    remove(getItem(i));
                }
            }
        }

        public void addEmptyItem() {
            add(TYPE_EMPTY);
        }

        /**
         * Integer.valueOf for small values returns cached instances, so the == comparison matches
         * marker entries. remove(TYPE_EMPTY) autoboxes and removes the first equal marker.
         */
        public void removeEmptyItem() {
            for (int i = getCount() - 1; i >= 0; i--) {
                if (getItem(i) instanceof Integer && getItem(i) == Integer.valueOf(TYPE_EMPTY)) {
                    remove(TYPE_EMPTY);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Articles choose a thumbnail or plain row type by whether a thumbnail image is
            // present.
            if (getItem(position) instanceof Article) {
                if (((Article) getItem(position)).getThumbnailImage() == null) {
                    return TYPE_ARTICLE;
                } else {
                    return TYPE_ARTICLE_THUMB;
                }
            }

            // Every other item is an Integer marker whose value is its view type.
            return (int) getItem(position);
        }

        @Override
        public int getViewTypeCount() {
            // Eight view types, numbered 0 to 7 by the constants above.
            return 8;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {
                case TYPE_CAFE_HEADER:
                    return getCafeHeaderView(convertView, parent);
                case TYPE_PROFILE_HEADER:
                    return getProfileHeaderView(convertView, parent);
                case TYPE_JOIN_VIEW:
                    // The join row always returns the single joinView instance and ignores
                    // convertView.
                    return joinView;
                case TYPE_ARTICLES_HEADER:
                    return getArticlesHeaderView(convertView, parent);
                case TYPE_ARTICLE:
                case TYPE_ARTICLE_THUMB:
                    return getArticleView(position, convertView, parent);
                case TYPE_EMPTY:
                    return getEmptyView(convertView, parent);
                case TYPE_PENDING:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getContext()).inflate(
                                R.layout.item_profile_pending_message, parent, false);
                    }
                    return convertView;
                default:
                    throw new IllegalStateException("지원하지 않는 view type 입니다.");
            }
        }

        /**
         * Fills the write and comment counts and marks the current tab's count and label as
         * selected.
         */
        class ArticleCountsHolder implements CountRefreshable {
            final ProfileAdapter adapter;
            final TextView writeCountView;
            final TextView commentCountView;
            final TextView likeCountView;
            final TextView writeNameView;
            final TextView commentNameView;
            final TextView likeNameView;
            ArticleCountsHolder(ProfileAdapter adapter, TextView writeCountView, TextView commentCountView, TextView likeCountView,
                                TextView writeNameView, TextView commentNameView, TextView likeNameView) {
                this.adapter = adapter;
                this.writeCountView = writeCountView;
                this.commentCountView = commentCountView;
                this.likeCountView = likeCountView;
                this.writeNameView = writeNameView;
                this.commentNameView = commentNameView;
                this.likeNameView = likeNameView;
            }
            @Override
            public void refresh() {
                // Only the write and comment counts are filled here; the like count view is only
                // toggled between selected and not.
                writeCountView.setText("" + memberResponse.articleCount.write);
                commentCountView.setText("" + memberResponse.articleCount.comment);

                switch (adapter.currentTab) {
                    case ProfileAdapter.TAB_WRITE:
                        writeCountView.setSelected(true);
                        commentCountView.setSelected(false);
                        likeCountView.setSelected(false);

                        writeNameView.setSelected(true);
                        commentNameView.setSelected(false);
                        likeNameView.setSelected(false);
                        break;
                    case ProfileAdapter.TAB_COMMENT:
                        writeCountView.setSelected(false);
                        commentCountView.setSelected(true);
                        likeCountView.setSelected(false);

                        writeNameView.setSelected(false);
                        commentNameView.setSelected(true);
                        likeNameView.setSelected(false);
                        break;
                    case ProfileAdapter.TAB_LIKE:
                        writeCountView.setSelected(false);
                        commentCountView.setSelected(false);
                        likeCountView.setSelected(true);

                        writeNameView.setSelected(false);
                        commentNameView.setSelected(false);
                        likeNameView.setSelected(true);
                        break;
                }
            }
        }

    }

    /**
     * Lets a view's tag holder be refreshed without knowing its concrete type.
     */
    interface CountRefreshable{
        void refresh();
    }

    /**
     * Set by the host through setJoinListener; when set, it replaces the in-place refresh after a
     * successful join.
     */
    public interface JoinListener {
        void onJoinSuccess(Responses.JoinResponse response);
    }
}
