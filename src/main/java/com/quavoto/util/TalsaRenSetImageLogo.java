/*
 * Resizes a logo ImageView to half the pixel size of two dimension resources looked up by name,
 * writing the result into the view's existing layout params.
 */
package com.quavoto.util;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsaren.android.utils.TalsaRenRhelper;

public class TalsaRenSetImageLogo
{
	private static final String TAG = "TalsaRenSetImageLogo";

	public static void setViewHeightAndWidth(Context context, ImageView iv)
	{
		ViewGroup.LayoutParams params = iv.getLayoutParams();

		// The ImageView must already have layout params, since they are edited in place. Integer
		// division drops any remainder, so 201 px becomes 100.
		params.height = context.getResources().getDimensionPixelSize(TalsaRenRhelper.getDimenResIDByName(context, "ko_kr_imageLogo_height")) / 2;
		params.width = context.getResources().getDimensionPixelSize(TalsaRenRhelper.getDimenResIDByName(context, "ko_kr_imageLogo_width")) / 2;
		iv.setLayoutParams(params);

	}
}
