/*
 * Builds a tabbed price list from the shared MyApp.priceProducts list: a row of tab buttons, a car
 * image carousel, a dots indicator and the price rows of the chosen product. populateTabs does the
 * whole rebuild and runs again on every tab click with the clicked tab's name, so the price rows,
 * dots and carousel all follow selectedIndex. The arrow buttons change selectedIndex and then
 * click the matching tab, reusing that same path. Highlighting and scrolling are posted to the
 * main thread for each tab and act only for the tab that is selected when they run.
 */
package com.priberia.buzz_car.application.activities.price_list.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.pricelistTexts.PriceHead;
import com.priberia.buzz_car.entities.pricelistTexts.PricePackage;
import com.priberia.buzz_car.entities.pricelistTexts.PriceProduct;
import com.priberia.buzz_car.entities.pricelistTexts.PriceTerm;
import com.priberia.buzz_car.prod.R;

import app.adapters.CarImageAdapter;

import app.util2.AppUtil;
import app.util2.IconResolver;
import app.util2.LocaleUtil;
import app.util2.TextHelper;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Price list with one tab per product in MyApp.priceProducts. selectedIndex is the tab whose price
 * rows, highlight and wide dot are shown.
 */
public class NewPricelistActivity extends BaseActivity {
    public int selectedIndex = 0;

    public RecyclerView carRecyclerView;

    public void setupViews(){
        // With no products, no tabs, rows or dots are built.
        if (MyApp.priceProducts != null && !MyApp.priceProducts.isEmpty()) {
            populateTabs(MyApp.priceProducts, getIntent().getStringExtra("bundle key product name"));
        }

        findViewById(R.id.back).setOnClickListener(this::onBackClicked);

        // INVISIBLE hides the arrows but keeps their space, so the layout does not shift when
        // there is only one product.
        findViewById(R.id.price_list_img_car_left).setVisibility(MyApp.priceProducts != null && MyApp.priceProducts.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.price_list_img_car_right).setVisibility(MyApp.priceProducts != null && MyApp.priceProducts.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.price_list_img_car_left).setOnClickListener(this::selectPrevious);
        findViewById(R.id.price_list_img_car_right).setOnClickListener(this::selectNext);
    }

    /**
     * The button is added to parent before its params are set. Sizes here are raw pixel values.
     * The tag holds the product name, which the click handler in populateTabs reads back to
     * rebuild with this tab selected.
     */
    public Button createTabButton(ViewGroup parent, PriceProduct product, boolean isSelected) {
        Button brandBtn = new Button(this);
        parent.addView(brandBtn);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginEnd(32);

        brandBtn.setLayoutParams(params);

        brandBtn.setText(product.getName());
        brandBtn.setTag(product.getName());
        brandBtn.setContentDescription("tab " + brandBtn.getText() +
                (isSelected? ". selected" : ". not selected"));

        brandBtn.setPadding(0, 16, 0, 16);
        brandBtn.setMinHeight(48);
        brandBtn.setMinimumHeight(48);

        return brandBtn;
    }

    public void addDot( ViewGroup parent, int i) {
        View dot = new View(this);
        // The selected dot is twice as wide (64 by 32 pixels) and uses the line drawable. Every
        // other dot is a 32-pixel round dot tinted gray.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(i == selectedIndex? 64 : 32, 32);
        params.setMarginEnd(16);

        dot.setLayoutParams(params);
        dot.setBackground(ResourcesCompat.getDrawable(getResources(), i == selectedIndex? R.drawable.dots_line : R.drawable.dot, getTheme()));

        if (i != selectedIndex) {
            dot.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.app_gray, getTheme())));
        }

        parent.addView(dot);
    }

    public void showPriceRows(LinearLayout container, PricePackage priceItem){
        // Old rows are removed first, so switching tabs replaces the price rows instead of adding
        // to them.
        container.removeAllViewsInLayout();
        // All heads are listed before all terms. Each row shows a description, an amount and a
        // currency label resolved from the item's currency.
        for (PriceHead head : priceItem.getHeads()) {
            TextHelper.addPriceRow(this, container,
                    head.getDesc(), head.getTotalPrice(), TextHelper.currencyLabel(getResources(), head.getCurrency()), true);
        }

        // Terms of calc
        for (PriceTerm term : priceItem.getTerms()) {
            TextHelper.addPriceRow(this, container,
                    term.getDesc(), term.getTotal(), TextHelper.currencyLabel(getResources(), term.getCurrencyName()), true);
        }
    }


    /**
     * Nudges the tab strip so the selected tab i becomes visible. scrollDirection is 1 for
     * left-to-right languages and -1 for right-to-left, so the same step sizes work both ways.
     * With a single product the strip is centred instead.
     */
    public void scrollTabIntoView(Button selectedTab, int i, List<PriceProduct> products){
        int scrollDirection = -1;

        if (MyApp.priceProducts.size() == 1) {
            ((LinearLayout)findViewById(R.id.price_list_tabs)).setGravity(Gravity.CENTER);
        } else {

            if (LocaleUtil.isLtrLanguage(this)) {
                scrollDirection = 1;
            }

            View firstVisibleTab = ((LinearLayout) findViewById(R.id.price_list_tabs)).getChildAt(0);

            // This is the tab just before the selected one. It stays null for tab 0, and its width
            // is the step used when scrolling forward.
            View lastVisibleTab = null;

            if (i > 0){
                lastVisibleTab = ((LinearLayout) findViewById(R.id.price_list_tabs)).getChildAt(i - 1);
            }

            // If the first tab is clipped, the strip is scrolled back: all the way to the start
            // for tab 0, otherwise by the selected tab's width.
            if (!AppUtil.isFullyVisible(firstVisibleTab)) {
                // Scroll "back" to very beginning
                if (i == 0) {
                    ((LinearLayout) findViewById(R.id.price_list_tabs)).scrollTo(0, 0);
                } else {
                    ((LinearLayout) findViewById(R.id.price_list_tabs)).scrollBy(scrollDirection * selectedTab.getWidth() * -1, 0);
                }
            } else if (selectedTab.getX() + selectedTab.getWidth() > AppUtil.getScreenWidth(this) ||
                    (!LocaleUtil.isLtrLanguage(this) && selectedTab.getX() - selectedTab.getWidth() < 0)){
                // When the selected tab overflows the screen edge, the strip moves by one tab
                // width. For example, with left-to-right text, a tab at x 900 and 200 wide on a
                // 1000-pixel screen ends at 1100, so the strip scrolls by the previous tab's
                // width. On the last tab there are at least two products, so the previous tab
                // exists.
                if (i == products.size() - 1){
                    ((LinearLayout) findViewById(R.id.price_list_tabs)).scrollBy(scrollDirection * lastVisibleTab.getWidth(), 0);
                } else {
                    if (lastVisibleTab != null) {
                        ((LinearLayout) findViewById(R.id.price_list_tabs)).scrollBy(scrollDirection * lastVisibleTab.getWidth(), 0);
                    }
                }
            }
        }
    }

    public void highlightTab(LinearLayout tabsContainer, int i){
        // Exactly one child gets the underline and the rest get a transparent background, which
        // clears any earlier highlight.
        for (int tabIndex = 0; tabIndex < tabsContainer.getChildCount(); ++tabIndex){
            if (tabIndex == i) {
                tabsContainer.getChildAt(tabIndex).setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.underline, getTheme()));
            } else {
                tabsContainer.getChildAt(tabIndex).setBackgroundColor(getResources().getColor(R.color.transparent, getTheme()));
            }
        }
    }



    public void onBackClicked(View view) {
        finish();
    }

    public void selectPrevious(View view) {
        // In right-to-left layouts "previous" moves the index forward, matching the mirrored arrow
        // positions.
        int placeDelta = LocaleUtil.isLtrLanguage(this)? 1 : -1;

        selectedIndex = (selectedIndex - placeDelta) % MyApp.priceProducts.size();
        // Java's % keeps the sign, so 0 - 1 gives -1 % n = -1, which is mapped to the last index
        // to wrap around.
        if (selectedIndex == -1){
            selectedIndex = MyApp.priceProducts.size() - 1;
        }

        ((LinearLayout)findViewById(R.id.price_list_tabs)).getChildAt(selectedIndex).performClick();
    }

    public void selectNext(View view) {
        int placeDelta = LocaleUtil.isLtrLanguage(this)? 1 : -1;

        // Going forward wraps through %: with 3 products, index 2 + 1 gives 0. The -1 check covers
        // the right-to-left case, where the delta is -1.
        selectedIndex = (selectedIndex + placeDelta) % MyApp.priceProducts.size();

        if (selectedIndex == -1){
            selectedIndex = MyApp.priceProducts.size() - 1;
        }

        ((LinearLayout)findViewById(R.id.price_list_tabs)).getChildAt(selectedIndex).performClick();
    }



    public void applyTabSelection(int i, LinearLayout tabsContainer, Button selectedTab, List<PriceProduct> products) {
        // Each tab posts this call, but only the post whose index matches the current selection
        // highlights and scrolls, so the work happens once per rebuild.
        if (i == selectedIndex) {
            highlightTab(tabsContainer, i);
            scrollTabIntoView(selectedTab, i, products);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_pricelist);

        setupViews();
    }

    public void populateTabs(List<PriceProduct> products, String productNameToSelect) {
        LinearLayout tabsContainer = findViewById(R.id.price_list_tabs);
        // Tabs and dots are cleared first because this method runs again on every tab click.
        tabsContainer.removeAllViewsInLayout();

        LinearLayout dotsContainer = findViewById(R.id.price_list_dots_indicator);
        dotsContainer.removeAllViewsInLayout();


        // With no requested name the first product is selected. A name that matches no product
        // leaves selectedIndex as it was.
        if (productNameToSelect == null){
            productNameToSelect = products.get(0).getName();
        }
        for (int i = 0; i < products.size(); ++i) {
            if (productNameToSelect.equals(products.get(i).getName())) {
                selectedIndex = i;
                break;
            }
        }

        // Each loop pass sets a new adapter over this same list, and later passes keep adding to
        // it, so the last adapter sees one flag per product and carousel position i matches tab i.
        List<Drawable> flags = new ArrayList<>();
        for (int i = 0; i < products.size(); ++i) {
            final PriceProduct brand = products.get(i);




            carRecyclerView = findViewById(R.id.price_list_img_car_parent);
            CarImageAdapter carPictureAdapter = new CarImageAdapter(this, flags);
            carRecyclerView.setAdapter(carPictureAdapter);
            // Touch listeners that return true swallow gestures, so the carousel and the tab strip
            // move only through code, never by user swiping.
            carRecyclerView.setOnTouchListener((v, event) -> true);
            final int tabIndex = i;
            final List<PriceProduct> finalProductList = products;

            findViewById(R.id.price_list_tabs_scroll).setOnTouchListener((v, event) -> true);


            Button brandBtn = createTabButton(tabsContainer, brand, productNameToSelect.equals(brand.getName()));
            brandBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click rebuilds everything with this tab's name, then scrolls the carousel
                    // to the same position.
                    selectedIndex = tabIndex;
                    populateTabs(finalProductList, v.getTag() + "");
                    carRecyclerView.smoothScrollToPosition(tabIndex);
                }
            });



            if (productNameToSelect.equals(brand.getName())) {
                // Only the first package of the selected product is shown in the price rows.
                showPriceRows((LinearLayout)findViewById(R.id.price_list_new_root), brand.getPackages().get(0));
            }

            flags.add(IconResolver.getFlagDrawable(this, brand.getPackages().get(0).getCarGroupName()));


            Button finalBrandBtn = brandBtn;

            final int finalI = i;
            // Posting runs the highlight and scroll after populateTabs has returned, once all the
            // new buttons have been added to the strip.
            new Handler().post(() -> {
                applyTabSelection(finalI, tabsContainer, finalBrandBtn, finalProductList);
            });

            // Dots
            if (MyApp.priceProducts.size() > 1) {
                // Dots are drawn only when there is more than one product, the same rule that
                // shows the arrows.
                addDot(dotsContainer, i);
            }
        }
    }
}
