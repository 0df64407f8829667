/*
 * Reads the screen size and density of an Activity or Context and writes them to the log.
 * lemonGetWidthHeight1 and lemonGetWidthHeight3 only log, reading through the Activity's default
 * display. lemonGetWidth2 and lemonGetHeight2 read the Resources' display metrics, log them
 * together with dip values from px2dip, and return the raw pixel width or height. px2dip divides a
 * pixel value by the current density and rounds.
 */
package com.quavoto.notice;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.talsaren.android.utils.TalsaRenLogUtil;

/**
 * 获取手机屏幕的分辨率等信息，包括宽度、高度、density、dpi等；
 * 
 */
public class TalsaRenLemonGetWidthHeight {

	/**
	 * Prefix for every log tag here, followed by a label naming the way the values were read.
	 */
	private static String TAG = TalsaRenLemonGetWidthHeight.class.getSimpleName();

	

	/**
	 * 方法3； <br>
	 * 
	 * @param mContext
	 */
	public static void lemonGetWidthHeight3(Context mContext) {
		// The context must be an Activity, since the metrics come from its window manager's
		// default display.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// 密度dpi
		int densityDPI = dm.densityDpi;
		// 下面这个xdpi和ydpi是手机的精确宽高dpi，由于屏幕物理尺寸不同，所以得到的数值有微小的区别
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(222)", "xdpi=" + xdpi + "; ydpi=" + ydpi);
		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(222)", "density=" + density + "; densityDPI=" + densityDPI);

		// These are raw pixel counts taken straight from widthPixels and heightPixels; no dip
		// conversion happens here.
		int screenWidthDip = dm.widthPixels;
		int screenHeightDip = dm.heightPixels;

		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(222)", "screenWidthDip=" + screenWidthDip + "; screenHeightDip=" + screenHeightDip);

		// 像素值乘以density并四舍五入
		int screenWidth = (int) (dm.widthPixels * density + 0.5f);
		int screenHeight = (int) (dm.heightPixels * density + 0.5f);

		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(222)", "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);
	}
	
	/**
	 * 方法1； <br>
	 * 可以区分横竖屏；<br>
	 * 
	 * @param mContext
	 */
	public static void lemonGetWidthHeight1(Context mContext) {
		
		// Activity cast is required; the values follow the display's current rotation, so width
		// and height swap when the screen turns.
		int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = ((Activity) mContext).getWindowManager().getDefaultDisplay().getHeight();

		TalsaRenLogUtil.i(TAG + "  getDefaultDisplay", "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);

	}

	public static int lemonGetWidth2(Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();

		// Uses the Resources' metrics, which need no Activity, so any Context works here.
		dm = mContext.getResources().getDisplayMetrics();

		float density = dm.density;
		// 密度dpi
		int densityDPI = dm.densityDpi;
		// 下面这个xdpi和ydpi是手机的精确宽高dpi，由于屏幕物理尺寸不同，所以得到的数值有微小的区别
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(111)", "xdpi=" + xdpi + "; ydpi=" + ydpi);
		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(111)", "density=" + density + "; densityDPI=" + densityDPI);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(111)", "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);

		// 下面转换都是以dip为单位的
		int Width = px2dip(mContext, screenWidth);
		int Height = px2dip(mContext, screenHeight);

		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(111)", "Width=" + Width + "; Height=" + Height);
		// Returns pixels, not the dip value computed above.
		return screenWidth;
	}
	
	/**
	 * Same steps as lemonGetWidth2, but returns heightPixels.
	 */
	public static int lemonGetHeight2(Context mContext) {
		DisplayMetrics dm = new DisplayMetrics();

		dm = mContext.getResources().getDisplayMetrics();

		float density = dm.density;
		// 密度dpi
		int densityDPI = dm.densityDpi;
		// 下面这个xdpi和ydpi是手机的精确宽高dpi，由于屏幕物理尺寸不同，所以得到的数值有微小的区别
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;
		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(111)", "xdpi=" + xdpi + "; ydpi=" + ydpi);
		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(111)", "density=" + density + "; densityDPI=" + densityDPI);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(111)", "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);

		// 下面转换都是以dip为单位的
		int Width = px2dip(mContext, screenWidth);
		int Height = px2dip(mContext, screenHeight);

		TalsaRenLogUtil.i(TAG + "  DisplayMetrics(111)", "Width=" + Width + "; Height=" + Height);
		return screenHeight;
	}

	/**
	 * px转换成dip<br>
	 * 
	 * @param context
	 * @param pxValue
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds half up for non-negative input: 100 px at density
		// 1.5 is 66.67 + 0.5 = 67.17, giving 67.
		return (int) (pxValue / scale + 0.5f);
	}

}
