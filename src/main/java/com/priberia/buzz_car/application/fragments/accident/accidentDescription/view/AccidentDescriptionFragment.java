/*
 * Gathers up to three rounds of accident description on one screen, from typed text or from speech
 * captured by the system recognizer, and stores each round in preferences. Taps go through
 * onClick, which switches the panels shown by setDescriptionState and adds entries through
 * addDescription. Those entries build two parallel lists that the BubbleAdapter renders. Next
 * calls saveDescriptions, which writes the round under keys chosen by descriptionIndex, then moves
 * to the following round or reports completion. initViews must run before any click handling,
 * since it binds the views, the adapter and the listeners that the other methods use.
 */
package com.priberia.buzz_car.application.fragments.accident.accidentDescription.view;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.BubbleAdapter;

import com.priberia.buzz_car.prod.R;

import app.pricelist.AccidentFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import listeners.StatusListener;

import app.util2.AudioUtil;
import app.util2.BitmapUtils;

/**
 * Fragment holding the description state for every round. The edit text, the lists and the
 * counters are shared between the click handlers, the permission and activity results, and the
 * save step.
 */
public class AccidentDescriptionFragment extends AccidentFragment implements View.OnClickListener {


    public AppCompatEditText descriptionEditText;
    public RecyclerView descriptionRecycler;
    public BubbleAdapter adapter;
    public View rootView;
    /**
     * Recognizer created in initViews and released in onDestroy. Initial dictation from the record
     * button goes through the recognizer activity instead.
     */
    public SpeechRecognizer speechRecognizer;
    public StatusListener statusListener;


    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final int audioPermissionRequestCode = 1001;
    /**
     * Entries of the current round, in the order they were added. This list is handed to the
     * BubbleAdapter in initViews, so edits to it and the adapter's view of the entries stay
     * paired.
     */
    public List<String> descriptionTexts = new ArrayList<>();
    /**
     * Runs parallel to descriptionTexts: entry i is true when text i was added through the
     * stop-record button.
     */
    public List<Boolean> descriptionFlags = new ArrayList<>();

    public String pendingText = "";
    /**
     * Round number: 0, 1 or 2. It selects the title in setDescriptionState and the preference keys
     * in onActivityResult and saveDescriptions.
     */
    public int descriptionIndex=0;
    /**
     * Suffix for audio keys within one round, incremented for each stored clip and reset to 0 on
     * Next. For example, round 1 with two clips writes "accident description share audio0" and
     * "...audio1".
     */
    public int audioCount=0;


    /**
     * Only inflates the layout and sets the soft-input mode. View lookups wait until initViews,
     * which onResume triggers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_accident_description, container, false);
        statusListener = new StatusListener(this);
        this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the record-audio request is handled here. A grant goes straight into dictation, so
        // the user does not have to tap again.
        if (requestCode == audioPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchSpeechRecognizer();
            } else {
                Toast.makeText(activity, activity.getString(R.string.accident_audio_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // userVisible is consumed here: views are rebuilt once per visible resume, then the flag
        // is cleared so later resumes skip the rebuild.
        if (userVisible) initViews();
        userVisible = false;
    }

    @Override
    public void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results from the 1005 request sent by launchSpeechRecognizer are
        // accepted.
        if (data == null || requestCode != 1005 || resultCode != android.app.Activity.RESULT_OK) return;
        ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if (results == null) return;
        // Recognized phrases are appended after the existing text, each followed by ". ". For
        // example, existing "A" plus results ["b","c"] gives "Ab. c. ".
        StringBuilder text = new StringBuilder(descriptionEditText.getText() + "");
        for (int i = 0; i < results.size(); i++) {
            text.append(results.get(i));
            text.append(". ");
        }
        descriptionEditText.setText(text.toString());

        InputStream iStream = null;
        ByteArrayOutputStream byteBuffer = null;
        try {
            // data.getData() is the recorded clip requested through the GET_AUDIO extras. It is
            // read in 1024-byte chunks into memory.
            iStream = activity.getContentResolver().openInputStream(data.getData());
            byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len = 0;
            while ((len = iStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure the clip is not stored and audioCount stays unchanged, so the next
            // clip reuses the same key suffix.
            return;
        } finally {
            if (iStream != null) {
                try {
                    iStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        String audioPrefStringKey=descriptionIndex == 0 ? "accident description audio" : descriptionIndex == 1 ? "accident description share audio" : "accident description 3rd audio";
        logDebug("files2:" + byteBuffer.size() + ":" + audioPrefStringKey+audioCount);
        // The clip is encoded to a string by BitmapUtils.encode and stored under the round's audio
        // key plus audioCount, so each clip in a round gets its own key.
        putPrefString(audioPrefStringKey + audioCount, BitmapUtils.encode(byteBuffer.toByteArray()));
        audioCount++;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accident_description_record_root:
                setDescriptionState(DESCRIPTION_STATE.RECORD);
                break;
            case R.id.accident_description_edit_root:
                setDescriptionState(DESCRIPTION_STATE.EDIT);
                break;
            case R.id.accident_description_send_root:
                // Send commits the typed text as a non-recorded entry. Stop commits the recognized
                // text as a recorded entry. Both return to BASE.
                addDescription(false);
                setDescriptionState(DESCRIPTION_STATE.BASE);
                break;
            case R.id.accident_description_start_record_ib:
                checkAudioPermissionAndRecord();
                break;
            case R.id.accident_description_stop_record_ib:
                addDescription(true);
                setDescriptionState(DESCRIPTION_STATE.BASE);
                break;
            case R.id.bottomLayerNextBtn:
                saveDescriptions();
                // Saving happens before the index moves, so the round just finished is written
                // under its own keys.
                descriptionIndex++;
                audioCount=0;
                adapter.setAccidentId(descriptionIndex);
                setNextEnabled(false);
                // With nextEnabled true the flow ends once the index passes 2, after three rounds.
                // Otherwise it ends once the index passes 1, after two rounds.
                if ((nextEnabled && descriptionIndex > 2)||(!nextEnabled && descriptionIndex > 1)) {
                    notifyCompleted();
                } else {
                    clearDescriptions();
                }
                break;
        }
    }

    /**
     * Empty input adds nothing and leaves the Next state untouched. Otherwise the entry and its
     * flag are appended together, keeping the two lists aligned. The field is cleared, and the
     * adapter is set again so the recycler redraws.
     */
    public void addDescription(boolean recorded) {
        String description = descriptionEditText.getText() + "";
        if (description.isEmpty()) return;
        descriptionTexts.add(description);
        descriptionFlags.add(recorded);
        adapter.setPlayedFlags(descriptionFlags);
        descriptionEditText.setText("");
        descriptionRecycler.setAdapter(adapter);
        setNextEnabled(true);
    }

    /**
     * Completion is reported with a null result. Nothing is reported when no listener is set.
     */
    public void notifyCompleted(){
        if(this.listener != null) listener.onResult(null);
    }

    /**
     * Dictation starts at once if permission is already held. Otherwise it resumes from
     * onRequestPermissionsResult after a grant.
     */
    public void checkAudioPermissionAndRecord() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, audioPermissionRequestCode);
        else launchSpeechRecognizer();
    }

    /**
     * Resets the screen for the following round. The lists themselves were already emptied by
     * saveDescriptions.
     */
    public void clearDescriptions() {
        descriptionRecycler.removeAllViewsInLayout();
        adapter.clear();
        setDescriptionState(DESCRIPTION_STATE.BASE);
    }

    public void initViews() {
        // The stored flag decides the round count checked in onClick. It reads as true when the
        // preference is absent.
        nextEnabled = Boolean.parseBoolean(getPrefString("accident is 3rd party", "true"));
        descriptionEditText = rootView.findViewById(R.id.accident_description_et);
        descriptionRecycler = rootView.findViewById(R.id.accident_description_rv);
        // A fresh adapter is built on every visible resume, over the same descriptionTexts list.
        adapter = new BubbleAdapter(this.activity, descriptionTexts);
        descriptionRecycler.setAdapter(adapter);
        setClickListeners();
        setDescriptionState(DESCRIPTION_STATE.BASE);

        // Any previous recognizer is released before a new one replaces it, so repeated resumes
        // don't leave several alive.
        if (speechRecognizer != null) speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this.activity);
        AudioUtil.attachSpeechListener(speechRecognizer, rootView.findViewById(R.id.accident_description_start_record_rms), new AudioUtil.SpeechResultCallback() {
            @Override
            public void onResult(Bundle results) {
                // Results from the inline recognizer use the same append rule as onActivityResult:
                // each match is followed by ". ".
                StringBuilder text = new StringBuilder(getEditText(AccidentDescriptionFragment.this).getText() + "");
                final ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

                for (int i = 0; i < matches.size(); i++) {
                    String m = matches.get(i);
                    text.append(m);
                    text.append(". ");
                }

                getEditText(AccidentDescriptionFragment.this).setText(text.toString());
            }
        });
    }

    public void launchSpeechRecognizer() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // The extras ask the recognizer to return the captured audio as AMR along with the
            // text. onActivityResult reads that audio from the result's data URI.
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, "voice.recognition.test");
            intent.putExtra("android.speech.extra.GET_AUDIO_FORMAT", "audio/AMR");
            intent.putExtra("android.speech.extra.GET_AUDIO", true);
            intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 10);
            startActivityForResult(intent, 1005);
        } catch (ActivityNotFoundException ex) {
            ex.getMessage();
            showErrorDialog(activity.getString(R.string.error_no_speech_recognizer), null, null);
        }
    }

    public void setClickListeners() {
        rootView.findViewById(R.id.accident_description_record_root).setOnClickListener(this);
        rootView.findViewById(R.id.accident_description_edit_root).setOnClickListener(this);
        rootView.findViewById(R.id.accident_description_send_root).setOnClickListener(this);
        rootView.findViewById(R.id.accident_description_start_record_ib).setOnClickListener(this);
        rootView.findViewById(R.id.accident_description_stop_record_ib).setOnClickListener(this);
        nextLayer.setOnClickListener(this);
    }

    /**
     * Static accessor, used by the anonymous callback in initViews to reach the current edit text.
     */
    public static AppCompatEditText getEditText(AccidentDescriptionFragment fragment) {
        return fragment.descriptionEditText;
    }

    /**
     * The title is chosen by round (0, 1, or 2 and beyond). Then each state shows its panels: BASE
     * shows the record and edit choices, RECORD shows the text and the record dashboard, and EDIT
     * shows the text and the send button.
     */
    public void setDescriptionState(DESCRIPTION_STATE state) {
        String title;
        if(descriptionIndex==0)title=activity.getString(R.string.accident_description_title);
        else if(descriptionIndex==1)title=activity.getString(R.string.accident_description_share_title);
        else title=activity.getString(R.string.accident_description_3rd_title);
        ((TextView) rootView.findViewById(R.id.accident_description_title)).setText(title);
        switch (state) {
            case BASE:
                rootView.findViewById(R.id.accident_description_record_root).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.accident_description_edit_root).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.accident_description_et).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.accident_description_send_root).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.accident_description_record_dashboard_root).setVisibility(View.INVISIBLE);
                break;
            case RECORD:
                rootView.findViewById(R.id.accident_description_record_root).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.accident_description_edit_root).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.accident_description_et).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.accident_description_send_root).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.accident_description_record_dashboard_root).setVisibility(View.VISIBLE);
                break;

            case EDIT:
                rootView.findViewById(R.id.accident_description_record_root).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.accident_description_edit_root).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.accident_description_et).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.accident_description_send_root).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.accident_description_record_dashboard_root).setVisibility(View.INVISIBLE);
                break;

        }
    }

    /**
     * Entries are joined with no separator and written only when non-empty, so an empty round
     * leaves any earlier stored text in place. The lists and pendingText are then cleared for the
     * next round.
     */
    public void saveDescriptions() {
        StringBuilder desc = new StringBuilder();
        for (String return_desc : descriptionTexts) desc.append(return_desc);
        String audioPrefStringKey=descriptionIndex == 0 ? "accident description audio" : descriptionIndex == 1 ? "accident description share audio" : "accident description 3rd audio";
        String descPrefStringKey = descriptionIndex == 0 ? "accident description text" : descriptionIndex == 1 ? "accident description share text" : "accident description 3rd text";
        logDebug("files3:" + audioPrefStringKey+audioCount + ":" + pendingText.length());
        logDebug("files4:" + descPrefStringKey + ":" + desc.toString());
        if (!pendingText.isEmpty()) putPrefString(audioPrefStringKey+audioCount, pendingText);
        if (!desc.toString().isEmpty()) putPrefString(descPrefStringKey, desc.toString());
        descriptionTexts.clear();
        descriptionFlags.clear();
        pendingText = "";
    }

    public enum DESCRIPTION_STATE {
        BASE, RECORD, EDIT;

        /**
         * Returns a new array on each call, in declaration order.
         */
        public static DESCRIPTION_STATE[] allStates() {
            return new DESCRIPTION_STATE[]{
                    BASE,
                    RECORD,
                    EDIT
            };
        }
    }
}
