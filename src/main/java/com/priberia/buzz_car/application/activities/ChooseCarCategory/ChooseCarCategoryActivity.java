/*
 * Shows the car categories passed in the launching intent as one card per group name, lets the
 * user pick one, and returns the chosen group name and category text as the activity result.
 * initViews reads the extras and disables the Next button through setupButtons. populateCategories
 * then inflates the cards, greys out groups missing from the optional allowed-names set, and
 * either pre-selects a card or shows an error, depending on how many stay enabled. selectCategory
 * is the only place that stores the selection and enables Next, so onNextClick returns whatever it
 * last stored.
 */
package com.priberia.buzz_car.application.activities.ChooseCarCategory;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.Cars;
import com.priberia.buzz_car.prod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.util2.IconResolver;

public class ChooseCarCategoryActivity extends BaseActivity {

    ///////////////////////////
    //////     Extra     //////
    ///////////////////////////

    public static String
            EXTRA_CATEGORIES_LIST = "categories list",
            EXTRA_GROUP_NAMES_LIST = "group names list",
            EXTRA_SELECTED_GROUP_NAME = "selected group name",
            EXTRA_SELECTED_CATEGORY = "selected category";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_car_category);

        initViews();
    }

    ///////////////////////////
    ////////     Logic    /////
    ///////////////////////////

    public String selectedGroupName, selectedCategory;
    /**
     * True only when the group-names extra was present; when it is false, populateCategories
     * leaves every card enabled.
     */
    public boolean hasGroupNames;


    public void initViews() {
        ////////////////////
        /////   Extra  /////
        ////////////////////

        Set<Cars> categoriesList = (Set<Cars>) getIntent().getSerializableExtra(EXTRA_CATEGORIES_LIST);
        // May be null when the caller sent no filter, which hasGroupNames records.
        Set<String> groupNamesList = (Set<String>) getIntent().getSerializableExtra(EXTRA_GROUP_NAMES_LIST);

        hasGroupNames = groupNamesList != null;

        ////////////////////
        /////   Logic  /////
        ////////////////////

        setupButtons();

        // Must follow setupButtons: populateCategories can pre-select a card and enable Next, and
        // running setupButtons afterwards would disable it again.
        populateCategories(categoriesList, groupNamesList);
    }

    /**
     * Builds the card label from the selected car's model description, then adds "/" and each
     * other description in the same group, comparing group names without regard to case. A
     * description is skipped when it already appears in the text built so far. Because selectedCar
     * is itself in the list, this keeps it from repeating. With models A and B in one group and A
     * selected, the result is "A/B".
     */
    public String joinModelNames(Set<Cars> list, Cars selectedCar) {

        StringBuilder stringBuilder = new StringBuilder(selectedCar.getLocalizedModelDescription());
        for (Cars car : list)
            if (car.getGroupName().equalsIgnoreCase(selectedCar.getGroupName())) {
                // This is a substring test, so a description contained in an earlier one is also
                // left out; for example, "X" after "X Plus" is dropped.
                if (!stringBuilder.toString().contains(car.getLocalizedModelDescription())) {
                    stringBuilder.append("/");
                    stringBuilder.append(car.getLocalizedModelDescription());
                }
            }
        return stringBuilder.toString();
    }

    public void setupButtons() {
        //Header
        findViewById(R.id.back).setOnClickListener(this::onBackClick);

        findViewById(R.id.bottomLayerNextBtn).setOnClickListener(this::onNextClick);
        // Next stays disabled until selectCategory runs.
        setViewEnabledState(findViewById(R.id.bottomLayerNextBtn), false);
    }

    public void populateCategories(Set<Cars> categoriesList, Set<String> groupNamesList) {
        ////////
        LinearLayout llCategories = findViewById(R.id.choose_car_category_ll);
        List<String> finishedGroupNames = new ArrayList<>();
        // Counts greyed-out groups; after the loop, the enabled count is the number of distinct
        // groups minus this.
        int disabledCategories = 0;
        Cars availableCar = null;
        View availableLayout = null;
        for (Cars car : categoriesList) {

            // Only the first car of each group name gets a card; this check is case-sensitive,
            // unlike the grouping in joinModelNames.
            if (finishedGroupNames.contains(car.getGroupName()))
                continue;

            finishedGroupNames.add(car.getGroupName());

            String categoryText = car.getLocalizedDigitalCarCategory();

            String id = joinModelNames(categoriesList, car);

            ////////////////////////////
            /////     Inflate      /////
            ////////////////////////////
            View categoryLayout = getLayoutInflater().inflate(R.layout.item_category, null);

            Drawable drawable = IconResolver.getCategoryDrawable(this, car.getManufacturerCode(), car.getModelCode(), false);
            ((ImageView) categoryLayout.findViewById(R.id.img_car)).setImageDrawable(drawable);
            ((TextView) categoryLayout.findViewById(R.id.car_desc)).setText(categoryText);
            ((TextView) categoryLayout.findViewById(R.id.car_id)).setText(id);
            ////////////////////////////
            /////      Logic       /////
            ////////////////////////////
            //Add to upper layer
            llCategories.addView(categoryLayout);

            //Disable if group name not found
            if (hasGroupNames && groupNamesList != null && !groupNamesList.contains(car.getGroupName())) {
                // A card is greyed only when a filter set was supplied and it does not contain
                // this group.
                applyDisabledStyle((ViewGroup) categoryLayout, 0.7f);
                disabledCategories++;
            } else {
                // Holds the last enabled card, which is the only enabled one when exactly one
                // group is enabled; that is the case pre-selected after the loop. For example,
                // three groups with two disabled give 3 - 2 = 1 and auto-select, while all
                // disabled give 0 and show the error dialog.
                availableCar = car;
                availableLayout = categoryLayout;
            }

            //Click on category
            categoryLayout.setOnClickListener(v -> onCategoryClick(car, llCategories, categoryLayout, v));

            //Space
            Space space = new Space(this);
            // setMinimumHeight takes pixels, so the gap is 16 px at any screen density.
            space.setMinimumHeight(16);
            llCategories.addView(space);
        }

        //Pre-select if only one available item
        if (finishedGroupNames.size() - disabledCategories == 1)
            selectCategory(availableCar, llCategories, availableLayout);
            //Alert error if no categories
        else if (finishedGroupNames.size() - disabledCategories == 0)
            buildNeutralDialog(getString(R.string.error_no_categories), true);
    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and no extras.
     */
    public void onBackClick(View view) {
        finish();
    }

    public void onNextClick(View view) {

        //Intent back with car details
        Intent intent = new Intent();
        // Both values are null if nothing was selected, but Next is enabled only after a
        // selection.
        intent.putExtra(EXTRA_SELECTED_GROUP_NAME, selectedGroupName);
        intent.putExtra(EXTRA_SELECTED_CATEGORY, selectedCategory);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onCategoryClick(Cars car, LinearLayout llCategories, View categoryLayout, View v) {
        selectCategory(car, llCategories, categoryLayout);
    }


    /**
     * Greys a card recursively. The layout and every descendant get the given alpha, images get a
     * zero-saturation filter, text turns gray, and nested ViewGroups are handled the same way.
     * Because view alpha multiplies down the tree, a direct child set to 0.7 is drawn at 0.7 x 0.7
     * = 0.49.
     */
    public void applyDisabledStyle(ViewGroup categoryLayout, float alpha) {
        // Create grayscale effect
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);

        // Apply alpha and disable interaction
        categoryLayout.setAlpha(alpha);
        categoryLayout.setBackgroundTintList(ColorStateList.valueOf(getColor(R.color.gray8)));
        categoryLayout.setEnabled(false);
        categoryLayout.setClickable(false);

        // Apply image grayscale and text color
        for (int i = 0; i < categoryLayout.getChildCount(); i++) {
            View child = categoryLayout.getChildAt(i);
            child.setAlpha(alpha);

            if (child instanceof ImageView)
                ((ImageView) child).setColorFilter(filter);
            else if (child instanceof TextView)
                ((TextView) child).setTextColor(Color.GRAY);
            else if (child instanceof ViewGroup)
                applyDisabledStyle((ViewGroup) child, alpha);
        }
    }

    /**
     * Stores the group name and category text that onNextClick returns, enables Next, and moves
     * the highlight to the given card.
     */
    public void selectCategory(Cars car, LinearLayout llCategories, View categoryLayout) {
        //Save car details
        selectedGroupName = car.getGroupName();
        selectedCategory = car.getLocalizedDigitalCarCategory();

        //Enable next btn
        setViewEnabledState(findViewById(R.id.bottomLayerNextBtn), true);

        //Mark selected category with orange border
        for (int i = 0; i < llCategories.getChildCount(); i++)
            llCategories.getChildAt(i).setBackgroundResource(R.drawable.style_gray_rectangle);
        // Set after the loop so that resetting every child, spacers included, does not overwrite
        // the highlight.
        categoryLayout.setBackgroundResource(R.drawable.orange_border2);
    }
}
