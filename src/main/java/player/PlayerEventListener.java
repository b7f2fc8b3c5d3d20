/*
 * Callback contract for events from the androidyoutubeplayer library: state, quality, rate,
 * readiness, API changes, timing, video id, errors and load progress. Each callback also takes a
 * Store as its first argument, and implementers must provide all ten methods.
 */
package player;

import app.storage.Store;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

public interface PlayerEventListener {

    void onStateChange(Store context, PlayerConstants.PlayerState state);

    void onPlaybackQualityChange(Store context, PlayerConstants.PlaybackQuality playbackQuality);

    void onPlaybackRateChange(Store context, PlayerConstants.PlaybackRate playbackRate);

    void onReady(Store context);

    void onCurrentTime(Store context,  float currentTime);

    void onDuration(Store context, float duration);

    void onApiChange(Store context);

    void onVideoId(Store context, String s);

    void onError(Store context, PlayerConstants.PlayerError playerError);

    void onLoadedFraction(Store context, float loadedFraction);
}
