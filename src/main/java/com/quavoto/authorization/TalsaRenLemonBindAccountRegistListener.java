/*
 * Receives the register response and, only on code 0, sends a second request to
 * TalsaRen.BIND_ACCOUNT with the same credentials, the returned sign and the device and product
 * identifiers, passing the result to the bind listener. Every failure, whether a nonzero code, a
 * parse error or a transport exception, goes through onFailure. That method stops the progress
 * dialog, toasts the message and reports to the login listener with an empty result.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenMyToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

class TalsaRenLemonBindAccountRegistListener
  implements TalsaRen.IRequestListener
{
  private final String username;
  private final String userpwd;
  private final Context context;
  private final TalsaRen.ILemonLoginCenterListener lemonloginCenterListener;

  TalsaRenLemonBindAccountRegistListener(String username, String userpwd, Context context, TalsaRen.ILemonLoginCenterListener lemonloginCenterListener)
  {
    this.username = username;
    this.userpwd = userpwd;
    this.context = context;
    this.lemonloginCenterListener = lemonloginCenterListener;
  }
  
  @Override
  public void onComplete(int code, String message, String result)
  {
    if (code != 0)
    {
      onFailure(code, message);
      return;
    }
    try
    {
      JSONObject object = TalsaRenUtil.parseJson(result);
      // The value is discarded, but a missing user_id still throws here and ends in onFailure with
      // code -1.
      object.getString("user_id");
      String sign = object.getString("sign");
      Bundle bundle = new Bundle();
      bundle.putString("username", this.username);
      bundle.putString("password", this.userpwd);
      // The device id is preferred; when the helper returns null, the MAC address is used instead,
      // and the same value is sent as both udid and mob_id.
      String deviceId = null;
      if (TalsaRenUtil.getLocalDeviceId(this.context) != null)
      {
        deviceId = TalsaRenUtil.getLocalDeviceId(this.context);
        bundle.putString("udid", TalsaRenUtil.getLocalDeviceId(this.context));
      }
      else
      {
        deviceId = TalsaRenUtil.getLocalMacAddress(this.context);
        bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(this.context));
      }
      bundle.putString("mob_id", deviceId);
      bundle.putString("udid2", TalsaRen.LMGooggleID);
      bundle.putString("sign", sign);
      bundle.putString("product_id", TalsaRen.GAME_ID);
      bundle.putString("union_id", TalsaRen.UNION_ID);
      bundle.putString("child_union_id", TalsaRen.UNION_SUB_ID);
      bundle.putString("game_code", TalsaRen.GAMECODE);
      // This request sends its version under "v", while the register request used "clientVersion".
      bundle.putString("v", "Android2.0.2");
      // On this path the progress dialog stays up; the bind listener stops it when the second
      // request finishes.
      TalsaRen.asyncRequest(TalsaRen.BIND_ACCOUNT, bundle, "POST", new TalsaRenLemonBindAccountBindListener(this.context, this.username, this.userpwd, this.lemonloginCenterListener));
    }
    catch (Exception e)
    {
      TalsaRenExceptionUtil.handle(e);
      // Any parse or bundle error is reported as code -1, unlike the -2 to -4 codes for transport
      // exceptions.
      onFailure(-1, e.getMessage());
    }
  }
  
  /**
   * This method is shared by every failure path, so the dialog, the toast and the listener
   * callback always happen together.
   */
  private void onFailure(int code, String message)
  {
    TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
    TalsaRenMyToast.showMessage(this.context, message);
    this.lemonloginCenterListener.onComplete("login", code, message, "");
  }
  
  @Override
  public void onMalformedURLException(MalformedURLException e) { onFailure(-4, e.getMessage()); }
  
  @Override
  public void onIOException(IOException e) { onFailure(-2, e.getMessage()); }
  
  @Override
  public void onFileNotFoundException(FileNotFoundException e) { onFailure(-3, e.getMessage()); }
}
