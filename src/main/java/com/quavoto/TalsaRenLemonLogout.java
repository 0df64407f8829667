/*
 * Logs out by deleting both local account tables, then reading the account table again and
 * reporting through the listener. It reports code 0 if no row with a name or password remains, and
 * code 1 otherwise or on any exception.
 */
package com.quavoto;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;

public class TalsaRenLemonLogout {
	private static final String TAG = "TalsaRenLemonLogout";
	private static Cursor db_account;
	private static String logout_type;
	private static String logout_name;
	private static String logout_pwd;
	
	public static void logout(final Context context, final TalsaRen.ILogoutListener logoutListener){
		
        TalsaRen.db.delete_lemonaccount();
        TalsaRen.db.delete_lemonaccountTwice();
        // Cleared before the read so values from an earlier logout cannot cause a false failure.
        logout_type = null;
        logout_name = null;
        logout_pwd = null;
        
        try {
        	db_account = TalsaRen.db.select_lemonaccount_Cursor();
        	for(int i=0; i<db_account.getCount(); i++){  
                // After the loop the statics hold the values of the last row read; with no rows
                // they stay null.
                while(db_account!=null&&db_account.moveToNext()){
                	
                    int type = db_account.getColumnIndex("type");
                    int account = db_account.getColumnIndex("account");
                    int pwd = db_account.getColumnIndex("pwd");
                    logout_type = db_account.getString(type); 
                    logout_name = db_account.getString(account);
                    logout_pwd = db_account.getString(pwd);
                    Log.d(TAG, String.valueOf(logout_type));
                    Log.d(TAG, String.valueOf(logout_name));
                }
        	}
        	
        	// These statics are cleared above, so only a row that is still there reports failure.
        	if(logout_name == null && logout_pwd == null){
        		logoutListener.onComplete(0, "注销成功");
        	}else{
        		logoutListener.onComplete(1, "注销失败");
        	}
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
			// An exception also reports failure code 1.
			logoutListener.onComplete(1, "注销失败");
		}finally {
			if (db_account != null) {
				// The cursor is closed but the static field keeps the closed reference until the
				// next call replaces it.
				db_account.close();
			}
		}
	}
	
}
