/*
 * Keeps one shared static Google Play Games client and uses it for leaderboards and achievements.
 * mLeaderboards must run first: it builds the client, stores it in mGoogleApiClient and starts
 * connecting, and every other static method dereferences that field. Each action method checks
 * isConnected; if the client is not connected it only calls connect(), and the caller has to
 * repeat the action later. Connection failures start a BaseGameUtils resolution under the shared
 * sign-in flags, and onActivityResult clears those flags and reconnects when the user completes
 * sign-in.
 */
package com.iap.googleinapp.googleverify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.plus.Plus;

public class TalsaRenGoogleLeaderboards {
	private static Activity context;
	private static final int RESULT_OK = Activity.RESULT_OK;
	/**
	 * Request code given to the failure resolution and matched again in onActivityResult.
	 */
	private static final int RC_SIGN_IN =9001;
	static GoogleApiClient mGoogleApiClient;
    /**
     * Starts as true, so the first connection failure starts sign-in resolution without a click;
     * onConnectionFailed clears it after that.
     */
    static boolean mAutoStartSignInFlow=true;


    /**
     * Stays true while a resolution is running, so further failures in that time are ignored.
     */
    static boolean mResolvingConnectionFailure = false;
    static boolean mSignInClicked = false;
	/**
	 * When connected, opens the leaderboard screen for lid; otherwise it only starts connecting,
	 * and this call does not show the screen.
	 */
	public static void showLeaderboards(final Activity context ,String lid){
		if (mGoogleApiClient.isConnected()) {
            Log.i("tag",".................");
			Intent it = Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, lid);
			context.startActivityForResult(it, 9001);
		} else {
            Log.i("tag","ggggg");
            mGoogleApiClient.connect();
		}
	}
	/**
	 * Submits number as the score for leaderboard lid without waiting for a result; when not
	 * connected the score is not sent.
	 */
	public static void showConnectLeaderboards(final Activity context ,String lid,long number){
		if (mGoogleApiClient.isConnected()) {
            Log.i("tag",".................");
			Games.Leaderboards.submitScore(mGoogleApiClient, lid,
					number);
		} else {
            Log.i("tag","ggggg");
			mGoogleApiClient.connect();
		}
	}

	
	/**
	 * Calling this again replaces the shared client with a new one.
	 */
	public static void mLeaderboards(final Activity context ){
		mGoogleApiClient = new GoogleApiClient.Builder(context)
		
		.addConnectionCallbacks(new com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnectionSuspended(int cause) {
                // Reconnects straight away after a suspension.
                mGoogleApiClient.connect(); //重新登入
                Log.i("11","onConnectionFailed  getErrorCodddd:"+cause);

			}

			@Override
			public void onConnected(Bundle connectionHint) {
                Log.i("11","onConnectionFailed  getErrorCodeaaa:"+"1111");
			}
		})
		.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                Log.i("11","onConnectionFailed  getErrorCode:"+result.getErrorCode());
                // Keeps a second resolution from starting while one is still open.
                if (mResolvingConnectionFailure) {
                    return;
                }
                if (mSignInClicked || mAutoStartSignInFlow) {
                    mAutoStartSignInFlow = false;
                    mSignInClicked = false;
                    // Set before the resolve call, so failures reported during it return early.
                    mResolvingConnectionFailure = true;
                    if (!BaseGameUtils.resolveConnectionFailure(context,mGoogleApiClient, result, RC_SIGN_IN, "")) {
                        // No resolution could be started, so the guard is cleared.
                        mResolvingConnectionFailure = false;
                    }
                }
            }
		}).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		mGoogleApiClient.connect();
	}

	public static void OnConnected(String lid) {
		Log.i("11","onConnected "+Plus.AccountApi.getAccountName(mGoogleApiClient));
		
		// Loads the current player's score asynchronously; the callback only logs it.
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, lid, 2, 0).setResultCallback(
				new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

					@Override
					public void onResult(Leaderboards.LoadPlayerScoreResult result) {
						LeaderboardScore cur = result.getScore();
						// getScore returns null when the player has no score on this leaderboard.
						if (cur != null) {
                            Log.i("11","onResult "+cur.getDisplayScore()+" rawScore:"+cur.getRawScore());
							long num = cur.getRawScore();
		                    
						}
					}

				});
	}

	/**
	 * Opens the achievements screen when connected; otherwise it only starts connecting.
	 */
	public static void AchievementshowRequested(Activity context){
		// check if user is connected to Google Play Game Services

		if (mGoogleApiClient.isConnected()) {
			// show list of achievements
			Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
			context.startActivityForResult(intent, 100);

		} else {
			// we're not connected, before taking any action
			// we need to sign in the user.
			mGoogleApiClient.connect();
		}
	}	
	
	public static void DirectlyAchie(Activity context,String aid){

		if (mGoogleApiClient.isConnected()) {

			// Unlocks achievement aid; nothing happens when not connected except the connect
			// attempt.
			Games.Achievements.unlock(mGoogleApiClient, aid);

			} else {

			// we're not connected, before taking any action

			// we need to sign in the user.

			mGoogleApiClient.connect();

			}
	}
	
	public static void AchieSubmit(Activity context ,String aid,int num){


		if (mGoogleApiClient.isConnected()) {

			// Adds num steps to incremental achievement aid.
			Games.Achievements.increment(mGoogleApiClient, aid, num);

			} else {

			mGoogleApiClient.connect();

			}

	}


	/**
	 * Handles only the sign-in request code: it clears both flags and reconnects on RESULT_OK, and
	 * on any other response it shows an error through BaseGameUtils.
	 */
	protected void onActivityResult(int requestCode, int responseCode, Intent intent){
		if (requestCode == RC_SIGN_IN) {
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (responseCode == RESULT_OK) {
				mGoogleApiClient.connect();
			} else {
				BaseGameUtils.showActivityResultError(context,requestCode,responseCode, 1);
			}
		}       
	}

}
