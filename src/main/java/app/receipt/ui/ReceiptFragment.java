/*
 * Shows the post-rental receipt screen inside a popup container. It fills in the total price, an
 * optional configured title, a voucher line and a two-part bottom layer, then sends the next
 * button down one of three paths. The parent fragment, cast to PopupManager, receives either
 * finishRental or the next FeedbackFragment. When the config setting equals "1", the PdfPresenter
 * instead loads a PDF URL, and onProceed continues to feedback. openWebUrl launches WebActivity
 * for a result and switches the button, so that the next press, the back key or the returned
 * result all finish the rental.
 */
package app.receipt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.feedback.FeedbackFragment;
import app.pdf.PdfPresenter;
import app.pricelist.BaseFragment;
import app.receiptname.ChangeReceiptNameFragment;
import app.ui.popup.PopupManager;
import app.util2.AnimationUtil;
import app.util2.LocaleUtil;
import app.util2.TextHelper;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.web.WebActivity;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.prod.R;

import java.util.Locale;

import share.base.Presenter;

public class ReceiptFragment extends BaseFragment implements Presenter {

    /**
     * Tags the WebActivity launch; onActivityResult compares against it through this.requestCode
     * because the parameter shadows the field.
     */
    public final int requestCode = 1001;

    public View rootView;
    public PopupManager parentListener;
    /**
     * Set once openWebUrl has launched; from then on the next button finishes the rental.
     */
    public boolean urlOpened;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept so the setup methods can look up views after onCreateView.
        return rootView = inflater.inflate(R.layout.fragment_post_rent, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public void initViews(){
        // Replaces the inherited presenter each time the view is created; setupBottomLayer later
        // casts it back to PdfPresenter.
        presenter = new PdfPresenter(this);
        dismissProgressDialog();
        DriverSetting.getOrCreateInstance().initStartTime(activity);
        attachParentListener();
        setupBottomLayer();
        setupPrice();
        setupVoucherVisibility();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebound on every resume, because the root view must hold focus to receive the back key.
        setupBackKey();
    }


    public void openNextScreen(){
        AnimationUtil.fadeIn(rootView.findViewById(R.id.bottomLayerNextBtn),activity);

        // The feedback screen receives the same arguments bundle as this fragment.
        Fragment mFragment = (Fragment) new FeedbackFragment();
        mFragment.setArguments(getArguments());
        // Without a parent listener, the fade still runs but no next screen is shown.
        if (parentListener != null) {
            parentListener.showFragment((Fragment) mFragment, true);
        }

    }



    public void attachParentListener() {
        Fragment parentFragment = getParentFragment();
        try {
            // A null parent casts to null. A parent that is not a PopupManager throws, is logged,
            // and leaves parentListener unchanged.
            parentListener = (PopupManager) parentFragment;
        } catch (ClassCastException e) {
            Log.d(this.getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }
    }


    public void onProceed(String data) {
        openNextScreen();

    }

    public void openWebUrl(String url) {
        // The web page opens only while the fragment is attached; otherwise a general error toast
        // is shown.
        if (isAdded()){
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("is close btn", true);
            intent.putExtra("track url change end of process", true);
            startActivityForResult(intent,requestCode);
            ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.continue_);
            rootView.findViewById(R.id.bottomLayer_subtitle_sub).setVisibility(View.GONE);
            urlOpened = true;
        }else {
            showToast(activity.getString(R.string.general_error));
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code for this request finishes the rental, including a cancel.
        if(requestCode == this.requestCode){
            if(parentListener != null) {
                parentListener.finishRental();
            }
        }

    }

    private void setupBackKey() {
        if(getView() != null){
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-up of back finishes the rental and is consumed. Every other
                    // event, including the key-down of back, returns false and passes on.
                    if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {
                        if(parentListener != null) {
                            parentListener.finishRental();
                        }
                        return true;
                    }
                    return false;
                }
            } );
        }
    }


    private void setupBottomLayer(){

        String bottomLayerWhiteTitle = getString(R.string.receipt_bottom_layer_white_title);
        // Splits after the first four characters, so the string must have at least four; for
        // example, "ABCDEFG" gives "ABCD" and "EFG".
        String title1 = bottomLayerWhiteTitle.substring(0, 4);
        String title2 = bottomLayerWhiteTitle.substring(4);
        final CharSequence title = TextHelper.concatWithSizes(title1, title2, 0.93f, 2, true);

        TextView titleWhiteTv = (TextView) rootView.findViewById(R.id.bottomLayer_titleWhite_tv);
        TextView titleBlackTv = (TextView) rootView.findViewById(R.id.bottomLayer_titleBlack_tv);

        titleWhiteTv.setText(title);
        titleBlackTv.setText(R.string.receipt_bottom_layer_black_title);
        // Titles shrink when isLtrLanguageWithDefault holds: 44 instead of 54 sp here and 30
        // instead of 46 sp below.
        titleBlackTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, LocaleUtil.isLtrLanguageWithDefault(activity, "he") ? 44 : 54);
        titleWhiteTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, LocaleUtil.isLtrLanguageWithDefault(activity, "he") ? 30 : 46);

        ((TextView) rootView.findViewById(R.id.bottomLayer_subTitle_tv)).setText(R.string.receipt_bottom_layer_subtitle);
        ((Button) rootView.findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.receipt_bottom_layer_btn_next);

        // Resets the three subtitle views to visible, undoing the hiding done by openWebUrl.
        rootView.findViewById(R.id.bottomLayer_subtitle_sub).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.bottomLayer_subtitle_underline).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.bottomLayer_subtitle_icon).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.bottomLayer_subTitle_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //Replace Frame by fragment
                // Opens the rename screen in pop_up_manager_container; commitAllowingStateLoss
                // still commits after the activity state has been saved.
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_up, R.animator.slide_down, 0, R.animator.slide_down)
                        .replace(R.id.pop_up_manager_container, new ChangeReceiptNameFragment(new ChangeReceiptNameFragment.ChangeListener() {
                            @Override
                            public void onDone() {
                                // Finishing the rename simulates a press of the next button, so it
                                // follows the same three-way choice below.
                                rootView.findViewById(R.id.bottomLayerNextBtn).performClick();
                            }
                        }))
                        .commitAllowingStateLoss();
            }
        });

        rootView.findViewById(R.id.bottomLayerNextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is checked in order: an opened URL finishes the rental, then the
                // config setting equal to "1" loads the PDF, and otherwise feedback opens.
                if (urlOpened){
                    if(parentListener != null) {
                        parentListener.finishRental();
                    }
                } else
                    if (MyApp.appSettings.getConfig()!=null && MyApp.appSettings.getConfig().getSetting("howazit").equals("1")) {
                        PdfPresenter mPresenter = (PdfPresenter) presenter;
                        // Uses the activity user's auth token and CRM id together with the stored
                        // booking id.
                        mPresenter.loadPdfUrl(activity.user.getAuthToken(),activity.user.getCrmGuid() , DriverSetting.loadInstance(activity).getCarBookingId());
                    } else {
                openNextScreen();
            }
            }
        });
    }

    public void setupPrice() {

        // The comma becomes a dot so Float.parseFloat accepts it. For example, "12,5" parses to
        // 12.5 and is shown as "12.50", or as "12,50" in a comma locale. A blank value leaves the
        // price view unchanged.
        String totalPricenWithDot = DriverSetting.loadInstance(activity).getFormattedTotalPrice().replace(",", ".");

        if (TextHelper.isNotBlank(totalPricenWithDot)) {
            float value = Float.parseFloat(totalPricenWithDot);
            String totalPrice = String.format(Locale.getDefault(), "%.2f", value);
            ((TextView) rootView.findViewById(R.id.receipt_price_tv)).setText(totalPrice);
        }

        // The title is replaced only when a config exists and its total_screen_title setting is
        // not blank.
        if (MyApp.appSettings.getConfig() !=null && TextHelper.isNotBlank(MyApp.appSettings.getConfig().getSetting("total_screen_title"))) {
            ((TextView) rootView.findViewById(R.id.receipt_sum_tv)).setText(MyApp.appSettings.getConfig().getSetting("total_screen_title"));
        }
    }

    public void setupVoucherVisibility() {
        String approveDriver = DriverSetting.loadInstance(activity).getAgreementNumber();
        String approveUser = DriverSetting.loadInstance(activity).getReservationId();

        // The voucher line is shown when either stored value equals "true", ignoring case;
        // otherwise it keeps its layout visibility.
        if ((TextHelper.isNotBlank(approveDriver) && approveDriver.equalsIgnoreCase("true"))
                || (TextHelper.isNotBlank(approveUser) && approveUser.equalsIgnoreCase("true"))) {
            rootView.findViewById(R.id.receipt_voucher_tv).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference stops any later callback from reaching the parent.
        parentListener = null;
    }


}
