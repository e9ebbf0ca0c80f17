/*
 * Starts either the gallery picker or the camera, as chosen by the static
 * ImagePickDialog.isGallery, then finishes at once, returning the image's file path in the "path"
 * extra. The result is always RESULT_OK, with an empty path when nothing was picked or the capture
 * file could not be made. The camera's target file is saved across recreation, so a result that
 * arrives after the activity is rebuilt still finds it.
 */
package com.norvaro.transport;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.URLString;

import java.io.File;
import java.io.IOException;

public class PickImageActivity extends AppCompatActivity {

	/**
	 * The file the camera is told to write to; it is null in gallery mode.
	 */
	File capturePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pick_image_activity);

		// On recreation the picker is not started again, because the pending result will still be
		// delivered to onActivityResult.
		if (savedInstanceState != null) {
			String savedCapturePath = savedInstanceState.getString("capturePath");
			if (savedCapturePath != null) {
				capturePath = new File(savedCapturePath);
			}
			return;
		}

		if (ImagePickDialog.isGallery) {

			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(photoPickerIntent, 1);

		} else {
			StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
			StrictMode.setVmPolicy(builder.build());
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			try {
				File path = new File(
						URLString.getImagePath(getApplicationContext()));
				if (!path.exists()) {
					path.mkdirs();
				}
				// createTempFile adds a unique number between the prefix and the suffix, so
				// captures do not overwrite one another.
				capturePath = File.createTempFile("capture", ".jpg", path);
			} catch (IOException e) {
				e.printStackTrace();
				Intent share = new Intent();
				share.putExtra("path", "");
				setResult(RESULT_OK, share);
				finish();
				return;
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturePath));
			cameraIntent.putExtra("return-data", true);

			startActivityForResult(cameraIntent, 2);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (capturePath != null) {
			outState.putString("capturePath", capturePath.getAbsolutePath());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String selectedImagePath = "";
		if (requestCode == 1 && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			// The gallery Uri is resolved to a file path through the DATA column; if the cursor or
			// column is missing, the path stays "".
			String[] filePathColumn = {android.provider.MediaStore.Images.Media.DATA};

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					selectedImagePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
			Log.e("Image Path", "" + selectedImagePath);
		} else if (requestCode == 2 && resultCode == RESULT_OK && capturePath != null) {
			selectedImagePath = capturePath.getAbsolutePath();
		}

		Intent share = new Intent();
		share.putExtra("path", selectedImagePath);
		// Cancel also ends here, so callers detect "nothing chosen" by the empty path, not by the
		// result code.
		setResult(RESULT_OK, share);
		finish();
	}
}
