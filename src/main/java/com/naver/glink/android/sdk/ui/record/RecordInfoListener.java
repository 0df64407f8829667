/*
 * Receives MediaRecorder info events and only logs the what and extra codes, without changing any
 * recorder state or notifying the listener.
 */
package com.naver.glink.android.sdk.ui.record;

import android.media.MediaRecorder;
import android.util.Log;

class RecordInfoListener implements MediaRecorder.OnInfoListener {

    final ScreenRecorder outer;

    RecordInfoListener(ScreenRecorder instance) {
        this.outer = instance;
    }

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        Log.i("naverRecord", "record onInfo" + what + " " + extra);
    }
}
