/*
 * Loads a list of transaction rows from the remote service for a date range, filters it by the
 * search box, and lets the user edit or delete a row. onCreate sets a default range from
 * ConvertDate.lastWeek() to now and starts DataAsync, which posts session and date parameters to
 * "storeExecuteGrid" and stores the raw reply in Result before calling callSearch. SearchAsync
 * parses Result, keeps the rows that match the search text and are not in deleted_TID_Array, and
 * puts them in a new adapter. A delete confirmed in the dialog runs DeleteAsync, which fetches the
 * row's details, asks the service to delete it, records its T_Id and searches again without
 * reloading. isSearching and isPending make sure one search runs at a time and that a change made
 * during a search is not lost.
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
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BankCash_Report_List extends AppCompatActivity {

    EditText edSearch;
    TextView txtStartDate, txtEndDate;
    LinearLayout layGo;
    ListView listView;

    /**
     * Kept so the call methods and onDestroy can cancel the running instance; an AsyncTask runs
     * only once, so each call builds a fresh one.
     */
    DataAsync dataAsync;
    SearchAsync searchAsync;
    DeleteAsync deleteAsync;

    /**
     * Raw reply of the last grid load; each search parses it again, so filtering needs no new
     * network call.
     */
    String Result = "";

    /**
     * Range sent by DataAsync; myDatePicker keeps start no later than end.
     */
    Date dStartDate, dEndDate;
    /**
     * Rows now on screen; adapter positions index into this list, so edit and delete read their
     * row from it.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    /**
     * T_Id values deleted since the last load; SearchAsync hides these rows, and each load starts
     * the list empty.
     */
    ArrayList<String> deleted_TID_Array = new ArrayList<>();

    /**
     * Column names of the reply rows, read here and by BankCash_Report_List_Adapter.
     */
    public static String Key_AccountName = "AccountName";
    public static String Key_BID = "BID";
    public static String Key_UID = "UID";
    public static String Key_Vch_id = "Vch_id";
    public static String Key_Balamt = "Balamt";
    public static String Key_T_Id = "T_Id";
    public static String Key_Ref = "Ref";
    public static String Key_Vch_date = "Vch_date";
    public static String Key_BVch_no = "BVch_no";
    public static String Key_Narration = "Narration";
    public static String Key_IsLoked = "IsLoked";
    public static String Key_Docdate = "Docdate";
    public static String Key_Docno = "Docno";

    /**
     * mPageName is sent as PageName on every request; sTID and sRef hold the row picked for
     * deletion.
     */
    String mPageName = "", sTID = "0", sRef = "0";

    /**
     * isSearching is true while a SearchAsync runs; isPending records that another search was
     * asked for meanwhile.
     */
    boolean isSearching = false, isPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bankcash_report_list);
        SetStatusBar.set(BankCash_Report_List.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(BankCash_Report_List.this);
        MyAds.fullscreen(BankCash_Report_List.this, false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankCash_Report_List.this.finish();
            }
        });

        txtTitle.setText("Transaction List");

        // Null when the intent carries no "PN" extra.
        mPageName = getIntent().getStringExtra("PN");

        // Creating the tasks up front lets onDestroy and the call methods test isCancelled before
        // any task has run, instead of failing on null fields.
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

        // Default range is from ConvertDate.lastWeek() to now; the labels show d1 and d2, while
        // the fields keep what isValidDate returns.
        Date d1 = ConvertDate.lastWeek();
        Date d2 = new Date();
        dStartDate = ConvertDate.isValidDate(getApplicationContext(), d1, "");
        dEndDate = ConvertDate.isValidDate(getApplicationContext(), d2, "");
        txtStartDate.setText(ConvertDate.getDateToDMY(d1));
        txtEndDate.setText(ConvertDate.getDateToDMY(d2));

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit asks for a search; quick typing is merged by the isPending flag in
                // callSearch.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // First load uses the default range.
        callDataAsync();

    }

    /**
     * Hands the row's T_Id and Ref back through BankCash's static fields and closes this screen;
     * nothing is opened from here.
     */
    public void edit(int poss) {
        BankCash.sTID = dataArray.get(poss).get(Key_T_Id);
        BankCash.sRef = dataArray.get(poss).get(Key_Ref);
        BankCash_Report_List.this.finish();
    }

    /**
     * The ids are saved to fields before the dialog because DeleteAsync reads sTID when it runs,
     * after the user confirms.
     */
    public void delete(int poss) {
        sTID = dataArray.get(poss).get(Key_T_Id);
        sRef = dataArray.get(poss).get(Key_Ref);

        final AlertDialog.Builder builder = new AlertDialog.Builder(BankCash_Report_List.this);
        builder.setMessage("Are you sure do you want to delete?")
                .setTitle("Delete");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                callDeleteAsync();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Builds a "day-month-year" string from the picker, validates it and updates one end of the
     * range. A start date later than dEndDate, or an end date earlier than dStartDate, is refused
     * with a toast and changes nothing. Equal dates are accepted.
     */
    public void myDatePicker(final TextView txt, final boolean isStartDate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BankCash_Report_List.this);
        final DatePicker datePicker = new DatePicker(BankCash_Report_List.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int myDay = datePicker.getDayOfMonth();
                int myMonth = datePicker.getMonth();
                int myYear = datePicker.getYear();
                // DatePicker months are zero-based
                String myDate = myDay + "-" + (myMonth + 1) + "-" + myYear;
                Date d = ConvertDate.getDateFromDMY(myDate);

                boolean myBoolean = ConvertDate.isValidDate(getApplicationContext(), d);
                if (myBoolean) {
                    if (isStartDate) {
                        // Comparing getTime values allows start and end on the same day.
                        if (d.getTime() <= dEndDate.getTime()) {
                            txt.setText(ConvertDate.getDateToDMY(d));
                            dStartDate = d;
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please select start date less than end Date", Toast.LENGTH_LONG);
                        }
                    } else {
                        if (d.getTime() >= dStartDate.getTime()) {
                            txt.setText(ConvertDate.getDateToDMY(d));
                            dEndDate = d;
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please select end date greater than start Date", Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }
            }
        });
        // Picking a date does not reload; the list changes only when layGo is tapped.
        builder.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Cancels all three tasks and dismisses any progress dialog still showing, so none outlives
     * the closed activity; SearchAsync shows no dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        if (!deleteAsync.isCancelled()) {
            deleteAsync.cancel(true);
        }
        if (deleteAsync.pd != null && deleteAsync.pd.isShowing()) {
            deleteAsync.pd.dismiss();
        }

    }

    //*********************************************************************************
    //                                  Async
    //*********************************************************************************

    private class DataAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute, so it stays null until a load starts; onDestroy checks for
         * that.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(BankCash_Report_List.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // A fresh load starts with an empty deleted list.
            deleted_TID_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The payload is params.toString(), so values are sent in the order they are added.
            List params = new ArrayList();
            params.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
            params.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            params.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            params.add(OB.SetData("StartDate", ConvertDate.getDateToYMD(dStartDate)));
            params.add(OB.SetData("EndDate", ConvertDate.getDateToYMD(dEndDate)));
            // TFyrid is sent only when the session reports one.
            if (MySession.isTFyrid(getApplicationContext())) {
                params.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            params.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            params.add(OB.SetData("BarOnDate", "true"));
            params.add(OB.SetData("CompanyType", "TMS"));
            params.add(OB.SetData("PageName", mPageName));
            Log.e("List Para", "-" + params.toString());

            // Stored in the shared field rather than returned, so that SearchAsync, started from
            // onPostExecute, can read it.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", params.toString(), "storeExecuteGrid");
            Log.e("List Result", "-" + Result);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Dismissing is wrapped because the dialog may already be gone when the activity is
            // closing.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The list is built through callSearch so the current search text and deleted ids
            // apply to the fresh data.
            callSearch();

        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Read in onPreExecute on the UI thread, because doInBackground must not touch views.
         */
        String strSearch = "";
        ArrayList<HashMap<String, String>> newArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strSearch = edSearch.getText().toString();
            newArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // Any exception here ends the scan and leaves newArray with the rows added so far.
                ArrayList<HashMap<String, String>> array = GetJsonData.getData(Result, "ECOUNT");

                for (int i = 0; i < array.size(); i++) {
                    HashMap<String, String> hashMap = array.get(i);
                    // The test runs on the bracketed, comma-joined values string, so the text can
                    // match inside any column of the row.
                    String sHash = hashMap.values().toString();
                    // The match is a case-insensitive substring test on the row's values.
                    // Empty text keeps all rows.
                    if (sHash.toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {

                        // skip rows that were deleted since the last load
                        boolean isDeleted = false;
                        for (int co = 0; co < deleted_TID_Array.size(); co++) {
                            if (hashMap.get(Key_T_Id).equals(deleted_TID_Array.get(co))) {
                                isDeleted = true;
                                break;
                            }
                        }

                        if (!isDeleted) {
                            newArray.add(hashMap);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Replacing dataArray together with a new adapter keeps item positions aligned with
            // the rows that edit and delete read.
            dataArray = newArray;
            BankCash_Report_List_Adapter adapter = new BankCash_Report_List_Adapter(BankCash_Report_List.this, dataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

            // Clearing the flag first lets callSearch start the pending search, which reads the
            // current search text.
            isSearching = false;
            if (isPending) {
                callSearch();
            }

        }
    }

    private class DeleteAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String deleteResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(BankCash_Report_List.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        /**
         * Two calls: "storeExecuteRow" with Id set to sTID fetches the row's details, then
         * "storeDeleteMe" receives fields taken from the first detail row. If the detail call
         * fails or returns no rows, no delete is sent and the row stays in the list.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            // load the voucher details first, then delete it
            ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
            try {
                List params = new ArrayList();
                params.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
                params.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                params.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                params.add(OB.SetData("Id", sTID));
                if (MySession.isTFyrid(getApplicationContext())) {
                    params.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                params.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                params.add(OB.SetData("Pointer", "current"));
                params.add(OB.SetData("Qtrid", "0"));
                params.add(OB.SetData("ExtraId", "0"));
                params.add(OB.SetData("PageName", mPageName));
                Log.e("Details Para", "-" + params.toString());
                String myResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", params.toString(), "storeExecuteRow");
                Log.e("Details Result", "-" + myResult);

                dataArray = GetJsonData.getData(myResult, "ECOUNT");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (dataArray.size() > 0) {
                HashMap<String, String> dataHashMap = dataArray.get(0);

                try {
                    List params = new ArrayList();
                    params.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
                    params.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    params.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                    if (MySession.isTFyrid(getApplicationContext())) {
                        params.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    params.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    params.add(OB.SetData("Vch_id", dataHashMap.get("Vch_id")));
                    params.add(OB.SetData("BVch_no", dataHashMap.get("BVch_no")));
                    // Id comes from the detail row's Ref, not from sTID.
                    params.add(OB.SetData("Id", dataHashMap.get("Ref")));
                    params.add(OB.SetData("Case", "voucher"));
                    params.add(OB.SetData("DirectDelete", "true"));

                    params.add(OB.SetData("AccountId", dataHashMap.get("AccountId")));
                    params.add(OB.SetData("OppAccountId", dataHashMap.get("OppAccountId")));
                    params.add(OB.SetData("PartyAccountName", dataHashMap.get("PartyAccountName")));
                    params.add(OB.SetData("AccountName", dataHashMap.get("AccountName")));
                    params.add(OB.SetData("OppAccountName", dataHashMap.get("OppAccountName")));
                    params.add(OB.SetData("Vch_date", dataHashMap.get("Vch_date")));
                    params.add(OB.SetData("GUIDC", dataHashMap.get("GUIDC")));
                    // MainAmount carries the detail row's Balamt.
                    params.add(OB.SetData("MainAmount", dataHashMap.get("Balamt")));
                    Log.e("delete Para", "-" + params.toString());

                    deleteResult = GetDataFromSVC.GetData(getApplicationContext(), "ES", params.toString(), "storeDeleteMe");
                    Log.e("delete Result", "-" + deleteResult);

                    // Success is read as the reply containing a "1" anywhere; only then is the row
                    // hidden from the list.
                    if (deleteResult.toLowerCase().contains("1")) {
                        deleted_TID_Array.add(sTID);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Searching again over the unchanged Result removes the deleted row without a new
            // load.
            callSearch();

        }
    }

    //*********************************************************************************
    //                                  Async Call
    //*********************************************************************************

    public void callDataAsync() {
        // Cancelling a task that has not finished stops its onPostExecute from running; a new
        // instance is needed because one AsyncTask cannot be run twice.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Follows the same cancel-and-replace steps as callDataAsync, for deletes.
     */
    public void callDeleteAsync() {
        if (!deleteAsync.isCancelled()) {
            deleteAsync.cancel(true);
        }
        deleteAsync = new DeleteAsync();
        MyAsync.callAsync(deleteAsync);
    }

    /**
     * Runs at most one search at a time. For example, if three characters are typed quickly, the
     * first starts a search and the next two only set isPending; when that search ends, one more
     * search runs with all three characters.
     */
    public void callSearch() {
        if (!isSearching) {
            isSearching = true;
            isPending = false;
            // This branch runs only when no search is in progress, so cancelling here normally
            // reaches a task that has already finished.
            if (!searchAsync.isCancelled()) {
                searchAsync.cancel(true);
            }
            searchAsync = new SearchAsync();
            MyAsync.callAsync(searchAsync);
        } else {
            isPending = true;
        }
    }

}
