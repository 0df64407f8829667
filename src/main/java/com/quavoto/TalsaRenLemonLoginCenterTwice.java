/*
 * Shows the returning-user login dialog: it fills a text field with a saved account, offers a
 * drop-down of saved accounts plus an "other account" entry, and on the login button sends a
 * request chosen by that account's type. The dialog, its views and the selected person_* values
 * live in static fields shared by lemonLoginCenter, the popup's Handler, the click listeners and
 * the request callbacks. lemonLoginCenter has to run first, because initPopuWindow and the Handler
 * use the views it looks up. On success a callback stores the returned user id and sign in
 * TalsaRen statics, posts two messages to TalsaRen.TalsaRenHandler and writes the account back to
 * both local stores. Every outcome is reported to the caller's listener.
 */
package com.quavoto;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeno.TalsaRenDBHelper;
import com.iap.TalsaRenADPurchase;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.dialog.TalsaRenProgressDialogUtil;
import com.talsaren.android.utils.TalsaRenConnectionDetector;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.talsaren.android.utils.TalsaRenMyToast;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.quavoto.authorization.TalsaRenLemonBindAccount;
import com.quavoto.authorization.TalsaRenLemonRegist;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnFacebook;
import com.quavoto.authorization.TalsaRenLemonBtn.TalsaRenLemonBtnGooglePlus;
import com.quavoto.dao.TalsaRenPerson;
import com.quavoto.util.TalsaRenLemonLanguageManage;
import com.quavoto.util.TalsaRenSetImageLogo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * All state is static, so there is one login dialog per process, and each call to lemonLoginCenter
 * rebinds the shared views and listeners to the newest context.
 */
public class TalsaRenLemonLoginCenterTwice {
	private static final String TAG = "TalsaRenLemonLoginCenterTwice";

	/**
	 * Reused by lemonLoginCenter while non-null. It is set to null when deleting leaves only the
	 * "other" entry, so the next opening builds a fresh Dialog. The guest bind-account button
	 * dismisses it before switching flows.
	 */
	public static Dialog dialog;
	
	/**
	 * Shows the nick of the selected account. It turns red for guest and black for facebook,
	 * googleplus or, under "ko-kr", lemon. It is emptied when the account loaded from the store at
	 * opening is deleted.
	 */
	static TextView lemontextView;
	/**
	 * Icon beside the text. Only the drawable chosen for the account type is set, and it is
	 * cleared to colour 0 when the account loaded at opening is deleted.
	 */
	static ImageView EditTextImage;
	
	/**
	 * Anchor the drop-down opens under. Its measured width also becomes the popup width, and
	 * clicking it opens the list like the pull button.
	 */
	static RelativeLayout parent;
	/**
	 * Shared "register" button. For a guest account its label, background and click action switch
	 * to bind-account; for any other type it opens registration.
	 */
	static Button btnUserRegister;
	
	/**
	 * Type of the selected account ("lemon", "guest", "facebook", "googleplus" or "other"). It
	 * picks the request branch in the login listener; null means no account is selected.
	 */
	static String person_type;
	static String person_nick;
	static String person_name;
	/**
	 * For the facebook and googleplus branches this value is sent as access_token. For lemon it is
	 * sent as password, and the guest bind flow receives it at click time.
	 */
	static String person_pwd;
	/**
	 * user_id of the last record read into the text field when the dialog opened. Deletion
	 * compares against it to decide whether the field must be cleared.
	 */
	static String editText_userid;
	/**是否点下拉列表的三角形(开关)*/
	static boolean flag = false;
	/**
	 * Backing list for the drop-down adapter, rebuilt by initDatas on every opening. Handler
	 * messages refer to rows by position in this list.
	 */
	static ArrayList<TalsaRenPerson> mOriginalValues = new ArrayList<TalsaRenPerson>();
	/**弹出下拉框*/
	public static PopupWindow selectPopupWindow = null;
	
	/**
	 * Given the Handler and the list. The handler's case 1 and case 2 read "selIndex" and
	 * "delIndex" from message data, and case 2 calls notifyDataSetChanged after removing a row.
	 */
	static TalsaRenLemonOptionsAdapter optionsAdapter = null;
	/**下拉框的长度*/
	private static int pwidth;
	/**
	 * Inflated anew on each initPopuWindow call, so each opening gets a fresh list view.
	 */
	private static ListView listView = null;
	
	/**
	 * Created by initPopuWindow with the no-argument constructor, so it runs on the thread that
	 * built it. Its messages use the context passed to that call.
	 */
	private static  Handler handler;
	

	/**
	 * Rebuilds mOriginalValues from select_lemonaccount_Cursor: each row becomes a TalsaRenPerson.
	 * The method then appends a localized "other account" entry with empty name and password and
	 * no user_id. Any exception while reading goes to TalsaRenExceptionUtil.handle, and the
	 * other-account entry is still appended afterwards.
	 */
	private static void initDatas(Context context){
		mOriginalValues.clear();
		
		try {
			Cursor cursor =TalsaRen.db.select_lemonaccount_Cursor();
			// The inner while loop moves through every row on the first outer pass. Later outer
			// passes find moveToNext false and add nothing, so each row is read once.
			for (int i = 0; i < cursor.getCount()&& cursor!=null;i++)
			{
				while (cursor.moveToNext()) {
					// Column indexes are looked up by name, so the cursor must expose type, nick,
					// account, pwd and user_id.
					int index_type = cursor.getColumnIndex("type");
					int index_nick = cursor.getColumnIndex("nick");
					int index_name = cursor.getColumnIndex("account");
					int index_pwd  = cursor.getColumnIndex("pwd");
					int index_userid  = cursor.getColumnIndex("user_id");
					
					String type = cursor.getString(index_type);
					String nick = cursor.getString(index_nick);
					String name = cursor.getString(index_name);
					String pwd = cursor.getString(index_pwd);
					String user_id = cursor.getString(index_userid);
					
					Log.d(TAG, type);
					Log.d(TAG, nick);
					Log.d(TAG, name);
					Log.d(TAG, user_id);
					
					// This tests the currently selected person_type, not the row's own type.
					// Whatever account was loaded into the field decides the red colour.
					if(person_type.equals("guest")){
						lemontextView.setTextColor(Color.RED);
					}
					TalsaRenPerson person =null;
					person = new TalsaRenPerson();
					person.setType(type);
					person.setNick_name(nick);
					person.setName(name);
					person.setPwd(pwd);
					person.setUser_id(user_id);	
					mOriginalValues.add(person);
				}
			}
			// Closed only when reading finishes without an exception.
			cursor.close();

		}catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		// Added after the try block, so even when reading fails the list still holds at least this
		// entry. Deletion relies on that entry when it checks the list size.
		TalsaRenPerson person = null;
		person = new TalsaRenPerson();
		person.setType("other");
		// The nick is the localized label shown for the last drop-down row. The type "other"
		// matches none of the type checks in the handler.
		person.setNick_name(TalsaRenLemonLanguageManage.TalsaRenLanguageManageOtherAccountLogin(context));
		person.setName("");
		person.setPwd("");
		mOriginalValues.add(person);
	}
	
/**
 * 设置下拉狂数据
 */
	private static void initPopuWindow(Context context) {
		// Needs lemonLoginCenter to have set parent, lemontextView, EditTextImage and
		// btnUserRegister first, since the handler and the width measurement use them.
		initDatas(context);
		// Case 1 applies a selection from the list and case 2 asks to confirm a deletion. Both
		// read the row position from msg.getData().
		handler  = new Handler(){
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				switch (msg.what) {
				case 1:
					// The position of the row tapped in mOriginalValues. The selected person_*
					// fields are copied from that row, so the next login click uses them.
					int selIndex = data.getInt("selIndex");
					lemontextView.setText(mOriginalValues.get(selIndex).getNick_name());
					person_type = mOriginalValues.get(selIndex).getType();
					person_nick = mOriginalValues.get(selIndex).getNick_name();
					person_name = mOriginalValues.get(selIndex).getName();
					person_pwd = mOriginalValues.get(selIndex).getPwd();
					// Dismissing triggers the OnDismissListener set in lemonLoginCenter, which
					// restores the down arrow and resets flag.
					selectPopupWindow.dismiss();
					// Only under "ko-kr" do lemon and guest get the head icon and a colour here.
					// In other languages those types keep whatever icon and colour were already
					// set.
					if (TalsaRen.LANG.equals("ko-kr")) {
						if(person_type.equals("lemon")){
							lemontextView.setTextColor(Color.BLACK);
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
						}
						if(person_type.equals("guest")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
							lemontextView.setTextColor(Color.RED);
						}
					}
					if(person_type.equals("facebook")){
						lemontextView.setTextColor(Color.BLACK);
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_facebook_icon"));
					}
					if(person_type.equals("googleplus")){
						lemontextView.setTextColor(Color.BLACK);
						EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_google_icon"));
					}
					
						
					
					TalsaRenLogUtil.i(TAG, "此时textview上类型："+person_type);
					// Guest selection: the button becomes bind-account. Clicking it dismisses the
					// login dialog and starts binding with person_pwd as read at click time, not
					// as it was when the listener was attached.
					if(person_type.equals("guest")){
						btnUserRegister.setTextColor(Color.WHITE);
						btnUserRegister.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_fastlogin_selector"));
						TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, btnUserRegister);
						btnUserRegister.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
									
									dialog.dismiss();
									TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener,person_pwd);
								
							}
						});
					}else{
						// Non-guest selection: only the text colour, label and listener change;
						// the background is left as it is.
						btnUserRegister.setTextColor(Color.WHITE);
						TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);
						btnUserRegister.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								TalsaRenLemonRegist.TalsaRenLemonRegist(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
							}
						});
					}
						
					
					break;
				case 2:
					
					// Deletion is confirmed first, and nothing is removed until the positive
					// button is pressed.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(TalsaRenLemonLanguageManage.TalsaRenLanguageManageDelAccount(context));
					builder.setPositiveButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageOK(context), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							
								// Read from the Bundle captured when the message was handled, so
								// it is the position tapped at that time.
								int delIndex = data.getInt("delIndex");
								TalsaRenLogUtil.i(TAG, "要删除的对应userid："+mOriginalValues.get(delIndex).getUser_id());
								// The account is removed by user_id from both stores, so it leaves
								// the drop-down and can no longer be loaded into the field at the
								// next opening.
								TalsaRen.db.delete_lemonaccount(mOriginalValues.get(delIndex).getUser_id());
								TalsaRen.db.delete_lemonaccountTwice(mOriginalValues.get(delIndex).getUser_id());
								
								// If the deleted account is the one loaded into the field at
								// opening, the field, icon and person_type are cleared. That
								// empties the field and triggers the reselection below.
								if(mOriginalValues.get(delIndex).getUser_id().equals(editText_userid)){
									lemontextView.setText("");
									person_type = null;
									EditTextImage.setBackgroundColor(0);
								}
									
								// The row is removed before the adapter is notified, so the
								// visible list shifts up by one immediately.
								mOriginalValues.remove(delIndex);
								optionsAdapter.notifyDataSetChanged();
								// With the field empty, the first remaining row is selected.
								// Example: list [A, B, other], A loaded at opening and deleted →
								// list [B, other], and B becomes the selected account.
								if(lemontextView.getText().equals("") || lemontextView.getText().equals(null)){
									person_nick = mOriginalValues.get(0).getNick_name();
									person_type = mOriginalValues.get(0).getType();
									person_name = mOriginalValues.get(0).getName();
									person_pwd = mOriginalValues.get(0).getPwd();
									lemontextView.setText(person_nick);
									selectPopupWindow.dismiss();
									if (TalsaRen.LANG.equals("ko-kr")) {
										if(person_type.equals("lemon")){
											lemontextView.setTextColor(Color.BLACK);
											EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
										}
										if(person_type.equals("guest")){
											lemontextView.setTextColor(Color.RED);
											EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
										}												
									}
										
									if(person_type.equals("facebook")){
										EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_facebook_icon"));
										lemontextView.setTextColor(Color.BLACK);
									}
									if(person_type.equals("googleplus")){
										EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_google_icon"));
										lemontextView.setTextColor(Color.BLACK);
									}
									if(person_type.equals("guest")){
										btnUserRegister.setTextColor(Color.WHITE);
										btnUserRegister.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_fastlogin_selector"));
										TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, btnUserRegister);
									}else{
										TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);
									}
									if(person_type.equals("guest")){
										btnUserRegister.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												
													dialog.dismiss();
													TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener,person_pwd);
												
											}
										});
									}else{
										btnUserRegister.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												TalsaRenLemonRegist.TalsaRenLemonRegist(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
											}
										});
									}
								}
									
								TalsaRenLogUtil.i(TAG, "列表长度："+mOriginalValues.size());
								// A size of 1 means only the other-account entry remains. Example:
								// [A, other], delete A → size 1, so the popup and login dialog
								// close and the first-time login center opens instead.
								if(mOriginalValues.size()==1){
									selectPopupWindow.dismiss();
									dialog.dismiss();
									// Cleared so that lemonLoginCenter builds a new Dialog instead
									// of reusing the dismissed one.
									dialog = null;
									TalsaRenLemonLoginCenterFirst.lemonLoginCenterFirst(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
								}
							
							
						}
					});
				// Cancel only closes the confirmation, and the list is left unchanged.
				builder.setNegativeButton(TalsaRenLemonLanguageManage.TalsaRenLanguageManageClosePageCancel(context), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							
						}
					});
					

					// This local is declared after the positive-button listener, so
					// dialog.dismiss() and dialog = null inside that listener still refer to the
					// static login dialog.
					AlertDialog dialog = builder.create();
					dialog.show();
					break;
				default:
					break;
				}
			}
			
		};
		
		// measure(0, 0) passes UNSPECIFIED in both directions, giving the anchor's natural width
		// before layout. That width becomes the popup width, and the height is fixed at 320 px.
		parent.measure(0, 0);
		
		int parent_width = parent.getMeasuredWidth();
		TalsaRenLogUtil.i(TAG, "parent_width:"+parent_width);
		pwidth = parent_width;
		
		// Context must be an Activity, because its layout inflater is taken by cast.
		View view = ((Activity)context).getLayoutInflater().inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_talsaren_options"), null);
		listView =(ListView) view.findViewById(TalsaRenRhelper.getIdResIDByName(context, "list"));
		
		listView.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_listskin"));
		//初始化适配器
		optionsAdapter =new TalsaRenLemonOptionsAdapter(context, handler,mOriginalValues);
		listView.setAdapter(optionsAdapter);
		
		
		// A new window each time, so it shows this opening's list and adapter.
		selectPopupWindow = new PopupWindow(view,pwidth,320,true);
		TalsaRenLogUtil.i(TAG, "slectwindow_width:"+selectPopupWindow.getWidth());
		
		// A background drawable is set along with outside-touchable, so touches outside the popup
		// dismiss it.
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());//设置空白背景		
		
		
	}
	
	/**
	 * Entry point that opens the dialog. It picks the account shown in the field, wires the
	 * drop-down and builds the login click handler. Later results go to ilemonLoginCenterListener,
	 * while the bind and register buttons use TalsaRenLemonLoginCenter.ilemonLoginCenterListener.
	 */
	public static void lemonLoginCenter(final Context context,final TalsaRen.ILemonLoginCenterListener ilemonLoginCenterListener) {
		// The static dialog is reused across calls and only created while it is null. The "ko-kr"
		// branch below sets its layout on each call.
		if (dialog == null) {
			// Dialog 背景完全透明处理需要修改style文件
			dialog = new Dialog(context,context.getResources().getIdentifier("Translucent_NoTitle", "style",context.getPackageName()));
			TalsaRenLogUtil.i("Dialog", dialog+"");
		}
		// Back cannot dismiss the dialog, so it stays until a login, bind or the single-entry
		// deletion path closes it.
		dialog.setCancelable(false);
		// Under "ko-kr" the layout is set here and its facebook and google buttons start their
		// login flows with the caller's listener.
		if (TalsaRen.LANG.equals("ko-kr")) {
			dialog.setContentView(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_root_twice"));
			Button facebookBtn = (Button)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonfacebooklogin"));
			Button googleBtn = (Button)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemongooglelogin"));
			ImageView ImageLogo = (ImageView)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "root1_logo"));
			ImageLogo.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps__headimage"));
			TalsaRenSetImageLogo.setViewHeightAndWidth(context, ImageLogo);
			facebookBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TalsaRenLemonBtnFacebook.TalsaRenLemonbtnfacebook(context, ilemonLoginCenterListener);
				}
			});
			googleBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TalsaRenLemonBtnGooglePlus.TalsaRenLemonbtngoogleplus(context, ilemonLoginCenterListener);
				}
			});
		}
		
		

		// All views are found by resource name through TalsaRenRhelper, so the layout must use
		// these exact ids.
		lemontextView = (TextView)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonTwiceEditTextInput"));
		
		parent=(RelativeLayout) dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "parent"));
		EditTextImage = (ImageView)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "editTextImage"));
		final Button pullButton = (Button)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonbtnpull"));
		final Button loginButton = (Button)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonlogin"));
		btnUserRegister = (Button)dialog.findViewById(TalsaRenRhelper.getIdResIDByName(context, "lemonregist"));
		TalsaRenLemonLanguageManage.TalsaRenLanguageManageLogin(context, loginButton);
		lemontextView.setPadding(10, 12, 0, 8);
		// Both stores are counted and closed first. The counts only decide which store fills the
		// text field.
		Cursor cursor_acount = TalsaRen.db.select_lemonaccount();
		Cursor cursor = TalsaRen.db.select_lemonaccountTwice_Cursor();
		TalsaRenLogUtil.i(TAG, "editText中数据："+cursor.getCount());
		TalsaRenLogUtil.i(TAG, "下拉列表中数据："+cursor_acount.getCount());
		int count_acount = 0;
		if(cursor_acount != null){
			count_acount = cursor_acount.getCount();
		}
		int count = 0;
		if(cursor != null){
			count = cursor.getCount();
		}
		cursor_acount.close();
		cursor.close();
		TalsaRenLogUtil.i(TAG, "editText中数据数量："+count);
		TalsaRenLogUtil.i(TAG, "下拉列表中数据数量："+count_acount);
		// Records from select_lemonaccountTwice_Cursor take priority. Each row overwrites the
		// field and person_*, so with two rows the second row's nick is shown and used.
		if(count!=0){
			try {
				Cursor cursor_twice =TalsaRen.db.select_lemonaccountTwice_Cursor();
				for (int i = 0; i < cursor_twice.getCount()&& cursor_twice!=null;i++)
				{
					while (cursor_twice.moveToNext()) {
						int index_type = cursor_twice.getColumnIndex("type");
						int index_nick = cursor_twice.getColumnIndex("nick");
						int index_name = cursor_twice.getColumnIndex("account");
						int index_pwd  = cursor_twice.getColumnIndex("pwd");
						int index_userid  = cursor_twice.getColumnIndex("user_id");
						String type = cursor_twice.getString(index_type);
						String nick = cursor_twice.getString(index_nick);
						String name = cursor_twice.getString(index_name);
						String pwd = cursor_twice.getString(index_pwd);
						// Kept so deletion can tell whether the removed account is the one shown
						// in the field.
						editText_userid = cursor_twice.getString(index_userid);
						Log.d(TAG, "edittext:"+type);
						Log.d(TAG, "edittext:"+nick);
						Log.d(TAG, "edittext:"+name);
						Log.d(TAG, "edittext:"+editText_userid);
						
						if(type.equals("guest")){
							lemontextView.setTextColor(Color.RED);
						}
						lemontextView.setText(nick);
						if (TalsaRen.LANG.equals("ko-kr")) {
							if(type.equals("lemon")){
								EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
							}
							if(type.equals("guest")){
								EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
							}
						}
						if(type.equals("facebook")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_facebook_icon"));
						}
						if(type.equals("googleplus")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_google_icon"));
						}
						
						// Guest rows switch the register button to bind-account, with white text
						// and the fast-login background; other rows get the register label.
						if(type.equals("guest") && !type.equals(null)){
							btnUserRegister.setTextColor(Color.WHITE);
							btnUserRegister.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_fastlogin_selector"));
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, btnUserRegister);
						}else{
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);
						}
						if(type.equals("guest")){
							btnUserRegister.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
										dialog.dismiss();
										TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener,person_pwd);
									
								}
							});
						}else{
							btnUserRegister.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									TalsaRenLemonRegist.TalsaRenLemonRegist(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
								}
							});
						}
						
						// These values make a login click without a drop-down pick go to the
						// account shown in the field.
						person_type = type;
						person_name = name;
						person_nick = nick;
						person_pwd  = pwd;
						TalsaRenLogUtil.i(TAG, "进入1");
						TalsaRenLogUtil.i(TAG, "person_type:"+person_type);
					}
				}
				cursor_twice.close();

			}catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}
			
		}else if(count==0 && count_acount!=0){
			try {
				Cursor cursor_acounts = TalsaRen.db.select_lemonaccount();
				for (int i = 0; i < cursor_acounts.getCount()&& cursor_acounts!=null;i++)
				{
					while (cursor_acounts.moveToNext()) {
						int index_type = cursor_acounts.getColumnIndex("type");
						int index_nick = cursor_acounts.getColumnIndex("nick");
						int index_name = cursor_acounts.getColumnIndex("account");
						int index_pwd  = cursor_acounts.getColumnIndex("pwd");
						int index_userid  = cursor_acounts.getColumnIndex("user_id");
						String type = cursor_acounts.getString(index_type);
						String nick = cursor_acounts.getString(index_nick);
						String name = cursor_acounts.getString(index_name);
						String pwd = cursor_acounts.getString(index_pwd);
						editText_userid = cursor_acounts.getString(index_userid);
						Log.d(TAG, "输入框中没有数据，现在从下拉列表数据表中取数据");
						Log.d(TAG, "edittext:"+type);
						Log.d(TAG, "edittext:"+nick);
						Log.d(TAG, "edittext:"+name);
						Log.d(TAG, "edittext:"+editText_userid);
						
						
						if(type.equals("guest")){
							lemontextView.setTextColor(Color.RED);
						}
						lemontextView.setText(nick);
						if (TalsaRen.LANG.equals("ko-kr")) {
							if(type.equals("lemon")){
								EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
							}
							if(type.equals("guest")){
								EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_login_head"));
							}
						}
						if(type.equals("facebook")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_facebook_icon"));
						}
						if(type.equals("googleplus")){
							EditTextImage.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_google_icon"));
						}
						if(type.equals("guest") && !type.equals(null)){
							btnUserRegister.setTextColor(Color.WHITE);
							btnUserRegister.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_funapps_fastlogin_selector"));
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageBindAccount(context, btnUserRegister);
						}else{
							TalsaRenLemonLanguageManage.TalsaRenLanguageManageRegist(context, btnUserRegister);
						}
						if(type.equals("guest")){
							btnUserRegister.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									
										dialog.dismiss();
										TalsaRenLemonBindAccount.TalsaRenLemonBindAccount(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener,person_pwd);
									
								}
							});
						}else{
							btnUserRegister.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									TalsaRenLemonRegist.TalsaRenLemonRegist(context, TalsaRenLemonLoginCenter.ilemonLoginCenterListener);
								}
							});
						}
						
						person_type = type;
						person_name = name;
						person_nick = nick;
						person_pwd  = pwd;
						TalsaRenLogUtil.i(TAG, "进入2");
						TalsaRenLogUtil.i(TAG, "person_type:"+person_type);
						
						
					}
				}
				cursor_acounts.close();
				
			}catch (Exception e) {
				TalsaRenExceptionUtil.handle(e);
			}
			
		}
		
		// The arrow starts pointing down. flag is false, so the first click opens the list.
		pullButton.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_downpull"));
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown only while the Activity is not finishing, to avoid showing a window
		// for a closing Activity.
		if(!((Activity)context).isFinishing()||context==null){
			dialog.show();
		}
			
		// Runs after the views are found and the field is filled. The drop-down is rebuilt from
		// the store on each opening, and its handler sees the person_type chosen above.
		initPopuWindow(context);
		
		// Whatever closes the popup (a pick, a deletion or an outside touch) restores the down
		// arrow and sets flag false, so the next tap can open it again.
		selectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				pullButton.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_downpull"));
				selectPopupWindow.dismiss();
				flag = false;
			}
		});

		// The pull button and the anchor share one rule: they open the list only while flag is
		// false, and flag stays true until the popup is dismissed.
		pullButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TalsaRenLogUtil.i(TAG, "v.getId()");
				TalsaRenLogUtil.i(TAG, v.getId()+"");
				TalsaRenLogUtil.i(TAG, "down:"+TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_downpull"));
				TalsaRenLogUtil.i(TAG, "up:"+TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_uppull"));
				if(!flag){
					TalsaRenLogUtil.i(TAG, "此时向上");
					pullButton.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_uppull"));
					
				
					// The offset of -5 px pulls the list up by 5 px so it overlaps the anchor's
					// bottom edge.
					selectPopupWindow.showAsDropDown(parent, 0, -5);
					flag = true;
				}
			}
		});
		parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TalsaRenLogUtil.i(TAG, "v.getId()");
				TalsaRenLogUtil.i(TAG, v.getId()+"");
				TalsaRenLogUtil.i(TAG, "down:"+TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_downpull"));
				TalsaRenLogUtil.i(TAG, "up:"+TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_uppull"));
				if(!flag){
					
					TalsaRenLogUtil.i(TAG, "此时向上");
					pullButton.setBackgroundResource(TalsaRenRhelper.getDrawableResIDByName(context, "com_talsaren_tw_uppull"));
					
				
					selectPopupWindow.showAsDropDown(parent, 0, -5);
					flag = true;
				}
			}
		});


	

	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	    View loginPopup = inflater.inflate(TalsaRenRhelper.getLayoutResIDByName(context, "com_funapps_skinlayout_login"), null);
	    
	    final PopupWindow loginMsgPopupWindow = new PopupWindow(loginPopup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
	    loginMsgPopupWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
	    loginMsgPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	    // Login flow: with no connection it only shows a toast. Otherwise it starts the progress
	    // dialog, loads a default account if none is selected, and sends one async POST chosen by
	    // person_type and person_name. Each callback stops the progress dialog and reports to the
	    // listener.
	    View.OnClickListener loginListener = new View.OnClickListener() {

			public void onClick(View v) {
				TalsaRenLogUtil.i(TAG, "person_type1:"+person_type);
				TalsaRenConnectionDetector cd = new TalsaRenConnectionDetector(context);
				Boolean isInternetPresent = cd.isConnectingToInternet();
				if (!isInternetPresent) {
					TalsaRenLogUtil.i(TAG, "当前网络不通，请检查网络");
					TalsaRenMyToast.showMessage(context,TalsaRenLemonLanguageManage.TalsaRenLanguageManageNetWrokIsError(context));
				} else {
					TalsaRenProgressDialogUtil.getInstance().startProgressDialog(context);
						
						// person_type is null after the account in the field was deleted without a
						// reselection. The default comes from select_lemonaccountTwiceNick through
						// the map keys type, nick, name and pwd.
						if(person_type==null){
							
							HashMap<String, String> info = new HashMap<String, String>();
							info = TalsaRen.db.select_lemonaccountTwiceNick();
							person_type = info.get("type");
							person_nick = info.get("nick");
							person_name = info.get("name");
							person_pwd = info.get("pwd");
							TalsaRenLogUtil.i(TAG, "默认："+person_type);
							TalsaRenLogUtil.i(TAG, "默认："+person_nick);
							TalsaRenLogUtil.i(TAG, "默认："+person_name);
							
						}
						TalsaRenLogUtil.i(TAG, "person_type2:"+person_type);
						if(person_type!=null){
						if(lemontextView.getText().toString().trim()==null){
							TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
						}
						// A lemon account whose name is "guest" skips this branch and goes to the
						// guest branch below.
						if(person_type.equals("lemon") && !person_name.equals("guest")){
							
			    			Bundle bundle = new Bundle();
			    			bundle.putString("username", person_name);
			    			bundle.putString("password", person_pwd);
			    			
			    			// udid is the device id when one is available, otherwise the MAC
			    			// address.
			    			if(TalsaRenUtil.getLocalDeviceId(context) != null){
			    				bundle.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
			    			}else{
			    				bundle.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
			    			}
			    			bundle.putString("udid2", TalsaRen.LMGooggleID);
			    			bundle.putString("product_id",TalsaRen.GAME_ID);
			    			bundle.putString("union_id",TalsaRen.UNION_ID);	
			    			bundle.putString("child_union_id",TalsaRen.UNION_SUB_ID);
			    			bundle.putString("game_code",TalsaRen.GAMECODE);
							bundle.putString("v","Android2.0.2");
							
							// Exceptions are reported as codes with an empty response: -4 for a
							// malformed URL, -2 for an IO error and -3 for a file not found.
							TalsaRen.asyncRequest(TalsaRen.API_LOGIN_URL, bundle, "POST", new TalsaRen.IRequestListener() {
								
								public void onMalformedURLException(MalformedURLException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									ilemonLoginCenterListener.onComplete("login", -4, e.getMessage(),"");
								}
								
								public void onIOException(IOException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									ilemonLoginCenterListener.onComplete("login", -2, e.getMessage(),"");
								}
								
								public void onFileNotFoundException(FileNotFoundException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									ilemonLoginCenterListener.onComplete("login", -3, e.getMessage(),"");
								}
								
								public void onComplete(int code, String msg, String response) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									if (code == 0) {
										TalsaRenADPurchase.adLogin(context);
										// Both handler messages are posted before the response is
										// parsed, so they go out even if parsing fails later.
										Message msg_dialog = new Message();
										msg_dialog.what = 2;
										msg_dialog.obj = dialog;
										TalsaRen.TalsaRenHandler.sendMessage(msg_dialog);
										Message msg_context = new Message();
										msg_context.what = 7;
										msg_context.obj = context;
										TalsaRen.TalsaRenHandler.sendMessage(msg_context);
										
										JSONObject result;
										try {
											// The user_id and sign from the response become the
											// process-wide login id and token, and the raw
											// response is kept in LOGIN_AUTH_DATA.
											result = TalsaRenUtil.parseJson(response);
											String lemonuserid = result.getString("user_id");
											String lemontoken  = result.getString("sign");
											TalsaRen.LOGIN_AUTH_USERID = lemonuserid;
											TalsaRen.LOGIN_AUTH_TOKEN  = lemontoken;
											TalsaRen.LOGIN_AUTH_DATA   = response;
											
											// Account-list write: if isHaveLemonColumn(id) is true
											// and isHaveLemonColumnName(name) is false, update; if
											// both are true, insert; if isHaveLemonColumn is
											// false, update.
											if (TalsaRen.db.isHaveLemonColumn(lemonuserid)) {
												if (!TalsaRen.db.isHaveLemonColumnName(person_name)) {
													TalsaRen.db.updateLemonData(
													"lemon",
													person_name,
													person_name, 
													person_pwd,
													lemonuserid);
												} else {
													TalsaRen.db .insert_lemonaccount_pwd(
													"lemon",
													person_name,
													person_name,
													person_pwd,
													lemonuserid);
												}
											} else if (!TalsaRen.db.isHaveLemonColumn(lemonuserid)) {
												TalsaRen.db.updateLemonData(
													"lemon",
													person_name,
													person_name,
													person_pwd,
													lemonuserid);
											}
											// The store lemonLoginCenter reads first gets this
											// account: insert when it is empty, otherwise update.
											if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0) 
													{
	
												TalsaRen.db .insert_lemonaccount_pwdTwice(
													"lemon",
													person_name,
													person_name, 
													person_pwd,
													lemonuserid);
											} else {
												TalsaRen.db.updateLemonDataTwice(
													"lemon",
													person_name,
													person_name,
													person_pwd,
													lemonuserid);
											}
										}catch (Exception e) {
											TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
											TalsaRenUtil.logd(TAG,":Parse Json error:" + e.getMessage());
										}
									} else {
										TalsaRenMyToast.showMessage(context, msg);
									}
									
									// Called once per response, success or not, after any toast.
									ilemonLoginCenterListener.onComplete("login", code, msg, response);
									
								}
							});
							
							
						}else if(person_type.equals("guest") || (person_type.equals("lemon")&&person_name.equals("guest"))){
								
								
							
							// The same id that is sent as mob_id is also fed into the sign.
							String thirdparty_mobid="";
							Bundle bundle1 = new Bundle();
							
							if(TalsaRenUtil.getLocalDeviceId(context) != null){
								bundle1.putString("mob_id", TalsaRenUtil.getLocalDeviceId(context));
								thirdparty_mobid = TalsaRenUtil.getLocalDeviceId(context);
							}else{
								bundle1.putString("mob_id", TalsaRenUtil.getLocalMacAddress(context));
								thirdparty_mobid = TalsaRenUtil.getLocalMacAddress(context);
							}
							
							bundle1.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
			    			if(TalsaRenUtil.getLocalDeviceId(context) != null){
			    				bundle1.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
			    			}else{
			    				bundle1.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
			    			}
			    			bundle1.putString("udid2", TalsaRen.LMGooggleID);
			    			bundle1.putString("product_id",TalsaRen.GAME_ID);
			    			bundle1.putString("union_id",TalsaRen.UNION_ID);	
			    			bundle1.putString("child_union_id",TalsaRen.UNION_SUB_ID);
							bundle1.putString("game_code",TalsaRen.GAMECODE);
							bundle1.putString("clientVersion","Android2.0.2");
							// The sign is the md5 of the mob id, GAMECODE and KEY concatenated in
							// that order. The facebook and googleplus branches use person_name in
							// place of the mob id.
							bundle1.putString("sign",TalsaRenUtil.md5(thirdparty_mobid+TalsaRen.GAMECODE+TalsaRen.KEY));
							TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, bundle1, "POST", new TalsaRen.IRequestListener() {
								
								public void onMalformedURLException(MalformedURLException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									ilemonLoginCenterListener.onComplete("guest", -4, e.getMessage(),"");
								}
								
								public void onIOException(IOException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									ilemonLoginCenterListener.onComplete("guest", -2, e.getMessage(),"");
								}
								
								public void onFileNotFoundException(FileNotFoundException e) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									ilemonLoginCenterListener.onComplete("guest", -3, e.getMessage(),"");
								}
								
								public void onComplete(int code, String msg, String response) {
									TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									if (code == 0) {
										TalsaRenADPurchase.adLogin(context);
										
										
										// Only guest success reports the automatic-registration
										// action to the ads tracker.
										TalsaRenAdstrack.get_adsTrack(context,TalsaRen.GAME_ID,TalsaRen.UNION_ID,TalsaRen.ActionNameAutoRegist);
										
										Message msg_dialog = new Message();
										msg_dialog.what = 2;
										msg_dialog.obj = dialog;
										TalsaRen.TalsaRenHandler.sendMessage(msg_dialog);
										Message msg_context = new Message();
										msg_context.what = 7;
										msg_context.obj = context;
										TalsaRen.TalsaRenHandler.sendMessage(msg_context);
										
										JSONObject result;
										try {
											result = TalsaRenUtil.parseJson(response);
											String lemonuserid = result.getString("user_id");
											String lemontoken  = result.getString("sign");
											TalsaRen.LOGIN_AUTH_USERID = lemonuserid;
											TalsaRen.LOGIN_AUTH_TOKEN  = lemontoken;
											TalsaRen.LOGIN_AUTH_DATA = response;
											
											// A need_bind value that is not numeric throws
											// NumberFormatException, which the catch below only
											// logs.
											int  need_bind  = Integer.parseInt(result.getString("need_bind"));
											// need_bind 0: the account is saved with type "lemon",
											// the server's user_name as nick and "guest" as
											// account name, so the next login goes back through
											// the guest branch.
											if (need_bind == 0) {
												
												String name = result.getString("user_name");
												if (TalsaRen.db.isHaveLemonColumn(lemonuserid)) {
													// For need_bind 0 the choice depends on two checks.
													// If isHaveLemonColumn(id) is true,
													// updateLemonDataGuest runs when
													// isHaveLemonColumnTypeGuest("guest") is false and
													// insert runs when it is true. Otherwise
													// updateLemonData runs.
													if (!TalsaRen.db.isHaveLemonColumnTypeGuest("guest")) {
														TalsaRen.db.updateLemonDataGuest(
																"lemon",
																name,
																"guest",
																TalsaRen.LOGIN_AUTH_TOKEN,
																lemonuserid);
														TalsaRenLogUtil.i(TAG, "11111111");
													} else {
														TalsaRen.db.insert_lemonaccount_pwd(
																"lemon",
																name,
																"guest",
																TalsaRen.LOGIN_AUTH_TOKEN,
																lemonuserid);
														TalsaRenLogUtil.i(TAG, "2222222");
													}
												} else if (!TalsaRen.db
														.isHaveLemonColumn(lemonuserid)) {
													TalsaRenLogUtil.i(TAG, "33333333");
													TalsaRen.db.updateLemonData(
															"lemon",
															name,
															"guest",
															TalsaRen.LOGIN_AUTH_TOKEN,
															lemonuserid);
												}
												
												if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0) {
													TalsaRenLogUtil.i(TAG, "4444444");
													TalsaRen.db.insert_lemonaccount_pwdTwice(
															"lemon",
															name,
															"guest",
															TalsaRen.LOGIN_AUTH_TOKEN,
															lemonuserid);
												} else {
													TalsaRenLogUtil.i(TAG, "555555555");
													TalsaRen.db.updateLemonDataTwice(
															"lemon",
															name,
															"guest",
															TalsaRen.LOGIN_AUTH_TOKEN,
															lemonuserid);
												}
											} else {
												
												// Otherwise a display name is built from a language
												// prefix plus the user id. Example: LANG "zh-tw" and
												// user id 123 give "遊客123"; any language other than
												// the four Chinese tags gives "Guest123".
												String guestname="";
												StringBuilder sbGuest = new StringBuilder();
												if (TalsaRen.LANG.equals("zh-cn") || TalsaRen.LANG.equals("zh-sg"))   
												{
													 sbGuest.append("游客")
													
														.append(lemonuserid);
												 }
												else if(TalsaRen.LANG.equals("zh-tw") || TalsaRen.LANG.equals("zh-tw2"))   
												{
													 sbGuest.append("遊客")
													
														.append(lemonuserid);
												 }
												else
												{
													 sbGuest.append("Guest")
													
														.append(lemonuserid);
												}
 
											guestname=sbGuest.toString();
											// The same insert-or-update choice as for need_bind 0,
											// but stored with type "guest" and the built name.
											if (TalsaRen.db.isHaveLemonColumn(lemonuserid)) {
												if (!TalsaRen.db.isHaveLemonColumnTypeGuest("guest")) {
													TalsaRen.db.updateLemonDataGuest(
															"guest",
															guestname,
															"guest",
															TalsaRen.LOGIN_AUTH_TOKEN,
															lemonuserid);
												  } else {
													TalsaRen.db.insert_lemonaccount_pwd(
															"guest",
															guestname,
															"guest",
															TalsaRen.LOGIN_AUTH_TOKEN,
															lemonuserid);
												}
											} else if (!TalsaRen.db.isHaveLemonColumn(lemonuserid)) {
												TalsaRen.db.updateLemonData(
														"guest",
														guestname,
														"guest",
														TalsaRen.LOGIN_AUTH_TOKEN,
														lemonuserid);
											}
											if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0)
												{
												TalsaRen.db.insert_lemonaccount_pwdTwice(
														"guest",
														guestname,
														"guest",
														TalsaRen.LOGIN_AUTH_TOKEN,
														lemonuserid);
											} else {
												TalsaRen.db.updateLemonDataTwice(
														"guest",
														guestname,
														"guest",
														TalsaRen.LOGIN_AUTH_TOKEN,
														lemonuserid);
												    }
											     }
												
											   } catch (Exception e) {
													TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
													TalsaRenUtil.logd(TAG,":Parse Json error:" + e.getMessage());
										       }
										     } else {
										    	 TalsaRenMyToast.showMessage(context, msg);
										     }
										
											ilemonLoginCenterListener.onComplete("guest", code, msg, response);
										}
									});
								
							
						}else if(person_type.equals("facebook")){
							
								
							
							Bundle bundle2 = new Bundle();
							bundle2.putString("mob_id",person_name);
			    			bundle2.putString("access_token",person_pwd);
			    			bundle2.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
			    			bundle2.putString("expand_mark","facebook");
			    			bundle2.putString("udid2", TalsaRen.LMGooggleID);
			    			bundle2.putString("product_id",TalsaRen.GAME_ID);
			    			bundle2.putString("union_id",TalsaRen.UNION_ID);	
			    			bundle2.putString("child_union_id",TalsaRen.UNION_SUB_ID);
							bundle2.putString("game_code",TalsaRen.GAMECODE);
							bundle2.putString("v","Android2.0.2");
							bundle2.putString("sign", TalsaRenUtil.md5(person_name+TalsaRen.GAMECODE+TalsaRen.KEY));
								
								TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, bundle2, "POST", new TalsaRen.IRequestListener() {
									
									public void onMalformedURLException(MalformedURLException e) {
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										ilemonLoginCenterListener.onComplete("facebook", -4, e.getMessage(),"");
									}
									
									public void onIOException(IOException e) {
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										ilemonLoginCenterListener.onComplete("facebook", -2, e.getMessage(),"");
									}
									
									public void onFileNotFoundException(FileNotFoundException e) {
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										ilemonLoginCenterListener.onComplete("facebook", -3, e.getMessage(),"");
									}
									
									public void onComplete(int code, String msg, String response) {
										TalsaRenLogUtil.i(TAG, "code:"+code);
										TalsaRenLogUtil.i(TAG, "msg:"+msg);
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										if (code == 0) {
											TalsaRenADPurchase.adLogin(context);
											Message msg_dialog = new Message();
											msg_dialog.what = 2;
											msg_dialog.obj = dialog;
											TalsaRen.TalsaRenHandler.sendMessage(msg_dialog);
											Message msg_context = new Message();
											msg_context.what = 7;
											msg_context.obj = context;
											TalsaRen.TalsaRenHandler.sendMessage(msg_context);
											
											JSONObject result;
											try {
												// Parsed with JSONObject directly. A bad response
												// only stops the progress dialog, and the listener
												// still gets code 0.
												result = new JSONObject(response);
												String lemonuserid = result.getString("user_id");
												String lemontoken  = result.getString("sign");
												TalsaRen.LOGIN_AUTH_USERID  = lemonuserid;
												TalsaRen.LOGIN_AUTH_TOKEN   = lemontoken;
												TalsaRen.LOGIN_AUTH_DATA = response;
												
												// Here an insert runs when isHaveLemonColumn(id) is
												// true and an update when it is false. The values
												// stored come from the selected person_* fields, not
												// from the response.
												if (TalsaRen.db.isHaveLemonColumn(lemonuserid)) {
													TalsaRen.db.insert_lemonaccount_pwd(
													"facebook",
													person_nick,
													person_name,
													person_pwd,
													lemonuserid);
												} else if (!TalsaRen.db.isHaveLemonColumn(lemonuserid)) {
													TalsaRen.db.updateLemonData(
														"facebook",
														person_nick,
														person_name,
														person_pwd,
														lemonuserid);
												}
												if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0) {
													TalsaRen.db.insert_lemonaccount_pwdTwice(
															"facebook",
															person_nick,
															person_name,
															person_pwd,
															lemonuserid);
												} else {
													TalsaRen.db.updateLemonDataTwice(
														"facebook",
														person_nick,
														person_name, 
														person_pwd,
														lemonuserid);
											   }
											}catch (Exception e) {
												TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
									    }
									   }
										// A non-zero code shows no toast here; it goes straight to
										// the listener.
										ilemonLoginCenterListener.onComplete("facebook", code, msg, response);
									}
									
								
							
							
						});
						}else if(person_type.equals("googleplus")){
								
							// Same request and storage as the facebook branch with expand_mark
							// "googleplus". This branch passes parse errors to
							// TalsaRenExceptionUtil and shows a toast on failure.
							Bundle bundle3 = new Bundle();
			    			bundle3.putString("mob_id",person_name);
			    			bundle3.putString("access_token",person_pwd);
			    			bundle3.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
			    			bundle3.putString("expand_mark","googleplus");
			    			bundle3.putString("udid2", TalsaRen.LMGooggleID);
			    			bundle3.putString("product_id",TalsaRen.GAME_ID);
			    			bundle3.putString("union_id",TalsaRen.UNION_ID);	
			    			bundle3.putString("child_union_id",TalsaRen.UNION_SUB_ID);
							bundle3.putString("game_code",TalsaRen.GAMECODE);
							bundle3.putString("v","Android2.0.2");
							bundle3.putString("sign", TalsaRenUtil.md5(person_name+TalsaRen.GAMECODE+TalsaRen.KEY));
								TalsaRen.asyncRequest(TalsaRen.API_FREGIST_URL, bundle3, "POST", new TalsaRen.IRequestListener() {
									
									public void onMalformedURLException(MalformedURLException e) {
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										ilemonLoginCenterListener.onComplete("googleplus", -4, e.getMessage(),"");
									}
									
									public void onIOException(IOException e) {
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										ilemonLoginCenterListener.onComplete("googleplus", -2, e.getMessage(),"");
									}
									
									public void onFileNotFoundException(FileNotFoundException e) {
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										ilemonLoginCenterListener.onComplete("googleplus", -3, e.getMessage(),"");
									}
									
									public void onComplete(int code, String msg, String response) {
										TalsaRenLogUtil.i(TAG, "code:"+code);
										TalsaRenLogUtil.i(TAG, "msg:"+msg);
										TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
										if (code == 0) {
											TalsaRenADPurchase.adLogin(context);
											Message msg_dialog = new Message();
											msg_dialog.what = 2;
											msg_dialog.obj = dialog;
											TalsaRen.TalsaRenHandler.sendMessage(msg_dialog);
											Message msg_context = new Message();
											msg_context.what = 7;
											msg_context.obj = context;
											TalsaRen.TalsaRenHandler.sendMessage(msg_context);
											
											JSONObject result;
											try {
												result = new JSONObject(response);
												String lemonuserid = result.getString("user_id");
												String lemontoken  = result.getString("sign");
												TalsaRen.LOGIN_AUTH_USERID   = lemonuserid;
												TalsaRen.LOGIN_AUTH_TOKEN   = lemontoken;
												TalsaRen.LOGIN_AUTH_DATA = response;
												
												if (TalsaRen.db.isHaveLemonColumn(lemonuserid)) {
													TalsaRen.db.insert_lemonaccount_pwd(
														"googleplus",
														person_nick,
														person_name,
														person_pwd,
														lemonuserid);
												} else if (!TalsaRen.db.isHaveLemonColumn(lemonuserid)) {
													TalsaRen.db.updateLemonData(
														"googleplus",
														person_nick,
														person_name,
														person_pwd,
														lemonuserid);
												}
												if (TalsaRenDBHelper.count(TalsaRen.db.select_lemonaccountTwice()) == 0) {
													TalsaRen.db.insert_lemonaccount_pwdTwice(
															"googleplus",
															person_nick,
															person_name,
															person_pwd,
															lemonuserid);
												} else {
													TalsaRen.db.updateLemonDataTwice(
														"googleplus",
														person_nick,
														person_name, 
														person_pwd,
														lemonuserid);
											     }
												}catch (Exception e) {
													TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
													TalsaRenExceptionUtil.handle(e);
												}
											} else {
												TalsaRenMyToast.showMessage(context, msg);
											}
										
											ilemonLoginCenterListener.onComplete("googleplus", code, msg, response);
										}
										
									});
							
						}
					}else{
						// No account type could be found, so the progress dialog is stopped, no
						// request is sent and the listener is not called.
						TalsaRenProgressDialogUtil.getInstance().stopProgressDialog();
					}
				}
							
			}
		};
		
		

		// Attached last, so the click handler sees the views and person_* values set above. A
		// click before a selection uses the account loaded into the field.
		loginButton.setOnClickListener(loginListener);
		

		
	}

}
