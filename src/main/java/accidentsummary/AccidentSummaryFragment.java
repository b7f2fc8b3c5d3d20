package accidentsummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.pricelist.AccidentFragment;
import app.util2.DateUtil;

import com.priberia.buzz_car.prod.R;

/**
 * Last page of the accident report (pager index 0): lists what the other pages stored in the
 * "shared prefs accident" preferences. Next reports a result, on which AccidentActivity uploads
 * the report.
 */
public class AccidentSummaryFragment extends AccidentFragment {

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_accident_summary, container, false);
        rootView.findViewById(R.id.closeBtn).setOnClickListener(v -> activity.finish());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the current pager page is resumed, so the values read here are the final ones.
        ((TextView) rootView.findViewById(R.id.accident_summary_tv)).setText(buildSummary());
        ((Button) nextLayer.findViewById(R.id.bottomLayerNextBtn_text)).setText(activity.getString(R.string.accident_summary_send));
        nextLayer.setOnClickListener(v -> {
            if (listener != null)
                listener.onResult(null);
        });
        setNextEnabled(true);
    }

    /**
     * One "label: value" line per stored value; values never stored are left out.
     */
    public String buildSummary() {
        StringBuilder summary = new StringBuilder();
        String dateTime = getPrefString("accident date and time", "");
        if (!dateTime.isEmpty()) {
            // Stored as the picked local date and hour with the local offset, e.g.
            // "yyyy-MM-dd'T'HH:mm:00.000+03:00"; the
            // pattern reads that leading part and leaves the offset.
            addLine(summary, R.string.accident_details_date, DateUtil.convertDateFormat(dateTime, "yyyy-MM-dd'T'HH:mm", "dd/MM/yyyy"));
            addLine(summary, R.string.accident_details_hour, DateUtil.convertDateFormat(dateTime, "yyyy-MM-dd'T'HH:mm", "HH:mm"));
        }
        addLine(summary, R.string.accident_summary_address, getPrefString("accident address", ""));
        addLine(summary, R.string.accident_summary_driver, (getPrefString("accident first name", "") + " "
                + getPrefString("accident last name", "") + " " + getPrefString("accident phone", "")).trim());
        addLine(summary, R.string.accident_summary_3rd_phone, getPrefString("accident 3rd party phone", ""));
        addLine(summary, R.string.accident_summary_3rd_car, getPrefString("accident 3rd party car number", ""));
        addLine(summary, R.string.accident_description_title, getPrefString("accident description text", ""));
        addLine(summary, R.string.accident_description_share_title, getPrefString("accident description share text", ""));
        addLine(summary, R.string.accident_description_3rd_title, getPrefString("accident description 3rd text", ""));
        return summary.toString();
    }

    private void addLine(StringBuilder summary, int labelRes, String value) {
        if (value != null && !value.isEmpty()) {
            summary.append(activity.getString(labelRes)).append(": ").append(value).append('\n');
        }
    }
}
