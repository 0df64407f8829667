/*
 * Looks up resource IDs by name in the app's own package, with one method per resource type
 * (color, drawable, id, layout, string, style), so resources are found by name at run time.
 */
package com.talsaren.android;

import android.content.Context;

public class TalsaRenResourceUtil {
	public static int getColorId(Context context, String idName) {
		// Resources.getIdentifier returns 0 when no resource of that name and type exists, so
		// callers must check for 0 before using the ID.
		return context.getResources().getIdentifier(idName,
				"color", context.getPackageName());
	}

	public static int getDrawableId(Context context, String idName) {
		return context.getResources().getIdentifier(idName,
				"drawable", context.getPackageName());
	}

	public static int getId(Context context, String idName) {
		return context.getResources().getIdentifier(idName,
				"id", context.getPackageName());
	}

	public static int getLayoutId(Context context, String idName) {
		return context.getResources().getIdentifier(idName,
				"layout", context.getPackageName());
	}

	public static int getStringId(Context context, String idName) {
		return context.getResources().getIdentifier(idName,
				"string", context.getPackageName());
	}

	public static int getStyleId(Context context, String idName) {
		return context.getResources().getIdentifier(idName,
				"style", context.getPackageName());
	}

}
