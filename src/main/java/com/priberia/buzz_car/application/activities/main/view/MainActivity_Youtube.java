/*
 * Plays one YouTube video full screen, taken from the intent's "url" extra, and closes itself when
 * the video ends or fails. onCreate sets the layout and calls playVideo, which hands off to
 * initPlayer. initPlayer turns the url into a video id and registers a player listener whose
 * onReady loads that id from the start. The listener and onDestroy both release the same
 * YouTubePlayerView, so the player is freed whether the activity finishes itself or is destroyed
 * by the system.
 */
package com.priberia.buzz_car.application.activities.main.view;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.priberia.buzz_car.prod.R;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import app.base.BaseActivity2;

public class MainActivity_Youtube extends BaseActivity2 {
    public MainActivity_Youtube() {
    }

    public void playVideo() {
        this.initPlayer();
    }

    public void initPlayer() {
        final YouTubePlayerView playerView = (YouTubePlayerView)this.findViewById(R.id.youtube_player_view);
        playerView.setVisibility(View.VISIBLE);

        try {
            String videoUrl;
            // A missing or empty "url" extra returns early with no listener attached, so the view
            // stays visible but nothing plays and the activity stays open.
            if ((videoUrl = this.getIntent().getStringExtra("url")) == null || videoUrl.equals("")) {
                return;
            }

            final String videoId = videoUrl.replace("https://www.youtube.com/watch?v=", "").replace("https://youtu.be/", "");
            playerView.addYouTubePlayerListener(new YouTubePlayerListener() {
                public void onReady(YouTubePlayer player) {
                    // The player can become ready after the user has left, so nothing is loaded
                    // into an activity that is already finishing.
                    if (!MainActivity_Youtube.this.isFinishing()) {
                        // Full screen hides the status bar, and keep-screen-on stops the display
                        // from sleeping during playback.
                        MainActivity_Youtube.this.getWindow().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        playerView.setVisibility(View.VISIBLE);
                        player.loadVideo(videoId, 0.0F);
                    }

                }

                public void onError(YouTubePlayer player, PlayerConstants.PlayerError playerError) {
                    playerView.release();
                    MainActivity_Youtube.this.finish();
                }

                public void onCurrentSecond(YouTubePlayer player, float second) {
                }

                public void onStateChange(YouTubePlayer player, PlayerConstants.PlayerState playerState) {
                    // Only the ENDED state closes the screen; pausing or buffering leaves it open.
                    if (playerState.name().equals(PlayerConstants.PlayerState.ENDED.name())) {
                        playerView.release();
                        MainActivity_Youtube.this.finish();
                    }

                }

                public void onPlaybackQualityChange(YouTubePlayer player, PlayerConstants.PlaybackQuality playbackQuality) {
                }

                public void onPlaybackRateChange(YouTubePlayer player, PlayerConstants.PlaybackRate playbackRate) {
                }

                public void onApiChange(YouTubePlayer player) {
                }

                public void onVideoDuration(YouTubePlayer player, float v) {
                }

                public void onVideoLoadedFraction(YouTubePlayer player, float v) {
                }

                public void onVideoId(YouTubePlayer player, String s) {
                }

            });
        } catch (Exception e) {
            e.getStackTrace();
            // Any exception during setup releases the player and closes the activity, so the user
            // is not left on a blank player.
            playerView.release();
            this.finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main__youtube);
        this.playVideo();
    }

    @Override
    public void onDestroy() {
        ((YouTubePlayerView)this.findViewById(R.id.youtube_player_view)).release();
        super.onDestroy();
    }

}
