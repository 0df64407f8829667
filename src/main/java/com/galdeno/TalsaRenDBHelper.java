/*
 * Keeps saved login accounts, game accounts, a temporary game-account table and per-channel
 * settings in one local SQLite database, opened and created through Android's SQLiteOpenHelper.
 * onCreate builds all four tables, and tableIsExist can build any one of them on demand. Insert
 * methods bind their values as SQL parameters, and update methods report true only when exactly
 * one row changed. The isHave methods return true when no row matches, and query methods either
 * hand back an open cursor that the caller must close or copy the last row into a HashMap. The
 * static helpers reach the database through TalsaRen.db rather than through an instance passed in.
 */
package com.galdeno;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

import java.util.HashMap;

/**
 * Holds no connection of its own; each method asks the helper for a database, and the helper opens
 * the file on first use, running onCreate if the file is new.
 */
public class TalsaRenDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "TalsaRenDBHelper";
	/**
	 * Shared by select_lemonaccount_Cursor and select_account_Cursor, so whichever of them ran
	 * last decides which table this cursor reads.
	 */
	public static Cursor account_cursor;
	private static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "account_db";
	/**
	 * Set only by getInsatnce and never cleared, so the first helper built lives for the rest of
	 * the process.
	 */
	public static TalsaRenDBHelper Insatance;
	/**
	 * Lets the caller pick both the file name and the schema version; a version higher than the
	 * stored one makes the helper run onUpgrade on next open.
	 */
	public TalsaRenDBHelper(Context context, String name, int version) {
		super(context, name, null, version);
		
	}
	/**默认打开或创建一个名为account_db的Database*/
	public TalsaRenDBHelper(Context context) {
		// Uses schema version 1, so onUpgrade cannot run through this constructor unless the file
		// was last opened at a higher version.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Opens a differently named file with the same four-table schema and version as the default
	 * one.
	 */
	public TalsaRenDBHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that two threads calling it at once cannot each build a helper; the context
	 * given on the first call is the one kept.
	 */
	public static synchronized TalsaRenDBHelper getInsatnce(Context context)
	{
		// Later calls ignore their context argument and return the helper made on the first call.
		if (Insatance == null)
		{
			Insatance = new TalsaRenDBHelper(context);
		}
		return Insatance;
	}

	/**查询结果的行数，并关闭游标*/
	public static int count(Cursor cursor)
	{
		// getCount is read before close because a closed cursor can no longer report its row
		// count.
		int count = cursor.getCount();
		// The cursor is closed here, so callers must not read from it after calling count.
		cursor.close();
		return count;
	}


	/**插入account数据*/
	public void insert_account_pwd(String type,String account,String pwd)
	{
		SQLiteDatabase database = getWritableDatabase();
		// The three strings are bound as parameters, so quotes in an account or password cannot
		// change the statement; the not-null columns reject a null argument with an SQL error.
		database.execSQL("insert into TABLE_NAME_ACCOUNT(type,account,pwd) values(?,?,?)", new String[]{type, account, pwd});

	}

	/**插入lemongame的account数据*/
	public void insert_lemonaccount_pwd(String type,String nick,String account,String pwd, String user_id)
	{
		TalsaRenLogUtil.i(TAG,"进入db进行insert");

		SQLiteDatabase database = getWritableDatabase();
		// A second insert with the same user_id adds another row, since the table has no unique
		// constraint; updateLemonData and isHaveLemonColumn are what let callers avoid that.
		database.execSQL("insert into TABLE_NAME_LEMON_ACCOUNT(type,nick,account,pwd,user_id) values(?,?,?,?,?)", new String[]{type, nick, account, pwd,user_id});
		TalsaRenLogUtil.i(TAG,"进入db进行insert完成");
	}

	/**插入lemongame的account临时账户数据*/
	public void insert_lemonaccount_pwdTwice(String type,String nick,String account,String pwd, String user_id)
	{
		SQLiteDatabase database = getWritableDatabase();
		// Writes to the temporary table, which updateLemonDataTwice later overwrites as a whole
		// and delete_lemonaccountTwice empties.
		database.execSQL("insert into TABLE_NAME_LEMON_ACCOUNTTWICE(type,nick,account,pwd,user_id) values(?,?,?,?,?)", new String[]{type, nick, account, pwd,user_id});

	}

	/**插入unionconfig数据*/
	public void insert_account_talraLio(String segment,String channel,String number1,String number2,String number3)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// number1 to number3 may be null here, because unlike segment and channel those columns
		// allow nulls.
		database.execSQL("insert into TABLE_NAME_TALRALIO(segment,channel,number1,number2,number3) values(?,?,?,?,?)", new String[]{segment, channel, number1, number2, number3});
		TalsaRenLogUtil.i(TAG, "talralio_insert");
	}

	/**更新对应的数据库表数据*/
	public boolean updateData(String segment,String channel,String number1,String number2,String number3)
	{
		boolean flag = true;
		SQLiteDatabase database = this.getReadableDatabase();
		ContentValues cv =new ContentValues();
		cv.put("number1", number1);
		cv.put("number2", number2);
		cv.put("number3", number3);
		// Matches on channel only and changes the three number columns, leaving segment and
		// channel as they were.
		int n = database.update("TABLE_NAME_TALRALIO", cv, "channel=?", new String[]{channel});
		// update returns the number of rows changed, so both zero rows and several rows with the
		// same channel give false, although in the second case every one of them was still
		// changed.
		if(n == 1)
			TalsaRenLogUtil.i(TAG,"修改"+channel+"成功");
		else {
			TalsaRenLogUtil.i(TAG,"修改"+channel+"失败");
			flag = false;
		}
		return flag;
	}
	
	/**更新对应的数据库表数据*/
	public boolean updateDataFromAccount(String type,String account,String pwd)
	{
		boolean flag = true;
		SQLiteDatabase database = this.getReadableDatabase();
		ContentValues cv =new ContentValues();
		cv.put("account", account);
		cv.put("pwd", pwd);
		// Rows are found by type, and only account and pwd are rewritten; a type with no row
		// yields false and inserts nothing.
		int n = database.update("TABLE_NAME_ACCOUNT", cv, "type=?", new String[]{type});
		if(n == 1)
			TalsaRenLogUtil.i(TAG,"修改"+type+"成功");
		else {
			TalsaRenLogUtil.i(TAG,"修改"+type+"失败");
			flag = false;
		}
		return flag;
	}
	

	/**更新对应的数据库表数据*/
	public boolean updateLemonData(String type,String nick,String account,String pwd, String user_id)
	{
		boolean flag = true;
		TalsaRenLogUtil.i(TAG,"进入db进行update");
		SQLiteDatabase database = this.getReadableDatabase();
		ContentValues cv =new ContentValues();
		cv.put("type", type);
		cv.put("nick", nick);
		cv.put("account", account);
		cv.put("pwd", pwd);
		cv.put("user_id", user_id);
		// The row is found by its user_id and that same value is written back, so the key never
		// changes through this method.
		int n = database.update("TABLE_NAME_LEMON_ACCOUNT", cv, "user_id=?", new String[]{user_id});
		
		if(n == 1)
			TalsaRenLogUtil.i(TAG,"修改"+nick+"成功");
		else {
			TalsaRenLogUtil.i(TAG,"修改"+nick+"失败");
			flag = false;
		}
		return flag;
	}
	
	/**更新lemon账户表中的游客数据*/
	public boolean updateLemonDataGuest(String type,String nick,String account,String pwd, String user_id)
	{
		boolean flag = true;
		TalsaRenLogUtil.i(TAG,"进入db进行update");
		SQLiteDatabase database = this.getReadableDatabase();
		ContentValues cv =new ContentValues();
		cv.put("type", type);
		cv.put("nick", nick);
		cv.put("account", account);
		cv.put("pwd", pwd);
		cv.put("user_id", user_id);
		// Always matches rows whose type is guest, whatever type is passed, and writes all five
		// fields, so a guest row can be turned into a non-guest row in one step.
		int n = database.update("TABLE_NAME_LEMON_ACCOUNT", cv, "type=?", new String[]{"guest"});
		
		if(n == 1)
			TalsaRenLogUtil.i(TAG,"修改"+nick+"成功");
		else {
			TalsaRenLogUtil.i(TAG,"修改"+nick+"失败");
			flag = false;
		}
		return flag;
	}

	/**更新对应的数据库表数据*/
	public boolean updateLemonDataTwice(String type,String nick,String account,String pwd, String user_id)
	{
		boolean flag = true;
		TalsaRenLogUtil.i(TAG,"进入editText修改"+nick);
		SQLiteDatabase database = this.getReadableDatabase();
		ContentValues cv =new ContentValues();
		cv.put("type", type);
		cv.put("nick", nick);
		cv.put("account", account);
		cv.put("pwd", pwd);
		cv.put("user_id", user_id);
		// With no where clause every row of the temporary table is overwritten; with one row n is
		// 1 and the method returns true, while with three rows all three are changed and it
		// returns false.
		int n = database.update("TABLE_NAME_LEMON_ACCOUNTTWICE", cv, null, null);
		if(n == 1)
			TalsaRenLogUtil.i(TAG,"修改editText"+nick+"成功");
		else {
			TalsaRenLogUtil.i(TAG,"修改editText"+nick+"失败");
			flag = false;
		}
		return flag;
	}
	
	//判断unionconfig表中是否没有该channel的数据，没有时返回true
		public boolean isHaveColumn(String segment,String columnName){
			boolean flag = false;
			int count = 0;
			
			SQLiteDatabase database = this.getReadableDatabase();
			// Only the channel column, given as columnName, decides whether a row matches; the
			// projected columns do not affect the count.
			Cursor cursor = database.query("TABLE_NAME_TALRALIO",
					new String[]{"number1","number2","number3"},
					"channel=?",
					new String[]{columnName},
					null,null,null);
			count = count(cursor);
			TalsaRenLogUtil.i(TAG,"cursor数据："+count);
			// The answer is inverted: true means the channel has no row yet, which fits a call
			// before insert_account_talraLio.
			if(count == 0){
				TalsaRenLogUtil.i(TAG,"查询不到对应的数据");
				flag = true;
				return flag;
			}
			TalsaRenLogUtil.i(TAG,"查询到对应的数据");
			flag = false;
			return  flag;
		}

	//判断account表中是否没有该type的数据，没有时返回true
	public boolean isHaveColumnFromAccount(String columnName){
		boolean flag = false;
		int count = 0;

		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query("TABLE_NAME_ACCOUNT",
				new String[]{"account", "pwd"},
				"type=?",
				new String[]{columnName},
				null,null,null);
		count = count(cursor);
		TalsaRenLogUtil.i(TAG,"cursor数据："+count);
		if(count == 0){
			TalsaRenLogUtil.i(TAG,"查询不到"+columnName+"对应的数据");
			flag = true;
			return flag;
		}
		TalsaRenLogUtil.i(TAG,"查询到"+columnName+"对应的数据");
		flag = false;
		return  flag;
	}

	/**判断lemongame写进去的数据在数据库中是否存在*/
	public boolean isHaveLemonColumn(String user_id){
		boolean flag = false;
		int count = 0;

		SQLiteDatabase database = this.getReadableDatabase();
		// A null projection returns every column, which the loop below needs for reading type,
		// nick, account and user_id by name.
		Cursor cursor = database.query("TABLE_NAME_LEMON_ACCOUNT",null,
				"user_id=?",
				new String[]{user_id},
				null,null,null);
		TalsaRenLogUtil.i(TAG, "cursor数据："+cursor.getCount());
		// Steps through every matching row just to log it; once moveToNext fails the loop breaks,
		// and count below still works because getCount does not depend on position.
		while(cursor.getCount()>0 && cursor != null){
			if(cursor.moveToNext()){
				int type = cursor.getColumnIndex("type");
				int nick = cursor.getColumnIndex("nick");
				int account = cursor.getColumnIndex("account");
				int user_id2 = cursor.getColumnIndex("user_id");
				
				String typestr = cursor.getString(type);
				String nickstr = cursor.getString(nick);
				String accountstr = cursor.getString(account);
				String user_ids = cursor.getString(user_id2);
				
				Log.d(TAG, typestr);
				Log.d(TAG, nickstr);
				Log.d(TAG, accountstr);
				Log.d(TAG, user_ids);

				continue;
			}
			
			break;
		}
		// count also closes the cursor, so this must come after the logging loop.
		count = count(cursor);
		TalsaRenLogUtil.i(TAG, "cursor数据："+count);
		if(count == 0){
			TalsaRenLogUtil.i(TAG,"查询lemonaccount不到对应的数据");
			flag = true;
		}else {
			TalsaRenLogUtil.i(TAG, "查询lemonaccount到对应的数据");
			flag = false;
		}
		return  flag;
	}

	/**判断account写进去的数据在数据库中是否存在*/
	public boolean isHaveLemonColumnName(String account1){
		boolean flag = false;
		int count = 0;

		SQLiteDatabase database = this.getReadableDatabase();
		// Same check as isHaveLemonColumn, but keyed on the account column rather than user_id.
		Cursor cursor = database.query("TABLE_NAME_LEMON_ACCOUNT", null, "account=?", new String[]{account1}, null, null, null);
		TalsaRenLogUtil.i(TAG, "cursor数据："+cursor.getCount());
		while(cursor.getCount()>0 && cursor != null){
			if(cursor.moveToNext()){
				int type = cursor.getColumnIndex("type");
				int nick = cursor.getColumnIndex("nick");
				int account = cursor.getColumnIndex("account");
				int user_id2 = cursor.getColumnIndex("user_id");
				
				String typestr = cursor.getString(type);
				String nickstr = cursor.getString(nick);
				String accountstr = cursor.getString(account);
				String user_ids = cursor.getString(user_id2);
				
				Log.d(TAG, typestr);
				Log.d(TAG, nickstr);
				Log.d(TAG, accountstr);
				Log.d(TAG, user_ids);

				continue;
			}
			
			break;
		}
		count = count(cursor);
		TalsaRenLogUtil.i(TAG, "cursor数据："+count);
		if(count == 0){
			TalsaRenLogUtil.i(TAG,"查询lemonaccountname不到对应的数据");
			flag = true;
		}else {
			TalsaRenLogUtil.i(TAG, "查询lemonaccountname到对应的数据");
			flag = false;
		}
		return  flag;
	}

	/**判断TypeGuest写进去的数据在数据库中是否存在*/
	public boolean isHaveLemonColumnTypeGuest(String type1){
		boolean flag = false;
		int count = 0;

		SQLiteDatabase database = this.getReadableDatabase();
		// Despite the name, this queries the plain account table by type, not the game-account
		// table.
		Cursor guest_cursor = database.query("TABLE_NAME_ACCOUNT", null, "type=?", new String[]{type1}, null, null, null);
		TalsaRenLogUtil.i(TAG, "guest_cursor数据："+guest_cursor.getCount());
		while(guest_cursor.getCount()>0 && guest_cursor != null){
			if(guest_cursor.moveToNext()){
				int type = guest_cursor.getColumnIndex("type");
				int account = guest_cursor.getColumnIndex("account");
				
				String typestr = guest_cursor.getString(type);
				String accountstr = guest_cursor.getString(account);
				
				Log.d(TAG, typestr);
				Log.d(TAG, accountstr);

				continue;
			}
			
			break;
		}
		// Reads the count straight from the cursor rather than through count, so this cursor is
		// not closed here.
		count = guest_cursor.getCount();
		TalsaRenLogUtil.i(TAG, "cursor数据："+count);
		if(count == 0){
			TalsaRenLogUtil.i(TAG,"查询lemonaccountguest不到对应的数据");
			flag = true;
		}else {
			TalsaRenLogUtil.i(TAG, "查询lemonaccountguest到对应的数据");
			flag = false;
		}
		return  flag;
	}
	
	
	
	
	/**查询对应表中的相关信息*/
	public Cursor select_account_pwd(){
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query("TABLE_NAME_ACCOUNT",null,
				null,
				null,
				null,null,null);
		return cursor ;
	}


	//查询
	public Cursor select_lemonaccount(){
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query("TABLE_NAME_LEMON_ACCOUNT",null,
				null,
				null,
				null,null,null);
		return cursor ;
	}
    //游戏临时查询
	public Cursor select_lemonaccountTwice(){
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query("TABLE_NAME_LEMON_ACCOUNTTWICE",null,
				null,
				null,
				null,null,null);
		return cursor ;
	}
	//游戏临时查询
	public HashMap select_lemonaccountTwiceNick(){
		// Keys are fixed, so a table with several rows leaves the values of the last row read; an
		// empty table gives an empty map.
		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query("TABLE_NAME_LEMON_ACCOUNTTWICE",null,
				null,
				null,
				null,null,null);
		// Iterates every row, overwriting the same five keys each time, then breaks when
		// moveToNext runs past the end.
		while(cursor.getCount()>0 && cursor != null){
			if(cursor.moveToNext()){
				int type = cursor.getColumnIndex("type");
				int nick = cursor.getColumnIndex("nick");
				int account = cursor.getColumnIndex("account");
				int pwd = cursor.getColumnIndex("pwd");
				int user_id = cursor.getColumnIndex("user_id");
				
				String typestr = cursor.getString(type);
				String nickstr = cursor.getString(nick);
				String accountstr = cursor.getString(account);
				String pwdstr = cursor.getString(pwd);
				String user_ids = cursor.getString(user_id);
				
				Log.d(TAG, typestr);
				Log.d(TAG, nickstr);
				Log.d(TAG, accountstr);
				Log.d(TAG, user_ids);
				
				// The account value is stored under name and user_id under userid, so callers must
				// use those keys rather than the column names.
				map.put("type", typestr);
				map.put("nick", nickstr);
				map.put("name", accountstr);
				map.put("pwd", pwdstr);
				map.put("userid", user_ids);
				
				continue;
			}
			
			break;
		}
		cursor.close();
		
		return map ;
	}


	//查询
	public Cursor select_lemonaccount_Cursor(){
		SQLiteDatabase database = this.getReadableDatabase();
		// The cursor is kept in the static field as well as returned; a later call to
		// select_account_Cursor replaces the field, but the cursor returned here stays open until
		// closed.
		account_cursor = database.query("TABLE_NAME_LEMON_ACCOUNT",null,
				null,
				null,
				null,null,null);
		return account_cursor ;
	}

	
	//查询account_cursor
	public Cursor select_account_Cursor(){
		SQLiteDatabase database = this.getReadableDatabase();
		// Replaces whatever cursor account_cursor held before without closing it, so the earlier
		// caller still owns that one.
		account_cursor = database.query("TABLE_NAME_ACCOUNT",null,
				null,
				null,
				null,null,null);
		return account_cursor ;
	}
	
	public Cursor select_lemonaccountTwice_Cursor(){
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query("TABLE_NAME_LEMON_ACCOUNTTWICE",null,
				null,
				null,
				null,null,null);
		return cursor ;
	}
	
	//查询  账号和密码
		public HashMap select_lemonaccountpwd(){
			HashMap<String, String> map = new HashMap<String, String>();
			SQLiteDatabase database = this.getReadableDatabase();
				// Reads every row of the account table; as in select_lemonaccountTwiceNick, the
				// map ends up holding the type, name and pwd of the last row.
				Cursor cursor = database.query("TABLE_NAME_ACCOUNT",null,
						null,
						null,
						null,null,null);
			
			while(cursor.getCount()>0 && cursor != null){
				if(cursor.moveToNext()){
					int type = cursor.getColumnIndex("type");
					int account = cursor.getColumnIndex("account");
					int pwd = cursor.getColumnIndex("pwd");
					
					String typestr = cursor.getString(type);
					String accountstr = cursor.getString(account);
					String pwdstr = cursor.getString(pwd);
					
					Log.d(TAG, typestr);
					Log.d(TAG, accountstr);
					
					map.put("type", typestr);
					map.put("name", accountstr);
					map.put("pwd", pwdstr);
					
					continue;
				}
				
				break;
			}
			
			return map ;
		}

	//根据type 查询 账号和密码
	public Cursor select_account_type(String type){
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query("TABLE_NAME_ACCOUNT",
				new String[]{"account","pwd"},
				"type=?",
				new String[]{type},
				null,null,null);
		return cursor ;
	}

	/**查询account相应的值*/
	public static HashMap select_account_valueBaseType(String typeCode){
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			// Runs through the shared helper in TalsaRen.db, which must be set before this static
			// method is called, or the resulting exception goes to the catch below and an empty
			// map is returned.
			cursor = TalsaRen.db.select_account_type(typeCode);
			// The inner while uses up every row in the first pass, so later passes of the outer
			// loop find moveToNext false and do nothing.
			for(int i = 0;i<cursor.getCount() && cursor != null ;i++){
				while(cursor.moveToNext()){
					int account = cursor.getColumnIndex("account");
					int pwd = cursor.getColumnIndex("pwd");

					String accountstr = cursor.getString(account);
					String pwdstr = cursor.getString(pwd);

					TalsaRenLogUtil.i(TAG, "db:"+accountstr);

					// Account goes under number1 and pwd under number2; with several rows of the
					// same type, the last row's values remain.
					map.put("number1", accountstr);
					map.put("number2", pwdstr);

				}
			}
		}catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}


		return map;

	}
	
	//查询
	public Cursor select_account_talraLio(){
		SQLiteDatabase database = this.getReadableDatabase();
		Cursor cursor = database.query("TABLE_NAME_TALRALIO",null,
				null,
				null,
				null,null,null);
		return cursor ;
	}

	/**查询unionconfig相应的值*/
	public static HashMap select_defaultunionConfig_allvalue(String columnName,String cloumnValue){
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			// Only cloumnValue reaches the query, where it is matched against channel; a channel
			// with no row leaves the map empty.
			cursor = TalsaRen.db.select_defaultaccount_talraLio(columnName, cloumnValue);
			for(int i = 0;i<cursor.getCount() && cursor != null ;i++){
				while(cursor.moveToNext()){
					// The cursor was built with exactly three projected columns, so indexes 0 to 2
					// are always present here.
					String[] columnNames = cursor.getColumnNames();
					TalsaRenLogUtil.i(TAG, columnNames[0]);
					TalsaRenLogUtil.i(TAG, columnNames[1]);
					TalsaRenLogUtil.i(TAG, columnNames[2]);

					TalsaRenLogUtil.i(TAG,cursor.getCount());

					int number1 = cursor.getColumnIndex("number1");
					int number2 = cursor.getColumnIndex("number2");
					int number3 = cursor.getColumnIndex("number3");

					String number1str = cursor.getString(number1);
					String number2str = cursor.getString(number2);
					String number3str = cursor.getString(number3);

					TalsaRenLogUtil.i(TAG, "db:"+number1str);
					TalsaRenLogUtil.i(TAG, "db:"+number2str);
					TalsaRenLogUtil.i(TAG, "db:"+number3str);

					// Null columns are stored as null values, so a caller cannot tell a missing
					// row from a row with null numbers by get alone.
					map.put("number1", number1str);
					map.put("number2", number2str);
					map.put("number3", number3str);

				}
			}
		}catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}


		return map;

	}

	/**从unionconfig取对应channel的值并打印日志*/
	public static void getStringFromMap(String columnName,String cloumnValue,String str1,String str2,String str3){
        // The three str parameters are reassigned only inside this method and used for logging; a
        // missing key turns into the text null through String.valueOf.
        HashMap defaultmap = TalsaRenDBHelper.select_defaultunionConfig_allvalue(columnName, cloumnValue);

        str1 = String.valueOf(defaultmap.get("number1"));
        str2 = String.valueOf(defaultmap.get("number2"));
        str3 = String.valueOf(defaultmap.get("number3"));

        TalsaRenLogUtil.i(TAG,"从数据库取"+cloumnValue+"数据str1："+str1);
        TalsaRenLogUtil.i(TAG,"从数据库取"+cloumnValue+"数据str2："+str2);
        TalsaRenLogUtil.i(TAG,"从数据库取"+cloumnValue+"数据str3："+str3);

    }
	
	//查询默认值
	public Cursor select_defaultaccount_talraLio(String columnName,String cloumnValue){
		SQLiteDatabase database = this.getReadableDatabase();
		// Projects only the three number columns, which select_defaultunionConfig_allvalue reads
		// by name and logs by position.
		Cursor cursor = database.query("TABLE_NAME_TALRALIO",
				new String[]{"number1","number2","number3"},
				"channel=?",
				new String[]{cloumnValue},
				null,null,null);
		return cursor ;
	}
	
	
	/**根据表名判断当前数据库中是否存在该表
	 * 如果表不存在的话，根据表名将创建对应的表
	 * 	目前连接表名共有以下几种：
	 * 	TABLE_NAME_ACCOUNT
	 * 	TABLE_NAME_LEMON_ACCOUNT
	 * 	TABLE_NAME_LEMON_ACCOUNTTWICE
	 * 	TABLE_NAME_TALRALIO
	 * */
	public boolean tableIsExist(String tableName){
		boolean result = false;
		if(tableName == null){
			return false;
		}
		try {
			SQLiteDatabase database = this.getReadableDatabase();
		    // sqlite_master lists each table once, so COUNT(*) is 1 for an existing table and 0
		    // otherwise, and the cursor always has one row.
		    String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name =?" ;
		    Cursor cursor = database.rawQuery( sql, new String[]{tableName} );
		    if(cursor.moveToNext()){
		        int count = cursor.getInt(0);
		        if(count>0){
		            result = true;
		        }
		    }
		    
		    // The returned value still reflects the check made before creation, so for a missing
		    // table that gets created here the method returns false.
		    if(result == false){
                //根据表名创建一个新的数据表数据表
                String sqlstr = null;
                
                // Only these four names have a create statement; each matches the one in onCreate,
                // so tables made either way have the same columns.
                if (tableName.equals("TABLE_NAME_ACCOUNT")) {
                    sqlstr = "Create table if not exists TABLE_NAME_ACCOUNT(_id integer primary key autoincrement,type text not null,account text not null,pwd text not null)";
                }else if (tableName.equals("TABLE_NAME_LEMON_ACCOUNT")) {
                    sqlstr = "Create table if not exists TABLE_NAME_LEMON_ACCOUNT(_id integer primary key autoincrement,type text not null,nick text not null,account text not null,pwd text not null,user_id text not null)";
                }else if (tableName.equals("TABLE_NAME_LEMON_ACCOUNTTWICE")) {
                    sqlstr = "Create table if not exists TABLE_NAME_LEMON_ACCOUNTTWICE(_id integer primary key autoincrement,type text not null,nick text not null,account text not null,pwd text not null,user_id text not null)";
                }else if (tableName.equals("TABLE_NAME_TALRALIO")) {
                    sqlstr = "Create table if not exists TABLE_NAME_TALRALIO(_id integer primary key autoincrement,segment text not null,channel text not null,number1 text ,number2 text ,number3 text )";
                }
                
                // Because every statement says if not exists, running it on an existing table does
                // nothing.
                database.execSQL(sqlstr);
            }
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		
		
		// Any exception, including one from opening the database, is passed to
		// TalsaRenExceptionUtil and the method returns false.
		return result;
	}
	
	/**根据表名判断当前数据库中是否存在该表*/
	public boolean tableIsExistNotCreateTable(String tableName){
		boolean result = false;
		if(tableName == null){
			return false;
		}
		try {
			SQLiteDatabase database = this.getReadableDatabase();
		    String sql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name =?" ;
		    // Same lookup as tableIsExist, but a missing table is only reported and never created.
		    Cursor cursor = database.rawQuery( sql, new String[]{tableName} );
		    if(cursor.moveToNext()){
		        int count = cursor.getInt(0);
		        if(count>0){
		            result = true;
		        }
		    }
		    
		    
		} catch (Exception e) {
			TalsaRenExceptionUtil.handle(e);
		}
		
		
		return result;
	}
	
	
    /**删除指定user_id的数据*/
	public void delete_lemonaccount_name(String user_id){
		SQLiteDatabase database = this.getWritableDatabase();
		// Removes every row with this user_id, which can be more than one since user_id is not
		// unique.
		database.delete("TABLE_NAME_LEMON_ACCOUNT", "user_id=?", new String[]{user_id});
	}
	
	/**清空lemon账户表的数据*/
	public void delete_lemonaccount(){
		SQLiteDatabase database = this.getWritableDatabase();
		// Null where arguments delete every row while keeping the table and its schema.
		database.delete("TABLE_NAME_LEMON_ACCOUNT", null, null);
	}
	
	/**删除某一条数据*/
	public int delete_lemonaccount(String user_id){
		SQLiteDatabase database = this.getWritableDatabase();
		// Returns the number of rows removed, so 0 tells the caller no row had that user_id.
		int result = database.delete("TABLE_NAME_LEMON_ACCOUNT", "user_id=?", new String[]{user_id});
		TalsaRenLogUtil.i(TAG, "删除对应数据："+result);
		return result;
	}
	
	/**删除某一条数据*/
	public int delete_lemonaccountTwice(String user_id){
		SQLiteDatabase database = this.getWritableDatabase();
		int result = database.delete("TABLE_NAME_LEMON_ACCOUNTTWICE", "user_id=?", new String[]{user_id});
		TalsaRenLogUtil.i(TAG, "删除对应数据："+result);
		return result;
	}
	
	/**删除account表中指定账号的数据*/
	public void delete_account_name(String columnValue){
		SQLiteDatabase database = this.getWritableDatabase();
		// Matches on the account value rather than on type, so rows of different types with the
		// same account are all removed.
		database.delete("TABLE_NAME_ACCOUNT", "account=?", new String[]{columnValue});
	}
	
	
	/**清空account表的数据*/
	public void delete_account(){
		SQLiteDatabase database = this.getWritableDatabase();
		database.delete("TABLE_NAME_ACCOUNT", null, null);
	}
	
	public void delete_lemonaccountTwice(){
		SQLiteDatabase database = this.getWritableDatabase();
		// Empties the temporary table; after this updateLemonDataTwice changes nothing and returns
		// false until a row is inserted.
		database.delete("TABLE_NAME_LEMON_ACCOUNTTWICE", null, null);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		TalsaRenLogUtil.i(TAG,111111);
		// Every table gets an autoincrement _id, so rows can be told apart even when all other
		// columns repeat.
		db.execSQL("Create table if not exists TABLE_NAME_ACCOUNT(_id integer primary key autoincrement,type text not null,account text not null,pwd text not null)");
		db.execSQL("Create table if not exists TABLE_NAME_LEMON_ACCOUNT(_id integer primary key autoincrement,type text not null,nick text not null,account text not null,pwd text not null,user_id text not null)");
		db.execSQL("Create table if not exists TABLE_NAME_LEMON_ACCOUNTTWICE(_id integer primary key autoincrement,type text not null,nick text not null,account text not null,pwd text not null,user_id text not null)");
		// Only the number columns may be null; segment and channel must always be given.
		db.execSQL("Create table if not exists TABLE_NAME_TALRALIO(_id integer primary key autoincrement,segment text not null,channel text not null,number1 text ,number2 text ,number3 text )");
	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// TABLE_NAME_LEMON_ACCOUNTTWICE is not dropped here, so onCreate's if-not-exists statement
		// leaves it and its rows in place.
		db.execSQL(" DROP TABLE IF EXISTS TABLE_NAME_ACCOUNT");
		db.execSQL(" DROP TABLE IF EXISTS TABLE_NAME_LEMON_ACCOUNT");
		db.execSQL(" DROP TABLE IF EXISTS TABLE_NAME_TALRALIO");
		// Recreating the dropped tables through onCreate keeps the upgraded schema the same as the
		// one a new install gets.
		onCreate(db);

	}


}
