/*
 * Wraps each backend call the app makes in a static method. The method builds a Retrofit request
 * from MyApp.api, MyApp.creditGuardApi or MyApp.ituranApi, enqueues it, and turns the reply into
 * calls on a NetworkCallback: onSuccess, onError or onAuthenticationError. Shared static state
 * feeds the requests: appToken leads nearly every call, language goes on most, aid goes on sign-up
 * and user lookup, and scanId carries a value from getScanUrl to a later getScanResult. These
 * fields are read when a request is built, not when it completes, so initLanguage and setAppToken
 * or loadAppToken should run first. Each handler sorts the body's numeric error code into success,
 * authentication failure or plain error, and the accepted sets differ per endpoint.
 */
package com.priberia.buzz_car.network.server;

import android.content.Context;

import androidx.annotation.Keep;

import app.network.NetworkCallback;

import br.com.ituranmob.ituranmobble.enums.BleCommands;

import app.util2.AppUtil;
import app.util2.DateUtil;
import app.util2.LocaleUtil;
import app.util2.TextHelper;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.entities.Contact;
import com.priberia.buzz_car.entities.DriverSetting;
import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;
import com.priberia.buzz_car.network.server.responses.credit_guard.create_session_id.CreateSessionIdResponse;
import com.priberia.buzz_car.network.server.responses.credit_guard.j5.J5Response;
import com.priberia.buzz_car.network.server.responses.get.BuzzStationsResponse;
import com.priberia.buzz_car.network.server.responses.get.DirectionsResponse;
import com.priberia.buzz_car.network.server.responses.get.FaqResponse;
import com.priberia.buzz_car.network.server.responses.get.GetAdditionalDrivers;
import com.priberia.buzz_car.network.server.responses.get.GetCheckAccidentDate;
import com.priberia.buzz_car.network.server.responses.get.GetConfigResponse;
import com.priberia.buzz_car.network.server.responses.get.GetPaymentDetailsResponse;
import com.priberia.buzz_car.network.server.responses.get.GetPriceListTextsResponse;
import com.priberia.buzz_car.network.server.responses.get.GetScanUrl;
import com.priberia.buzz_car.network.server.responses.get.GetUserResponse;
import com.priberia.buzz_car.network.server.responses.get.LastReturnDateResponse;
import com.priberia.buzz_car.network.server.responses.get.LocationResponse;
import com.priberia.buzz_car.network.server.responses.get.PrivateLabelsResponse;
import com.priberia.buzz_car.network.server.responses.get.ReceiptHistoryResponse;
import com.priberia.buzz_car.network.server.responses.get.SurveyResponse;
import com.priberia.buzz_car.network.server.responses.get.UrlOfPdfResponse;
import com.priberia.buzz_car.network.server.responses.post.AdditionalDriverResponse;
import com.priberia.buzz_car.network.server.responses.post.AidResponse;
import com.priberia.buzz_car.network.server.responses.post.AlternativeStationsResponse;
import com.priberia.buzz_car.network.server.responses.post.AvailableSlotsResponse;
import com.priberia.buzz_car.network.server.responses.post.BookingCarResponse;
import com.priberia.buzz_car.network.server.responses.post.CloseAgreementResponse;
import com.priberia.buzz_car.network.server.responses.post.ClosestReturnDateResponse;
import com.priberia.buzz_car.network.server.responses.post.FetchPaymentResponse;
import com.priberia.buzz_car.network.server.responses.post.FutureAvailabilityResponse;
import com.priberia.buzz_car.network.server.responses.post.FutureReservationResponse;
import com.priberia.buzz_car.network.server.responses.post.IturanResponse;
import com.priberia.buzz_car.network.server.responses.post.LockCarResponse;
import com.priberia.buzz_car.network.server.responses.post.RentalStatusResponse;
import com.priberia.buzz_car.network.server.responses.post.ScanResponse;
import com.priberia.buzz_car.network.server.responses.post.SendFutureReservationsResponse;
import com.priberia.buzz_car.network.server.responses.post.SendOTPResponse;
import com.priberia.buzz_car.network.server.responses.post.SignContractResponse;
import com.priberia.buzz_car.network.server.responses.post.SignInResponse;
import com.priberia.buzz_car.network.server.responses.post.SignUpResponse;
import com.priberia.buzz_car.network.server.responses.post.StartAgreementResponse;
import com.priberia.buzz_car.network.server.responses.post.StationCategoriesResponse;
import com.priberia.buzz_car.network.server.responses.post.UpdatePaymentDetailsResponse;
import com.priberia.buzz_car.network.server.responses.post.ValidateOTPResponse;
import com.priberia.buzz_car.network.server.responses.post.VouchersResponse;
import com.priberia.buzz_car.network.server.responses.put.UpdateImageResponse;
import com.priberia.buzz_car.network.server.responses.put.UpdateProfileResponse;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All members are static, so the fields below are process-wide and every request sees the latest
 * values. Each method returns at once, and the result arrives later through the callback, which
 * Retrofit delivers on the Android main thread by default. In most handlers the rules are: a null
 * body goes to onError with MyApp.generalErrorMessage, code 0 goes to onSuccess, codes 11 and 700
 * go to onAuthenticationError, and any other code passes the server's description to onError. The
 * methods below note where they depart from this.
 */
public class NetworkManager {
    @Keep
    private static String language;
    /**
     * Prefixed app token placed first in nearly every request. It is set by setAppToken or filled
     * from secure preferences by loadAppToken, and is null before either runs.
     */
    @Keep
    public static String appToken;
    /**
     * Identifier sent by getUser and signUp. It is set by setAid or filled lazily by loadAid;
     * getAid only hands its reply to the caller and does not write this field.
     */
    @Keep
    public static String aid;
    /**
     * Agreement number saved by the latest getScanUrl call and parsed as an int by getScanResult.
     * The initial "0" parses to 0, so getScanResult can build its request even when no scan URL
     * was requested yet.
     */
    public static String scanId = "0";


    /**
     * Chooses the API root by MyApp.isDev: the development host when true, the production host
     * otherwise. Both roots end in the same v3 path with a trailing slash, so only the host
     * changes between builds.
     */
    public static String getBaseUrl() {
        return MyApp.isDev ?
                "https://dev.rental-api.example/api/v3/" :
                "https://rental-api.example/api/v3/";
    }


    /**
     * Every handler calls this with a "method -> stage -> detail" string, so changing this one
     * body changes trace output for every request in the class.
     */
    public static void log(String msg) {
        // Logging is disabled.
    }

    /**
     * Reads the language saved in preferences, falling back to the device's current language, and
     * caches it for later requests. Requests built before this runs carry a null language.
     * getLocation reads the current language directly instead.
     */
    public static void initLanguage(Context context) {
        language = LocaleUtil.getSavedLanguage(context, LocaleUtil.getCurrentLanguage());
    }

    /**
     * Stores the token behind a fixed "hi bye " prefix: a userToken of abc12 becomes "hi bye
     * abc12". Only the in-memory field changes; this method writes nothing to preferences.
     */
    public static void setAppToken(String userToken) {
        appToken = "hi bye " + userToken;
    }

    /**
     * Returns the cached token, reading the "app token" entry through SecurePreferencesUtil only
     * when the cache is empty and a context was given. With a null context and no cached token it
     * returns null. A value read from preferences is used exactly as stored, without the prefix
     * setAppToken adds, and it then stays cached for later calls.
     */
    public static String loadAppToken(Context context) {
        if (appToken == null && context != null) {
            appToken = new SecurePreferencesUtil(context,
                    "shared prefs",
                    "<prefs-password>",
                    true).getString("app token");
        }
        return appToken;
    }

    /**
     * Replaces the cached aid read by later getUser and signUp requests; nothing is persisted
     * here.
     */
    public static void setAid(String aid) {
        NetworkManager.aid = aid;
    }

    /**
     * Same lazy read as loadAppToken for the "aid" entry, but with no null check on context, so
     * the context goes to SecurePreferencesUtil whenever aid is still null. Once set, later calls
     * return the cached value whatever context they pass.
     */
    public static String loadAid(Context context) {
        if (aid == null) {
            aid = new SecurePreferencesUtil(context,
                    "shared prefs",
                    "<prefs-password>",
                    true).getString("aid");
        }
        return aid;
    }

    /**
     * Requests an aid using only appToken, with no language. The reply is passed on through the
     * callback but not stored into the aid field, so a caller that wants it cached must call
     * setAid itself.
     */
    public static void getAid(NetworkCallback callback) {
        MyApp.api.getAid(appToken).enqueue(new Callback<AidResponse>() {
            @Override
            public void onResponse(Call<AidResponse> call, Response<AidResponse> response) {
                // Retrofit leaves body() null both for non-2xx replies and for empty bodies, so
                // the null branch below covers HTTP errors as well as missing content.
                BaseResponseV2 aidResponse = response.body();
                if (aidResponse != null) {
                    int errorCode = aidResponse.getError();
                    if (errorCode == 0) {
                        log("getAid -> onResponse -> Response Successful");
                        callback.onSuccess(aidResponse);
                    } else if (errorCode != 11 && errorCode != 700) {
                        log("getAid -> onResponse -> " + aidResponse.getErrorDescription());
                        callback.onError(aidResponse.getErrorDescription());
                    } else {
                        callback.onAuthenticationError();
                    }
                } else {
                    log("getAid -> onResponse -> Response is null");
                    callback.onError("Response is null");
                }
            }

            @Override
            public void onFailure(Call<AidResponse> call, Throwable t) {
                log("getAid -> onFailure -> " + t.getMessage());
                // Transport and parsing failures pass the exception's own message, which can be
                // null, rather than the general message used by most other methods.
                callback.onError(t.getMessage());
            }
        });
    }

    /**
     * Fetches the app configuration for a date of birth in the cached language, without appToken.
     * Only code 11 counts as an authentication error here, so 700 goes to onError like any other
     * nonzero code.
     */
    public static void getSettings(String dateOfBirth, NetworkCallback callback) {
        MyApp.api.getConfig(dateOfBirth, language).enqueue(new Callback<GetConfigResponse>() {
            @Override
            public void onResponse(Call<GetConfigResponse> call, Response<GetConfigResponse> response) {
                GetConfigResponse configResponse = response.body();
                if (configResponse != null) {
                    int errorCode = configResponse.getError();
                    if (errorCode == 0) {
                        log("getConfig -> onResponse -> Response Successful");
                        callback.onSuccess(configResponse);
                    } else if (errorCode == 11) {
                        callback.onAuthenticationError();
                    } else {
                        log("getConfig -> onResponse -> " + configResponse.getErrorDescription());
                        callback.onError(configResponse.getErrorDescription());
                    }
                } else {
                    log("getConfig -> onResponse -> Response is null");
                    // Before telling the caller, a null body is reported through writeLog at level
                    // 1. The report uses MyApp.appSettings.registered as the auth token and no
                    // callback, so the result of the report itself is ignored. writeLog turns a
                    // null token into an empty string.
                    writeLog(MyApp.appSettings.registered,
                            "getSettings",
                            1,
                            "Response is null",
                            "Response is null",
                            null,
                            null);
                    // The caller gets the general message, while the log report above records the
                    // literal null-body text.
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<GetConfigResponse> call, Throwable t) {
                log("getConfig -> onFailure -> " + t.getMessage());
                // Transport failures send the same level-1 writeLog report, carrying the exception
                // message in both message slots.
                writeLog(MyApp.appSettings.registered,
                        "getSettings",
                        1,
                        t.getMessage(),
                        t.getMessage(),
                        null,
                        null);
                // Unlike the null-body case, the caller receives the raw exception message here,
                // not MyApp.generalErrorMessage.
                callback.onError(t.getMessage());
            }
        });

    }


    /**
     * Creates a reservation for a booking code, agreement and period, with an optional voucher id
     * and delivery data passed through as given. Codes 701, 702, 703, 711, 712 and 721 count as
     * success alongside 0. The caller receives the whole response and must read its code to tell
     * those outcomes apart.
     */
    public static void sendFutureReservation(String authToken, String bookingCode,
                                             String agreementId, String pickUpDate, String returnDate, String voucherId,
                                             String deliveryData,
                                             NetworkCallback callback) {
        log("sendFutureReservation: Code:" + bookingCode + ". From:" + pickUpDate + ". To:" + returnDate + ". voucher id: " + voucherId);
        MyApp.api.createReservation(appToken, authToken, bookingCode,
                agreementId, pickUpDate, returnDate, voucherId,
                deliveryData)
                .enqueue(new Callback<SendFutureReservationsResponse>() {
                    @Override
                    public void onResponse(Call<SendFutureReservationsResponse> call, Response<SendFutureReservationsResponse> response) {

                        SendFutureReservationsResponse baseResponse = response.body();
                        if (baseResponse != null) {
                            int errorCode = baseResponse.getError();
                            // This success set is shared by several methods in the class. For
                            // example, 711 goes to onSuccess, 700 to onAuthenticationError and 704
                            // to onError with the server's description.
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721) {
                                log("sendFutureReservation -> onResponse -> Response Successful");
                                callback.onSuccess(baseResponse);
                            } else if (errorCode == 11 ||
                                    errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("sendFutureReservation -> onResponse -> " + baseResponse.getErrorDescription());
                                callback.onError(baseResponse.getErrorDescription());
                            }
                        } else {
                            log("sendFutureReservation -> onResponse -> Response is null");
                            // A null body hides any HTTP detail and reports only the general
                            // message.
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<SendFutureReservationsResponse> call, Throwable t) {
                        log("sendFutureReservation -> onFailure -> " + t.getMessage());
                        // Transport failures also hide the exception message and report
                        // MyApp.generalErrorMessage.
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Asks the server to send a one-time code to phoneNumber. isForeign is sent as 1 for true and
     * 0 for false, and the date of birth and language go with it.
     */
    public static void sendOtp(String authToken, String phoneNumber,
                               boolean isForeign, String dateOfBirth, NetworkCallback callback) {
        MyApp.api.sendOtp(appToken, authToken, phoneNumber,
                isForeign ? 1 : 0, dateOfBirth, language)
                .enqueue(new Callback<SendOTPResponse>() {
                    @Override
                    public void onResponse(Call<SendOTPResponse> call, Response<SendOTPResponse> response) {
                        SendOTPResponse validateOTPResponse = response.body();
                        if (validateOTPResponse != null) {
                            // There is no authentication branch: every nonzero code, 11 included,
                            // takes the error path below.
                            if (validateOTPResponse.getError() == 0) {
                                log("sendOtp -> onResponse -> Response Successful");
                                callback.onSuccess(validateOTPResponse);
                            } else {
                                log("sendOtp -> onResponse -> " + validateOTPResponse.getErrorDescription());
                                // On a nonzero code the whole response is serialized with Gson and
                                // passed as the error string. The caller can parse the code and
                                // description back out, instead of getting only the text as most
                                // methods give.
                                callback.onError(new Gson().toJson(validateOTPResponse));
                            }
                        } else {
                            log("sendOtp -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<SendOTPResponse> call, Throwable t) {
                        log("sendOtp -> onFailure -> " + t.getMessage());
                        // Transport failures pass the raw exception message, not the general
                        // message.
                        callback.onError(t.getMessage());
                    }
                });
    }

    /**
     * Same reply handling as sendOtp against the renewUserId endpoint, sending only the auth
     * token, phone number and language, with no foreign flag or date of birth. Errors again arrive
     * as the response serialized to JSON.
     */
    public static void renewUserToken(String authToken, String phoneNumber, NetworkCallback callback) {
        MyApp.api.renewUserId(appToken, authToken, phoneNumber, language)
                .enqueue(new Callback<SendOTPResponse>() {
                    @Override
                    public void onResponse(Call<SendOTPResponse> call, Response<SendOTPResponse> response) {
                        SendOTPResponse validateOTPResponse = response.body();
                        if (validateOTPResponse != null) {
                            if (validateOTPResponse.getError() == 0) {
                                log("renewUserToken -> onResponse -> Response Successful");
                                callback.onSuccess(validateOTPResponse);
                            } else {
                                log("renewUserToken -> onResponse -> " + validateOTPResponse.getErrorDescription());
                                callback.onError(new Gson().toJson(validateOTPResponse));
                            }
                        } else {
                            log("renewUserToken -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<SendOTPResponse> call, Throwable t) {
                        log("renewUserToken -> onFailure -> " + t.getMessage());
                        callback.onError(t.getMessage());
                    }
                });
    }

    /**
     * Checks a one-time code against the otpToken returned by the send step. Unlike sendOtp,
     * errors carry only the description string, and every nonzero code, 11 included, goes to
     * onError.
     */
    public static void validateOtp(String authToken, String otpToken, String otpCode, NetworkCallback callback) {

        log("otpToken:" + otpToken);
        MyApp.api.validateUserOtp(appToken, authToken, otpToken,
                otpCode, language)
                .enqueue(new Callback<ValidateOTPResponse>() {
                    @Override
                    public void onResponse(Call<ValidateOTPResponse> call, Response<ValidateOTPResponse> response) {
                        ValidateOTPResponse validateOTPResponse = response.body();
                        if (validateOTPResponse != null) {
                            if (validateOTPResponse.getError() == 0) {
                                log("validateOtp -> onResponse -> Response Successful");
                                // The caller gets the whole validation response, while
                                // validateOtpAndSave below hands over only the user inside it.
                                callback.onSuccess(validateOTPResponse);
                            } else {
                                log("validateOtp -> onResponse -> " + validateOTPResponse.getErrorDescription());
                                callback.onError(validateOTPResponse.getErrorDescription());
                            }
                        } else {
                            log("validateOtp -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<ValidateOTPResponse> call, Throwable t) {
                        log("validateOtp -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Validates the code and saves the driver in one request, sending the driving licence number
     * and privateLabelId along with the OTP token and code. Every error path here, including null
     * body and transport failure, passes a JSON string to onError.
     */
    public static void validateOtpAndSave(String otpToken, String otpCode,
                                          String authToken, String isrDrivingLicNum, int privateLabelId, NetworkCallback callback) {

        log("otpToken:" + otpToken);
        MyApp.api.validateOtp(appToken, otpToken, otpCode,
                authToken, isrDrivingLicNum, privateLabelId, language)
                .enqueue(new Callback<ValidateOTPResponse>() {
                    @Override
                    public void onResponse(Call<ValidateOTPResponse> call, Response<ValidateOTPResponse> response) {
                        ValidateOTPResponse validateOTPResponse = response.body();
                        if (validateOTPResponse != null) {
                            if (validateOTPResponse.getError() == 0) {
                                log("validateOtp -> onResponse -> Response Successful");
                                // On code 0 the caller receives the User taken from the response
                                // payload, not the response itself.
                                callback.onSuccess(validateOTPResponse.getResponse().getUser());
                            } else {
                                log("validateOtp -> onResponse -> " + validateOTPResponse.getErrorDescription());
                                // Nonzero codes pass the whole response as JSON, as in sendOtp.
                                callback.onError(new Gson().toJson(validateOTPResponse));
                            }
                        } else {
                            log("validateOtp -> onResponse -> Response is null");
                            // The general message also goes through Gson, so it arrives as a JSON
                            // string literal: a message Try again reaches the caller as "Try
                            // again" including the double quotes.
                            callback.onError(new Gson().toJson(MyApp.generalErrorMessage));
                        }
                    }

                    @Override
                    public void onFailure(Call<ValidateOTPResponse> call, Throwable t) {
                        log("validateOtp -> onFailure -> " + t.getMessage());
                        callback.onError(new Gson().toJson(MyApp.generalErrorMessage));
                    }
                });
    }

    /**
     * Signs in with an identity document. typeToken "PS" sends 1 as the extra flag and any other
     * value sends 0; a null typeToken throws NullPointerException before a request is built. There
     * is no authentication branch, so codes 11 and 700 reach onError with the description.
     */
    public static void signIn(String typeToken, String idNumber, String name, String passport, String authToken, NetworkCallback callback) {

        MyApp.api.signIn(appToken, typeToken, idNumber, name, passport, typeToken.equals("PS") ? 1 : 0, authToken, language)
                .enqueue(new Callback<SignInResponse>() {
                    @Override
                    public void onResponse(Call<SignInResponse> call, Response<SignInResponse> response) {
                        SignInResponse signInResponse = response.body();
                        if (signInResponse != null) {
                            int errorCode = signInResponse.getError();
                            // The success set is wider than most. Besides 0, 701, 702, 703, 711,
                            // 712 and 721 it accepts 731, 732, 751, 800 and 801, each handed to
                            // onSuccess with the full response for the caller to inspect.
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721 ||
                                    errorCode == 731 ||
                                    errorCode == 732 ||
                                    errorCode == 800 ||
                                    errorCode == 801 ||
                                    errorCode == 751) {
                                log("signIn -> onResponse -> Response Successful");
                                callback.onSuccess(signInResponse);
                            } else {
                                log("signIn -> onResponse -> " + signInResponse.getErrorDescription());
                                callback.onError(signInResponse.getErrorDescription());
                            }
                        } else {
                            log("signIn -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<SignInResponse> call, Throwable t) {
                        log("signIn -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Registers a new driver. idType "PS" becomes the string "1" in the flag position and any
     * other value becomes "0"; a null idType throws before any request. The request also carries
     * the fixed values 1, 1 and "1.0", the latitude, the cached aid, the push id and the language.
     */
    public static void signUp(String idType, String idNumber, String firstName, String lastName,
                              String dateOfBirth, String gender, String countryCode, String cityCode,
                              String streetName, String streetNumber,
                              String email, String phoneNumber, String agreeToOfferEmail,
                              double locationLatitude, String locationDatetime,
                              String name, String firebaseId,
                              NetworkCallback callback) {

        MyApp.api.signUp(appToken, idType,
                idType.equals("PS") ? "1" : "0",
                idNumber, firstName, lastName,
                dateOfBirth, gender, countryCode, cityCode,
                cityCode, streetName,
                countryCode, streetNumber, email, phoneNumber, agreeToOfferEmail,
                1, 1,
                "1.0", locationLatitude, countryCode, locationDatetime,
                aid, name, firebaseId, language)
                .enqueue(new Callback<SignUpResponse>() {
                    @Override
                    public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {
                        SignUpResponse signUpResponse = response.body();
                        if (signUpResponse != null) {
                            int errorCode = signUpResponse.getError();
                            // Here 700 counts as success along with 0, 701, 702, 703, 711, 712 and
                            // 721. There is no authentication branch, so 11 reaches onError with
                            // the description.
                            if (errorCode == 0
                                    || errorCode == 700
                                    || errorCode == 701
                                    || errorCode == 702
                                    || errorCode == 703
                                    || errorCode == 711
                                    || errorCode == 712
                                    || errorCode == 721) {
                                log("signUp -> onResponse -> Response Successful");
                                callback.onSuccess(signUpResponse);
                            } else {
                                log("signUp -> onResponse -> " + signUpResponse.getErrorDescription());
                                callback.onError(signUpResponse.getErrorDescription());
                            }
                        } else {
                            log("signUp -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<SignUpResponse> call, Throwable t) {
                        log("signUp -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Links an already registered driver, identified by additionalDriverToken, to the main
     * driver's agreement. Success and authentication codes follow sendFutureReservation, and
     * transport failures pass the raw exception message.
     */
    public static void addDriverToAgreement(String agreementId, String mainDriverToken, String additionalDriverToken, NetworkCallback callback) {

        log("addDriverToAgreement. agreementId: " + agreementId + ", mainDriverToken: " + mainDriverToken + ", additionalDriverToken:" + additionalDriverToken);
        MyApp.api.addAgreementDriver(appToken, agreementId, mainDriverToken, additionalDriverToken, language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {

                        BaseResponseV2 responseV2 = response.body();
                        if (responseV2 != null) {
                            int errorCode = responseV2.getError();
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721) {
                                log("addDriverToAgreement -> onResponse -> Response Successful");
                                callback.onSuccess(responseV2);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("addDriverToAgreement -> onResponse -> " + responseV2.getErrorDescription());
                                callback.onError(responseV2.getErrorDescription());
                            }
                        } else {
                            log("addDriverToAgreement -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                        log("addDriverToAgreement -> onFailure -> " + t.getMessage());
                        callback.onError(t.getMessage());
                    }
                });
    }

    /**
     * Builds the additional-driver request mostly from mainUser's fields; newDriver supplies only
     * the auth token and the foreign flag. The flag picks "PS" or "ID" as document type, the
     * passport country or "ISR" for residency and licence country, and the passport expiry date or
     * null.
     */
    public static void addAdditionalDriver(User mainUser, User newDriver, NetworkCallback callback) {
        log("addAdditionalDriver");
        // The licence expiry is converted from ISO form to dd/MM/yyyy before sending, while the
        // date of birth and licence issue year go as stored on mainUser.
        MyApp.api.addAdditionalDriver(appToken, newDriver.getAuthToken(),
                newDriver.isForeign() ? "PS" : "ID", // passport or id
                mainUser.getIdNumber(),
                mainUser.getFirstName(),
                mainUser.getLastName(),
                mainUser.getAddressStreetNumber(), mainUser.getAddressCity(), // address
                newDriver.isForeign() ? mainUser.getPassportCountryCode() : "ISR", // TheDriversResidencyCountryID
                mainUser.getPhone(), mainUser.getLicenseNumber(), // driving lic num
                newDriver.isForeign() ? mainUser.getPassportCountryCode() : "ISR", // country code
                DateUtil.convertIsoToString(mainUser.getLicenseExpirationDate(), "dd/MM/yyyy"), mainUser.getPassportCountryCode(),
                newDriver.isForeign() ? mainUser.getPassportExpireDate() : null, // exp date
                mainUser.getDateOfBirth(),
                mainUser.getLicenseIssueYear(),
                language)
                .enqueue(new Callback<AdditionalDriverResponse>() {
                    @Override
                    public void onResponse(Call<AdditionalDriverResponse> call, Response<AdditionalDriverResponse> response) {
                        AdditionalDriverResponse driverResponse = response.body();
                        if (driverResponse != null) {
                            // This response type exposes its code through getErr, not getError,
                            // and the code lists below match on that value.
                            int errorCode = driverResponse.getErr();
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721) {

                                log("addAdditionalDriver -> onResponse -> Response Successful");
                                // On success the caller receives only the token of the new driver.
                                callback.onSuccess(driverResponse.getDriverToken());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("addAdditionalDriver -> onResponse -> " + driverResponse.getErr());
                                // The error string is just the numeric code with no description,
                                // so code 42 reaches the caller as "42".
                                callback.onError(driverResponse.getErr() + "");
                            }
                        } else {
                            log("addAdditionalDriver -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<AdditionalDriverResponse> call, Throwable t) {
                        log("addAdditionalDriver -> onFailure -> " + t.getMessage());
                        // Transport failures pass the raw exception message.
                        callback.onError(t.getMessage());
                    }
                });
    }

    /**
     * Invites only the first contact in the list and ignores further entries. An empty list throws
     * IndexOutOfBoundsException before any request is sent, and a null list throws
     * NullPointerException.
     */
    public static void sendInvitation(String agreementId, List<Contact> contacts, NetworkCallback callback) {
        String firstName = contacts.get(0).getName();
        String phone = contacts.get(0).getPhone();

        MyApp.api.referFriend(appToken, agreementId, firstName, phone, language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {
                        BaseResponseV2 sendInvitationResponse = response.body();
                        // There is no authentication branch. A null body and every nonzero code
                        // share the else, which reports "Response is null" for the former and the
                        // server description for the latter.
                        if (sendInvitationResponse != null && sendInvitationResponse.getError() == 0) {
                            log("sendInvitation -> onResponse -> Response Successful");
                            callback.onSuccess(sendInvitationResponse);
                        } else {
                            String message = sendInvitationResponse == null
                                    ? "Response is null"
                                    : sendInvitationResponse.getErrorDescription();
                            log("sendInvitation -> onResponse -> " + message);
                            callback.onError(message);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                        log("sendInvitation -> onFailure -> " + t.getMessage());
                        // Transport failures report the general message rather than the exception
                        // text.
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Removes the additional driver from the agreement using the main driver's token. Only code 0
     * is success, and transport failures pass the raw exception message.
     */
    public static void removeAdditionalDriver(String agreementId, String mainDriverToken, NetworkCallback callback) {
        MyApp.api.deleteAgreementDriver(appToken, agreementId, mainDriverToken, language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {

                        BaseResponseV2 responseV2 = response.body();
                        if (responseV2 != null) {
                            int errorCode = responseV2.getError();
                            if (errorCode == 0) {
                                log("removeAdditionalDriver -> onResponse -> Response Successful, " + errorCode);
                                callback.onSuccess(responseV2);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("removeAdditionalDriver -> onResponse -> " + responseV2.getErrorDescription());
                                callback.onError(responseV2.getErrorDescription());
                            }
                        } else {
                            log("removeAdditionalDriver -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                        log("removeAdditionalDriver -> onFailure -> " + t.getMessage());
                        callback.onError(t.getMessage());
                    }
                });
    }


    /**
     * Sends edited profile fields with the driver's auth token. Reply handling matches
     * sendFutureReservation's success set, and the body is read through its BaseResponseV2 type
     * since only the shared code and description are needed.
     */
    public static void updateProfile(String authToken, String city, String address, String name, String lastName, String phone, String email, NetworkCallback callback) {

        MyApp.api.updateProfile(appToken, authToken, city, address, name, lastName, phone, email, language)
                .enqueue(new Callback<UpdateProfileResponse>() {
                    @Override
                    public void onResponse(Call<UpdateProfileResponse> call, Response<UpdateProfileResponse> response) {

                        BaseResponseV2 responseV2 = response.body();
                        if (responseV2 != null) {
                            int errorCode = responseV2.getError();
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721) {
                                log("updateProfile -> onResponse -> Response Successful");
                                callback.onSuccess(responseV2);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("updateProfile -> onResponse -> " + responseV2.getErrorDescription());
                                callback.onError(responseV2.getErrorDescription());
                            }
                        } else {
                            log("updateProfile -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateProfileResponse> call, Throwable t) {
                        log("updateProfile -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }


    /**
     * Fetches the driver record, sending the cached aid, which may still be null if neither setAid
     * nor loadAid ran. Its success set is the widest of the getters: 0, 701, 702, 703, 711, 712,
     * 721, 731, 732, 741 and 751 all reach onSuccess with the full response.
     */
    public static void getUser(String authToken, NetworkCallback callback) {
        MyApp.api.getUser(appToken, authToken, aid, language)
                .enqueue(new Callback<GetUserResponse>() {
                    @Override
                    public void onResponse(Call<GetUserResponse> call, Response<GetUserResponse> response) {

                        GetUserResponse getUserResponse = response.body();
                        if (getUserResponse != null) {
                            int errorCode = getUserResponse.getError();
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721 ||
                                    errorCode == 731 ||
                                    errorCode == 732 ||
                                    errorCode == 741 ||
                                    errorCode == 751) {
                                log("getUser -> onResponse -> Response Successful, " + errorCode);
                                callback.onSuccess(getUserResponse);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onError(getUserResponse.getErrorDescription());
                            } else {
                                log("getUser -> onResponse -> " + getUserResponse.getErrorDescription());
                                callback.onError(getUserResponse.getErrorDescription());
                            }
                        } else {
                            log("getUser -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetUserResponse> call, Throwable t) {
                        log("getUser -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Uploads a driver document as a Base64 string with its last upload date and file name.
     * Success accepts the same code group as sendFutureReservation.
     */
    public static void updateImage(String photoBase64, String imageLastUploadDate,
                                   String imageFileName, String authToken, NetworkCallback callback) {

        MyApp.api.uploadDriverDocument(appToken, photoBase64, imageLastUploadDate, imageFileName,
                authToken, language)
                .enqueue(new Callback<UpdateImageResponse>() {
                    @Override
                    public void onResponse(Call<UpdateImageResponse> call, Response<UpdateImageResponse> response) {
                        UpdateImageResponse imageResponse = response.body();
                        if (imageResponse != null) {
                            int errorCode = imageResponse.getError();
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721) {
                                log("updateImage -> onResponse -> Response Successful");
                                callback.onSuccess(imageResponse);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("updateImage -> onResponse -> " + imageResponse.getErrorDescription());
                                callback.onError(imageResponse.getErrorDescription());
                            }
                        } else {
                            log("updateImage -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateImageResponse> call, Throwable t) {
                        log("updateImage -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }


    /**
     * Requests one page of receipts between two dates; the dates and page number are passed
     * through as strings without checks.
     */
    public static void getReceiptHistory(String fromDate, String toDate, String pageNumber,
                                         String authToken, NetworkCallback callback) {
        MyApp.api.getReceiptHistory(appToken, fromDate, toDate, pageNumber, authToken, language)
                .enqueue(new Callback<ReceiptHistoryResponse>() {
                    @Override
                    public void onResponse(Call<ReceiptHistoryResponse> call, Response<ReceiptHistoryResponse> response) {

                        ReceiptHistoryResponse receiptHistoryResponse = response.body();
                        if (receiptHistoryResponse != null) {
                            int errorCode = receiptHistoryResponse.getError();
                            if (errorCode == 0) {
                                log("getReceiptHistory -> onResponse -> Response Successful");
                                callback.onSuccess(receiptHistoryResponse);
                            } else if (receiptHistoryResponse.getError() == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("getReceiptHistory -> onResponse -> " + receiptHistoryResponse.getErrorDescription());
                                callback.onError(receiptHistoryResponse.getErrorDescription());
                            }
                        } else {
                            log("getReceiptHistory -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<ReceiptHistoryResponse> call, Throwable t) {
                        log("getReceiptHistory -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }


    /**
     * Cancels a reservation by agreement id. Only code 0 counts as success, and the caller gets
     * the full response.
     */
    public static void unBookCar(String agreementId, String authToken, NetworkCallback callback) {
        MyApp.api.cancelReservation(appToken, agreementId,
                authToken, language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {
                        BaseResponseV2 baseResponse = response.body();
                        if (baseResponse != null) {
                            int errorCode = baseResponse.getError();
                            if (errorCode == 0) {
                                log("unBookingCar -> onResponse -> Response Successful");
                                callback.onSuccess(baseResponse);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("unBookingCar -> Error ->" + baseResponse.getErrorDescription());
                                callback.onError(baseResponse.getErrorDescription());
                            }
                        } else {
                            log("unBookingCar -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                        log("bookingCar -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Books a car with a price and return date, sending MyApp.appVersion and no driver auth token.
     * The call is built first and then enqueued, which behaves the same as chaining enqueue on it.
     */
    public static void bookCarWithPrice(String carId, String stationId, String erpCode, String bookingPrice, String dateTime,
                                        String returnDate, NetworkCallback callback) {
        Call<BookingCarResponse> call = MyApp.api.bookCarWithReservation(
                appToken,
                carId, stationId, erpCode, bookingPrice, dateTime, returnDate, MyApp.appVersion, language);

        call.enqueue(new Callback<BookingCarResponse>() {
            @Override
            public void onResponse(Call<BookingCarResponse> call, Response<BookingCarResponse> response) {
                BookingCarResponse baseResponse = response.body();
                if (baseResponse != null) {
                    int errorCode = baseResponse.getError();
                    // Success is code 0, or any code at all when the booking carries an order id
                    // that passes TextHelper.isNotBlank. For example code 704 with such an order
                    // id still reaches onSuccess, so the branches below run only when no usable
                    // order id came back.
                    if (errorCode == 0
                            || (baseResponse.getBookingCar() != null && TextHelper.isNotBlank(baseResponse.getBookingCar().getOrderId()))
                    ) {
                        log("bookingCar -> onResponse -> Response Successful");
                        callback.onSuccess(baseResponse);
                    } else if (errorCode == 11
                            || errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("bookingCar -> Error ->" + baseResponse.getErrorDescription());
                        callback.onError(baseResponse.getErrorDescription());
                    }
                } else {
                    log("bookingCar -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<BookingCarResponse> call, Throwable t) {
                log("bookingCar -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });

    }

    /**
     * Books a car with a booking code and the driver's auth token. Only code 0 is success, and the
     * caller gets the full response.
     */
    public static void bookCarSimple(String carId, String stationId, String bookingCode, String dateTime,
                                     String returnDate, String authToken, NetworkCallback callback) {
        MyApp.api.bookCar(appToken, carId, stationId, bookingCode, dateTime,
                returnDate, authToken, language)
                .enqueue(new Callback<BookingCarResponse>() {
                    @Override
                    public void onResponse(Call<BookingCarResponse> call, Response<BookingCarResponse> response) {
                        BaseResponseV2 baseResponse = response.body();
                        if (baseResponse != null) {
                            int errorCode = baseResponse.getError();
                            if (errorCode == 0) {
                                log("bookingCar -> onResponse -> Response Successful");
                                callback.onSuccess(response.body());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("bookingCar -> Error ->" + baseResponse.getErrorDescription());
                                callback.onError(baseResponse.getErrorDescription());
                            }
                        } else {
                            log("bookingCar -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<BookingCarResponse> call, Throwable t) {
                        log("bookingCar -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * active picks the valid-vouchers endpoint, otherwise the all-vouchers endpoint; both branches
     * build a call that is then handled the same way. Both endpoints take pageNumber before
     * itemsPerPage, the reverse of this method's own parameter order.
     */
    public static void getMyVouchers(String itemsPerPage, String pageNumber, boolean active,
                                     String authToken, NetworkCallback callback) {
        Call<VouchersResponse> call;
        if (active) {
            call = MyApp.api.getDriverValidVouchers(appToken,
                    pageNumber, itemsPerPage, authToken, language);

        } else {
            call = MyApp.api.getAllDriverVouchers(appToken,
                    pageNumber, itemsPerPage, authToken, language);
        }
        call.enqueue(new Callback<VouchersResponse>() {
            @Override
            public void onResponse(Call<VouchersResponse> call, Response<VouchersResponse> response) {
                VouchersResponse baseResponse = response.body();
                if (baseResponse != null) {
                    int errorCode = baseResponse.getError();
                    if (errorCode == 0) {
                        log("getDriverVouchers -> onResponse -> Response Successful");
                        callback.onSuccess(response.body());
                    } else if (errorCode == 11
                            || errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("getDriverVouchers -> Error ->" + baseResponse.getErrorDescription());
                        callback.onError(baseResponse.getErrorDescription());
                    }
                } else {
                    log("getDriverVouchers -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<VouchersResponse> call, Throwable t) {
                log("getDriverVouchers -> onResponse -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * A null agreementId lists the driver's additional drivers; any other value asks for their
     * status on that agreement. Both calls share the handler below.
     */
    public static void getAdditionalDrivers(String authToken, String agreementId,
                                            NetworkCallback callback) {
        Call<GetAdditionalDrivers> call;
        if (agreementId == null) {
            call = MyApp.api.getAdditionalDrivers(appToken, authToken, language);
        } else {
            call = MyApp.api.getAdditionalDriversStatus(appToken, authToken, agreementId, language);
        }
        call.enqueue(new Callback<GetAdditionalDrivers>() {
            @Override
            public void onResponse(Call<GetAdditionalDrivers> call, Response<GetAdditionalDrivers> response) {

                GetAdditionalDrivers getAdditionalDrivers = response.body();
                if (getAdditionalDrivers != null) {
                    int errorCode = getAdditionalDrivers.getError();
                    if (errorCode == 0) {
                        log("GetAdditionalDrivers -> onResponse -> Response Successful, " + errorCode);
                        // On success the caller receives the driver list taken from the response,
                        // not the response itself.
                        callback.onSuccess(getAdditionalDrivers.getAdditionalDrivers());
                    } else if (errorCode == 11
                            || errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("GetAdditionalDrivers -> onResponse -> " + getAdditionalDrivers.getErrorDescription());
                        callback.onError(getAdditionalDrivers.getErrorDescription());
                    }
                } else {
                    log("GetAdditionalDrivers -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<GetAdditionalDrivers> call, Throwable t) {
                log("GetAdditionalDrivers -> onFailure -> " + t.getMessage());
                // Transport failures pass the raw exception message.
                callback.onError(t.getMessage());
            }
        });

    }

    /**
     * Reads the payment card details saved for the driver. Only code 0 is success, and the caller
     * gets the full response.
     */
    public static void getPaymentDetails(String authToken, NetworkCallback callback) {
        MyApp.api.getCardDetails(appToken, authToken, language).enqueue(new Callback<GetPaymentDetailsResponse>() {
            @Override
            public void onResponse(Call<GetPaymentDetailsResponse> call,
                                   Response<GetPaymentDetailsResponse> response) {

                GetPaymentDetailsResponse paymentResponse = response.body();
                if (paymentResponse != null) {
                    int errorCode = paymentResponse.getError();
                    if (errorCode == 0) {
                        log("getPaymentDetails -> onResponse -> Response Successful");
                        callback.onSuccess(paymentResponse);
                    } else if (errorCode == 11 ||
                            errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("getPaymentDetails -> onResponse -> " + paymentResponse.getErrorDescription());
                        callback.onError(paymentResponse.getErrorDescription());
                    }
                } else {
                    log("getPaymentDetails -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<GetPaymentDetailsResponse> call, Throwable t) {
                log("getPaymentDetails -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Saves payment card details. Several values are fixed in the request: "IS", "J5", 0, "Phone",
     * "BUZZ" and 1. The remaining values come from the parameters in the endpoint's own order,
     * which differs from this method's parameter order.
     */
    public static void updatePaymentDetails(String authToken, String creditCardType, String creditCardToken,
                                            String creditCardCompanyId, String creditCardTerminalNumber, String creditCardDealerNumber, String creditCardNumber,
                                            String creditCardExpiration, String holderId, String holderName, String password,
                                            String buyerKey, String identityKey,
                                            NetworkCallback callback) {

        // When creditCardDealerNumber equals "1" the holder id is replaced by "000000000"; any
        // other value sends holderId unchanged. A null dealer number throws NullPointerException
        // before the request is built.
        MyApp.api.updateCardDetails(appToken, authToken, "IS", creditCardType,
                creditCardToken, creditCardDealerNumber, "J5", creditCardCompanyId, creditCardTerminalNumber,
                0, "Phone", creditCardExpiration, creditCardDealerNumber.equals("1") ? "000000000" : holderId, holderName, password, buyerKey,
                identityKey, "BUZZ", 1, language)
                .enqueue(new Callback<UpdatePaymentDetailsResponse>() {
                    @Override
                    public void onResponse(Call<UpdatePaymentDetailsResponse> call,
                                           Response<UpdatePaymentDetailsResponse> response) {
                        UpdatePaymentDetailsResponse updatePaymentResponse = response.body();
                        if (updatePaymentResponse != null) {
                            int errorCode = updatePaymentResponse.getError();
                            if (errorCode == 0) {
                                log("updatePaymentDetails -> onResponse -> Response Successful");
                                callback.onSuccess(updatePaymentResponse);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("updatePaymentDetails -> onResponse -> " + updatePaymentResponse.getErrorDescription());
                                callback.onError(updatePaymentResponse.getErrorDescription());
                            }
                        } else {
                            log("updatePaymentDetails -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdatePaymentDetailsResponse> call,
                                          Throwable t) {
                        log("updatePaymentDetails -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Lists the driver's upcoming reservations, with no language. Success accepts the same code
     * group as sendFutureReservation and delivers the full response.
     */
    public static void getDriverFutureReservations(String authToken, NetworkCallback callback) {
        MyApp.api.getDriverFutureReservations(appToken, authToken, authToken)
                .enqueue(new Callback<FutureReservationResponse>() {
                    @Override
                    public void onResponse(Call<FutureReservationResponse> call, Response<FutureReservationResponse> response) {

                        FutureReservationResponse baseResponse = response.body();
                        if (baseResponse != null) {
                            int code = baseResponse.getError();
                            if (code == 0 ||
                                    code == 701 ||
                                    code == 702 ||
                                    code == 703 ||
                                    code == 711 ||
                                    code == 712 ||
                                    code == 721) {
                                log("getDriverFutureReservations -> onResponse -> Response Successful");
                                callback.onSuccess(baseResponse);
                            } else if (code == 11
                                    || code == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("getDriverFutureReservations -> onResponse -> " + baseResponse.getErrorDescription());
                                callback.onError(baseResponse.getErrorDescription());
                            }
                        } else {
                            log("getDriverFutureReservations -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<FutureReservationResponse> call, Throwable t) {
                        log("getDriverFutureReservations -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });

    }

    /**
     * Changes the period of an existing reservation by agreement id and booking code, without an
     * auth token or language. Reply handling matches sendFutureReservation.
     */
    public static void updateFutureReservation(String agreementId, String bookingCode, String pickUpDate,
                                               String returnDate, NetworkCallback callback) {
        log("updateFutureReservation: Code:" + bookingCode + ". From:" + pickUpDate + ". To:" + returnDate);
        MyApp.api.updateReservationPeriod(appToken, agreementId, bookingCode, pickUpDate, returnDate)
                .enqueue(new Callback<SendFutureReservationsResponse>() {
                    @Override
                    public void onResponse(Call<SendFutureReservationsResponse> call, Response<SendFutureReservationsResponse> response) {

                        SendFutureReservationsResponse baseResponse = response.body();
                        if (baseResponse != null) {
                            int errorCode = baseResponse.getError();
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721) {
                                log("updateFutureReservation -> onResponse -> Response Successful");
                                callback.onSuccess(baseResponse);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("updateFutureReservation -> onResponse -> " + baseResponse.getErrorDescription());
                                callback.onError(baseResponse.getErrorDescription());
                            }
                        } else {
                            log("updateFutureReservation -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<SendFutureReservationsResponse> call, Throwable t) {
                        log("updateFutureReservation -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Changes the return date of an agreement, without a language. Success accepts the
     * sendFutureReservation code group.
     */
    public static void updateReturnDate(String agreementId, String authToken, String returnDate, NetworkCallback callback) {
        log("updateReturnDate: agreementId:" + agreementId + ". returnDate:" + returnDate);
        MyApp.api.updateReturnDate(appToken, agreementId, authToken, returnDate)
                .enqueue(new Callback<SendFutureReservationsResponse>() {
                    @Override
                    public void onResponse(Call<SendFutureReservationsResponse> call, Response<SendFutureReservationsResponse> response) {

                        SendFutureReservationsResponse baseResponse = response.body();
                        if (baseResponse != null) {
                            int errorCode = baseResponse.getError();
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721) {
                                log("sendFutureReservation -> onResponse -> Response Successful");
                                // On success the caller receives the returnDate string that was
                                // sent, not the server response, so it can update its state
                                // without parsing the reply.
                                callback.onSuccess(returnDate);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("sendFutureReservation -> onResponse -> " + baseResponse.getErrorDescription());
                                callback.onError(baseResponse.getErrorDescription());
                            }
                        } else {
                            log("sendFutureReservation -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<SendFutureReservationsResponse> call, Throwable t) {
                        log("sendFutureReservation -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Reports a late return for a user id and return date, with no auth token or language.
     */
    public static void updateLateReturn(String userId, String returnDate, NetworkCallback callback) {
        log("updateLateReturn: userId:" + userId + ". returnDate:" + returnDate);
        MyApp.api.reportLateReturn(appToken, userId, returnDate)
                .enqueue(new Callback<SendFutureReservationsResponse>() {
                    @Override
                    public void onResponse(Call<SendFutureReservationsResponse> call, Response<SendFutureReservationsResponse> response) {

                        SendFutureReservationsResponse baseResponse = response.body();
                        if (baseResponse != null) {
                            int errorCode = baseResponse.getError();
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721) {
                                log("updateLateReturn -> onResponse -> Response Successful");
                                // On success the caller receives the numeric code instead of the
                                // response, so 0 and, say, 711 both reach onSuccess and can be
                                // told apart there.
                                callback.onSuccess(baseResponse.getError());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("updateLateReturn -> onResponse -> " + baseResponse.getErrorDescription());
                                callback.onError(baseResponse.getErrorDescription());
                            }
                        } else {
                            log("updateLateReturn -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<SendFutureReservationsResponse> call, Throwable t) {
                        log("updateLateReturn -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Calls the car-groups endpoint with only appToken and parses the reply as an AidResponse.
     */
    public static void getCgInitialVars(NetworkCallback callback) {
        MyApp.api.getCarGroups(appToken).enqueue(new Callback<AidResponse>() {
            @Override
            public void onResponse(Call<AidResponse> call, Response<AidResponse> response) {

                // No error code is read: any non-null body hands its payload to onSuccess. A null
                // body reports the literal "Response body is null" text, not the general message.
                if (response.body() != null) {
                    callback.onSuccess(response.body().getResponse());
                } else {
                    callback.onError("Response body is null");
                }
            }

            @Override
            public void onFailure(Call<AidResponse> call, Throwable t) {
                log("getCgInitialVars. " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Queries the card processor through MyApp.creditGuardApi without appToken. Success is judged
     * by content, not a code: a body whose doDeal part is present goes to onSuccess, and otherwise
     * the body's message goes to onError.
     */
    public static void creditGuardJ5(String tokenexId, String tokenexToken, String creditCardNumber, NetworkCallback callback) {
        MyApp.creditGuardApi.fetchJ5Status(tokenexId, tokenexToken, creditCardNumber).enqueue(new Callback<J5Response>() {
            @Override
            public void onResponse(Call<J5Response> call, Response<J5Response> response) {
                J5Response responseV2 = response.body();
                // A missing body or a missing inner body both count as a null response and report
                // the general message.
                if (responseV2 != null && responseV2.getBody() != null) {
                    if (responseV2.getBody().getDoDeal() != null) {
                        log("creditGuardJ5 -> onResponse -> Response Successful");
                        callback.onSuccess(responseV2);
                    } else {
                        log("creditGuardJ5 -> onResponse -> " + responseV2.getBody().getMessage());
                        callback.onError(responseV2.getBody().getMessage());
                    }
                } else {
                    log("creditGuardJ5 -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<J5Response> call, Throwable t) {
                log("creditGuardJ5 -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Opens a payment session with the processor using the given merchant credentials, without
     * appToken.
     */
    public static void createCreditGuardSessionId(String token, String merchantId, String username, String password, NetworkCallback callback) {
        Call<CreateSessionIdResponse> call = MyApp.creditGuardApi.createSessionId(token, merchantId, username, password);

        call.enqueue(new Callback<CreateSessionIdResponse>() {
            @Override
            public void onResponse(Call<CreateSessionIdResponse> call, Response<CreateSessionIdResponse> response) {
                CreateSessionIdResponse responseV2 = response.body();
                if (responseV2 != null && responseV2.getBody() != null) {
                    String resultCode = responseV2.getBody().getResult();
                    // Only a result equal to the string "000" is success. A null result or another
                    // value, for example "001", passes the body's message to onError.
                    if (resultCode != null && resultCode.equals("000")) {
                        log("createCreditGuardSessionId -> onResponse -> Response Successful");
                        callback.onSuccess(responseV2);
                    } else {
                        log("createCreditGuardSessionId -> onResponse -> " + responseV2.getBody().getMessage());
                        callback.onError(responseV2.getBody().getMessage());
                    }
                } else {
                    log("createCreditGuardSessionId -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<CreateSessionIdResponse> call, Throwable t) {
                log("createCreditGuardSessionId -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Looks up cars available at a station between two dates and times, without a language. Reply
     * handling matches sendFutureReservation and delivers the full response.
     */
    public static void getAvailableCars(String stationId, String fromDate,
                                        String toDate, String authToken, String startTime, String endTime, NetworkCallback callback) {
        Call<FutureAvailabilityResponse> call = MyApp.api.getFutureAvailability(appToken,
                stationId, fromDate, toDate, authToken, startTime, endTime);

        call.enqueue(new Callback<FutureAvailabilityResponse>() {
            @Override
            public void onResponse(Call<FutureAvailabilityResponse> call, Response<FutureAvailabilityResponse> response) {

                FutureAvailabilityResponse availableTimesResponse = response.body();
                if (availableTimesResponse != null) {
                    int errorCode = availableTimesResponse.getError();
                    if (errorCode == 0 ||
                            errorCode == 701 ||
                            errorCode == 702 ||
                            errorCode == 703 ||
                            errorCode == 711 ||
                            errorCode == 712 ||
                            errorCode == 721) {
                        log("getAvailableCars -> onResponse -> Response Successful");
                        callback.onSuccess(availableTimesResponse);
                    } else if (errorCode == 11
                            || errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("getAvailableCars -> onResponse -> " + availableTimesResponse.getErrorDescription());
                        callback.onError(availableTimesResponse.getErrorDescription());
                    }
                } else {
                    log("getAvailableCars -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<FutureAvailabilityResponse> call, Throwable t) {
                log("getAvailableCars -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Asks for the closest permitted return date from initialDate, with no auth token or language.
     */
    public static void getClosestReturnDate(String initialDate, NetworkCallback callback) {
        Call<ClosestReturnDateResponse> call = MyApp.api.getClosestReturnDate(appToken, initialDate);
        call.enqueue(new Callback<ClosestReturnDateResponse>() {
            @Override
            public void onResponse(Call<ClosestReturnDateResponse> call, Response<ClosestReturnDateResponse> response) {

                ClosestReturnDateResponse closestResponse = response.body();
                if (closestResponse != null) {
                    int errorCode = closestResponse.getError();
                    if (errorCode == 0) {
                        log("getClosestReturnDate -> onResponse -> Response Successful");
                        // On code 0 the caller receives only the date value read from the response
                        // payload.
                        callback.onSuccess(closestResponse.getRes().getClosestReturnDate());
                    } else if (errorCode == 11
                            || errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("getClosestReturnDate -> onResponse -> " + closestResponse.getErrorDescription());
                        callback.onError(closestResponse.getErrorDescription());
                    }
                } else {
                    log("getClosestReturnDate -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<ClosestReturnDateResponse> call, Throwable t) {
                log("getClosestReturnDate -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Reads a customer's last return date. Only code 0 is success, and there is no authentication
     * branch, so 11 and 700 reach onError with the description.
     */
    public static void getLastReturnDate(String customerNumber,
                                         String authToken, NetworkCallback callback) {
        Call<LastReturnDateResponse> call = MyApp.api.getLastReturnDate(appToken,
                customerNumber, authToken);
        call.enqueue(new Callback<LastReturnDateResponse>() {
            @Override
            public void onResponse(Call<LastReturnDateResponse> call, Response<LastReturnDateResponse> response) {

                LastReturnDateResponse lastReturnDateResponse = response.body();
                if (lastReturnDateResponse != null) {
                    int errorCode = lastReturnDateResponse.getError();
                    if (errorCode == 0) {
                        log("getLastReturnDate -> onResponse -> Response Successful");
                        callback.onSuccess(lastReturnDateResponse);
                    } else {
                        log("getLastReturnDate -> onResponse -> " + lastReturnDateResponse.getErrorDescription());
                        callback.onError(lastReturnDateResponse.getErrorDescription());
                    }
                } else {
                    // A null body reports this descriptive text to the caller instead of
                    // MyApp.generalErrorMessage.
                    callback.onError("getLastReturnDate -> onResponse -> Response is null");
                }
            }

            @Override
            public void onFailure(Call<LastReturnDateResponse> call, Throwable t) {
                log("getLastReturnDate -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Fetches FAQ content in the cached language.
     */
    public static void getFaq(NetworkCallback callback) {
        Call<FaqResponse> call = MyApp.api.getFaq(appToken, language);
        call.enqueue(new Callback<FaqResponse>() {
            @Override
            public void onResponse(Call<FaqResponse> call, Response<FaqResponse> response) {

                FaqResponse faqResponse = response.body();
                // No error code is checked: any non-null body delivers its FAQ payload, which the
                // caller should handle even if it is empty or null.
                if (faqResponse != null) {
                    log("getFaq -> onResponse -> Response Successful");
                    callback.onSuccess(faqResponse.getFaq());
                } else {
                    log("getFaq -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<FaqResponse> call, Throwable t) {
                log("getFaq -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Submits a signed contract for an agreement with the device token, machine id and a numeric
     * language id, alongside the cached language code.
     */
    public static void signContract(String deviceToken, String machineId, String agreementNumber,
                                    int langId, NetworkCallback callback) {
        Call<SignContractResponse> call = MyApp.api.submitSignedContract(
                appToken, deviceToken, machineId,
                agreementNumber, langId, language);
        call.enqueue(new Callback<SignContractResponse>() {
            @Override
            public void onResponse(Call<SignContractResponse> call, Response<SignContractResponse> response) {

                SignContractResponse signContractResponse = response.body();
                if (signContractResponse != null) {
                    int errorCode = signContractResponse.getError();
                    if (errorCode == 0) {
                        log("signContract -> onResponse -> Response Successful");

                        callback.onSuccess(signContractResponse);
                    } else if (errorCode == 11
                            || errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("signContract -> onResponse -> " + signContractResponse.getErrorDescription());
                        callback.onError(signContractResponse.getErrorDescription());
                    }
                } else {
                    log("signContract -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<SignContractResponse> call, Throwable t) {
                log("signContract -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Checks an accident date with the driver's auth token. On code 0 the caller gets the full
     * GetCheckAccidentDate response.
     */
    public static void checkAccidentDate(String date, String authToken, NetworkCallback callback) {

        Call<GetCheckAccidentDate> call = MyApp.api.checkAccidentDate(appToken, date, authToken);
        call.enqueue(new Callback<GetCheckAccidentDate>() {
            @Override
            public void onResponse(Call<GetCheckAccidentDate> call, Response<GetCheckAccidentDate> response) {

                BaseResponseV2 checkAccidentDateResponse = response.body();
                if (checkAccidentDateResponse != null) {
                    int errorCode = checkAccidentDateResponse.getError();
                    if (errorCode == 0) {
                        log("checkAccidentDate -> onResponse -> Response Successful");
                        callback.onSuccess(response.body());
                    } else if (errorCode == 11
                            || errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("checkAccidentDate -> Error ->" + checkAccidentDateResponse.getErrorDescription());
                        callback.onError(checkAccidentDateResponse.getErrorDescription());
                    }
                } else {
                    log("checkAccidentDate -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<GetCheckAccidentDate> call, Throwable t) {
                log("checkAccidentDate -> onResponse -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Integer.parseInt converts agreementId for the endpoint, so a non-numeric id such as "A12"
     * throws NumberFormatException synchronously, before any request or callback. Only code 11 is
     * an authentication error here.
     */
    public static void sendFeedback(String agreementId, int feedback, NetworkCallback callback) {
        MyApp.api.submitSurvey(appToken, Integer.parseInt(agreementId), feedback, language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {
                        BaseResponseV2 feedbackResponse = response.body();
                        if (feedbackResponse != null) {
                            int errorCode = feedbackResponse.getError();
                            if (errorCode == 0) {
                                log("feedback -> onResponse -> Response Successful");
                                callback.onSuccess(feedbackResponse);
                            } else if (errorCode == 11) {
                                callback.onAuthenticationError();
                            } else {
                                log("feedback -> onResponse -> " + feedbackResponse.getErrorDescription());
                                callback.onError(feedbackResponse.getErrorDescription());
                            }
                        } else {
                            log("feedback -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                        log("feedback -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Closes the agreement with the close date, location, coordinates, location time and source.
     * byBuzz is 0 only when both locationDatetime and locationSource are non-null; if either is
     * null it is 1.
     */
    public static void closeAgreement(String authToken, String agreementId,
                                      String closeDate, String closeLocation, String locationLatitude, String locationLongitude,
                                      String locationDatetime, String locationSource, NetworkCallback callback) {

        // Without a location the agreement is closed by the service itself.
        int byBuzz = (locationDatetime != null &&
                locationSource != null) ? 0 : 1;
        log("close::" + locationLatitude + ":" + locationLongitude);
        MyApp.api.closeAgreement(appToken, authToken, agreementId,
                closeDate, closeLocation, locationLatitude, locationLongitude,
                locationDatetime, locationSource, byBuzz, language)
                .enqueue(new Callback<CloseAgreementResponse>() {
                    @Override
                    public void onResponse(Call<CloseAgreementResponse> call, Response<CloseAgreementResponse> response) {

                        CloseAgreementResponse closeAgreementResponse = response.body();
                        if (closeAgreementResponse != null) {
                            int errorCode = closeAgreementResponse.getError();
                            // Codes 0, 600, 705, 710, 11 and 700 only choose the log text. Every
                            // non-null body, whatever its code, reaches onSuccess below, so the
                            // caller must read the code to learn whether the close went through.
                            if (errorCode == 0 ||
                                    errorCode == 705 ||
                                    errorCode == 600 ||
                                    errorCode == 710 ||
                                    errorCode == 11 ||
                                    errorCode == 700) {
                                log("closeAgreement -> onResponse -> Response Successful");
                            } else {
                                log("closeAgreement -> Error ->" + closeAgreementResponse.getErrorDescription());
                            }
                            callback.onSuccess(response.body());
                        } else {
                            log("closeAgreement -> onResponse -> Response is null");
                            // Only a null body or a transport failure reaches onError for this
                            // endpoint.
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<CloseAgreementResponse> call, Throwable t) {
                        log("closeAgreement -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Starts the agreement for the given warning number. Codes 0, 3, 7, 302, 307 and 705 count as
     * success and pass the full response on; 11 and 700 are authentication errors; other codes
     * pass the description.
     */
    public static void startAgreement(String authToken, String agreementId, String warningNumber, String startDate, NetworkCallback callback) {
        MyApp.api.startAgreement(appToken, authToken, agreementId, warningNumber, language)
                .enqueue(new Callback<StartAgreementResponse>() {
                    @Override
                    public void onResponse(Call<StartAgreementResponse> call, Response<StartAgreementResponse> response) {

                        StartAgreementResponse startAgreementResponse = response.body();
                        if (startAgreementResponse != null) {
                            int errorCode = startAgreementResponse.getError();
                            if (errorCode == 0 ||
                                    errorCode == 3 ||
                                    errorCode == 7 ||
                                    errorCode == 302 ||
                                    errorCode == 307 ||
                                    errorCode == 705) {
                                log("startAgreement -> onResponse -> Response Successful");
                                callback.onSuccess(response.body());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("startAgreement -> Error ->" + startAgreementResponse.getErrorDescription());
                                callback.onError(startAgreementResponse.getErrorDescription());
                            }
                        } else {
                            log("startAgreement -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<StartAgreementResponse> call, Throwable t) {
                        log("startAgreement -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Fetches the URL of an agreement document PDF by document number and numeric type. Only code
     * 0 is success.
     */
    public static void getUrlDocumentPdf(String agreementId, String docNumber,
                                         int docType, NetworkCallback callback) {
        MyApp.api.getDriverDocument(appToken, agreementId,
                docNumber, docType, language)
                .enqueue(new Callback<UrlOfPdfResponse>() {
                    @Override
                    public void onResponse(Call<UrlOfPdfResponse> call, Response<UrlOfPdfResponse> response) {
                        UrlOfPdfResponse urlOfPdfResponse = response.body();
                        if (urlOfPdfResponse != null) {
                            int errorCode = urlOfPdfResponse.getError();
                            if (errorCode == 0) {
                                log("getUrlDocumentPdf -> onResponse -> Response Successful");
                                callback.onSuccess(urlOfPdfResponse);
                            } else if (urlOfPdfResponse.getError() == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("getUrlDocumentPdf -> onResponse -> " + urlOfPdfResponse.getErrorDescription());
                                callback.onError(urlOfPdfResponse.getErrorDescription());
                            }
                        } else {
                            log("getUrlDocumentPdf -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<UrlOfPdfResponse> call, Throwable t) {
                        log("getUrlDocumentPdf -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Fetches a receipt PDF URL by receipt number. Only code 11 is an authentication error, so 700
     * reaches onError with the description.
     */
    public static void getUrlReceiptPdf(int receiptNumber, String authToken, NetworkCallback callback) {
        MyApp.api.getReceiptPdfUrl(appToken, receiptNumber, authToken, language)
                .enqueue(new Callback<UrlOfPdfResponse>() {
                    @Override
                    public void onResponse(Call<UrlOfPdfResponse> call, Response<UrlOfPdfResponse> response) {
                        UrlOfPdfResponse urlOfPdfResponse = response.body();
                        if (urlOfPdfResponse != null) {
                            if (urlOfPdfResponse.getError() == 0) {
                                log("getUrlReceiptPdf -> onResponse -> Response Successful");
                                callback.onSuccess(urlOfPdfResponse);
                            } else if (urlOfPdfResponse.getError() == 11) {
                                callback.onAuthenticationError();
                            } else {
                                log("getUrlReceiptPdf -> onResponse -> " + urlOfPdfResponse.getErrorDescription());
                                callback.onError(urlOfPdfResponse.getErrorDescription());
                            }
                        } else {
                            log("getUrlReceiptPdf -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<UrlOfPdfResponse> call, Throwable t) {
                        log("getUrlReceiptPdf -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Deletes the user's account on the server. The caller gets the full response on code 0.
     */
    public static void deleteUser(String authToken, NetworkCallback callback) {
        MyApp.api.deleteUser(appToken, authToken, language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {
                        BaseResponseV2 baseResponse = response.body();
                        if (baseResponse != null) {
                            int errorCode = baseResponse.getError();
                            if (errorCode == 0) {
                                log("deleteUser -> onResponse -> Response Successful");
                                callback.onSuccess(response.body());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("deleteUser -> Error ->" + baseResponse.getErrorDescription());
                                callback.onError(baseResponse.getErrorDescription());
                            }
                        } else {
                            log("deleteUser -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                        log("deleteUser -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Sends a door command for the agreement; action is passed through as an int whose meaning the
     * endpoint defines.
     */
    public static void doorsAction(String authToken, int action, String agreementId, NetworkCallback callback) {
        MyApp.api.controlDoor(appToken, authToken, action, agreementId, language)
                .enqueue(new Callback<LockCarResponse>() {
                    @Override
                    public void onResponse(Call<LockCarResponse> call, Response<LockCarResponse> response) {
                        LockCarResponse lockCarResponse = response.body();
                        if (lockCarResponse != null) {
                            int errorCode = lockCarResponse.getError();
                            if (errorCode == 0) {
                                log("doorsAction -> onResponse -> Response Successful");
                                callback.onSuccess(response.body());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("doorsAction -> Error ->" + lockCarResponse.getErrorDescription());
                                callback.onError(lockCarResponse.getErrorDescription());
                            }
                        } else {
                            log("doorsAction -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<LockCarResponse> call, Throwable t) {
                        log("doorsAction -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Lists the car categories of a station, with only appToken and no language.
     */
    public static void getStationCategories(String stationId, NetworkCallback callback) {
        MyApp.api.getStationCategories(appToken, stationId).enqueue(new Callback<StationCategoriesResponse>() {
            @Override
            public void onResponse(Call<StationCategoriesResponse> call,
                                   Response<StationCategoriesResponse> response) {

                StationCategoriesResponse categoriesResponse = response.body();
                if (categoriesResponse != null) {
                    int errorCode = categoriesResponse.getError();
                    if (errorCode == 0) {
                        log("getStationCategories -> onResponse -> Response Successful");
                        callback.onSuccess(categoriesResponse);
                    } else if (errorCode == 11
                            || errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("getStationCategories -> onResponse -> " + categoriesResponse.getErrorDescription());
                        callback.onError(categoriesResponse.getErrorDescription());
                    }
                } else {
                    log("getStationCategories -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<StationCategoriesResponse> call, Throwable t) {
                log("getStationCategories -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });

    }

    /**
     * Fetches private labels in the cached language. Only code 11 is an authentication error.
     */
    public static void getPrivateLabels(NetworkCallback callback) {
        MyApp.api.getPrivateLabels(appToken, language).enqueue(new Callback<PrivateLabelsResponse>() {
            @Override
            public void onResponse(Call<PrivateLabelsResponse> call,
                                   Response<PrivateLabelsResponse> response) {

                PrivateLabelsResponse privateLabelsResponse = response.body();
                if (privateLabelsResponse != null) {
                    int errorCode = privateLabelsResponse.getError();
                    if (errorCode == 0) {
                        log("getPrivateLabels -> onResponse -> Response Successful");
                        // The caller receives the label payload, not the whole response.
                        callback.onSuccess(privateLabelsResponse.getPrivateLabel());
                    } else if (errorCode == 11) {
                        callback.onAuthenticationError();
                    } else {
                        log("getPrivateLabels -> onResponse -> " + privateLabelsResponse.getErrorDescription());
                        callback.onError(privateLabelsResponse.getErrorDescription());
                    }
                } else {
                    log("getPrivateLabels -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<PrivateLabelsResponse> call, Throwable t) {
                log("getPrivateLabels -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });

    }

    /**
     * Fetches price list texts in the cached language. Only code 11 is an authentication error,
     * and the full response is passed on.
     */
    public static void getPriceListTexts(NetworkCallback callback) {
        MyApp.api.getPriceList(appToken, language)
                .enqueue(new Callback<GetPriceListTextsResponse>() {
                    @Override
                    public void onResponse(Call<GetPriceListTextsResponse> call,
                                           Response<GetPriceListTextsResponse> response) {

                        GetPriceListTextsResponse priceListTextsResponse = response.body();
                        if (priceListTextsResponse != null) {
                            int errorCode = priceListTextsResponse.getError();
                            if (errorCode == 0) {
                                log("getPriceListTexts -> onResponse -> Response Successful");
                                callback.onSuccess(priceListTextsResponse);
                            } else if (errorCode == 11) {
                                callback.onAuthenticationError();
                            } else {
                                log("getPriceListTexts -> onResponse -> " + priceListTextsResponse.getErrorDescription());
                                callback.onError(priceListTextsResponse.getErrorDescription());
                            }
                        } else {
                            log("getPriceListTexts -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetPriceListTextsResponse> call, Throwable t) {
                        log("getPriceListTexts -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Sends the action with a Base64 payload and the driver's auth token through MyApp.ituranApi.
     */
    public static void ituranAction(String authToken, String jasonBase64, String action, NetworkCallback callback) {
        MyApp.ituranApi.ituranAction(appToken, authToken, jasonBase64, action).enqueue(new Callback<IturanResponse>() {
            @Override
            public void onResponse(Call<IturanResponse> call, Response<IturanResponse> response) {
                IturanResponse ituranResponse = response.body();

                // A null body is checked first, so the code read below never runs on a missing
                // body.
                if (ituranResponse == null) {
                    log("ituranAction -> onFailure -> Response is null");
                    callback.onError("Response is null");
                    return;
                }

                // Success needs both an HTTP 2xx status and code 0. A parsed body with either
                // condition failing goes to onError with its description.
                if (response.isSuccessful() &&
                        ituranResponse.getError() == 0) {
                    log("ituranAction -> onSuccess. code: " + action);
                    // When action equals BleCommands.GET_CANBUS_DATA the caller gets the action
                    // string back; any other action yields the BLE auth value from the response.
                    callback.onSuccess(action.equals(BleCommands.GET_CANBUS_DATA) ?
                            action : ituranResponse.getBleAuth());
                } else {
                    log("ituranAction -> onFailure -> " + "Connection failed. error:" + ituranResponse.getErrorDescription());
                    callback.onError(ituranResponse.getErrorDescription());
                }
            }

            @Override
            public void onFailure(Call<IturanResponse> call, Throwable t) {
                log("ituranAction -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });

    }

    /**
     * Sends a diagnostic record to the server, tagged with the device name, SDK version, app
     * version and the session id from DriverSetting. callback may be null, as getSettings passes
     * it, and every callback call below is guarded.
     */
    public static void writeLog(String authToken, String action, int level, String shortMsg,
                                Object fullMsg, String request, NetworkCallback callback) {
        String deviceName = AppUtil.getDeviceName();
        String sdkVersion = "" + AppUtil.getSdkVersion();
        String appVersion = MyApp.appVersion;
        // getOrCreateInstance means a session id is available even if no driver settings were
        // loaded yet.
        String sessionId = DriverSetting.getOrCreateInstance().getAppSessionId();
        // Null becomes an empty string, so the request never carries a null auth token.
        authToken = authToken == null ? "" : authToken;

        // action gets an "-ANDROID" suffix, so getSettings is sent as getSettings-ANDROID. The
        // first message slot carries fullMsg followed by ", id: " and the session id; a null
        // fullMsg gives "null, id: " plus the id.
        MyApp.api.writeLog(appToken,
                authToken,
                action + "-ANDROID",
                level, fullMsg + ", id: " + sessionId,
                fullMsg,
                deviceName,
                "Android",
                sdkVersion,
                appVersion,
                request, language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {

                        if (response.body() != null) {
                            BaseResponseV2 baseResponse = response.body();
                            int code = baseResponse.getError();
                            if (code == 0) {
                                log("writeLog -> onResponse -> Response Successful");
                                if (callback != null) {
                                    callback.onSuccess(baseResponse);
                                }

                            } else if (code == 11) {
                                if (callback != null) {
                                    callback.onAuthenticationError();
                                }
                            } else {
                                log("writeLog -> Error ->" + baseResponse.getErrorDescription());
                                if (callback != null) {
                                    callback.onError(baseResponse.getErrorDescription());
                                }
                            }
                        } else {
                            log("writeLog -> onResponse -> Response is null");
                            if (callback != null) {
                                callback.onError(MyApp.generalErrorMessage);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                        log("writeLogMatchFace -> onFailure -> " + t.getMessage());
                        if (callback != null) {
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }
                });
    }

    /**
     * isFuture picks the parking-slots endpoint, which also takes the auth token; otherwise the
     * plain slots endpoint is called with the agreement id only.
     */
    public static void getAvailableSlots(boolean isFuture, String agreementId, String authToken, NetworkCallback callback) {
        Call<AvailableSlotsResponse> call;
        if (isFuture) {
            call = MyApp.api.getParkingAvailableSlots(appToken, agreementId, authToken);
        } else {
            call = MyApp.api.getAvailableSlots(appToken, agreementId);
        }

        call.enqueue(new Callback<AvailableSlotsResponse>() {
            @Override
            public void onResponse(Call<AvailableSlotsResponse> call, Response<AvailableSlotsResponse> response) {

                AvailableSlotsResponse availableTimesResponse = response.body();
                if (availableTimesResponse != null) {
                    int errorCode = availableTimesResponse.getError();
                    if (errorCode == 0) {
                        log("getAvailableSlots -> onResponse -> Response Successful");
                        // On success the caller receives the slot list from the response payload,
                        // not the response itself.
                        callback.onSuccess(availableTimesResponse.getRes().getAvailableSlots());
                    } else if (errorCode == 11
                            || errorCode == 700) {
                        callback.onAuthenticationError();
                    } else {
                        log("getAvailableSlots -> onResponse -> " + availableTimesResponse.getErrorDescription());
                        callback.onError(availableTimesResponse.getErrorDescription());
                    }
                } else {
                    log("getAvailableSlots -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<AvailableSlotsResponse> call, Throwable t) {
                log("getAvailableSlots -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });
    }

    /**
     * Lists alternative stations for an agreement, without a language.
     */
    public static void getAlternativeStations(String agreementId, NetworkCallback callback) {
        MyApp.api.getAlternativeStations(appToken, agreementId)
                .enqueue(new Callback<AlternativeStationsResponse>() {
                    @Override
                    public void onResponse(Call<AlternativeStationsResponse> call, Response<AlternativeStationsResponse> response) {

                        AlternativeStationsResponse stationsResponse = response.body();
                        if (stationsResponse != null) {
                            int errorCode = stationsResponse.getError();
                            if (errorCode == 0 ||
                                    errorCode == 701 ||
                                    errorCode == 702 ||
                                    errorCode == 703 ||
                                    errorCode == 711 ||
                                    errorCode == 712 ||
                                    errorCode == 721) {
                                log("getAlternativeStations -> onResponse -> Response Successful");
                                // Success accepts the sendFutureReservation code group and
                                // delivers only the station list.
                                callback.onSuccess(stationsResponse.getAlternativeStations());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("getAlternativeStations -> onResponse -> " + stationsResponse.getErrorDescription());
                                callback.onError(stationsResponse.getErrorDescription());
                            }
                        } else {
                            log("getAlternativeStations -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<AlternativeStationsResponse> call, Throwable t) {
                        log("getAlternativeStations -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Finds stations around a coordinate in the cached language. Only code 11 is an authentication
     * error, and the full response is passed on.
     */
    public static void getBuzzStations(double lat, double lng, NetworkCallback callback) {
        Call<BuzzStationsResponse> call = MyApp.api.getBuzzStations(appToken,
                lat, lng, language);

        call.enqueue(new Callback<BuzzStationsResponse>() {
            @Override
            public void onResponse(Call<BuzzStationsResponse> call, Response<BuzzStationsResponse> response) {


                BuzzStationsResponse buzzStationsResponse = response.body();
                if (buzzStationsResponse != null) {
                    int errorCode = buzzStationsResponse.getError();
                    if (errorCode == 0) {
                        log("getBuzzStations -> onResponse -> Response Successful:" + buzzStationsResponse);
                        callback.onSuccess(buzzStationsResponse);
                    } else if (errorCode == 11) {
                        callback.onAuthenticationError();
                    } else {
                        log("getBuzzStations -> Error ->" + buzzStationsResponse.getErrorDescription());
                        callback.onError(buzzStationsResponse.getErrorDescription());
                    }
                } else {
                    log("getBuzzStations -> onResponse -> Response is null");
                    callback.onError(MyApp.generalErrorMessage);
                }
            }

            @Override
            public void onFailure(Call<BuzzStationsResponse> call, Throwable t) {
                log("getBuzzStations -> onFailure -> " + t.getMessage());
                callback.onError(MyApp.generalErrorMessage);
            }
        });

    }

    /**
     * Requests walking directions with the given key and no appToken. Origin and destination are
     * sent as "lat,lng" text, so LatLng(32.1, 34.8) becomes "32.1,34.8"; Java's default double
     * formatting writes very small values in exponent form, such as 1.0E-4.
     */
    public static void getDirections(String key, LatLng origin, LatLng destination, NetworkCallback callback) {
        String originParam = origin.latitude + "," + origin.longitude;
        String destinationParam = destination.latitude + "," + destination.longitude;
        MyApp.api.getDirections(originParam, destinationParam, "walking", key)
                .enqueue(new Callback<DirectionsResponse>() {
                    @Override
                    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                        // A non-2xx reply or an empty body gives the same fixed error text.
                        if (response.body() != null && response.isSuccessful()) {
                            DirectionsResponse directionsResponse = response.body();
                            // The status string decides the outcome: "OK" goes to onSuccess, and
                            // any other status is itself passed as the error text.
                            if (directionsResponse.getStatus().equals("OK")) {
                                callback.onSuccess(directionsResponse);
                            } else {
                                callback.onError(directionsResponse.getStatus());
                            }
                        } else {
                            callback.onError("DirectionsResponse is Null");
                        }
                    }

                    @Override
                    public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Reverse-geocodes a coordinate, limited to administrative_area_level_2 results and region
     * "IL", without appToken. It uses the device's current language rather than the cached
     * language field.
     */
    public static void getLocation(String lat, String lng, NetworkCallback callback) {
        // The geocoding service expects "iw" for Hebrew.
        MyApp.api.getGeocode(lat, lng, "administrative_area_level_2", "IL",
                LocaleUtil.getCurrentLanguage().equals("he") ? "iw" : LocaleUtil.getCurrentLanguage())
                .enqueue(new Callback<LocationResponse>() {
                    @Override
                    public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
                        // Any parsed 2xx body goes to onSuccess; no status inside the body is
                        // checked here.
                        if (response.body() != null && response.isSuccessful()) {
                            LocationResponse locationResponse = response.body();
                            callback.onSuccess(locationResponse);
                        } else {
                            callback.onError("LocationResponse is Null");
                        }
                    }

                    @Override
                    public void onFailure(Call<LocationResponse> call, Throwable t) {
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Changes the customer name on a receipt for an agreement. There is no authentication branch,
     * so 11 and 700 reach onError with the description.
     */
    public static void changeReceiptName(String authToken, String agreementNumber,
                                         String receiptNumber, String newName, NetworkCallback callback) {
        MyApp.api.updateInvoiceCustomerDetails(appToken, authToken,
                agreementNumber, receiptNumber, newName, language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {
                        if (response.body() == null) {
                            log("changeReceiptName -> onResponse -> Response null");
                            callback.onError("Response body is null");
                        } else if (response.body().getError() != 0) {
                            log("changeReceiptName -> onResponse -> " + response.body().getErrorDescription());
                            callback.onError(response.body().getErrorDescription());
                        } else {
                            log("changeReceiptName -> onResponse -> Response Successful");
                            // On success the caller receives the Retrofit Response object itself,
                            // not its body.
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {

                        log("changeReceiptName -> onResponse -> " + t.getMessage());
                        // Transport failures pass the raw exception message.
                        callback.onError(t.getMessage());
                    }
                });
    }

    /**
     * Fetches a survey link for an agreement and app version. Only code 11 is an authentication
     * error.
     */
    public static void getSurveyUrl(String authToken, String agreementId,
                                    String appVersion, NetworkCallback callback) {
        MyApp.api.getSurvey(appToken, authToken, agreementId,
                appVersion, language)
                .enqueue(new Callback<SurveyResponse>() {
                    @Override
                    public void onResponse(Call<SurveyResponse> call, Response<SurveyResponse> response) {

                        SurveyResponse surveyResponse = response.body();
                        if (surveyResponse != null) {

                            int errorCode = surveyResponse.getError();
                            // Success needs code 0 and a survey object. Code 0 without one falls
                            // through to onError with the description, which may be empty for such
                            // a reply.
                            if (errorCode == 0 && surveyResponse.getSurveyUrl() != null) {
                                log("getSurveyUrl -> onResponse -> Response Successful");
                                // The caller receives only the URL string.
                                callback.onSuccess(surveyResponse.getSurveyUrl().getUrl());
                            } else if (errorCode == 11) {
                                callback.onAuthenticationError();
                            } else {
                                log("getSurveyUrl -> onResponse -> " + surveyResponse.getErrorDescription());
                                callback.onError(surveyResponse.getErrorDescription());
                            }
                        } else {
                            log("getSurveyUrl -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<SurveyResponse> call, Throwable t) {

                        log("getSurveyUrl -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Stores agreementNumber in scanId before sending, so getScanResult can use it later even if
     * this request fails. The value must be numeric for that later parse to succeed.
     */
    public static void getScanUrl(String authToken,
                                  String agreementNumber, NetworkCallback callback) {
        scanId = agreementNumber;
        MyApp.api.getScanUrl(appToken, authToken,
                agreementNumber, "Android", language)
                .enqueue(new Callback<GetScanUrl>() {
                    @Override
                    public void onResponse(Call<GetScanUrl> call, Response<GetScanUrl> response) {

                        GetScanUrl scanUrlResponse = response.body();
                        if (scanUrlResponse != null) {

                            int errorCode = scanUrlResponse.getError();
                            if (errorCode == 0) {
                                log("getScanUrl -> onResponse -> " + scanUrlResponse.getScanovateUrl().getUrl());
                                // On code 0 the caller receives the scan URL string. Only code 11
                                // is an authentication error, and transport failures pass the raw
                                // exception message.
                                callback.onSuccess(scanUrlResponse.getScanovateUrl().getUrl());
                            } else if (errorCode == 11) {
                                callback.onAuthenticationError();
                            } else {
                                log("getScanUrl -> onResponse -> " + scanUrlResponse.getErrorDescription());
                                callback.onError(scanUrlResponse.getErrorDescription());
                            }
                        } else {
                            log("getScanUrl -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetScanUrl> call, Throwable t) {

                        log("getScanUrl -> onFailure -> " + t.getMessage());
                        callback.onError(t.getMessage());
                    }
                });
    }

    /**
     * Must follow getScanUrl, because the scan id comes from scanId, not from a parameter. The
     * default "0" is sent if getScanUrl never ran, and a non-numeric stored value throws
     * NumberFormatException before any request.
     */
    public static void getScanResult(String agreementId, NetworkCallback callback) {
        MyApp.api.getScanResults(appToken, Integer.parseInt(scanId),
                agreementId, language)
                .enqueue(new Callback<ScanResponse>() {
                    @Override
                    public void onResponse(Call<ScanResponse> call, Response<ScanResponse> response) {

                        ScanResponse scanResponse = response.body();
                        if (scanResponse != null) {

                            int errorCode = scanResponse.getError();
                            if (errorCode == 0) {
                                // The nested getters used for logging can throw when part of the
                                // result is missing. Any exception raised in this block, including
                                // one thrown inside onSuccess, goes to onError with its message.
                                try {
                                    ScanovateResult result = scanResponse.getScanovateResult();
                                    log("getScanResult -> onResponse -> " +
                                            (result.getData().getResult().getOcr() != null ?
                                                    result.getData().getResult().getOcr().getSuccess() : "null"));
                                    callback.onSuccess(result);
                                } catch (Exception e) {
                                    callback.onError(e.getMessage());
                                }

                            } else if (errorCode == 11) {
                                callback.onAuthenticationError();
                            } else {
                                log("getScanResult -> onResponse -> " + scanResponse.getErrorDescription());
                                callback.onError(scanResponse.getErrorDescription());
                            }
                        } else {
                            // With no body, the HTTP status code is logged and the raw HTTP reason
                            // phrase is passed as the error, not the general message.
                            log("getScanResult -> onResponse -> " + response.raw().code());
                            callback.onError(response.raw().message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ScanResponse> call, Throwable t) {

                        log("getScanUrl -> onFailure -> " + t.getMessage());
                        // Transport failures pass the raw exception message.
                        callback.onError(t.getMessage());
                    }
                });
    }

    /**
     * Checks parking at a coordinate for a parking code and voucher. Only a null body and a
     * nonzero code are errors; there is no authentication branch.
     */
    public static void checkParking(String lat, String lng, String parkingCode,
                                    String voucherId, String authToken, NetworkCallback callback) {
        MyApp.api.checkParking(appToken, lat, lng, parkingCode, voucherId, authToken)
                .enqueue(new Callback<IturanResponse>() {
                    @Override
                    public void onResponse(Call<IturanResponse> call, Response<IturanResponse> response) {
                        IturanResponse parkChargeResponse = response.body();

                        if (parkChargeResponse == null) {
                            log("checkParking -> onFailure -> " + "Response is null");
                            callback.onError("Response is null");
                            return;
                        }

                        if (parkChargeResponse.getError() != 0) {
                            log("checkParking -> onFailure");
                            // The error text joins code and description with a colon: code 5 with
                            // description Closed becomes "5:Closed".
                            callback.onError(parkChargeResponse.getError()
                                    + ":" + parkChargeResponse.getErrorDescription());
                            return;
                        }

                        log("checkParking -> onSuccess");
                        // The caller gets the full response, from which it can read whatever
                        // parking data the endpoint returns.
                        callback.onSuccess(parkChargeResponse);
                    }

                    @Override
                    public void onFailure(Call<IturanResponse> call, Throwable t) {
                        log("checkParking -> onFailure -> " + t.getMessage());
                        callback.onError(t.getMessage());
                    }
                });
    }


    /**
     * Closes the agreement through the Ituran route with the location, device, start time, warning
     * number, balance and voucher ids, and a Base64 payload.
     */
    public static void closeIturan(String authToken, String lat, String lng, String device, String startDatetime,
                                   String warningNumber, String balanceId, String voucherId,
                                   String jasonBase64, String action, NetworkCallback callback) {
        // && binds tighter than ?:, so byBuzz is 0 only when both balanceId and voucherId are
        // non-null; one null id is enough to send 1.
        int byBuzz = balanceId != null &&
                voucherId != null ? 0 : 1;

        MyApp.api.closeAgreementIturan(appToken,
                lat, authToken, lng, device, startDatetime,
                warningNumber, balanceId, voucherId, byBuzz, jasonBase64, action)
                .enqueue(new Callback<CloseAgreementResponse>() {
                    @Override
                    public void onResponse(Call<CloseAgreementResponse> call,
                                           Response<CloseAgreementResponse> response) {
                        CloseAgreementResponse closeResponse = response.body();

                        if (closeResponse == null) {
                            log("closeIturan -> onFailure -> " + "Response is null");
                            callback.onError("Response is null");
                            return;
                        }

                        // Any nonzero code, 11 included, is a plain error here.
                        if (closeResponse.getError() != 0) {
                            log("closeIturan -> onFailure");
                            callback.onError(closeResponse.getErrorDescription());
                            return;
                        }

                        // On success the caller gets the full response, including the price that
                        // was just logged.
                        log("closeIturan -> onSuccess. price:" + closeResponse.getPrice());
                        callback.onSuccess(closeResponse);
                    }

                    @Override
                    public void onFailure(Call<CloseAgreementResponse> call, Throwable t) {
                        log("authIturan -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Requests BLE authorisation for an agreement. Success needs an HTTP 2xx status and code 0,
     * and yields only the BLE auth value.
     */
    public static void authIturanViaPositive(String agreementId,
                                             String authToken, NetworkCallback callback) {
        MyApp.api.ituranBleAuth(appToken, agreementId, authToken)
                .enqueue(new Callback<IturanResponse>() {
                    @Override
                    public void onResponse(Call<IturanResponse> call, Response<IturanResponse> response) {
                        IturanResponse ituranResponse = response.body();

                        if (ituranResponse == null) {
                            log("authIturanViaPositive -> onFailure -> " + "Response is null");
                            callback.onError("Response is null");
                            return;
                        }

                        if (response.isSuccessful() &&
                                ituranResponse.getError() == 0) {
                            log("authIturanViaPositive -> onSuccess");
                            callback.onSuccess(ituranResponse.getBleAuth());
                        } else {
                            log("authIturanViaPositive -> onFailure -> " + ituranResponse.getErrorDescription()
                                    + ", error number:" + ituranResponse.getError());
                            // The error text carries both parts: description Denied with code 3
                            // becomes "BleAuth error:Denied, error number:3".
                            callback.onError("BleAuth error:" +
                                    ituranResponse.getErrorDescription() + ", error number:" +
                                    ituranResponse.getError());
                        }
                    }

                    @Override
                    public void onFailure(Call<IturanResponse> call, Throwable t) {
                        log("authIturanViaPositive -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Joins the waiting list for the given slots with platform "Android". timeSlots is passed
     * through as a list for Retrofit to encode.
     */
    public static void addToWaitingList(String availableSlots, List<String> timeSlots,
                                        String authToken, NetworkCallback callback) {
        MyApp.api.addToWaitingList(appToken, availableSlots, timeSlots, authToken, "Android", language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {
                        BaseResponseV2 addToListResponse = response.body();
                        if (addToListResponse != null) {
                            int errorCode = addToListResponse.getError();
                            if (errorCode == 0) {
                                log("addToWaitingList -> onResponse -> Response Successful");
                                callback.onSuccess(response.body());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("addToWaitingList -> Error ->" + addToListResponse.getErrorDescription());
                                callback.onError(addToListResponse.getErrorDescription());
                            }
                        } else {
                            log("addToWaitingList -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                        log("addToWaitingList -> onResponse -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Updates the push token stored for an agreement. Only code 0 is success, and the full
     * response is passed on.
     */
    public static void sendPushToken(String agreementId, String firebaseId,
                                     String authToken, NetworkCallback callback) {
        MyApp.api.updatePushToken(appToken, agreementId, firebaseId, authToken, language)
                .enqueue(new Callback<BaseResponseV2>() {
                    @Override
                    public void onResponse(Call<BaseResponseV2> call, Response<BaseResponseV2> response) {
                        BaseResponseV2 pushTokenResponse = response.body();
                        if (pushTokenResponse != null) {
                            int errorCode = pushTokenResponse.getError();
                            if (errorCode == 0) {
                                log("sendPushToken -> onResponse -> Response Successful");
                                callback.onSuccess(pushTokenResponse);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("sendPushToken -> onResponse -> " + pushTokenResponse.getErrorDescription());
                                callback.onError(pushTokenResponse.getErrorDescription());
                            }
                        } else {
                            log("sendPushToken -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                        log("sendPushToken -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Fetches the payment for an agreement with the driver's auth token.
     */
    public static void fetchPayment(String agreementId, String authToken, NetworkCallback callback) {
        MyApp.api.fetchPayment(appToken, agreementId, authToken, language)
                .enqueue(new Callback<FetchPaymentResponse>() {
                    @Override
                    public void onResponse(Call<FetchPaymentResponse> call, Response<FetchPaymentResponse> response) {
                        FetchPaymentResponse fetchPaymentResponse = response.body();
                        if (fetchPaymentResponse != null) {
                            int errorCode = fetchPaymentResponse.getError();
                            if (errorCode == 0) {
                                log("fetchPayment -> onResponse -> Response Successful");
                                // On code 0 the caller receives the payment object read from the
                                // response payload.
                                callback.onSuccess(response.body().getRes().getPayment());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("fetchPayment -> Error ->" + fetchPaymentResponse.getErrorDescription());
                                callback.onError(fetchPaymentResponse.getErrorDescription());
                            }
                        } else {
                            log("fetchPayment -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<FetchPaymentResponse> call, Throwable t) {
                        log("fetchPayment -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Fetches the rental status of an agreement with no auth token.
     */
    public static void getRentalStatus(String agreementId, NetworkCallback callback) {
        MyApp.api.getRentalStatus(
                appToken, agreementId, language)
                .enqueue(new Callback<RentalStatusResponse>() {
                    @Override
                    public void onResponse(Call<RentalStatusResponse> call, Response<RentalStatusResponse> response) {
                        RentalStatusResponse rentalStatusResponse = response.body();
                        if (rentalStatusResponse != null) {
                            int errorCode = rentalStatusResponse.getError();
                            if (errorCode == 0) {
                                // The success log reads the status from the response before the
                                // full body is passed on.
                                log("getRentalStatus -> onResponse -> Response Successful. Rental status: " +
                                        rentalStatusResponse.getRentalStatus().getStatus());
                                callback.onSuccess(response.body());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("getRentalStatus -> Error ->" + rentalStatusResponse.getErrorDescription());
                                callback.onError(rentalStatusResponse.getErrorDescription());
                            }
                        } else {
                            log("getRentalStatus -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<RentalStatusResponse> call, Throwable t) {
                        log("getRentalStatus -> onFailure -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Files an accident report. Every field, including files, is sent as a string exactly as
     * given, with the driver's auth token and no language.
     */
    public static void addAccidentData(String inputImei, String accidentLocation, String latitude,
                                       String longitude, String agreementId,
                                       String files, String accidentDescription,
                                       String mobileType, String carCollision, String friendMobile,
                                       String accidentDate, String accidentAddress,
                                       String unknownCollisionRemoved, String unknownCollisionRemovedName,
                                       String weatherConditions, String glass, String lightning,
                                       String roadCondition, String streetConditions,
                                       String signs, String authToken, NetworkCallback callback) {
        MyApp.api.reportAccident(appToken, inputImei, accidentLocation, latitude,
                longitude, agreementId, files, accidentDescription,
                mobileType, carCollision, friendMobile, accidentDate,
                accidentAddress, unknownCollisionRemoved, unknownCollisionRemovedName,
                weatherConditions, glass, lightning, roadCondition, streetConditions,
                signs, authToken)
                .enqueue(new Callback<GetCheckAccidentDate>() {

                    @Override
                    public void onResponse(Call<GetCheckAccidentDate> call, Response<GetCheckAccidentDate> response) {
                        // The reply reuses the GetCheckAccidentDate type, and on code 0 the caller
                        // receives it whole.
                        GetCheckAccidentDate checkAccidentDateResponse = response.body();
                        if (checkAccidentDateResponse != null) {
                            int errorCode = checkAccidentDateResponse.getError();
                            if (errorCode == 0) {
                                log("addAccidentData -> onResponse -> Response Successful");
                                callback.onSuccess(checkAccidentDateResponse);
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("addAccidentData -> Error ->" + checkAccidentDateResponse.getErrorDescription());
                                callback.onError(checkAccidentDateResponse.getErrorDescription());
                            }
                        } else {
                            log("addAccidentData -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetCheckAccidentDate> call, Throwable t) {

                        log("addAccidentData -> onResponse -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }

    /**
     * Uploads one accident file as a string, with its type, for an agreement; no auth token or
     * language is sent.
     */
    public static void accidentFile(String image, String type, String agreementId, NetworkCallback callback) {
        MyApp.api.uploadAccidentFile(appToken,
                image, type, agreementId)
                .enqueue(new Callback<GetCheckAccidentDate>() {
                    @Override
                    public void onResponse(Call<GetCheckAccidentDate> call, Response<GetCheckAccidentDate> response) {
                        // Only the shared code and description are read, so the body is handled
                        // through its BaseResponseV2 type while the full response still goes to
                        // onSuccess.
                        BaseResponseV2 accidentFileResponse = response.body();
                        if (accidentFileResponse != null) {
                            int errorCode = accidentFileResponse.getError();
                            if (errorCode == 0) {
                                log("accidentFile -> onResponse -> Response Successful");
                                callback.onSuccess(response.body());
                            } else if (errorCode == 11
                                    || errorCode == 700) {
                                callback.onAuthenticationError();
                            } else {
                                log("accidentFile -> Error ->" + accidentFileResponse.getErrorDescription());
                                callback.onError(accidentFileResponse.getErrorDescription());
                            }
                        } else {
                            log("accidentFile -> onResponse -> Response is null");
                            callback.onError(MyApp.generalErrorMessage);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetCheckAccidentDate> call, Throwable t) {

                        log("accidentFile -> onResponse -> " + t.getMessage());
                        callback.onError(MyApp.generalErrorMessage);
                    }
                });
    }
}
