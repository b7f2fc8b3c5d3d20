package presenters;

import android.content.SharedPreferences;

import com.priberia.buzz_car.application.activities.accident.view.AccidentActivity;
import com.priberia.buzz_car.network.server.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.network.NetworkCallback;
import app.view.BaseView;
import share.base.LoggingPresenter;

/**
 * Presenter of AccidentActivity, which must be the owner. It loads the drivers to choose from and
 * uploads the report that the accident pages wrote to the "shared prefs accident" preferences.
 */
public class AccidentPresenter extends LoggingPresenter {

    public AccidentPresenter(BaseView view) {
        super(view);
    }

    @Override
    public void refresh() {
        owner.refresh();
    }

    /**
     * Loads all additional drivers of the user for the driver chooser. A failure leaves the list
     * empty.
     */
    public void loadData() {
        NetworkManager.getAdditionalDrivers(((AccidentActivity) owner).user.getAuthToken(), null, new NetworkCallback() {
            @Override
            public void onSuccess(Object drivers) {
                ((AccidentActivity) owner).updateDriversPage((List) drivers);
            }

            @Override
            public void onError(String errorMessage) {
                ((AccidentActivity) owner).onStatusChanged(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                refresh();
            }
        });
    }

    /**
     * Sends the report, then every stored image and audio entry as one file each, all under one
     * id made here. The owner hears of success only after the last file.
     */
    public void uploadAccident(SharedPreferences prefs, String authToken) {
        final String reportId = UUID.randomUUID().toString();
        final List<String> files = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().contains("image") || entry.getKey().contains("audio")) {
                files.add(entry.getKey());
            }
        }

        NetworkManager.addAccidentData(reportId, authToken,
                prefs.getString("accident date and time", null),
                prefs.getString("accident address", null),
                // The accident type is whether a third party was involved ("true"/"false").
                prefs.getString("accident is 3rd party", null),
                prefs.getString("accident driver token", null),
                prefs.getString("accident first name", null),
                prefs.getString("accident last name", null),
                prefs.getString("accident phone", null),
                prefs.getString("another driver id", null),
                prefs.getString("another driver license number", null),
                prefs.getString("another driver birthday", null),
                prefs.getString("another driver license expire date", null),
                prefs.getString("another driver address", null),
                prefs.getString("another driver license issue year", null),
                prefs.getString("accident 3rd party phone", null),
                prefs.getString("accident 3rd party car number", null),
                prefs.getString("accident description text", null),
                prefs.getString("accident description share text", null),
                prefs.getString("accident description 3rd text", null),
                "" + files.size(), new NetworkCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        uploadFiles(prefs, reportId, files, 0);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        ((AccidentActivity) owner).onMenuClickFailed(errorMessage);
                    }

                    @Override
                    public void onAuthenticationError() {
                        refresh();
                    }
                });
    }

    /**
     * Uploads files[index] and goes on with the next one when it succeeds; the file name is its
     * preference key.
     */
    private void uploadFiles(final SharedPreferences prefs, final String reportId, final List<String> files, final int index) {
        if (index >= files.size()) {
            ((AccidentActivity) owner).onUploadSuccess();
            return;
        }
        String key = files.get(index);
        NetworkManager.accidentFile(reportId, key, prefs.getString(key, ""), new NetworkCallback() {
            @Override
            public void onSuccess(Object response) {
                uploadFiles(prefs, reportId, files, index + 1);
            }

            @Override
            public void onError(String errorMessage) {
                ((AccidentActivity) owner).onMenuClickFailed(errorMessage);
            }

            @Override
            public void onAuthenticationError() {
                refresh();
            }
        });
    }
}
