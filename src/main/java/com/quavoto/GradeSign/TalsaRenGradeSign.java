/*
 * A single shared instance shows and removes a floating image sign as an overlay window above the
 * app. Show and dismiss both post their work to a main-looper handler and run it under synObj, so
 * the steps run one at a time on the UI thread in the order they were posted. Show builds a
 * horizontal LinearLayout holding one ImageView, sizes and places it from dimension resources
 * looked up by name, and adds it through the WindowManager. Dismiss removes that same view with
 * the windowManager the show stored and clears both view fields, so the next show builds fresh
 * views.
 */
package com.quavoto.GradeSign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.talsaren.android.utils.TalsaRenRhelper;

public class TalsaRenGradeSign {

	static String TAG  =  TalsaRenGradeSign.class.getSimpleName();

	/**
	 * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
	 */
	private static TalsaRenGradeSign  instance = new TalsaRenGradeSign();
	/**
	 * Window and view calls must happen on the UI thread, so callers on any thread go through this
	 * handler.
	 */
	private static Handler handler = new Handler( Looper.getMainLooper() );
	
    static Object synObj =  new Object();
    
    WindowManager windowManager;
	/**
	 * One params object is reused by every show, which overwrites each field it sets before adding
	 * the window.
	 */
	WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();

	LinearLayout view;
	
	View mHandleView;
	private TalsaRenGradeSign() {

	}
	
    public static TalsaRenGradeSign getInstance() {
		return  instance;
	}
    
    /**
     * Posted like show, so a dismiss called right after a show runs after it; with nothing showing
     * it does nothing.
     */
    public void LMGradeSignDismiss(final Context context) {
    	
    	handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (synObj) {
					if (view != null) {
						Log.i(TAG,"removeWindowView");
						windowManager.removeView(view);
						mHandleView =null;
						view = null;
					}
				}
			}
		});
    }
	@SuppressLint("ResourceAsColor")
	public void LMGradeSignShow(final Context context) {

        handler.post(new Runnable() {
    		@Override
    		public void run() {
    			synchronized (synObj) {
    				// Already showing: a second show keeps the one sign.
    				if (view != null) {
    					return;
    				}
    				// "window" is the value of Context.WINDOW_SERVICE.
    				windowManager = (WindowManager) context.getSystemService("window");
    				windowManagerParams.format =1;//PixelFormat.RGBA_8888;
    				// Not focusable and not touch-modal, so key input and touches outside the sign
    				// reach the window beneath it.
    				windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    												| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    				// The window is anchored at the top-left, and the sign's offset comes from the
    				// margins set below.
    				windowManagerParams.gravity= Gravity.TOP | Gravity.LEFT;
    				windowManagerParams.width=WindowManager.LayoutParams.WRAP_CONTENT;
    				windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

    	 		 
    				if(view ==null ){
    					view= new LinearLayout(context);
    				}
    				LayoutParams layoutParams = new  LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    				layoutParams.gravity = Gravity.CENTER_VERTICAL;
    				
    				// getDimension returns pixels as a float and the cast drops the fraction, so
    				// 10.7px becomes a margin of 10.
    				layoutParams.leftMargin=(int) context.getResources().getDimension(TalsaRenRhelper.getDimenResIDByName(context, "com_talsaren_gradesign_x"));//相对x轴左边距
    				layoutParams.topMargin=(int) context.getResources().getDimension(TalsaRenRhelper.getDimenResIDByName(context, "com_talsaren_gradesign_y"));//相对y轴上边距
    				layoutParams.width=(int) context.getResources().getDimension(TalsaRenRhelper.getDimenResIDByName(context, "com_talsaren_gradesign_width"));
    				layoutParams.height = (int) context.getResources().getDimension(TalsaRenRhelper.getDimenResIDByName(context, "com_talsaren_gradesign_height"));
    				
    				view.setLayoutParams(layoutParams);
    				view.setOrientation(LinearLayout.HORIZONTAL);
    				
    				if(mHandleView ==null){
    					mHandleView= new ImageView(context);
    				}
    				// The child gets the same params object, so it has the same size and margins
    				// as the container.
    				mHandleView.setLayoutParams(layoutParams);
    				((ImageView)mHandleView).setImageResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_ko_kr_gradesign"));
    				view.addView(mHandleView);
     				
    				// The window is added only while the activity is not finishing; for a finishing
    				// activity the views are dropped, so view stays null unless the sign shows.
    				if(context!=null&&!((Activity)context).isFinishing()){
    					windowManager.addView(view,windowManagerParams);	
    				}else{
    					mHandleView = null;
    					view = null;
    				}
        				
    			}
        		
    		}
		});
	}
	
}
