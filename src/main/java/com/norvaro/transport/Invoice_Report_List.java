/*
 * Shows a date-filtered, searchable list of invoice rows and lets the user print, edit or delete
 * one. DataAsync sends the date range and session ids to the storeExecuteGrid service and keeps
 * the raw reply in Result. Each SearchAsync run parses Result again, drops rows that fail the
 * search text or whose T_id is in deleted_TID_Array, and shows a new adapter over what is left.
 * Deleting takes two service calls, a row fetch by T_id and then storeDeleteInvoice by Ref; on
 * success only the local deleted list changes before the search runs again. Each task is held in a
 * field and replaced with a new instance for every run.
 */
package com.norvaro.transport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Invoice_Report_List extends AppCompatActivity {


	/**
	 * Raw reply of the last grid fetch. SearchAsync parses it on every run, so typing in the
	 * search box never triggers a network call.
	 */
	String Result = "";

	public static String Key_T_Id = "T_id";
	public static String Key_Vch_date = "Vch_date";

	public static String Key_Ref = "Ref";
	public static String Key_BVch_no = "BVch_no";
	public static String Key_AccountName = "AccountName";
	public static String Key_TotalAmount = "TotalAmount";

	TextView txtStartDate, txtEndDate;
	LinearLayout layGo;
	EditText edSearch;
	ListView listView;

	DataAsync dataAsync;
	SearchAsync searchAsync;
	DeleteAsync deleteAsync;
	ArrayList<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();

	/**
	 * T_ids deleted since the last grid fetch. SearchAsync hides them because Result still holds
	 * those rows. DataAsync empties the list when a new fetch starts.
	 */
	ArrayList<String> deleted_TID_Array = new ArrayList<String>();

	String mPageName = "";
	String mVCHID = "";

	/**
	 * Set by delete() on the UI thread and read by DeleteAsync in the background. sTID is the "Id"
	 * for the row fetch and sRef is the "Id" for the delete call.
	 */
	String sTID = "0";
	String sRef = "0";

	Date dStartDate, dEndDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invoice_report_list);

		SetStatusBar.set(this, R.color.colorPrimaryDark);

		TempData.Activity_Array.add(this);

		MyAds.fullscreen(this, false);

		ImageView imgLeft = findViewById(R.id.imgLeft);
		TextView txtTitle = findViewById(R.id.txtTitle);

		imgLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// PN is sent as PageName (or Case) in every service call. VCHID is only used when building
		// print data.
		mPageName = getIntent().getStringExtra("PN");
		mVCHID = getIntent().getStringExtra("VCHID");

		txtTitle.setText(getIntent().getStringExtra("NM") + " List");

		// Unstarted placeholder tasks, so that onDestroy and the call methods can check
		// isCancelled() without null checks.
		dataAsync = new DataAsync();
		searchAsync = new SearchAsync();
		deleteAsync = new DeleteAsync();

		edSearch = findViewById(R.id.edSearch);
		listView = findViewById(R.id.listView);

		txtStartDate = findViewById(R.id.txtStartDate);
		txtEndDate = findViewById(R.id.txtEndDate);

		layGo = findViewById(R.id.layGo);

		txtStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDatePicker(txtStartDate, true);
			}
		});

		txtEndDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myDatePicker(txtEndDate, false);
			}
		});

		layGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callDataAsync();
			}
		});

		// The initial range runs from ConvertDate.lastWeek() to today. Both the stored Date fields
		// and the labels are set here, because DataAsync reads only the fields.
		Date mPreDate = ConvertDate.lastWeek();
		Date today = new Date();

		dStartDate = ConvertDate.isValidDate(getApplicationContext(), mPreDate, "");
		dEndDate = ConvertDate.isValidDate(getApplicationContext(), today, "");

		txtStartDate.setText(ConvertDate.getDateToDMY(mPreDate));
		txtEndDate.setText(ConvertDate.getDateToDMY(today));


		edSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				callSearch();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});


		// The first load uses the default range; later loads start only from the Go button.
		callDataAsync();

	}

	public void print(int poss) {

		// Print and edit both publish the row's T_id and Ref through Invoice_Page's static fields.
		Invoice_Page.sTID = dataArray.get(poss).get(Key_T_Id);
		Invoice_Page.sRef = dataArray.get(poss).get(Key_Ref);

		TempData.setPrintData(dataArray.get(poss).get(Key_Ref), Pagename.getPageName(mVCHID), Pagename.getPageTitle(mVCHID), mVCHID);
		MyIntent.Goto(this, PrintView_Activity.class);

	}

	public void edit(int poss) {
		Invoice_Page.sTID = dataArray.get(poss).get(Key_T_Id);
		Invoice_Page.sRef = dataArray.get(poss).get(Key_Ref);
		// Edit stores the ids and closes this screen; the row is not loaded here.
		finish();
	}

	/**
	 * The ids are captured now because the row may be gone from dataArray by the time the user
	 * confirms.
	 */
	public void delete(int poss) {

		sTID = dataArray.get(poss).get(Key_T_Id);
		sRef = dataArray.get(poss).get(Key_Ref);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("Are you sure do you want to delete?").setTitle("Delete");

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				callDeleteAsync();
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();


	}


	public void myDatePicker(final TextView txt, final boolean isStartDate) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final DatePicker datePicker = new DatePicker(this);

		builder.setTitle("Set Date");
		builder.setView(datePicker);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				int mYear = datePicker.getYear();
				// DatePicker months are zero-based, so January comes back as 0 and is written as 1
				// in the d-m-yyyy string.
				int mMonth = datePicker.getMonth();
				int mDay = datePicker.getDayOfMonth();

				String sSelected = mDay + "-" + (mMonth + 1) + "-" + mYear;

				Date dSelect = ConvertDate.getDateFromDMY(sSelected);

				if (ConvertDate.isValidDate(getApplicationContext(), dSelect)) {

					if (isStartDate) {
						// Equal start and end dates are allowed, so a single-day range is
						// possible. A rejected pick leaves both the label and the Date field
						// unchanged.
						if (dSelect.getTime() <= dEndDate.getTime()) {
							txt.setText(ConvertDate.getDateToDMY(dSelect));
							dStartDate = dSelect;
						} else {
							ToastMsg.mToastMsg(getApplicationContext(), "Please select start date less than end Date", Toast.LENGTH_LONG);
						}
					} else {
						if (dSelect.getTime() >= dStartDate.getTime()) {
							txt.setText(ConvertDate.getDateToDMY(dSelect));
							dEndDate = dSelect;
						} else {
							ToastMsg.mToastMsg(getApplicationContext(), "Please select end date greater than start Date", Toast.LENGTH_LONG);
						}
					}
				} else {
					ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
				}
			}
		});
		builder.show();

	}


	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Open progress dialogs are dismissed and every task is cancelled, so that no callback touches
	 * views after the activity is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
			dataAsync.pd.dismiss();
		}
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}

		if (!searchAsync.isCancelled()) {
			searchAsync.cancel(true);
		}

		if (deleteAsync.pd != null && deleteAsync.pd.isShowing()) {
			deleteAsync.pd.dismiss();
		}
		if (!deleteAsync.isCancelled()) {
			deleteAsync.cancel(true);
		}
	}


	/**
	 * Any running fetch is cancelled first, so only the newest range's reply reaches Result and
	 * the search.
	 */
	public void callDataAsync() {
		if (!dataAsync.isCancelled()) {
			dataAsync.cancel(true);
		}
		dataAsync = new DataAsync();
		MyAsync.callAsync(dataAsync);
	}

	public void callDeleteAsync() {
		if (!deleteAsync.isCancelled()) {
			deleteAsync.cancel(true);
		}
		deleteAsync = new DeleteAsync();
		MyAsync.callAsync(deleteAsync);
	}


	/**
	 * These flags merge bursts of searches. While one search runs, further calls only set
	 * isPending, and the finished search then starts exactly one more, which reads the latest
	 * text.
	 */
	boolean isSearching = false;
	boolean isPending = false;

	public void callSearch() {
		if (!isSearching) {
			isSearching = true;
			isPending = false;
			if (!searchAsync.isCancelled()) {
				searchAsync.cancel(true);
			}
			searchAsync = new SearchAsync();
			MyAsync.callAsync(searchAsync);
		} else {
			isPending = true;
		}
	}

	private class DeleteAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		String deleteResult = "";
		boolean isDeleted = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(Invoice_Report_List.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String Para = "";
			// This local list is separate from the dataArray field. It holds the fetched detail
			// row that the delete call needs.
			ArrayList<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();

			try {

				// The parameter string is this list's toString(), so its format depends on what
				// OB.SetData returns.
				List mValue = new ArrayList();

				mValue.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
				mValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
				mValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
				mValue.add(OB.SetData("Id", sTID));

				// TFyrid is sent only when the session has one; Fyrid is always sent.
				if (MySession.isTFyrid(getApplicationContext()))
					mValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));

				mValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
				mValue.add(OB.SetData("Pointer", "current"));
				mValue.add(OB.SetData("Qtrid", "0"));
				mValue.add(OB.SetData("ExtraId", "0"));
				mValue.add(OB.SetData("PageName", mPageName));

				Para = mValue.toString();
				Log.e("Details Para", "-" + Para);
				String mResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para, "storeExecuteRow");
				Log.e("Details Result", "-" + mResult);
				dataArray = GetJsonData.getData(mResult, "ECOUNT");

			} catch (Exception e) {
				e.printStackTrace();
			}

			// ONLY CALL STORE DELETE INVOICE IF FETCH DETAIL CALL IS SUCCESSFUL

			if (dataArray.size() > 0) {

				// Only the first detail row supplies the voucher, account and amount fields.
				HashMap<String, String> invoiceData = dataArray.get(0);

				try {
					List mValue = new ArrayList();

					mValue.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
					mValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
					mValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

					if (MySession.isTFyrid(getApplicationContext()))
						mValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));

					mValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
					mValue.add(OB.SetData("Vch_id", invoiceData.get("Vch_id")));
					mValue.add(OB.SetData("BVch_no", invoiceData.get("BVch_no")));
					mValue.add(OB.SetData("Id", sRef));
					mValue.add(OB.SetData("Case", mPageName));
					mValue.add(OB.SetData("DirectDelete", "true"));
					mValue.add(OB.SetData("AccountId", invoiceData.get("AccountId")));
					mValue.add(OB.SetData("OppAccountId", invoiceData.get("OppAccountId")));
					mValue.add(OB.SetData("PartyAccountName", invoiceData.get("PartyAccountName")));
					mValue.add(OB.SetData("AccountName", invoiceData.get("AccountName")));
					mValue.add(OB.SetData("OppAccountName", invoiceData.get("OppAccountName")));
					mValue.add(OB.SetData("Vch_date", invoiceData.get("Vch_date")));
					mValue.add(OB.SetData("GUIDC", invoiceData.get("GUIDC")));
					// The service's MainAmount is taken from the row's Balamt value.
					mValue.add(OB.SetData("MainAmount", invoiceData.get("Balamt")));
					mValue.add(OB.SetData("IsForSale","true"));

					Para = mValue.toString();
					Log.e("delete Para", "-" + Para);
					deleteResult = GetDataFromSVC.GetData(getApplicationContext(), "ES", Para, "storeDeleteInvoice");
					Log.e("delete Result", "-" + deleteResult);

					// The delete counts as successful when the reply text contains a "1" anywhere.
					// Only then is the T_id hidden locally.
					if (deleteResult.toLowerCase().contains("1")) {
						deleted_TID_Array.add(sTID);
						isDeleted = true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A failed fetch or a failed delete both leave isDeleted false and give the same
			// message.
			if (!isDeleted) {
				ToastMsg.mToastMsg(getApplicationContext(), "Delete failed, please try again", Toast.LENGTH_LONG);
			}

			// Runs on failure too. It re-filters the cached Result without a new fetch, so a
			// successful delete disappears from the list through deleted_TID_Array.
			callSearch();

		}
	}

	private class DataAsync extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(Invoice_Report_List.this);
			pd.setMessage("Please Wait...");
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();

			// Cleared here, on the UI thread, before the new reply replaces Result.
			deleted_TID_Array = new ArrayList<String>();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			String Para = "";

			List mValue = new ArrayList();

			mValue.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
			mValue.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
			mValue.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

			mValue.add(OB.SetData("StartDate", ConvertDate.getDateToYMD(dStartDate)));
			mValue.add(OB.SetData("EndDate", ConvertDate.getDateToYMD(dEndDate)));

			if (MySession.isTFyrid(getApplicationContext()))
				mValue.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));

			mValue.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
			mValue.add(OB.SetData("BarOnDate", "true"));
			mValue.add(OB.SetData("CompanyType", "TMS"));
			mValue.add(OB.SetData("PageName", mPageName));

			Para = mValue.toString();
			Log.e("List Para", "-" + Para);
			// Only the raw text is stored here; parsing happens in SearchAsync.
			Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para, "storeExecuteGrid");
			Log.e("List Result", "-" + Result);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				if (pd.isShowing()) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The fresh rows are shown through the search, so the current search text still
			// applies.
			callSearch();

		}
	}

	private class SearchAsync extends AsyncTask<Void, Void, Void> {

		String strSearch = "";
		ArrayList<HashMap<String, String>> searchArray = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Read on the UI thread before the background work starts. dataArray is replaced in
			// onPostExecute, and the adapter built there wraps this same list, so adapter positions
			// index dataArray for edit, delete and print.
			strSearch = edSearch.getText().toString();
			searchArray = new ArrayList<HashMap<String, String>>();

		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				// Result may have been replaced by a later fetch while this task runs; each search
				// parses whatever Result holds when it starts.
				ArrayList<HashMap<String, String>> dataArray2 = GetJsonData.getData(Result, "ECOUNT");

				for (int poss = 0; poss < dataArray2.size(); poss++) {

					HashMap<String, String> map = dataArray2.get(poss);

					// An empty search keeps every row. Otherwise the test is a case-insensitive
					// substring match over the row's values.
					if (map.values().toString().toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {

						// skip rows already deleted in this session
						boolean isItemRemove = false;

						for (int poss2 = 0; poss2 < deleted_TID_Array.size(); poss2++) {
							// A row without a T_id throws here. The catch below then ends the
							// loop, and only the rows gathered so far are shown.
							if (map.get(Key_T_Id).equals(deleted_TID_Array.get(poss2))) {
								isItemRemove = true;
								break;
							}
						}

						if (!isItemRemove) {
							searchArray.add(map);
						}

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A new adapter is built for every search rather than updating the old one.
			dataArray = searchArray;
			Invoice_Report_List_Adapter adapter = new Invoice_Report_List_Adapter(Invoice_Report_List.this, dataArray);
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);

			// Cleared only here, so a search that never reaches onPostExecute leaves later calls
			// queued as pending.
			isSearching = false;
			if (isPending) {
				callSearch();
			}
		}
	}

}
