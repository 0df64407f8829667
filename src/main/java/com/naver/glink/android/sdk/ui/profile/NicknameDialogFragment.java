/*
 * Shows a dialog where a member edits their nickname, using a NicknameChecker to validate each
 * edit and submit the result. The layout is inflated in onCreateDialog and wired up in
 * onCreateView. Typing triggers a debounced availability check whose result colors a status
 * message and enables or disables the confirm button. The confirm handler is attached once the
 * dialog is shown. A successful submit updates the member, marks it changed and dismisses the
 * dialog, and onDismiss then passes the member and the changed flag to the MemberUpdateListener.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.naver.glink.android.sdk.GlinkConfig;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Response;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.DialogHelper;
import com.naver.glink.android.sdk.ui.fragment.InputHelper;
import com.naver.glink.android.sdk.util.ColorTextBuilder;
import com.naver.glink.android.sdk.util.EventBus;
import com.naver.glink.android.sdk.util.LengthLimitFilter;
import com.naver.glink.android.sdk.util.TextWatcherAdapter;

public class NicknameDialogFragment extends DialogFragment {

    /**
     * Set only after the server accepted a new nickname; reset to false in onStart.
     */
    boolean changed;

    Responses.MemberResponse member;

    EditText nicknameInput;

    TextView validCheckText;

    NicknameChecker checker;

    private View contentView;

    private Button positiveButton;

    private MemberUpdateListener listener;

    private View deletionButton;

    /**
     * member and listener live only in fields, not in the empty arguments bundle, so an instance
     * created another way has a null member, and onCreateDialog dismisses it.
     */
    public static NicknameDialogFragment newInstance(Responses.MemberResponse member, MemberUpdateListener listener) {
        Bundle bundle = new Bundle();
        NicknameDialogFragment fragment = new NicknameDialogFragment();
        fragment.setArguments(bundle);
        fragment.member = member;
        fragment.listener = listener;
        return fragment;
    }

    private void initChecker() {
        checker = new NicknameChecker(new NicknameChecker.NicknameCheckListener() {
            @Override
            public void onCheckStarted() {
                // Disables confirm while a delayed lookup is pending, so a name cannot be
                // submitted before its availability is known.
                getPositiveButton().setEnabled(false);
            }

            @Override
            public void onRequestSuccess(Response response) {
                // 닉네임 변경에 성공한 경우
                member.nickname = nicknameInput.getText().toString();
                changed = true;
                // The saved name now equals member.nickname, so this check shows the rule text and
                // disables confirm before the dialog closes.
                checker.checkNickname(member.nickname, false, member, getActivity());
                Toast.makeText(getActivity(), getString(R.string.modify_complete_message), Toast.LENGTH_SHORT).show();
                dismissAllowingStateLoss();
            }

            @Override
            public void onRequestFailure(Response response, VolleyError error) {
                // 닉네임 변경에 실패한 경우
                DialogHelper.showMessageDialog(getFragmentManager(), response.getError().errorMessage);
            }

            @Override
            public void onAvailabilityChecked(Responses.AvailableResponse response, String message, boolean available,
                    int messageColorRes) {
                ColorTextBuilder text = new ColorTextBuilder();
                text.append(message, getResources().getColor(messageColorRes));
                validCheckText.setText(text.build());
                // Confirm is enabled only for a name the server reported available.
                getPositiveButton().setEnabled(available);
            }
        });
    }

    final Button getPositiveButton() {
        if (positiveButton == null) {
            positiveButton = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        }
        return positiveButton;
    }

    public void hideKeyboard(Activity activity) {
        InputHelper.hideSoftInput(activity, nicknameInput);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (member == null) {
            dismissAllowingStateLoss();
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        contentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_profile_nickname, null);

        // The null listener is replaced in onShow by one that submits without closing, so the
        // dialog stays open until a change succeeds.
        builder.setPositiveButton(getResources().getText(R.string.confirm), null);
        builder.setNegativeButton(getResources().getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard(getActivity());
            }
        });
        builder.setTitle(null);
        builder.setView(contentView);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initChecker();

        // contentView is inflated by onCreateDialog; when it is null, no view is wired.
        if (contentView != null) {
            validCheckText = (TextView) contentView.findViewById(R.id.valid_check_text);
            nicknameInput = (EditText) contentView.findViewById(R.id.nickname);
            // The text is set before the watcher is added, so the initial nickname does not
            // trigger a lookup.
            nicknameInput.setText(member.nickname);

            if (member.nickname != null) {
                nicknameInput.setSelection(nicknameInput.getText().length());
            }

            nicknameInput.setFilters(new InputFilter[] { new LengthLimitFilter(NicknameChecker.MAX_NICKNAME_LENGTH) });
            nicknameInput.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit goes through the one-second debounce in checkNickname, so only the
                    // last edit within that time reaches the server.
                    checker.checkNickname(s.toString(), true, member, getActivity());
                }
            });

            deletionButton = contentView.findViewById(R.id.nickname_deletion);
            deletionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the text fires the watcher with an empty string, which shows the
                    // rule message and disables confirm.
                    nicknameInput.setText(null);
                }
            });

        }

        // The base implementation returns no view, so the dialog shows the content view set on the
        // builder.
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (listener != null) {
            // Called on every dismiss, including cancel; changed is set only once the server has
            // taken the new nickname.
            listener.onMemberUpdated(member, changed);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the fragment is on the event bus only while
        // resumed.
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
    }

    @Override
    public void onStart() {
        // Without a dialog, as when onCreateDialog returned null for a missing member, there is
        // nothing to set up.
        if (getDialog() == null) {
            super.onStart();
            return;
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Resetting here means onDismiss reports only a change made since the fragment last
        // started.
        changed = false;

        getDialog().setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                android.graphics.Point size = new android.graphics.Point();
                display.getSize(size);
                int width = size.x;
                WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                if (GlinkConfig.isTablet()) {
                    // 태블릿에서는 가로폭 50%
                    width *= 0.5;
                } else {
                    // 메시지의 다이얼로그폭 85%
                    width *= 0.85;
                }

                // For a 1080-pixel display the dialog becomes 918 pixels on a phone (85%) or 540
                // on a tablet (50%); the compound assignment truncates the product to an int, and
                // the current height is kept.
                getDialog().getWindow().setLayout(width, params.height);
                // Attached here because the button exists only once the dialog is shown; a click
                // submits the typed nickname and hides the keyboard.
                getPositiveButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checker.submitNickname(nicknameInput.getText().toString(), member, getActivity());
                        hideKeyboard(getActivity());
                    }
                });
                getPositiveButton().setEnabled(false);
                // The check uses the member's own nickname without delay, so it shows the rule
                // message and keeps confirm disabled until the user types a different name that is
                // available.
                checker.checkNickname(member.nickname, false, member, getActivity());
            }
        });

        super.onStart();
    }

    public interface MemberUpdateListener {

        void onMemberUpdated(Responses.MemberResponse member, boolean changed);

    }

}
