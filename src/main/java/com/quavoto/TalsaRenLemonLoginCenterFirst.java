/*
 * Builds the first screen of the login centre and wires its three buttons to shared popups and
 * views held in TalsaRenLemonLoginCenter. The fast-login button checks the network, posts device
 * identifiers and an md5 signature to TalsaRen.API_FREGIST_URL, stores the returned user id and
 * sign in TalsaRen's static login fields and the local database, and reports the outcome to the
 * caller's listener. The login button passes control to TalsaRenLemonLogin. The register button
 * swaps to a second popup whose submit button validates the input and posts the new account to
 * TalsaRen.API_REGIST_URL. The registration popup is created before the main popup is shown, so
 * both exist before any button can be pressed.
 */
package com.quavoto;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenSetImageLogo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class TalsaRenLemonLoginCenterFirst {
    private static final String TAG = "TalsaRenLemonLoginCenterFirst";

    public static void lemonLoginCenterFirst(final Context context,
                                             final TalsaRen.ILemonLoginCenterListener listener) {

        // Rebuilt on every call around rootViewRegist. It must be focusable so its EditText fields
        // can take keyboard input. ADJUST_PAN pans the window rather than resizing it when the
        // soft keyboard opens.
        TalsaRenLemonLoginCenter.popup_regist = new PopupWindow(TalsaRenLemonLoginCenter.rootViewRegist,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);// 最后一个参数表示此处可以获取焦点，false表示不能
        TalsaRenLemonLoginCenter.popup_regist.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        TalsaRenLemonLoginCenter.popup_regist.setFocusable(true);
        TalsaRenLemonLoginCenter.popup_regist.setBackgroundDrawable(null);

        // The main popup and rootView are prepared in TalsaRenLemonLoginCenter; here the popup is
        // only displayed in the centre of its root view.
        TalsaRenLemonLoginCenter.popup.showAtLocation(TalsaRenLemonLoginCenter.rootView, Gravity.CENTER, 0, 0);


        // Ids are resolved at runtime from resource names through TalsaRenRhelper, so these name
        // strings must match the layout ids exactly or findViewById returns null.
        Button lemonfastlogin = (Button) TalsaRenLemonLoginCenter.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfastlogin"));
        Button lemonlogin = (Button) TalsaRenLemonLoginCenter.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonlogin"));
        Button lemonregist = (Button) TalsaRenLemonLoginCenter.rootView.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregist"));
        // Sets each button's label or image for the current language before the buttons are used.
        TalsaRenLemonLanguageManage.TalsaRenLanguageManageFastLogin(context, lemonfastlogin);
        TalsaRenLemonLanguageManage.TalsaRenLanguageManageLogin(context, lemonlogin);
        TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, lemonregist);

        //一键登陆游客登录
        lemonfastlogin.setOnClickListener(new View.OnClickListener() {
            //检测网络
            TalsaRenConnectionDetector cd;

            @Override
            public void onClick(View view) {
                // A new detector is made on each click, so the connectivity check reflects the
                // state at the moment of the tap.
                cd = new TalsaRenConnectionDetector(context);
                Boolean isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    // 有网络，继续登录
                } else {
                    // 没有网络，弹出一个提示
                    TalsaRenLogUtil.i(TAG, "当前网络不通，请检查网络");
                    // With no connection the handler stops here, before any progress dialog is
                    // opened or any request is sent.
                    TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
                    return;
                }

                // Every callback path below stops this dialog, both the three exception callbacks
                // and onComplete.
                TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
                Bundle params = new Bundle();
                String sign;
                // The device id is preferred and the MAC address is the fallback. The same value
                // becomes both the signing seed and mob_id, and the block at the udid line repeats
                // the choice, so mob_id and udid always carry the same identifier.
                if (TalsaRenUtil.getLocalDeviceId(context) != null) {
                    sign = TalsaRenUtil.getLocalDeviceId(context);
                    params.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
                } else {
                    sign = TalsaRenUtil.getLocalMacAddress(context);
                    params.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
                }
                params.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
                if (TalsaRenUtil.getLocalDeviceId(context) != null) {
                    params.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
                } else {
                    params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
                }
                // The remaining identifiers come from static fields on TalsaRen, which must be set
                // before this button is pressed.
                params.putString("udid2", TalsaRen.LMGooggleID);
                params.putString("product_id", TalsaRen.GAME_ID);
                params.putString("union_id", TalsaRen.UNION_ID);
                params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                params.putString("game_code", TalsaRen.GAMECODE);
                params.putString("clientVersion", "Android2.0.2");
                // The signature is the md5 of the identifier, then GAMECODE, then KEY, joined with
                // no separator. For example, identifier "abc" and game code "g1" give md5 of
                // "abcg1" followed by KEY.
                sign = TalsaRenUtil.md5(sign + TalsaRen.GAMECODE + TalsaRen.KEY);
                params.putString("sign", sign);

                // The exception callbacks return "guest" with codes -4 for a malformed URL, -2 for
                // I/O and -3 for file not found, each with an empty payload.
                TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, params, "POST", new TalsaRen.IRequestListener() {

                    @Override
                    public void onMalformedURLException(MalformedURLException e) {
                        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                        listener.onComplete("guest", -4, e.getMessage(), "");
                    }

                    @Override
                    public void onIOException(IOException e) {
                        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                        listener.onComplete("guest", -2, e.getMessage(), "");
                    }

                    @Override
                    public void onFileNotFoundException(FileNotFoundException e) {
                        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                        listener.onComplete("guest", -3, e.getMessage(), "");
                    }

                    @Override
                    public void onComplete(int ret, String msg, String resdata) {
                        TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();

                        if (ret == 0) {

                            // On success the toast shows TalsaRenAdstrack.same_user for
                            // same_user_time, and ad login and tracking run before the response is
                            // parsed.
                            TalsaRenMyToast.showMessage(context, TalsaRenAdstrack.same_user, TalsaRenAdstrack.same_user_time);

                            TalsaRenADPurchase.adLogin(context);

                            TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID, TalsaRen.ActionNameAutoRegist);

                            // Code 1 with the main popup is sent to the shared handler. Every
                            // branch in this class that moves away from a popup sends the same
                            // code.
                            Message window = new Message();
                            window.what = 1;
                            window.obj = TalsaRenLemonLoginCenter.popup;
                            TalsaRen.TalsaRenHandler.sendMessage(window);

                            // Code 7 carries the context to the same handler; both messages are
                            // queued before parsing, so they go out even if parsing later fails.
                            Message sdkhandler = new Message();
                            sdkhandler.what = 7;
                            sdkhandler.obj = context;
                            TalsaRen.TalsaRenHandler.sendMessage(sdkhandler);

                            try {

                                // Any exception in this block, including a missing key or a
                                // non-numeric need_bind, lands in the catch below and turns the
                                // result into -1.
                                JSONObject json = TalsaRenUtil.parseJson(resdata);
                                String user_id = json.getString("user_id");
                                String sign = json.getString("sign");


                                // These static fields hold the session for the rest of the SDK.
                                // They are set before need_bind is read, so a later parse failure
                                // still leaves them filled.
                                TalsaRen.LOGIN_AUTH_USERID = user_id;
                                TalsaRen.LOGIN_AUTH_TOKEN = sign;
                                TalsaRen.LOGIN_AUTH_DATA = resdata;

                                // need_bind 0 stores the server's user_name under type "lemon".
                                // Any other number stores a generated guest name under type
                                // "guest".
                                int need_bind = Integer.parseInt(json.getString("need_bind"));
                                if (need_bind == 0) {
                                    String username = json.getString("user_name");
                                    //数据库
                                    if (TalsaRen.db.isHaveLemonColumn(user_id)) {

                                        TalsaRen.db.insert_lemonaccount_pwd("lemon", username, "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
                                    } else if (!TalsaRen.db.isHaveLemonColumn(user_id)) {
                                        TalsaRen.db.updateLemonData("lemon", username, "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
                                    }


                                    // The second table is inserted into only when
                                    // select_lemonaccountTwice counts zero rows; otherwise it is
                                    // updated with the same values.
                                    if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0) {
                                        TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", username, "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
                                    } else {

                                        TalsaRen.db.updateLemonDataTwice("lemon", username, "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
                                    }


                                } else {
                                    // The guest name is a language prefix plus the user id. With
                                    // user_id "1234", "zh-cn" or "zh-sg" gives 游客1234, "zh-tw" or
                                    // "zh-tw2" gives 遊客1234, and any other language gives
                                    // Guest1234.
                                    StringBuilder name = new StringBuilder();
                                    if (TalsaRen.LANG.equals("zh-cn") || TalsaRen.LANG.equals("zh-sg")) {
                                        name.append("游客").append(user_id);
                                    } else if (TalsaRen.LANG.equals("zh-tw") || TalsaRen.LANG.equals("zh-tw2")) {
                                        name.append("遊客").append(user_id);
                                    } else {
                                        name.append("Guest").append(user_id);
                                    }

                                    // Same insert-or-update rule as the bound branch, but both the
                                    // type and the stored name mark the account as a guest.
                                    if (TalsaRen.db.isHaveLemonColumn(user_id)) {
                                        TalsaRen.db.insert_lemonaccount_pwd("guest", name.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
                                    } else if (!TalsaRen.db.isHaveLemonColumn(user_id)) {
                                        TalsaRen.db.updateLemonData("guest", name.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
                                    }

                                    if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0) {
                                        TalsaRen.db.insert_lemonaccount_pwdTwice("guest", name.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
                                    } else {

                                        TalsaRen.db.updateLemonDataTwice("guest", name.toString(), "guest", TalsaRen.LOGIN_AUTH_TOKEN, user_id);
                                    }

                                }


                            } catch (Exception e) {
                                // Reassigning ret and msg makes the listener below receive -1 and
                                // the exception message, while resdata still carries the raw
                                // response.
                                TalsaRenUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
                                TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                ret = -1;
                                msg = e.getMessage();
                            }

                        } else {
                            // On a non-zero server code the server's own message is shown and then
                            // passed on unchanged.
                            TalsaRenMyToast.showMessage(context, msg);
                        }
                        if (listener == null) {
                            TalsaRenLogUtil.i(TAG, "lemonloginCenterListener is null");
                        } else {
                            // All onComplete outcomes reach the caller with the action name
                            // "guest": 0 on success, -1 on a parse error, or the server's code.
                            listener.onComplete("guest", ret, msg, resdata);
                        }
                    }
                });

            }
        });

        // Sends the main popup under code 1, then starts the account login flow. That flow reports
        // to the listener stored in TalsaRenLemonLoginCenter, not to the listener given to this
        // method.
        lemonlogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Message window = new Message();
                window.what = 1;
                window.obj = TalsaRenLemonLoginCenter.popup;
                TalsaRen.TalsaRenHandler.sendMessage(window);

                TalsaRenLemonLogin.TalsaRenLemonlogin(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);


            }
        });

        // Views in the registration popup are looked up and their listeners set again on every
        // tap, replacing the earlier listeners.
        lemonregist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Message window = new Message();
                window.what = 1;
                window.obj = TalsaRenLemonLoginCenter.popup;
                TalsaRen.TalsaRenHandler.sendMessage(window);

                // The registration popup is shown right after the main popup is queued under code
                // 1, so the two screens swap.
                TalsaRenLemonLoginCenter.popup_regist.showAtLocation(TalsaRenLemonLoginCenter.rootViewRegist, Gravity.CENTER, 0, 0);
                final EditText lemonregistaccount = (EditText) TalsaRenLemonLoginCenter.rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistaccount"));
                final EditText lemonregistpassword = (EditText) TalsaRenLemonLoginCenter.rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistpassword"));
                final EditText lemonregistrepassword = (EditText) TalsaRenLemonLoginCenter.rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistrepassword"));
                Button lemonregistsubmit = (Button) TalsaRenLemonLoginCenter.rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistsubmit"));
                Button lemonregistback = (Button) TalsaRenLemonLoginCenter.rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregistback"));
                ImageView lemonregistlemonlogo = (ImageView) TalsaRenLemonLoginCenter.rootViewRegist.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));


                //setImageOrSetText
                TalsaRenLemonLanguageManage.TalsaRenLanguageManageSubmit(context, lemonregistsubmit);//setText
                // Hints come from the language manager so the empty fields prompt in the current
                // language.
                lemonregistaccount.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputName(context));//Hint
                lemonregistpassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputPwd(context));//Hint
                lemonregistrepassword.setHint(TalsaRenLemonLanguageManage.TalsaRenLanguageManageInputRePwd(context));//Hint
                // The logo drawable is also found by name, then sized by TalsaRenSetImageLogo.
                lemonregistlemonlogo.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));
                TalsaRenSetImageLogo.setViewHeightAndWidth(context, lemonregistlemonlogo);
                // Going back reverses the swap: the registration popup is sent under code 1 and
                // the main popup is shown again.
                lemonregistback.setOnClickListener(new View.OnClickListener() {
                    //返回登陆
                    @Override
                    public void onClick(View view) {
                        Message window = new Message();
                        window.what = 1;
                        window.obj = TalsaRenLemonLoginCenter.popup_regist;
                        TalsaRen.TalsaRenHandler.sendMessage(window);

                        TalsaRenLemonLoginCenter.popup.showAtLocation(TalsaRenLemonLoginCenter.rootView, Gravity.CENTER, 0, 0);
                    }
                });


                lemonregistsubmit.setOnClickListener(new View.OnClickListener() {
                    //提交注册
                    @Override
                    public void onClick(View view) {

                        // Values are trimmed, so input made only of spaces counts as empty in the
                        // check below.
                        String username = lemonregistaccount.getText().toString().trim();
                        String password = lemonregistpassword.getText().toString().trim();
                        String repassword = lemonregistrepassword.getText().toString().trim();
                        // Validation runs in a fixed order: any empty field, then a password
                        // mismatch, then the email format, and only then the network check. Each
                        // failure shows one toast and sends nothing.
                        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
                                || TextUtils.isEmpty(repassword)) {
                            TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNull(context));

                        } else {

                            if (!password.equals(repassword)) {
                                TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountPwdIsNotSame(context));
                            } else {

                                // Only usernames that TalsaRenUtil.isEmail accepts can be
                                // registered; any other text gets the not-an-email message.
                                if (TalsaRenUtil.isEmail(username)) {

                                    TalsaRenConnectionDetector cd = new TalsaRenConnectionDetector(context);
                                    Boolean isInternetPresent = cd.isConnectingToInternet();
                                    if (isInternetPresent) {
                                        // 有网络，继续注册
                                    } else {
                                        // 没有网络，弹出一个提示
                                        TalsaRenLogUtil.i(TAG, "当前网络不通，请检查网络");
                                        TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
                                        return;
                                    }

                                    TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);

                                    // Unlike fast login, this request sends the username and
                                    // password directly, uses the key "v" for the client version,
                                    // and adds no sign field.
                                    Bundle params = new Bundle();
                                    params.putString("username", username);
                                    params.putString("password", password);
                                    if (TalsaRenUtil.getLocalDeviceId(context) != null) {
                                        params.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
                                    } else {
                                        params.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
                                    }
                                    params.putString("udid2", TalsaRen.LMGooggleID);
                                    params.putString("product_id", TalsaRen.GAME_ID);
                                    params.putString("union_id", TalsaRen.UNION_ID);
                                    params.putString("child_union_id", TalsaRen.UNION_SUB_ID);
                                    params.putString("game_code", TalsaRen.GAMECODE);
                                    params.putString("v", "Android2.0.2");

                                    // Exceptions map to the same codes as fast login, -4, -2 and
                                    // -3, but under the action name "regist".
                                    TalsaRen.asyncRequest(TalsaRen.API_REGIST_URL, params, "POST", new TalsaRen.IRequestListener() {

                                        @Override
                                        public void onMalformedURLException(MalformedURLException e) {
                                            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                            listener.onComplete("regist", -4, e.getMessage(), "");
                                        }

                                        @Override
                                        public void onIOException(IOException e) {
                                            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                            listener.onComplete("regist", -2, e.getMessage(), "");
                                        }

                                        @Override
                                        public void onFileNotFoundException(FileNotFoundException e) {
                                            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                            listener.onComplete("regist", -3, e.getMessage(), "");
                                        }

                                        @Override
                                        public void onComplete(int ret, String msg, String resdata) {
                                            TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                            if (ret == 0) {

                                                // Success runs the same toast, ad login and tracking
                                                // steps as fast login, but tracks ActionNameRegist.
                                                TalsaRenMyToast.showMessage(context, TalsaRenAdstrack.same_user, TalsaRenAdstrack.same_user_time);

                                                TalsaRenADPurchase.adLogin(context);

                                                TalsaRenAdstrack.get_adsTrack(context, TalsaRen.GAME_ID, TalsaRen.UNION_ID, TalsaRen.ActionNameRegist);

                                                Message window = new Message();
                                                window.what = 1;
                                                // Here it is the registration popup, not the main
                                                // one, that goes to the handler under code 1.
                                                window.obj = TalsaRenLemonLoginCenter.popup_regist;
                                                TalsaRen.TalsaRenHandler.sendMessage(window);

                                                Message sdkhandler = new Message();
                                                sdkhandler.what = 7;
                                                sdkhandler.obj = context;
                                                TalsaRen.TalsaRenHandler.sendMessage(sdkhandler);

                                                try {

                                                    JSONObject json = TalsaRenUtil.parseJson(resdata);
                                                    String user_id = json.getString("user_id");
                                                    String sign = json.getString("sign");

                                                    // The session fields are filled from the response
                                                    // exactly as in fast login.
                                                    TalsaRen.LOGIN_AUTH_USERID = user_id;
                                                    TalsaRen.LOGIN_AUTH_TOKEN = sign;
                                                    TalsaRen.LOGIN_AUTH_DATA = resdata;

                                                    // The typed username is stored as both the name and
                                                    // the third field, and the password takes the place
                                                    // the sign token holds in the guest rows.
                                                    if (TalsaRen.db.isHaveLemonColumn(user_id)) {
                                                        TalsaRen.db.insert_lemonaccount_pwd("lemon", username, username, password, user_id);
                                                    } else if (!TalsaRen.db.isHaveLemonColumn(user_id)) {
                                                        TalsaRen.db.updateLemonData("lemon", username, username, password, user_id);
                                                    }


                                                    // The second table follows the same rule: insert
                                                    // when it has no rows, otherwise update.
                                                    if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0) {
                                                        TalsaRen.db.insert_lemonaccount_pwdTwice("lemon", username, username, password, user_id);
                                                    } else {

                                                        TalsaRen.db.updateLemonDataTwice("lemon", username, username, password, user_id);
                                                    }


                                                } catch (Exception e) {
                                                    TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
                                                    TalsaRenUtil.logd(TAG, ":Parse Json error:" + e.getMessage());
                                                    // A parse failure is reported as -1 with the
                                                    // exception message, the same convention the guest
                                                    // flow uses.
                                                    ret = -1;
                                                    msg = e.getMessage();
                                                }
                                            } else {
                                                TalsaRenMyToast.showMessage(context, msg);
                                            }
                                            // Every onComplete outcome reaches the caller's
                                            // listener under "regist", with 0, -1 or the server's
                                            // code.
                                            listener.onComplete("regist", ret, msg, resdata);
                                        }
                                    });
                                } else {
                                    TalsaRenMyToast.showMessage(context, TalsaRenLemonLanguageManage.TalsaRenLanguageManageAccountIsNotEmail(context));
                                }
                            }
                        }
                    }
                });

            }
        });

    }

}
