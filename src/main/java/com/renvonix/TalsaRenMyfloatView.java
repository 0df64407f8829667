/*
 * Puts a draggable floating button into the WindowManager and opens a horizontal popup menu of web
 * pages beside it. The constructor reads the saved side, fills dataList with menu entries keyed by
 * the KEY constants, and builds the button and then the popup from idList. show adds the button at
 * the saved coordinates and removeView takes it down again. The touch listener moves the window
 * while dragging, snaps it to the left or right edge on release and saves the position, while a
 * tap toggles the menu. Choosing an entry closes the menu, builds its URL with getWebviewUrl and
 * opens it in a TalsaRenFloatWebview.
 */
package com.renvonix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.galdeno.TalsaRenSharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "NewApi", "ViewConstructor" })
public class TalsaRenMyfloatView extends LinearLayout {
	private static final String TAG = "TalsaRenMyfloatView";
    // Menu keys that dataList and idList use to refer to entries. The constructor never puts
    // KEY_FORUM into dataList, so an idList that asks for it gets no entry.
    private static final int KEY_USER_CENTER  = 0;
    private static final int KEY_FORUM        = 1;
    private static final int KEY_QUESTION_ASK = 2; //提问
    private static final int KEY_FACEBOOK     = 3;
    private static final int KEY_HOME     = 4;

    // Outer layout that is added to the WindowManager; mHandleView is the image inside it that
    // receives touches and clicks.
    private View mView;
	private WindowManager windowManager;

    private PopupWindow popupWindow;
    // 悬浮球菜单的布局对象
    private LinearLayout popupWindowLinearLayout;
    // 单个菜单的布局对象
    private LinearLayout mMenuLayout;

	// 大圆圈View
    View mHandleView;



	// 手指当前的位置
	float x;
	// Raw touch coordinates, with the status bar height taken off y, updated on every touch event
	// and read by updateViewPosition.
	float y;
	// 手指按下时在视图内的位置
	float mTouchX;
	// Offset of the finger inside the button at ACTION_DOWN, subtracted so the button does not
	// jump under the finger; reset to 0 on ACTION_UP.
	float mTouchY;
	// 大圆圈view位置
    Position mPosition;

	/**
	 * 拖动状态标记
	 */
	boolean isMove = false;
	// Value the touch listener returns; true consumes the event, which stops the click listener
	// from treating a drag as a tap.
	boolean isMoveFlag = false;
	float startX = 0;
	float lastX = 0;
	
	// Natural width of the popup content, measured once in createPopupView and used to place the
	// menu to the left of a right-docked button.
	private int popupWidth = 0;
	// One params object shared by show and updateViewPosition, so drag updates keep the type,
	// flags and gravity that show set.
	private WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
	Context mContext;
	HashMap<Integer, TalsaRenMenuData> dataList;

    // Entry order requested by the caller; null or empty means every entry in dataList.
    ArrayList<Integer> idList;
    
	private String serverId;

	@SuppressLint("UseSparseArrays")
	public TalsaRenMyfloatView(Context context, String id, ArrayList<Integer> list) {
		super(context);
		
        Log.i(TAG, "创建一个浮动按钮");
		mContext = context;
		serverId = id;
		isMove = false;
		//左右两边的判断, X位置为0时在左边, 非0都认为是右边
		if( TalsaRenSharedPreferencesUtil.getFloatPoisitionX(mContext) == 0 ){
			mPosition = Position.Left;
		}else{
			mPosition = Position.Right;
		}
		// dataList must be filled below before createPopupView runs, because it builds one menu
		// layout for each entry it finds there.
		idList = list;

		windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		TalsaRenRescourceManage.addRescourceByLanguage(context);
		String usercenterUrl = TalsaRen.WEB_USERCENTER_URL;
        String forumUrl = TalsaRen.WEB_FORUM_URL;
        String questionAskUrl = TalsaRen.WEB_QUESTION_ASK_URL;
        String facebookUrl = TalsaRenAdstrack.game_facebook_url;
        String homeUrl = TalsaRenAdstrack.game_home_url;

        String userCenterText = TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatUserCenter(mContext);
        String askQuestionText = TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatAskQuestion(mContext);
        String facebookText = TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatFaceBook(mContext);
        String homeText = TalsaRenLemonLanguageManage.TalsaRenLanguageManageFloatHome(context);

        dataList = new HashMap<Integer, TalsaRenMenuData>();
        dataList.put(KEY_USER_CENTER, addMenuData(KEY_USER_CENTER, TalsaRenRescourceManage.userCenterResource, usercenterUrl, userCenterText));
        dataList.put(KEY_QUESTION_ASK, addMenuData(KEY_QUESTION_ASK, TalsaRenRescourceManage.customServiceAskQuestionResource, questionAskUrl, askQuestionText));
        // Facebook and home are added only when their URL is non-null and non-empty, while user
        // center and ask-question are always added.
        if(TalsaRenAdstrack.game_facebook_url!=null&&!TalsaRenAdstrack.game_facebook_url.equals("")){
        	 dataList.put(KEY_FACEBOOK, addMenuData(KEY_FACEBOOK, TalsaRenRescourceManage.customServiceFaceBook, facebookUrl, facebookText));
        }
        if(TalsaRenAdstrack.game_home_url!=null&&!TalsaRenAdstrack.game_home_url.equals("")){
        	 dataList.put(KEY_HOME, addMenuData(KEY_HOME, TalsaRenRescourceManage.forumResource, homeUrl, homeText));
       }

		mView = createHandleView();
		createPopupView(idList);
	}

	View.OnTouchListener touchListener = new OnTouchListener() {//对大的圆圈设置触摸事件，使大圆圈可以通过拖动在桌面上移动

		public boolean onTouch(View v, MotionEvent event) {
            Rect frame = new Rect();
            getWindowVisibleDisplayFrame(frame);
            // Top of the visible frame, taken as the status bar height and subtracted so y is
            // measured from below it.
            int statusBarHeight = frame.top;
            x = event.getRawX();
			y = event.getRawY() - statusBarHeight;
			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			switch (event.getAction()) {
			/**
			 * 取值范围 左: [35,width/2] 右: [width/2, width-35]
			 */
			case MotionEvent.ACTION_DOWN:
				mTouchX = event.getX();//计算触摸的位置
				mTouchY = event.getY();

				startX = event.getRawX();
				isMove = false; 
				Log.i(TAG, "startX:" + mTouchX + "====startY:" + mTouchY);
				break;
			case MotionEvent.ACTION_MOVE://当拖动位置超过大圆圈或者屏幕的时，限制拖动的位置和圆圈的位置一致
				// While the menu is open, dragging is ignored and the event is not consumed.
				if (hasMenuShow()) {
					isMove = false; 
					isMoveFlag = false; 
					return isMoveFlag;
				}
				// Moves only while the finger is more than 35 px from both screen edges; on a 1080
				// px wide screen, x must lie strictly between 35 and 1045. Outside that band the
				// button stays put and the event is not consumed.
				if (x > 35 
						&& (screenWidth - x) > 35) {
					
					isMove = true; 
					isMoveFlag = true; 
					//设置显示的图片
					((ImageView) mHandleView).setImageResource(TalsaRenRescourceManage.defaultResource);
					updateViewPosition();//移动过程中需要控制大圆圈的移动轨迹
				} else {
					isMoveFlag = false; 
				}
				
				break;
			case MotionEvent.ACTION_UP:
				lastX = event.getRawX();
				if(isMove){ 
					isMove = false;
					// Snaps to the nearer edge; on a 1080 px screen the half is 540, so a release
					// at x = 600 sets x to 1080 and Right. The division is an integer division, so
					// 1081 also gives 540.
					float screenWidthHalf = screenWidth / 2;
					//设置显示的图片
					((ImageView) mHandleView).setImageResource(TalsaRenRescourceManage.defaultResource);
					if (x <= screenWidthHalf) {
						x = 0;
						mPosition = Position.Left;
					} else {
						Log.i(TAG, "up:positionRight RightResource");
						x = screenWidth;
						mPosition = Position.Right;
					}
					updateViewPosition();//结束后设置窗口的最终位置
					//记录窗口位置
					int windowPositionX = (int) x;
					// Saved x is the snap value 0 or the screen width, which the constructor reads
					// back as Left for 0 and Right otherwise; saved y uses the same offset as
					// updateViewPosition.
					int windowPositionY = (int) (y - mTouchY);
					TalsaRenSharedPreferencesUtil.setFloatPositonX(mContext, windowPositionX);
					TalsaRenSharedPreferencesUtil.setFloatPositonY(mContext, windowPositionY);
				}
			
				mTouchX = mTouchY = 0;
				
				/**
				 * 移动距离小于10时视为点击
				 */
				if (Math.abs(startX - lastX) < 10) {
					// A release within 10 px of the press returns false so the click listener
					// still toggles the menu; startX 200 and lastX 205 differ by 5, while 200 to
					// 230 differs by 30 and consumes the event.
					isMoveFlag = false; 
				} else {
					isMoveFlag = true; 
				}
				
				break;
			}
			return isMoveFlag; 
		}

	};

	/**
	 * 添加菜单集合对象中
	 * @param key
	 * @param resourceId
	 * @param url
	 * @param text
	 */
	private TalsaRenMenuData addMenuData(int key, int resourceId, String url, String text) {
	    TalsaRenMenuData data = new TalsaRenMenuData();
		data.setKey(key);
		data.setResourceId(resourceId);
		data.setUrl(url);
		data.setText(text);
		return data;
	}
	
	// Side the button is docked on; it decides which way the menu opens and which focus image is
	// shown.
	enum Position {
		Left, Right
	};


	/**
	 * 根据菜单数据添加单个菜单布局
	 * @param data 菜单数据
	 */
	private void addMenuLayout(final TalsaRenMenuData data) {
		
		// 设置单个菜单的布局属性
	    LayoutParams mLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    mLayout.gravity = Gravity.CENTER;
		// mMenuLayout is overwritten for each entry, so the field holds only the last one built;
		// each click listener captures its own data instead.
		mMenuLayout = new LinearLayout(getContext());
        mMenuLayout.setLayoutParams(mLayout);
        mMenuLayout.setOrientation(LinearLayout.VERTICAL);
        mMenuLayout.setPadding(15, 5, 15, 2);
        // 菜单View
        ImageView mMenuView = new ImageView(getContext());
        mMenuView.setLayoutParams(mLayout);
        mMenuView.setImageResource(data.getResourceId());
        //菜单文字
        TextView mTextView = new TextView(getContext());
        mTextView.setLayoutParams(mLayout);
        mTextView.setTextSize(12);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setText(data.getText());
        mMenuLayout.addView(mMenuView);
        mMenuLayout.addView(mTextView);
        
        //菜单button添加点击事件
        mMenuLayout.setOnClickListener(new View.OnClickListener() {
            // Closes the menu first, then opens the URL in a new full-screen dialog; mContext must
            // be an Activity because it is cast for the dialog.
            public void onClick(View v) {
                Log.i(TAG, "mMenuView onClick,urlList.get(index)="+ data.getUrl());
                // 先收起悬浮球菜单
                if (hasMenuShow()) {
                    closeMenu(mPosition);
                }
                String webviewUrl = getWebviewUrl(data);
                TalsaRenFloatWebview fw = new TalsaRenFloatWebview((Activity)mContext, webviewUrl);
                fw.show();
            }
        });
        popupWindowLinearLayout.addView(mMenuLayout);
	}

	/**
	    * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	private int calculateDpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to the nearest pixel; 7 dp at density
		// 1.5 gives 10.5 + 0.5 = 11.
		return (int) (dp * density + 0.5f);
	}
	
	/**
	 * 隐藏菜单中的内容
	 * @param pos
	 */
	final void closeMenu(Position pos) {
	    // Dismisses the popup if it was built, and resets the button to the default image
	    // whichever side is passed.
	    if (popupWindow != null) {
	        popupWindow.dismiss();
	    }
	    ((ImageView) mHandleView).setImageResource(TalsaRenRescourceManage.defaultResource);
	}



	/**
	    * 创建到桌面的那个悬浮按钮
	 */
	private View createHandleView() {
	    LayoutParams lBox = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lBox.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout handleView = new LinearLayout(getContext());
		handleView.setLayoutParams(lBox);
		handleView.setOrientation(LinearLayout.HORIZONTAL);
		mHandleView = new ImageView(getContext());
		mHandleView.setLayoutParams(lBox);
		((ImageView) mHandleView).setImageResource(TalsaRenRescourceManage.defaultResource);
		// A tap toggles the menu; this only fires when the touch listener returned false on
		// release.
		mHandleView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "mHandleView onclick come in");
				if (hasMenuShow()) {
                    closeMenu(mPosition);
				} else {
					showMenu(mPosition);
				}
			}
		});
		mHandleView.setOnTouchListener(touchListener);
		handleView.addView(mHandleView);
		return handleView;
	}
	
	/**
	 *  拼凑URL用于WebView展示
	 * @param menuData [用户中心、论坛、帮助中心、FaceBook]
	 */
	final String getWebviewUrl(final TalsaRenMenuData menuData) {
	    String mUrl = menuData.getUrl();
	    int mKey = menuData.getKey();
	    // The forum entry and any other key return the stored URL unchanged. User center and
	    // ask-question append session parameters encoded by TalsaRenUtil.encodeUrl, and only user
	    // center adds the jumpto path.
	    switch (mKey) {
	        case KEY_USER_CENTER:
	            Bundle b1 = new Bundle();
	            b1.putString("pid", TalsaRen.GAME_ID);
	            b1.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
	            b1.putString("serverId", serverId);
	            b1.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
	            b1.putString("clientVersion", TalsaRen.ClientVersion);
	            b1.putString("SDKVersion", "Android2.0.2");
	            b1.putString("product_id", TalsaRen.GAME_ID);
	            b1.putString("jumpto", "/user/email");
	            // Built from TalsaRen.WEB_USERCENTER_URL at call time, not from the URL stored in
	            // the menu data.
	            mUrl = TalsaRen.WEB_USERCENTER_URL + "?" + TalsaRenUtil.encodeUrl(b1);
	            Log.i(TAG, "usercenter url=" +TalsaRen.WEB_USERCENTER_URL);
	            break;
	        case KEY_FORUM:
	            Log.i(TAG, "usercenter forum url=" +mUrl);
	            break;
	        case KEY_QUESTION_ASK:
	            Bundle b3 = new Bundle();
	            b3.putString("pid", TalsaRen.GAME_ID);
	            b3.putString("uid", TalsaRen.LOGIN_AUTH_USERID);
	            b3.putString("serverId", serverId);
	            b3.putString("token", TalsaRen.LOGIN_AUTH_TOKEN);
	            b3.putString("clientVersion", TalsaRen.ClientVersion);
	            b3.putString("SDKVersion", "Android2.0.2");
	            b3.putString("product_id", TalsaRen.GAME_ID);
	            // Also rebuilt from the static URL at call time, so the current value of
	            // WEB_QUESTION_ASK_URL is used.
	            mUrl = TalsaRen.WEB_QUESTION_ASK_URL + "?" + TalsaRenUtil.encodeUrl(b3);
	            Log.i(TAG, "usercenter ask question url=" +TalsaRen.WEB_QUESTION_ASK_URL);
	            break;
	    }
	    return mUrl;
    }


	final boolean hasMenuShow() {
		// Also false after removeView, because that method sets popupWindow to null.
		return popupWindow != null && popupWindow.isShowing();
	}


	//根据悬浮球位置改变图片
	final void showMenu(Position pos) {
		// Shows the popup first, then swaps the button to the focus image for the side.
		showPopupWindow(pos);
        //设置显示的图片
        if (pos == Position.Left) {
            ((ImageView) mHandleView).setImageResource(TalsaRenRescourceManage.focusLeftResource);
        } else if (pos == Position.Right) {
            ((ImageView) mHandleView).setImageResource(TalsaRenRescourceManage.focusRightResource);
        }
	}

	/**
	 * 点击过后， 弹窗显示
	 * @param pos
	 */
	private void showPopupWindow(Position pos) {
		Log.e(TAG, "show popupwindow come in");
		// 根据悬浮球位置决定菜单展开方向
		int[] location = new int[2];
		mView.getLocationOnScreen(location);
		if (pos == Position.Left) {//展示向右的菜单
			Log.i(TAG, "Position left width=" + location[0] + ",location height=" + location[1]);
			// Left-docked: the menu starts at the button's right edge, so a button at x 0 that is
			// 120 px wide gives an x offset of 120.
			int locationX = location[0] + mView.getWidth();
			popupWindowLinearLayout.setBackgroundResource(TalsaRenRescourceManage.leftMenuResource);
			popupWindow.showAtLocation(mView, Gravity.LEFT | Gravity.CENTER_VERTICAL, locationX, 0);
		} else if (pos == Position.Right) {//展示向左的菜单
			Log.i(TAG, "Position right location width=" + location[0] + ",location height=" + location[1]);
			popupWindowLinearLayout.setBackgroundResource(TalsaRenRescourceManage.rightMenuResource);
			// Right-docked: the menu ends at the left edge of the button, using the width computed
			// once in createPopupView.
			popupWindow.showAtLocation(mView, Gravity.LEFT | Gravity.CENTER_VERTICAL, location[0] - popupWidth, 0);
		}
	}


	/**
	    * 调用 WindowManager 的 updateViewLayout 更新悬浮按钮位置.
     * 此方法实现了UI组件的最终位置的设置
	 */
	final void updateViewPosition() {
		// Subtracts the in-view touch offset so the point under the finger stays fixed; raw x 300
		// with mTouchX 40 places the window at 260.
		windowManagerParams.x = (int) (x - mTouchX);
		windowManagerParams.y = (int) (y - mTouchY);
		windowManager.updateViewLayout(mView, windowManagerParams); // 刷新位置
	}


    /*================================ API ===============================================*/

    /**
	    * 判斷是否显示了到桌面的悬浮按钮
     */
    public Boolean hasHandleViewShow() {
        return mView != null && mView.isShown();
    }

    /**
     * 隐藏界面
     */
    public void removeView() {
    	// Dismisses the popup before nulling it, then removes the button from the WindowManager.
    	// The nulled fields make hasMenuShow and hasHandleViewShow return false afterwards.
    	removeAllViews();
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
        	TalsaRenLogUtil.i(TAG, "设置floatView_popupwindow为dismiss.");
        	popupWindow.dismiss();
		}
        if( this.popupWindow != null ){
        	TalsaRenLogUtil.i(TAG, "设置floatView_popupwindow为null.");
        	popupWindow = null;
        	popupWindowLinearLayout = null;
        }
        if (mView != null) {
			Log.i(TAG, "removeWindowView");
            // Expects that show actually added the view, since the WindowManager only removes
            // views it holds.
            windowManager.removeView(this.mView);
            mHandleView = null;
            mView = null;
        }
    }

    /**
     * 将悬浮按钮添加到窗口
     */
    public void show(Context context) {
    	//设置flot窗口的属性
        windowManagerParams.type = -1;// 设置悬浮窗口类型
        windowManagerParams.format = PixelFormat.RGBA_8888;
        // 设置 flag 不获取焦点
        windowManagerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;//位置
        // 按坐标放置。
	    windowManagerParams.x = TalsaRenSharedPreferencesUtil.getFloatPoisitionX(mContext);//X轴
	    windowManagerParams.y = TalsaRenSharedPreferencesUtil.getFloatPoisitionY(mContext);//Y轴
        windowManagerParams.width = LayoutParams.WRAP_CONTENT;
        windowManagerParams.height = LayoutParams.WRAP_CONTENT;
        if( context != null ){
        	// The view is added only when the Activity is not finishing, and context must be an
        	// Activity.
        	if( !((Activity)context).isFinishing() ){//如果当前activity没有进行退出操作的时候
        		windowManager.addView(mView, windowManagerParams);
        	}
        }
    }

	/**
	 * 根据语言设置菜单布局
	 */
	private View createPopupView(ArrayList<Integer> idList) {
		// 设置popupWindow布局属性
		LayoutParams mLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    mLayout.gravity = Gravity.CENTER;
		//菜单外围LinearLayout
		popupWindowLinearLayout = new LinearLayout(getContext());
		popupWindowLinearLayout.setLayoutParams(mLayout);
		popupWindowLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		popupWindowLinearLayout.setPadding(0, 0, 0, 0);
	     // Without an idList, entries follow HashMap iteration order. With one, they follow idList
	     // order, and keys missing from dataList are skipped.
	     if( idList == null || idList.size() == 0){//如果idList是空或者size==0, 默认所有按钮
	         for (Map.Entry<Integer, TalsaRenMenuData> entry : dataList.entrySet()) {
	        	 TalsaRenMenuData data = entry.getValue();
	            if (data !=null) {
	                addMenuLayout(data);
	            }
	         }
	     } else {
	         for (int index = 0; index < idList.size(); index++) {
	             int key = idList.get(index);
	             TalsaRenMenuData data = dataList.get(key);
	             if (data !=null) {
	                 addMenuLayout(data);
	             }
	         }
	     }
		// 初始化PopupWindow
		popupWindowLinearLayout.setBackgroundResource(TalsaRenRescourceManage.rightMenuResource);
		popupWindow = new PopupWindow(popupWindowLinearLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(false);//要为popupWindow设置一个背景才有效
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Measured once with UNSPECIFIED specs to get the natural width of all entries; popupWidth
		// is not recomputed later.
		popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		popupWidth  = popupWindow.getContentView().getMeasuredWidth(); 
		Log.i(TAG, "popupMenu width=" + popupWidth);
		return popupWindowLinearLayout;
	}


}
