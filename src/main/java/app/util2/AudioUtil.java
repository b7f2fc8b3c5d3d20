package app.util2;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.widget.ImageButton;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.IOException;

/**
 * Static helpers for recording feedback and for playing stored recordings; the only shared state
 * is the static scale field.
 */
public abstract class AudioUtil {

    /**
     * Shared by every listener attached through attachSpeechListener, so two recognizers running
     * at once overwrite each other's value.
     */
    public static float scale;

    /** A method used to update the progress indicator during audio playback.
     * @param progress is a LinearProgressIndicator that is updated according to the audio file duration and play-time.
     * @param mediaPlayer the MediaPlayer which is currently playing the audio file.
     */
    public static void startProgress(LinearProgressIndicator progress, MediaPlayer mediaPlayer) {

        // The first poll runs 100 ms after this call, not immediately.
        updateProgress(progress, mediaPlayer);

    }

    public static float getScale() {
        return scale;
    }

    public static float setScale(float scaleFloat)
    {
        scale = scaleFloat;
        return scale;
    }
    /**
     * Sets a speech recognition listener on a SpeechRecognizer instance.
     * Scales the record button according to the input level and passes the final results to the callback.
     *
     * @param speechRecognizer The SpeechRecognizer instance to attach the listener to.
     * @param recordButton The button that is scaled with the input level.
     * @param resultCallback Receives the final results; may be null.
     */
    public static void attachSpeechListener(
            SpeechRecognizer speechRecognizer,
            ImageButton recordButton,
            SpeechResultCallback resultCallback
    ) {
        speechRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle bundle) {
                // Called when speech recognition is ready to receive speech
            }

            @Override
            public void onBeginningOfSpeech() {
                // Called when the user has started to speak
            }

            // The input level maps to a scale factor of rmsdB / 20 + 1, so 10 dB gives 1.5, 0 dB
            // gives 1.0 and -2 dB shrinks the button to 0.9.
            @Override
            public void onRmsChanged(float rmsdB) {
                // Called when the RMS (Root Mean Square) changes in the input audio
                setScale((rmsdB / 20) + 1) ;
                // Scale the button based on the RMS value
                recordButton.animate().scaleX(getScale()).scaleY(getScale()).start();

            }

            @Override
            public void onBufferReceived(byte[] buffer) {
                // The buffer of the received audio is passed to this method.
            }

            @Override
            public void onEndOfSpeech() {
                // Called when the user has finished speaking
            }

            // This is empty, so after an error the button keeps its last scale and the result
            // callback is never called.
            @Override
            public void onError(int error) {
                // Called when an error occurs during speech recognition
            }

            // Only final results reach the callback; partial results are dropped.
            @Override
            public void onResults(Bundle results) {
                // Called when speech recognition has finished with the final results
                if (resultCallback != null) {
                    resultCallback.onResult(results);
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
                // Called when partial results are available during recognition
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                // Called when an event related to recognition occurs
            }
        });
    }

    // Callback interface to handle the speech recognition result
    public interface SpeechResultCallback {
        void onResult(Bundle results);
    }

    /**
     * Plays an audio file from a Data URL using MediaPlayer.
     * Updates the passed LinearProgressIndicator during playback.
     * Releases resources after completion.
     *
     * @param sharedPreferences SharedPreferences where the audio is stored.
     * @param recordingType The type of recording (0, 1 or any other value).
     * @param position The position of the audio in the list.
     * @param progress LinearProgressIndicator to display playback progress.
     */
    public static void playAudio(SharedPreferences sharedPreferences, int recordingType, int position, LinearProgressIndicator progress) {
        // The key is the type prefix plus the position. For example, type 1 at position 2 reads
        // "accident description share audio2". Every type other than 0 and 1 uses the third
        // prefix.
        String recType;

        // בדיקה לפי סוג ההקלטה
        if (recordingType == 0) {
            recType = "accident description audio";
        } else if (recordingType == 1) {
            recType = "accident description share audio";
        } else {
            recType = "accident description 3rd audio";
        }

        // שליפת ה-Data URL של ההקלטה
        String dataUrl = "data:audio/mp3;base64," + sharedPreferences.getString(recType + position, "");

        // יצירת MediaPlayer והגדרת ה-DataSource
        MediaPlayer mp = new MediaPlayer();
        // When setDataSource throws, prepareAsync is skipped, so onPrepared never fires and
        // nothing plays.
        try {
            mp.setDataSource(dataUrl);
            mp.prepareAsync();
            mp.setVolume(100f, 100f);
            mp.setLooping(false);

        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            Log.d("playAudio", "You might not set the DataSource correctly!");
            mp.release();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            mp.release();
            return;
        }

        // התחלת הניגון והפעלת ה-progress bar
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                startProgress(progress, mediaPlayer);
            }
        });

        // המתנה לסיום הניגון ושחרור המשאבים
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing here also ends the progress polling, because the next
                // getCurrentPosition call on the released player throws and is caught.
                mp.stop();
                mp.release();
                // This is set after release so the bar ends full even when the last poll read less
                // than the duration.
                progress.setProgressCompat(100, true);
            }
        });
    }

    // A method used to update the progress according to the audio file duration
    public static void updateProgress(LinearProgressIndicator progressIndicator,MediaPlayer mediaPlayer) {
        // This must run on a thread with a looper; the Runnable runs back on that same thread.
        Handler handler = new Handler(); // Handler bound to the current thread's looper
        handler.postDelayed(new Runnable() { // Anonymous Runnable
            @Override
            public void run() {
                try {
                    int l = mediaPlayer.getCurrentPosition(); // Getting the current play-time of the audio
                    int totalDuration = mediaPlayer.getDuration(); // Getting the total duration of the audio
                    // For example, 1500 ms played of 6000 ms gives 25. Float division does not
                    // throw on a zero duration, and a NaN result casts to 0.
                    float progress = ((((float) l/totalDuration) * 100));
                    progressIndicator.setProgressCompat((int) progress,true); // Casting the float to an integer
                    // This reschedules itself every 100 ms through startProgress; the chain stops
                    // only when a call inside the try throws.
                    startProgress(progressIndicator,mediaPlayer); // runs the method again until the player fails
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        },100);
    }
}
