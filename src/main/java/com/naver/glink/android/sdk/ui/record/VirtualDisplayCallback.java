/*
 * Passes virtual display state on to the recorder's listener. On resume it reports that recording
 * has started. On stop it drops the projection, reports the saved output path and clears the
 * shared instance's recording and stopping flags, so start can run again.
 */
package com.naver.glink.android.sdk.ui.record;

import android.hardware.display.VirtualDisplay;
import android.util.Log;

class VirtualDisplayCallback extends VirtualDisplay.Callback {

    final ScreenRecorder outer;

    VirtualDisplayCallback(ScreenRecorder instance) {
        this.outer = instance;
    }

    @Override
    public void onPaused() {
        super.onPaused();
        Log.i("naverRecord", "record callback onPaused");
    }

    @Override
    public void onResumed() {
        super.onResumed();
        Log.i("naverRecord", "record callback onResumed");
        if(outer.listener != null){
            outer.listener.onStarted();
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Log.i("naverRecord", "record callback onStopped");
        outer.mediaProjection = null;
        if(outer.listener != null){
            outer.listener.onSaved(outer.getConfig().getOutputPath());
        }
        ScreenRecorder.instance.recording = false;
        ScreenRecorder.instance.stopping = false;
    }
}
