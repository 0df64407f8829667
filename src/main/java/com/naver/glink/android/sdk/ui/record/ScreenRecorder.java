/*
 * Records the screen into an MP4 file by mirroring it onto a virtual display whose surface feeds a
 * MediaRecorder, with one shared instance kept in a static field. start asks for capture
 * permission through the fragment when no projection exists, and the host must pass the result to
 * onActivityResult; both paths end in startRecording. stop releases the virtual display and its
 * projection and stops the recorder, while VirtualDisplayCallback.onStopped later clears the
 * recording and stopping flags. RecordTimer sends the listener one onTick per second.
 */
package com.naver.glink.android.sdk.ui.record;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import com.naver.glink.android.sdk.GlinkConfig;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * MediaProjection 과 MediaRecorder 로 화면을 녹화하는 싱글톤.
 * 상태: 녹화 권한 요청 중(pendingPermission), 녹화 중(recording), 녹화 중지 처리 중(stopping).
 */
@TargetApi(21)
public class ScreenRecorder {

    private static final String TAG = "naverRecord";
    static ScreenRecorder instance;
    private static final int REQUEST_CODE_SCREEN_CAPTURE = 8864; //Request code for the ScreenCapture permission result
    private MediaRecorder recorder;
    /**
     * Non-null while a granted capture session is held. start skips the permission request when it
     * is set, and releaseProjection or VirtualDisplayCallback.onStopped set it back to null.
     */
    MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private ProjectionCallback projectionCallback;
    /**
     * True from startRecording until VirtualDisplayCallback.onStopped or reset. While it or either
     * of the other two flags is set, start does nothing.
     */
    boolean recording;
    private boolean pendingPermission;
    boolean stopping; // 녹화 중지 처리 중

    private VirtualDisplay virtualDisplay;
    private int densityDpi = 0;
    RecordListener listener;
    private VideoConfig config;
    private RecordTimer timer;

    private ScreenRecorder() {
        recorder = new MediaRecorder();
        projectionCallback = new ProjectionCallback();
        reset();
    }

    /**
     * Reset recording, pending permission and stopping state.
     */
    public static void reset() {
        if (instance != null) {
            instance.recording = false;
            instance.pendingPermission = false;
            instance.stopping = false;

        }
    }

    /**
     * Ignored when fragment is null or while a permission request, a recording or a stop is in
     * progress. When accepted, the config passed here replaces the previous one, even if it is
     * null.
     */
    public static synchronized void start(Fragment fragment, VideoConfig config) {
        getInstance();
        if (instance != null && fragment != null
                && !instance.recording && !instance.pendingPermission && !instance.stopping) {
            setConfig(config);
            if (instance.densityDpi == 0) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                instance.densityDpi = displayMetrics.densityDpi;
            }
            if (instance.projectionManager == null) {
                instance.projectionManager = (MediaProjectionManager) fragment.getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            }

            // Without a projection, permission is requested and the recording continues in
            // onActivityResult; pendingPermission blocks repeated starts in the meantime.
            if (instance.mediaProjection == null) {
                Intent captureIntent = instance.projectionManager.createScreenCaptureIntent();
                fragment.startActivityForResult(captureIntent, REQUEST_CODE_SCREEN_CAPTURE);
                instance.pendingPermission = true;
            } else {
                instance.pendingPermission = false;
                instance.mediaProjection.registerCallback(instance.projectionCallback, null);
                instance.startRecording();
            }
        }
    }

    public static void setConfig(VideoConfig config) {
        if (instance != null) {
            instance.config = config;
        }
    }

    /**
     * Returns true only when this result created a projection and started recording. Any result
     * carrying the capture request code clears pendingPermission.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean resultResponse = false;
        if(instance == null) return false;
        if (requestCode == REQUEST_CODE_SCREEN_CAPTURE) {
            instance.pendingPermission = false;
            if (resultCode == Activity.RESULT_OK) {
                if (!instance.recording) {
                    instance.mediaProjection = instance.projectionManager.getMediaProjection(resultCode, data);
                    instance.mediaProjection.registerCallback(instance.projectionCallback, null);
                    instance.startRecording();
                    resultResponse = true;
                }
            } else {
                Log.e(TAG, "Screen Cast Permission Denied " + requestCode );
            }
            return resultResponse;
        } else {
            Log.e(TAG, "Unknown request code: " + requestCode);
            return resultResponse;
        }
    }

    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Acts only on a running recording that is not already stopping. stopping stays set after this
     * returns, until VirtualDisplayCallback.onStopped or reset clears it, so start is refused
     * until then.
     */
    public static synchronized void stop() {
        if (instance != null && instance.recording && !instance.stopping) {
            try {
                instance.stopping = true;
                instance.releaseDisplay();
                instance.recorder.stop();
                instance.recorder.reset();
                instance.timer.cancel();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.e(TAG, "record stop error!");
            }
        }
    }

    /**
     * prepareRecorder must succeed first, because the recorder surface that createVirtualDisplay
     * renders into is only available after prepare. Any earlier timer is cancelled so that a
     * single RecordTimer sends ticks, counting again from 0.
     */
    private void startRecording() {
        if (!instance.prepareRecorder()) {
            return;
        }
        instance.recording = true;
        instance.virtualDisplay = instance.createVirtualDisplay();
        instance.recorder.start();

        if(instance.timer != null){
            instance.timer.cancel();
        }
        instance.timer = instance.new RecordTimer();
        instance.timer.start();
    }


    /**
     * Falls back to width 480 at BITRATE_MEDIUM, an encoding bitrate of 1540000, when start was
     * given a null config.
     */
    final VideoConfig getConfig() {
        if (config == null) {
            config = new VideoConfig(VideoConfig.RESOLUTION_480, VideoConfig.BITRATE_MEDIUM);
        }
        return config;
    }

    /**
     * If any step fails, the recorder is released and replaced, the state is reset, the listener
     * is told and this returns false, so recording does not start.
     */
    private synchronized boolean prepareRecorder() {
        try {
            recorder.reset();
            // MediaRecorder needs its sources set before setOutputFormat and its encoders, rates
            // and size after it, all before prepare. The audio source and audio encoder share one
            // permission check, so they are always set together.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            if (GlinkConfig.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoFrameRate(getConfig().getFrameRate());
            recorder.setVideoEncodingBitRate(getConfig().getEncodingBitrate());
            if (GlinkConfig.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setAudioEncodingBitRate(128000);
            }
            Point encodeSize = getConfig().getEncodeSize();
            recorder.setVideoSize(encodeSize.x, encodeSize.y);
            recorder.setOutputFile(getConfig().getOutputPath());
            recorder.setOnInfoListener(new RecordInfoListener(this));
            recorder.setOnErrorListener(new RecordErrorListener(this));
            prepare();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            // A released MediaRecorder cannot be reused, so a fresh one is created for the next
            // attempt.
            recorder = new MediaRecorder();
            reset();
            if(listener != null){
                listener.onFailed();
            }
            return false;
        }
    }

    /**
     * Uses the same encode size as setVideoSize, so each frame matches the encoder's dimensions.
     */
    private VirtualDisplay createVirtualDisplay() {
        Point encodeSize = getConfig().getEncodeSize();
        return mediaProjection.createVirtualDisplay("naverRecord"
                , encodeSize.x, encodeSize.y, densityDpi
                , DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION
                , recorder.getSurface(), new VirtualDisplayCallback(this), null);
    }

    private void prepare() throws IOException {
        recorder.prepare();
    }

    /**
     * The projection is released only when a virtual display exists; it is then stopped and set to
     * null, so the next start asks for permission again.
     */
    private void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            releaseProjection();
        }
    }

    private void releaseProjection() {
        if (mediaProjection != null) {
            mediaProjection.unregisterCallback(projectionCallback);
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener{
        void onStarted();
        void onTick(long timeInSec);
        void onSaved(String path);
        void onFailed();
    }

    /**
     * Runs TimerTickTask on the timer's background thread and passes each tick on through a
     * handler.
     */
    class RecordTimer extends Timer {

        TimerTask task = new TimerTickTask(this, ScreenRecorder.this);
        /**
         * Created on the thread that calls startRecording, so onTick arrives on that thread's
         * looper rather than on the timer thread.
         */
        Handler handler = new TickHandler();
        int tickCount = 0;
        public RecordTimer() {
            super();
        }

        public void start(){
            // The first run comes after 1 ms and then one every 1000 ms, giving ticks 0, 1, 2 and
            // so on.
            this.scheduleAtFixedRate(task,1, 1000);
        }
    }

    private class TickHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(listener != null){
                listener.onTick(msg.arg1);
            }
        }
    }

    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.i(TAG, "record MediaProjectionCallback onStop");
        }
    }
}
