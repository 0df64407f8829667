/*
 * Handles MediaRecorder errors by logging the codes, clearing the recorder's state flags through
 * ScreenRecorder.reset so that start is accepted again, and telling the listener the recording
 * failed.
 */
package com.naver.glink.android.sdk.ui.record;

import android.media.MediaRecorder;
import android.util.Log;

class RecordErrorListener implements MediaRecorder.OnErrorListener {

    final ScreenRecorder outer;

    RecordErrorListener(ScreenRecorder instance) {
        this.outer = instance;
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int what, int extra) {
        Log.i("naverRecord", "record onError" + what + " "+ extra);
        ScreenRecorder.reset();
        if(outer.listener != null){
            outer.listener.onFailed();
        }
    }
}
