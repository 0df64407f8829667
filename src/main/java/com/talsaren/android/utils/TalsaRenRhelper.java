package com.talsaren.android.utils;

import android.content.Context;

import com.talsaren.android.TalsaRenResourceUtil;

/**
 * Resource ids by name, through TalsaRenResourceUtil.
 */
public class TalsaRenRhelper {

	public static int getLayoutResIDByName(Context context, String name) {
		return TalsaRenResourceUtil.getLayoutId(context, name);
	}

	public static int getIdResIDByName(Context context, String name) {
		return TalsaRenResourceUtil.getId(context, name);
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return TalsaRenResourceUtil.getDrawableId(context, name);
	}

	public static int getStringResIDByName(Context context, String name) {
		return TalsaRenResourceUtil.getStringId(context, name);
	}

	public static int getDimenResIDByName(Context context, String name) {
		// Dimens skip TalsaRenResourceUtil and use getIdentifier directly. The result is 0 when no
		// dimen has that name.
		return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
	}

	/**
	 * Its one caller uses the result as a dialog theme, so this looks up a style.
	 */
	public static int getStyleableResIDByName(Context context, String name) {
		return TalsaRenResourceUtil.getStyleId(context, name);
	}
}
