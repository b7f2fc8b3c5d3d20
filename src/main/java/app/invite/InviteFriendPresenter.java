/*
 * Connects the contacts screen to an InviteFriendModel. sendInvites turns a name-to-phone map into
 * Contact objects and hands them, together with the email, to the model. showMessage,
 * showInviteSuccess and refresh report results by calling the owner cast to ContactsActivity.
 */
package app.invite;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.inviteFriend.contacts.view.ContactsActivity;
import com.priberia.buzz_car.entities.Contact;
import contacts.InviteFriendModel;
import share.base.LoggingPresenter;
import app.view.BaseView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InviteFriendPresenter extends LoggingPresenter {

    public InviteFriendPresenter(BaseView view) {
        super(view);
        delegate = new InviteFriendModel(this);
    }

    public void showMessage(String message) {
        ((ContactsActivity) owner).onInviteFailed(message);
    }

    /**
     * Refresh reports MyApp.generalErrorMessage as an invite failure instead of reloading anything.
     */
    @Override
    public void refresh() {
        ((ContactsActivity) owner).onInviteFailed(MyApp.generalErrorMessage);
    }

    public void showInviteSuccess() {
        ((ContactsActivity) owner).onInviteSucceeded();
    }

    public void sendInvites(String email, Map<String, String> phones) {
        List<Contact> invites = new ArrayList<>();
        Contact contact;

        // One Contact is built per map key, in the map's iteration order. An empty map still sends
        // an empty list to the model.
        for (String name: phones.keySet()) {
            contact = new Contact(name, phones.get(name), "1");
            invites.add(contact);
        }

        ((InviteFriendModel) delegate).sendInvites(email, invites);
    }
}
