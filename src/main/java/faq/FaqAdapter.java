/*
 * Shows questions and answers as RecyclerView rows, where tapping a row opens its answer and
 * closes any other open one. onCreateViewHolder inflates each row into a FaqViewHolder.
 * onBindViewHolder fills in the texts and installs the click handler. The attach and detach
 * callbacks keep holdersByPosition in step with the rows on screen. The click handler closes other
 * answers from both the RecyclerView's children and that map, then toggles the tapped answer and
 * rotates its arrow over 250 ms. The open angle is -90 when the current language is "he" and 90
 * otherwise.
 */
package faq;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.entities.Faq;
import com.priberia.buzz_car.prod.R;

import app.util2.LocaleUtil;

import java.util.HashMap;
import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter {

    /**
     * Backing list held by reference, so getItemCount reflects later changes to it; it must be
     * non-null before the RecyclerView asks for a count.
     */
    public List<Faq.Question> questions;
    public String title;
    /**
     * Filled in onViewAttachedToWindow() and emptied in onViewDetachedFromWindow(), keyed by holder.getAdapterPosition(). The click handler walks this map as
     * well as the RecyclerView's current children.
     */
    public HashMap<Integer, RecyclerView.ViewHolder> holdersByPosition = new HashMap<>();
    /**
     * Null until the first row is created, when onCreateViewHolder takes it from the parent.
     */
    public Context context;

    public FaqAdapter(List<Faq.Question> questions, String description, String title) {
        this.questions = questions;
        this.title = title;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The index comes from holder.getAdapterPosition(), not the position argument. Indexes at or past the end
        // of questions leave the row unbound.
        int p = holder.getAdapterPosition();
        if (p < questions.size()) {
            Faq.Question question = questions.get(p);
            FaqViewHolder faqViewHolder = (FaqViewHolder) holder;
            faqViewHolder.questionView.setText(question.getQuestion());
            faqViewHolder.answerView.setText(question.getAnswer());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses the arrow's open angle for every animation below: -90 degrees for
                    // "he", 90 for any other language.
                    boolean isHebrew = LocaleUtil.getCurrentLanguage().equals("he");
                    // Read before anything is collapsed, so the tapped row's own prior state
                    // decides whether it opens or closes.
                    boolean wasVisible = faqViewHolder.answerView.getVisibility() == View.VISIBLE;
                    // The cast requires the row to be attached directly to a RecyclerView at click
                    // time.
                    RecyclerView parent = (RecyclerView) holder.itemView.getParent();
                    View root;
                    // collapse every other open answer among the visible rows
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        root = parent.getChildAt(i);
                        if (i != p) {
                            if (root.findViewById(R.id.faq_item_answer).getVisibility() == View.VISIBLE) {
                                root.findViewById(R.id.faq_item_answer).setVisibility(View.GONE);
                                // The arrow turns from the open angle back to 0 over 250 ms, the
                                // reverse of the opening animation.
                                ObjectAnimator.ofFloat(root.findViewById(R.id.faq_item_arrow_iv), "rotation", new float[]{isHebrew ? -90 : 90, 0}).setDuration(250).start();
                            }
                        }
                    }
                    RecyclerView.ViewHolder faqVH;

                    // Second pass over the holders recorded on attach. Keys are adapter positions,
                    // so i != p skips only the tapped row's own entry, and null holders are passed
                    // over.
                    for (Integer i : holdersByPosition.keySet()) {
                        faqVH = holdersByPosition.get(i);
                        if (i != p && faqVH != null) {
                            if (faqVH.itemView.findViewById(R.id.faq_item_answer).getVisibility() == View.VISIBLE) {
                                faqVH.itemView.findViewById(R.id.faq_item_answer).setVisibility(View.GONE);

                                ObjectAnimator.ofFloat(faqVH.itemView.findViewById(R.id.faq_item_arrow_iv), "rotation", new float[]{isHebrew ? -90 : 90, 0}).setDuration(250).start();

                            }
                        }
                    }
                    faqViewHolder.answerView.setVisibility(wasVisible ? View.GONE : View.VISIBLE);
                    // The arrow animates from its current angle to the new one. For example,
                    // closing in English goes 90 to 0, and opening in Hebrew goes 0 to -90.
                    ObjectAnimator.ofFloat(faqViewHolder.arrowView, "rotation", new float[]{wasVisible ? (isHebrew ? -90 : 90) : 0, wasVisible ? 0 : isHebrew ? -90 : 90}).setDuration(250).start();
                    // Only the last question triggers a scroll, bringing that row into view after
                    // its answer is shown or hidden.
                    if (p == getQuestions().size() - 1)
                        parent.scrollToPosition(p);
                }
            });
        }
    }

    /**
     * Looks up the three row views once per inflated row; the bind step and the click handler use
     * these fields instead of searching again.
     */
    public class FaqViewHolder extends RecyclerView.ViewHolder {
        public TextView answerView, questionView;
        public ImageView arrowView;

        public FaqViewHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.faq_item_question);
            answerView = itemView.findViewById(R.id.faq_item_answer);
            arrowView = itemView.findViewById(R.id.faq_item_arrow_iv);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Records the parent's context on every creation, overwriting the previous value.
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_faq, parent, false);
        return new FaqViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Drops the entry stored under the holder's adapter position as it is when detached.
        holdersByPosition.remove(holder.getAdapterPosition());

        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Overwrites any holder already stored under the same position.
        holdersByPosition.put(holder.getAdapterPosition(), holder);
        super.onViewAttachedToWindow(holder);
    }

    public List<Faq.Question> getQuestions() {
        return questions;
    }
}
