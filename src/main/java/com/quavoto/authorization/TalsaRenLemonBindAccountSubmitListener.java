/*
 * Validates the bind form when submit is pressed. If the input passes and the network is
 * reachable, it starts a progress dialog and sends a register request to TalsaRen.API_FREGIST_URL.
 * The checks run in order: any empty field, a password mismatch, an account that is not an email,
 * then no connection. The first check that fails shows a localized toast and nothing is sent. The
 * register listener carries the account and password forward so it can send the bind request after
 * registration succeeds.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.quavoto.util.TalsaRenLemonLanguageManage;

class TalsaRenLemonBindAccountSubmitListener
  implements View.OnClickListener
{
  private final EditText edtAccount;
  private final EditText edtPassword;
  private final EditText reedtPassword;
  private final Context context;
  private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

  TalsaRenLemonBindAccountSubmitListener(EditText edtAccount, EditText edtPassword, EditText reedtPassword, Context context, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener)
  {
    this.edtAccount = edtAccount;
    this.edtPassword = edtPassword;
    this.reedtPassword = reedtPassword;
    this.context = context;
    this.lemonloginCenterListener = lemonloginCenterListener;
  }
  
  @Override
  public void onClick(View view)
  {
    String account = this.edtAccount.getText().toString().trim();
    String password = this.edtPassword.getText().toString().trim();
    String confirmPassword = this.reedtPassword.getText().toString().trim();
    TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", account);
    // Emptiness is checked first, so a blank field shows the empty-account message even when the
    // other checks would also fail.
    if ((TextUtils.isEmpty(account)) || (TextUtils.isEmpty(password)) || (TextUtils.isEmpty(confirmPassword)))
    {
      TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(this.context));
    }
    else if (!password.equals(confirmPassword))
    {
      // The comparison uses the trimmed strings, so "abc" and "abc " count as matching.
      TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(this.context));
    }
    else if (!TalsaRenUtil.isEmail(account))
    {
      // The email format is checked only after the passwords match, so a non-email account with
      // mismatched passwords gets the mismatch message.
      TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(this.context));
    }
    else
    {
      TalsaRenConnectionDetector detector = new TalsaRenConnectionDetector(this.context);
      // When offline, this only shows a toast; no progress dialog is started and the listener is
      // not called.
      if (!detector.isConnectingToInternet())
      {
        TalsaRenLogUtil.i("TalsaRenLemonLoginCenterBindaccount", "当前网络不通，请检查网络");
        TalsaRenMyToast.showMessage(this.context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(this.context));
      }
      else
      {
        // The dialog is started just before the request; the register listener's onFailure or the
        // bind listener stops it later.
        TalsaRenProgressDialogUtil.getInstance().startProgressDialog(this.context);
        Bundle bundle = new Bundle();
        String deviceId = null;
        // The device id is preferred, and the MAC address is used when the id helper returns null;
        // udid and sign use the same value.
        if (TalsaRenUtil.getLocalDeviceId(this.context) != null)
        {
          deviceId = TalsaRenUtil.getLocalDeviceId(this.context);
          bundle.putString("mob_id", TalsaRenUtil.getLocalDeviceId(this.context));
        }
        else
        {
          deviceId = TalsaRenUtil.getLocalMacAddress(this.context);
          bundle.putString("mob_id", TalsaRenUtil.getLocalMacAddress(this.context));
        }
        bundle.putString("ip", TalsaRenUtil.getLocalIpAddress(this.context));
        if (TalsaRenUtil.getLocalDeviceId(this.context) != null) {
          bundle.putString("udid", TalsaRenUtil.getLocalDeviceId(this.context));
        } else {
          bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(this.context));
        }
        bundle.putString("udid2", TalsaRen.LMGooggleID);
        bundle.putString("product_id", TalsaRen.GAME_ID);
        bundle.putString("union_id", TalsaRen.UNION_ID);
        bundle.putString("child_union_id", TalsaRen.UNION_SUB_ID);
        bundle.putString("game_code", TalsaRen.GAMECODE);
        bundle.putString("clientVersion", "Android2.0.2");
        // The sign is the MD5 of deviceId, GAMECODE and KEY joined in that order; if deviceId is
        // null, Java string concatenation inserts the text "null".
        bundle.putString("sign", TalsaRenUtil.md5(deviceId + TalsaRen.GAMECODE + TalsaRen.KEY));
        // The register listener receives the untrimmed-free account and password so its bind
        // request reuses exactly what was validated here.
        TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, bundle, "POST", new TalsaRenLemonBindAccountRegistListener(account, password, this.context, this.lemonloginCenterListener));
      }
    }
  }
}
