/*
 * Shows FAQ categories as tabs, and each tab lists its questions in one shared RecyclerView.
 * initViews wires the back button, then loadFaqs either shows a connection error or shows a
 * loading dialog and asks FaqPresenter for data. onFaqsLoaded and showFaqError both dismiss that
 * dialog. onFaqsLoaded holds the tabs back until at least 800 ms after the activity object was
 * built; setupTabs then creates one tab per category, and styleTabWidget restyles the tab strip
 * after every tab change.
 */
package com.priberia.buzz_car.application.activities.faq.view;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.TextHelper;
import app.faq.FaqPresenter;
import faq.FaqAdapter;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.Faq;
import com.priberia.buzz_car.prod.R;

import java.util.List;

public class FaqActivity extends BaseActivity {
    /**
     * Set when the activity instance is constructed, before onCreate, so the 800 ms minimum in
     * onFaqsLoaded is measured from here.
     */
    public long startTimeMillis = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initViews();
    }

    @Override
    public void initViews() {
        presenter = new FaqPresenter(this);

        setupBackButton();
        loadFaqs();
        showBottomLayerTexts();
    }

    private void showBottomLayerTexts() {
        ((TextView) findViewById(R.id.bottomLayer_titleBlack_tv)).setText(R.string.faq_bottom_layer_black);
        ((TextView) findViewById(R.id.bottomLayer_titleWhite_tv)).setText(R.string.faq_bottom_layer_white);
        findViewById(R.id.bottomLayerNextBtn_text).setVisibility(View.GONE);
    }

    public void loadFaqs() {
        // isNetworkConnected comes from BaseActivity; when offline, no request is made and the
        // error path runs instead.
        if (!isNetworkConnected) {
            showFaqError(getResources().getString(R.string.failed_to_connect_loading));
            return;
        }

        showLoadingDialog(this);
        ((FaqPresenter) presenter).loadFaqs();
    }

    public void setupBackButton() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setRecyclerAdapter(RecyclerView recyclerView, List questions, String tabIndex, String faqType) {
        recyclerView.setAdapter(new FaqAdapter(questions, tabIndex, faqType));
    }

    public static void applyRecyclerAdapter(FaqActivity faqActivity, RecyclerView recyclerView, List questions,
                                            String tabIndex, String faqType) {
        faqActivity.setRecyclerAdapter(recyclerView, questions, tabIndex, faqType);
    }

    public void setupTabs(final List<Faq> faqs) {
        if (faqs == null) return;

        final TabHost tabHost = findViewById(R.id.tabhost);
        tabHost.setup();

        for (int i = 0; i < faqs.size(); i++) {
            // Each tab's tag is its list index as text ("0", "1", ...), so onTabChanged can parse
            // it back to pick the category. Every tab's content is the same faq_rv view, so
            // switching tabs only swaps that view's adapter.
            tabHost.addTab(tabHost.newTabSpec("" + i)
                    .setIndicator(faqs.get(i).getCategoryDescription())
                    .setContent(new TabHost.TabContentFactory() {
                        @Override
                        public View createTabContent(String tag) {
                            return findViewById(R.id.faq_rv);
                        }
                    }));
            // Each pass installs an equivalent listener that replaces the previous one; it reads
            // the final faqs list by index.
            tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
                @Override
                public void onTabChanged(String tabId) {
                    applyRecyclerAdapter(FaqActivity.this, (RecyclerView) findViewById(R.id.faq_rv),
                            faqs.get(Integer.parseInt(tabId)).getQuestions(), tabId, faqs.get(Integer.parseInt(tabId)).getCategory());
                    styleTabsStatic(FaqActivity.this, tabHost);

                }
            });
        }
        // The first tab becomes current while it is added, before any listener exists, so its
        // adapter is set here directly with tag "0".
        setRecyclerAdapter((RecyclerView) findViewById(R.id.faq_rv), faqs.get(0).getQuestions(), "0", faqs.get(0).getCategory());

        styleTabWidget(tabHost);
    }

    public static void styleTabsStatic(FaqActivity faqActivity, TabHost tabHost) {
        faqActivity.styleTabWidget(tabHost);
    }

    public void styleTabWidget(TabHost tabHost) {
        // Every tab first gets the inactive look: 20 dip text in the inactive colour, the regular
        // font, and a content description saying whether it is selected. The current tab is
        // recoloured orange and bolded below, so this reset must come first.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View view = tabHost.getTabWidget().getChildAt(i);

            final TextView textView = view.findViewById(android.R.id.title);
            textView.setAllCaps(false);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            textView.setTextColor(ResourcesCompat.getColor(getResources(), R.color.faq_tab_inactive, getTheme()));
            textView.setContentDescription("tab " + textView.getText() + (tabHost.getCurrentTab() == i ? ". selected" : ". not selected"));

            TextHelper.applyFbRegularFontToTree(this, textView);

            if (view.getLayoutParams() != null) {
                // Layout heights are in pixels, so tabs are 80 px tall at any density, unlike the
                // dip-based text size.
                view.getLayoutParams().height = 80;
            }
            view.setPadding(0, 0, 0, 10);
        }

        TextView tv = tabHost.getCurrentTabView().findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.app_orange));

        TextHelper.applyFbBoldFontToTree(this, tabHost.getCurrentTabView().findViewById(android.R.id.title));
    }

    public void showFaqError(String error) {
        logDebug("onGetFaqError " + error);
        dismissLoadingDialog();
        showSupportErrorDialog(error, null, null);
    }

    public void onFaqsLoaded(final List<Faq> faqs) {
        long now = System.currentTimeMillis();
        // Example: if the data arrives 300 ms after startTimeMillis, setup is posted with a 500 ms
        // delay, so the tabs appear at 800 ms. Data arriving at 1000 ms is shown at once.
        if (now - 800 > startTimeMillis) {
            setupTabs(faqs);
            dismissLoadingDialog();
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    populateTabs(FaqActivity.this, faqs);
                    dismissLoadingDialog();
                }
            }, startTimeMillis + 800 - System.currentTimeMillis());
        }
    }

    public static void populateTabs(FaqActivity faqActivity, List<Faq> faqs) {
        faqActivity.setupTabs(faqs);
    }

}
