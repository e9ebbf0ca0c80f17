/*
 * Shows a stock statement for the session's branch and financial year: product name, closing
 * quantity, rate and amount, with a running total. callData starts DataAsynTask, which fetches the
 * report into tempArray and, when done, calls callSearch. SearchAsynTask filters tempArray by the
 * search text into rows and sums their amounts, then publishes them to dataArray and TotalCL and
 * hands them to a new Product_Ladger_Adapter. Typing in the search box reruns only the filter over
 * the last fetched rows, while the zero checkbox fetches again. Each call cancels the previous
 * task and dismisses its dialog first, because an AsyncTask instance can run only once.
 */
package com.norvaro.transport;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductLedger extends AppCompatActivity {
    ListView PRLedgerList, BranchList;
    Product_Ladger_Adapter adapter;
    public static final String Key_AccountName = "AccountName",
            Key_BranchName = "BranchName", KEY_ItemName = "ItemName",
            KEY_ClQty = "ClQty", KEY_LocationName = "LocationName",
            KEY_Rate = "Rate", KEY_Amount = "Amount",
            Key_BID = "BID";
    /**
     * tempArray holds the unfiltered rows as fetched; dataArray holds the filtered, reshaped rows
     * the list shows.
     */
    ArrayList<HashMap<String, String>> tempArray = new ArrayList<HashMap<String, String>>(), dataArray = new ArrayList<HashMap<String, String>>();
    CheckBox chkShowZero;
    TextView txtTCL;
    /**
     * Sum of the Amount values of the rows that pass the filter, cut to two decimals for display.
     */
    Double TotalCL = 0.0;
    LinearLayout Header,
            layBottom, laySearch;
    TextView txtHeader;
    /**
     * Mirrors the checkbox and is read by DataAsynTask when it builds its request, so changing it
     * takes effect only on the next fetch.
     */
    boolean isShowZero = true;
    EditText edSearch;
    DataAsynTask dataAsynTask;
    SearchAsynTask searchAsynTask;
    /**
     * strSearch is written on the UI thread and read by SearchAsynTask in the background, so each
     * run filters with the text current when it reaches that line.
     */
    String Result = "", strSearch = "";
    boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_ledger);

        SetStatusBar.set(ProductLedger.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(ProductLedger.this);

        //full screen ads
        MyAds.fullscreen(ProductLedger.this, false);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Product Ladger");
        imgRight.setImageResource(R.drawable.search_icon_white);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the search bar does not clear edSearch or strSearch, so the last filter
                // stays applied to the list.
                if (isSearch == true) {
                    laySearch.setVisibility(View.GONE);
                    isSearch = false;
                } else {
                    laySearch.setVisibility(View.VISIBLE);
                    isSearch = true;
                    edSearch.requestFocus();
                }
            }
        });
        txtHeader = findViewById(R.id.txtHeader);
        PRLedgerList = findViewById(R.id.pr_LedgerList);
        chkShowZero = findViewById(R.id.CheckShow);
        txtTCL = findViewById(R.id.txt_Clossing_PRLedger);
        layBottom = findViewById(R.id.layBottom);
        laySearch = findViewById(R.id.laySearch);
        laySearch.setVisibility(View.GONE);
        edSearch = findViewById(R.id.edSearch);

        // The header joins branch name and description from the session with a space, e.g. "Main
        // Store Cash".
        String BranchName = MySession.getBranchName(getApplicationContext());
        String AccountName = MySession.getDescr(getApplicationContext());
        String Header_txt = BranchName + " " + AccountName;
        txtHeader.setText(Header_txt);

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts the filter, cancelling a filter run that is still in
                // progress.
                strSearch = edSearch.getText().toString();
                callSearch();
            }
        });

        // Both tasks are created before any call so that callData, callSearch and onDestroy can
        // always dereference them.
        dataAsynTask = new DataAsynTask();
        searchAsynTask = new SearchAsynTask();
        callData();
        chkShowZero.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Refetches rather than refiltering, because zero rows are left out by the server
                // request, not by the local filter.
                isShowZero = arg1;
                callData();
            }
        });
        Header = findViewById(R.id.Header);
        Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToastMsg.mToastMsg(getApplicationContext(), "You Can Change From Home Screen", Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public void onStart() {
        // Read again on every start, so the header shows session values that changed while this
        // screen was hidden.
        String BranchName = MySession.getBranchName(getApplicationContext());
        String AccountName = MySession.getDescr(getApplicationContext());
        String Header_txt = BranchName + " " + AccountName;
        txtHeader.setText(Header_txt);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Cancels both tasks and dismisses any dialog still showing; a dialog left open after its
        // activity is destroyed leaks its window.
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        if (dataAsynTask.pd != null && dataAsynTask.pd.isShowing()) {
            dataAsynTask.pd.dismiss();
        }
        if (!searchAsynTask.isCancelled()) {
            searchAsynTask.cancel(true);
        }
        if (searchAsynTask.pd != null && searchAsynTask.pd.isShowing()) {
            searchAsynTask.pd.dismiss();
        }
        super.onDestroy();
    }

    public void callData() {
        // Cancelling a task that has not run or has finished is harmless, so this runs before
        // every restart.
        if (!dataAsynTask.isCancelled()) {
            dataAsynTask.cancel(true);
        }
        if (dataAsynTask.pd != null && dataAsynTask.pd.isShowing()) {
            dataAsynTask.pd.dismiss();
        }
        dataAsynTask = new DataAsynTask();
        MyAsync.callAsync(dataAsynTask);
    }

    public void callSearch() {
        if (!searchAsynTask.isCancelled()) {
            searchAsynTask.cancel(true);
        }
        if (searchAsynTask.pd != null && searchAsynTask.pd.isShowing()) {
            searchAsynTask.pd.dismiss();
        }
        searchAsynTask = new SearchAsynTask();
        MyAsync.callAsync(searchAsynTask);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class DataAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Both lists are emptied before the fetch, so until it ends a search run sees no rows.
            dataArray = new ArrayList<HashMap<String, String>>();
            tempArray = new ArrayList<HashMap<String, String>>();
            pd = new ProgressDialog(ProductLedger.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Request parameters: the financial year range, branch id, year ids and the two zero
            // flags, sent as the list's string form.
            List ProState = new ArrayList<>();

            ProState.add(OB.SetData("StartDate",
                    MySession.getFyrfrdt(getApplicationContext())));
            ProState.add(OB.SetData("EndDate",
                    MySession.getFyrtodt(getApplicationContext())));
            ProState.add(OB.SetData("BID", MySession
                    .getBID(getApplicationContext())));
            // TFyrid is sent only when the session reports one; Fyrid is always sent.
            if (MySession.isTFyrid(getApplicationContext())) {
                ProState.add(OB.SetData("TFyrid", MySession
                        .getTFyrid(getApplicationContext())));
            }
            ProState.add(OB.SetData("Fyrid",
                    MySession.getFyrid(getApplicationContext())));
            // ZeroAmount and ZeroQty always carry the same value, both taken from the checkbox.
            if (isShowZero)
                ProState.add(OB.SetData("ZeroAmount", "true"));
            else
                ProState.add(OB.SetData("ZeroAmount", "false"));
            if (isShowZero)
                ProState.add(OB.SetData("ZeroQty", "true"));
            else
                ProState.add(OB.SetData("ZeroQty", "false"));

            ProState.add(OB.SetData("PageName", "stockstatement"));
            ProState.add(OB.SetData("ReportType", "Default"));

            Log.e("Para ProState", "-" + ProState.toString());

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                    ProState.toString(), "storeGetReportsData");

            Log.e("Result ProState", "-" + Result);
            // Rows are read from the "ECOUNT" part of the response; each map keeps the server's
            // column names such as ProductName, Cl_qty, Rate and Amount.
            tempArray = GetJsonData.getData(Result, "ECOUNT");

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
            // Chained here so the current search text is applied to the newly fetched rows and the
            // list and total are rebuilt.
            callSearch();
        }

    }

    private class SearchAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        /**
         * Results gather in these per-task fields and reach dataArray only in onPostExecute, which
         * a cancelled task never runs, so a superseded run cannot overwrite newer results.
         */
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        Double total = 0.0;

        @Override
        protected void onPreExecute() {
            // Clears the shown data and total before filtering; the list itself keeps its old
            // adapter until onPostExecute.
            dataArray = new ArrayList<HashMap<String, String>>();
            TotalCL = 0.0;
            pd = new ProgressDialog(ProductLedger.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String TempStr = "";
            for (int i = 0; i < tempArray.size(); i++) {
                HashMap<String, String> columnArray = tempArray.get(i);
                // Matching runs against the row's values in lower case. An empty search matches
                // every row.
                TempStr = columnArray.values().toString().toLowerCase();
                if (TempStr.contains(strSearch.toLowerCase())) {
                    Double amt = 0.0;
                    try {
                        // A missing or non-numeric Amount counts as 0 toward the total, but the
                        // row is still listed.
                        amt = Double.parseDouble(columnArray.get("Amount"));
                    } catch (Exception e) {
                        amt = 0.0;
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(KEY_ItemName, columnArray.get("ProductName"));
                    map.put(KEY_ClQty, columnArray.get("Cl_qty"));
                    // Location is always empty here, so the adapter hides the location line for
                    // these rows.
                    map.put(KEY_LocationName, "");
                    String str_rate = "" + columnArray.get("Rate");
                    if (str_rate.contains(".")) {
                        try {
                            // Keeps at most two digits after the last dot by cutting, not
                            // rounding: "12.3456" becomes "12.34". With one digit, "12.5" gives an
                            // end index of 5 past its length 4, so the catch falls back to the raw
                            // value "12.5".
                            str_rate = str_rate.substring(0, str_rate.lastIndexOf(".") + 3);
                        } catch (Exception e) {
                            Log.e("Error", "" + e.toString());
                            str_rate = columnArray.get("Rate") ;
                        }
                    }

                    String str_Amt = "" + columnArray.get("Amount");
                    if (str_Amt.contains(".")) {
                        try {
                            str_Amt = str_Amt.substring(0, str_Amt.lastIndexOf(".") + 3);
                        } catch (Exception e) {
                            Log.e("Error", "" + e.toString());
                            str_Amt = columnArray.get("Amount") ;
                        }
                    }

                    map.put(KEY_Rate, str_rate);
                    map.put(KEY_Amount, str_Amt);
                    // The total sums the parsed full-precision amounts, not the cut strings shown
                    // in each row.
                    total = total + amt;
                    rows.add(map);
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
            // Publishes the filtered rows and total only once the whole pass has finished.
            dataArray = rows;
            TotalCL = total;
            // A zero total hides the bottom bar, including when no row matches or all amounts sum
            // to zero.
            if (TotalCL == 0) {
                layBottom.setVisibility(View.GONE);
            } else {
                // toPlainString avoids exponent notation for large or small totals; e.g. 25470.456
                // gives "25470.456", is cut to "25470.45" and parsed back.
                String Total_CL = BigDecimal.valueOf(TotalCL).toPlainString();
                if (Total_CL.contains(".")) {
                    try {
                        Total_CL = Total_CL.substring(0,
                                Total_CL.lastIndexOf(".") + 3); // result: 25470.45
                    } catch (Exception e) {
                        Log.e("Error", "" + e.toString());
                        Total_CL = "" + TotalCL;
                    }
                    // Stored back as a double, so the text shown is Java's Double form written
                    // out in full, e.g. "100.0".
                    TotalCL = Double.parseDouble(Total_CL);
                }
                txtTCL.setText(BigDecimal.valueOf(TotalCL).toPlainString());
                layBottom.setVisibility(View.VISIBLE);
            }
            Log.e("Total", "" + TotalCL);
            // A new adapter is built on every filter run over the freshly published list.
            adapter = new Product_Ladger_Adapter(ProductLedger.this, dataArray);
            adapter.notifyDataSetChanged();
            PRLedgerList.setAdapter(adapter);

        }

    }

}
