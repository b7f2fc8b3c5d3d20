/*
 * Hosts the side drawer and acts on its menu taps. On view creation it puts a
 * MainNavigationFragment into its child container. As that fragment's parent it receives each tap
 * in onNavigate, which runs three steps in order: it collapses expanded sections by rebuilding the
 * menu, except for the two toggle tags; redirectIfLocked may send unregistered users to
 * onboarding; and a switch maps the tag to an action. The actions start a screen through
 * hostListener (the StationsView activity found in onAttach), forward to navigationListener,
 * rebuild the menu with new expand flags, open a link, change the language or log out.
 * documentsExpanded and languageExpanded are shared by onNavigate and resetExpandState and reach
 * each new menu through its arguments.
 */
package app.drawer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.dialogs.PopupDialog;
import app.pricelist.BaseFragment;
import app.util2.AppUtil;
import app.util2.AnalyticsEvents;
import app.util2.LocaleUtil;
import app.util2.TextHelper;

import com.priberia.buzz_car.application.activities.about.AboutActivity;
import com.priberia.buzz_car.application.activities.accident.view.AccidentActivity;
import com.priberia.buzz_car.application.activities.faq.view.FaqActivity;
import com.priberia.buzz_car.application.activities.inviteFriend.ReferFriendActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.on_boarding.OnBoardingActivity;
import com.priberia.buzz_car.application.activities.price_list.view.NewPricelistActivity;
import com.priberia.buzz_car.application.activities.profile_update.view.ProfileUpdateActivity;
import com.priberia.buzz_car.application.activities.receipt.view.ReceiptActivity;
import com.priberia.buzz_car.application.activities.sign_up.contract.view.ContractActivity;
import com.priberia.buzz_car.application.activities.signatureDoc.view.SignatureDocActivity;
import com.priberia.buzz_car.application.activities.update_payment.view.UpdatePaymentActivity;
import com.priberia.buzz_car.application.activities.vouchers.main.view.VouchersActivity;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.prod.R;

import maps.StationsView;

public class NavigationViewManagerFragment extends BaseFragment implements NavigationListener {

    /**
     * Checked for null in applyWindowInsets, since that method can be called before or without
     * inflation.
     */
    public View rootView;
    /**
     * Set in onAttach only when the context is a StationsView; every screen start is skipped while
     * it is null.
     */
    public StationsView hostListener;
    /**
     * Each toggle clears the other flag, so at most one section is expanded at a time.
     */
    public boolean documentsExpanded = false;
    public boolean languageExpanded = false;
    /**
     * Only the one-argument constructor sets this; an instance made with the empty constructor
     * keeps it null and drops the forwarded tags.
     */
    public NavigationListener navigationListener;
    /**
     * Tag under which every child menu fragment is placed by showFragment.
     */
    public static final String TAG = "hj.c";

    /**
     * The no-argument constructor lets the Android framework instantiate the fragment.
     */
    public NavigationViewManagerFragment() {

    }

    public NavigationViewManagerFragment(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_view_manager, container, false);
        // The fragment is already added during onCreateView, so the isAdded check in showFragment
        // lets the first menu through.
        showInitialFragment();
        return rootView;
    }


    @Override
    public void onNavigate(String tag, Intent intent) {

        logDebug("goTo -> id= " + tag);

        // The two toggle tags rebuild the menu themselves; resetting first would clear the flag
        // they toggle, so a section could never collapse again.
        if (!tag.equals("aboutAndTerms") &&
                !tag.equals("language")) {
            // Every other tag, including locked and unknown ones, replaces the child menu with a
            // fully collapsed one.
            resetExpandState();
        }

        // Returns true only when the onboarding screen was actually started; in that case no
        // action below runs.
        if (redirectIfLocked(tag, intent))
            return;

        switch (tag) {

            case "mainNavigation":
                // Pops the activity's back stack, not this fragment's child stack.
                activity.getSupportFragmentManager().popBackStack();
                break;

            case "reserveTlv":
                if (navigationListener != null) {
                    navigationListener.onNavigate("reserveTlv", this.activity.getIntent());
                }
                // Like most menu_click events below, this reads activity.user.getCrmGuid(), so a
                // user object must be set.
                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "הזמנות מראש", activity.user.getCrmGuid());
                break;

            case "aboutAndTerms":
                // Toggles the documents section, for example false to true on the first tap and
                // back to false on the second; the new menu reads it from its arguments.
                documentsExpanded = !documentsExpanded;
                languageExpanded = false;
                Bundle aboutArg = new Bundle();
                aboutArg.putBoolean("expand documents", documentsExpanded);
                MainNavigationFragment fmdm = new MainNavigationFragment();
                fmdm.setArguments(aboutArg);
                showFragment(fmdm);
                break;

            case "about":

                if (hostListener != null)
                    hostListener.startScreen(intent, AboutActivity.class);

                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "אודות", activity.user.getCrmGuid());
                break;

            case "faq":
                if (hostListener != null)
                    hostListener.startScreen(intent, FaqActivity.class);

                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "שאלות ותשובות", activity.user.getCrmGuid());
                break;

            case "privacy":

                documentsExpanded = false;
                // putExtra changes the passed Intent object itself before the screen starts.
                intent.putExtra("state", ContractActivity.State.STATE_PRIVACY);
                if (hostListener != null)
                    hostListener.startScreen(intent, ContractActivity.class);
                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "תנאי פרטיות", activity.user.getCrmGuid());
                break;

            case "termsOfUse":

                documentsExpanded = false;
                intent.putExtra("typOfDocument", "TU");
                if (hostListener != null)
                    hostListener.startScreen(intent, SignatureDocActivity.class);
                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "חוזה הצטרפות", activity.user.getCrmGuid());
                break;

            case "rental":

                documentsExpanded = false;
                intent.putExtra("typOfDocument", "DC");
                intent.putExtra("state", ContractActivity.State.STATE_CONTRACT_ONLY_2);
                // Both extras are set so that either target finds its key; a non-zero last signed
                // DC contract picks SignatureDocActivity, and zero picks ContractActivity.
                if (hostListener != null)
                    hostListener.startScreen(intent,
                            activity.user.getDriverLastSignedContractDocDC() != 0 ?
                                    SignatureDocActivity.class : ContractActivity.class);
                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "חוזה הצטרפות", activity.user.getCrmGuid());
                break;

            case "tutorial":
                if (navigationListener != null) {
                    navigationListener.onNavigate("tutorial", this.activity.getIntent());
                }
                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "סרטון הדרכה", activity.user.getCrmGuid());
                break;

            case "costs":

                if (hostListener != null)
                    hostListener.startScreen(intent.putExtra("show next button", false),
                            NewPricelistActivity.class);
                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "מחירון", activity.user.getCrmGuid());
                break;

            case "language":
                // Mirrors aboutAndTerms for the language section and closes the documents section.
                languageExpanded = !languageExpanded;
                documentsExpanded = false;
                Bundle languageArg = new Bundle();
                languageArg.putBoolean("expand language", languageExpanded);
                MainNavigationFragment f = new MainNavigationFragment();
                f.setArguments(languageArg);
                showFragment(f);
                break;

            case "accident":

                intent.putExtra("user object", this.activity.user);

                if (hostListener != null)
                    hostListener.startScreen(intent, AccidentActivity.class);

                break;

            case "receipt":

                if (hostListener != null)
                    hostListener.startScreen(intent, ReceiptActivity.class);

                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "חשבוניות", activity.user.getCrmGuid());
                break;

            case "private labels":

                if (navigationListener != null) {
                    navigationListener.onNavigate("private labels", this.activity.getIntent());
                }

                // The label follows MainActivity.showOnlyPrivateLabels as read after the tag was
                // forwarded.
                AnalyticsEvents.logActionEvent(this.activity, "menu_click",
                        MainActivity.showOnlyPrivateLabels ?
                                "הצג חניות ציבוריות" : "הצג חניות פרטיות", activity.user.getCrmGuid());

                // Closes the drawer after the switch.
                goBack();
                break;

            case "cancel private labels":

                if (navigationListener != null) {
                    navigationListener.onNavigate("cancel private labels", this.activity.getIntent());
                }
                goBack();
                break;

            case "friend":

                if (hostListener != null)
                    hostListener.startScreen(intent, ReferFriendActivity.class);

                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "חבר מביא חבר", activity.user.getCrmGuid());
                break;

            case "positiveLink":
            case "shlomoLink":

                // Both link tags share this path and differ only in the string resource they read.
                String url = getString(tag.equals("positiveLink") ?
                        R.string.positive_link : R.string.shlomo_link);

                // A non-web URL ends onNavigate with nothing opened.
                if (!TextHelper.isWebUrl(url)) {
                    return;
                }

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // resolveActivity is null when no installed app can view the URL; skipping
                // startActivity then avoids ActivityNotFoundException.
                if (i.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(i);
                }
                break;

            case "share":

                // shareApp runs while activity.user is null, and the saved user is put back once
                // the call returns; the saved copy also supplies the analytics id.
                User copy = this.activity.user;
                this.activity.user = null;
                AppUtil.shareApp(this.activity, null);
                this.activity.user = copy;
                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "שיתוף חברים", copy.getCrmGuid());
                break;

            case "item_update_payment":

                if (hostListener != null)
                    hostListener.startScreen(intent, UpdatePaymentActivity.class);

                break;

            case "ITEM_PERSONAL_INFO":

                if (hostListener != null)
                    hostListener.startScreen(intent, ProfileUpdateActivity.class);

                break;

            case "en":
            case "he":

                // Any tag here other than "he" sets English.
                LocaleUtil.setAppLanguage(this.activity,
                        tag.equals("he") ? "he" : "en");

                // Runs after the locale change, so the network layer is updated to the language
                // just chosen.
                NetworkManager.initLanguage(activity);

                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "שינוי שפה", activity.user.getCrmGuid());

                if (hostListener != null)
                    hostListener.recreate();
                Toast.makeText(this.activity,
                        activity.getString(R.string.change_language_message),
                        Toast.LENGTH_LONG).show();
                break;

            case "logout":

                // Nothing happens until the user answers; the analytics event below is logged as
                // soon as the dialog is shown.
                new PopupDialog(activity, activity.getString(R.string.logout_dialog_title),
                        this.activity.getString(R.string.logout_dialog_message),
                        getString(R.string.yes),
                        getString(R.string.no),
                        new PopupDialog.Listener() {

                            @Override
                            public void onPositive(PopupDialog dialog) {

                                // Dismiss is skipped while the activity is finishing or the dialog
                                // is already hidden.
                                if (!activity.isFinishing() && dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                NavigationViewManagerFragment.this.showToast(
                                        NavigationViewManagerFragment.this.activity
                                                .getString(R.string.logout_message));

                                // Logout runs before the restart so that the restarted app begins
                                // without the session.
                                AppUtil.logout(activity, activity.user);

                                activity.restartApp(activity);
                            }

                            @Override
                            public void onNegative(PopupDialog dialog) {

                                if (!activity.isFinishing() && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }).show();

                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "התנתקות", activity.user.getCrmGuid());
                break;

            case "item_vouchers":

                if (hostListener != null)
                    hostListener.startScreen(intent, VouchersActivity.class);

                AnalyticsEvents.logActionEvent(this.activity,
                        "menu_click", "שוברים", activity.user.getCrmGuid());
                break;

            case "login":

                // Uses the same "screen" extra as the locked-item redirect.
                if (hostListener != null)
                    hostListener.startScreen(
                            intent.putExtra("screen", "תפריט"),
                            OnBoardingActivity.class);
                break;

            case "chat":
                callCustomerService();
                break;
        }
    }

    /**
     * Eight tags need registration. For example, "receipt" from an unregistered user with
     * hostListener set opens onboarding and returns true. A null activity, a registered user or a
     * missing hostListener returns false and lets the switch run.
     */
    public boolean redirectIfLocked(String tag, Intent intent) {

        if (tag.equals("receipt") ||
                tag.equals("item_update_payment") ||
                tag.equals("ITEM_PERSONAL_INFO") ||
                tag.equals("rental") ||
                tag.equals("item_vouchers") ||
                tag.equals("accident") ||
                tag.equals("reserveTlv") ||
                tag.equals("friend")
        ) {

            if (activity != null && !activity.registered) {

                if (hostListener != null) {
                    hostListener.startScreen(
                            intent.putExtra("screen", "תפריט"),
                            OnBoardingActivity.class);

                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Calls customer service and logs an issue report with source "תפריט".
     */
    public void callCustomerService() {
        AppUtil.callCustomerService(activity);

        AnalyticsEvents.logIssueReport(activity,
                null, null, "תפריט",
                MainActivity.showOnlyPrivateLabels, activity.user.getCrmGuid());
    }

    /**
     * Sets both keys to false and replaces the menu, so any expanded section closes.
     */
    public void resetExpandState() {
        documentsExpanded = false;
        languageExpanded = false;
        Bundle languageArg = new Bundle();
        languageArg.putBoolean("expand language", languageExpanded);
        languageArg.putBoolean("expand documents", documentsExpanded);
        MainNavigationFragment f = new MainNavigationFragment();
        f.setArguments(languageArg);
        showFragment(f);
    }

    /**
     * getIdentifier returns 0 for a missing dimension name, which leaves that margin at 0. The
     * view's layout params must be MarginLayoutParams; inflating with a container gives them
     * params even before attachment.
     */
    public void applyWindowInsets() {
        if (rootView != null) {

            // Get Status Bar height from the Android OS
            int statusBarHeightId = activity.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");

            int statusBarHeight = 0;
            if (statusBarHeightId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
            }

            // Get Navigation Bar height (bottom)
            int navBarHeightId = activity.getResources()
                    .getIdentifier("navigation_bar_height", "dimen", "android");

            int navBarHeight = 0;
            if (navBarHeightId > 0) {
                navBarHeight = activity.getResources().getDimensionPixelSize(navBarHeightId);
            }

            // Apply margins based on real system metrics
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
            if (lp != null) {
                lp.topMargin = statusBarHeight;
                lp.bottomMargin = navBarHeight;
                rootView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Each call places the fragment in the same container under the fixed TAG. Nothing is shown
     * when isAdded() is false.
     */
    public void showFragment(Fragment frag) {
        logDebug("goToFragment");

        // A transaction on a detached fragment's child manager cannot run, so the call is ignored.
        if (!isAdded())
            return;

        FragmentTransaction manager = getChildFragmentManager().beginTransaction();
        manager.replace(R.id.fragment_container_navigation_view_manager, frag, TAG);
        // commitAllowingStateLoss does not throw after the state is saved, but the replacement may
        // be lost if that state is restored.
        manager.commitAllowingStateLoss();
    }

    public void showInitialFragment() {
        logDebug("init");

        showFragment(new MainNavigationFragment());

        // Margins are applied only on SDK versions newer than UPSIDE_DOWN_CAKE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            applyWindowInsets();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A context that is not a StationsView leaves hostListener unchanged, which is null
            // for a new instance.
            hostListener = (StationsView) context;
        } catch (ClassCastException e) {
            Log.d(getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }
    }

    public void goBack() {
        logDebug("onBackPressed");
        // Closing the drawer goes through the host activity; it does nothing while hostListener is
        // null.
        if (hostListener != null)
            hostListener.closeDrawer();
    }

    public void showDefaultFragment() {
        MainNavigationFragment main = new MainNavigationFragment();
        // Reuses this fragment's getArguments() so that the new menu keeps the same expand flags.
        main.setArguments(getArguments());
        showFragment(main);
    }
}
