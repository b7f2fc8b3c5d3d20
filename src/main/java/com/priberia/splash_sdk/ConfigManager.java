/*
 * Runs a startup config flow: fetch the remote config, show its optional message, then run its
 * optional version check, and finally hand the config's certificate pinner to the caller's
 * callback. The shared singleton keeps the callback and app key given to start(), and later steps
 * read them, so start must run first and a second start replaces both. Each stage hands off
 * through UI callbacks. Dismissing a message moves on to the version check or to success. The
 * version check ends in success unless the user picks update now, which opens the store instead.
 * Fetch failures and exceptions while handling the config reach the callback's onError.
 */
package com.priberia.splash_sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.priberia.splash_sdk.entities.Config;
import com.priberia.splash_sdk.entities.Message;
import com.priberia.splash_sdk.entities.Versions;
import com.priberia.splash_sdk.interfaces.MessageCallback;
import com.priberia.splash_sdk.interfaces.VersionsCallback;
import com.priberia.splash_sdk.network.responses.ConfigResponse;

import config.ConfigCallback;
import config.ConfigRepository;
import app.update.MessageDisplayer;
import app.update.VersionChecker;

import java.io.Serializable;

public class ConfigManager implements Serializable {
    /**
     * Eagerly built single instance; the private constructor keeps other code from making more.
     */
    public static final ConfigManager INSTANCE = new ConfigManager();

    public String appKey;
    /**
     * Set by start() and null until then, so handleFailure and every success path need start() to
     * have run first.
     */
    public ConfigCallback callback;

    private ConfigManager() {
        log("Constructor");
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void start(final Activity activity, String appKey, boolean isDebug, final ConfigCallback callback) {
        log("start");
        this.callback = callback;
        this.appKey = appKey;
        ConfigRepository repository = new ConfigRepository();
        repository.fetchConfig(isDebug, new ConfigCallback() {
            @Override
            public void onSuccess(Object result) {
                logCallback(ConfigManager.this, "onResponse");
                // The repository's result is cast to ConfigResponse; a null response stops here
                // without calling the caller's callback.
                ConfigResponse response = (ConfigResponse) result;
                if (response != null) {
                    processConfig(ConfigManager.this, activity, response.getConfig());
                }
            }

            @Override
            public void onError(String message) {
                logCallback(ConfigManager.this, "onFailure: " + message);
                // Fetch errors go through handleFailure, which passes the message on to the
                // caller's onError.
                ConfigManager.reportFailure(ConfigManager.this, message);
            }
        });
    }

    /**
     * Static forwarders that take the instance explicitly; the anonymous callbacks use them to
     * reach this instance's members.
     */
    public static void showVersionDialog(ConfigManager configManager, Activity activity, Config config) {
        configManager.handleVersion(activity, config);
    }

    public static void processConfig(ConfigManager configManager, Activity activity, Config config) {
        configManager.handleSuccess(activity, config);
    }

    public static void logCallback(ConfigManager configManager, String message) {
        configManager.log(message);
    }

    public static void reportFailure(ConfigManager configManager, String message) {
        configManager.handleFailure(message);
    }

    /**
     * Handles a received config: shows its message, checks its versions,
     * or reports success with the certificate pinner.
     */
    public void handleSuccess(final Activity activity, Config config) {
        try {
            log("handleSuccess");
            // A null config counts as a failure, not as an empty success.
            if (config == null) {
                handleFailure("Config is Null.");
                return;
            }
            // A message takes priority over versions, and its onDismiss runs the version check
            // afterwards, so both stages still happen in order.
            if (config.isShowMessage() && config.getMessage() != null) {
                showMessage(activity, config);
            } else if (config.getVersions() != null) {
                handleVersion(activity, config);
            } else {
                // With no message and no versions, the flow finishes at once with the pinner,
                // which Gson leaves null if the json lacked it.
                callback.onSuccess(config.getCertificatePinner());
            }
        } catch (Exception e) {
            if (callback != null) {
                // Any exception while handling the config becomes an onError whose text says
                // whether the config was null.
                callback.onError("is Config null: " + (config == null) + ". " + e.getMessage());
            }
        }
    }

    /**
     * Callback when an error occurred in the process of calling the config API.
     *
     * @param message The message of the error
     */
    public void handleFailure(String message) {
        log("handleFailure: " + message);
        callback.onError(message);
    }


    /**
     * Show the message according to a success response.
     */
    public void showMessage(final Activity activity, final Config config) {
        log("showMessage");
        try {
            final Message message = config.getMessage();
            // Message.toString serialises the message to json with Gson, so the log shows all its
            // fields.
            log(message.toString());

            MessageCallback messageCallback = new MessageCallback() {
                @Override
                public void onTextClick() {
                    logCallback(ConfigManager.this, "onTextClick");
                }

                @Override
                public void onLinkClick() {
                    logCallback(ConfigManager.this, "onLinkClick");
                    String link = message.getLink();
                    if (!link.startsWith("http://") && !link.startsWith("https://")) {
                        link = "http://" + link;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    // Opens the link through ACTION_VIEW; this does not move the config flow
                    // forward, only onDismiss does.
                    activity.startActivity(intent);
                }

                @Override
                public void onImageClick() {
                    logCallback(ConfigManager.this, "onImageClick");
                    String link = message.getImage();
                    if (!link.startsWith("http://") && !link.startsWith("https://")) {

                    }
                }

                @Override
                public void onDismiss() {
                    logCallback(ConfigManager.this, "onDismiss");
                    // Dismissal continues the flow exactly as handleSuccess would have without a
                    // message.
                    if (config.getVersions() != null) {
                        showVersionDialog(ConfigManager.this, activity, config);
                    } else {
                        getCallback(ConfigManager.this).onSuccess(config.getCertificatePinner());
                    }
                }
            };

            // Only types 1 and 2 display anything. Any other type continues the flow as if the
            // message had been dismissed.
            switch (message.getType()) {
                case 1:
                    MessageDisplayer.showDialog(activity, message, messageCallback);
                    break;
                case 2:
                    MessageDisplayer.showFragment(activity, message, messageCallback);
                    break;
                default:
                    messageCallback.onDismiss();
                    break;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("is Config null : " + (config == null) + ". " + e.getMessage());
            }
        }
    }

    /**
     * Check the current app version, and handle version dialog.
     */
    public void handleVersion(final Activity activity, final Config config) {
        log("handleVersion");
        // Both callers reach this method only after checking getVersions() != null, because
        // toString below would fail on null.
        Versions versions = config.getVersions();
        log(versions.toString());
        VersionsCallback versionsCallback = new VersionsCallback() {
            @Override
            public void onUpdateNow() {
                logCallback(ConfigManager.this, "onUpdateNow");
                // Update now opens the store and does not report success, so the caller's callback
                // is not completed on this path.
                openStoreApp(activity, config.getAppPackage());
            }

            @Override
            public void onUpdateLater() {
                logCallback(ConfigManager.this, "onUpdateLater");
                getCallback(ConfigManager.this).onSuccess(config.getCertificatePinner());
            }

            @Override
            public void onNoUpdateNeeded() {
                logCallback(ConfigManager.this, "onNoUpdateNeeded");
                // Update later and no update needed both complete the flow with the certificate
                // pinner.
                getCallback(ConfigManager.this).onSuccess(config.getCertificatePinner());
            }
        };
        // The checker gets the app key saved by start() and reports its outcome through
        // versionsCallback.
        VersionChecker.checkVersion(activity, versions, appKey, versionsCallback);
    }

    public static void openStoreApp(Activity activity, String appPackage) {
        openMarket(activity, appPackage);
    }

    public static ConfigCallback getCallback(ConfigManager configManager) {
        return configManager.callback;
    }

    /**
     * Open the store app by a given package.
     */
    public static void openMarket(Activity activity, String package_name) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + package_name));
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + package_name));
                activity.startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException e2) {
                // Neither the store nor a browser can open the page, so only a long toast tells
                // the user.
                Toast.makeText(activity, activity.getString(StringResourceIds.storeNotFoundMessage), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void log(String message) {
        // Every step of the flow logs at info level under the ConfigManager tag.
        Log.i("ConfigManager", message);
    }
}
