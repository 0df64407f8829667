/*
 * Hosts the Google Play purchase flow in a full-screen landscape Activity whose only content is a
 * transparent layout behind a loading spinner. onCreate reads productId, pay_ext and serverId from
 * the launching Intent and hands them to TalsaRenGoogleInAppPurchaseV3, together with this
 * Activity and TalsaRen.googleplayv3Listener. The billing result comes back through
 * onActivityResult and is passed to that class's static mHelper. Tapping the screen or pressing
 * back closes the Activity.
 */
package com.iap.googleinapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.utils.TalsaRenExceptionUtil;
import com.talsaren.android.utils.TalsaRenLogUtil;

public class TalsaRenGooglePlayV3Activity extends Activity {
  private static final String TAG = "LemonGameGooglePlayV3Activity";
  /**
   * ctx holds the most recent instance set up by onCreate; because it is static, it outlives that
   * instance.
   */
  static TalsaRenGooglePlayV3Activity ctx = null;
  /**
   * bCreated is set at the start of onCreate's setup and cleared at its end, so the setup is
   * skipped only if an earlier run stopped between the two.
   */
  static boolean bCreated = false;
  private ProgressDialog googlemSpinner;
  LinearLayout layout;
  
  @Override
  public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    TalsaRenLogUtil.i(TAG, "执行onActivityResult方法");
    try {
      super.onActivityResult(requestCode, responseCode, intent);
      if (TalsaRenGoogleInAppPurchaseV3.mHelper != null) {
        // When mHelper does not claim the result, super.onActivityResult is called a second time.
        // When mHelper is null, nothing handles the result.
        if (!TalsaRenGoogleInAppPurchaseV3.mHelper.handleActivityResult(requestCode, responseCode, intent)) {
          super.onActivityResult(requestCode, responseCode, intent);
          TalsaRenLogUtil.i(TAG, "onActivityResult1");
        } else {
          Log.d(TAG, "onActivityResult handled by IABUtil.");
          TalsaRenLogUtil.i(TAG, "onActivityResult2");
        }
      }
    } catch (Exception e) {
      // On any exception the Activity is closed if an instance was ever set up, and the error is
      // passed to TalsaRenExceptionUtil.
      if(null!=ctx){
        TalsaRenLogUtil.i(TAG,"TalsaRenGooglePlayV3Activity.this.finish");
        TalsaRenGooglePlayV3Activity.this.finish();
      }
      TalsaRenLogUtil.i(TAG, "onActivityResult3");
    	TalsaRenExceptionUtil.handle(e);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    TalsaRenLogUtil.i(TAG,"TalsaRenGooglePlayV3Activity oncreate");
    if(!bCreated){
      bCreated=true;
    ctx = TalsaRenGooglePlayV3Activity.this;
    googlemSpinner = new ProgressDialog(ctx);
    googlemSpinner.setMessage("Loading...");
    googlemSpinner.show();
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setAlpha(0);
    setContentView(layout);
    TalsaRenLogUtil.i(TAG,"new出来的透明的activity："+TalsaRenGooglePlayV3Activity.this);
    TalsaRenLogUtil.i(TAG,"new出来的透明的activity_context："+ctx);
    Intent intent = getIntent();
    String sku = intent.getStringExtra("productId");
    String cpOrderID = intent.getStringExtra("pay_ext");
    String zone = intent.getStringExtra("serverId");
    TalsaRenGoogleInAppPurchaseV3.googleInAppPurchasev3(TalsaRenGooglePlayV3Activity.this, sku, cpOrderID, zone,TalsaRen.googleplayv3Listener);
    layout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TalsaRenGooglePlayV3Activity.this.finish();
      }
    });
    bCreated=false;
    }
  }  
  
  @Override
  protected void onDestroy() {
    googlemSpinner.dismiss();
    super.onDestroy();
    Log.d(TAG, "called ondestroy");
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean bInterception = false;
    // Only the first back-key event finishes the Activity and is consumed; auto-repeats and all
    // other keys get the default handling.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
      bInterception = true;
      TalsaRenGooglePlayV3Activity.this.finish();
    } else {
      bInterception = super.onKeyDown(keyCode, event);
    }
    return bInterception;
  }
  
}
