/*
 * Abstract base for the app's fragments. It captures the hosting BaseActivity, shows and dismisses
 * a single loading dialog, and builds error, time-error and full-screen instruction dialogs whose
 * buttons report back through a DialogInterface.OnClickListener. On resume it checks for a stored
 * registration token without a loaded user, and it fetches the price list into the global
 * MyApp.priceProducts while that is null; getPricePackages later filters that list. It also
 * animates a top-message banner by nudging a Guideline's percent frame by frame. Lifecycle order
 * matters: onAttach sets activity before onCreate uses it, and onDestroy clears pending retries
 * and the loader.
 */
package app.pricelist;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.entities.pricelistTexts.PricePackage;
import com.priberia.buzz_car.entities.pricelistTexts.PriceProduct;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.network.server.responses.get.GetPriceListTextsResponse;
import com.priberia.buzz_car.prod.R;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import app.dialogs.LoadingDialog;
import app.view.BaseView;
import app.network.NetworkCallback;
import app.ui.popup.PopupManager;
import app.util2.AppUtil;
import app.util2.LocaleUtil;
import app.util2.TextHelper;
import share.base.Presenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * activity is set only in onAttach from a BaseActivity context, or in onResume from getActivity(). Most helpers
 * dereference it and expect one of these to have run.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    /**
     * Simple name of the runtime subclass, e.g. "AccidentFragment" for that subclass, not
     * "BaseFragment".
     */
    public final String tag = getClass().getSimpleName();
    public BaseActivity activity;
    public Presenter presenter;
    /**
     * The one loader this fragment tracks; each show call replaces it, so only the latest is
     * reachable for dismissal.
     */
    public LoadingDialog progressDialog;
    /**
     * Posts the retries of fragments that wait for the remote config; onDestroy drops any still
     * pending.
     */
    public final Handler configRetryHandler = new Handler();

    /**
     * Static entry used by the banner animation's update listener; it just calls moveGuideline on
     * the given fragment.
     */
    public static void slideGuideline(BaseFragment BaseFragment, Guideline guideline, ConstraintLayout.LayoutParams params, boolean isLoop) {
        BaseFragment.moveGuideline(guideline, params, isLoop);
    }

    @Override
    public void startActivity(Intent intent) {
        // When isAdded() is false or the intent is null, an error dialog replaces the launch, and the
        // transition below is never applied.
        if (!isAdded() || intent == null) {
            if (activity != null)
                showErrorDialog(activity.getString(R.string.general_error), activity.getString(R.string.ok_he), null);
            return;
        }
        // Launches first, then swaps in the slide animations; the override has to follow the
        // launch to apply to this transition.
        super.startActivity(intent);
        if (activity != null) {
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    public void logDebug(String s) {
        // Logs only when MyApp.isDebug is true, tagged with the subclass name.
        if (MyApp.isDebug)
            Log.i(getClass().getSimpleName(), "Share Log" + " -> " + s);
    }

    @Override
    public void onResume() {
        super.onResume();
        logDebug("BaseFragment.onResume. ctx: " + (activity != null) + " getActivity: " + (getActivity() != null));

        if (activity != null) {
            SecurePreferencesUtil securePreferencesUtil = new SecurePreferencesUtil(activity, "prefs", "<PREFS_PASSWORD>", true);
            String userRegisteredToken = securePreferencesUtil.getString("is registered");
            logDebug("BaseFragment.onResume" + ". " + activity.user + ":" + activity.user + ":" + activity.getSharedPreferences("shared prefs", Context.MODE_PRIVATE).getBoolean("is registered", false) + ":" + userRegisteredToken);
            // With activity already set, a stored registration token but no loaded user restarts
            // the app.
            if (activity.user == null && userRegisteredToken != null) {
                activity.restartApp(activity);
            }
        } else {
            if (getActivity() != null) {
                // Adopts getActivity() as the activity. The cast throws if the host is not a BaseActivity.
                activity = (BaseActivity) getActivity();

                SecurePreferencesUtil securePreferencesUtil = new SecurePreferencesUtil(activity, "prefs", "<PREFS_PASSWORD>", true);
                String userRegisteredToken = securePreferencesUtil.getString("is registered");

                // When activity was only now adopted, the same mismatch is reported through
                // reportRegistrationAlert instead of restarting.
                if (activity.user == null
                        && userRegisteredToken != null) {
                    activity.reportRegistrationAlert(null, "getActivity().user == null && userRegisteredToken != null");
                }
            }
        }

        // The price list is fetched only while MyApp.priceProducts is null. Errors are ignored, so
        // a failed fetch is simply retried on the next onResume.
        if (MyApp.priceProducts == null) {
            NetworkManager.getPriceListTexts(new NetworkCallback() {
                @Override
                public void onSuccess(Object obj) {
                    // Overwrites the global list that getPricePackages reads; the cast assumes the
                    // reply is a GetPriceListTextsResponse.
                    MyApp.priceProducts = ((GetPriceListTextsResponse) obj).getProducts();
                }

                @Override
                public void onError(String errorMessage) {

                }

                @Override
                public void onAuthenticationError() {

                }
            });
        }
    }

    /**
     * Dims a disabled view to half opacity and also clears clickability, so it ignores taps as
     * well as looking inactive.
     */
    public void setViewEnabled(View v, boolean b) {
        v.setEnabled(b);
        v.setClickable(b);
        v.setAlpha(b ? 1f : 0.5f);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Skipped while activity is unset; the root view must be a ViewGroup for the cast.
        if (activity != null)
            activity.setAccessibilityDescriptions((ViewGroup) getView());
    }

    @Override
    public void onViewStateRestored(Bundle outState) {
        // On API 33+ the activity reference is restored from the saved JSON state
        if (activity == null && outState != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String objectString = outState.getString("context");
            activity = new Gson().fromJson(objectString, BaseActivity.class);
        }
        super.onViewStateRestored(outState);
    }

    /**
     * Collects packages from the cached price list that match a car group and a parking station
     * type. "unknown" as origin matches any car group and -1 as typeToHandle matches any station
     * type. A blank origin, or a null or empty cache, gives an empty list.
     */
    public static List getPricePackages(String origin, int typeToHandle) {
        List<PricePackage> pricePackages = new ArrayList<>();
        if (!TextHelper.isNotBlank(origin))
            return pricePackages;

        if (MyApp.priceProducts != null && !MyApp.priceProducts.isEmpty()) {
            for (PriceProduct p : MyApp.priceProducts) {
                for (PricePackage pricePackage : p.getPackages()) {
                    if ((!origin.equals("unknown") && !pricePackage.getCarGroupName().equals(origin))) {
                        continue;
                    }
                    if (typeToHandle != -1 && !p.getParkingStationTypes().contains(typeToHandle)) {
                        continue;
                    }
                    // Stamps each match with its product's eco type, station types and name before
                    // adding it.
                    pricePackage.setPackageCode(p.getEcoType());
                    pricePackage.setExtraItems(p.getParkingStationTypes());
                    pricePackage.setComment(p.getName());
                    pricePackages.add(pricePackage);
                }
            }
        }
        // With both wildcards only the first match is returned, e.g. three matches give a
        // one-element list; Arrays.asList makes that list fixed-size, so callers cannot add to it.
        if (origin.equals("unknown") && typeToHandle == -1 && pricePackages.size() > 0) {
            return Arrays.asList(pricePackages.get(0));
        }
        return pricePackages;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logDebug("BaseFragment.onAttach. Context.packageName: " + context.getPackageName());
        // Any other context leaves activity null; onResume may adopt getActivity() later.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Depends on activity already being set by onAttach.
        LocaleUtil.setAppLanguage(activity, LocaleUtil.getSavedLanguage(activity, LocaleUtil.getCurrentLanguage()));
        // Without a loaded remote config, a loader is shown for a fixed 2000 ms. The delay is
        // posted on a fresh Handler rather than configRetryHandler, so onDestroy does not cancel
        // it, and it dismisses whichever loader progressDialog holds at that moment.
        if (MyApp.appSettings.getConfig() == null) {
            showProgress(activity);
            new Handler().postDelayed(this::dismissProgressDialog, 2000);
        }
    }

    /**
     * An authentication failure reported up from a presenter ends the session.
     */
    @Override
    public void refresh() {
        onLogout();
    }

    @Override
    public void onLogout() {
        // Exceptions thrown by the activity's logout are printed and swallowed, so callers such as
        // refresh never see them.
        try {
            if (activity != null) {
                activity.onLogout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showProgress(Context context) {
        // Does nothing for a null context or one without a theme.
        if (context != null && context.getTheme() != null) {
            // Each call dismisses the loader still showing before replacing progressDialog.
            dismissProgressDialog();
            progressDialog = new LoadingDialog(context);
            progressDialog.show();
        }
    }

    /**
     * Same as showProgress, but switches the loader to a white background after it is shown.
     */
    public void showProgressWithLoader(Context context) {
        if (context != null && context.getTheme() != null) {
            dismissProgressDialog();
            progressDialog = new LoadingDialog(context);
            progressDialog.show();
            progressDialog.setWhiteBackground();
        }
    }

    @Override
    public void onDestroy() {
        logDebug("onDestroy baseFragment");
        super.onDestroy();
        // A null token removes every pending callback and message on this handler, so no retry
        // runs after the fragment is gone.
        configRetryHandler.removeCallbacksAndMessages(null);
        // Closes a still-visible loader so it does not outlive the fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showErrorDialog(String info, String buttonText, final DialogInterface.OnClickListener callback) {
        if (activity == null) {
            return;
        }
        // On a finishing activity the message is shown as a long toast instead of a dialog, and
        // the callback is never called.
        if (activity.isFinishing()) {
            Toast.makeText(activity, info, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        if (dialog.getWindow() != null) {
            // Makes the window add no background of its own around the inflated layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View v = getLayoutInflater().inflate(R.layout.dialog_error, null, false);
        ((TextView) v.findViewById(R.id.error_dialog_content)).setText(info);
        // A blank buttonText keeps the close button's label from the layout.
        if (TextHelper.isNotBlank(buttonText))
            ((Button) v.findViewById(R.id.error_dialog_close)).setText(buttonText);
        // Close reports BUTTON_NEGATIVE and support reports BUTTON_POSITIVE; both also dismiss the
        // dialog and any loader.
        v.findViewById(R.id.error_dialog_close).setOnClickListener(v1 -> onCloseDialog(dialog, callback, v1));
        v.findViewById(R.id.error_dialog_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dismissProgressDialog();
                // Contacts customer service through AppUtil before notifying the callback.
                AppUtil.callCustomerService(activity);
                if (callback != null) {
                    callback.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        dialog.setView(v);
        dialog.show();
    }

    private void onCloseDialog(AlertDialog dialog, DialogInterface.OnClickListener callback, View v) {
        dialog.dismiss();
        dismissProgressDialog();
        if (callback != null) {
            callback.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    /**
     * Must be called once the view exists, since it does nothing while getView() is null. The view
     * takes focus so it receives key events, and only the back key's ACTION_UP is consumed.
     */
    public void setBackPressHandler(final PopupManager handler) {
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (handler != null) {
                            handler.finishRental();
                        } else {
                            // Without a PopupManager, removes the last fragment in the manager's
                            // list, allowing state loss so the commit still runs after state has
                            // been saved.
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            fragmentManager.beginTransaction().remove(fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1)).commitAllowingStateLoss();
                        }
                        return true;
                    } else
                        return false;
                }
            });
        }
    }

    /**
     * Static dialog helpers: confirm reports BUTTON_POSITIVE and cancel BUTTON_NEGATIVE, each
     * after dismissing the dialog. Unlike onCloseDialog they leave the loader alone.
     */
    public static void onDialogConfirm(AlertDialog dialog, final DialogInterface.OnClickListener callback, View v) {
        dialog.dismiss();
        if (callback != null) {
            callback.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        }
    }

    public static void onDialogCancel(AlertDialog dialog, DialogInterface.OnClickListener callback, View v) {
        dialog.dismiss();
        if (callback != null) {
            callback.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public void moveGuideline(Guideline guideline, ConstraintLayout.LayoutParams params, boolean isLoop) {
        int direction = (isLoop ? 1 : -1);
        // Each call moves params.guidePercent by 0.005: up when isLoop is true, down otherwise.
        params.guidePercent = (float) (params.guidePercent + direction * 0.005);
        logDebug("guideline: " + params.guidePercent);
        // Reapplying the params makes the layout pick up the new percent.
        guideline.setLayoutParams(params);
    }

    /**
     * Slides a top-message banner by moving its guideline from start toward end. On the first call
     * it fills four texts and the icon, and it wires the close button to run the reverse slide,
     * from end back to start, with isLoop false. The update listener moves the guideline one 0.005
     * step per animation frame rather than by the animated fraction, so how far it travels within
     * the 1500 ms depends on the frame count.
     */
    public void showTopMessage(View v, final float start, final float end, final boolean isLoop, boolean first, String s1, String s2, String s3, String s4, int icon) {
        if(first) {
            ((TextView) v.findViewById(R.id.top_message_text1)).setText(s1);
            ((TextView) v.findViewById(R.id.top_message_text2)).setText(s2);
            ((TextView) v.findViewById(R.id.top_message_text3)).setText(s3);
            ((TextView) v.findViewById(R.id.top_message_text4)).setText(s4);
            ((ImageView) v.findViewById(R.id.top_message_icon)).setImageResource(icon);
            // When s2 and s4 are both empty, text3 gets the regular font; neither may be null
            // here.
            if(s2.equals("") && s4.equals("")) {
                TextHelper.applyFbRegularFontToTree(getContext(), (TextView) v.findViewById(R.id.top_message_text3));
            }

            v.findViewById(R.id.top_message_close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseFragment.this.showTopMessage(v, end, start, false, false, s1, s2, s3, s4, icon);
                }
            });
        }

        final Guideline guideline = (Guideline) v.findViewById(R.id.driving_top_message_guideline);
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.setDuration(1500);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                logDebug("onAnimationUpdate: start, end: " + start + ":" + end + ":" + animation.getAnimatedFraction() + ":" + params.guidePercent);
                // With isLoop true the guideline moves up toward end, otherwise down; e.g. start
                // 0.0 and end 0.1 need about 20 steps of 0.005.
                if ((isLoop && params.guidePercent < end) || (!isLoop && params.guidePercent > end)) {
                    logDebug("onAnimationUpdate: true");
                    slideGuideline(BaseFragment.this, guideline, params, isLoop);
                } else {
                    logDebug("onAnimationUpdate: false");
                    // After passing end, the percent is truncated to two decimals; if that matches
                    // neither start nor end, it is set to start when isLoop is true and to end
                    // otherwise.
                    if (!(((int) (params.guidePercent * 100) / 100f) == end || ((int) (params.guidePercent * 100) / 100f) == start)) {
                        params.guidePercent = isLoop ? start : end;
                        guideline.setLayoutParams(params);
                    }
                }
            }
        });
        // Equal start and end skip the animation entirely and leave the guideline where it is.
        if (start != end)
            anim.start();
    }

    public void showToast(String text) {
        try {
            // Any exception from building or showing the toast is caught and ignored.
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Shows a full-screen dialog with the given title and text and returns it already showing; its
     * close button dismisses it.
     */
    public Dialog showInstructionsDialog(Context ctx, String title, String info) {
        final Dialog dialog1 = new Dialog(ctx, R.style.FullScreenTheme);
        dialog1.show();
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog1.setContentView(R.layout.instructions_full_screen_dialog);
        ((TextView) dialog1.findViewById(R.id.instructions_dialog_title)).setText(title);
        ((TextView) dialog1.findViewById(R.id.instructions_dialog_content)).setText(info);
        dialog1.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
            }
        });
        return dialog1;
    }

    public void showTimeErrorDialog(final DialogInterface.OnClickListener callback) {

        // activity must be set here. On a finishing activity no dialog is shown, and the callback
        // gets BUTTON_POSITIVE with a null dialog at once.
        if (activity.isFinishing()) {
            if (callback != null) {
                callback.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View v = getLayoutInflater().inflate(R.layout.dialog_error, null, false);
        ((TextView) v.findViewById(R.id.error_dialog_title)).setText(activity.getString(R.string.error_time_00_title));
        ((TextView) v.findViewById(R.id.error_dialog_content)).setText(activity.getString(R.string.error_time_00_text));
        ((Button) v.findViewById(R.id.error_dialog_close)).setText(activity.getString(R.string.continue_));
        ((Button) v.findViewById(R.id.error_dialog_support)).setText(activity.getString(R.string.update_time));
        ((ImageView) v.findViewById(R.id.error_dialog_iv)).setImageResource(R.drawable.ic_clock_warning);
        // Here close (labelled from continue_) reports BUTTON_POSITIVE and support (labelled from
        // update_time) reports BUTTON_NEGATIVE, the reverse of showErrorDialog's mapping; neither
        // touches the loader.
        v.findViewById(R.id.error_dialog_close).setOnClickListener(v1 -> onDialogConfirm(dialog, callback, v1));
        v.findViewById(R.id.error_dialog_support).setOnClickListener(v12 -> onDialogCancel(dialog, callback, v12));
        dialog.setView(v);
        dialog.show();
    }
}
