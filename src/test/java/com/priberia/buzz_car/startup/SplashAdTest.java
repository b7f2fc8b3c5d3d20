/*
 * Sets the four ad settings on the local server, starts the splash, and walks through the ad
 * screen: the continue button stays disabled until the confirmation box is ticked. After "don't
 * show again" is ticked, the next start skips the ad until Ad_version changes. Each setting's
 * previous value, as setSetting returns it, is kept in before at the same index, and restore
 * writes every one back after the test.
 */
package com.priberia.buzz_car.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.main.view.MainActivity;
import com.priberia.buzz_car.application.activities.splash.view.SplashAdActivity;
import com.priberia.buzz_car.prod.R;

/** Config Ad_show shows the start-up ad; "don't show again" holds for that Ad_version only. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }
    private static final String[][] SETTINGS = {{"Ad_show", "1"}, {"Ad_version", "7"},
            {"Ad_confirmation_text", "I have read the offer"}, {"Ad_donotrepeat_text", "Don't show again"}};
    private final String[] before = new String[SETTINGS.length];

    @After
    public void restore() {
        for (int i = 0; i < SETTINGS.length; i++) AppRunner.server.setSetting(SETTINGS[i][0], before[i]);
    }

    @Test
    public void adNeedsConfirmationAndDontShowAgainHoldsUntilANewVersion() throws Exception {
        // Settings are set inside the test, not in a @Before method, so the previous values are
        // recorded together with the change.
        for (int i = 0; i < SETTINGS.length; i++) before[i] = AppRunner.startServer().setSetting(SETTINGS[i][0], SETTINGS[i][1]);
        Boot.splash(null);
        // The started intent is launched, which gives the ad activity whose views the rest of the
        // test clicks.
        Activity ad = AppRunner.launch(Boot.next(SplashAdActivity.class));
        View confirm = ad.findViewById(R.id.ad_confirmation_cb), dontRepeat = ad.findViewById(R.id.ad_do_not_repeat_cb);
        assertEquals("I have read the offer", ((TextView) confirm.findViewById(R.id.cb_tv)).getText().toString());
        assertEquals("Don't show again", ((TextView) dontRepeat.findViewById(R.id.cb_tv)).getText().toString());
        // With these settings the policy view is expected to stay hidden.
        assertEquals(View.GONE, ad.findViewById(R.id.ad_policy).getVisibility());
        assertFalse(ad.findViewById(R.id.ad_btn).isEnabled());
        confirm.performClick();
        assertTrue(ad.findViewById(R.id.ad_btn).isEnabled());
        // Ticking don't-repeat while Ad_version is 7 is what makes the second start below skip the
        // ad.
        dontRepeat.performClick();
        ad.findViewById(R.id.ad_btn).performClick();
        Boot.next(MainActivity.class);

        // The second start opens MainActivity directly because the stored choice matches version
        // 7.
        Boot.splash(null);
        Boot.next(MainActivity.class);

        // A new Ad_version overrides the stored choice, so the ad is shown again.
        AppRunner.server.setSetting("Ad_version", "8");
        Boot.splash(null);
        Boot.next(SplashAdActivity.class);
    }
}
