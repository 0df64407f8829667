/*
 * Plays the video at the URL given in the intent extra in a full-screen VideoView with the
 * standard media controls.
 */
package com.naver.glink.android.sdk.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays an article's video full screen. */
public class VideoPlayActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    VideoView video = new VideoView(this);
    // The MediaController gives play, pause and seek controls.
    video.setMediaController(new MediaController(this));
    setContentView(video);
    // The URL comes from the com.naver.glink.ARG_VIDEO_URL extra.
    video.setVideoURI(Uri.parse(getIntent().getStringExtra("com.naver.glink.ARG_VIDEO_URL")));
    // Playback starts as soon as the activity is created.
    video.start();
  }
}
