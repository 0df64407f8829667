/*
 * Shows a registration popup, checks the entered account and passwords, and sends them in a POST
 * request whose outcome goes back through the caller's listener. One static method builds the
 * popup and wires two buttons. Back returns to the login dialog. Submit checks the input, then
 * starts an asynchronous request. On success, the request callback stores the returned user id,
 * sign and raw response in TalsaRen's static fields and saves the credentials to TalsaRen.db.
 * Popups and dialogs are handed off by posting numbered messages to the shared
 * TalsaRen.TalsaRenHandler.
 */
package com.quavoto.authorization;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galdeno.TalsaRenDBHelper;
import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenSetImageLogo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * Holds no state of its own; everything it needs comes from the passed context, TalsaRen's static
 * fields and the shared handler.
 */
public class TalsaRenLemonRegist {
    /**
     * Log tag for this class's log calls; its text differs from the class name.
     */
    private static final String TAG = "TalsaRenLemonLoginCenterRegist";

    /**
     * Returns as soon as the popup is shown; the result arrives later through listener.onComplete
     * with the action "regist". Input that fails validation only shows a toast and never reaches
     * the listener.
     */
    public static void TalsaRenLemonRegist(final Context context, final TalsaRen.ILemonLoginCenterListener listener) {
        LayoutInflater inflaterDl = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = inflaterDl.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_regist"), null);
        // The popup is created focusable (last argument true) so the EditTexts inside it can take
        // keyboard input.
        final PopupWindow window = new PopupWindow(textEntryView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        // Panning instead of resizing keeps the focused field visible when the soft keyboard opens
        // over the popup.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Message code 2, carrying the login dialog, is posted to the shared handler before the
        // popup is shown; the handler acts on it later, on its own schedule.
        Message mes = new Message();
        mes.what = 2;
        mes.obj = TalsaRenLemonLoginCenterTwice.dialog;
        TalsaRenLogUtil.i("Dialog", "dismiss:" + TalsaRenLemonLoginCenterTwice.dialog);
        TalsaRen.TalsaRenHandler.sendMessage(mes);

        window.showAtLocation(textEntryView, Gravity.CENTER, 0, 0);

        // View ids are looked up by resource name at runtime; if the layout lacks a name,
        // findViewById returns null and the setHint or setOnClickListener calls below throw.
        final EditText edtRegistAccount = (EditText) textEntryView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistaccount"));
        final EditText edtRegistPassword = (EditText) textEntryView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistpassword"));
        final EditText edtRegistRePassword = (EditText) textEntryView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistrepassword"));
        Button mRegistSubmit = (Button) textEntryView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistsubmit"));
        Button mRegistBack = (Button) textEntryView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistback"));
        //获取logo
        ImageView loginLogo = (ImageView) textEntryView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
        loginLogo.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));
        TalsaRenSetImageLogo.setViewHeightAndWidth(context, loginLogo);
        TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context, mRegistSubmit);
        edtRegistAccount.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputName(context));
        edtRegistPassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(context));
        edtRegistRePassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputRePwd(context));

        String registAccount = edtRegistAccount.getText().toString();
        String registPassword = edtRegistPassword.getText().toString();
        String registRePassword = edtRegistRePassword.getText().toString();

        // Back posts code 1 with this popup, the same message the success path sends, and then
        // shows the login dialog again directly.
        mRegistBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Message mes = new Message();
                mes.what = 1;
                mes.obj = window;
                TalsaRen.TalsaRenHandler.sendMessage(mes);
                TalsaRenLemonLoginCenterTwice.dialog.show();
            }
        });

        //注册提交按钮
        mRegistSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Field values are read again at click time; these locals shadow the ones read
                // when the popup was built, and the request callback below captures these.
                String registAccount = edtRegistAccount.getText().toString();
                String registPassword = edtRegistPassword.getText().toString();
                String registRePassword = edtRegistRePassword.getText().toString();
                if (!TextUtils.isEmpty(registAccount) && !TextUtils.isEmpty(registPassword) && !TextUtils.isEmpty(registRePassword)) {
                    if (!registPassword.equals(registRePassword)) {
                        TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(context));
                        return;
                    }

                    if (!TalsaRenUtil.isEmail(registAccount)) {
                        TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
                        return;
                    }

                    TalsaRenConnectionDetector cd = new TalsaRenConnectionDetector(context);
                    boolean isConnected = cd.isConnectingToInternet();
                    if (!isConnected) {
                        TalsaRenLogUtil.i(TAG, "当前网络不通，请检查网络");
                        TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
                        return;
                    }

                    // The progress dialog started here is stopped in every request callback below.
                    TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
                    Bundle b = new Bundle();
                    b.putString("username", registAccount);
                    b.putString("password", registPassword);
                    // The device id is preferred; the MAC address is sent under the same key only
                    // when the id lookup returns null.
                    if (TalsaRenUtil.getLocalDeviceId(context) != null) {
                        b.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
                    } else {
                        b.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
                    }
                    // The remaining fields come from TalsaRen's static configuration, plus a fixed
                    // client version string.
                    b.putString("udid2", TalsaRen.LMGooggleID);
                    b.putString("product_id", TalsaRen.GAME_ID);
                    b.putString("union_id", TalsaRen.UNION_ID);
                    b.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                    b.putString("game_code", TalsaRen.GAMECODE);
                    b.putString("v", "Android2.0.2");

                    // The outcome is reported through four callbacks: onComplete with the server's
                    // status, or one of the three exception callbacks.
                    TalsaRen.asyncRequest(TalsaRen.API_REGIST_URL, b, "POST", new TalsaRen.IRequestListener() {
                        @Override
                        public void onComplete(final int status, final String message, final String response) {
                            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                            // Status 0 is the only case treated as success; any other value shows
                            // the server's message instead.
                            if (status == 0) {
                                TalsaRenMyToast.showMessage(context, TalsaRenAdstrack.same_user, TalsaRenAdstrack.same_user_time);

                                TalsaRenADPurchase.adLogin(context);

                                TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID,
                                        TalsaRen.ActionNameRegist);

                                // Code 1 with this popup is sent, matching the Back button,
                                // followed by code 7 with the context.
                                Message mes = new Message();
                                mes.what = 1;
                                mes.obj = window;
                                TalsaRen.TalsaRenHandler.sendMessage(mes);


                                Message createFloatViewMsg = new Message();
                                createFloatViewMsg.what = 7;
                                createFloatViewMsg.obj = context;
                                TalsaRen.TalsaRenHandler.sendMessage(createFloatViewMsg);


                                try {
                                    // Both keys are read before any static field is assigned. If
                                    // either is missing, getString throws, and none of the three
                                    // auth fields are changed.
                                    JSONObject mJsonObject = TalsaRenUtil.parseJson(response);
                                    String userId = mJsonObject.getString("user_id");
                                    String sign = mJsonObject.getString("sign");
                                    TalsaRen.LOGIN_AUTH_USERID = userId;
                                    TalsaRen.LOGIN_AUTH_TOKEN = sign;
                                    TalsaRen.LOGIN_AUTH_DATA = response;

                                    // If the user id is already known, the account row is
                                    // inserted. Otherwise it is updated only when the account name
                                    // is not known either. When neither branch applies, this table
                                    // is left as is.
                                    if (TalsaRen.db.isHaveLemonColumn(userId)) {
                                        TalsaRen.db.insert_lemonaccount_pwd("lemon", registAccount, registAccount, registPassword, userId);
                                    } else {
                                        if (!TalsaRen.db.isHaveLemonColumn(registAccount)) {
                                            TalsaRen.db.updateLemonData("lemon", registAccount, registAccount, registPassword, userId);
                                        }
                                    }


                                    // 存入数据库
                                    if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0) {
                                        TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", registAccount, registAccount, registPassword, userId);
                                    } else {
                                        TalsaRen.db.updateLemonDataTwice("lemon", registAccount, registAccount, registPassword, userId);
                                    }

                                } catch (Exception e) {
                                    // Any JSON or database failure is only logged, and the
                                    // listener below is still called with status 0.
                                    TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                    TalsaRenUtil.logd(TAG, ":Parse Json error:"
                                            + e.getMessage());
                                }

                            } else {
                                TalsaRenMyToast.showMessage(context, message);
                            }
                            // Runs for both success and server-side failure, passing the server's
                            // status, message and response through unchanged.
                            listener.onComplete("regist", status, message, response);
                        }

                        @Override
                        public void onMalformedURLException(
                                MalformedURLException e) {
                            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                            // Malformed URL is reported as status -4 with an empty response.
                            listener.onComplete("regist", -4, e.getMessage(), "");

                        }

                        @Override
                        public void onIOException(IOException e) {
                            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                            // I/O failure is reported as status -2 with an empty response.
                            listener.onComplete("regist", -2, e.getMessage(), "");

                        }

                        @Override
                        public void onFileNotFoundException(
                                FileNotFoundException e) {
                            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                            // File-not-found is reported as status -3 with an empty response.
                            listener.onComplete("regist", -3, e.getMessage(), "");
                        }

                    });

                } else {
                    // Reached when any of the three fields is empty; only the account-empty
                    // message is shown, whichever field was left blank.
                    TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context));
                }
            }
        });
    }
}
