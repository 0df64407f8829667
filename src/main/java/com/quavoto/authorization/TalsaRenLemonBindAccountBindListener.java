/*
 * Receives the bind request's result. On code 0 it runs the ad login hook and posts two handler
 * messages, the popup with what = 1 and the context with what = 7; on any other code it toasts the
 * server message. In both cases it then parses the result, stores user id and sign in static login
 * fields, writes the account to two local tables, and finally forwards the raw outcome to the
 * caller's login listener. Transport exceptions map to codes -2, -3 and -4 with an empty result.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Message;

import com.galdeno.TalsaRenDBHelper;
import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class TalsaRenLemonBindAccountBindListener
  implements TalsaRen.IRequestListener
{
  private final Context context;
  private final String username;
  private final String userpwd;
  private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

  TalsaRenLemonBindAccountBindListener(Context context, String username, String userpwd, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener)
  {
    this.context = context;
    this.username = username;
    this.userpwd = userpwd;
    this.lemonloginCenterListener = lemonloginCenterListener;
  }
  
  @Override
  public void onComplete(int code, String message, String result)
  {
    // This stops the progress dialog that the submit listener started before the register request;
    // every path of this class stops it.
    TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
    if (code == 0)
    {
      TalsaRenADPurchase.adLogin(this.context);
      Message closeMessage = new Message();
      closeMessage.what = 1;
      closeMessage.obj = TalsaRenLemonBindAccount.popup_bind;
      TalsaRen.TalsaRenHandler.sendMessage(closeMessage);
      Message contextMessage = new Message();
      contextMessage.what = 7;
      contextMessage.obj = this.context;
      TalsaRen.TalsaRenHandler.sendMessage(contextMessage);
    }
    else
    {
      TalsaRenMyToast.showMessage(this.context, message);
    }
    // Parsing runs whatever the code was. If user_id or sign is missing, getString throws before
    // either static field is assigned, and the catch only logs, so neither the fields nor the
    // tables change.
    try
    {
      JSONObject object = TalsaRenUtil.parseJson(result);
      String userId = object.getString("user_id");
      String sign = object.getString("sign");
      TalsaRen.LOGIN_AUTH_USERID = userId;
      TalsaRen.LOGIN_AUTH_TOKEN = sign;
      // The first table gets an insert when isHaveLemonColumn reports true for this id and an
      // update otherwise. The second table is chosen purely by whether it holds any rows yet.
      if (TalsaRen.db.isHaveLemonColumn(userId)) {
        TalsaRen.db.insert_lemonaccount_pwd("lemon", this.username, this.username, this.userpwd, userId);
      } else if (!TalsaRen.db.isHaveLemonColumn(userId)) {
        TalsaRen.db.updateLemonData("lemon", this.username, this.username, this.userpwd, userId);
      }
      if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0) {
        TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", this.username, this.username, this.userpwd, userId);
      } else {
        TalsaRen.db.updateLemonDataTwice("lemon", this.username, this.username, this.userpwd, userId);
      }
    }
    catch (Exception e)
    {
      TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
      TalsaRenUtil.logd("TalsaRenLemonLoginCenterBindaccount", ":Parse Json error:" + e.getMessage());
    }
    // This sits after the try/catch, so the listener gets the server's code and message whether or
    // not the local storage step succeeded.
    this.lemonloginCenterListener.onComplete("login", code, message, result);
  }
  
  @Override
  public void onIOException(IOException e)
  {
    TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
    // Exceptions get fixed negative codes, -2 here, -3 and -4 below, so the listener can tell them
    // apart from server codes.
    this.lemonloginCenterListener.onComplete("login", -2, e.getMessage(), "");
  }
  
  @Override
  public void onFileNotFoundException(FileNotFoundException e)
  {
    TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
    this.lemonloginCenterListener.onComplete("login", -3, e.getMessage(), "");
  }
  
  @Override
  public void onMalformedURLException(MalformedURLException e)
  {
    TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
    this.lemonloginCenterListener.onComplete("login", -4, e.getMessage(), "");
  }
}
