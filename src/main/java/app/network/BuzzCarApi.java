/*
 * Declares the app's HTTP endpoints as a Retrofit service interface; Retrofit generates the
 * implementation at runtime, and the interface holds no state of its own. Each method builds a
 * Call that sends nothing until the caller runs execute() or enqueue(), and a Call can run only
 * once, so a retry needs clone(). All methods except getConfig and the two map lookups take an
 * authorization header from the caller. Most send their arguments as a form-encoded body, and the
 * converter registered on the Retrofit instance turns the reply into the declared response type.
 */
package app.network;

import com.priberia.buzz_car.network.server.responses.base.BaseResponseV2;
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

import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

import retrofit2.Call;

public interface BuzzCarApi {
    // Authentication
    @FormUrlEncoded
    @POST("carshare-app/sendOTP")
    Call<SendOTPResponse> sendOtp(@Header("authorization") String authorization, 
                                  @Field("phone") String phone, 
                                  @Field("email") String email, 
                                  @Field("foreign") int foreign, 
                                  @Field("platform") String platform, 
                                  @Field("language") String language);

    /**
     * Checks a one-time code: OTPToken and OTPCode go with the phone and email that identify the
     * user. registeredUser is a primitive int, so it cannot be omitted and is sent as decimal
     * text, for example 1 as "1". validateUserOtp below returns the same ValidateOTPResponse but
     * identifies the user by user_id.
     */
    @FormUrlEncoded
    @POST("carshare-app/validateOTP")
    Call<ValidateOTPResponse> validateOtp(@Header("authorization") String authorization, 
                                         @Field("OTPToken") String token, 
                                         @Field("OTPCode") String code, 
                                         @Field("phone") String phone, 
                                         @Field("email") String email, 
                                         @Field("registeredUser") int registeredUser, 
                                         @Field("language") String language);

    /**
     * Same check as validateOtp, but keyed by the user_id field instead of phone and email.
     * Neither registeredUser nor an explicit OTP request is part of this body, so the caller must
     * already hold the token and code.
     */
    @FormUrlEncoded
    @POST("carshare-app/validateOTPUserId")
    Call<ValidateOTPResponse> validateUserOtp(@Header("authorization") String authorization, 
                                             @Field("user_id") String userId, 
                                             @Field("OTPToken") String token, 
                                             @Field("OTPCode") String code, 
                                             @Field("language") String language);

    /**
     * The user id travels in the path, so Retrofit percent-encodes it as a path segment; a '/'
     * inside it becomes %2F instead of adding a segment. The reply shares SendOTPResponse with
     * sendOtp, so code that handles one reply type can handle both.
     */
    @FormUrlEncoded
    @POST("carshare-app/drivers/renewUserId/{userId}")
    Call<SendOTPResponse> renewUserId(@Header("authorization") String authorization, 
                                      @Path("userId") String userId, 
                                      @Field("platform") String platform, 
                                      @Field("language") String language);

    /**
     * foreign is an int here but a String in signUp. On the wire both look the same: int 1 and
     * String "1" both produce foreign=1, so the difference only matters to Java callers. All
     * identity values are Strings, and their formats are left to the caller.
     */
    @FormUrlEncoded
    @POST("carshare-app/login")
    Call<SignInResponse> signIn(@Header("authorization") String authorization, 
                               @Field("IdType") String idType, 
                               @Field("IdNumber") String idNumber, 
                               @Field("DrivingLicense") String drivingLicense, 
                               @Field("BirthDate") String birthDate, 
                               @Field("foreign") int foreign, 
                               @Field("platform") String platform, 
                               @Field("language") String language);

    /**
     * Takes 27 positional parameters, and most are Strings, so swapping two adjacent arguments
     * still compiles and silently sends values under the wrong keys. FaceVerificationScore is a
     * double rendered by String.valueOf, for example 0.87 as "0.87". A very small value can come
     * out in exponent form, such as 1.0E-4. The Java parameter uuid is sent as uuid_token. Null
     * Strings are dropped from the body, not sent empty.
     */
    @FormUrlEncoded
    @POST("carshare-app/drivers/create")
    Call<SignUpResponse> signUp(@Header("authorization") String authorization,
                               @Field("IdType") String idType,
                               @Field("foreign") String foreign,
                               @Field("IdNumber") String idNumber,
                               @Field("FirstName") String firstName,
                               @Field("LastName") String lastName,
                               @Field("AddressStreetAndNumber") String addressStreetAndNumber,
                               @Field("AddressCity") String addressCity,
                               @Field("AddressCountryCode") String addressCountryCode,
                               @Field("CellularPhone") String cellularPhone,
                               @Field("HomePhone") String homePhone,
                               @Field("DrivingLicense") String drivingLicense,
                               @Field("DrivingLicenseCountry") String drivingLicenseCountry,
                               @Field("DrivingLicenseExpireDate") String drivingLicenseExpireDate,
                               @Field("BirthDate") String birthDate,
                               @Field("DriverMail") String driverMail,
                               @Field("LicenseIssueYear") String licenseIssueYear,
                               @Field("AllowInvoiceMail") int allowInvoiceMail,
                               @Field("AllowCommercialMail") int allowCommercialMail,
                               @Field("SignedContractVersion") String signedContractVersion,
                               @Field("FaceVerificationScore") double faceVerificationScore,
                               @Field("PassportCountryCode") String passportCountryCode,
                               @Field("PassportExpireDate") String passportExpireDate,
                               @Field("aid") String aid,
                               @Field("uuid_token") String uuid,
                               @Field("otp_uuid_token") String otp_uuid_token,
                               @Field("language") String language);

    // User Profile
    @FormUrlEncoded
    @POST("carshare-app/drivers/{userId}")
    Call<GetUserResponse> getUser(@Header("authorization") String authorization, 
                                  @Path("userId") String userId, 
                                  @Field("aid") String aid, 
                                  @Field("language") String language);

    /**
     * Uses the same path as getUser, which is a POST; only the HTTP method tells the two apart.
     * Several Java names differ from the keys they fill: address goes to AddressStreetAndNumber,
     * city to AddressCity, email to DriverMail and phone to CellularPhone.
     */
    @FormUrlEncoded
    @PUT("carshare-app/drivers/{userId}")
    Call<UpdateProfileResponse> updateProfile(@Header("authorization") String authorization, 
                                              @Path("userId") String userId, 
                                              @Field("FirstName") String firstName, 
                                              @Field("LastName") String lastName, 
                                              @Field("AddressStreetAndNumber") String address, 
                                              @Field("AddressCity") String city, 
                                              @Field("DriverMail") String email, 
                                              @Field("CellularPhone") String phone, 
                                              @Field("language") String language);

    /**
     * Form encoding percent-escapes the DocumentUrl value. Characters such as '+', '/' and '=' are
     * escaped, so "a+b" travels as "a%2Bb", and a large payload grows the body accordingly. The
     * driver is named by driverIdNumber and driverToken fields, not by a path segment.
     */
    @FormUrlEncoded
    @PUT("carshare-app/drivers/base64/putDocument")
    Call<UpdateImageResponse> uploadDriverDocument(@Header("authorization") String authorization,
                                                   @Field("driverIdNumber") String driverIdNumber,
                                                   @Field("driverToken") String driverToken,
                                                   @Field("DocumentType") String documentType,
                                                   @Field("DocumentUrl") String documentUrl,
                                                   @Field("language") String language);

    /**
     * The user id is a body field, not a path segment, and the reply is the generic
     * BaseResponseV2. A null userId is dropped from the body, so the request would go out without
     * it.
     */
    @FormUrlEncoded
    @POST("carshare-app/deleteUserReq")
    Call<BaseResponseV2> deleteUser(@Header("authorization") String authorization,
                                   @Field("userId") String userId,
                                   @Field("language") String language);

    /**
     * Sends 22 String fields, one of them numberOfFiles. A count of three must be passed as "3".
     * Keys must match the server byte for byte, including spellings and case as written, such as
     * demageDescriptionthirdParty and anotherDriverID. The path's trailing slash is sent as
     * written. uploadAccidentFile uses the same uniqueFromApp key.
     */
    @FormUrlEncoded
    @POST("carshare-app/addAccidentData/")
    Call<GetCheckAccidentDate> reportAccident(@Header("authorization") String authorization,
                                             @Field("uniqueFromApp") String uniqueFromApp,
                                             @Field("userId") String userId,
                                             @Field("accidentDate") String accidentDate,
                                             @Field("addressEvent") String addressEvent,
                                             @Field("accidentType") String accidentType,
                                             @Field("driverTokenAccident") String driverTokenAccident,
                                             @Field("anotherDriverFirstName") String anotherDriverFirstName,
                                             @Field("anotherDriverLastName") String anotherDriverLastName,
                                             @Field("anotherDriverPhoneNumber") String anotherDriverPhoneNumber,
                                             @Field("anotherDriverID") String anotherDriverID,
                                             @Field("anotherDriverLicenseID") String anotherDriverLicenseID,
                                             @Field("anotherDriverBirthday") String anotherDriverBirthday,
                                             @Field("anotherDriverDrivingLicenseExpireDate") String anotherDriverDrivingLicenseExpireDate,
                                             @Field("anotherDriverAddress") String anotherDriverAddress,
                                             @Field("anotherDriverLicenseIssueYear") String anotherDriverLicenseIssueYear,
                                             @Field("thirdPartyDriverPhone") String thirdPartyDriverPhone,
                                             @Field("thirdPartyCarNum") String thirdPartyCarNum,
                                             @Field("accidentDescription") String accidentDescription,
                                             @Field("demageDescriptionShareCar") String demageDescriptionShareCar,
                                             @Field("demageDescriptionthirdParty") String demageDescriptionthirdParty,
                                             @Field("numberOfFiles") String numberOfFiles);

    /**
     * Returns GetCheckAccidentDate, the same type as reportAccident and uploadAccidentFile, so one
     * reply handler can serve all three. The date goes as a caller-formatted String, and the
     * driver is named by driverTokenReport.
     */
    @FormUrlEncoded
    @POST("carshare-app/checkAccidentDate/")
    Call<GetCheckAccidentDate> checkAccidentDate(@Header("authorization") String authorization,
                                                @Field("driverTokenReport") String driverTokenReport,
                                                @Field("accidentDate") String accidentDate);

    /**
     * Sends one named file's content per call, tagged with uniqueFromApp and nameOfFile.
     * DocumentUrl is form-encoded like any other field, so its size adds straight to the request
     * body. The trailing slash in the path is sent as written.
     */
    @FormUrlEncoded
    @POST("carshare-app/accidentFile/")
    Call<GetCheckAccidentDate> uploadAccidentFile(@Header("authorization") String authorization,
                                                 @Field("uniqueFromApp") String uniqueFromApp,
                                                 @Field("nameOfFile") String nameOfFile,
                                                 @Field("DocumentUrl") String documentUrl);

    /**
     * deviceType is free text chosen by the caller. A null pushToken is omitted rather than sent
     * empty, so the server receives no pushToken key at all.
     */
    @FormUrlEncoded
    @POST("carshare-app/updatePushToken")
    Call<BaseResponseV2> updatePushToken(@Header("authorization") String authorization,
                                        @Field("userId") String userId,
                                        @Field("pushToken") String pushToken,
                                        @Field("deviceType") String deviceType,
                                        @Field("language") String language);

    /**
     * Uses user_id with an underscore, while updatePushToken just above uses userId. Swapping
     * these keys would send the value under a name the endpoint does not read.
     */
    @FormUrlEncoded
    @POST("carshare-app/drivers/friends/friendsReferral")
    Call<BaseResponseV2> referFriend(@Header("authorization") String authorization,
                                    @Field("user_id") String userId,
                                    @Field("FriendName") String friendName,
                                    @Field("FriendCellularPhone") String friendPhone,
                                    @Field("language") String language);

    /**
     * Sends 20 card and transaction values as form fields in the body. Amount is a String, so its
     * formatting is up to the caller, for example "12.50" is sent exactly as typed. VoucherId and
     * CheckOnly are primitive ints and are always present, for example 0 becomes "0". bookCar, by
     * contrast, takes VoucherId as a String.
     */
    @FormUrlEncoded
    @POST("carshare-app/drivers/{userId}/CardDetails")
    Call<UpdatePaymentDetailsResponse> updateCardDetails(@Header("authorization") String authorization,
                                                        @Path("userId") String userId,
                                                        @Field("Currency") String currency,
                                                        @Field("CreditCardToken") String creditCardToken,
                                                        @Field("Amount") String amount,
                                                        @Field("IsForeignCard") String isForeignCard,
                                                        @Field("TransactionType") String transactionType,
                                                        @Field("ConfirmationId") String confirmationId,
                                                        @Field("ValidDate") String validDate,
                                                        @Field("VoucherId") int voucherId,
                                                        @Field("DealType") String dealType,
                                                        @Field("Cvv") String cvv,
                                                        @Field("IdCard") String idCard,
                                                        @Field("CgIdentifier") String cgIdentifier,
                                                        @Field("CreditCompany") String creditCompany,
                                                        @Field("Terminal") String terminal,
                                                        @Field("CardBrand") String cardBrand,
                                                        @Field("IssueBy") String issueBy,
                                                        @Field("CheckOnly") int checkOnly,
                                                        @Field("language") String language);

    /**
     * Path order is CardDetails/{userId}, the reverse of updateCardDetails' {userId}/CardDetails.
     * Swapping the two templates would hit a different route.
     */
    @FormUrlEncoded
    @POST("carshare-app/drivers/CardDetails/{userId}")
    Call<GetPaymentDetailsResponse> getCardDetails(@Header("authorization") String authorization,
                                                  @Path("userId") String userId,
                                                  @Field("language") String language);

    // Car Rental
    @FormUrlEncoded
    @POST("carshare-app/cars/{licenseId}")
    Call<BookingCarResponse> bookCar(@Header("authorization") String authorization, 
                                       @Path("licenseId") String licenseId,
                                       @Field("userId") String userId, 
                                       @Field("carInfo") String carInfo,
                                       @Field("VoucherId") String voucherId,
                                       @Field("reservation_id") String reservationId,
                                       @Field("appVersion") String appVersion,
                                       @Field("language") String language);
    
    // Same endpoint as bookCar, additionally sending ReserveEndDate
    @FormUrlEncoded
    @POST("carshare-app/cars/{licenseId}")
    Call<BookingCarResponse> bookCarWithReservation(@Header("authorization") String authorization, 
                                                   @Path("licenseId") String licenseId,
                                                   @Field("userId") String userId, 
                                                   @Field("carInfo") String carInfo,
                                                   @Field("VoucherId") String voucherId,
                                                   @Field("ReserveEndDate") String reserveEndDate,
                                                   @Field("reservation_id") String reservationId,
                                                   @Field("appVersion") String appVersion,
                                                   @Field("language") String language);

    /**
     * Opens a contract from a reservation. The key is ReservationId in capital case, while bookCar
     * sends reservation_id. The otp_uuid_token key also appears in signUp's body.
     */
    @FormUrlEncoded
    @POST("carshare-app/openContract")
    Call<StartAgreementResponse> startAgreement(@Header("authorization") String authorization,
                                                  @Field("ReservationId") String reservationId, 
                                                  @Field("userId") String userId,
                                                  @Field("otp_uuid_token") String otp_uuid_token,
                                                  @Field("language") String language);

    /**
     * Coordinates are Strings, so their precision and decimal separator are whatever the caller
     * formats. ignorelocation is all lower case here, but closeAgreementIturan spells it
     * ignoreLocation. Being a primitive int, it is always sent. The reply type is shared with
     * closeAgreementIturan.
     */
    @FormUrlEncoded
    @POST("carshare-app/agreements/{AgreementId}/close")
    Call<CloseAgreementResponse> closeAgreement(@Header("authorization") String authorization, 
                                              @Path("AgreementId") String agreementId,
                                              @Field("stationCode") String stationCode, 
                                              @Field("userId") String userId,
                                              @Field("skipNfc") String skipNfc, 
                                              @Field("voucher") String voucher,
                                              @Field("couponCode") String couponCode, 
                                              @Field("latitudeCell") String latitudeCell, 
                                              @Field("longitudeCell") String longitudeCell, 
                                              @Field("ignorelocation") int ignorelocation,
                                              @Field("language") String language);

    /**
     * Posts only userId and language. The result is a RentalStatusResponse whose fields are
     * defined by that response class, not here.
     */
    @FormUrlEncoded
    @POST("carshare-app/rentalStatus")
    Call<RentalStatusResponse> getRentalStatus(@Header("authorization") String authorization,
                                              @Field("userId") String userId,
                                              @Field("language") String language);

    // Reservations
    @FormUrlEncoded
    @POST("carshare-app/reservations")
    Call<SendFutureReservationsResponse> createReservation(@Header("authorization") String authorization,
                                                          @Field("userId") String userId,
                                                          @Field("ParkingStationCode") String parkingStationCode,
                                                          @Field("CarGroupName") String carGroupName,
                                                          @Field("StartDate") String startDate,
                                                          @Field("EndDate") String endDate,
                                                          @Field("VoucherId") String voucherId,
                                                          @Field("ArrivalSource") String arrivalSource);

    /**
     * Retrofit binds arguments by annotation, not position. Yet callers pass values positionally,
     * userId before reservationId. Passing them in the other order compiles and puts the user id
     * in the path. No language field is sent, matching createReservation.
     */
    @FormUrlEncoded
    @PUT("carshare-app/reservations/{reservationId}/period")
    Call<SendFutureReservationsResponse> updateReservationPeriod(@Header("authorization") String authorization,
                                                                 @Field("userId") String userId,
                                                                 @Path("reservationId") String reservationId,
                                                                 @Field("StartDate") String startDate,
                                                                 @Field("EndDate") String endDate);

    /**
     * The reservation id is a path segment, so a '/' in it is encoded as %2F. The path verb is
     * cancelReservations in the plural, unlike the reservations/{reservationId}/period route.
     */
    @FormUrlEncoded
    @POST("carshare-app/cancelReservations/{reservationId}")
    Call<BaseResponseV2> cancelReservation(@Header("authorization") String authorization,
                                          @Path("reservationId") String reservationId,
                                          @Field("userId") String userId,
                                          @Field("language") String language);

    @POST("carshare-app/reservations/{ReservationId}/availableSlots")
    Call<AvailableSlotsResponse> getAvailableSlots(@Header("authorization") String authorization,
                                                  @Path("ReservationId") String reservationId);

    @FormUrlEncoded
    @POST("carshare-app/drivers/{userId}/getDriverFutureReservations")
    Call<FutureReservationResponse> getDriverFutureReservations(@Header("authorization") String authorization,
                                                               @Path("userId") String userId,
                                                               @Field("userId") String userId2);

    /**
     * Sends only a station code. ParkingStationCode is a body field here, but a path segment in
     * getParkingAvailableSlots.
     */
    @FormUrlEncoded
    @POST("carshare-app/parkings/closestReturnDate")
    Call<ClosestReturnDateResponse> getClosestReturnDate(@Header("authorization") String authorization,
                                                        @Field("ParkingStationCode") String parkingStationCode);

    /**
     * Start and end dates are caller-formatted Strings. Any null among the six values is dropped
     * from the body, so the server sees a shorter request, not empty keys.
     */
    @FormUrlEncoded
    @POST("carshare-app/parkings/availability")
    Call<FutureAvailabilityResponse> getFutureAvailability(@Header("authorization") String authorization,
                                                          @Field("userId") String userId,
                                                          @Field("ParkingStationCode") String parkingStationCode,
                                                          @Field("ReserveStartDate") String reserveStartDate,
                                                          @Field("ReserveEndDate") String reserveEndDate,
                                                          @Field("CityCode") String cityCode,
                                                          @Field("CarGroupName") String carGroupName);

    /**
     * The station code becomes a path segment and is percent-encoded. The car group name goes in
     * the form body. Because the route has a body field, it needs the form annotation, unlike
     * getAvailableSlots.
     */
    @FormUrlEncoded
    @POST("carshare-app/parkings/{ParkingStationCode}/availableSlots")
    Call<AvailableSlotsResponse> getParkingAvailableSlots(@Header("authorization") String authorization,
                                                         @Path("ParkingStationCode") String parkingStationCode,
                                                         @Field("CarGroupName") String carGroupName);

    // Agreements
    @FormUrlEncoded
    @POST("carshare-app/invoices/{fromDate}/{toDate}/{driverOrCompany}/{userId}")
    Call<ReceiptHistoryResponse> getReceiptHistory(@Header("authorization") String authorization, 
                                                    @Path("fromDate") String fromDate, 
                                                    @Path("toDate") String toDate,
                                                    @Path("driverOrCompany") String driverOrCompany,
                                                    @Path("userId") String userId,
                                                    @Field("language") String language);

    /**
     * A GET with no body, so both the agreement id and the driver token appear in the URL path. A
     * null for either throws when the request is built.
     */
    @GET("carshare-app/agreements/{AgreementId}/lastReturnDate/{driverToken}")
    Call<LastReturnDateResponse> getLastReturnDate(@Header("authorization") String authorization,
                                                    @Path("AgreementId") String agreementId,
                                                    @Path("driverToken") String driverToken);

    /**
     * The path ends in a slash, sent as written. Returns the same response type as
     * createReservation and reportLateReturn.
     */
    @FormUrlEncoded
    @PUT("carshare-app/agreements/{AgreementId}/returnDate/")
    Call<SendFutureReservationsResponse> updateReturnDate(@Header("authorization") String authorization,
                                                         @Path("AgreementId") String agreementId,
                                                         @Field("driverToken") String driverToken,
                                                         @Field("returnDate") String returnDate);

    /**
     * Sends the car and user positions as two separate coordinate pairs. Returns IturanResponse,
     * the same type as ituranBleAuth and ituranAction.
     */
    @FormUrlEncoded
    @POST("carshare-app/agreements/{AgreementId}/checkParking")
    Call<IturanResponse> checkParking(@Header("authorization") String authorization,
                                                 @Path("AgreementId") String agreementId,
                                                 @Field("carLatitude") String carLatitude,
                                                 @Field("carLongitude") String carLongitude,
                                                 @Field("userLatitude") String userLatitude,
                                                 @Field("userLongitude") String userLongitude);

    /**
     * The agreement id goes in the path. Customer name and company number are form fields, paired
     * with driverToken and language.
     */
    @FormUrlEncoded
    @POST("carshare-app/agreements/{AgreementId}/invoiceCustomerDetails")
    Call<BaseResponseV2> updateInvoiceCustomerDetails(@Header("authorization") String authorization,
                                                     @Path("AgreementId") String agreementId,
                                                     @Field("driverToken") String driverToken,
                                                     @Field("customerName") String customerName,
                                                     @Field("privateCompanyNo") String privateCompanyNo,
                                                     @Field("language") String language);

    /**
     * Sends odometer and fuel as Strings alongside two coordinate pairs. ignoreLocation uses a
     * capital L here, and no language field is sent, unlike closeAgreement. The reply type is
     * still CloseAgreementResponse.
     */
    @FormUrlEncoded
    @POST("carshare-app/agreements/{AgreementId}/closeIturan")
    Call<CloseAgreementResponse> closeAgreementIturan(@Header("authorization") String authorization,
                                                      @Path("AgreementId") String agreementId,
                                                      @Field("userId") String userId,
                                                      @Field("km") String km,
                                                      @Field("fuel") String fuel,
                                                      @Field("latitude") String latitude,
                                                      @Field("longitude") String longitude,
                                                      @Field("latitudeCell") String latitudeCell,
                                                      @Field("longitudeCell") String longitudeCell,
                                                      @Field("ignoreLocation") int ignoreLocation,
                                                      @Field("voucher") String voucher,
                                                      @Field("couponCode") String couponCode);

    // Vouchers
    @FormUrlEncoded
    @POST("carshare-app/drivers/{driverToken}/getDriverValidVouchers")
    Call<VouchersResponse> getDriverValidVouchers(@Header("authorization") String authorization,
                                                 @Path("driverToken") String driverToken,
                                                 @Field("userId") String userId,
                                                 @Field("agreementId") String agreementId,
                                                 @Field("language") String language);

    /**
     * Parameters match getDriverValidVouchers exactly, and both return VouchersResponse. Only the
     * last path segment differs, so a copy-paste slip would quietly call the other list.
     */
    @FormUrlEncoded
    @POST("carshare-app/drivers/{driverToken}/getAllDriverVouchers")
    Call<VouchersResponse> getAllDriverVouchers(@Header("authorization") String authorization,
                                               @Path("driverToken") String driverToken,
                                               @Field("userId") String userId,
                                               @Field("agreementId") String agreementId,
                                               @Field("language") String language);

    // Payment
    @FormUrlEncoded
    @POST("carshare-app/fetchPayment")
    Call<FetchPaymentResponse> fetchPayment(@Header("authorization") String authorization, 
                                            @Field("user_id") String userId, 
                                            @Field("agreement_id") String agreementId, 
                                            @Field("language") String language);

    // Additional Drivers
    @FormUrlEncoded
    @POST("carshare-app/getAdditionalDrivers/{driverId}")
    Call<GetAdditionalDrivers> getAdditionalDrivers(@Header("authorization") String authorization,
                                                   @Path("driverId") String driverId,
                                                   @Field("language") String language);

    /**
     * Fills two path segments in order, driver then agreement; both are Strings, so swapping them
     * compiles. It shares GetAdditionalDrivers with getAdditionalDrivers, which takes only the
     * driver.
     */
    @FormUrlEncoded
    @POST("carshare-app/getAdditionalDriversStatus/{driverId}/{agreementId}")
    Call<GetAdditionalDrivers> getAdditionalDriversStatus(@Header("authorization") String authorization,
                                                         @Path("driverId") String driverId,
                                                         @Path("agreementId") String agreementId,
                                                         @Field("language") String language);

    /**
     * The agreement id is in the path. The main driver goes as mainDriverID and the added driver
     * as additionalDriverToken, which starts with a lower-case a.
     */
    @FormUrlEncoded
    @POST("carshare-app/AddAgreementDriver/{AgreementId}")
    Call<BaseResponseV2> addAgreementDriver(@Header("authorization") String authorization,
                                           @Path("AgreementId") String agreementId,
                                           @Field("mainDriverID") String mainDriverID,
                                           @Field("additionalDriverToken") String additionalDriverToken,
                                           @Field("language") String language);

    /**
     * The key here is AdditionalDriverToken with a capital A, unlike addAgreementDriver's
     * additionalDriverToken. The path holds a driver id rather than an agreement id.
     */
    @FormUrlEncoded
    @POST("carshare-app/DeleteAgreementDriver/{DriverId}")
    Call<BaseResponseV2> deleteAgreementDriver(@Header("authorization") String authorization,
                                              @Path("DriverId") String driverId,
                                              @Field("AdditionalDriverToken") String additionalDriverToken,
                                              @Field("language") String language);

    /**
     * Sends the same identity fields as signUp, with the main driver in the path. HomePhone, the
     * consent flags, tokens and face score are not part of this body.
     */
    @FormUrlEncoded
    @POST("carshare-app/AddAdditionalDriver/{DriverID}")
    Call<AdditionalDriverResponse> addAdditionalDriver(@Header("authorization") String authorization,
                                                      @Path("DriverID") String driverID,
                                                      @Field("IdType") String idType,
                                                      @Field("IdNumber") String idNumber,
                                                      @Field("FirstName") String firstName,
                                                      @Field("LastName") String lastName,
                                                      @Field("AddressStreetAndNumber") String addressStreetAndNumber,
                                                      @Field("AddressCity") String addressCity,
                                                      @Field("AddressCountryCode") String addressCountryCode,
                                                      @Field("CellularPhone") String cellularPhone,
                                                      @Field("DrivingLicense") String drivingLicense,
                                                      @Field("DrivingLicenseCountry") String drivingLicenseCountry,
                                                      @Field("DrivingLicenseExpireDate") String drivingLicenseExpireDate,
                                                      @Field("PassportCountryCode") String passportCountryCode,
                                                      @Field("PassportExpireDate") String passportExpireDate,
                                                      @Field("BirthDate") String birthDate,
                                                      @Field("LicenseIssueYear") String licenseIssueYear,
                                                      @Field("language") String language);

    // Configuration & Settings
    @FormUrlEncoded
    @POST("onStart/getSettings")
    Call<GetConfigResponse> getConfig(@Field("code") String code, @Field("language") String language);

    /**
     * Has no body fields, so the POST goes with an empty body. The Java parameter is named token,
     * but it is sent under the authorization header.
     */
    @POST("carshare-app/getAid")
    Call<AidResponse> getAid(@Header("authorization") String token);

    /**
     * Mirrors getAid: an empty POST with only the authorization header. It also decodes into
     * AidResponse, even though the path differs.
     */
    @POST("carshare-app/get_cg")
    Call<AidResponse> getCarGroups(@Header("authorization") String token);

    // Vehicle Control
    @FormUrlEncoded
    @POST("carshare-app/traffilog/doorAction")
    Call<LockCarResponse> controlDoor(@Header("authorization") String authorization, 
                                       @Field("license_plate") String licensePlate, 
                                       @Field("action_type") int actionType,
                                       @Field("userId") String userId,
                                       @Field("language") String language);

    /**
     * Takes just the user id and the plate. The plate's key is license_plate with an underscore,
     * as in controlDoor.
     */
    @FormUrlEncoded
    @POST("carshare-app/ituran/bleAuth")
    Call<IturanResponse> ituranBleAuth(@Header("authorization") String authorization, 
                                        @Field("userId") String userId, 
                                        @Field("license_plate") String licensePlate);

    /**
     * The Java parameter action is sent under the key code. No language field is included.
     */
    @FormUrlEncoded
    @POST("carshare-app/ituran/ituranAction")
    Call<IturanResponse> ituranAction(@Header("authorization") String authorization, 
                                       @Field("userId") String userId, 
                                       @Field("license_plate") String licensePlate, 
                                       @Field("code") String action);

    // Stations & Navigation
    @FormUrlEncoded
    @POST("carshare-app/rent/buzzStations")
    Call<BuzzStationsResponse> getBuzzStations(@Header("authorization") String authorization,
                                              @Field("latitude") double latitude,
                                              @Field("longitude") double longitude,
                                              @Field("language") String language);

    /**
     * Sends only the station code as a form field. The reply is StationCategoriesResponse.
     */
    @FormUrlEncoded
    @POST("carshare-app/stationCategory")
    Call<StationCategoriesResponse> getStationCategories(@Header("authorization") String authorization,
                                                        @Field("ParkingStationCode") String parkingStationCode);

    /**
     * The trailing slash in the path is sent as written. The user goes as user_id.
     */
    @FormUrlEncoded
    @POST("carshare-app/alternative/")
    Call<AlternativeStationsResponse> getAlternativeStations(@Header("authorization") String authorization,
                                                            @Field("user_id") String userId);

    /**
     * The absolute URL makes Retrofit skip the base URL, so this calls the Google Directions
     * service directly, with no authorization header. The key is a query parameter and so appears
     * in the request URL. A null query value is left out.
     */
    @GET("https://maps.googleapis.com/maps/api/directions/json")
    Call<DirectionsResponse> getDirections(@Query("origin") String origin, 
                                            @Query("destination") String destination, 
                                            @Query("mode") String mode,
                                            @Query("key") String apiKey);

    /**
     * Like getDirections, it uses an absolute URL to the Google Geocoding service. The key,
     * address and the other parameters are query strings. Any null, such as components, is omitted
     * from the URL.
     */
    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<LocationResponse> getGeocode(@Query("key") String apiKey, 
                                       @Query("address") String address, 
                                       @Query("components") String components, 
                                       @Query("region") String region,
                                       @Query("language") String language);

    // Documents & Media
    @FormUrlEncoded
    @POST("carshare-app/drivers/{userId}/document/{typOfDocument}/{documentId}")
    Call<UrlOfPdfResponse> getDriverDocument(@Header("authorization") String authorization, 
                                              @Path("userId") String userId, @Path("typOfDocument") String typOfDocument,
                                              @Path("documentId") int documentId, @Field("language") String language);

    /**
     * receptId is an int path segment, so 42 becomes invoices/42/Document/ followed by the encoded
     * user id. Shares UrlOfPdfResponse with getDriverDocument.
     */
    @FormUrlEncoded
    @POST("carshare-app/invoices/{receptId}/Document/{userId}")
    Call<UrlOfPdfResponse> getReceiptPdfUrl(@Header("authorization") String authorization, 
                                             @Path("receptId") int receptId, @Path("userId") String userId,
                                             @Field("language") String language);

    /**
     * The Java parameter signature is sent under the key img. Both img and License_Base64 are
     * form-encoded, which escapes characters such as '+' and grows the body. contractType is an
     * int and is always sent.
     */
    @FormUrlEncoded
    @POST("carshare-app/signedContract")
    Call<SignContractResponse> submitSignedContract(@Header("authorization") String authorization, 
                                                     @Field("userId") String userId,
                                                     @Field("img") String signature, 
                                                     @Field("License_Base64") String licenseBase64,
                                                     @Field("contractType") int contractType,
                                                     @Field("language") String language);

    // OCR & Scanning
    @FormUrlEncoded
    @POST("carshare-app/TLVgetScanURL")
    Call<GetScanUrl> getScanUrl(@Header("authorization") String authorization, 
                                @Field("scanType") String scanType, 
                                @Field("israeliLicense") String israeliLicense, 
                                @Field("deviceType") String deviceType,
                                @Field("language") String language);

    /**
     * foreign is an int and always sent, for example 0 becomes "0". token is the caller-supplied
     * String identifying the scan results to fetch.
     */
    @FormUrlEncoded
    @POST("carshare-app/TLVgetScanResults")
    Call<ScanResponse> getScanResults(@Header("authorization") String authorization, 
                                       @Field("foreign") int foreign, 
                                       @Field("token") String token,
                                       @Field("language") String language);

    // Notifications & Communication
    @FormUrlEncoded
    @POST("carshare-app/addToWaitingList")
    Call<BaseResponseV2> addToWaitingList(@Header("authorization") String authorization,
                                          @Field("userId") String userId,
                                          @Field("stationsCode") List<String> stationsCode,
                                          @Field("pushToken") String pushToken,
                                          @Field("deviceType") String deviceType,
                                          @Field("language") String language);

    /**
     * Sends user_id and new_return_date only. It returns SendFutureReservationsResponse, the same
     * type as updateReturnDate and createReservation.
     */
    @FormUrlEncoded
    @POST("carshare-app/brineZa")
    Call<SendFutureReservationsResponse> reportLateReturn(@Header("authorization") String authorization, 
                                                             @Field("user_id") String userId,
                                                             @Field("new_return_date") String newReturnDate);

    // Surveys & Feedback
    @FormUrlEncoded
    @POST("carshare-app/howazit")
    Call<SurveyResponse> getSurvey(@Header("authorization") String authorization, 
                                    @Field("user_id") String userId, 
                                    @Field("CRMGuid") String crmGuid, 
                                    @Field("contractId") String contractId,
                                    @Field("language") String language);

    /**
     * AgreementID is an int here, while other agreement endpoints take the id as a String. A
     * String id must be parsed before calling, and parsing a non-numeric id throws
     * NumberFormatException. Rating is an int sent as decimal text, for example 5 as "5".
     */
    @FormUrlEncoded
    @POST("carshare-app/Survey")
    Call<BaseResponseV2> submitSurvey(@Header("authorization") String authorization, 
                                       @Field("AgreementID") int agreementId, 
                                       @Field("Rating") int rating,
                                       @Field("language") String language);

    // FAQ & Help
    @FormUrlEncoded
    @POST("carshare-app/getFaq")
    Call<FaqResponse> getFaq(@Header("authorization") String authorization, @Field("language") String language);

    // Price List
    @FormUrlEncoded
    @POST("carshare-app/priceListV3")
    Call<GetPriceListTextsResponse> getPriceList(@Header("authorization") String authorization, 
                                                  @Field("language") String language);

    // Private Labels
    @FormUrlEncoded
    @POST("carshare-app/private_Lables/")
    Call<PrivateLabelsResponse> getPrivateLabels(@Header("authorization") String authorization,
                                                 @Field("language") String language);

    // General Logging
    @FormUrlEncoded
    @POST("general/writeToLog/{userId}/{function}/{callStatus}")
    Call<BaseResponseV2> writeLog(@Header("authorization") String authorization, 
                                   @Path("userId") String userId, 
                                   @Path("function") String function,
                                   @Path("callStatus") int callStatus, 
                                   @Field("errorDescription") String errorDescription, 
                                   @Field("Object") Object object, 
                                   @Field("deviceModel") String deviceModel,
                                   @Field("os") String os, 
                                   @Field("isVersion") String isVersion, 
                                   @Field("appVersion") String appVersion,
                                   @Field("failureImage") String failureImage,
                                   @Field("language") String language);
}
