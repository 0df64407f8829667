/*
 * The join form for the cafe: nickname field, check message, terms link, agree box, and join
 * button. It does no checking of its own. Each input event goes to a CafeJoinListener, and the
 * caller sends the check result back through updateJoinState, which decides whether join is
 * enabled. Until a listener is set, the events are dropped.
 */
package com.naver.glink.android.sdk.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.Responses;
import com.naver.glink.android.sdk.ui.fragment.InputHelper;
import com.naver.glink.android.sdk.util.TextWatcherAdapter;

/**
 * The cafe's join form: nickname with its check message, the terms and their agree box, and join.
 */
public class CafeJoinView extends LinearLayout {
  private final EditText nickname;
  private final TextView message;
  private final CheckBox agree;
  private final Button joinButton;
  /**
   * May be null; every forwarder checks it.
   */
  private CafeJoinListener listener;

  public interface CafeJoinListener {
    void onTermsClicked(View view);

    void onJoinClicked(View view, String nickname);

    void onAgreeChanged(CompoundButton buttonView, boolean isChecked);

    void onNicknameChanged(CharSequence s, int start, int count, int after);
  }

  public CafeJoinView(Context context) {
    super(context);
    setOrientation(VERTICAL);
    // Opaque white, so the form fully covers whatever lies behind it.
    setBackgroundColor(0xffffffff);
    // Inflated with this view as parent, so the layout's children sit directly in this
    // LinearLayout before the lookups below.
    LayoutInflater.from(context).inflate(R.layout.view_cafe_join, this, true);
    nickname = (EditText) findViewById(R.id.join_nickname);
    message = (TextView) findViewById(R.id.join_message);
    agree = (CheckBox) findViewById(R.id.join_agree);
    joinButton = (Button) findViewById(R.id.join_button);
    nickname.addTextChangedListener(new TextWatcherAdapter() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (listener != null) {
          // TextWatcher's before and count go into the listener's third and fourth parameters.
          listener.onNicknameChanged(s, start, before, count);
        }
      }
    });
    agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null) {
          listener.onAgreeChanged(buttonView, isChecked);
        }
      }
    });
    findViewById(R.id.join_terms).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onTermsClicked(v);
        }
      }
    });
    joinButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          // Sends the field's current text; the listener decides whether to join.
          listener.onJoinClicked(v, nickname.getText().toString());
        }
      }
    });
  }

  /** True when the member must join: not a member, or the terms not agreed. */
  public boolean isJoinRequired(Responses.MemberResponse member, Responses.CafeResponse cafe) {
    // A member response without an error is never a join case; otherwise only the need-join and
    // agree-terms errors count.
    return member.getError() != null && (member.getError().isNeedJoinError() || member.getError().isAgreeTermsError());
  }

  public void reset() {
    // Clearing the text also fires onNicknameChanged on any listener already set.
    nickname.setText(null);
    agree.setChecked(false);
    message.setText(null);
    // Join stays disabled until updateJoinState reports a free nickname with the box checked.
    joinButton.setEnabled(false);
  }

  public Button getJoinButton() {
    return joinButton;
  }

  /** The nickname check's message in its colour; join opens when the name is free and the terms agreed. */
  public void updateJoinState(String text, boolean available, int colorRes) {
    message.setText(text);
    // colorRes is a colour resource id, resolved here.
    message.setTextColor(getResources().getColor(colorRes));
    // Both conditions are required; for example, a free nickname with the box unchecked leaves
    // join disabled.
    joinButton.setEnabled(available && agree.isChecked());
  }

  public boolean isKeyboardShown() {
    // The nickname field's focus stands in for the keyboard being up.
    return nickname.hasFocus();
  }

  public void hideKeyboard(Activity activity) {
    InputHelper.hideSoftInput(activity, nickname);
  }

  public void setCafeJoinListener(CafeJoinListener listener) {
    this.listener = listener;
  }
}
