package com.naver.glink.android.sdk.ui.b;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. Each run posts the next tick count to the handler.
 */
class TimerTickTask extends TimerTask {

    final ScreenRecorder.RecordTimer owner;
    final ScreenRecorder outer;

    TimerTickTask(ScreenRecorder.RecordTimer instance, ScreenRecorder vd) {
        this.owner = instance;
        this.outer = vd;
    }

    @Override
    public void run() {
        // cancel() stops future runs but does not return from this one, so the tick is still sent.
        // A null instance falls through to the next line.
        if(ScreenRecorder.instance == null){
            this.cancel();
        }
        if(!ScreenRecorder.instance.recording){
            this.cancel();
        }
        Message msg = new Message();
        msg.arg1 = owner.tickCount++;
        owner.handler.sendMessage(msg);
    }
}
