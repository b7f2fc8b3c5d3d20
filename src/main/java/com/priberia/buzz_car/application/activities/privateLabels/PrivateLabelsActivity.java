/*
 * Shows a list of private labels received in the launching intent as a map from label to distance,
 * filters it by name as the user types, and returns the tapped label as the activity result.
 * onCreate turns on edge-to-edge drawing, pads the root view by the system bar insets, then calls
 * initViews, which reads the map into distances, renders it and wires the search field and close
 * button. Each keystroke builds a new map of the matching entries and re-renders through
 * showFilteredLabels, while distances keeps the full set.
 */
package com.priberia.buzz_car.application.activities.privateLabels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.PrivateLabel;
import com.priberia.buzz_car.prod.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import app.util2.AppUtil;
import app.util2.TextHelper;

public class PrivateLabelsActivity extends BaseActivity {

    /**
     * Full label-to-distance map from the intent, kept unchanged by filtering so that clearing the
     * search text brings every entry back.
     */
    public Map distances;
    public static String PRIVATE_LABEL_EXTRA = "private label";
    public static String PRIVATE_LABELS_MAP_EXTRA = "private labels map";


    private void setupSearch() {

        EditText search = findViewById(R.id.pl_search_station_et);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new map is built on every keystroke, so a filter never narrows an earlier
                // filtered result; it always starts again from the full distances map.
                Map filteredList = new HashMap<PrivateLabel, Float>();

                // With no map in the intent there is nothing to search, and the list stays empty.
                if (distances == null)
                    return;
                for (Iterator iterator = distances.keySet().iterator(); iterator.hasNext(); ) {

                    PrivateLabel station = (PrivateLabel) iterator.next();
                    if (TextHelper.containsIgnoreCase(station.getName(), s.toString()))
                        filteredList.put(station, distances.get(station));

                }
                showFilteredLabels(PrivateLabelsActivity.this, filteredList);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Opens the keyboard on the search field as soon as the screen is set up.
        AppUtil.showKeyboard(this, findViewById(R.id.pl_search_station_et));

    }

    /**
     * Pads the view by the status and navigation bar sizes so content is not drawn under them once
     * edge-to-edge is on; the insets are returned unconsumed.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
        return insets;
    }

    public void initViews() {
        TextView title = findViewById(R.id.pl_subtitle);
        title.setText(MyApp.appSettings.getConfig().getSetting("pl_comment"));

        Intent intent = getIntent();
        // Null when the extra is missing; renderLabels and the search listener both return early
        // on null.
        distances = (Map) intent.getSerializableExtra(PRIVATE_LABELS_MAP_EXTRA);
        renderLabels(distances);

        setupSearch();

        findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Clears the list first so each render, full or filtered, replaces the rows instead of adding
     * to them.
     */
    public void renderLabels(Map distances) {
        ((LinearLayout) findViewById(R.id.pl_items_ll)).removeAllViews();
        if (distances == null)
            return;
        for (Iterator iterator = distances.keySet().iterator(); iterator.hasNext(); ) {
            final PrivateLabel label = (PrivateLabel) iterator.next();
            View item = getLayoutInflater().inflate(R.layout.item_search, null, false);

            TextView name = item.findViewById(R.id.search_item_place);
            name.setText(label.getName());


            TextView distance = item.findViewById(R.id.search_item_distance);
            // The value is divided by 1000 and followed by the kilometre unit string; for example
            // 2500 is shown as 2.50 in an English locale, with two decimals always kept.
            String distanceTxt = String.format(Locale.getDefault(), "%.2f %s", (float) distances.get(label) / 1000, getString(R.string.fragment_car_collection_dis_by_kilometer));
            distance.setText(distanceTxt);

            ImageView icon = item.findViewById(R.id.search_item_icon);
            Glide.with(this).load(label.getIcon()).into(icon);
            item.setBackgroundColor(Color.TRANSPARENT);

            ((LinearLayout) findViewById(R.id.pl_items_ll)).addView(item);

            // Each row captures its own label, returns it under PRIVATE_LABEL_EXTRA with RESULT_OK
            // and closes the screen.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    setResult(Activity.RESULT_OK, new Intent().putExtra(PRIVATE_LABEL_EXTRA, label));
                    finish();


                }
            });


        }


    }

    public static Map getDistances(PrivateLabelsActivity activity) {
        return activity.distances;
    }

    /**
     * Re-renders the list from the given map, which is the filtered subset built by the search
     * listener.
     */
    public static void showFilteredLabels(PrivateLabelsActivity activity, Map filteredList) {
        activity.renderLabels(filteredList);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabled before the layout is set; the insets listener below then keeps the content clear
        // of the system bars.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_private_labels);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.pl_root), (v, insets) -> {
            return applyWindowInsets(v, insets);
        });
        initViews();
    }


}
