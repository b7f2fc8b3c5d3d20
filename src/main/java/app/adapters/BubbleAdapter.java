/*
 * Shows text bubbles whose play button and progress bar appear only when the matching entry in
 * playedFlags is true. Tapping play passes the bubble's current position to refreshProgress. That
 * method turns it into an index counted among audio bubbles only, then hands it with accidentId
 * and a private preferences file to AudioUtil.playAudio. setPlayedFlags must be called before
 * binding, because the constructor's flag list starts empty and bindBubble reads one flag per
 * message.
 */
package app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.priberia.buzz_car.prod.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.AudioUtil;

public class BubbleAdapter extends RecyclerView.Adapter<BubbleAdapter.BubbleViewHolder> {

    public Context context;
    public List<String> messages;
    /**
     * Needs one entry per message; true marks a bubble that has audio.
     */
    public List<Boolean> playedFlags;
    public View inflatedView;
    public int accidentId;

    public BubbleAdapter(Context context, List<String> messages) {
        this.context = context;
        this.messages = messages;
        this.playedFlags = new ArrayList<>(messages.size());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public BubbleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent's context replaces the constructor's one and is the context refreshProgress
        // later uses to open preferences.
        context = viewGroup.getContext();
        inflatedView = LayoutInflater.from(context).inflate(R.layout.bubble, viewGroup, false);
        return new BubbleViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(BubbleViewHolder bubbleViewHolder, int i) {
        bindBubble(bubbleViewHolder, i);
    }

    public void refreshProgress(LinearProgressIndicator progressBar, int pos) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "shared prefs accident", Context.MODE_PRIVATE);
        // Example: flags [true, false, true, true] and pos 3 skip one bubble, giving id 2, the
        // third audio bubble.
        int id = pos;

        // Skip bubbles before this one that have no audio
        for (int i = 0; i < pos; i++) {
            if (!playedFlags.get(i)){
                id -= 1;
            }
        }

        AudioUtil.playAudio(sharedPreferences, accidentId, id, progressBar);
    }

    public void setAccidentId(int accidentId){
        this.accidentId = accidentId;
    }

    public void setPlayedFlags(List<Boolean> flags) {
        this.playedFlags = flags;
    }

    /**
     * Empties the shared message and flag lists (the caller's own lists) for the next stage.
     */
    public void clear() {
        messages.clear();
        playedFlags.clear();
        notifyDataSetChanged();
    }

    public static void updateProgress(BubbleAdapter adapter, LinearProgressIndicator progressBar, int pos){
        adapter.refreshProgress(progressBar, pos);
    }

    public void bindBubble(BubbleViewHolder bubbleViewHolder, final int i){
        bubbleViewHolder.textView.setText(messages.get(i));

        bubbleViewHolder.playButton.setVisibility(
                playedFlags.get(i) ? View.VISIBLE : View.GONE);

        bubbleViewHolder.progressBar.setVisibility(
                !playedFlags.get(i) ? View.GONE : View.VISIBLE);

        bubbleViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time rather than capturing i, so the index reflects
                // items added or removed above since the bind.
                updateProgress(BubbleAdapter.this, bubbleViewHolder.progressBar,
                       bubbleViewHolder.getAdapterPosition());
            }
        });
    }

    public static class BubbleViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        public ImageButton playButton;
        public LinearProgressIndicator progressBar;

        public BubbleViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.bubble_tv);
            playButton = itemView.findViewById(R.id.bubble_play_ib);
            progressBar = itemView.findViewById(R.id.bubble_progress);
        }
    }
}
