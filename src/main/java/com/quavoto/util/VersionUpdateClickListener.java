/*
 * Handles the positive button of the dialog built by TalsaRenLemonVersionManage.showAlert. It
 * closes the dialog and, if a download URL is set, opens that URL with an ACTION_VIEW intent
 * through the Context given at construction. TalsaRen.UNION_ID is appended to the URL only when
 * the language is "zh-cn".
 */
package com.quavoto.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;

import java.util.Locale;

class VersionUpdateClickListener implements DialogInterface.OnClickListener
{
	/**
	 * Kept from showAlert's argument so the view intent can be started after the click.
	 */
	private final Context context;
	
    VersionUpdateClickListener(Context context) 
    {
    	this.context = context;
    }
	@Override
	public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored because showAlert registers this listener only as its
        // positive button. Dismissing first closes the dialog even when down_url is null and
        // nothing else happens.
        dialog.dismiss();
        if(TalsaRenAdstrack.down_url != null){
			// This check lower-cases LANG, unlike the exact match in TalsaRenLemonLanguageManage.
			// For "zh-cn", UNION_ID is appended directly to the URL.
			if(TalsaRen.LANG.toLowerCase(Locale.US).equals("zh-cn")){
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(TalsaRenAdstrack.down_url + TalsaRen.UNION_ID));
				context.startActivity(in);
			}else{
				// Every other language opens down_url unchanged.
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(TalsaRenAdstrack.down_url));
				context.startActivity(in);
			}
		}
	}
}
