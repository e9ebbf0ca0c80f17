/*
 * Shows each account's closing balance for one branch, as returned by the "storeOutStanding"
 * service, in a list with a total underneath. PayableAsynTask fetches the data off the UI thread
 * into ACLedgerArray and fills asName and asCity in step with it. LedgerSearchAsynTask filters
 * those lists by strSearch into ACLedgerSearchArray. The flag isSearch tells the row click handler
 * which array the visible positions index. Picking a branch through BranchList reloads the list,
 * and the branch id and name are read from and written back to DrawerAction's static fields.
 */
package com.norvaro.transport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payable extends AppCompatActivity {

	/**
	 * Each row map is keyed by the KEY_ constants below. A row's index matches its position in the
	 * list currently shown.
	 */
	ArrayList<HashMap<String, String>> ACLedgerArray, ACLedgerSearchArray;

	ListView PayableList;
	Ladger_Off_Adapter adapter;
	LinearLayout layBottum;
	TextView txtTotal;
	PayableAsynTask payableAsynTask;
	LedgerSearchAsynTask ledgerSearchAsynTask;
	public static final String KEY_ID = "AccountId";
	public static final String KEY_NAME = "AccountName";
	public static final String KEY_MOBILE = "Mobile";
	public static final String KEY_CITY = "city";
	public static final String KEY_OL = "OpeningBal";
	public static final String KEY_CL = "ClosingBal";
	public static final String KEY_OLCRDB = "AcOpCrDb";
	/**
	 * Also used as the JSON field name when reading the response, so the map key and the service
	 * field must stay the same text.
	 */
	public static final String KEY_CLCRDB = "AcClCrDb";
	String strSearch = "";
	/**
	 * Sum of the parsed closing balances from the last full load; it is reset at the start of each
	 * load.
	 */
	float TOTAL = 0;
	/**
	 * True after a search, false after a full load.
	 */
	boolean isSearch = false;
	LinearLayout layHeader;
	TextView txtHeader;
	/**
	 * Parallel to ACLedgerArray by index, holding the name and city with empty or "null" values
	 * turned into "", for searching.
	 */
	List<String> asName, asCity;
	int RequestCodeBranch = 1;
	/**
	 * A branch id of "0" means all branches and makes the load request MergeBranch.
	 */
	String sBranchName = "All Branch", sBranchID = "0", sCityID = "0";

	DecimalFormat decimalFormatFull = new DecimalFormat(
			"##,##,###.##");
	/**
	 * No grouping and at most two decimals, e.g. 1234.567f is shown as "1234.57".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("##.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payable_activity);
		SetStatusBar.set(this, R.color.colorPrimaryDark);
		TempData.Activity_Array.add(Payable.this);

		MyAds.fullscreen(Payable.this, false);

		ImageView imgLeft = findViewById(R.id.imgLeft);
		TextView txtTitle = findViewById(R.id.txtTitle);
		imgLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Payable.this.finish();
			}
		});

		PayableList = findViewById(R.id.payableList);

		txtTitle.setText("Payable");
		txtTotal = findViewById(R.id.txtTotalPayable);
		layBottum = findViewById(R.id.layPayabaleBot);
		// Hidden until a load produces a nonzero total.
		layBottum.setVisibility(View.GONE);
		// Created before first use so that callLedger and onDestroy can call isCancelled without a
		// null check.
		payableAsynTask = new PayableAsynTask();
		ledgerSearchAsynTask = new LedgerSearchAsynTask();

		PayableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int arg2, long arg3) {

				// Copies the branch chosen on this screen into DrawerAction's static fields before
				// opening the detail screen.
				DrawerAction.BID = sBranchID;
				DrawerAction.BranchName = sBranchName;

				// arg2 is the tapped position, so it must index the same array the adapter was
				// built from.
				if (isSearch == true) {
					Intent zooming = new Intent(
							Payable.this.getApplicationContext(),
							Zooming.class);
					Bundle bundle = new Bundle();
					bundle.putString("ID",
							ACLedgerSearchArray.get(arg2).get(KEY_ID));
					bundle.putString("NM",
							ACLedgerSearchArray.get(arg2).get(KEY_NAME));
					zooming.putExtras(bundle);
					startActivity(zooming);
				} else {
					Intent zooming = new Intent(
							Payable.this.getApplicationContext(),
							Zooming.class);
					Bundle bundle = new Bundle();
					bundle.putString("ID", ACLedgerArray.get(arg2).get(KEY_ID));
					bundle.putString("NM", ACLedgerArray.get(arg2).get(KEY_NAME));
					zooming.putExtras(bundle);
					startActivity(zooming);
				}
			}
		});

		// Starts from the branch already held in DrawerAction.
		sBranchID = DrawerAction.BID;
		sBranchName = DrawerAction.BranchName;

		layHeader = findViewById(R.id.layHeader);
		txtHeader = findViewById(R.id.txtHeader);

		layHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Payable.this, BranchList.class);
				// The choice comes back through onActivityResult.
				startActivityForResult(i, RequestCodeBranch);
			}
		});

		txtHeader.setText(sBranchName);

		callLedger();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// If the picker is cancelled, the current branch and list stay as they are.
		if (requestCode == RequestCodeBranch && resultCode == RESULT_OK) {
			sBranchName = intent.getStringExtra(BranchList.Key_BranchName);
			sBranchID = intent.getStringExtra(BranchList.Key_BID);
			sCityID = intent.getStringExtra(BranchList.Key_CityId);

			txtHeader.setText(sBranchName);
			callLedger();
		}
	}

	/**
	 * An AsyncTask instance can run only once, so a fresh one is made on each call. Cancelling the
	 * old one first means its onPostExecute will not run and overwrite the newer result.
	 */
	public void callLedger() {
		// Also true for a task that has finished; cancelling a finished task has no effect.
		if (payableAsynTask.isCancelled() == false) {
			payableAsynTask.cancel(true);
		}
		payableAsynTask = new PayableAsynTask();
		MyAsync.callAsync(payableAsynTask);
	}

	public void callLedgerSearch() {
		if (ledgerSearchAsynTask.isCancelled() == false) {
			ledgerSearchAsynTask.cancel(true);
		}
		ledgerSearchAsynTask = new LedgerSearchAsynTask();
		MyAsync.callAsync(ledgerSearchAsynTask);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog from staying attached to a destroyed activity.
		if (payableAsynTask.pd != null && payableAsynTask.pd.isShowing()) {
			payableAsynTask.pd.dismiss();
		}
		if (payableAsynTask.isCancelled() == false) {
			payableAsynTask.cancel(true);
		}
		if (ledgerSearchAsynTask.isCancelled() == false) {
			ledgerSearchAsynTask.cancel(true);
		}
	}

	private class PayableAsynTask extends
			AsyncTask<Void, Void, Void> {

		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			// A new list is assigned on the UI thread before the background step fills it.
			// Resetting isSearch makes clicks index the full list again.
			ACLedgerArray = new ArrayList<HashMap<String, String>>();
			isSearch = false;
			pd = new ProgressDialog(Payable.this);
			pd.setMessage("Please Wait...");
			// Blocks touches until onPostExecute dismisses the dialog.
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// TOTAL, asName and asCity are rebuilt together so that their indexes stay aligned
			// with ACLedgerArray.
			TOTAL = 0;
			asName = new ArrayList<String>();
			asCity = new ArrayList<String>();
			List<Object> SV = new ArrayList<Object>();
			SV.add(OB.SetData("IsPayable", "false"));
			SV.add(OB.SetData("BID", sBranchID));
			SV.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
			// TFyrid is added only when the session reports one.
			if (MySession.isTFyrid(getApplicationContext())) {
				SV.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
			}
			SV.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

			// An empty branch id is treated like "0", i.e. all branches.
			if (sBranchID.equals("0") || sBranchID.equals("")) {
				SV.add(OB.SetData("MergeBranch", "true"));
			}

			Log.e("Para",SV.toString());
			// A blocking network call, allowed here because doInBackground runs off the UI thread.
			String result = GetDataFromSVC.GetData(getApplicationContext(),
					"ED", SV.toString(), "storeOutStanding");
			Log.i("Result", " " + result);
			try {
				// If the result is not JSON or a required field is missing, the outer catch ends
				// the loop. Rows added before the failure are kept.
				JSONObject jsonobject = new JSONObject(result);
				// If ECOUNT is missing, the list stays empty and TOTAL stays 0.
				if(jsonobject.has("ECOUNT")){

					JSONArray jsonarray = jsonobject.getJSONArray("ECOUNT");

					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject jsonobject1 = jsonarray.getJSONObject(i);
						HashMap<String, String> account = new HashMap<String, String>();
						// AccountId is required: without it getString throws and the remaining
						// rows are skipped.
						account.put(KEY_ID, jsonobject1.getString("AccountId"));
						// The other fields are optional and default to "".
						try {
							account.put(KEY_NAME,
									jsonobject1.getString("AccountName"));
						} catch (JSONException e1) {
							e1.printStackTrace();
							account.put(KEY_NAME, "");
						}
						try {
							account.put(KEY_CITY, jsonobject1.getString("city"));
						} catch (JSONException e1) {
							e1.printStackTrace();
							account.put(KEY_CITY, "");
						}
						try {
							account.put(KEY_MOBILE,
									jsonobject1.getString("MistryMobile"));
						} catch (JSONException e1) {
							e1.printStackTrace();
							account.put(KEY_MOBILE, "");
						}

						String Name = "", City = "";

						try {
							Name = "" + jsonobject1.getString("AccountName");
						} catch (JSONException e1) {
							e1.printStackTrace();
							Name = "";
						}
						try {
							City = "" + jsonobject1.getString("city");
						} catch (JSONException e1) {
							e1.printStackTrace();
							City = "";
						}

						// A JSON null can come back as the text "null", which is stored as "" so
						// it never matches a search.
						if (Name.equals("") || Name.equals("null")) {
							asName.add("");
						} else {
							asName.add(Name);
						}

						if (City.equals("") || City.equals("null")) {
							asCity.add("");
						} else {
							asCity.add(City);
						}

						// Cuts the amount to two decimals without rounding, e.g. "1234.5678"
						// becomes "1234.56". For "12.5" the end index passes the length, substring
						// throws, and the original text is put back.
						String strAmt = jsonobject1.getString("AcClBl");
						if (strAmt.contains(".")) {
							try {
								strAmt = strAmt.substring(0,
										strAmt.lastIndexOf(".") + 3);
							} catch (Exception e) {
								Log.e("Error", e.toString());
								strAmt = jsonobject1.getString("AcClBl");
							}
						}

						// An unparsable amount counts as 0 in the total, but the row is still
						// listed with its text.
						float fCL = 0;
						try {
							fCL = Float.parseFloat(strAmt);
						} catch (Exception e) {
							fCL = 0;
						}
						// The Cr/Db flag does not change the sum; only a sign within AcClBl does.
						TOTAL += fCL;
						// The shown balance is the cut amount, a space, then the AcClCrDb text.
						account.put(KEY_CL, strAmt + " "
								+ jsonobject1.getString(KEY_CLCRDB));
						account.put(KEY_CLCRDB,
								jsonobject1.getString(KEY_CLCRDB));
						ACLedgerArray.add(account);
					}
				}
				Log.i("ResultOut", "" + result);
			} catch (JSONException e) {
				Log.e("Error", e.toString());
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
			// A new adapter is built on each load rather than updating the old one.
			adapter = new Ladger_Off_Adapter(Payable.this, ACLedgerArray);
			adapter.notifyDataSetChanged();
			PayableList.setAdapter(adapter);
			// The bar stays hidden when the list is empty or every amount sums to 0.
			if (TOTAL != 0) {
				layBottum.setVisibility(View.VISIBLE);
				txtTotal.setText("" + decimalFormat.format(TOTAL));
			} else {
				layBottum.setVisibility(View.GONE);
			}
		}
	}

	private class LedgerSearchAsynTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The total covers all rows, so it is hidden while a filtered list is shown.
			layBottum.setVisibility(View.GONE);
			isSearch = true;
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ACLedgerSearchArray = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < asName.size(); i++) {

				// Only the name is lowercased, so strSearch must already be lowercase to match
				// letters; an empty strSearch matches every row.
				if (asName.get(i).toLowerCase().contains(strSearch)) {

					// Errors such as an index outside a list are swallowed, and the row is then
					// left out.
					try {
						HashMap<String, String> account = new HashMap<String, String>();
						account.put(KEY_ID, ACLedgerArray.get(i).get(KEY_ID));
						account.put(KEY_NAME,
								ACLedgerArray.get(i).get(KEY_NAME));
						account.put(KEY_CITY,
								ACLedgerArray.get(i).get(KEY_CITY));
						account.put(KEY_MOBILE, ACLedgerArray.get(i).get(
								KEY_MOBILE));
						account.put(KEY_CL, ACLedgerArray.get(i).get(KEY_CL));
						account.put(KEY_CLCRDB, ACLedgerArray.get(i).get(
								KEY_CLCRDB));
						account.put(KEY_OL, ACLedgerArray.get(i).get(KEY_OL));
						account.put(KEY_OLCRDB, ACLedgerArray.get(i).get(
								KEY_OLCRDB));
						ACLedgerSearchArray.add(account);
					} catch (Exception e) {
					}
				}

			}

			// Cities are checked in a second pass. A row whose name already matched is skipped, so
			// it is not added twice, and city matches always come after all name matches.
			for (int i = 0; i < asCity.size(); i++) {

				if (asCity.get(i).toLowerCase().contains(strSearch) && !asName.get(i).toLowerCase().contains(strSearch)) {

					try {
						HashMap<String, String> account = new HashMap<String, String>();
						account.put(KEY_ID, ACLedgerArray.get(i).get(KEY_ID));
						account.put(KEY_NAME,
								ACLedgerArray.get(i).get(KEY_NAME));
						account.put(KEY_CITY,
								ACLedgerArray.get(i).get(KEY_CITY));
						account.put(KEY_MOBILE, ACLedgerArray.get(i).get(
								KEY_MOBILE));
						account.put(KEY_CL, ACLedgerArray.get(i).get(KEY_CL));
						account.put(KEY_CLCRDB, ACLedgerArray.get(i).get(
								KEY_CLCRDB));
						account.put(KEY_OL, ACLedgerArray.get(i).get(KEY_OL));
						account.put(KEY_OLCRDB, ACLedgerArray.get(i).get(
								KEY_OLCRDB));
						ACLedgerSearchArray.add(account);
					} catch (Exception e) {
					}
				}

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The filtered list replaces the full one, and isSearch stays true until the next full
			// load.
			adapter = new Ladger_Off_Adapter(Payable.this,
					ACLedgerSearchArray);
			adapter.notifyDataSetChanged();
			PayableList.setAdapter(adapter);
		}
	}
}
