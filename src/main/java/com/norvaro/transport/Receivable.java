/*
 * Shows the accounts with an outstanding closing balance for the selected branch and lets the user
 * filter them or open one. onCreate reads the branch from the DrawerAction statics, wires the
 * views and calls callLedger. Choosing a branch in BranchList comes back through onActivityResult
 * and reloads the list. RecivableAsynTask fills ACLedgerArray, the parallel asName and asCity
 * lists and TOTAL from the service. LedgerSearchAsynTask filters those lists by strSearch into
 * ACLedgerSearchArray, and isSearch records which list the adapter shows so that item clicks read
 * the matching array.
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

public class Receivable extends AppCompatActivity {

    /**
     * These keys serve both as JSON field names in the service response and as keys in the per-row
     * maps given to Ladger_Off_Adapter. The KEY_MOBILE value is read from the "MistryMobile" field
     * rather than from "Mobile".
     */
    public static final String KEY_ID = "AccountId";
    public static final String KEY_NAME = "AccountName";
    public static final String KEY_CITY = "city";
    public static final String KEY_MOBILE = "Mobile";
    public static final String KEY_CL = "ClosingBal";
    public static final String KEY_CLCRDB = "AcClCrDb";
    public static final String KEY_OL = "OpeningBal";
    public static final String KEY_OLCRDB = "AcOpCrDb";
    ListView ReceivableList;

    /**
     * ACLedgerArray holds every loaded account row and ACLedgerSearchArray holds the filtered
     * copy. The search task reads ACLedgerArray at the index where asName or asCity matched,
     * because all three lists are appended in the same loop pass.
     */
    ArrayList<HashMap<String, String>> ACLedgerArray, ACLedgerSearchArray;//.........Account Ledger Array
    RecivableAsynTask recivableAsynTask;//.........Ledger Call Request
    LedgerSearchAsynTask ledgerSearchAsynTask;//.........Ledger Search Call Request

    Ladger_Off_Adapter adapter;//......Ledger List Adapter

    /**
     * These lists hold the name and city of each account, with a missing value or the text "null"
     * stored as "". The search matches against them in lowercase.
     */
    List<String> asName, asCity;//.....Array List for All Account Ledger
    /**
     * The search compares this with contains() against lowercased names and cities, so capital
     * letters in it never match. The empty string matches every row.
     */
    String strSearch = "";
    LinearLayout layBottum, layHeader;
    TextView txtTotal, txtHeader;

    /**
     * TOTAL is the sum of the parsed closing balances. It is reset at the start of each load,
     * written on the background thread and read in onPostExecute.
     */
    float TOTAL = 0;
    /**
     * isSearch is true while search results are bound to the list. The item click handler uses it
     * to choose which array the clicked position indexes.
     */
    boolean isSearch = false;

    /**
     * onActivityResult matches this code to recognise the reply from BranchList.
     */
    int RequestCodeBranch = 1;//..........Request Code For Branch List
    String sBranchName = "All Branch";
    /**
     * A branch id of "0" or "" makes the load request ask for merged branches.
     */
    String sBranchID = "0";
    String sCityID = "0";

    DecimalFormat decimalFormatFull = new DecimalFormat("##,##,###.##");
    /**
     * The pattern has no grouping separator and at most two fraction digits, so a TOTAL of 1234.5
     * is shown as "1234.5".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receivable_activity);
        SetStatusBar.set(Receivable.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Receivable.this);
        MyAds.fullscreen(Receivable.this, false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ReceivableList = findViewById(R.id.recivableList);
        ((TextView) findViewById(R.id.txtTitle)).setText("Receivable");

        txtTotal = findViewById(R.id.txtTotalReceivable);

        layBottum = findViewById(R.id.layReceivableBot);
        layBottum.setVisibility(View.GONE);

        // Both tasks are created up front so that callLedger, callLedgerSearch and onDestroy can
        // call isCancelled and cancel on them without null checks.
        recivableAsynTask = new RecivableAsynTask();
        ledgerSearchAsynTask = new LedgerSearchAsynTask();

        ReceivableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The current branch is written back to the DrawerAction statics before Zooming
                // opens. The next screen sees it, and so does the next onCreate of this activity.
                DrawerAction.BID = sBranchID;
                DrawerAction.BranchName = sBranchName;

                // The position refers to whichever list was last bound to the adapter, so the flag
                // picks the array to read the id and name from.
                if (isSearch) {
                    Intent i = new Intent(getApplicationContext(), Zooming.class);
                    Bundle b = new Bundle();
                    b.putString("ID", ACLedgerSearchArray.get(position).get(KEY_ID));
                    b.putString("NM", ACLedgerSearchArray.get(position).get(KEY_NAME));
                    i.putExtras(b);
                    startActivity(i);
                } else {
                    Intent i = new Intent(getApplicationContext(), Zooming.class);
                    Bundle b = new Bundle();
                    b.putString("ID", ACLedgerArray.get(position).get(KEY_ID));
                    b.putString("NM", ACLedgerArray.get(position).get(KEY_NAME));
                    i.putExtras(b);
                    startActivity(i);
                }
            }
        });

        // The DrawerAction statics override the field defaults. This must happen before the header
        // text is set and before callLedger, which sends sBranchID.
        sBranchID = DrawerAction.BID;
        sBranchName = DrawerAction.BranchName;
        layHeader = findViewById(R.id.layHeader);
        txtHeader = findViewById(R.id.txtHeader);
        layHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Receivable.this, BranchList.class);
                startActivityForResult(i, RequestCodeBranch);
            }
        });
        txtHeader.setText(sBranchName);

        callLedger();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply changes the branch. In that case data is read without a null
        // check, so BranchList must return an Intent.
        if (requestCode == RequestCodeBranch && resultCode == RESULT_OK) {
            sBranchName = data.getStringExtra(BranchList.Key_BranchName);
            sBranchID = data.getStringExtra(BranchList.Key_BID);
            sCityID = data.getStringExtra(BranchList.Key_CityId);
            txtHeader.setText(sBranchName);
            callLedger();
        }
    }

    public void callLedger() {
        // Per AsyncTask, a cancelled task skips onPostExecute, so an older load cannot rebind the
        // list after the new one starts.
        if (!recivableAsynTask.isCancelled()) {
            recivableAsynTask.cancel(true);
        }
        recivableAsynTask = new RecivableAsynTask();
        MyAsync.callAsync(recivableAsynTask);
    }

    public void callLedgerSearch() {
        if (!ledgerSearchAsynTask.isCancelled()) {
            ledgerSearchAsynTask.cancel(true);
        }

        ledgerSearchAsynTask = new LedgerSearchAsynTask();
        MyAsync.callAsync(ledgerSearchAsynTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both tasks are cancelled and the load task's dialog is dismissed so that neither
        // outlives the activity window.
        if (!recivableAsynTask.isCancelled()) {
            recivableAsynTask.cancel(true);
        }
        if (recivableAsynTask.pd != null && recivableAsynTask.pd.isShowing()) {
            recivableAsynTask.pd.dismiss();
        }

        if (!ledgerSearchAsynTask.isCancelled()) {
            ledgerSearchAsynTask.cancel(true);
        }
    }

    /**
     * RecivableAsynTask shows a blocking dialog, fetches the accounts from the service on a worker
     * thread, parses them into the shared lists and TOTAL, and then binds the list and total on
     * the UI thread.
     */
    private class RecivableAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // The list is recreated on the UI thread before the fetch, so a failed or empty
            // response binds an empty list rather than the previous rows.
            ACLedgerArray = new ArrayList<HashMap<String, String>>();
            isSearch = false;
            pd = new ProgressDialog(Receivable.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be cancelled by the user, so input stays blocked until
            // onPostExecute or onDestroy dismisses it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            TOTAL = 0;
            asName = new ArrayList<String>();
            asCity = new ArrayList<String>();

            // Each parameter is built with OB.SetData, and the whole list is sent as its
            // toString() text.
            List<String> _para = new ArrayList<String>();
            _para.add(OB.SetData("IsPayable", "true"));
            _para.add(OB.SetData("BID", sBranchID));
            _para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is sent only when the session reports one.
            if (MySession.isTFyrid(getApplicationContext())) {
                _para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            _para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

            // No specific branch, meaning "0" or "", adds MergeBranch so that the service returns
            // all branches together.
            if ((sBranchID.equals("0")) || (sBranchID.equals(""))) {
                _para.add(OB.SetData("MergeBranch", "true"));
            }
            Log.e("Para", _para.toString());

            // The response must be a JSON object with an "ECOUNT" array. If the key is absent, no
            // rows are added. If the JSON is malformed, the outer catch logs it and the list stays
            // empty.
            String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", _para.toString(), "storeOutStanding");
            Log.e("Result", "-" + Result);
            try {
                JSONObject j = new JSONObject(Result);
                if (j.has("ECOUNT")) {
                    JSONArray jAllApps = j.getJSONArray("ECOUNT");
                    JSONObject jApps;
                    for (int i = 0; i < jAllApps.length(); i++) {
                        jApps = jAllApps.getJSONObject(i);
                        HashMap<String, String> hmAP = new HashMap<String, String>();
                        // The id is required. A missing id throws to the outer catch, which ends
                        // the loop and keeps only the rows added so far.
                        hmAP.put(KEY_ID, jApps.getString(KEY_ID));

                        // Name, city and mobile are optional, and each defaults to "" when the
                        // field is missing.
                        try {
                            hmAP.put(KEY_NAME, jApps.getString(KEY_NAME));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hmAP.put(KEY_NAME, "");
                        }

                        try {
                            hmAP.put(KEY_CITY, jApps.getString(KEY_CITY));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hmAP.put(KEY_CITY, "");
                        }

                        try {
                            hmAP.put(KEY_MOBILE, jApps.getString("MistryMobile"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hmAP.put(KEY_MOBILE, "");
                        }

                        // Name and city are read again for the search lists. org.json returns a
                        // JSON null as the text "null", which is stored as "".
                        String Name = "";
                        String City = "";
                        try {
                            Name = jApps.getString(KEY_NAME);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Name = "";
                        }
                        try {
                            City = jApps.getString(KEY_CITY);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            City = "";
                        }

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

                        // Closing balance truncated to two decimals
                        String s = jApps.getString("AcClBl");
                        if (s.contains(".")) {
                            try {
                                // The string is cut to two digits after the last point:
                                // "1234.5678" gives lastIndexOf 4 and substring(0, 7), which is
                                // "1234.56". "12.5" is too short, so substring throws and the
                                // original text is kept.
                                s = s.substring(0, s.lastIndexOf(".") + 3);
                            } catch (Exception e) {
                                Log.e("Error", e.toString());
                                s = jApps.getString("AcClBl");
                            }
                        }

                        // An unparsable balance leaves f at 0. It adds nothing to TOTAL, but the
                        // row still shows its text.
                        float f = 0;
                        try {
                            f = Float.parseFloat(s);
                        } catch (Exception e) {

                        }
                        // Every balance is added whatever its AcClCrDb marker says.
                        TOTAL = TOTAL + f;

                        // The shown value is the truncated balance, a space, and the "AcClCrDb"
                        // marker. KEY_CLCRDB holds the same field on its own.
                        hmAP.put(KEY_CL, s + " " + jApps.getString("AcClCrDb"));
                        hmAP.put(KEY_CLCRDB, jApps.getString(KEY_CLCRDB));

                        ACLedgerArray.add(hmAP);
                    }
                }
                Log.i("ResultOut", "" + Result);
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dismiss is guarded so that a failure there does not stop the list from being
            // bound.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new adapter is built on each load, so the list view always shows the freshly
            // filled array.
            adapter = new Ladger_Off_Adapter(Receivable.this, ACLedgerArray);
            adapter.notifyDataSetChanged();
            ReceivableList.setAdapter(adapter);

            // The footer appears only for a non-zero total. No rows, or balances that sum to zero,
            // hide it.
            if (TOTAL != 0) {
                layBottum.setVisibility(View.VISIBLE);
                txtTotal.setText(decimalFormat.format(TOTAL));
            } else {
                layBottum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * LedgerSearchAsynTask filters the already loaded rows in memory and makes no network call.
     */
    private class LedgerSearchAsynTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The total is hidden during a search because it covers the full list and not the
            // filtered rows.
            layBottum.setVisibility(View.GONE);
            // isSearch is set before the results are bound, so clicks index ACLedgerSearchArray
            // from then on.
            isSearch = true;
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The result list is rebuilt on each search, first with name matches in load order and
            // then with city-only matches.
            ACLedgerSearchArray = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < asName.size(); i++) {
                if (asName.get(i).toLowerCase().contains(strSearch)) {
                    try {
                        HashMap<String, String> hmAP = new HashMap<String, String>();
                        hmAP.put(KEY_ID, ACLedgerArray.get(i).get(KEY_ID));
                        hmAP.put(KEY_NAME, ACLedgerArray.get(i).get(KEY_NAME));
                        hmAP.put(KEY_CITY, ACLedgerArray.get(i).get(KEY_CITY));
                        hmAP.put(KEY_MOBILE, ACLedgerArray.get(i).get(KEY_MOBILE));

                        hmAP.put(KEY_CL, ACLedgerArray.get(i).get(KEY_CL));
                        hmAP.put(KEY_CLCRDB, ACLedgerArray.get(i).get(KEY_CLCRDB));
                        hmAP.put(KEY_OL, ACLedgerArray.get(i).get(KEY_OL));
                        hmAP.put(KEY_OLCRDB, ACLedgerArray.get(i).get(KEY_OLCRDB));

                        ACLedgerSearchArray.add(hmAP);
                    } catch (Exception e) {

                    }
                }
            }

            // An account whose name already matched is skipped here, so it is not added twice.
            for (int i = 0; i < asCity.size(); i++) {
                if (asCity.get(i).toLowerCase().contains(strSearch) && !asName.get(i).toLowerCase().contains(strSearch)) {
                    try {
                        HashMap<String, String> hmAP = new HashMap<String, String>();
                        hmAP.put(KEY_ID, ACLedgerArray.get(i).get(KEY_ID));
                        hmAP.put(KEY_NAME, ACLedgerArray.get(i).get(KEY_NAME));
                        hmAP.put(KEY_CITY, ACLedgerArray.get(i).get(KEY_CITY));
                        hmAP.put(KEY_MOBILE, ACLedgerArray.get(i).get(KEY_MOBILE));

                        hmAP.put(KEY_CL, ACLedgerArray.get(i).get(KEY_CL));
                        hmAP.put(KEY_CLCRDB, ACLedgerArray.get(i).get(KEY_CLCRDB));
                        hmAP.put(KEY_OL, ACLedgerArray.get(i).get(KEY_OL));
                        hmAP.put(KEY_OLCRDB, ACLedgerArray.get(i).get(KEY_OLCRDB));

                        ACLedgerSearchArray.add(hmAP);
                    } catch (Exception e) {

                    }
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A new adapter over the filtered rows replaces the full list in the view.
            adapter = new Ladger_Off_Adapter(Receivable.this, ACLedgerSearchArray);
            adapter.notifyDataSetChanged();
            ReceivableList.setAdapter(adapter);
        }
    }
}
