/*
 * Loads a company's report setup (name, four address lines, GST number, bank details and logo
 * path) from a service and shows it in editable fields. It lets the user pick a new logo from
 * gallery or camera, uploads it at once, and saves the edited fields back. Three AsyncTasks share
 * the activity's string fields. DataAsyncTask fills them on open, the save click refreshes the
 * text ones, UploadImageAsync replaces only sImagePath, and SaveAsyncTask sends them all. A new
 * logo reaches the server record only if the user saves after its upload has finished.
 */
package com.norvaro.transport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.EncodeImage;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyProfile extends AppCompatActivity
{
	/**
	 * Shows the current logo; tapping it opens MyImagePicker, whose result comes back through
	 * onActivityResult.
	 */
	ImageView imgLogo;
	AppCompatEditText edCompanyName, edAddressName1, edAddressName2, edAddressName3, edAddressName4;
	AppCompatEditText edGSTNO, edBankName, edBankBranch, edIFSCCode;

	LinearLayout laySave;

	DataAsyncTask dataAsyncTask;
	SaveAsyncTask saveAsyncTask;

	/**
	 * Shared state between the UI and the tasks; each starts as "" so an empty or failed load
	 * leaves the form blank rather than null.
	 */
	String sImagePath = "", sCompanyName = "", sLine1 = "", sLine2 = "", sLine3 = "", sLine4 = "";
	String sGSTNO = "", sBankName = "", sBankBranch = "", sIFSCCode = "";

	/**
	 * These keys are both the JSON field names read from the setup response and the parameter
	 * names sent on save, so each must match in both directions.
	 */
	public static String Key_ImagePath = "ImagePath", Key_CompanyName = "CompanyName";
	public static String Key_Line1 = "Line1", Key_Line2 = "Line2", Key_Line3 = "Line3", Key_Line4 = "Line4";
	public static String Key_GSTNO = "GSTNO", Key_BankName = "BankName", Key_BankBranch = "BankBranch";
	public static String Key_IFSCCode = "IFSCCode";

	UploadImageAsync uploadImageAsync;

	/**
	 * sAttached is the local file path returned by MyImagePicker.saveImage; sImageEncode is that
	 * file's encoded form, which UploadImageAsync sends.
	 */
	String sImageEncode = "", sAttached = "";

	/**
	 * True from the upload's onPreExecute until its onPostExecute.
	 */
	boolean isImageUploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_profile);

		SetStatusBar.set(this, R.color.colorPrimaryDark);

		TempData.Activity_Array.add(this);

		ImageView imgLeft = findViewById(R.id.imgLeft);
		TextView txtTitle = findViewById(R.id.txtTitle);

		imgLeft.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		txtTitle.setText("Company Profile");

		imgLogo = findViewById(R.id.imgLogo);

		edCompanyName = findViewById(R.id.edCompanyName);
		edAddressName1 = findViewById(R.id.edAddressName1);
		edAddressName2 = findViewById(R.id.edAddressName2);
		edAddressName3 = findViewById(R.id.edAddressName3);
		edAddressName4 = findViewById(R.id.edAddressName4);
		edGSTNO = findViewById(R.id.edGSTNO);
		edBankName = findViewById(R.id.edBankName);
		edBankBranch = findViewById(R.id.edBankBranch);
		edIFSCCode = findViewById(R.id.edIFSCCode);

		laySave = findViewById(R.id.laySave);

		// Created up front so onDestroy and the call methods can query isCancelled and
		// proggressDialog even for a task that never ran.
		dataAsyncTask = new DataAsyncTask();
		saveAsyncTask = new SaveAsyncTask();
		uploadImageAsync = new UploadImageAsync();

		imgLogo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MyImagePicker.Pick(CompanyProfile.this, R.drawable.camera_icn, R.drawable.gallery_icn);
			}
		});

		laySave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sCompanyName = edCompanyName.getText().toString();
				sLine1 = edAddressName1.getText().toString();
				sLine2 = edAddressName2.getText().toString();
				sLine3 = edAddressName3.getText().toString();
				sLine4 = edAddressName4.getText().toString();
				sBankBranch = edBankBranch.getText().toString();
				sBankName = edBankName.getText().toString();
				sGSTNO = edGSTNO.getText().toString();
				sIFSCCode = edIFSCCode.getText().toString();

				if(!sCompanyName.equals(""))
				{
					if(!sLine1.equals(""))
					{
						callSaveAsyncTask();
					}
					else
					{
						edAddressName1.setError("Please Enter Address");
						edAddressName1.requestFocus();
					}
				}
				else
				{
					edCompanyName.setError("Please Enter Company Name");
					edCompanyName.requestFocus();
				}
			}
		});

		// Starts the initial load; its results overwrite whatever the fields hold when it
		// finishes.
		callDataAsyncTask();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Cancels every task and closes any visible dialog so none outlives the activity; a dialog
		// is null when its task never reached onPreExecute, hence the null checks.
		if(!dataAsyncTask.isCancelled())
		{
			dataAsyncTask.cancel(true);
		}

		if(!saveAsyncTask.isCancelled())
		{
			saveAsyncTask.cancel(true);
		}

		if(!uploadImageAsync.isCancelled())
		{
			uploadImageAsync.cancel(true);
		}

		if(uploadImageAsync.proggressDialog != null && uploadImageAsync.proggressDialog.isShowing())
		{
			uploadImageAsync.proggressDialog.dismiss();
		}

		if(dataAsyncTask.proggressDialog != null && dataAsyncTask.proggressDialog.isShowing())
		{
			dataAsyncTask.proggressDialog.dismiss();
		}
		if(saveAsyncTask.proggressDialog != null && saveAsyncTask.proggressDialog.isShowing())
		{
			saveAsyncTask.proggressDialog.dismiss();
		}
	}

	/**
	 * An AsyncTask instance can run only once, so each call builds a new one after cancelling the
	 * previous one.
	 */
	public void callDataAsyncTask()
	{
		if(!dataAsyncTask.isCancelled())
		{
			dataAsyncTask.cancel(true);
		}

		dataAsyncTask = new DataAsyncTask();
		MyAsync.callAsync(dataAsyncTask);
	}

	public void callSaveAsyncTask()
	{
		if(!saveAsyncTask.isCancelled())
		{
			saveAsyncTask.cancel(true);
		}

		saveAsyncTask = new SaveAsyncTask();
		MyAsync.callAsync(saveAsyncTask);
	}

	/**
	 * Fetches the setup through sqlspA_GetReportSetup, using session identifiers as parameters.
	 */
	private class DataAsyncTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog proggressDialog;

		boolean isError = false;

		@Override
		protected void onPreExecute()
		{
			proggressDialog = new ProgressDialog(CompanyProfile.this);
			proggressDialog.setMessage("Please Wait...");
			proggressDialog.setCanceledOnTouchOutside(false);
			proggressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			String Result = "";

			try
			{
				List Parameter = new ArrayList<>();
				Parameter.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
				Parameter.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

				// TFyrid is sent only when the session reports one; Fyrid is always sent.
				if(MySession.isTFyrid(getApplicationContext()))
				{
					Parameter.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
				}

				Parameter.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

				Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", Parameter.toString(), "sqlspA_GetReportSetup");
				Log.e("ReportSetup Result", "-" + Result);

				try
				{
					JSONObject jsonObject = new JSONObject(Result);

					// A missing ECOUNT key or an empty array leaves the fields unchanged and
					// isError false. With several rows each overwrites the last, so the final row
					// wins.
					if(jsonObject.has("ECOUNT"))
					{
						JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

						for(int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject jsonObject1 = jsonArray.getJSONObject(i);

							// getString throws JSONException when a key is absent, which is caught
							// below and marks the load as failed.
							sImagePath = jsonObject1.getString(Key_ImagePath);
							sCompanyName = jsonObject1.getString(Key_CompanyName);
							sLine1 = jsonObject1.getString(Key_Line1);
							sLine2 = jsonObject1.getString(Key_Line2);
							sLine3 = jsonObject1.getString(Key_Line3);
							sLine4 = jsonObject1.getString(Key_Line4);
							sGSTNO = jsonObject1.getString(Key_GSTNO);
							sBankName = jsonObject1.getString(Key_BankName);
							sBankBranch = jsonObject1.getString(Key_BankBranch);
							sIFSCCode = jsonObject1.getString(Key_IFSCCode);
						}
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
					isError = true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				isError = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args)
		{
			try
			{
				if(proggressDialog.isShowing())
				{
					proggressDialog.dismiss();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// On failure the form and logo are left untouched and only a toast is shown.
			if(isError)
			{
				ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong, please try again.", Toast.LENGTH_LONG);
				return;
			}

			// Logo URL is a fixed base, then the session value from getPassword, then sImagePath.
			// Only spaces are encoded, e.g. "logos/my logo.png" becomes "logos/my%20logo.png".
			String sImage = "https://api.company.example/ERP/" + MySession.getPassword(getApplicationContext()) + sImagePath;

			sImage = sImage.replaceAll(" ", "%20");
			Log.e("sImage", "-" + sImagePath);

			// temp_image shows while loading and whenever the load fails, including an empty path.
			Picasso.get().load(sImage)
				.placeholder(R.drawable.temp_image)
				.error(R.drawable.temp_image)
				.into(imgLogo);

			edCompanyName.setText(sCompanyName);
			edAddressName1.setText(sLine1);
			edAddressName2.setText(sLine2);
			edAddressName3.setText(sLine3);
			edAddressName4.setText(sLine4);

			edBankBranch.setText(sBankBranch);
			edBankName.setText(sBankName);
			edGSTNO.setText(sGSTNO);
			edIFSCCode.setText(sIFSCCode);
		}
	}

	/**
	 * Sends the edited profile through sqlspA_SaveReportSetup, then refreshes the cached setup.
	 */
	private class SaveAsyncTask extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog proggressDialog;

		/**
		 * Kept as a field so onPostExecute applies the same success test. It stays "" if the
		 * request throws, which counts as failure.
		 */
		String Result = "";

		@Override
		protected void onPreExecute()
		{
			proggressDialog = new ProgressDialog(CompanyProfile.this);
			proggressDialog.setMessage("Please Wait...");
			proggressDialog.setCanceledOnTouchOutside(false);
			proggressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			try
			{
				List Parameter = new ArrayList<>();
				Parameter.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
				Parameter.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

				if(MySession.isTFyrid(getApplicationContext()))
				{
					Parameter.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
				}

				Parameter.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

				Parameter.add(OB.SetData(Key_ImagePath, sImagePath));
				Parameter.add(OB.SetData(Key_CompanyName, sCompanyName));
				Parameter.add(OB.SetData(Key_Line1, sLine1));
				Parameter.add(OB.SetData(Key_Line2, sLine2));
				Parameter.add(OB.SetData(Key_Line3, sLine3));
				Parameter.add(OB.SetData(Key_Line4, sLine4));
				Parameter.add(OB.SetData(Key_GSTNO, sGSTNO));
				Parameter.add(OB.SetData(Key_BankName, sBankName));
				Parameter.add(OB.SetData(Key_BankBranch, sBankBranch));
				Parameter.add(OB.SetData(Key_IFSCCode, sIFSCCode));

				Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", Parameter.toString(), "sqlspA_SaveReportSetup");
				Log.e("Save Result", "-" + Result);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// Success is a case-insensitive substring match, e.g. "Record Saved" passes while an
			// empty or error reply does not.
			if(Result.toLowerCase().contains("saved") || Result.toLowerCase().contains("success"))
			{
				// Refresh the cached report setup after a successful save
				try
				{
					// The cache refresh sends only BID. Its result is stored only if it contains
					// "CompanyName", so an error reply does not replace the cached setup. A
					// failure here does not change the reported save outcome.
					List Parameter = new ArrayList<>();
					Parameter.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));

					String ReportSetup_Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", Parameter.toString(), "sqlspA_ReportSetup");
					Log.e("ReportSetup Result", "-" + ReportSetup_Result);

					if(ReportSetup_Result.contains("CompanyName"))
					{
						MySession.setReportSetupResult(getApplicationContext(), ReportSetup_Result);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args)
		{
			try
			{
				if(proggressDialog.isShowing())
				{
					proggressDialog.dismiss();
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

			// Success closes the screen with no transition animation; failure keeps the form so
			// the user can retry.
			if(Result.toLowerCase().contains("saved") || Result.toLowerCase().contains("success"))
			{
				ToastMsg.mToastMsg(getApplicationContext(), "Successfully saved", Toast.LENGTH_LONG);
				finish();
				overridePendingTransition(0, 0);
			}
			else
			{
				ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong, please try again.", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Both branches save a local copy, encode it, preview it and start the upload. The preview
	 * appears before the upload result is known.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("requestCode", "-" + requestCode);

		if(requestCode == MyImagePicker.GALLERY && resultCode == RESULT_OK)
		{
			// Gallery results need the returned intent for the image Uri; the camera branch reads
			// the file from MyImagePicker.saveImage() without the intent.
			if(data != null)
			{
				Uri uri = data.getData();

				try
				{
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

					sAttached = MyImagePicker.saveImage(getApplicationContext(), bitmap);
					sImageEncode = EncodeImage.Encode(getApplicationContext(), sAttached);

					imgLogo.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sAttached));

					callUpdate();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else if(requestCode == MyImagePicker.CAMERA && resultCode == RESULT_OK)
		{
			try
			{
				sAttached = MyImagePicker.saveImage();
				sImageEncode = EncodeImage.Encode(getApplicationContext(), sAttached);

				imgLogo.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sAttached));

				callUpdate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same single-use pattern as callDataAsyncTask; the previous upload is cancelled before a new
	 * one starts.
	 */
	public void callUpdate()
	{
		if(!uploadImageAsync.isCancelled())
		{
			uploadImageAsync.cancel(true);
		}

		uploadImageAsync = new UploadImageAsync();
		MyAsync.callAsync(uploadImageAsync);
	}

	/**
	 * Uploads the encoded logo and, on success, swaps sImagePath for the server path.
	 */
	private class UploadImageAsync extends AsyncTask<Void, Void, Void>
	{
		ProgressDialog proggressDialog;

		boolean isUploaded = false;

		@Override
		protected void onPreExecute()
		{
			isImageUploading = true;

			// Relaxes StrictMode checks for the thread running onPreExecute.
			if(Build.VERSION.SDK_INT > 9)
			{
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}

			proggressDialog = new ProgressDialog(CompanyProfile.this);
			proggressDialog.setMessage("Image Uploading...");
			proggressDialog.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by back or outside touch while the upload runs.
			proggressDialog.setCancelable(false);
			proggressDialog.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			try
			{
				List imagePara = new ArrayList<>();
				imagePara.add(OB.SetData("Image", sImageEncode));
				Log.e("BID Para", "=" + imagePara.toString());

				// The type comes from the local path: any ".png" in it, in any case, gives "png",
				// and anything else is sent as "jpg".
				String sType = "jpg";

				if(sAttached.toLowerCase().contains(".png"))
				{
					sType = "png";
				}

				// The company code comes from the setup result stored in the session.
				String sImageWebPath = GetDataFromUrl.uploadImage(getApplicationContext(), "FS", sType, imagePara.toString(), MySession.getSetupResultKey(getApplicationContext(), "CompanyCode"));

				// Appending "" turns a null reply into "null", which is rejected below along with
				// "". Quotes are stripped, so "\"uploads/logo.png\"" becomes uploads/logo.png.
				sImageWebPath = sImageWebPath + "";
				Log.e("sImageWebPath", "=" + sImageWebPath);
				sImageWebPath = sImageWebPath.replaceAll("\"", "");

				if(!sImageWebPath.equals("") && !sImageWebPath.toLowerCase().equals("null"))
				{
					// The new path is held only in memory; it is stored on the server only when
					// SaveAsyncTask runs afterwards.
					sImagePath = sImageWebPath;
					Log.e("Result UploadImage", " " + sImagePath);
					isUploaded = true;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				isUploaded = false;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void args)
		{
			isImageUploading = false;

			if(proggressDialog.isShowing())
			{
				proggressDialog.dismiss();
			}

			try
			{
				// On failure the preview returns to temp_image, and sImagePath keeps its earlier
				// value.
				if(!isUploaded)
				{
					ToastMsg.mToastMsg(getApplicationContext(), "Error On Image Upload", Toast.LENGTH_LONG);

					imgLogo.setImageResource(R.drawable.temp_image);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
