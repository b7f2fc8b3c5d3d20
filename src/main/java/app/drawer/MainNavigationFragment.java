/*
 * Builds and shows the drawer's main menu screen. onCreateView inflates the layout and runs
 * setupViews. That method first looks up the parent fragment as the NavigationListener, then fills
 * the RecyclerView with SideMenuItems built from the expand flags in the arguments, the voucher
 * count and the registration state, and then fills in the profile image, user name and version.
 * Menu taps come back through onNavigate, because the adapter gets this fragment, and are passed
 * up unchanged to navigationListener; the two image links pass fixed tags the same way. While the
 * app config is missing, setupRecyclerView posts itself again every second until it succeeds or
 * the view is destroyed.
 */
package app.drawer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lists.SideMenuItems;
import app.pricelist.BaseFragment;
import app.util2.AnimationUtil;
import app.util2.AppUtil;
import app.util2.BitmapUtils;
import app.util2.TextHelper;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.network.server.NetworkManager;
import com.priberia.buzz_car.prod.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MainNavigationFragment extends BaseFragment implements NavigationListener {

    /**
     * Set in onCreateView; every setup method looks its views up through this, so they only work
     * after inflation.
     */
    public View rootView;

    /**
     * Filled by attachListener from the parent fragment; while it is null, taps are logged and
     * dropped.
     */
    public NavigationListener navigationListener;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * retries run on that thread.
     */
    private final Handler retryHandler = new Handler();

    /**
     * Posted only by setupRecyclerView, so the menu is rebuilt once config becomes available.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            setupRecyclerView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logDebug("onCreateView");
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_main_navigation, container, false);
        // getView() is not yet set at this point, which is why the setup methods read from
        // rootView.
        setupViews();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Drops any pending retry so that setupRecyclerView cannot run against a destroyed view.
        retryHandler.removeCallbacks(retryRunnable);
        super.onDestroyView();
    }

    /**
     * The count is stored as a string: "3" gives true, while "0", a null user, a null count or
     * non-numeric text all give false.
     */
    private boolean hasActiveVouchers() {
        if (activity.user == null || activity.user.getActiveVouchers() == null)
            return false;
        try {
            return Integer.parseInt(activity.user.getActiveVouchers()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    @Override
    public void onNavigate(String tag, Intent intent) {
        logDebug("goTo ->id= " + tag);

        if (navigationListener != null) {
            navigationListener.onNavigate(tag, intent);
        }
    }

    public void setupViews() {

        // Runs first so that the click handlers below find navigationListener already resolved
        // when tapped.
        attachListener();

        setupStatusBar();

        setupRecyclerView();

        setupProfileImage();

        setupUserName();

        setupVersion();

        setupPositiveLink();

        setupShlomoLink();
    }

    public void setupShlomoLink() {
        View b = rootView.findViewById(R.id.img_shlomo_link);
         b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logDebug("handleShlomoLink");
                // Looks up the tapped image by its own id within rootView and fades it in as tap
                // feedback.
                AnimationUtil.fadeInFast(rootView.findViewById(view.getId()), getContext());
                if (navigationListener != null) {
                    // Passes the hosting activity's own Intent, not a new one; the receiver may
                    // add extras to it.
                    navigationListener.onNavigate("shlomoLink", activity.getIntent());
                }
            }
        });
    }

    public void setupPositiveLink() {
        View b = rootView.findViewById(R.id.img_positive_link);
          b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logDebug("onClickImgPositiveLink");
                AnimationUtil.fadeInFast(rootView.findViewById(view.getId()), getContext());
                if (navigationListener != null) {
                    navigationListener.onNavigate("positiveLink", activity.getIntent());
                }
            }
        });
    }

    public void setupProfileImage() {
        // Nothing is shown without a stored car model; unregistered users and a failed bitmap load
        // keep the layout's default image.
        if (DriverSetting.getOrCreateInstance().getCarModel() == null)
            return;

        if (activity.registered) {

            Bitmap bitmap = BitmapUtils.loadBitmap(DriverSetting.getOrCreateInstance().getCarModel());
            if (bitmap != null) {
                CircleImageView imageView = rootView.findViewById(R.id.imageView);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    public void setupRecyclerView() {


        boolean expandDocuments = false;
        boolean expandLanguage = false;

        // When getArguments() is null both sections stay collapsed. The keys must match those written by
        // NavigationViewManagerFragment.
        if (getArguments() != null) {
            // Bundle.getBoolean returns false for a missing key, so a bundle carrying only one key
            // leaves the other section collapsed.
            expandDocuments = getArguments().getBoolean("expand documents");
            expandLanguage = getArguments().getBoolean("expand language");
        }

        // Retry later until the data needed for the menu is available
        if (MyApp.appSettings.getConfig() == null) {
            // Clearing first keeps at most one retry pending, even if this method is called again
            // while waiting.
            retryHandler.removeCallbacks(retryRunnable);
            retryHandler.postDelayed(retryRunnable, 1000);

            return;
        }

        // The flags decide which sections are expanded and which entries appear, for example
        // vouchers only when the count is above zero.
        List menuItems = SideMenuItems.buildMenuItems(
                expandDocuments,
                expandLanguage,
                hasActiveVouchers(),
                activity.registered
        );

        // Each successful call installs a fresh adapter and layout manager, replacing whatever
        // list was there.
        RecyclerView recyclerView = rootView.findViewById(R.id.RecyclerView);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        DrawerAdapter adapter = new DrawerAdapter(activity, menuItems, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setupVersion() {
        String appVersion = AppUtil.getAppVersion(getContext());
        // A blank version leaves the text view untouched; otherwise "DP" is appended when the base
        // URL contains "dev-positive".
        if (!TextHelper.isNotBlank(appVersion))
            return;

        ((TextView) rootView.findViewById(R.id.tv_app_version))
                .setText(appVersion
                        + (NetworkManager.getBaseUrl().contains("dev-positive") ? "DP" : ""));

    }

    public void setupUserName() {
        // Returns when the fragment has no context, for example after it is detached.
        if (getContext() == null || getContext().getResources() == null)
            return;
        TextView textView = rootView.findViewById(R.id.tv_user_name);
        // An empty string replaces a null user or blank first name, so the format argument is
        // never null.
        textView.setText(activity.getString(R.string.item_user_name,
                activity.user != null && TextHelper.isNotBlank(activity.user.getFirstName()) ? activity.user.getFirstName() : ""));

    }

    public void attachListener() {
        // If getParentFragment() is not a NavigationListener, navigationListener keeps its old value and taps are
        // not passed on.
        Fragment parentListener = getParentFragment();
        // A null parent also casts without error and sets navigationListener to null.
        try {
            navigationListener = (NavigationListener) parentListener;
        } catch (ClassCastException e) {
            Log.d(getClass().getName(), "onAttachToParentFragment: " + e.getMessage());
        }
    }

    public void setupStatusBar() {
          // Searches only rootView's subtree for the android.R.id.content view and applies the
          // regular font to it.
          TextHelper.applyFbRegularFontToTree(getContext(), rootView.findViewById(android.R.id.content));
    }

}
