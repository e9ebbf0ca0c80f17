/*
 * Fetches the closing balances for the chosen account group, branch and period from the server and
 * shows them in a searchable list. onCreate settles the branch and period from DrawerAction and
 * then calls callData. DataAsync builds the rows, publishes them as ACLedgerArray and passes them
 * through callSearch, so the list on screen is the full load filtered by the current search text.
 * SearchAsync writes the filtered rows to dataArray and rebinds the adapter, and every text change
 * runs it again. callData and callSearch each cancel the previous task of their kind before
 * starting a new one, so a replaced task does not deliver its result.
 */
package com.norvaro.transport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.URLString;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the ledger accounts of one group with their closing balances, for the branch and period
 * the caller put in DrawerAction (BID, BranchName, startDate, endDate). strMainID picks the group:
 * "0" all accounts (account ledger), "1" bank accounts (bank book), "4" cash accounts (cash book).
 * The search box filters the loaded rows by name or city, and tapping a row opens Zooming with
 * that account's "ID" and "NM".
 */
public class ACLedger extends AppCompatActivity {

    /**
     * Set by the caller before opening this screen. strReport is "1" when opened from the account
     * ledger menu entry and "" otherwise; this screen does not use it further.
     */
    public static String strMainID = "0", strReport = "";

    /**
     * Keys of each row map that DataAsync builds and that the search and the click handler read.
     * KEY_ID, KEY_NAME, KEY_CITY and KEY_CLCRDB are also the JSON fields read from the reply. The
     * mobile number and the closing balance come from other fields.
     */
    public static final String KEY_ID = "AccountId";
    public static final String KEY_NAME = "AccountName";
    public static final String KEY_CITY = "city";
    public static final String KEY_MOBILE = "Mobile";
    public static final String KEY_CL = "ClosingBal";
    public static final String KEY_CLCRDB = "AcClCrDb";

    ListView listView;
    EditText edSearch;
    TextView txtHeader;

    /**
     * ACLedgerArray holds the full load; dataArray holds the rows the list shows, so a clicked
     * position always indexes dataArray.
     */
    ArrayList<HashMap<String, String>> ACLedgerArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    /**
     * These are non-null from onCreate on, because callData, callSearch and onDestroy call
     * isCancelled on them without a null check.
     */
    DataAsync dataAsync;
    SearchAsync searchAsync;

    /**
     * Sent as BID. Both "0" and "" make the request merge all branches.
     */
    String sBranchID = "0", sBranchName = "";
    /**
     * Kept as yyyy-MM-dd for the request parameters.
     */
    String sStartDate = "", sEndDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acledger);
        SetStatusBar.set(ACLedger.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(ACLedger.this);
        MyAds.fullscreen(ACLedger.this, false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null group is treated as the all-accounts case, so the equals calls below and the
        // MainID parameter always have a value.
        if (strMainID == null) {
            strMainID = "0";
        }
        if (strMainID.equals("4")) {
            txtTitle.setText("Cash Book");
        } else if (strMainID.equals("1")) {
            txtTitle.setText("Bank Book");
        } else {
            txtTitle.setText("Account Ledger");
        }

        txtHeader = findViewById(R.id.txtHeader);
        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);

        // A missing branch becomes "", which DataAsync treats like "0" and so asks for all
        // branches.
        sBranchID = DrawerAction.BID == null ? "" : DrawerAction.BID;
        sBranchName = DrawerAction.BranchName == null ? "" : DrawerAction.BranchName;

        // The period comes from the caller; a missing date falls back to today.
        Date dStart = DrawerAction.startDate == null ? new Date() : DrawerAction.startDate;
        Date dEnd = DrawerAction.endDate == null ? new Date() : DrawerAction.endDate;
        // Each date is moved into the session's financial year. A start before the year's first
        // day becomes that day, and an end after its last day becomes that day, so when the
        // session holds the bounds the request stays inside the year.
        dStart = ConvertDate.isValidDate(getApplicationContext(), dStart, "");
        dEnd = ConvertDate.isValidDate(getApplicationContext(), dEnd, "");
        sStartDate = ConvertDate.getDateToYMD(dStart);
        sEndDate = ConvertDate.getDateToYMD(dEnd);

        // trim drops the leading spaces when there is no branch name, so the header then starts
        // with the start date.
        txtHeader.setText((sBranchName + "  " + ConvertDate.getDateToDMY(dStart) + " to "
                + ConvertDate.getDateToDMY(dEnd)).trim());

        // Placeholders, so the first callData and callSearch have a task to check and cancel.
        // Neither of these two instances is ever executed.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts the filter over the rows already loaded; no request is sent.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getApplicationContext(), Zooming.class);
                Bundle b = new Bundle();
                // The ID is never empty, because rows without an AccountId are dropped while
                // loading.
                b.putString("ID", dataArray.get(position).get(KEY_ID));
                b.putString("NM", dataArray.get(position).get(KEY_NAME));
                i.putExtras(b);
                startActivity(i);
            }
        });

        callData();
    }

    /**
     * A cancelled task skips onPostExecute, so an older load cannot replace a newer one.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // A fresh task is needed for each load, because an AsyncTask instance can be executed only
        // once.
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        // Cancelling the unfinished filter stops its results for older text from replacing the
        // list built for newer text.
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled tasks skip onPostExecute, so neither rebinds the list nor starts another
        // search after the screen is gone. The dialog is dismissed so it does not outlive the
        // activity's window.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    /**
     * Returns "" for a missing value or the text "null".
     */
    private static String getValue(HashMap<String, String> map, String key) {
        // Every stored value goes through here, so the row maps never hold null and SearchAsync
        // can lower-case name and city without checks.
        String s = map.get(key);
        if (s == null || s.toLowerCase().equals("null")) {
            return "";
        }
        return s;
    }

    /**
     * Loads the accounts of group strMainID with their closing balance for the branch and period.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Shown from onPreExecute until onPostExecute. onDestroy dismisses it when cancellation
         * means onPostExecute never runs.
         */
        ProgressDialog pd;
        /**
         * Filled off the UI thread and published to ACLedgerArray only in onPostExecute, so the
         * search never walks a list that is still being built.
         */
        ArrayList<HashMap<String, String>> loadArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ACLedger.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<String> para = new ArrayList<String>();
            para.add(OB.SetData("MainID", strMainID));
            para.add(OB.SetData("BID", sBranchID));
            para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is sent only when the session has one, while Fyrid is sent on every request.
            if (MySession.isTFyrid(getApplicationContext())) {
                para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            para.add(OB.SetData("StartDate", sStartDate));
            para.add(OB.SetData("EndDate", sEndDate));

            // Branch "0" or an empty branch means all branches, so the server is asked to merge
            // them.
            if (sBranchID.equals("0") || sBranchID.equals("")) {
                para.add(OB.SetData("MergeBranch", "true"));
            }
            Log.e("Para", para.toString());

            String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), URLString.strACLedger);
            Log.e("Result", "-" + Result);

            try {
                // getData gives an empty list for an empty or unparseable reply, so a failed
                // request ends in an empty list.
                ArrayList<HashMap<String, String>> rows = GetJsonData.getData(Result, "ECOUNT");
                for (int i = 0; i < rows.size(); i++) {
                    HashMap<String, String> row = rows.get(i);
                    String sID = getValue(row, KEY_ID);
                    // A row without an AccountId could not be opened in Zooming, so it is skipped.
                    if (sID.equals("")) {
                        continue;
                    }

                    // Closing balance cut to at most two decimals, without rounding.
                    String sBal = getValue(row, "AcClBl");
                    // For example, "1234.5678" has its dot at 4 and length 9, which is more than
                    // 7, so it becomes "1234.56". "12.5" and "100" stay as they are.
                    int dot = sBal.lastIndexOf(".");
                    if (dot >= 0 && sBal.length() > dot + 3) {
                        sBal = sBal.substring(0, dot + 3);
                    }
                    String sCrDb = getValue(row, KEY_CLCRDB);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_ID, sID);
                    map.put(KEY_NAME, getValue(row, KEY_NAME));
                    map.put(KEY_CITY, getValue(row, KEY_CITY));
                    // Stored under KEY_MOBILE even though the reply field has a different name.
                    map.put(KEY_MOBILE, getValue(row, "MistryMobile"));
                    // With an empty AcClCrDb, trim drops the trailing space and leaves just the
                    // amount.
                    map.put(KEY_CL, (sBal + " " + sCrDb).trim());
                    map.put(KEY_CLCRDB, sCrDb);
                    loadArray.add(map);
                }
            } catch (Exception e) {
                // An exception partway through keeps the rows added before it.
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
            // The new load is filtered with the current text, so a search typed while loading
            // still applies.
            ACLedgerArray = loadArray;
            callSearch();
        }
    }

    /**
     * Filters the loaded rows by the search text (name or city, case-insensitive) without a
     * network call. Empty text shows every row.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        ArrayList<HashMap<String, String>> source;
        ArrayList<HashMap<String, String>> filtered = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Trimmed and lower-cased once on the UI thread, so each row only needs its own
            // toLowerCase.
            strSearch = edSearch.getText().toString().trim().toLowerCase();
            // Because the reference is captured here, a later load that replaces ACLedgerArray
            // does not change the list this task walks.
            source = ACLedgerArray;
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = 0; i < source.size(); i++) {
                HashMap<String, String> map = source.get(i);
                if (strSearch.equals("")
                        || map.get(KEY_NAME).toLowerCase().contains(strSearch)
                        || map.get(KEY_CITY).toLowerCase().contains(strSearch)) {
                    filtered.add(map);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // dataArray changes only here, together with a new adapter over it, so click positions
            // match the rows shown.
            dataArray = filtered;
            Ladger_Off_Adapter adapter = new Ladger_Off_Adapter(ACLedger.this, dataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
