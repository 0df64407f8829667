/*
 * Decides whether to show an update dialog by comparing the given latest version with the global
 * TalsaRen.ClientVersion. The dialog is built from strings in TalsaRenLemonLanguageManage. When
 * neither version has a dot, both are compared as integers. When either has a dot, both are split
 * on dots into the two static maps, padded with zeros and compared part by part from the left. The
 * first part where the latest version is higher shows the dialog, whose only button is handled by
 * VersionUpdateClickListener. The maps are shared class state, cleared at the start of each dotted
 * comparison.
 */
package com.quavoto.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suppresses the lint hint to replace HashMap<Integer, Integer> with SparseArray for the two maps
 * below.
 */
@SuppressLint("UseSparseArrays")
public class TalsaRenLemonVersionManage {
	private static String TAG = "TalsaRenLemonVersionManage";
	/**
	 * Both maps go from part index to numeric part, for latestVersion and ClientVersion. Each is
	 * filled to keys 0..10 before the comparison.
	 */
	static HashMap<Integer, Integer> map_latest_version = new HashMap<Integer, Integer>();
	static HashMap<Integer, Integer> map_ClientVersion = new HashMap<Integer, Integer>();

	/**
	 * 游戏资源版本检测
	 * @param context
	 */
	public static void talsaRenVersionManage(Context context, String latestVersion){

		// A null on either side, or a letter anywhere, as in "1.0b", ends the check with no
		// dialog.
		if(latestVersion == null || TalsaRen.ClientVersion == null)
			return;

		Matcher isNum1 = Pattern.compile(".*[a-zA-Z]+.*").matcher(latestVersion);
		Matcher isNum2 = Pattern.compile(".*[a-zA-Z]+.*").matcher(TalsaRen.ClientVersion);
		if(isNum1.matches() || isNum2.matches()){
			return;
		}
		
		// Example: "12" and "9" give 12 > 9, so the dialog is shown. The cast to Activity below
		// requires an Activity context on this path.
		if(!latestVersion.contains(".") && !TalsaRen.ClientVersion.contains(".")){
			if(Integer.parseInt(latestVersion) > Integer.parseInt(TalsaRen.ClientVersion)
					&& context != null){
				AlertDialog alertDialog = showAlert(context);
				if(alertDialog != null && !((Activity)context).isFinishing())
				{
					alertDialog.show();
				}
			}
		}
		// Runs when at least one side has a dot; two undotted versions never reach this block.
		if(latestVersion.contains(".") || TalsaRen.ClientVersion.contains(".")){
			map_latest_version.clear();
			map_ClientVersion.clear();
			if(latestVersion.contains(".")){
				String latest_version_s = latestVersion;
				TalsaRenLogUtil.i(TAG, "latest_version_s:" + latest_version_s);
				// A part that is empty, as in "1..2", or holds a symbol such as "-" makes
				// Integer.parseInt throw NumberFormatException. This method does not catch it.
				String[] latest_version = latest_version_s.split("\\.");
				int latest_version_length = latest_version.length;
				TalsaRenLogUtil.i(TAG, "latest_version_length:" + latest_version_length);
				int i = 0;
				int j = 0;
				while( i < latest_version.length)
				{
					map_latest_version.put(j, Integer.parseInt(latest_version[i]));
					TalsaRenLogUtil.i(TAG, "map_latest_version_size:" + map_latest_version.size());
					i++;
					j++;
				}
				// 不足的位数补0
				if(latest_version_length < 10){
					// Example: "1.2.3" fills keys 0..2, then this loop adds keys 3..10 as 0, for
					// 11 entries. Inputs with 10 or more parts skip the padding.
					while(map_latest_version.size() <=10){
						map_latest_version.put(latest_version_length, 0);
						latest_version_length++;
					}
				}
			}else{
				map_latest_version.put(0, Integer.parseInt(latestVersion));
				int i = 0;
				// A plain number such as "3" becomes key 0, and keys 1..10 are set to 0.
				while(map_latest_version.size() <=10){
					map_latest_version.put(++i, 0);
				}
			}
			
			if(TalsaRen.ClientVersion.contains(".")){
				String client_version_s = TalsaRen.ClientVersion;
				String[] client_version = client_version_s.split("\\.");
				int client_version_length = client_version.length;
				int i = 0;
				int j = 0;
				while( i < client_version.length)
				{
					map_ClientVersion.put(j, Integer.parseInt(client_version[i]));
					i++;
					j++;
				}
				if(client_version_length < 10){
					while(map_ClientVersion.size() <=10){
						map_ClientVersion.put(client_version_length, 0);
						client_version_length++;
					}
				}
			}else{
				map_ClientVersion.put(0, Integer.parseInt(TalsaRen.ClientVersion));
				int i = 0;
				while(map_ClientVersion.size() <=10){
					map_ClientVersion.put(++i, 0);
				}
			}
			
			Iterator<Map.Entry<Integer, Integer>> iterator1 = map_latest_version.entrySet().iterator();
			while(iterator1.hasNext()){
				TalsaRenLogUtil.i(TAG, "map_latest_version:" + iterator1.next());
			}
			Iterator<Map.Entry<Integer, Integer>> iterator2 = map_ClientVersion.entrySet().iterator();
			while(iterator2.hasNext()){
				TalsaRenLogUtil.i(TAG, "map_ClientVersion:" + iterator2.next());
			}
			// 逐位比较, 最新版本较高时提示更新
			for(int i = 0; i < 10; i++){
				// Only keys 0..9 are compared, so key 10 and any part past the tenth never change
				// the result. Example: "3" against "2.9" stops at index 0 because 3 > 2.
				int latest_version = map_latest_version.get(i);
				int ClientVersion = map_ClientVersion.get(i);
				TalsaRenLogUtil.i(TAG, latest_version);
				TalsaRenLogUtil.i(TAG, ClientVersion);

				// The loop ends at the first differing part, whether or not a dialog could be
				// shown. Equal parts move on to the next index.
				if(latest_version > ClientVersion){
					if(context != null){
						AlertDialog alertDialog = showAlert(context);
						if(alertDialog != null && !((Activity)context).isFinishing())
						{
							alertDialog.show();
							break;
						}
					}
					break;
				}else if(latest_version < ClientVersion){
					break;
				}
			}
		}
	}
	/**
	 * 创建版本更新提示对话框
	 */
	public static AlertDialog showAlert(Context context)
	{
		AlertDialog alertDialog = null;
		// A non-Activity context passes this check and still gets a dialog. For an Activity that
		// is finishing, nothing is built and null is returned.
		if (!(context instanceof Activity) || !((Activity) context).isFinishing())
		{
			// The theme is looked up by name in the app package. getIdentifier returns 0 when no
			// style named Translucent_NoTitle exists.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context,context.getResources().getIdentifier("Translucent_NoTitle", "style", context.getPackageName())));
			
			builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNotice(context));
			StringBuffer sb = new StringBuffer();
			sb.append(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeText1(context));
			// The version shown here is TalsaRenAdstrack.latest_version, not the string compared
			// in talsaRenVersionManage.
			sb.append(TalsaRenAdstrack.latest_version);
			sb.append(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeText2(context));
			builder.setMessage(sb.toString());
			// Because the dialog is not cancelable, the back key and outside touches do not close
			// it; the positive button is the only way out.
			builder.setCancelable(false);
			builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageVersionUpdateNoticeOK(context), new VersionUpdateClickListener(context));
	        alertDialog = builder.create();
		}
		return alertDialog;
	}

}
