/*
 * Defines the hooks the game calls on its platform layer; apart from setGame, isReady and
 * confirmExit, each hook has an empty body, so a subclass overrides only what its platform
 * supports. setGame must run before confirmExit, which reads game to build the dialog. The exit
 * dialog's Yes button goes to ExitOkListener, which calls game.quitGame, and No goes to
 * ExitCancelListener, which does nothing.
 */
package com.brisaro.HOGame;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

public class BaseGameActivity {

	/**
	 * Null until setGame is called; confirmExit dereferences it, so calling confirmExit first
	 * throws NullPointerException.
	 */
	public GameApp game = null;
	public void setGame(GameApp g){
		game = g;
	}
	/**
	 * Fixed at false here, and LemonPlatform does not override it.
	 */
	public boolean isReady()
	{
		return false;
	}
	
	public void handleResult(int requestCode,
            int resultCode, Intent data)
	{
		
	}
	public void handleCommand(String command,String p1,String p2)
	{
		
	}
	
	
	public void login()
	{
		
	}
	
	public void onMessage(String message)
	{
		
	}
	
	public void onEventCode(int code)
	{
		
	}
	
	
	public void handleIntent(Intent intent)
	{
		
	}
	
	
	public void showLeaderboard(String arg0)
	{
		
	}
	
	public void restoreState(Bundle inState)
	{
	
	}

	
	public void submitScore(String level,String score)
	{
		
	}
	
	
	public void submitAchievement(String achievementCode,String arg1)
	{
		
	}
	public void showAchievements(String arg)
	{
		
	}
	
	public void sendOrder(String agentCode,
							String orderId,
							String userId,
							String serverId,
							String price,
							int currencyType,
							String deviceId)
	{
		
	}
	
	public void sendPayment(String orderId,
						   String payType,
						   String payAmount,
						   String prepayId,
						   String platformCode,
						   String payBank,
						   String userId,
						   String deviceId)
	{
		
	}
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
							String serverId
			)
	{
		
	}
	
	public void onPrepare()
	{
		
	}
	public void onStart()
	{
		
	}
	
	public void onStop()
	{
		
	}
	
	public void onRestart()
	{
		
	}
	public void onResume()
	{
		
	}
	
	public void onPause()
	{
		
	}
	public void onDestroy()
	{
		
	}
	
	public void onCleanup()
	{
		
	}
	
	public void confirmExit(){
		// game serves as the dialog's Context, and localize turns each key into the displayed
		// text.
		AlertDialog.Builder builder = new AlertDialog.Builder(game)
		.setTitle(game.localize("Notification"))
		.setMessage(game.localize("LeaveGame"));
	
	builder.setPositiveButton(game.localize("Yes") , new ExitOkListener(this));
	builder.setNegativeButton(game.localize("No") , new ExitCancelListener(this));
	builder.create().show();
	}

}
