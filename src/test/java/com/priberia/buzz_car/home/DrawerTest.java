/*
 * Exercises the side drawer of MainActivity and the private label picker. tapItem opens the drawer
 * with the menu button, pauses, then clicks the menu view showing a given string.
 * AppRunner.nextStarted reads back the intent each tap started. Signed-out users hitting locked
 * items go to OnBoardingActivity. startedOver is shared logout checking: it matches the restart
 * intent to the launcher, then restarts to the map and checks every signed-in field is cleared.
 * The label tests locate the user first, so stations and label distances exist before labels are
 * shown or picked.
 */
package com.priberia.buzz_car.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.about.AboutActivity;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.on_boarding.OnBoardingActivity;
import com.priberia.buzz_car.application.activities.privateLabels.PrivateLabelsActivity;
import com.priberia.buzz_car.contract.SignedIn;
import com.priberia.buzz_car.entities.PrivateLabel;
import com.priberia.buzz_car.prod.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stub.PlayServicesStandIn;

/** Drawer items and their targets, logout; private labels from the drawer and the label picker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesStandIn.PlayServicesInstalled.class, PlayServicesStandIn.FusedLocation.class},
        qualifiers = "h3000dp") // a screen tall enough for the whole menu
public class DrawerTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** Opens the drawer with the menu button and taps the item with this text. */
    static void tapItem(MainActivity main, int text) {
        // The menu button opens the drawer; its items are only clickable once it has finished
        // opening.
        main.findViewById(R.id.imgb_menue).performClick();
        // The condition is never true, so this call only returns at its 500 ms timeout, serving as
        // a fixed pause while the drawer opens.
        AppRunner.waitFor(() -> false, 500);
        StationMapTest.viewWithText(main.findViewById(R.id.navigation_menu), main.getString(text)).performClick();
    }

    @Test
    public void itemsOpenTheirScreensAndLockedOnesSendSignedOutUsersToOnBoarding() throws Exception {
        MainActivity main = StationMapTest.openMap();
        tapItem(main, R.string.item_about);
        // About starts its own activity, which is launched here so its share button can be
        // pressed.
        Intent about = AppRunner.nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity aboutScreen = AppRunner.launch(about);
        aboutScreen.findViewById(R.id.bottom_layer_share_btn).performClick();
        assertEquals(Intent.ACTION_CHOOSER, AppRunner.nextStarted().getAction());

        // The receipt item is locked for a signed-out user, so it leads to on-boarding instead of
        // the receipts screen.
        tapItem(main, R.string.item_receipt);
        assertEquals(OnBoardingActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());

        tapItem(main, R.string.item_support);
        assertEquals(Intent.ACTION_DIAL, AppRunner.nextStarted().getAction());
    }

    /** The screen the app starts over at after a logout (the launcher), followed to the map it hands on to. */
    public static void startedOver() throws Exception {
        Intent restart = AppRunner.nextStarted();
        // Compares against the package's launcher intent, so the check follows whatever activity
        // the manifest marks as launcher.
        assertEquals(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName()).getComponent(), restart.getComponent());
        MainActivity main = (MainActivity) AppRunner.startToMain();
        assertFalse(main.registered);
        assertNull(main.user.getAuthToken());
        assertNull(MyApp.appSettings.registered);
        // Login from the drawer must again lead to on-boarding, showing the restarted app treats
        // the user as signed out.
        assertEquals(OnBoardingActivity.class.getName(), SignedIn.tap(main, R.string.item_login).getComponent().getClassName());
    }

    /** On a screen too short for the whole menu, the opened language rows scroll away; the rows scrolled in below are plain rows. */
    @Test
    @Config(qualifiers = "h700dp")
    public void rowsScrolledInAfterTheLanguageRowsAreNotStyledLikeThem() throws Exception {
        MainActivity main = StationMapTest.openMap();
        tapItem(main, R.string.item_language);
        AppRunner.waitFor(() -> false, 500);
        RecyclerView menu = main.findViewById(R.id.RecyclerView);
        // Scrolls far past the bottom; RecyclerView stops at the last row.
        menu.scrollBy(0, 3000);
        AppRunner.waitFor(() -> false, 500);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            // The row's text is the assertion message, so a failure names the row whose icon kept
            // a start margin.
            assertEquals(((TextView) row.findViewById(R.id.tv_text)).getText().toString(), 0,
                    ((ViewGroup.MarginLayoutParams) row.findViewById(R.id.img_icon).getLayoutParams()).getMarginStart());
        }
    }

    @Test
    public void logoutStartsTheAppOverSignedOut() throws Exception {
        MainActivity main = SignedIn.start("2201"); // seed driver Eli
        SignedIn.tap(main, R.string.item_logout);
        // Logout first asks for confirmation; the yes button on the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        startedOver();
    }

    @Test
    public void privateLabelsItemShowsOnlyThatLabelsStations() throws Exception {
        MainActivity main = StationMapTest.openMap();
        PlayServicesStandIn map = PlayServicesStandIn.current;
        // Places the user at these coordinates so stations near them load; tag 101 marks a public
        // station appearing on the map.
        StationMapTest.locate(main, 32.0760, 34.7750);
        assertTrue(AppRunner.waitFor(() -> StationMapTest.tags(map).contains(101), 15000));
        // the splash handed on one label (Diamond Exchange, stations of type 3): the map shows it directly
        tapItem(main, R.string.item_private_labels);
        assertTrue(AppRunner.waitFor(() -> StationMapTest.tags(map).contains(103), 10000));
        // Showing only the label's stations means the public station 101 must be gone while 103 is
        // shown.
        assertFalse(StationMapTest.tags(map).contains(101));
        assertTrue(MainActivity.showOnlyPrivateLabels);
    }

    @Test
    public void pickerHandsTheTappedLabelBackToTheMap() throws Exception {
        MainActivity main = StationMapTest.openMap();
        StationMapTest.locate(main, 32.0760, 34.7750);
        assertTrue(AppRunner.waitFor(() -> main.stations != null, 15000));
        // The labels come from the extra the splash put on MainActivity's intent, under the key as
        // spelled in the code. The cast to a typed list is unchecked.
        List<PrivateLabel> labels = (List<PrivateLabel>) main.getIntent().getSerializableExtra("intent ket private labels");
        // The picker receives labels keyed by distance from the located user, which is why
        // stations are awaited first.
        Map distances = main.sortLabelsByDistance(labels);
        Intent open = new Intent(main, PrivateLabelsActivity.class).putExtra(PrivateLabelsActivity.PRIVATE_LABELS_MAP_EXTRA,
                (java.io.Serializable) distances);
        Activity picker = AppRunner.launch(open);
        ((EditText) picker.findViewById(R.id.pl_search_station_et)).setText("diamond");
        LinearLayout list = picker.findViewById(R.id.pl_items_ll);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker was launched on its own rather than by MainActivity, so its result is handed
        // to MainActivity's onActivityResult here with the PRIVATE_LABELS request code.
        main.onActivityResult(main.PRIVATE_LABELS, shadowOf(picker).getResultCode(), result);
        assertEquals("Diamond Exchange", main.selectedPrivateLabel.getName());
        assertTrue(MainActivity.showOnlyPrivateLabels);
    }
}
