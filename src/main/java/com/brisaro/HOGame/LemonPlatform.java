/*
 * Binds the game's platform hooks to the TalsaRen SDK. handleCommand starts SDK init, the
 * download-consent prompt or the community page. The score, achievement and purchase hooks map the
 * game's codes to store ids. Each lifecycle hook forwards to the matching SDK call after the base
 * no-op. Init has to be triggered with the InitNow command before login can work. Listeners
 * created here write back into sdkReady and lastPayTime, so this class shares those fields with
 * its callbacks.
 */
package com.brisaro.HOGame;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenLogUtil;

/**
 * Platform backed by the TalsaRen SDK; login is refused until the init callback sets sdkReady.
 */
public class LemonPlatform extends BaseGameActivity {
	
	/**
	 * Log tag, also used by the listener classes.
	 */
	static String TAG = "HO";
	/**
	 * Written only by InitCallbackListener; it stays false until init reports code 0.
	 */
	boolean sdkReady  = false;
	/**
	 * Epoch seconds of the last purchase callback, whatever its result code. At 0, the first
	 * purchase passes the throttle.
	 */
	long lastPayTime = 0;
	
	public boolean enabled 	= true;
	

	
	/**
	 * Any exception from the SDK call is printed and dropped, so the game keeps running.
	 */
	private void openNaverCafe(){
		try{
			TalsaRen.startNaverCafeHome(this.game);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Reads the app's versionName and passes it to TalsaRen.init. If the lookup throws, a log line
	 * is written and init still runs with the initial version string.
	 */
	private void initSdk(){
		
		String versionName = "";
		try {
			String pkName = this.game.getPackageName();
			versionName = this.game.getPackageManager().getPackageInfo(pkName, 0).versionName;
			Log.e("sampleco","pkName="+pkName+"---versionName="+versionName+"---versionCode="+this.game.getPackageManager().getPackageInfo(pkName, 0).versionCode);
		} catch (Exception e) {
			Log.e("sampleco","create sampleco failed");
			
		}
		
    	TalsaRenLogUtil.i(TAG, "LMSDK_init");
	   	// The result is delivered to InitCallbackListener, which sets sdkReady.
	   	TalsaRen.init(this.game, "YOUR_LEMON_GAME_ID", versionName, new InitCallbackListener(this));
	   		
	}
	
	/**
	 * Without a ready SDK this only logs, and the game gets no callback at all.
	 */
	private void loginLemon(){
		if (! this.sdkReady){
			TalsaRenLogUtil.i(TAG, "samplecologin error: SDK Init Error");
		}else{
			TalsaRenLogUtil.i(TAG, "samplecologin");
			// On success, LoginListener forwards the user id and sign to the game.
			TalsaRen.lemonLoginCenter(this.game, new LoginListener(this));
		}
	}
	
	
	@Override
	public void handleResult(int requestCode,
            int resultCode, Intent data){
		super.handleResult(requestCode,resultCode,data);
	}
	
	@Override
	public void setGame(GameApp g){
		super.setGame(g);
	}
	
	@Override
	public void submitScore(String level,String score){
		try{
			// Only level codes 1 to 3 map to a leaderboard; other values skip submission. A
			// non-numeric level or score throws and is swallowed below.
			int levelCode = Integer.parseInt(level);
			String leaderboardId = "";
			switch(levelCode)
			{
			case 1:
				leaderboardId = "CgkI5snlnNEWEAIQBg";
				break;
			case 2:
				leaderboardId = "CgkI5snlnNEWEAIQBw";
				break;
			case 3:
				leaderboardId = "CgkI5snlnNEWEAIQCA";
				break;
				
			}
			
			if(leaderboardId.length() > 0)
			{
				TalsaRen.GoogleSubmitLeaderboards(this.game, leaderboardId, Integer.parseInt(score));
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Command names match exactly and case-sensitively. Unknown names are ignored, and param1 and
	 * param2 are never read. A null code throws NullPointerException.
	 */
	@Override
	public void handleCommand(String code,String param1,String param2)
	{
		if(code.equals("QueryDownloadObb"))
		{
			TalsaRen.LMRecourseAgree(this.game, new DownloadAgreeListener(this));
		}
		else if(code.equals("InitNow"))
		{
			initSdk();
		}
		else if(code.equals("NaverCafe"))
		{
			openNaverCafe();
		}
	}
	
	
	
	/**
	 * Only orderId, productIndex and serverId reach the SDK. The other arguments appear only in
	 * the log.
	 */
	@Override
	public void startPayment(String orderId,
			String arg1,
			String arg2,
			String productIndex,
			String arg4,
			String arg5,
			String arg6,
			String arg7,
			String arg8,
			String arg9,
			String arg10,
			String arg11,
			String arg12,
			String arg13,
			String arg14,
			String arg15,
			String arg16,
			String serverId){
		
		
		// Both the clock and lastPayTime are in whole seconds. If the last callback came at second
		// 100, a call at second 102 returns early and a call at second 103 goes ahead.
		Log.e(TAG,"Start Pay");
		
		// ignore requests within 3 seconds of the last completed purchase
		if((System.currentTimeMillis() / 1000) - this.lastPayTime < 3){
			return;
		}
		
		// Without an SDK login the call returns with no callback to the game.
		if(! TalsaRen.isLogin()){
			return;
		}
		
		// map the product index to the store product id
		String productId = "";
		
		// A productIndex outside 1 to 8 leaves productId empty and the purchase is still sent with it.
		if(productIndex.equals("1")){
			productId = "com.sampleco.pktg.m";
		}else if(productIndex.equals("2")){
			productId = "com.sampleco.pktg.450";
		}else if(productIndex.equals("3")){
			productId = "com.sampleco.pktg.4500";
		}else if(productIndex.equals("4")){
			productId = "com.sampleco.pktg.135";
		}else if(productIndex.equals("5")){
			productId = "com.sampleco.pktg.2250";
		}else if(productIndex.equals("6")){
			productId = "com.sampleco.pktg.45";
		}else if(productIndex.equals("7")){
			productId = "com.sampleco.pktg.1350";
		}else if(productIndex.equals("8")){
			productId = "com.sampleco.pktg.229";
		}
		
		Log.e(TAG,"pay=" + arg1 + "," + arg2 + "," + productIndex + "," + productId + "," + arg4 + "," + arg5 + "," + arg6 + "," + arg7);
		
		// Extra data joins the order id and the product index, e.g. "abc" and "2" give "abc_2".
		String payExt = orderId + "_" + productIndex;
		Log.e(TAG,"Pay_Ext=" + payExt);
		
		// PurchaseListener receives the result and restarts the 3-second window.
		TalsaRen.googlePlayV3(this.game, payExt, productId, serverId, new PurchaseListener(this));
		
	}
	
	@Override
	public void login(){
		loginLemon();
	}
	
	
	@Override
	public void showLeaderboard(String arg0){
		try{
			// The leaderboard id is fixed and equals the level 1 id used in submitScore; arg0 is
			// ignored.
			TalsaRen.GoogleshowLeaderboards(this.game, "CgkI5snlnNEWEAIQBg");
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps five known numeric achievement codes to store ids; any other number only logs. A
	 * non-numeric code throws NumberFormatException, which the catch prints. arg1 only appears in
	 * the log.
	 */
	@Override
	public void submitAchievement(String achievementCode,String arg1){
		try{
			Log.e(TAG,"SubmitAchievement " + achievementCode + " " + arg1);
			int aid = Integer.parseInt(achievementCode);
			String googleAid = "";
			switch(aid){
			case 20103:
				googleAid = "CgkI5snlnNEWEAIQAg";
				break;
			case 70303:
				googleAid = "CgkI5snlnNEWEAIQBA";
				break;
			case 10106:
				googleAid = "CgkI5snlnNEWEAIQBQ";
				break;
			case 50101:
				googleAid = "CgkI5snlnNEWEAIQAw";
				break;
			case 10113:
				googleAid = "CgkI5snlnNEWEAIQAQ";
				break;
			}
			
			if(googleAid.length() > 0){
				Log.e(TAG,"GoogleSubmitAchievementsRequested " + googleAid);
				TalsaRen.GoogleSubmitAchievements(this.game, googleAid);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void showAchievements(String arg0){
		try{
			TalsaRen.GoogleShowAchievementsRequested(this.game);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the same dialog as the base version, but Yes calls game.finish through FinishListener
	 * instead of quitGame, and No uses DismissListener.
	 */
	@Override
	public void confirmExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this.game)
		.setTitle(game.localize("Notification"))
		.setMessage(game.localize("LeaveGame"));
	
	builder.setPositiveButton(game.localize("Yes") , new FinishListener(this));
	builder.setNegativeButton(game.localize("No") , new DismissListener(this));
	builder.create().show();
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();
		TalsaRen.lemonSDKonstart(this.game);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		TalsaRen.lemonSDKonResume(this.game);
	}
	
	
	/**
	 * Only onStop and onPause wrap the SDK call in try/catch. An exception from the other
	 * lifecycle forwards reaches the caller.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		try{
		TalsaRen.lemonSDKonStop(this.game);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * DownloadAgreeListener also calls this when consent is refused, before game.finish.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		TalsaRen.lemonSDKonDestory(this.game);
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		try{
			TalsaRen.lemonSDKonPause(this.game);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		TalsaRen.lemonSDKonRestart(this.game);
	}
	
}
