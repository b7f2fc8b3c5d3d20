/*
 * Sends a user's invitation list through NetworkManager and routes the reply to the presenter:
 * success shows the invite confirmation, an error message is shown as it came, and an
 * authentication error asks the presenter to refresh.
 */
package contacts;

import com.priberia.buzz_car.entities.Contact;
import com.priberia.buzz_car.network.server.NetworkManager;

import java.util.List;

import app.base2.BasePresenter;
import app.invite.InviteFriendPresenter;
import app.network.NetworkCallback;
import share.base.Presenter;

/**
 * Sends friend invitations. The presenter must be an InviteFriendPresenter.
 */
public class InviteFriendModel extends BasePresenter {

    public InviteFriendModel(Presenter presenter) {
        super(presenter);
    }

    public void sendInvites(String userId, List<Contact> contacts) {
        NetworkManager.sendInvitation(userId, contacts, new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                ((InviteFriendPresenter) presenter).showInviteSuccess();
            }

            @Override
            public void onError(String errorMessage) {
                ((InviteFriendPresenter) presenter).showMessage(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                // Unlike the other two outcomes, this calls refresh without casting the presenter.
                presenter.refresh();
            }
        });
    }
}
