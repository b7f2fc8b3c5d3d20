/*
 * Turns a document scan into a sign-up request, then finishes registration through a UserPresenter
 * delegate. processScan stores the scan and the document type, picks the front and back OCR
 * blocks, normalises the dates and the face score, and calls signUp. saveUser and routeLicense
 * later read that stored state to choose which image to upload. Every view callback casts the
 * owner to ProfileActivity.
 */
package app.signup;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.application.activities.sign_up.profile.view.ProfileActivity;
import com.priberia.buzz_car.entities.ScanovateResult;
import com.priberia.buzz_car.entities.User;
import com.priberia.buzz_car.utils.SecurePreferencesUtil;

import app.presenter.user.UserPresenter;
import app.util2.AppUtil;
import app.util2.DateUtil;
import app.view.BaseView;
import share.base.LoggingPresenter;

public class ProfilePresenter extends LoggingPresenter {

	public ScanovateResult.Data.Result scanResult;
	public String documentType;

	public ProfilePresenter( BaseView owner ) {
		super( owner );
		delegate = new UserPresenter( this );
	}


	@Override
	public void refresh() {

	}

	public void updateProfile( User oldUser, User newUser ) {
		( (UserPresenter)delegate ).updateUser( oldUser, newUser );
	}

	public void showUserProfile( User user, String error ) {
		( (com.priberia.buzz_car.application.activities.sign_up.profile.view.ProfileActivity)owner ).onAdditionalDriverCreateError( user, error );
	}

	public void processScan( ScanovateResult.Data.Result scanResult, String docType, String gender, String nameImageAddition, String dlVersion, String isScanovateVerification ) {

		// A null scan is reported to the view, and nothing is stored or sent.
		if ( scanResult == null ) {
			showError( "License is null" );
			return;
		}

		this.scanResult = scanResult;
		this.documentType = docType;

		// With two OCR blocks, getOcr2 becomes ocrResult and getOcr becomes ocrBackResult. With
		// one block, getOcr is ocrResult and ocrBackResult is null, which later selects the
		// one-sided choices, such as "ISR" as the country and no back expiry.
		ScanovateResult.Data.Result.Ocr ocrResult = scanResult.getOcr2() == null ? scanResult.getOcr() : scanResult.getOcr2();
		ScanovateResult.Data.Result.Ocr ocrBackResult = scanResult.getOcr2() == null ? null : scanResult.getOcr();

		// The placeholder keeps the separator replacement below from hitting a null date of birth;
		// it then reaches normalizeIsoDate like any other text.
		if ( ocrResult.getDateOfBirth() == null ) {
			String nullDate = "null from scanovate";
			ocrResult.setDateOfBirth( nullDate );
		}

		// issDate holds the OCR expiration date, which is reformatted to dd/MM/yyyy and sent to
		// signUp as the expiry.
		String issDate = ocrResult.getExpirationDate();
		String expiryDate = DateUtil.convertIsoToString( issDate, "dd/MM/yyyy" );

		// Only the front-side date of birth has its separators replaced before parsing
		String rawDob = ocrBackResult != null ? ocrBackResult.getDateOfBirth() : ocrResult.getDateOfBirth().replace( "/", "." ).replace( " ", "." );

		// normalizeIsoDate is given the dd.MM.yyyy pattern, which is why the front value had its
		// separators replaced: "01/02/1990" and "01 02 1990" both become "01.02.1990".
		String cleanDob = DateUtil.normalizeIsoDate( rawDob, "dd.MM.yyyy" );

		// A null date goes to signUp as null; otherwise a "+0000" offset becomes "Z".
		if ( cleanDob != null ) {
			cleanDob = cleanDob.replace( "+0000", "Z" );
		}

		double faceLiveScore;

		// A missing face or a NumberFormatException gives a score of -1. A substitute face with
		// that score and success "false" is then set on the stored scan, which is the same object
		// as the parameter.
		try {
			faceLiveScore = scanResult.getFace().getScore();
		} catch ( NumberFormatException | NullPointerException e ) {
			faceLiveScore = -1;
			ScanovateResult.Data.Result.Face face = new ScanovateResult.Data.Result.Face();
			face.setScore( faceLiveScore );
			face.setSuccess( "false" );
			this.scanResult.setFace( face );
		}

		( (UserPresenter)delegate ).signUp(
				docType,
				ocrBackResult == null ? ocrResult.getIdNumber() : ocrBackResult.getDocumentNumber(),
				ocrBackResult == null ? ocrResult.getFirstName() : ocrBackResult.getFirstName(),
				ocrBackResult == null ? ocrResult.getLastName() : ocrBackResult.getLastName(),
				ocrResult.getStreetAndNumber(),
				ocrResult.getCity(),
				ocrBackResult == null ? "ISR" : ocrBackResult.getCountryCode(),
				gender,
				ocrResult.getDocumentNumber(),
				expiryDate,
				cleanDob,
				nameImageAddition,
				ocrResult.getLicenseIssueYear(),
				faceLiveScore,
				ocrBackResult == null ? null : ocrBackResult.getExpiryDate().replace( ".", "/" ),
				dlVersion,
				isScanovateVerification
		);
	}

	public void showError( String error ) {
		( (com.priberia.buzz_car.application.activities.sign_up.profile.view.ProfileActivity)owner ).showError( error );
	}

	public void saveUser( User user ) {
		MyApp.appSettings.registered = user.getAuthToken();
		MyApp.appSettings.driverToken = user.getDriverToken();
		MyApp.appSettings.save( (com.priberia.buzz_car.application.activities.sign_up.profile.view.ProfileActivity)owner );
		new SecurePreferencesUtil( (ProfileActivity)owner, "prefs", "PLACEHOLDER_KEY_", true ).putString( "is registered", user.getAuthToken() );
		new SecurePreferencesUtil( (ProfileActivity)owner, "prefs", "PLACEHOLDER_KEY_", true ).putString( "is registered", user.getAuthToken() );

		// sendPushToken runs from the listener callback with the user's auth token, the fetched
		// token and "Android".
		AppUtil.fetchFcmToken( new AppUtil.TokenListener() {
			@Override
			public void onToken( String fcmToken ) {
				( (UserPresenter)delegate ).sendPushToken(
						user.getAuthToken(),
						fcmToken,
						"Android" );
			}
		} );

		// With a non-null liveness success value, getOcr's face image is uploaded as "PH".
		// Otherwise a "PS" document sends getOcr2's face image as "PH", and any other type sends
		// getOcr's front image as "LS".
		if ( scanResult != null && scanResult.getLiveness() != null && scanResult.getLiveness().getSuccess() != null ) {
			( (UserPresenter)delegate ).updateImage( user.getAuthToken(), user.getDriverToken(), "PH", scanResult.getOcr().getFaceImage() );
		} else {
			if ( documentType.equals( "PS" ) ) {
				( (UserPresenter)delegate ).updateImage( user.getAuthToken(), user.getDriverToken(), "PH", scanResult.getOcr2().getFaceImage() );
			} else {
				( (UserPresenter)delegate ).updateImage( user.getAuthToken(), user.getDriverToken(), "LS", scanResult.getOcr().getFrontImage() );
			}
		}
	}

	public void saveUserWithStep( User user, int success_add_driver ) {
		saveUser( user );
	}

	public void showScanResult( String docType, String docNumber, String firstName, String lastName, String countryCode ) {
		( (com.priberia.buzz_car.application.activities.sign_up.profile.view.ProfileActivity)owner ).onUpdateLicenseImageFailure( docType, docNumber, firstName, lastName, countryCode );
	}

	/**
	 * Maps the given document type to the next step. "PH" uploads getOcr's front image as "LS" for
	 * a one-block scan or as "PS" for a two-block one. "PS" uploads getOcr2's front image as "LS".
	 * Any other type reports the user as created.
	 */
	public void routeLicense( String documentType, User user ) {

		if ( documentType.equals( "PH" ) ) {

			( (UserPresenter)delegate ).updateImage( user.getAuthToken(), user.getDriverToken(), ( scanResult.getOcr2() == null ? "LS" : "PS" ), scanResult.getOcr().getFrontImage() );

		} else if ( documentType.equals( "PS" ) ) {
			( (UserPresenter)delegate ).updateImage( user.getAuthToken(), user.getDriverToken(), "LS", scanResult.getOcr2().getFrontImage() );
		} else {
			( (com.priberia.buzz_car.application.activities.sign_up.profile.view.ProfileActivity)owner ).onUserCreated( user );
		}
	}

	public void showUser( User driver ) {
		( (com.priberia.buzz_car.application.activities.sign_up.profile.view.ProfileActivity)owner ).onAdditionalDriverCreated( driver );
	}

	public void submitLicense( String authToken, String driverToken, String frontImage ) {
		( (UserPresenter)delegate ).updateImage( authToken, driverToken, "LS", frontImage );
	}

	public void submitVerification( String needVerification, String authToken, int stepNumber, String verificationImages ) {
		( (UserPresenter)delegate ).sendErrorReport( needVerification, authToken, stepNumber, verificationImages );
	}
}
