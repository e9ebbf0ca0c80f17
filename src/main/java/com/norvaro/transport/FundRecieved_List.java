/*
 * Shows the fund-received transactions for a chosen date range and lets the user act on rows that
 * are still unaccepted. onStart runs DataAsync, which posts session ids, the two date strings and
 * a page name to the service and parses the reply into tempDataArray. When it finishes it calls
 * callSearch. SearchAsync then filters that list by FirstName against the search box, stores the
 * result in dataArray and binds a fresh adapter to it. Search edits and date picks rerun only
 * their own task, and each run first cancels the previous instance of that task. The shared lists
 * and date strings tie these steps together.
 */
package com.norvaro.transport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class FundRecieved_List extends AppCompatActivity {
    ListView listView;
    EditText edSearch;
    LinearLayout layStartDate, layEndDate;
    TextView txtStartDate, txtEndDate;
    /**
     * Rows currently on screen. Item clicks index into this list by position, so it must stay the
     * same list the current adapter was built with.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    /**
     * Full, unfiltered result of the last load. SearchAsync filters it; DataAsync replaces it.
     */
    ArrayList<HashMap<String, String>> tempDataArray = new ArrayList<>();
    SearchAsync searchAsync;
    DataAsync dataAsync;
    /**
     * Dates in the getDateToYMD form, sent to the service as StartDate and EndDate.
     */
    String sStartDate = "", sEndDate = "";
    /**
     * Tells the picker's OK handler which of the two date strings to update. The layout click
     * listeners set it just before opening the dialog.
     */
    boolean isStartDate = true;

    /**
     * Map keys for the fields of each row. Fund_Recieved_List_Adapter reads rows with these same
     * constants.
     */
    public static String Key_AccountId = "AccountId";
    public static String Key_T_id = "T_id";
    public static String Key_Docno = "Docno";
    public static String Key_OppAccountId = "OppAccountId";
    public static String Key_FirstName = "FirstName";
    public static String Key_Docdate = "Docdate";
    public static String Key_Vch_no = "Vch_no";
    public static String Key_Narration = "Narration";
    public static String Key_Balamt = "Balamt";
    public static String Key_TransStatus = "TransStatus";
    public static String Key_Vch_date = "Vch_date";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fund_recieved__list);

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
        txtTitle.setText("Fund Received");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        layStartDate = findViewById(R.id.layStartDate);
        layEndDate = findViewById(R.id.layEndDate);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);

        // Placeholder instances that are never executed, so callDataAsync, callSearch and
        // onDestroy always have a non-null task to check and cancel.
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
                // Every edit reruns the filter over the rows already loaded. It does not reload
                // from the service.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position is valid here only because dataArray and the adapter's list are the
                // same object.
                HashMap<String, String> mapPutExtra = dataArray.get(position);
                String sState = mapPutExtra.get(Key_TransStatus).toLowerCase();
                // The order of checks matters because "unaccepted" contains "accepted". A status
                // such as "UnAccepted" lowercases to "unaccepted" and must be caught here, or it
                // would fall into the "already Accepted" branch.
                if (sState.contains("unaccepted")) {
                    // The row reaches BankCash through TempData.mapFund rather than the intent.
                    // The extras are only the fixed T, DB and CL values.
                    TempData.mapFund = mapPutExtra;
                    Intent intent = new Intent(getApplicationContext(), BankCash.class);
                    Bundle b = new Bundle();
                    b.putInt("T", 1);
                    b.putString("DB", "");
                    b.putString("CL", "1");
                    intent.putExtras(b);
                    startActivity(intent);
                } else if (sState.contains("accepted")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Transaction already Accepted", Toast.LENGTH_LONG);
                } else if (sState.contains("rejected")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Transaction already Rejected", Toast.LENGTH_LONG);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Already do an operation on that Transaction", Toast.LENGTH_LONG);
                }
            }
        });

        // The default range runs from ConvertDate.lastWeek() to now. The YMD form goes to the
        // service and the DMY form is shown to the user.
        Date dateStart = ConvertDate.lastWeek();
        Date dateEnd = new Date();
        sStartDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(), dateStart, ""));
        sEndDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(), dateEnd, ""));

        txtStartDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(), dateStart, "")));
        txtEndDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(), dateEnd, "")));

        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDate = true;
                myDatePicker(txtStartDate);
            }
        });
        layEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartDate = false;
                myDatePicker(txtEndDate);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the activity becomes visible, for example when returning from
        // BankCash, so the list shows the latest statuses.
        callDataAsync();
    }

    /**
     * Opens a DatePicker inside an AlertDialog. On OK it validates the date, stores it into the
     * start or end string, updates the given label and reloads.
     */
    public void myDatePicker(final TextView txt) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final DatePicker picker = new DatePicker(this);
        alert.setTitle("Set Date");
        alert.setView(picker);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int iPickYear = picker.getYear();
                int iPickMonth = picker.getMonth();
                int iPickDate = picker.getDayOfMonth();
                // DatePicker months are zero-based, so January's 0 becomes 1 in the "d-m-yyyy"
                // string that getDateFromDMY parses.
                Date dateSDate = ConvertDate.getDateFromDMY(iPickDate + "-" + (iPickMonth + 1) + "-" + iPickYear);
                // If the date is rejected, a toast is shown and neither the stored date, the label
                // nor the list changes.
                if (ConvertDate.isValidDate(getApplicationContext(), dateSDate)) {
                    if (isStartDate) {
                        sStartDate = ConvertDate.getDateToYMD(dateSDate);
                    } else {
                        sEndDate = ConvertDate.getDateToYMD(dateSDate);
                    }
                    txt.setText(ConvertDate.getDateToDMY(dateSDate));
                    callDataAsync();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }
            }
        });
        alert.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps onPostExecute from running on this destroyed activity; onCancelled
        // runs instead.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    public void callDataAsync() {
        // Cancelling the old load stops its onPostExecute, so a stale response cannot trigger
        // callSearch. Its onCancelled still dismisses its progress dialog.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * Loads the rows for the current date range while a modal progress dialog is shown, then hands
     * off to the search filter.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FundRecieved_List.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user, so input stays blocked until this task
            // finishes or is cancelled.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

            // The reset runs on the UI thread. A search started during the load therefore filters
            // an empty list.
            tempDataArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Object> list = new ArrayList<>();

            // The request is the toString() of this parameter list. TFyrid is sent only when the
            // session flag says one exists; the other parameters are always sent.
            list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            list.add(OB.SetData("StartDate", sStartDate));
            list.add(OB.SetData("EndDate", sEndDate));
            if (MySession.isTFyrid(getApplicationContext())) {
                list.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            list.add(OB.SetData("PageName", "fundreceive"));

            String sResponse = GetDataFromSVC.GetData(getApplicationContext(), "ED", list.toString(), "storeExecuteGrid");
            Log.e("Fund Received Result", "-" + sResponse);
            // Rows are parsed from the response with GetJsonData.getData under the "ECOUNT" key.
            tempDataArray = GetJsonData.getData(sResponse, "ECOUNT");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Dismissal sits in a try block so an exception from it cannot stop the callSearch
                // that follows.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Chains the filter with the current search text. This is the step that actually puts
            // the loaded rows on screen.
            callSearch();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            try {
                // pd is null if onPreExecute never ran for this instance.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Read in onPreExecute on the UI thread, so doInBackground never touches the EditText.
         */
        String strSearch = "";
        ArrayList<HashMap<String, String>> resultArray;

        /**
         * Takes a fresh list for each run.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strSearch = edSearch.getText().toString();
            // A new list per task, so the adapter and item clicks keep using the old rows until
            // onPostExecute swaps it in.
            resultArray = new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                for (int i = 0; i < tempDataArray.size(); i++) {
                    HashMap<String, String> map = tempDataArray.get(i);

                    // A case-insensitive substring test: the search "AB" matches the FirstName
                    // "xabz". An empty search keeps every row.
                    if (map.get(Key_FirstName).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                        resultArray.add(map);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Swaps in the new list together with a new adapter built on it. This keeps click
            // positions and displayed rows in step.
            dataArray = resultArray;
            Log.e("dataArray", "-" + dataArray.size());
            Fund_Recieved_List_Adapter adapter = new Fund_Recieved_List_Adapter(FundRecieved_List.this, dataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
