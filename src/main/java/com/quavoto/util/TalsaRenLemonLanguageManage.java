/*
 * Resolves localized UI text for login, account binding, the floating panel, version update, exit
 * and download prompts. Each lookup passes a string resource name to
 * TalsaRenRhelper.getStringResIDByName. Methods that return a String read the text with
 * Context.getString. Methods that take a Button pass the resource id to setText, so the button
 * fetches the text itself. All methods are static and the only outside input is the global
 * TalsaRen.LANG, read on each call, so a change to LANG takes effect on the next lookup.
 * TalsaRenLemonVersionManage.showAlert builds its update dialog from several of these strings.
 */
package com.quavoto.util;

import android.content.Context;
import android.widget.Button;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenRhelper;

/**
 * Every lookup here returns an empty string, or leaves the button text as it is, unless
 * TalsaRen.LANG equals exactly "ko-kr". The check is case-sensitive, and a null LANG throws
 * NullPointerException. Only the FaceBook and Home lookups ignore LANG.
 */
public class TalsaRenLemonLanguageManage {
	/**
	 * Used only by the log call in TalsaRenLanguageManageDownRescourse1.
	 */
	private static String TAG = TalsaRenLemonLanguageManage.class.getSimpleName();
	
	/**
	 * 设置快速登录按钮文字
	 */
	public static void TalsaRenLanguageManageFastLogin(Context context,Button bt){
		
		// Button.setText(int) takes a resource id rather than text. Outside "ko-kr" nothing is
		// called, and the button keeps the text it already had, such as the one from its layout.
		if(TalsaRen.LANG.equals("ko-kr")){
			bt.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_fastlogin"));
		}
	}
	
	public static String TalsaRenLanguageManageInputRePwd(Context context){
		// Starting from "" means callers get an empty string, never null, outside "ko-kr", so they
		// can concatenate the result without a null check. The context is only touched inside the
		// branch, so a null context still returns "" there. Every String method below that starts
		// this way behaves the same.
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_input_repwd"));
		}
		return mStr;
	}
	
	public static String TalsaRenLanguageManageOtherAccountLogin(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_name_other_account"));
		}
		return mStr;
	}
	
	/**
	 * 设置登陆按钮文字
	 */
	public static void TalsaRenLanguageManageLogin(Context context,Button bt){
		// The id is resolved by name on every call, so a missing or renamed resource shows up only
		// at runtime and not when the code is built.
		if(TalsaRen.LANG.equals("ko-kr")){
			bt.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_login"));
		}
	}
	
	
	/**
	 * 设置注册按钮文字
	 */
	public static void TalsaRenLanguageManageRegist(Context context,Button bt){
		// Only the register button changes; a screen with both login and register buttons needs
		// both calls.
		if(TalsaRen.LANG.equals("ko-kr")){
			bt.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_regist"));
		}
	}
	
	/**
	 * 绑定帐号文字提示
	 * @param context
	 */
	public static void TalsaRenLanguageManageBindAccount(Context context,Button bt){
		// Takes a Button, so the bind-account text is set as the button label through the same
		// setText(int) path.
		if(TalsaRen.LANG.equals("ko-kr")){
			bt.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_bind_account"));
		}
	}
	
	/**
	 * Sets the submit button from "ko_kr_com_talsaren_login_submit". Nothing changes unless LANG
	 * is "ko-kr".
	 */
	public static void TalsaRenLanguageManageSubmit(Context context,Button bt){
		if(TalsaRen.LANG.equals("ko-kr")){
			bt.setText(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_login_submit"));
		}
	}
	
	/**
	 * 浮动控制面板-常见问题
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageFloatQuestionList(Context context){
		String mStr = "";
		// The question list, ask, customer service, user center and forum entries share the float_
		// key prefix and give "" outside "ko-kr", while the FaceBook and Home entries below still
		// show text.
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_float_question_list"));
		}
		return mStr;
	}
	
	/**
	 * 浮动控制面板-提问
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageFloatAskQuestion(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_float_question_ask"));
		}
		return mStr;
	}
	
	/**
	 * 浮动控制面板-客服
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageFloatCustomService(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_float_custom_service"));
		}
		return mStr;
	}
	
	/**
	 * 浮动控制面板-用户中心
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageFloatUserCenter(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_float_user_center"));
		}
		return mStr;
	}
	
	/**
	 * 浮动控制面板-论坛
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageFloatForum(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_float_forum"));
		}
		return mStr;
	}
	
	/**
	 * 浮动控制面板-FaceBook
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageFloatFaceBook(Context context){
		// getString runs on every call here, so the context must be non-null for any LANG, and a
		// session in another language still gets the text stored under the ko_kr name.
		return context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_float_facebook"));
	}
	
	/**
	 * 浮动控制面板-HOME(回到首页)
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageFloatHome(Context context){
		// Like the FaceBook entry, this resolves and reads the resource on every call.
		return context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_float_home"));
	}
	
	/**
	 * 没有SD卡
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageHaveNoSDcard(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_have_no_sdcard"));
		}
		return mStr;
	}

	/**
	 * 上传图片失败
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageUploadImgFailure(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// The upload-failure text lives under the uploadfile_file key, so a search for the
			// resource must use this exact name.
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_uploadfile_file"));
		}
		return mStr;
	}
	
	/**
	 * 版本更新-提示
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateNotice(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// This is used as the title of the update dialog in
			// TalsaRenLemonVersionManage.showAlert, so the title is empty outside "ko-kr".
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_notice"));
		}
		return mStr;
	}
	
	/**
	 * 版本更新-提示1
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateNoticeText1(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// showAlert places Text1 before TalsaRenAdstrack.latest_version and Text2 after it.
			// Outside "ko-kr" both are "", so the dialog message is just the version number.
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_text1"));
		}
		return mStr;
	}
	
	/**
	 * 版本更新-提示2
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateNoticeText2(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_text2"));
		}
		return mStr;
	}
	
	
	/**
	 * 版本更新-提示OK
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateNoticeOK(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// showAlert uses this as its positive-button label, so that button has an empty label
			// outside "ko-kr".
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_ok"));
		}
		return mStr;
	}
	
	
	/**
	 * 版本更新-提示取消
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateNoticeCancel(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_cancel"));
		}
		return mStr;
	}
	
	/**
	 * 网络不正常
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageNetWrokIsError(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// The resource name has no "com_talsaren" part, unlike most keys here.
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_network_is_error"));
		}
		return mStr;
	}
	
	/**
	 * 版本更新-提示OK--绑定帐号
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateAccountOK(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// The account variants use version_update_account_* keys, separate from the plain
			// version-update strings above, so editing one set leaves the other unchanged.
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_account_ok"));
		}
		return mStr;
	}
	
	/**
	 * 版本更新-提示取消--绑定帐号
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateAccountCancel(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_account_cancel"));
		}
		return mStr;
	}
	
	/**
	 * 版本更新-提示信息--绑定帐号
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateAccountNotice(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_account_notice"));
		}
		return mStr;
	}
	
	/**
	 * 输入帐号
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageInputName(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// The account prompt reads the input_email key, so its text comes from the email
			// resource.
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_input_email"));
		}
		return mStr;
	}
	
	/**
	 * 帐号为空
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageAccountIsNull(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_name_is_null"));
		}
		return mStr;
	}
	
	/**
	 * 输入密码
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageInputPwd(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_input_pwd"));
		}
		return mStr;
	}
	
	/**
	 * 删除帐号提示
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageDelAccount(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// This key, the three close_page keys and get_product_fail all use the ko_kr_close_
			// prefix instead of ko_kr_com_talsaren_.
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_del_account"));
		}
		return mStr;
	}
	
    /**
     * 退出游戏提示信息
     * @param context
     * @return
     */
    public static String TalsaRenLanguageManageClosePage(Context context){
    	String mStr = "";
    	if(TalsaRen.LANG.equals("ko-kr")){
    		mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_page"));
    	}
    	return mStr;
    }
    
    /**
     * 退出游戏提示信息
     * @param context
     * @return
     */
    public static String TalsaRenLanguageManageClosePageOK(Context context){
    	String mStr = "";
    	if(TalsaRen.LANG.equals("ko-kr")){
    		mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_page_ok"));
    	}
    	return mStr;
    }
    
    /**
     * 退出游戏提示信息
     * @param context
     * @return
     */
    public static String TalsaRenLanguageManageClosePageCancel(Context context){
    	String mStr = "";
    	if(TalsaRen.LANG.equals("ko-kr")){
    		// The name must match the resource exactly, including the spelling "canel", because
    		// the lookup is by this text.
    		mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_page_canel"));
    	}
    	return mStr;
    }
    
    /**
     * 获取商品失败
     * @param context
     * @return
     */
    public static String TalsaRenLanguageManageGetProductFail(Context context){
    	String mStr = "";
    	if(TalsaRen.LANG.equals("ko-kr")){
    		mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_close_get_product_fail"));
    	}
    	return mStr;
    }
    
	/**
	 * 下载资源
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageDownRescourse1(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// The log line is written only on the "ko-kr" path, just before the read.
			TalsaRenLogUtil.i(TAG, "开始取数据");
			// The downResourse1 and downResourse2 keys use mixed case. Android resource names are
			// case-sensitive, so the case here must match the resource.
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_downResourse1"));
		}
		return mStr;
	}
	
	/**
	 * 下载资源
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageDownRescourse2(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_downResourse2"));
		}
		return mStr;
	}
	
	/**
	 * 输入帐号不正确
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageAccountIsNotEmail(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// Read under input_email_err, the text for an account entry that fails the email
			// check.
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_input_email_err"));
		}
		return mStr;
	}
	
	/**
	 * 密码与确认密码不一致
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageAccountPwdIsNotSame(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_pwd_isnot_same"));
		}
		return mStr;
	}
	
	/**
	 * The three forgot-password lookups use the ko_kr_forget_password_ prefix. Each still returns
	 * "" outside "ko-kr".
	 */
	public static String TalsaRenLanguageManageFindPwdEmailIsNotExist(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_forget_password_input_email_is_not_exist"));
		}
		return mStr;
	}
	
	public static String TalsaRenLanguageManageRegCodeIsNull(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_forget_password_email_regcode_isnull"));
		}
		return mStr;
	}
	
	public static String TalsaRenLanguageManageEmailPwdIsNull(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_forget_password_pwd_isnull"));
		}
		return mStr;
	}
	
	/**
	 * 请您使用如下绑定新浪微博帐号登录游戏来完成升级
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateSinaAccountNotice(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			// The Sina and Facebook notices differ only in their key suffix, text_sina versus
			// text_facebook. The caller picks which one to use.
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_account_text_sina"));
		}
		return mStr;
	}
	
	/**
	 * 请您使用如下绑定Facebook帐号登录游戏来完成升级
	 * @param context
	 * @return
	 */
	public static String TalsaRenLanguageManageVersionUpdateFBAccountNotice(Context context){
		String mStr = "";
		if(TalsaRen.LANG.equals("ko-kr")){
			mStr = context.getString(TalsaRenRhelper.getStringResIDByName(context, "ko_kr_com_talsaren_version_update_account_text_facebook"));
		}
		return mStr;
	}
}
