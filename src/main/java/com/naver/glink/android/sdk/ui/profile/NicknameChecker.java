/*
 * Checks and submits nickname changes against the server, reporting each outcome through the
 * NicknameCheckListener given at construction. checkNickname debounces availability lookups: each
 * call cancels the previous pending request, and only the latest request runs after a one-second
 * delay and may report its result. submitNickname sends the chosen nickname for an existing
 * member. joinMemberAndRetry sends a join request when the member's error is a need-join or
 * terms-agreement error. Both forward success and some failures to the same listener.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.api.Responses.JoinResponse;
import com.naver.glink.android.sdk.api.Responses.MemberResponse;
import com.naver.glink.android.sdk.api.listener.RequestListener;
import com.naver.glink.android.sdk.api.request.Request;
import com.naver.glink.android.sdk.api.request.Requests;
import com.naver.glink.android.sdk.util.LoginUtils;

import java.util.HashMap;
import java.util.Map;

public class NicknameChecker {

    /**
     * Upper bound on nickname length; the dialog applies it as an input filter, and the checker
     * itself does not enforce it.
     */
    static final int MAX_NICKNAME_LENGTH = 20;

    /**
     * Maps the server's messageCode to the text shown under the input; for example 401 shows the
     * already-exists message, while an unlisted code such as 500 falls back to the not-available
     * message in checkNickname.
     */
    static final Map<Integer, Integer> MESSAGE_BY_CODE = new HashMap<Integer, Integer>();
    static {
        MESSAGE_BY_CODE.put(200, R.string.available_nickname_message);
        MESSAGE_BY_CODE.put(400, R.string.not_available_nickname_message);
        MESSAGE_BY_CODE.put(401, R.string.already_exist_nickname_message);
        MESSAGE_BY_CODE.put(402, R.string.exist_prohibit_word_nickname_message);
    }

    /**
     * The lookup most recently scheduled by checkNickname; the delayed runnable and the success
     * callback compare against it by identity, so a superseded or cleared request does nothing.
     */
    Request<Responses.AvailableResponse> pendingRequest;

    NicknameCheckListener listener;

    private Handler handler = new Handler();

    public NicknameChecker(NicknameCheckListener handler) {
        listener = handler;
    }

    /**
     * Nothing is sent when the member or activity is null or the member carries an error.
     */
    public void submitNickname(String nickname, final MemberResponse member, final Activity activity) {
        if (member == null || activity == null) {
            return;
        }

        if (member.getError() != null) {
            return;
        }

        Request<Response> joinRequest = Requests.membersRequest(member.memberId, nickname);
        joinRequest.execute(activity, new RequestListener<Response>(true) {
            @Override
            public void onFailure(Response response, VolleyError e) {
                // A failure reaches the listener only when a response with an error message came
                // back; a failure without a response produces no callback.
                if (response != null && response.hasErrorMessage()) {
                    listener.onRequestFailure(response, e);
                }
            }

            @Override
            public void onSuccess(Response response) {
                listener.onRequestSuccess(response);
            }
        });
    }

    /**
     * With delayed false the call never contacts the server; it only cancels any pending lookup
     * and reports the rule message for an empty or unchanged name. For example, typing ab and then
     * abc within a second cancels the ab lookup, and only abc is sent after 1000 ms.
     */
    public void checkNickname(final String nickname, boolean delayed, MemberResponse member, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Clearing the field makes the runnable already queued for the previous nickname see a
        // mismatch and return without executing.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        // An empty name, or one equal to the member's current nickname, is reported in gray with
        // the rule text, as not available and without a server call.
        if (TextUtils.isEmpty(nickname) || (!(member == null) && TextUtils.equals(member.nickname, nickname))) {
            if (listener != null) {
                listener.onAvailabilityChecked(null, activity.getString(R.string.nickname_rule_message), false,
                        R.color.gray4);
            }
            return;
        }

        if (!delayed) {
            return;
        }

        if (listener != null) {
            listener.onCheckStarted();
        }

        final Request<Responses.AvailableResponse> request = Requests.nicknameAvailableRequest(nickname);
        pendingRequest = request;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the lookup if another checkNickname call replaced or cleared
                // pendingRequest during the delay.
                if (request != pendingRequest) {
                    return;
                }
                request.execute(activity, new RequestListener<Responses.AvailableResponse>() {
                    @Override
                    public void onSuccess(Responses.AvailableResponse response) {
                        // A result that arrives after a newer call is ignored, so an older answer
                        // cannot overwrite a newer one.
                        if (request != pendingRequest) {
                            return;
                        }
                        pendingRequest = null;
                        // The code only picks the message; availability and the blue2 or red1
                        // color come from response.available.
                        Integer id = MESSAGE_BY_CODE.get(response.messageCode);
                        if (id == null) {
                            id = R.string.not_available_nickname_message;
                        }
                        String message = activity.getString(id);
                        if (listener != null) {
                            listener.onAvailabilityChecked(response, message, response.available,
                                    response.available ? R.color.blue2 : R.color.red1);
                        }
                    }
                });
            }
        }, 1000);

    }

    public void joinMemberAndRetry(String retryNickname, MemberResponse oldMember, final Activity activity) {
        if (oldMember == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // Any other error leaves the call with no request and no callback.
        if (oldMember.getError().isNeedJoinError() || oldMember.getError().isAgreeTermsError()) {
            // 미가입 혹은 약관 미 동의 처리
            Request<Responses.JoinResponse> joinRequest = Requests.joinRequest(retryNickname,
                    LoginUtils.getSessionData(activity).userEmail, true);
            joinRequest.execute(activity, new RequestListener<Responses.JoinResponse>(true) {
                @Override
                public void onSuccess(JoinResponse response) {
                    handleJoinSuccess(response);
                }

                @Override
                public void onFailure(JoinResponse response, VolleyError e) {
                    handleJoinFailure(response, e);
                }
            });
        }
    }

    /**
     * Only general errors are forwarded; other failures and a null response produce no callback.
     */
    public void handleJoinFailure(JoinResponse response, VolleyError e) {
        if (response != null) {
            if (response.getError().isGeneralError()) {
                listener.onRequestFailure(response, e);
            }
        }
    }

    public void handleJoinSuccess(JoinResponse response) {
        listener.onRequestSuccess(response);
    }

    public static interface NicknameCheckListener {
        void onCheckStarted();

        void onRequestSuccess(Response response);

        void onRequestFailure(Response response, VolleyError e);

        void onAvailabilityChecked(Responses.AvailableResponse available, String message, boolean flag,
                int messageColorRes);
    }

}
