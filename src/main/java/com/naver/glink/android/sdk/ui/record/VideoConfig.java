/*
 * Turns a chosen width and bitrate into the values the screen recorder applies: a frame rate, an
 * encoding bitrate scaled by width, an encode size that follows the screen's aspect ratio, and an
 * output file in the public Movies directory. The constructor validates its inputs and sets the
 * bitrate through computeEncodingBitrate, while getEncodeSize and getOutputPath are worked out
 * when they are called.
 */
package com.naver.glink.android.sdk.ui.record;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.DisplayHelper;
import com.naver.glink.android.sdk.GlinkConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds one recording's settings: the width, the frame rate, the encoding bitrate, and the
 * output path, which is fixed on first use.
 */
public class VideoConfig {

    public static final int RESOLUTION_720 = 720;
    public static final int RESOLUTION_480 = 480;
    public static final int RESOLUTION_360 = 360;

    public static final int BITRATE_LOW = 900000;
    public static final int BITRATE_MEDIUM = 2200000;
    public static final int BITRATE_HIGH = 4000000;

    public static int DEFAULT_RESOLUTION = RESOLUTION_480;
    public static int DEFAULT_BITRATE = BITRATE_MEDIUM;
    public static int DEFAULT_FRAME_RATE = 30;

    private String filePath;
    private int width;
    private int frameRate;
    private int encodingBitrate;

    /**
     * Both invalid cases fall back together: VideoConfig(720, 1234) ends with width 480 and an
     * encoding bitrate of 1540000, so the 720 is dropped.
     */
    public VideoConfig(int width, int bitrate) {
        this.width = width;
        this.frameRate = DEFAULT_FRAME_RATE;

        computeEncodingBitrate(width, bitrate);

        // resolution 은 720|480|360, bitrate 는 정해진 세 값만 허용하고 그 외에는 기본값으로 되돌린다.
        if (width != RESOLUTION_720 && width != RESOLUTION_480 && width!= RESOLUTION_360) {
            this.width = DEFAULT_RESOLUTION;
            computeEncodingBitrate(this.width, DEFAULT_BITRATE);
            frameRate = DEFAULT_FRAME_RATE;
        }

        if(bitrate != BITRATE_LOW && bitrate != BITRATE_MEDIUM && bitrate != BITRATE_HIGH) {
            this.width = DEFAULT_RESOLUTION;
            computeEncodingBitrate(this.width, DEFAULT_BITRATE);
            frameRate = DEFAULT_FRAME_RATE;
        }
    }

    /**
     * Uses the device's default time zone and locale, to the second.
     */
    private String formatTime(long l) {
        Date date = new Date(l);
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return df.format(date);
    }

    /**
     * The encoding bitrate passed to setVideoEncodingBitRate is the chosen bitrate scaled by
     * width. For example, 480 with 2200000 gives 1540000, and 360 with 2200000 gives 1100000.
     */
    private void computeEncodingBitrate(int resolution, int bitrate) {
        // For instance, 720 with BITRATE_HIGH keeps 4000000, and 360 with BITRATE_LOW gives
        // 450000.
        if (resolution == RESOLUTION_720) {
            this.encodingBitrate = bitrate;
        } else if (resolution == RESOLUTION_480) {
            this.encodingBitrate = (int) ((float) bitrate * 0.7f);
        } else if (resolution == RESOLUTION_360) {
            this.encodingBitrate = (int) ((float) bitrate * 0.5f);
        } else {
            this.encodingBitrate = (int) ((float) bitrate * 0.7f);
        }
    }

    private String buildFileName(){
        long t = System.currentTimeMillis();

        String fileName = "/NCR_" + formatTime(t) + ".mp4";

        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getEncodingBitrate() {
        return encodingBitrate;
    }

    /**
     * The short side equals width and the long side keeps the screen's aspect ratio, which needs a
     * non-null DisplayHelper.getScreenSize(). Portrait, width 480 on a 1080x1920 screen: y =
     * 480/1080*1920 = 853, which rounds up to 864, giving 480x864.
     */
    public Point getEncodeSize() {
        Point point = new Point();
        boolean isLandscape = GlinkConfig.isLandscape();
        Point screenSize = DisplayHelper.getScreenSize();
        if (isLandscape) {
            point.x = (int) ((double) this.width / screenSize.y * screenSize.x);
            point.y = this.width;
        } else {
            point.x = this.width;
            point.y = (int) ((double) this.width / screenSize.x * screenSize.y);
        }
        // 인코딩 프레임의 가로, 세로를 16의 배수로 올림한다.
        if(point.x % 16 != 0){
            // Width 360 is itself rounded up, to 368, because 360 is not a multiple of 16.
            point.x = (point.x/ 16 + 1 ) * 16;
        }
        if(point.y % 16 != 0){
            point.y = (point.y/ 16 + 1 ) * 16;
        }
        return point;
    }

    /**
     * Built on the first call and then cached, so the recorder's output file and the later onSaved
     * report name the same path, and a config reused for another recording reuses that path. mkdir
     * creates only the last folder level.
     */
    public String getOutputPath(){
        if(filePath == null) {
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!folder.exists()) {
                folder.mkdir();
            }
            filePath =  folder + buildFileName();
        }
        return filePath;
    }

}
