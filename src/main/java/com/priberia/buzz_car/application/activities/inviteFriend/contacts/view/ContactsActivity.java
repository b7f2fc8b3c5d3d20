/*
 * Lets the user pick one phone contact and invite them. Once READ_CONTACTS is granted,
 * readPhoneContacts builds a name-to-number map of mobile numbers, showContactList feeds it to a
 * ContactsAdapter, and the search box filters it by name. Tapping a contact replaces the selection
 * with that entry and enables the send button. Sending goes through InviteFriendPresenter;
 * onInviteSucceeded then opens a WhatsApp message for each selected number, and onInviteFailed
 * shows an error. returnedFromSettings makes onResume rebuild the screen after a trip to app
 * settings.
 */
package com.priberia.buzz_car.application.activities.inviteFriend.contacts.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactsAdapter;
import app.invite.InviteFriendPresenter;
import app.util2.AnalyticsEvents;
import app.util2.AppUtil;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.inviteFriend.InviteFriendActivity;
import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContactsActivity extends BaseActivity {
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to the contacts permission
     * prompt.
     */
    public final int PERMISSION_REQUEST_CODE = 1001;
    public final int ALTERNATE_REQUEST_CODE = 1002;
    /**
     * Insertion order is kept, so the list and search results stay in the contacts query's
     * display-name order.
     */
    public LinkedHashMap<String, String> contactsByName = new LinkedHashMap<>();
    public Map<String, String> selectedContacts = new HashMap<>();
    public boolean returnedFromSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initViews();

    }

    @Override
    public void initViews() {
        presenter = new InviteFriendPresenter(this);

        requestContactsPermission();
        setupSearch();
        setupClickListeners();
        setupBottomLayer();
    }

    private void setupClickListeners() {
        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        findViewById(R.id.closeBtn).setOnClickListener(v -> onCloseClicked(v));
        findViewById(R.id.bottomLayerNextBtn).setOnClickListener(v -> onSendClicked(v));
        findViewById(R.id.input_search_close).setOnClickListener(v -> onClearSearchClicked(v));
    }

    private void setupBottomLayer() {
        findViewById(R.id.bottomLayer_titleBlack_tv).setVisibility(View.GONE);
        findViewById(R.id.bottomLayer_titleWhite_tv).setVisibility(View.GONE);

        ((Button) findViewById(R.id.bottomLayerNextBtn_text)).setText(R.string.activity_contacts_btn);
        // Sending stays disabled until a contact is tapped.
        setViewEnabledState(findViewById(R.id.bottomLayerNextBtn), false);
    }

    public void requestContactsPermission() {
        // Without permission, the system prompt is shown and loading waits for
        // onRequestPermissionsResult; otherwise contacts are read and shown at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE);
        } else {
            contactsByName = readPhoneContacts();
            showContactList(contactsByName);
        }
    }

    /**
     * Read contacts from phone. Filter to include only Israeli phones and only those without duplications.
     * If two contacts with same name - the second will get a space at the end.
     *
     * @return contacts map of names to phone numbers
     */
    public LinkedHashMap<String, String> readPhoneContacts() {
        LinkedHashMap<String, String> lMap = new LinkedHashMap<>();

        // Sorting by DISPLAY_NAME in the query gives the map its order.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME);
        if (phones != null) {

            try {
                int indexContactName = phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int indexContactNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                String name, number;
                while (phones.moveToNext()) {
                    name = phones.getString(indexContactName);
                    number = phones.getString(indexContactNumber);

                    // Example: "+972 54-123 4567" becomes "0541234567", which passes the check
                    // below because it starts with "05" and has exactly 10 characters. A number
                    // already in the map is skipped, so a number shared by two contacts is kept
                    // only for the first.
                    number = number.replace("+972", "0").replace("-", "").replace(" ", "");
                    if (number.startsWith("05") && number.length() == 10 && !lMap.containsValue(number)) {

                        // Spaces are added until the name is unique, so no contact with the
                        // same name overwrites another.
                        while (lMap.containsKey(name))
                            name += " ";

                        lMap.put(name, number);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                phones.close();
            }
        }
        return lMap;
    }

    public void setupSearch() {
        ((AppCompatEditText) findViewById(R.id.input_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the full contactsByName, not the previous result, so
                // deleting characters widens the match again. Matching is a case-insensitive
                // substring test on names; for example, "da" matches both "Dana" and "Amanda".
                LinkedHashMap<String, String> filteredMap = new LinkedHashMap<>(getAllContacts(ContactsActivity.this).size());

                if (getAllContacts(ContactsActivity.this) != null) {
                    for (String name : getAllContacts(ContactsActivity.this).keySet()) {
                        if (name != null && name.toLowerCase().contains(s.toString().toLowerCase()))
                            filteredMap.put(name, getAllContacts(ContactsActivity.this).get(name));
                    }
                }
                showContacts(ContactsActivity.this, filteredMap);
                // The clear button is shown only while the search text is non-empty.
                toggleSearchClose(ContactsActivity.this, s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onBackClicked(View v) {
        finish();
        // The previous screen was finished on the way here, so back starts it again; the close
        // button only finishes this one.
        startActivity(new Intent(this, InviteFriendActivity.class));
    }

    private void onCloseClicked(View v) {
        finish();
    }

    public void onSendClicked(View v) {
        // Both onInviteSucceeded and onInviteFailed dismiss this loading dialog.
        showLoadingDialog(this);
        ((InviteFriendPresenter) presenter).sendInvites(user.getAuthToken(), selectedContacts);
    }

    public void onClearSearchClicked(View v) {
        ((AppCompatEditText) findViewById(R.id.input_search)).setText("");
        // Clearing the text fires onTextChanged, which restores the full list.
        setSearchCloseVisible(false);
    }

    public void onInviteFailed(String error) {
        AnalyticsEvents.logReferFriendSendBenefit(this, "failure", error, user.getCrmGuid());

        dismissLoadingDialog();
        showSupportErrorDialog(error, null, null);
    }

    public void onInviteSucceeded() {
        AnalyticsEvents.logReferFriendSendBenefit(this, "success", null, user.getCrmGuid());

        dismissLoadingDialog();
        // WhatsApp messages are opened only on the success path, one per selected number.
        sendWhatsAppInvites();
    }

    public void sendWhatsAppInvites() {
        // Without config, the reward placeholder is filled with "0"; the message language follows
        // user.isForeign.
        String friendValue = MyApp.appSettings.getConfig() != null ? MyApp.appSettings.getConfig().getSetting("friend_value") : "0";
        for (String name : selectedContacts.keySet()) {
            logDebug("Whatsapp message sent to " + selectedContacts.get(name));
            String msg = getString(user.isForeign() ? R.string.activity_invite_friend_message_en : R.string.activity_invite_friend_message_he);
            AppUtil.sendWhatsApp(this, selectedContacts.get(name), msg.replace("%1", friendValue));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // no permission (an interrupted request delivers no results):
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                AlertDialog dialog = showRetryDialog(getString(R.string.error_read_contacts_permission),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Choice 1 opens this app's details page in system settings and
                                // sets returnedFromSettings, so onResume rebuilds the screen when
                                // the user comes back.
                                if (which == 1) { //settings:
                                    AppUtil.openAppSettings(ContactsActivity.this, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    returnedFromSettings = true;
                                }
                            }
                        });

                // The positive button is relabelled to go to settings and the negative button to
                // close.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.dialog_no_permission_go_to_setting));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(getString(R.string.close));
            } else {
                // has permission:
                contactsByName = readPhoneContacts();
                showContactList(contactsByName);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (returnedFromSettings) {
            // recreate builds a fresh instance whose returnedFromSettings starts false, so this
            // runs once per settings visit, and the new instance repeats the permission check in
            // initViews.
            recreate();
        }
    }

    public void setSearchCloseVisible(boolean visible) {
        findViewById(R.id.input_search_close).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void toggleSearchClose(ContactsActivity contactsActivity, boolean visible) {
        contactsActivity.setSearchCloseVisible(visible);
    }

    public void showContactList(LinkedHashMap<String, String> contacts) {
        RecyclerView rv = findViewById(R.id.contacts_rv);

        // An existing adapter only receives new data, so search filtering keeps the same adapter
        // and its selection listener.
        if (rv.getAdapter() != null) {
            ((ContactsAdapter) rv.getAdapter()).setContacts(contacts);
        } else {

            rv.setAdapter(new ContactsAdapter(this, contacts, "1", new ContactsAdapter.OnContactSelectedListener() {
                @Override
                public void onContactSelected(String name, String phone, boolean checked) {
                    // Clearing before putting keeps at most one selected contact, and the map is
                    // never empty after a tap, so sending is enabled.
                    getSelectedContacts(ContactsActivity.this).clear();
                    getSelectedContacts(ContactsActivity.this).put(name, phone);
                    setViewEnabledState(findViewById(R.id.bottomLayerNextBtn), !getSelectedContacts(ContactsActivity.this).isEmpty());
                }
            }));


        }
    }

    public static void showContacts(ContactsActivity contactsActivity, LinkedHashMap<String, String> map) {
        contactsActivity.showContactList(map);
    }

    public static LinkedHashMap<String, String> getAllContacts(ContactsActivity contactsActivity) {
        return contactsActivity.contactsByName;
    }

    public static Map<String, String> getSelectedContacts(ContactsActivity contactsActivity) {
        return (contactsActivity.selectedContacts);
    }

    public static boolean setReturnedFromSettings(ContactsActivity contactsActivity, boolean bool) {
        // Returns the value just assigned.
        return contactsActivity.returnedFromSettings = bool;
    }
}
