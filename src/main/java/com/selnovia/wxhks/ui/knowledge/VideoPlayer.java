/*
 * Plays one video full screen. onCreate takes the address from the EXTRA string, sets up the
 * player with the app cache directory and starts it. Both the on-screen back button and the system
 * back key pause and release the player before leaving. onDestroy releases every video and the
 * preview player.
 */
package com.selnovia.wxhks.ui.knowledge;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.util.FileUtil;

import com.selnovia.common.BaseActivity;
import com.selnovia.wxhks.R;
import com.shuyu.gsyvideoplayer.GSYPreViewManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.GSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.io.File;

public class VideoPlayer extends BaseActivity {
	StandardGSYVideoPlayer player;
	String videoUrl = "http://dvideo.spriteapp.cn/video/2014/1012/wKiFWlQ5_WuAZJPDAEU15Gq8-Bs622_wpc.mp4";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The full-screen flag is set before setContentView, so the layout is shown without the
		// status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video);
		// The EXTRA string replaces the field's initial address; if the extra is missing,
		// getStringExtra gives null.
		videoUrl = getIntent().getStringExtra("EXTRA");
		GSYVideoManager.instance().setVideoType(this, 1);
		player = (StandardGSYVideoPlayer) findViewById(R.id.video_player);
		player.setUp(videoUrl, false, new File(FileUtil.cachePath), "");
		// Touch gestures, automatic rotation and the full-screen animation are all turned off for
		// this player.
		player.setIsTouchWiget(false);
		player.setRotateViewAuto(false);
		player.setShowFullAnimation(false);
		player.getBackButton().setVisibility(View.VISIBLE);
		player.getBackButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.onVideoPause();
				player.release();
				finish();
			}
		});
		player.startButtonLogic();
	}

	@Override
	public void onBackPressed() {
		player.onVideoPause();
		player.release();
		super.onBackPressed();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also runs when the activity ends by a route other than the two back handlers, so the
		// players are released in that case as well.
		GSYVideoPlayer.releaseAllVideos();
		GSYPreViewManager.instance().releaseMediaPlayer();
	}
}
