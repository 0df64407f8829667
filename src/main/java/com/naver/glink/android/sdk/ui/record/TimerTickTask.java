package com.naver.glink.android.sdk.ui.record;

import android.os.Message;

import java.util.TimerTask;

/**
 * Runs on the Timer thread. Each run posts the next tick count to the handler.
 */
class TimerTickTask extends TimerTask {

    final ScreenRecorder.RecordTimer owner;
    final ScreenRecorder outer;

    TimerTickTask(ScreenRecorder.RecordTimer instance, ScreenRecorder recorder) {
        this.owner = instance;
        this.outer = recorder;
    }

    @Override
    public void run() {
        // Once the recorder is gone or stopped, the task cancels itself and sends no more ticks.
        if(ScreenRecorder.instance == null){
            this.cancel();
            return;
        }
        if(!ScreenRecorder.instance.recording){
            this.cancel();
            return;
        }
        Message msg = new Message();
        msg.arg1 = owner.tickCount++;
        owner.handler.sendMessage(msg);
    }
}
