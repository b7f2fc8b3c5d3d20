/*
 * Builds analytics events from UI code and sends them to up to four sinks: AppsFlyer, Firebase
 * Analytics, the RemoteTracker and Datadog RUM user actions. A typical log method first turns the
 * calling activity's registration state into one of three Hebrew user-type labels. It then asks
 * the builders at the bottom for a fresh AppsFlyer map and a fresh Firebase Bundle, appends its
 * own keys to both, and sends them. The builders always add language and sid, and add
 * parking_name, location, user_type and (Bundle only) Cust_ID when those are non-null; the
 * WithDisplay variants also add map_display. No state is kept between calls, so the methods can be
 * called in any order and from any screen.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.base.activity.BaseActivity;

import tracking.RemoteTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for analytics event tracking.
 */
public abstract class AnalyticsEvents {

    /**
     * Sends appOpened straight to the RemoteTracker with no parameters. It needs no Context, and
     * unlike most RemoteTracker calls in this class it is not skipped when MyApp.isDebug is set.
     */
    public static void logAppOpened() {
        RemoteTracker.trackEvent("appOpened", null);
    }

    // ══════════════════════════════════════════════════════════════
    // Analytics methods
    // ══════════════════════════════════════════════════════════════

    /**
     * General-purpose analytics logging with nullable parameters.
     * Only includes non-null parameters in the event.
     * Logs to both AppsFlyer and Firebase Analytics.
     */
    public static void logCustomerEvent(Context context, String eventName, String custId) {
        // Any Context that is not a BaseActivity, null included, makes the whole call a no-op. The
        // user type is read from the activity's registered flag and user object, so there is
        // nothing to resolve it from otherwise.
        if (context instanceof BaseActivity) {
            String userType;
            // Registered users get the tourist label or the Israeli label from user.isTourist();
            // unregistered users get the unknown label. The same three Hebrew literals are copied
            // into many methods below, so renaming a label means changing every copy, or the sinks
            // will see mixed values.
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // The AppsFlyer map never gets Cust_ID because buildAnalyticsParams has no custId
            // argument. custId reaches only the Firebase bundle built on the next line.
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, buildAnalyticsParams(context, null, null, userType));
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, buildAnalyticsBundle(context, null, null, userType, custId));
        }
    }

    /**
     * Routes through the WithDisplay builders, so both payloads carry parking_name and location
     * when they are non-null, plus a map_display value.
     */
    public static void logLocationEvent(Context context, String eventName, String parkingLotName, String location, boolean isPublicDisplay, String custId) {
        if (context instanceof BaseActivity) {
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // isPublicDisplay is passed in the builders' isPublicMode slot, so true gives
            // map_display "private" and false gives "public".
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, buildAnalyticsParamsWithDisplay(context, parkingLotName, location, userType, isPublicDisplay));
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType, isPublicDisplay, custId));
        }
    }

    /**
     * The tourist flag comes from the caller, not from the activity's user object. Only registered
     * is read from the BaseActivity, so user is never dereferenced here.
     */
    public static void logFailedEvent(Context context, String eventName, boolean isTourist, String errorMessage) {
        if (context instanceof BaseActivity) {
            String userType;
            // The test is written negated compared with the methods above but has the same three
            // outcomes. Unregistered gives the unknown label whatever isTourist says; registered
            // with isTourist=true gives the tourist label.
            if (!((BaseActivity) context).registered) {
                userType = "לא ידוע";
            } else {
                userType = isTourist ? "תייר" : "ישראלי";
            }

            // failed_reason is added only when errorMessage is non-null. The same guard is
            // repeated for the bundle, so both sinks see the same keys.
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }

            // custId is passed as null, so this bundle never contains Cust_ID, even for a
            // registered user.
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, null);
            if (errorMessage != null) {
                firebaseParams.putString("failed_reason", errorMessage);
            }

            // Both sends happen only after both payloads are complete, so neither sink can see a
            // half-built set of keys.
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);
        }
    }

    /**
     * Uses the fixed event name mail_click; otherwise it builds exactly what logLocationEvent
     * builds, including isPublicDisplay acting as the map_display switch.
     */
    public static void logMailClick(Context context, String parkingLotName, String location, boolean isPublicDisplay, String custId) {
        if (context instanceof BaseActivity) {
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "mail_click", buildAnalyticsParamsWithDisplay(context, parkingLotName, location, userType, isPublicDisplay));
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("mail_click", buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType, isPublicDisplay, custId));
        }
    }

    /**
     * Accepts any non-null Context, not only a BaseActivity, because no user type is resolved.
     * user_type is therefore absent from both payloads, and map_display comes from isPublicMode
     * (true gives "private").
     */
    public static void logMapView(Context context, String mapType, boolean isPublicMode, String custId) {
        if (context != null) {
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, null, null, null, isPublicMode);
            // map_type is stored even when mapType is null: HashMap accepts null values and
            // Bundle.putString stores a null string.
            params.put("map_type", mapType);

            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, null, null, null, isPublicMode, custId);
            firebaseParams.putString("map_type", mapType);

            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "map_view", params);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("map_view", firebaseParams);

            // The RemoteTracker copy carries only Cust_ID from buildCustomerIdParams, not map_type
            // or map_display. It is dropped entirely when MyApp.isDebug is true, while AppsFlyer
            // and Firebase still get the event.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("map_view", buildCustomerIdParams(custId));
        }
    }

    /**
     * Works for any non-null Context. For a BaseActivity the usual three-way user type is
     * resolved; for other contexts userType stays null and the builders leave user_type out.
     */
    public static void logNotReceiveCodeClick(Context context, String screen) {
        if (context != null) {
            String userType = null;
            if (context instanceof BaseActivity) {
                if (((BaseActivity) context).registered) {
                    userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
                } else {
                    userType = "לא ידוע";
                }
            }

            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("screen", screen);

            // The method has no custId parameter, so the bundle is built with null and carries no
            // Cust_ID.
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, null);
            firebaseParams.putString("screen", screen);

            // screen is always present in both payloads, with a null screen stored as a null value
            // rather than omitted.
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "not_receive_code_click", params);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("not_receive_code_click", firebaseParams);
        }
    }

    /**
     * Sends Share_First_Activation to AppsFlyer with null params, so no language or sid is
     * attached, and first_open to the RemoteTracker. Firebase is not called, and neither call
     * checks MyApp.isDebug.
     */
    public static void logFirstActivation(Context context) {
        if (context != null) {
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "Share_First_Activation", null);
            RemoteTracker.trackEvent("first_open", null);
        }
    }

    /**
     * screen is dereferenced with equals further down. A null screen therefore throws a
     * NullPointerException after the AppsFlyer and Firebase events have already gone out.
     */
    public static void logOtpEntered(Context context, boolean isTourist, String screen, String custId) {
        if (context instanceof BaseActivity) {
            String userType;
            // Like logFailedEvent, the tourist flag is the caller's argument and only registered
            // is read from the activity.
            if (!((BaseActivity) context).registered) {
                userType = "לא ידוע";
            } else {
                userType = isTourist ? "תייר" : "ישראלי";
            }

            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("screen", screen);

            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("screen", screen);

            // Both payloads already hold screen here, and the Firebase one also holds Cust_ID when
            // custId is non-null.
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "otp_enter_code", params);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("otp_enter_code", firebaseParams);

            // The RemoteTracker receives this event only when screen equals the Hebrew literal
            // הרשמה exactly and the build is not debug. Calls from any other screen reach
            // AppsFlyer and Firebase only.
            if (screen.equals("הרשמה") && !MyApp.isDebug)
                RemoteTracker.trackEvent("otp_enter_code", buildCustomerIdParams(custId));
        }
    }

    /**
     * Builds the same payloads as logOtpEntered under the event name otp_sent but never forwards
     * to the RemoteTracker. A null screen is therefore stored as a null value instead of throwing.
     */
    public static void logOtpSent(Context context, boolean isTourist, String screen, String custId) {
        if (context instanceof BaseActivity) {
            String userType;
            if (!((BaseActivity) context).registered) {
                userType = "לא ידוע";
            } else {
                userType = isTourist ? "תייר" : "ישראלי";
            }

            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("screen", screen);

            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("screen", screen);

            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "otp_sent", params);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("otp_sent", firebaseParams);
        }
    }

    /**
     * Sends one event to all four sinks. AppsFlyer and Firebase get the full payload, the
     * RemoteTracker gets Cust_ID only, and Datadog RUM gets the AppsFlyer map as the attributes of
     * a CLICK action named after the event.
     */
    public static void logTelematicsEvent(Context context, String eventName, String parkingLotName, String location, String shareType, boolean success, boolean isPublicDisplay, String errorMessage, String custId) {

        if (context instanceof BaseActivity) {
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName, location, userType, isPublicDisplay);
            // telematics is stored even when shareType is null, while failed_reason below is
            // skipped on null.
            params.put("telematics", shareType);
            // voucher is stored as a Boolean object in the map but as a String in the bundle. For
            // example, success=true gives Boolean true here and "true" in Firebase.
            params.put("voucher", success);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }

            // The same params map is handed to Datadog at the end, so Datadog sees telematics,
            // voucher (as a Boolean) and failed_reason but never Cust_ID.
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType, isPublicDisplay, custId);
            firebaseParams.putString("telematics", shareType);
            // success + "" turns the boolean into the text "true" or "false".
            firebaseParams.putString("voucher", success + "");
            if (errorMessage != null) {
                firebaseParams.putString("failed_reason", errorMessage);
            }

            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);

            // In debug builds only the RemoteTracker send is skipped; the Datadog action below is
            // still recorded.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent(eventName, buildCustomerIdParams(custId));

            // RUM User Action tracking
            com.datadog.android.rum.GlobalRumMonitor.get().addAction(
                    com.datadog.android.rum.RumActionType.CLICK,
                    eventName,
                    params
            );
        }
    }

    /**
     * The caller's location argument does not become the location key. location holds "tlv" when
     * isPublicDisplay is true and "share" otherwise, and the caller's value goes under type.
     */
    public static void logShareEvent(Context context, String eventName, String parkingLotName, String errorMessage, boolean isPublicDisplay, String location, String custId) {
        if (context instanceof BaseActivity) {
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // No map_display key is added here, because the plain builders are used even though
            // isPublicDisplay is known.
            Map<String, Object> params = buildAnalyticsParams(context, parkingLotName, isPublicDisplay ? "tlv" : "share", userType);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }

            // type is put even when location is null, so the key is always present in both
            // payloads.
            params.put("type", location);

            // !isPublicDisplay ? "share" : "tlv" maps the same way as the ternary used for the
            // map. For example isPublicDisplay=false gives "share" in both payloads.
            Bundle firebaseParams = buildAnalyticsBundle(context, parkingLotName, !isPublicDisplay ? "share" : "tlv", userType, custId);
            if (errorMessage != null) {
                firebaseParams.putString("failed_reason", errorMessage);
            }

            firebaseParams.putString("type", location);

            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);

            if (!MyApp.isDebug)
                RemoteTracker.trackEvent(eventName, buildCustomerIdParams(custId));
        }
    }

    /**
     * Log price list click events
     */
    public static void logPriceListClick(Context context, String parkingLotName, boolean isShareMode,
                                         boolean isPublicDisplay, boolean isPublicMode, String userType,
                                         String custId) {
        // Runs for any non-null Context and takes userType from the caller, so nothing is read
        // from the activity. The nested ternary for location works like this: isPublicMode=false
        // always gives "share-hour"; isPublicMode=true gives "tlv" when isShareMode is true and
        // "share" otherwise. For example isPublicMode=true, isShareMode=false gives "share".
        // map_display is driven by isPublicDisplay.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName,
                    isPublicMode ? isShareMode ? "tlv" : "share" : "share-hour",
                    userType, isPublicDisplay);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName,
                    isPublicMode ? isShareMode ? "tlv" : "share" : "share-hour",
                    userType, isPublicDisplay, custId);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "price_list_click", params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("price_list_click", firebaseParams);
        }
    }

    /**
     * Log price list company choice
     */
    public static void logPriceListChoice(Context context, String company, String custId) {
        // Needs a BaseActivity only to resolve the user type; the event name pl_choice is fixed.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            // company is stored as given, so a null company becomes a null value rather than a
            // missing key.
            params.put("company", company);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "pl_choice", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("company", company);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("pl_choice", firebaseParams);
        }
    }

    /**
     * Log an event with the user type only
     */
    public static void logSimpleEvent(Context context, String eventName, String custId) {
        // Sends only the builder defaults plus user_type, with Cust_ID on the Firebase side; no
        // event-specific keys are added.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName,
                    buildAnalyticsParams(context, null, null, userType));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName,
                    buildAnalyticsBundle(context, null, null, userType, custId));
        }
    }

    /**
     * Log refer-a-friend benefit sending
     */
    public static void logReferFriendSendBenefit(Context context, String status, String errorMessage, String custId) {
        // status is always stored, and errorMessage only when it is non-null; this applies to both
        // payloads, and custId reaches Firebase only.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }
            // status is put after failed_reason; HashMap and Bundle do not keep insertion order,
            // so the order here has no effect on what the sinks receive.
            params.put("status", status);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            if (errorMessage != null) {
                firebaseParams.putString("failed_reason", errorMessage);
            }
            firebaseParams.putString("status", status);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "refer_a_friend_send_benefit", params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("refer_a_friend_send_benefit", firebaseParams);
        }
    }

    /**
     * Log voucher-related events
     */
    public static void logVoucherEvent(Context context, String eventName, String parkingLotName,
                                       String location, boolean isShareMode, boolean isPublicDisplay,
                                       String errorMessage, boolean isPublicMode, String custId) {
        // The location value is replaced by "share-hour" whenever isShareMode is true. The
        // caller's location appears only when isShareMode is false.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName,
                    isShareMode ? "share-hour" : location,
                    userType, isPublicMode);
            // The voucher key carries isPublicDisplay, while map_display comes from isPublicMode
            // (true gives "private"). Callers must pass the two flags in the order of the
            // signature, because they feed different keys.
            params.put("voucher", isPublicDisplay);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName,
                    isShareMode ? "share-hour" : location, userType,
                    isPublicMode, custId);
            // isPublicDisplay + "" gives the strings "true" or "false" for Firebase, while the map
            // above keeps a Boolean.
            firebaseParams.putString("voucher", isPublicDisplay + "");
            if (errorMessage != null) {
                firebaseParams.putString("failed_reason", errorMessage);
            }

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);

            // Datadog receives the AppsFlyer map, so its attributes hold voucher as a Boolean and
            // no Cust_ID. This method never calls the RemoteTracker.
            com.datadog.android.rum.GlobalRumMonitor.get().addAction(
                    com.datadog.android.rum.RumActionType.CLICK,
                    eventName,
                    params
            );
        }
    }

    /**
     * Log user-specific events (with user ID)
     */
    public static void logUserEvent(Context context, String eventName, String parkingLotName,
                                    String location, String userId,
                                    String errorMessage, String custId) {
        // A non-null Context is enough, because no user type is resolved and user_type is omitted.
        // The caller's location is used directly as the location key.
        if (context != null) {
            Map<String, Object> params = buildAnalyticsParams(context, parkingLotName, location, null);
            // user_id is stored even when userId is null; failed_reason, by contrast, is added
            // only when it is non-null.
            params.put("user_id", userId);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            Bundle firebaseParams = buildAnalyticsBundle(context, parkingLotName, location, null, custId);
            firebaseParams.putString("user_id", userId);
            if (errorMessage != null) {
                firebaseParams.putString("failed_reason", errorMessage);
            }

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);
        }
    }

    /**
     * Log failure events that are also sent to the remote tracker
     */
    public static void logTrackedFailedEvent(Context context, String eventName, boolean isTourist,
                                             String errorMessage, String custId) {
        // Builds the same payload as logFailedEvent, except that custId reaches Firebase and the
        // RemoteTracker. The RemoteTracker gets Cust_ID only, never failed_reason.
        if (context instanceof BaseActivity) {
            String userType;
            if (!((BaseActivity) context).registered) {
                userType = "לא ידוע";
            } else {
                userType = isTourist ? "תייר" : "ישראלי";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            if (errorMessage != null) {
                firebaseParams.putString("failed_reason", errorMessage);
            }

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);

            // This is the only difference from logFailedEvent in what leaves the app: a non-debug
            // build also reports the failure to the RemoteTracker.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent(eventName, buildCustomerIdParams(custId));
        }
    }

    /**
     * Log rating-related events
     */
    public static void logRatingClick(Context context, String parkingLotName, String location,
                                      String rating, String custId, boolean isPublicMode) {
        // The rating is sent under the key result. The signature ends with custId and then
        // isPublicMode, unlike neighbours that end with custId, so positional callers must take
        // care with the order.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName, location,
                    userType, isPublicMode);
            // isPublicMode drives map_display here, so true gives "private".
            params.put("result", rating);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName, location,
                    userType, isPublicMode, custId);
            firebaseParams.putString("result", rating);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "rating_click", params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("rating_click", firebaseParams);

            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("rating_click", buildCustomerIdParams(custId));
        }
    }

    /**
     * Log Scanovate failure
     */
    public static void logScanovateFailed(Context context, String userType, String errorMessage, String custId) {
        // Takes userType from the caller and accepts any non-null Context. failed_reason is stored
        // unconditionally, so a null errorMessage becomes a null value rather than a missing key.
        if (context != null) {
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("failed_reason", errorMessage);

            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "scanovate_failed", params);

            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("failed_reason", errorMessage);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("scanovate_failed", firebaseParams);
        }
    }

    /**
     * The Intent is read before the Context check, so data must be non-null even when context is
     * null. When the flow-id extra is present and equals "2", nothing is logged to any sink.
     */
    public static void logScanovateSuccess(Context context, Intent data, boolean isTourist, String custId) {
        boolean isPassport = data.getBooleanExtra("intent key passport type", false);
        // ANALYTICS - SCANOVATE
        boolean isScanFlow2 = data.hasExtra("intent key flow id") && data.getStringExtra("intent key flow id").equals("2");

        // Both conditions must hold: a null context or flow "2" skips all three sinks.
        if (context != null && !isScanFlow2) {
            // The user type comes from two flags. isTourist true with isPassport true gives the
            // tourist label, isTourist true with isPassport false gives the Israeli label, and
            // isTourist false gives the unknown label whatever the passport flag. The inline
            // nested ternary here and the if/else below compute the same value for the two sinks.
            Map<String, Object> params = buildAnalyticsParams(context, null, null, isTourist ? isPassport ? "תייר" : "ישראלי" : "לא ידוע");
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "scanovate_success", params);

            String userType;
            if (isTourist) {
                userType = isPassport ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Only the Firebase bundle gets Cust_ID; the AppsFlyer map above has no custId
            // argument.
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("scanovate_success", firebaseParams);


            // In a non-debug build the RemoteTracker is told about the success with Cust_ID only.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("scanovate_success", buildCustomerIdParams(custId));
        }
    }

    /**
     * available is stored as a Boolean object in the map and with putBoolean in the bundle.
     * Firebase therefore receives a real boolean here rather than the "true"/"false" strings used
     * for voucher elsewhere.
     */
    public static void logParkingStationSearch(Context context, String parkingLotName, String location,
                                               boolean isAvailable, boolean isPublicMode, String custId) {
        if (context instanceof BaseActivity) {

            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Create parameter map for AppsFlyer
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName, location, userType,
                    isPublicMode);
            // isPublicMode feeds map_display, so true gives "private".
            params.put("available", isAvailable);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "search_parking_station", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType,
                    isPublicMode, custId);
            firebaseParams.putBoolean("available", isAvailable);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("search_parking_station", firebaseParams);
        }
    }

    /**
     * Log general action events
     */
    public static void logActionEvent(Context context, String eventName, String action, String custId) {
        // Adds a single action key to the usual user-typed payload under a caller-chosen event
        // name; a null action is stored as a null value.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("action", action);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("action", action);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);
        }
    }

    /**
     * Log issue reports
     */
    public static void logIssueReport(Context context, String parkingLotName, String location,
                                      String screen, boolean isPublicMode, String custId) {
        // screen is optional here. A null screen leaves the key out of both payloads instead of
        // storing a null value, which differs from logNotReceiveCodeClick.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName, location,
                    userType, isPublicMode);
            // The two null guards must stay in step, or AppsFlyer and Firebase would report
            // different key sets for the same event.
            if (screen != null) {
                params.put("screen", screen);
            }

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType,
                    isPublicMode, custId);
            if (screen != null) {
                firebaseParams.putString("screen", screen);
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "report_an_issue", params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("report_an_issue", firebaseParams);
        }
    }

    /**
     * Log show cars click events
     */
    public static void logShowCarsClick(Context context, String userType, boolean isShareMode,
                                        boolean isPublicDisplay, boolean isPublicMode, String custId) {
        // Requires a BaseActivity but ignores its registration state, because userType comes from
        // the caller. location uses the same isPublicMode/isShareMode mapping as
        // logPriceListClick, for example isPublicMode=false gives "share-hour".
        if (context instanceof BaseActivity) {

            // Create parameter map for AppsFlyer
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, null,
                    isPublicMode ? isShareMode ? "tlv" : "share" : "share-hour",
                    userType, isPublicDisplay);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "show_available_cars_click", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, null,
                    isPublicMode ? isShareMode ? "tlv" : "share" : "share-hour",
                    userType, isPublicDisplay, custId);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("show_available_cars_click", firebaseParams);

            // Only this non-debug RemoteTracker send carries Cust_ID without the display and
            // location keys.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("show_available_cars_click", buildCustomerIdParams(custId));
        }
    }

    /**
     * Log my orders view
     */
    public static void logMyOrders(Context context, String custId) {
        // Sends the builder defaults plus user_type under the fixed name my_orders; custId reaches
        // Firebase only.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "my_orders",
                    buildAnalyticsParams(context, null, null, userType));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("my_orders",
                    buildAnalyticsBundle(context, null, null, userType, custId));
        }
    }

    /**
     * Log sign-up click events
     */
    public static void logSignUpClick(Context context) {
        // Reports only to Datadog RUM, as a CLICK action named sign_up_click, with language and
        // sid as attributes and no user type. AppsFlyer and Firebase are not called.
        if (context instanceof BaseActivity) {
// Create parameter map for Datadog
            Map<String, Object> params = buildAnalyticsParams(context, null, null, null);

            // Log to Datadog RUM
            com.datadog.android.rum.GlobalRumMonitor.get().addAction(
                    com.datadog.android.rum.RumActionType.CLICK,
                    "sign_up_click",
                    params
            );
        }
    }

    /**
     * Log failed add driver attempt
     */
    public static void logAddDriverFailed(Context context, String parkingLotName, String location,
                                          String errorMessage, String custId, boolean isPublicDisplay) {
        // failed_reason is stored unconditionally in both payloads, so a null errorMessage is kept
        // as a null value.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName, location,
                    userType, isPublicDisplay);
            // isPublicDisplay drives map_display here, so true gives "private".
            params.put("failed_reason", errorMessage);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType,
                    isPublicDisplay, custId);
            firebaseParams.putString("failed_reason", errorMessage);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "add_driver_failed", params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("add_driver_failed", firebaseParams);

            // Non-debug builds also report the failure to the RemoteTracker, with Cust_ID only.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("add_driver_failed", buildCustomerIdParams(custId));
        }
    }

    /**
     * Log events with parking lot name and location
     */
    public static void logGenericEvent(Context context, String eventName, String parkingLotName,
                                       String location, boolean isPublicDisplay, String custId) {
        // Builds the same payloads as logLocationEvent for a caller-chosen event name.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName,
                    buildAnalyticsParamsWithDisplay(context, parkingLotName, location, userType, isPublicDisplay));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName,
                    buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType, isPublicDisplay, custId));
        }
    }

    /**
     * Log successful add driver
     */
    public static void logAddDriverSuccess(Context context, String parkingLotName, String location,
                                           boolean isPublicDisplay, String custId) {
        // Uses the fixed name add_driver_success with the same payload shape as logGenericEvent;
        // the RemoteTracker is not informed, unlike the failure path.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "add_driver_success",
                    buildAnalyticsParamsWithDisplay(context, parkingLotName, location, userType, isPublicDisplay));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("add_driver_success",
                    buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType, isPublicDisplay, custId));
        }
    }

    /**
     * Log skip button clicks
     */
    public static void logSkipButtonClick(Context context, String userType, String skipType, String custId) {
        // userType comes from the caller and the Context only needs to be non-null. skipType goes
        // under the key type.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("type", skipType);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "skip_btn_click", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            // The bundle mirrors the map key by key, plus Cust_ID when custId is non-null.
            firebaseParams.putString("type", skipType);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("skip_btn_click", firebaseParams);

            // The RemoteTracker copy is sent only outside debug builds and carries Cust_ID alone.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("skip_btn_click", buildCustomerIdParams(custId));
        }
    }

    /**
     * Log start km click events
     */
    public static void logStartKmClick(Context context, String parkingLotName, String location,
                                       boolean isPublicDisplay, String custId) {
        // Sends start_km_click with the standard display payload; isPublicDisplay drives
        // map_display.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "start_km_click",
                    buildAnalyticsParamsWithDisplay(context, parkingLotName, location, userType, isPublicDisplay));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("start_km_click",
                    buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType, isPublicDisplay, custId));
        }
    }

    /**
     * Log events with user type
     */
    public static void logUserTypeEvent(Context context, String eventName, String parkingLotName,
                                        boolean isPublicDisplay, boolean isPublicMode,
                                        boolean isShareMode, String custId) {
        // user.isTourist() is called before registered is checked, so the activity's user must be
        // non-null even for unregistered callers. Here the outer switch for location is
        // isShareMode and the inner one is isPublicDisplay: isShareMode=false gives "share-hour",
        // and isShareMode=true gives "tlv" when isPublicDisplay is true, else "share". map_display
        // comes from isPublicMode.
        if (context instanceof BaseActivity) {
            // Get user type
            boolean isTourist = ((BaseActivity) context).user.isTourist();
            String userType;

            // When the activity is not registered, the tourist flag read above is discarded and
            // the unknown label is used.
            if (((BaseActivity) context).registered) {
                // Get user type
                userType = isTourist ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName,
                    isShareMode ? isPublicDisplay ? "tlv" : "share" : "share-hour",
                    null, isPublicMode);
            // userType was passed to the builders as null and is added here instead, under the
            // same user_type key the builders would have used.
            params.put("user_type", userType);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName,
                    isShareMode ? isPublicDisplay ? "tlv" : "share" : "share-hour",
                    null, isPublicMode, custId);
            firebaseParams.putString("user_type", userType);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);

            // Only Cust_ID goes to the RemoteTracker, and only outside debug builds.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent(eventName, buildCustomerIdParams(custId));
        }
    }

    /**
     * Log events with parking name
     */
    public static void logLocationClick(Context context, String eventName, String parkingLotName,
                                        String custId, boolean isPublicDisplay) {
        // location is passed as null, so only parking_name, user_type, language, sid and
        // map_display (driven by isPublicDisplay) are sent. The parameter order ends with
        // isPublicDisplay after custId.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName, null,
                    userType, isPublicDisplay);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName, null, userType,
                    isPublicDisplay, custId);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);

            // The RemoteTracker is skipped in debug builds, but the Datadog action after it is
            // still recorded with the AppsFlyer map as attributes.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent(eventName, buildCustomerIdParams(custId));

// Log to Datadog RUM
            com.datadog.android.rum.GlobalRumMonitor.get().addAction(
                    com.datadog.android.rum.RumActionType.CLICK,
                    eventName,
                    params
            );
        }
    }

    /**
     * Log save car click events
     */
    public static void logSaveCarClick(Context context, String parkingLotName, boolean isShareMode,
                                       boolean isPublicDisplay, boolean isPublicMode, String custId) {
        // location follows the isPublicMode/isShareMode mapping: isPublicMode=true with
        // isShareMode=true gives "tlv", and isPublicMode=false gives "share-hour".
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "save_car_click",
                    buildAnalyticsParamsWithDisplay(context, parkingLotName,
                            isPublicMode ? isShareMode ? "tlv" : "share" : "share-hour",
                            userType, isPublicDisplay));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("save_car_click",
                    buildAnalyticsBundleWithDisplay(context, parkingLotName,
                            isPublicMode ? isShareMode ? "tlv" : "share" : "share-hour",
                            userType, isPublicDisplay, custId));
        }
    }

    /**
     * Log save car canceled click events
     */
    public static void logSaveCarCanceled(Context context, String parkingLotName, String currentScreen,
                                          boolean isShareMode, boolean isPublicDisplay, String custId) {
        // location is currentScreen when isPublicDisplay is true and "share-hour" otherwise.
        // isShareMode, not isPublicDisplay, drives map_display (true gives "private").
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "save_car_canceled_click",
                    buildAnalyticsParamsWithDisplay(context, parkingLotName,
                            isPublicDisplay ? currentScreen : "share-hour",
                            userType, isShareMode));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("save_car_canceled_click",
                    buildAnalyticsBundleWithDisplay(context, parkingLotName,
                            isPublicDisplay ? currentScreen : "share-hour",
                            userType, isShareMode, custId));
        }
    }

    /**
     * Log failed operation events
     */
    public static void logFailedOperation(Context context, String eventName, String parkingLotName,
                                          String location, String errorMessage, boolean isPublicDisplay, String custId) {
        // The map gets failed_reason only when errorMessage is non-null, but the bundle always
        // gets it.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName, location,
                    userType, isPublicDisplay);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType,
                    isPublicDisplay, custId);
            // Unlike the map, the bundle always receives failed_reason. A null errorMessage is
            // therefore stored as a null string in Firebase, while AppsFlyer leaves the key out.
            firebaseParams.putString("failed_reason", errorMessage);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);
        }
    }

    /**
     * Log telematics click events
     */
    public static void logTelematicsClick(Context context, String eventName, String parkingLotName,
                                          String telematicsType, String location, String errorMessage,
                                          String custId, boolean isPublicDisplay) {
        // Sends to all four sinks. telematicsType is stored as given, and failed_reason only when
        // non-null; Datadog gets the AppsFlyer map, without Cust_ID.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName, location,
                    userType, isPublicDisplay);
            // telematics is stored even when telematicsType is null, so the key is always present.
            params.put("telematics", telematicsType);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType,
                    isPublicDisplay, custId);
            firebaseParams.putString("telematics", telematicsType);
            if (errorMessage != null) {
                firebaseParams.putString("failed_reason", errorMessage);
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);

            // In debug builds only the RemoteTracker send is skipped; the Datadog action after it
            // still runs.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent(eventName, buildCustomerIdParams(custId));

// Log to Datadog RUM
            com.datadog.android.rum.GlobalRumMonitor.get().addAction(
                    com.datadog.android.rum.RumActionType.CLICK,
                    eventName,
                    params
            );
        }
    }

    /**
     * Log car compass events
     */
    public static void logCarCompassClick(Context context, boolean isPublicMode, String custId) {
        // Needs only a non-null Context. No user type, parking name or location is passed, so the
        // payloads hold language, sid, map_display and (Firebase) Cust_ID.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, null, null, null,
                    isPublicMode);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, null, null, null,
                    isPublicMode, custId);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "car_compass_click", params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("car_compass_click", firebaseParams);
        }
    }

    /**
     * Log update me click events
     */
    public static void logUpdateMeClick(Context context, String parkingLotName, boolean isShareMode,
                                        boolean isPublicDisplay, boolean isPublicMode, String custId) {
        // Resolves the user type from the activity and then also stores it explicitly under
        // user_type.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Create parameter map for AppsFlyer
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName,
                    isPublicMode ? isShareMode ? "tlv" : "share" : "share-hour",
                    userType, isPublicDisplay);
            // The builder already set user_type from the same userType, so this put only repeats
            // the value. userType is never null on this path, because the branches above always
            // assign one of the three labels.
            params.put("user_type", userType);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "update_me_click", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName,
                    isPublicMode ? isShareMode ? "tlv" : "share" : "share-hour",
                    userType, isPublicDisplay, custId);
            // The same repeated write is made on the Firebase side; the value it stores matches
            // the one the builder set.
            firebaseParams.putString("user_type", userType);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("update_me_click", firebaseParams);

            // The RemoteTracker receives Cust_ID only, and only outside debug builds.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("update_me_click", buildCustomerIdParams(custId));
        }
    }

    /**
     * Log future order click events
     */
    public static void logFutureOrderClick(Context context, String userType, String eventType, String custId) {
        // userType comes from the caller and any non-null Context is accepted. eventType is stored
        // under the key type, nulls included.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("type", eventType);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "create_future_order_click", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("type", eventType);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("create_future_order_click", firebaseParams);
        }
    }

    /**
     * Log events with additional parameters and failure reason
     */
    public static void logEventWithFailure(Context context, String eventName, String parkingLotName,
                                           String location, String errorMessage, boolean isPublicDisplay, String custId) {
        // Builds the same payload as logFailedOperation, except that failed_reason is skipped on
        // both sides when errorMessage is null, so the two sinks see matching key sets.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Build parameters
            Map<String, Object> params = buildAnalyticsParamsWithDisplay(context, parkingLotName, location,
                    userType, isPublicDisplay);
            if (errorMessage != null) {
                params.put("failed_reason", errorMessage);
            }

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType,
                    isPublicDisplay, custId);
            if (errorMessage != null) {
                firebaseParams.putString("failed_reason", errorMessage);
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);
        }
    }

    /**
     * Log future order date click events
     */
    public static void logFutureOrderDateClick(Context context, String userType, String eventType,
                                               String pickupDate, String returnDate,
                                               String cityName, String custId) {
        // pickup, return and city are stored exactly as given, nulls included. The dates are
        // strings the caller has already formatted, and nothing here parses them.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("type", eventType);
            params.put("pickup", pickupDate);
            params.put("return", returnDate);
            params.put("city", cityName);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "create_future_order_date_click", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("type", eventType);
            firebaseParams.putString("pickup", pickupDate);
            firebaseParams.putString("return", returnDate);
            firebaseParams.putString("city", cityName);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("create_future_order_date_click", firebaseParams);
        }
    }

    /**
     * Log human icon click event
     */
    public static void logHumanIconClick(Context context, String custId) {
        // No user type is resolved and none is passed in, so user_type is absent. Any non-null
        // Context is enough.
        if (context != null) {
            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "human_icon_click",
                    buildAnalyticsParams(context, null, null, null));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("human_icon_click",
                    buildAnalyticsBundle(context, null, null, null, custId));
        }
    }

    /**
     * Log future order view click events
     */
    public static void logFutureOrderViewClick(Context context, String userType, String viewType, String custId) {
        // viewType is stored under the key btn in both payloads; userType comes from the caller.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("btn", viewType);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "create_future_order_view_btn_click", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("btn", viewType);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("create_future_order_view_btn_click", firebaseParams);
        }
    }

    /**
     * Log vouchers view
     */
    public static void logVouchersView(Context context, String custId) {
        // Sends vouchers_view with just the builder defaults and the resolved user_type.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "vouchers_view",
                    buildAnalyticsParams(context, null, null, userType));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("vouchers_view",
                    buildAnalyticsBundle(context, null, null, userType, custId));
        }
    }

    /**
     * Log city selection events
     */
    public static void logCityEvent(Context context, String eventName, String userType,
                                    String parkingLotName, String cityName, String custId) {
        // parkingLotName goes through the builders, so it is dropped when null. cityName is put
        // directly and is kept even when it is null.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, parkingLotName, null, userType);
            params.put("city", cityName);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, parkingLotName, null, userType, custId);
            firebaseParams.putString("city", cityName);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);
        }
    }

    /**
     * Log screen-specific events
     */
    public static void logScreenEvent(Context context, String eventName, String userType,
                                      String screenName, String custId) {
        // Sends to AppsFlyer and Firebase. Non-debug builds also send to the RemoteTracker, and
        // Datadog is used only for sign-up events. screenName is stored under the key screen.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("screen", screenName);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("screen", screenName);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, eventName, params);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent(eventName, firebaseParams);

            // Only Cust_ID is forwarded to the RemoteTracker; screen and user_type stay with
            // AppsFlyer and Firebase.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent(eventName, buildCustomerIdParams(custId));

// Log to Datadog RUM
            if ((eventName.startsWith("sign_up"))) {
                // Datadog receives only events whose name starts with "sign_up": for example
                // "sign_up_phone" is forwarded and "login_screen" is not. eventName must be
                // non-null for startsWith, and the debug flag does not affect this branch.
                com.datadog.android.rum.GlobalRumMonitor.get().addAction(
                        com.datadog.android.rum.RumActionType.CLICK,
                        eventName,
                        params
                );
            }
        }
    }

    /**
     * Log failed driver creation
     */
    public static void logCreateDriverFailed(Context context, String userType, String errorMessage) {
        // Has no custId parameter, so the bundle is built with null and carries no Cust_ID.
        // failed_reason is stored even when errorMessage is null.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("failed_reason", errorMessage);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "create_driver_failed", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, null);
            firebaseParams.putString("failed_reason", errorMessage);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("create_driver_failed", firebaseParams);
        }
    }

    /**
     * Log successful driver creation
     */
    public static void logCreateDriverSuccess(Context context, String userType, String custId) {
        // Sends the builder defaults plus a caller-supplied userType. The non-debug RemoteTracker
        // copy is the only send that identifies the customer outside Firebase.
        if (context != null) {
            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "create_driver_success",
                    buildAnalyticsParams(context, null, null, userType));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("create_driver_success",
                    buildAnalyticsBundle(context, null, null, userType, custId));

            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("create_driver_success", buildCustomerIdParams(custId));
        }
    }

    /**
     * Log completion popup click
     */
    public static void logCompletionPopupClick(Context context, String userType, String action, String custId) {
        // action is stored under the key btn in both payloads, with the event name fixed as
        // completion_details_popup_click.
        if (context != null) {
            // Build parameters
            Map<String, Object> params = buildAnalyticsParams(context, null, null, userType);
            params.put("btn", action);

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "completion_details_popup_click", params);

            // Build Firebase bundle
            Bundle firebaseParams = buildAnalyticsBundle(context, null, null, userType, custId);
            firebaseParams.putString("btn", action);

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("completion_details_popup_click", firebaseParams);
        }
    }

    /**
     * Log dc_signature event
     */
    public static void logDcSignature(Context context, String userType, String custId) {
        // Sends dc_signature to AppsFlyer and Firebase with a caller-supplied userType, and to the
        // RemoteTracker outside debug builds.
        if (context != null) {
            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "dc_signature",
                    buildAnalyticsParams(context, null, null, userType));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("dc_signature",
                    buildAnalyticsBundle(context, null, null, userType, custId));

            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("dc_signature", buildCustomerIdParams(custId));
        }
    }

    /**
     * Log account deletion
     */
    public static void logDeleteAccountSuccess(Context context, boolean isTourist, String custId) {
        // As in logFailedEvent, the tourist flag is the caller's argument and only registered is
        // read from the activity. An unregistered activity reports the unknown label whatever
        // isTourist is.
        if (context instanceof BaseActivity) {
            String userType;
            if (!((BaseActivity) context).registered) {
                userType = "לא ידוע";
            } else {
                userType = isTourist ? "תייר" : "ישראלי";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "delete_account_success",
                    buildAnalyticsParams(context, null, null, userType));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("delete_account_success",
                    buildAnalyticsBundle(context, null, null, userType, custId));

            // Non-debug builds also send delete_account_success to the RemoteTracker with Cust_ID
            // only.
            if (!MyApp.isDebug)
                RemoteTracker.trackEvent("delete_account_success", buildCustomerIdParams(custId));
        }
    }

    /**
     * Log alternatives display
     */
    public static void logDisplayAlternatives(Context context, String custId) {
        // Sends display_alternatives with just the builder defaults and the resolved user_type.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "display_alternatives",
                    buildAnalyticsParams(context, null, null, userType));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("display_alternatives",
                    buildAnalyticsBundle(context, null, null, userType, custId));
        }
    }

    /**
     * Log lock doors event
     */
    public static void logLockDoors(Context context) {
        // Like logSignUpClick, this reports only to Datadog RUM, as a CLICK action named
        // lock_doors with language and sid as attributes.
        if (context instanceof BaseActivity) {
            // Create parameter map for Datadog
            Map<String, Object> params = buildAnalyticsParams(context, null, null, null);

            // Log to Datadog RUM
            com.datadog.android.rum.GlobalRumMonitor.get().addAction(
                    com.datadog.android.rum.RumActionType.CLICK,
                    "lock_doors",
                    params
            );
        }
    }


    // ══════════════════════════════════════════════════════════════
    // Base Analytics Builders
    // ══════════════════════════════════════════════════════════════

    /**
     * Build Firebase Analytics Bundle (for simple event tracking)
     */
    public static Bundle buildAnalyticsBundle(Context context, String parkingLotName, String location,
                                              String userType, String custId) {
        // A new Bundle is created on every call, so callers can add event-specific keys without
        // affecting any other event.
        Bundle params = new Bundle();

        // Add language
        params.putString("language", LocaleUtil.getCurrentLanguage());

        // Add parking lot name if present
        if (parkingLotName != null) {
            // parking_name and location are added only when non-null, so Firebase never sees these
            // keys with null values from this builder.
            params.putString("parking_name", parkingLotName);
        }

        // Add location if present
        if (location != null) {
            params.putString("location", location);
        }

        // user_type and Cust_ID follow the same skip-on-null rule. Cust_ID exists only in this
        // Bundle builder; the map builder has no such argument.
        if (userType != null) {
            params.putString("user_type", userType);
        }

        if (custId != null) {
            params.putString("Cust_ID", custId);
        }

        // Add sid parameter
        String sid = com.priberia.buzz_car.network.server.NetworkManager.loadAid(context);
        // sid is stored whatever loadAid returns, even null. The Context argument is used only for
        // this lookup.
        params.putString("sid", sid);

        return params;
    }

    /**
     * Build Firebase Analytics Bundle with Map Display parameter
     */
    public static Bundle buildAnalyticsBundleWithDisplay(Context context, String parkingLotName, String string,
                                                         String userType, boolean isPublicMode, String custId) {
        // The third parameter is used as the location value. map_display is "private" when
        // isPublicMode is true and "public" when it is false, the same as the map builder.
        Bundle firebaseParams = buildAnalyticsBundle(context, parkingLotName, string, userType, custId);
        firebaseParams.putString("map_display", isPublicMode ? "private" : "public");
        return firebaseParams;
    }

    /**
     * Build base AppsFlyer parameter map
     *
     * @param context        The context used to read the sid
     * @param parkingLotName The parking lot name (can be null)
     * @param location       The location (can be null)
     * @param userType       The user type (can be null)
     * @return Map containing parameters
     */
    public static Map<String, Object> buildAnalyticsParams(Context context, String parkingLotName,
                                                           String location, String userType) {
        // A fresh HashMap per call lets each log method add its own keys freely. The map has no
        // fixed order and may hold language, parking_name, location, user_type and sid.
        Map<String, Object> params = new HashMap<>();

        // language is always present in every map built here, as it is in the Bundle builder.
        params.put("language", LocaleUtil.getCurrentLanguage());

        if (parkingLotName != null) {
            params.put("parking_name", parkingLotName);
        }

        if (location != null) {
            params.put("location", location);
        }

        if (userType != null) {
            params.put("user_type", userType);
        }

        // Add sid parameter
        String sid = com.priberia.buzz_car.network.server.NetworkManager.loadAid(context);
        // sid is put unconditionally, matching the Bundle builder, so the AppsFlyer and Datadog
        // payloads built here always contain it.
        params.put("sid", sid);

        return params;
    }

    /**
     * Build AppsFlyer parameter map with Map Display parameter
     *
     * @param context         The context used to read the sid
     * @param parkingLotName  The parking lot name (can be null)
     * @param location        The location (can be null)
     * @param userType        The user type (can be null)
     * @param isPublicMode    When true the map display is reported as "private", otherwise "public"
     * @return Map containing parameters
     */
    public static Map<String, Object> buildAnalyticsParamsWithDisplay(Context context, String parkingLotName,
                                                                      String location, String userType, boolean isPublicMode) {
        // The map comes fresh from buildAnalyticsParams, so adding map_display and any later event
        // keys cannot leak into other events.
        Map<String, Object> params = buildAnalyticsParams(context, parkingLotName, location, userType);
        params.put("map_display", isPublicMode ? "private" : "public");
        return params;
    }

    /**
     * Builds the only parameter map the RemoteTracker receives from this class. It holds Cust_ID
     * alone, stored even when custId is null, and omits language, sid and user_type.
     */
    public static Map<String, Object> buildCustomerIdParams(String custId) {
        Map<String, Object> firebaseParams = new HashMap<>();

        firebaseParams.put("Cust_ID", custId);

        return firebaseParams;
    }

    /**
     * Log go to store click event
     */
    public static void logGoToStoreClick(Context context, String parkingLotName, String location,
                                         boolean isPublicDisplay, String custId) {
        // Sends go_to_store_click with the standard display payload; isPublicDisplay drives
        // map_display, so true gives "private".
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "go_to_store_click",
                    buildAnalyticsParamsWithDisplay(context, parkingLotName, location, userType, isPublicDisplay));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("go_to_store_click",
                    buildAnalyticsBundleWithDisplay(context, parkingLotName, location, userType, isPublicDisplay, custId));
        }
    }

    /**
     * Log late update event
     */
    public static void logLateUpdate(Context context, String custId) {
        // Sends late_update with the builder defaults and the resolved user_type; custId reaches
        // Firebase only, and the RemoteTracker is not called.
        if (context instanceof BaseActivity) {
            // Get user type
            String userType;
            if (((BaseActivity) context).registered) {
                userType = ((BaseActivity) context).user.isTourist() ? "תייר" : "ישראלי";
            } else {
                userType = "לא ידוע";
            }

            // Log to AppsFlyer
            com.appsflyer.AppsFlyerLib.getInstance().logEvent(context, "late_update",
                    buildAnalyticsParams(context, null, null, userType));

            // Log to Firebase
            com.google.firebase.analytics.FirebaseAnalytics.getInstance(context).logEvent("late_update",
                    buildAnalyticsBundle(context, null, null, userType, custId));
        }
    }
}
