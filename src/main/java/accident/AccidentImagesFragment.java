/*
 * Walks the user through up to five photo steps after an accident: own damage, third-party damage,
 * third-party insurance, third-party car license and third-party driver license. Each step opens a
 * dialog. Confirming it asks for camera permission and then offers camera or gallery. The returned
 * image is scaled, encoded and saved to preferences under a key chosen by the step. The fields
 * step, imageCount and damageTextShown carry progress between the dialog callbacks,
 * onActivityResult and showStep. When the stored third-party flag is false only the first step
 * runs, and when the steps end the listener receives null.
 */
package accident;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.priberia.buzz_car.MyApp;
import com.priberia.buzz_car.prod.R;

import java.io.IOException;

import app.dialogs.WaitingListDialog;
import app.pricelist.AccidentFragment;
import app.presenter.base2.MainPresenter;
import app.util2.BitmapUtils;
import app.util2.TextHelper;

public class AccidentImagesFragment extends AccidentFragment {

	public final int cameraRequestCode = 1002;
	public final int galleryRequestCode = 1003;
	public final int permissionRequestCode = 1004;
	/**
	 * Index of the current step, 0 to 4; showStep sets it and onActivityResult uses it to choose
	 * the storage key.
	 */
	public int step = 0;
	/**
	 * Suffix that gives each photo on steps 0 and 1 its own key, counting 0, 1, 2 and so on;
	 * cancelling a step's dialog resets it to 0.
	 */
	public int imageCount = 0;
	public View rootView;
	public WaitingListDialog infoDialog;
	/**
	 * After the first damage prompt, later damage prompts use the shorter follow-up text;
	 * cancelling a dialog clears this flag.
	 */
	public boolean damageTextShown = false;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResult) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResult);

		if (requestCode == permissionRequestCode) {
			// An empty result array counts as refusal, as does a denied first entry; either only
			// shows a toast.
			if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
				showImageSourceDialog();
			} else {
				Toast.makeText(activity, activity.getString(R.string.accident_camera_permission_denied), Toast.LENGTH_LONG).show();
			}

		}
	}

	public void showImageSourceDialog() {
		try {
			CharSequence[] options = new CharSequence[]{
				activity.getString(R.string.accident_camera),
				activity.getString(R.string.accident_gallery)
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.accident_camera_title));
			builder.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent takePictureIntent;

					// from camera
					if (options[which].equals(activity.getString(R.string.accident_camera))) {
						// Without an output URI the camera app returns a small bitmap in the
						// result's data extra, which getBitmapFromResult reads.
						takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						startActivityForResult(takePictureIntent, cameraRequestCode);

						// from gallery
					} else {
						takePictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(takePictureIntent, galleryRequestCode);
					}
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == cameraRequestCode || requestCode == galleryRequestCode) {
			// A cancelled pick or a null intent leaves step and imageCount unchanged and the step
			// dialog open.
			if (data != null && resultCode == Activity.RESULT_OK) {
				Bitmap bitmap = getBitmapFromResult(data, requestCode == cameraRequestCode);

				// The image is scaled by the percentage configured under accident_compression
				// before it is encoded.
				String imageEncoded = BitmapUtils.encode(compressImage(bitmap, "accident_compression"));
				boolean continueImageing = false;

				if (imageEncoded != null && !imageEncoded.isEmpty()) {
					String key;
					// damage steps may take several images, the other steps take one
					switch (step) {
						// Example: on step 0 with imageCount 2 the key is accident share damage
						// image2, the step stays 0 and imageCount becomes 3.
						case 0:
							continueImageing = true;
							key = "accident share damage image" + imageCount;
							break;

						case 1:
							continueImageing = true;
							key = "accident 3rd party damage image" + imageCount;
							break;

						case 2:
							key = "accident 3rd party insurance image";
							break;
						case 3:
							key = "accident 3rd party license image";
							break;
						// Step 4 lands here; advancing to 5 passes the upper limit in showStep and
						// ends the flow.
						default:
							key = "accident 3rd party driver license image";
							break;
					}
					putPrefString(key, imageEncoded);

					infoDialog.dismiss();
					// Damage steps show the same step again so that another photo can be added,
					// while the other steps move on by one.
					showStep(step + (continueImageing ? 0 : 1));

					if (continueImageing)
						imageCount++;
				}
			}
		}
	}

	/**
	 * Camera results carry the bitmap in the data extra, and gallery results are loaded from the
	 * returned URI; an IOException while loading yields null.
	 */
	public Bitmap getBitmapFromResult(Intent data, boolean fromCam) {
		Bitmap b;
		try {
			if (fromCam)
				b = (Bitmap) data.getExtras().get("data");
			else
				b = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData());
		} catch (IOException e) {
			b = null;
			e.getStackTrace();
		}

		return b;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_accident_images, container, false);

		rootView = mView;
		presenter = new MainPresenter(this);

		return mView;
	}

	public void requestCameraPermission() {
		// When permission is already granted the source dialog opens at once; otherwise it opens
		// from onRequestPermissionsResult after the grant.
		if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
		} else {
			showImageSourceDialog();
		}
	}

	/**
	 * A blank setting means 100 percent, which keeps the size; any other setting must parse as an
	 * integer. Example: 1200 by 900 with 50 becomes 600 by 450, with integer division rounding
	 * down. A null bitmap is returned as null.
	 */
	public Bitmap compressImage(Bitmap original, String collectName) {
		String p = MyApp.appSettings.getConfig().getSetting(collectName);
		if (!TextHelper.isNotBlank(p))
			p = "100";

		int percent = Integer.parseInt(p);

		return original != null ? BitmapUtils.scaleBitmap(original,
			(original.getWidth() * percent) / 100, (original.getHeight() * percent) / 100) : original;
	}

	public void showStep(int i) {
		// With the third-party flag set, indices past 4 end the flow; without it anything past
		// step 0 does, so only own-damage photos are taken.
		if (nextEnabled && i > 4 || (!nextEnabled && i > 0)) {
			infoDialog.dismiss();

			if (null != listener)
				listener.onResult(null);

			return;
		}

		step = i;
		String msg, title;
		switch (step) {
			case 0:
				title = activity.getString(R.string.accident_share_damage_title);
				msg = damageTextShown ? activity.getString(R.string.accident_share_damage_text_more) : activity.getString(R.string.accident_share_damage_text);
				damageTextShown = true;
				break;
			case 1:
				title = activity.getString(R.string.accident_3rd_damage_title);
				msg = damageTextShown ? activity.getString(R.string.accident_share_damage_text_more) : activity.getString(R.string.accident_3rd_damage_text);
				damageTextShown = true;
				break;
			case 2:
				title = activity.getString(R.string.accident_3rd_insurance_title);
				msg = activity.getString(R.string.accident_3rd_insurance_text);
				break;
			case 3:
				title = activity.getString(R.string.accident_3rd_car_license_title);
				msg = activity.getString(R.string.accident_3rd_car_license_text);
				break;
			case 4:
				title = activity.getString(R.string.accident_3rd_driver_license_title);
				msg = activity.getString(R.string.accident_3rd_driver_license_text);
				break;
			default:
				title = "";
				msg = "";
				if (null != listener)
					listener.onResult(null);
				break;
		}
		showStepDialog(title, msg);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (userVisible)
			setupStepView();
	}

	public void setupStepView() {
		// The flag is stored as text and defaults to true when absent.
		nextEnabled = Boolean.parseBoolean(getPrefString("accident is 3rd party", "true"));

		((Button) nextLayer.findViewById(R.id.bottomLayerNextBtn_text)).setText(activity.getString(R.string.continue_));
		rootView.findViewById(R.id.accident_images_texts_root).setVisibility(nextEnabled ? View.VISIBLE : View.GONE);
		setNextEnabled(true);
		bindNextButton();
	}

	public void bindNextButton() {
		nextLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The next button reopens the dialog of the current step rather than advancing.
				showStep(step);
			}
		});
	}

	public void showStepDialog(String title, String msg) {
		infoDialog = new WaitingListDialog(activity, title, msg, new WaitingListDialog.Listener() {
			@Override
			public void onConfirm() {
				requestCameraPermission();
			}

			@Override
			public void onCancel() {
				// Cancelling moves on to the next step, which then shows its full text again.
				damageTextShown = false;

				// On the last step cancelling ends the flow directly instead of calling showStep.
				if (step == 4) {
					if (null != listener)
						listener.onResult(null);
				} else {
					showStep(step + 1);
					// The next damage step therefore numbers its keys from 0.
					imageCount = 0;
				}
			}
		});
		infoDialog.show(activity.getSupportFragmentManager(), null);
	}
}
