/*
 * Shows a list of records fetched from a remote service for a chosen date range, filtered locally
 * as the user types, with edit and delete actions on each row. onCreate sets a default range and
 * starts DataAsync, which stores the raw response in Result; when it finishes it calls callSearch,
 * whose SearchAsync parses Result, filters it by the search text, drops ids in deleted_TID_Array
 * and rebinds the adapter. DeleteAsync fetches the chosen row's full record, sends a delete built
 * from it, records the id on success and reruns the search, so the row disappears without a
 * refetch. The isSearching and isPending flags keep searches from overlapping, and any requests
 * made during a run fold into one follow-up pass.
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

public class Order_Report_List extends AppCompatActivity {
    ListView listView;
    EditText edSearch;
    TextView txtStartDate, txtEndDate;
    LinearLayout layGo;
    /**
     * Raw response of the last list fetch. DataAsync writes it on a background thread, and each
     * SearchAsync parses it again instead of keeping a parsed copy.
     */
    String Result = "";
    /**
     * Public static so the adapter reads each row map with the same column keys.
     */
    public static String Key_T_Id = "T_id", Key_Vch_date = "Vch_date", Key_AccountName = "AccountName", Key_BVch_no = "BVch_no", Key_TotalAmount = "TotalAmount", Key_Ref = "Ref";
    /**
     * Rows currently shown. Each search replaces it, and adapter positions index into it, so edit
     * and delete read the same list the adapter was built on.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    /**
     * Ids deleted since the last list fetch, used to hide those rows locally;
     * DataAsync.onPreExecute resets it.
     */
    ArrayList<String> deleted_TID_Array = new ArrayList<>();
    String mPageName = "";
    /**
     * The row chosen for deletion. delete() sets both before the confirm dialog, and DeleteAsync
     * reads them on its background thread.
     */
    String sTID = "0", sRef = "0";
    /**
     * isSearching is true while a SearchAsync runs; isPending records that another search was
     * asked for meanwhile.
     */
    boolean isSearching = false, isPending = false;
    Date dStartDate, dEndDate;
    SearchAsync searchAsync;
    DataAsync dataAsync;
    DeleteAsync deleteAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_report_list);
        SetStatusBar.set(Order_Report_List.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Order_Report_List.this);
        MyAds.fullscreen(Order_Report_List.this, false);

        ImageView imgLeft;
        TextView txtTitle;

        imgLeft = findViewById(R.id.imgLeft);
        txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPageName = getIntent().getStringExtra("PN");

        txtTitle.setText(getIntent().getStringExtra("NM") + " List");

        // These first instances are never executed. They exist so the isCancelled checks in the
        // call methods and onDestroy always have an object.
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

        // The default range runs from ConvertDate.lastWeek() to the current time.
        Date dtS = ConvertDate.lastWeek();
        Date dtE = new Date();

        // The request fields take the values returned by the three-argument isValidDate, while the
        // labels below are formatted from the raw dates.
        dStartDate = ConvertDate.isValidDate(getApplicationContext(), dtS, "");
        dEndDate = ConvertDate.isValidDate(getApplicationContext(), dtE, "");

        txtStartDate.setText(ConvertDate.getDateToDMY(dtS));
        txtEndDate.setText(ConvertDate.getDateToDMY(dtE));

        // Every edit reruns only the local filter over Result; typing starts no network request.
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                callSearch();
            }
        });

        // The handler is empty; rows act only through the edit and delete icons wired in the
        // adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // First fetch on opening, using the default range.
        callDataAsync();
    }

    /**
     * Hands the row's id and ref back through static fields of Order_Page and closes this screen.
     * poss is an index into dataArray, as passed by the adapter.
     */
    public void edit(int poss) {
        Order_Page.sTID = dataArray.get(poss).get(Key_T_Id);
        Order_Page.sRef = dataArray.get(poss).get(Key_Ref);
        finish();
    }

    /**
     * Only the Yes button starts DeleteAsync; No leaves sTID and sRef set but sends nothing.
     */
    public void delete(int poss) {
        sTID = dataArray.get(poss).get(Key_T_Id);
        sRef = dataArray.get(poss).get(Key_Ref);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure do you want to delete?").setTitle("Delete");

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

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On Ok, the picked date is kept only if it is valid and the range stays ordered. Equal start
     * and end dates are allowed. A rejected pick changes neither the label nor the field and only
     * shows a toast.
     */
    public void myDatePicker(final TextView txt, final boolean isStartDate) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);
        ab.setTitle("Set Date");
        ab.setView(datePicker);
        ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // DatePicker months are zero-based, so picking day 5 of March gives month 2 and
                // the string "5-3-" followed by the year.
                Date dt = ConvertDate.getDateFromDMY(day + "-" + (month + 1) + "-" + year);
                if (ConvertDate.isValidDate(getApplicationContext(), dt)) {
                    if (isStartDate) {
                        // Compared as millisecond timestamps, so the time of day stored in
                        // dEndDate also counts.
                        if (dt.getTime() <= dEndDate.getTime()) {
                            // Changing a date does not refetch; the list updates only when Go is
                            // tapped.
                            txt.setText(ConvertDate.getDateToDMY(dt));
                            dStartDate = dt;
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please select start date less than end Date", Toast.LENGTH_LONG);
                        }
                    } else {
                        if (dt.getTime() >= dStartDate.getTime()) {
                            txt.setText(ConvertDate.getDateToDMY(dt));
                            dEndDate = dt;
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please select end date greater than start Date", Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }
            }
        });
        ab.show();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * AsyncTask runs onCancelled instead of onPostExecute for a cancelled task, so after this no
     * task rebinds the list or starts another search.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // pd stays null until onPreExecute runs, which never happens for the placeholder tasks
        // created in onCreate.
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

    /**
     * An AsyncTask can run only once, so each fetch needs a new instance. Cancelling the previous
     * one skips its onPostExecute, so only the newest fetch triggers a search.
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
     * Serializes searches. For example, typing "a" then "b" quickly: "a" starts a run, "b" only
     * sets isPending, and when the first run ends it starts one more that reads "ab".
     */
    public void callSearch() {
        if (!isSearching) {
            isSearching = true;
            // Cleared here because the new run reads the current text in its onPreExecute, which
            // covers any earlier request.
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

    /**
     * Deletes in two requests: "storeExecuteRow" fetches the full record for sTID, then
     * "storeDeleteMe" sends fields copied from that record.
     */
    private class DeleteAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String deleteResult = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Order_Report_List.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Starts empty, so if the first request throws, the size check below skips the delete.
            ArrayList<HashMap<String, String>> details = new ArrayList<>();
            try {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Id", sTID));
                // TFyrid is sent only when the session reports one.
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Pointer", "current"));
                nameValuePairs.add(OB.SetData("Qtrid", "0"));
                nameValuePairs.add(OB.SetData("ExtraId", "0"));
                nameValuePairs.add(OB.SetData("PageName", mPageName));
                Log.e("Details Para", "-" + nameValuePairs.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeExecuteRow");
                Log.e("Details Result", "-" + Result);
                details = GetJsonData.getData(Result, "ECOUNT");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the first returned row is used to build the delete.
            if (details.size() > 0) {
                HashMap<String, String> map = details.get(0);
                try {
                    List nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
                    nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    nameValuePairs.add(OB.SetData("Vch_id", map.get("Vch_id")));
                    nameValuePairs.add(OB.SetData("BVch_no", map.get("BVch_no")));
                    nameValuePairs.add(OB.SetData("Id", sRef));
                    // Vch_id "16" selects Case "order"; any other value selects "challan". A
                    // missing Vch_id throws inside this try, and the delete is skipped.
                    if (map.get("Vch_id").equals("16")) {
                        nameValuePairs.add(OB.SetData("Case", "order"));
                    } else {
                        nameValuePairs.add(OB.SetData("Case", "challan"));
                    }
                    nameValuePairs.add(OB.SetData("DirectDelete", "true"));
                    nameValuePairs.add(OB.SetData("AccountId", map.get("AccountId")));
                    nameValuePairs.add(OB.SetData("OppAccountId", map.get("OppAccountId")));
                    nameValuePairs.add(OB.SetData("PartyAccountName", map.get("PartyAccountName")));
                    nameValuePairs.add(OB.SetData("AccountName", map.get("AccountName")));
                    nameValuePairs.add(OB.SetData("OppAccountName", map.get("OppAccountName")));
                    nameValuePairs.add(OB.SetData("Vch_date", map.get("Vch_date")));
                    nameValuePairs.add(OB.SetData("GUIDC", map.get("GUIDC")));
                    // MainAmount is filled from the record's Balamt field.
                    nameValuePairs.add(OB.SetData("MainAmount", map.get("Balamt")));
                    Log.e("delete Para", "-" + nameValuePairs.toString());
                    deleteResult = GetDataFromSVC.GetData(getApplicationContext(), "ES", nameValuePairs.toString(), "storeDeleteMe");
                    Log.e("delete Result", "-" + deleteResult);

                    // Success means the lowercased response contains the character "1" anywhere.
                    // The id is then recorded so the next search hides the row without a refetch.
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
        protected void onPostExecute(Void result) {

            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the delete succeeded; on failure the list is simply redrawn with
            // the same rows.
            callSearch();
        }
    }

    /**
     * Fetches the list for the current date range and only stores the raw text; all parsing
     * happens in SearchAsync.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Order_Report_List.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Reset on the UI thread before the fetch starts, so hiding by id applies only to
            // deletes made after this fetch.
            deleted_TID_Array = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(OB.SetData("CurrentBID", MySession.getBID(getApplicationContext())));
            nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // Dates are sent as text produced by ConvertDate.getDateToYMD.
            nameValuePairs.add(OB.SetData("StartDate", ConvertDate.getDateToYMD(dStartDate)));
            nameValuePairs.add(OB.SetData("EndDate", ConvertDate.getDateToYMD(dEndDate)));
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            nameValuePairs.add(OB.SetData("BarOnDate", "true"));
            nameValuePairs.add(OB.SetData("CompanyType", "TMS"));
            nameValuePairs.add(OB.SetData("PageName", mPageName));
            Log.e("List Para", "-" + nameValuePairs.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "storeExecuteGrid");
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
            // Going through the search applies the current search text and the deleted ids to the
            // fresh data.
            callSearch();
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        ArrayList<HashMap<String, String>> searchArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read here on the UI thread, because doInBackground must not touch
            // views.
            strSearch = edSearch.getText().toString();
            searchArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Parsed again on every pass, so each search reflects the latest fetched response.
                ArrayList<HashMap<String, String>> array = GetJsonData.getData(Result, "ECOUNT");

                // keep rows matching the search text that were not deleted in this session
                for (int i = 0; i < array.size(); i++) {
                    HashMap<String, String> map = array.get(i);
                    // The match runs against the text of all the map's values, so it checks every
                    // column. An empty search keeps every row.
                    if (map.values().toString().toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                        boolean isDeleted = false;
                        for (int j = 0; j < deleted_TID_Array.size(); j++) {
                            // Compares the row's T_id string against each deleted id in turn.
                            if (map.get(Key_T_Id).equals(deleted_TID_Array.get(j))) {
                                isDeleted = true;
                                break;
                            }
                        }
                        if (!isDeleted) {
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
            // Assigned before the adapter is built, so the positions it reports index the same
            // list that edit and delete read.
            dataArray = searchArray;
            Order_Report_List_Adapter adapter = new Order_Report_List_Adapter(Order_Report_List.this, dataArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            // Cleared before checking isPending, so the follow-up callSearch takes its start
            // branch instead of only setting the flag again.
            isSearching = false;
            if (isPending) {
                callSearch();
            }
        }
    }
}
