/*
 * Drives an accident report from the side menu for a signed-in seed driver and checks what reached
 * the server. openToDatePage signs in, starts the app to the map, opens the accident screen from
 * the drawer, picks the first driver and stops on the date page. The pager counts down: date is
 * item 3, photos 2, description 1 and the summary 0. Camera, gallery and speech answers are
 * delivered through the activity's recorded startActivityForResult calls. One test stores a full
 * report; the other shows that a date outside any rental is refused and keeps the date page.
 */
package com.priberia.buzz_car.accident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import accident.AccidentImagesFragment;
import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.accident.view.AccidentActivity;
import com.priberia.buzz_car.prod.R;

/** A signed-in driver reports an accident from the side menu (seed: Dana rented yesterday for 4 hours). */
@RunWith(RobolectricTestRunner.class)
public class AccidentTest {
    static final String DANA = "2203";
    /**
     * Set by openToDatePage and read by the other helpers, so each test calls openToDatePage
     * first.
     */
    AccidentActivity a;
    ViewPager vp;

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** From the menu to the date page: the driver picks herself. */
    void openToDatePage() throws Exception {
        // Writes the signed-in preferences before the app starts, so startToMain reaches the map
        // already signed in.
        AppRunner.signedIn(DANA);
        Activity main = AppRunner.startToMain();
        Intent open = AppRunner.drawer(main, "accident");
        assertEquals(AccidentActivity.class.getName(), open.getComponent().getClassName());
        a = (AccidentActivity) AppRunner.launch(open);
        vp = a.findViewById(R.id.accident_vp);
        LinearLayout drivers = a.findViewById(R.id.accident_choose_driver_ll);
        // The driver rows are added only after loading; clicking child 0 before any row exists
        // would fail.
        assertTrue(AppRunner.waitFor(() -> drivers.getChildCount() > 0, 10000));
        drivers.getChildAt(0).performClick();
        a.findViewById(R.id.bottomLayerNextBtn).performClick();
        // Item 3 is the date page, the first page after the driver is picked.
        assertTrue(AppRunner.waitFor(() -> vp.getCurrentItem() == 3, 3000));
    }

    void enterDate(long at) {
        // The self-entry button shows the manual fields; the date is written as dd/MM/yyyy and the
        // time as HH:mm, both in the JVM's default time zone, the same patterns the summary
        // assertions later expect.
        a.findViewById(R.id.accident_self_btn).performClick();
        ((EditText) a.findViewById(R.id.accident_details_manually_date_et)).setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(at)));
        ((EditText) a.findViewById(R.id.accident_details_manually_time_et)).setText(new SimpleDateFormat("HH:mm", Locale.US).format(new Date(at)));
        ((EditText) a.findViewById(R.id.accident_details_manually_address_et)).setText("Herzl 10 Tel Aviv");
        // Submits the date; callers wait for the outcome themselves (a page change or an error
        // dialog).
        a.findViewById(R.id.bottomLayerNextBtn).performClick();
    }

    /** The system's answer to the app's last startActivityForResult. */
    void answer(Intent data) {
        answer(Activity.RESULT_OK, data);
    }

    void answer(int resultCode, Intent data) {
        // Takes the oldest recorded startActivityForResult and answers it with that same intent,
        // so the request code matches; if nothing was started for a result this throws a
        // NullPointerException.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, resultCode, data);
        // waitFor with a condition that never holds just idles the looper for the full 300 ms,
        // letting the result's handling run.
        AppRunner.waitFor(() -> false, 300);
    }

    void takePhoto(AccidentImagesFragment images, int source, int resultCode, Intent result) {
        // Yes on the info dialog opens the source chooser; item 0 is taken as the camera and item
        // 1 as the gallery.
        images.infoDialog.getView().findViewById(R.id.btn_yes).performClick();
        AppRunner.waitFor(() -> false, 300);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        answer(resultCode, result);
    }

    static Uri content(String path, byte[] bytes) {
        Uri uri = Uri.parse("content://media/external/" + path);
        // Registers the bytes under the uri so the app's content resolver can read them when it
        // opens it.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    @Test
    public void reportWithDatePhotosAndDescriptionIsStored() throws Exception {
        openToDatePage();
        // 22 hours back is meant to fall inside the seed rental, unlike the 5 days of the
        // refused-date test.
        Date at = new Date(System.currentTimeMillis() - 22 * 3600_000L);
        enterDate(at.getTime());
        // Reaching page 2 shows the date was accepted.
        assertTrue(AppRunner.waitFor(() -> vp.getCurrentItem() == 2, 10000));

        // photos: one from the camera (a bitmap in "data"), one from the gallery (a content uri)
        AccidentImagesFragment images = (AccidentImagesFragment) a.pagerAdapter.getItem(2);
        // Next on the photos page brings up the info dialog that takePhoto answers.
        a.findViewById(R.id.bottomLayerNextBtn).performClick();
        AppRunner.waitFor(() -> false, 300);
        // the camera cancelled once (an empty answer): the step stays open, then a photo is taken
        takePhoto(images, 0, Activity.RESULT_CANCELED, new Intent());
        // A cancelled camera leaves the page, the dialog and the count of 0 images unchanged.
        assertEquals(2, vp.getCurrentItem());
        assertTrue(images.infoDialog.isVisible());
        assertEquals(0, images.imageCount);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The camera answer carries a thumbnail Bitmap in the "data" extra.
        takePhoto(images, 0, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The gallery answer is the same picture, PNG-encoded behind a content uri.
        takePhoto(images, 1, Activity.RESULT_OK, new Intent().setData(content("images/7", png.toByteArray())));
        // No ends the photo step and moves to the description page.
        images.infoDialog.getView().findViewById(R.id.btn_no).performClick();
        assertTrue(AppRunner.waitFor(() -> vp.getCurrentItem() == 1, 3000));

        // description: typed, then the damage to the car spoken
        a.findViewById(R.id.accident_description_edit_root).performClick();
        ((EditText) a.findViewById(R.id.accident_description_et)).setText("A van hit the parked car");
        a.findViewById(R.id.accident_description_send_root).performClick();
        a.findViewById(R.id.bottomLayerNextBtn).performClick();
        a.findViewById(R.id.accident_description_record_root).performClick();
        a.findViewById(R.id.accident_description_start_record_ib).performClick();
        // The speech answer carries both the audio uri and the recognized text; the text ends up
        // in the summary and the audio becomes the third uploaded file.
        answer(new Intent().setData(content("audio/3", new byte[]{1, 2, 3}))
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Rear bumper dented"))));
        a.findViewById(R.id.accident_description_stop_record_ib).performClick();
        a.findViewById(R.id.bottomLayerNextBtn).performClick();
        assertTrue(AppRunner.waitFor(() -> vp.getCurrentItem() == 0, 3000));

        String summary = ((TextView) a.findViewById(R.id.accident_summary_tv)).getText().toString();
        assertTrue(summary, summary.contains("Herzl 10 Tel Aviv") && summary.contains("Rear bumper dented"));
        // Each summary line is the localized label, ": " and the value formatted as entered.
        assertTrue(summary, summary.contains(a.getString(R.string.accident_details_date) + ": " + new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(at))
                && summary.contains(a.getString(R.string.accident_details_hour) + ": " + new SimpleDateFormat("HH:mm", Locale.US).format(at)));
        a.findViewById(R.id.bottomLayerNextBtn).performClick();
        String done = a.getString(R.string.accident_upload_done);
        assertTrue(AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 10000));
        // Three file uploads: two photos and the recording; the cancelled camera added none.
        assertEquals(3, AppRunner.server.calls("accidentFile").size());
        List<String> report = AppRunner.server.calls("addAccidentData");
        assertEquals(1, report.size());
        // The single report request carries the typed description and the same file count of 3.
        assertTrue(report.get(0), report.get(0).contains("accidentDescription=A van hit the parked car") && report.get(0).contains("numberOfFiles=3"));
    }

    @Test
    public void dateWithoutRentalIsRefused() throws Exception {
        openToDatePage();
        enterDate(System.currentTimeMillis() - 5 * 24 * 3600_000L);
        // An error dialog, not a page change, answers a date 5 days back.
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals("You had no rental at that time",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_content)).getText().toString());
        // The refusal keeps the driver on the date page.
        assertEquals(3, vp.getCurrentItem());
    }
}
