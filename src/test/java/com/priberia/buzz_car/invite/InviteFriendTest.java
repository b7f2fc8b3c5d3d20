/*
 * Walks a signed-in driver through the invite flow: the side-menu entry, the refer screen, the
 * invite screen, then a contacts list whose rows come from a provider registered under the
 * contacts authority. Each screen is reached by taking the next intent the app started and
 * launching it, so the steps have to run in this order. The first test checks the referral request
 * the server records and the WhatsApp view intent. The second checks that picking the other listed
 * contact brings up an "already a driver" error and starts nothing.
 */
package com.priberia.buzz_car.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.priberia.buzz_car.AppRunner;
import com.priberia.buzz_car.application.activities.inviteFriend.InviteFriendActivity;
import com.priberia.buzz_car.application.activities.inviteFriend.ReferFriendActivity;
import com.priberia.buzz_car.application.activities.inviteFriend.contacts.view.ContactsActivity;
import com.priberia.buzz_car.prod.R;

/** A signed-in driver invites a friend from the phone's contacts; the server records it and WhatsApp gets the message. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {
    /**
     * User id that AppRunner.signedIn logs in before each test.
     */
    static final String DANA = "2203";

    /** The phone's address book as the contacts provider serves it, sorted by name. */
    public static class PhoneContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            // Only the name and number columns are served, and the projection, selection and sort
            // order passed in are all ignored, so rows come back in the order they are added.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            // Three rows are served, but pick asserts two list children and row 0 sends Noa Cohen,
            // so the app leaves this row out of the list.
            c.addRow(new Object[]{"Home", "03-5551234"});
            // The asserts below expect this number as 0527654321 in the referral call and as
            // 972527654321 in the WhatsApp link.
            c.addRow(new Object[]{"Noa Cohen", "+972 52-765 4321"});
            c.addRow(new Object[]{"Yossi Mizrahi", "050-765-4321"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Before
    public void phone() {
        // Registered before each test so the contacts screen reads these rows.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        AppRunner.signedIn(DANA);
    }

    /**
     * Asserts that the next started intent targets the expected class, then launches it and
     * returns the activity.
     */
    static Activity next(Class<?> expected) throws Exception {
        Intent i = AppRunner.nextStarted();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return AppRunner.launch(i);
    }

    static void pick(ContactsActivity contacts, int row) {
        RecyclerView list = contacts.findViewById(R.id.contacts_rv);
        // Measuring and laying out a 1080x1920 area makes the RecyclerView bind its rows, so child
        // views exist to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Row counts only shown children: 0 is Noa Cohen and 1 is Yossi Mizrahi.
        assertEquals(2, list.getChildCount());
        list.getChildAt(row).performClick();
        // The choice goes out when the bottom next button is pressed after the row.
        contacts.findViewById(R.id.bottomLayerNextBtn).performClick();
    }

    @Test
    public void invitedFriendIsRecordedAndGetsAWhatsAppMessage() throws Exception {
        // The side-menu entry matched by "friend" must lead to the refer screen.
        Intent open = AppRunner.drawer(AppRunner.startToMain(), "friend");
        assertEquals(ReferFriendActivity.class.getName(), open.getComponent().getClassName());
        AppRunner.launch(open).findViewById(R.id.refer_friend_btn).performClick();
        next(InviteFriendActivity.class).findViewById(R.id.invite_friend_btn).performClick();
        ContactsActivity contacts = (ContactsActivity) next(ContactsActivity.class);
        pick(contacts, 0);

        Intent[] whatsApp = new Intent[1];
        // The WhatsApp intent is started asynchronously, so nextStarted is polled for up to 10 s
        // and the result is kept in the one-element array for the asserts.
        assertTrue(AppRunner.waitFor(() -> (whatsApp[0] = AppRunner.nextStarted()) != null, 10000));
        assertTrue(AppRunner.server.calls("friendsReferral").get(0).contains("FriendName=Noa Cohen&FriendCellularPhone=0527654321"));
        assertEquals(Intent.ACTION_VIEW, whatsApp[0].getAction());
        assertEquals("api.whatsapp.com", whatsApp[0].getData().getHost());
        assertEquals("972527654321", whatsApp[0].getData().getQueryParameter("phone"));
        // The invite text has to mention 50.
        assertTrue(whatsApp[0].getData().getQueryParameter("text").contains("50"));
    }

    @Test
    public void friendWhoIsAlreadyADriverIsRefused() throws Exception {
        AppRunner.grantPermissions();
        // Opens the contacts screen directly, skipping the menu path, so permissions are granted
        // first.
        ContactsActivity contacts = Robolectric.setupActivity(ContactsActivity.class);
        pick(contacts, 1);
        assertTrue(AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_content) != null, 10000));
        assertEquals("Your friend is already a driver",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_dialog_content)).getText().toString());
        // No screen is started after the refusal.
        assertNull(AppRunner.nextStarted());
    }
}
