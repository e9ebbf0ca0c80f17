/*
 * Shows one account's ledger for a date range and branch, loaded from a remote service, with
 * credit and debit totals, the opening balance and the closing balance. onCreate reads the account
 * from the intent extras and the range from the session, then callLedger runs LedgerZoomAsynTask,
 * whose rows feed Zoom_Adapter; choosing a branch or tapping Go reloads through the same call.
 * Tapping a row stores its voucher identifiers in activity fields, which AddEditDialog reads to
 * open a view or edit screen, confirm a delete through DeleteDataAsync, or print. The header print
 * button fetches the ledger as a base64 PDF, saves it and opens PrintView_Activity. Each network
 * task replaces the previous instance, and onDestroy cancels all three.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.norvaro.utils.URLString;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that onClick can handle the from-date, to-date and Go layouts
 * registered in onCreate.
 */
public class Zooming extends AppCompatActivity implements View.OnClickListener {

    /**
     * Rows for the list, one map per ordinary ledger entry keyed by the KEY_ constants. Each load
     * replaces it with a new list, and the item-click handler indexes it by list position, so its
     * order must match what the adapter shows.
     */
    ArrayList<HashMap<String, String>> ACLedgerZoomArray = new ArrayList<>();
    Zoom_Adapter adapter;
    ListView LadgerZoomList;
    String BranchName = "", Year = "", AID = "", Name = "";
    /**
     * Built during a load: TotalCR and TotalDB add every row's credit and debit plus the opening
     * balance on its side, while ClosingCR and ClosingDB take the balance from the last response
     * row. LedgerZoomAsynTask.onPreExecute sets all four back to zero.
     */
    float TotalCR = 0, TotalDB = 0, ClosingCR = 0, ClosingDB = 0;
    LinearLayout layDemo, layBottom, LedgerZoomBottom, layDate, layFromDate, layToDate, layGo;
    TextView txtTCR, txtTDB, txtCCR, txtCDB, txtCBL, txtMName, txtOpBal, txtFDT, txtTDT;

    private Calendar calendar;
    private int year, month, day;
    LedgerZoomAsynTask ledgerZoomAsynTask;

    /**
     * JSON field names read from the ledger response. The same strings are reused as keys in the
     * row maps, so Zoom_Adapter and the item-click handler look values up through these constants.
     */
    public static final String KEY_NAME = "OppAccountName";
    public static final String KEY_VCH_Date = "Vch_date";
    public static final String KEY_Debit = "Dbamt";
    public static final String KEY_CREADIT = "Cramt";
    public static final String KEY_Bvch_no = "BVch_no";
    public static final String KEY_AcClBl = "AcClBl";
    public static final String KEY_AcClCrDb = "AcClCrDb";
    public static final String KEY_voucher = "Voucher";
    public static final String KEY_Docno = "Docno";
    public static final String KEY_Ref = "Ref";
    public static final String KEY_T_id = "T_id";
    public static final String KEY_Vch_id = "Vch_id";

    String AccountID = "";
    /**
     * True while the date picker sets the start date and false for the end date; onClick sets it
     * just before myDatePicker opens.
     */
    boolean isFDate = false;
    /**
     * Report range in yyyy-MM-dd, sent as StartDate and EndDate by both the ledger and print
     * requests. It starts at the session's financial-year bounds and changes only through the date
     * picker.
     */
    String FyFrDT = "", FyToDT = "";

    /**
     * Matches the BranchList result in onActivityResult.
     */
    int RequestCodeBranch = 1;
    /**
     * Selected branch. An ID of "0" or empty makes the ledger and print requests add
     * MergeBranch=true. onCreate replaces these defaults with DrawerAction's current branch.
     */
    String sBranchName = "All Branch", sBranchID = "0", sCityID = "0";
    LinearLayout layHeader;
    TextView txtHeader;
    DecimalFormat decimalFormatFull = new DecimalFormat("##,##,###.##");
    DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * Identifiers of the row last tapped. The item-click handler writes them, and AddEditDialog,
     * DeleteDataAsync and callPrint read them later, so they describe whichever row was tapped
     * most recently.
     */
    String sID = "" , sTID = "" , sRefID = "" , sVch_id = "" ,sPageName = "";
    DeleteDataAsync deleteDataAsync;
    /**
     * Menu page name from TempData.mapMenu, used only for the report-right checks. The "" + turns
     * a missing entry into the text "null" instead of a null reference.
     */
    String sPageNameMenu ;
    PrintAllAsynTask printAllAsynTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zooming);
        SetStatusBar.set(Zooming.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Zooming.this);
        MyAds.fullscreen(Zooming.this, false);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);
        TextView txtTitle = findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgRight.setImageResource(R.drawable.print_white);
        txtTitle.setText("Ledger");
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPrintAll();
            }
        });

        // Both values come in yyyy-MM-dd, which the parse below and every request expect.
        FyFrDT = MySession.getFyrfrdt(getApplicationContext());
        FyToDT = MySession.getFyrtodt(getApplicationContext());

        txtMName = findViewById(R.id.txt_ledgerZoomMName);
        txtOpBal = findViewById(R.id.txt_ledgerZoomOpeningBal);
        LadgerZoomList = findViewById(R.id.List_Ledger_Zoom);
        layDemo = findViewById(R.id.Demo);
        layBottom = findViewById(R.id.LedgerZoomBottom);

        layDate = findViewById(R.id.layDate);
        LedgerZoomBottom = findViewById(R.id.LedgerZoomBottom);
        // The totals footer stays hidden until a load returns rows; onPostExecute toggles it from
        // the row count.
        LedgerZoomBottom.setVisibility(View.GONE);
        layDate.setVisibility(View.VISIBLE);
        layFromDate = findViewById(R.id.layFromDate);
        layToDate = findViewById(R.id.layToDate);
        layGo = findViewById(R.id.layGo);

        layFromDate.setOnClickListener(this);
        layToDate.setOnClickListener(this);
        layGo.setOnClickListener(this);

        sPageNameMenu = "" + TempData.mapMenu.get("PageName");

        txtTCR = findViewById(R.id.txt_TCR_Ledger_Zoom);
        txtTDB = findViewById(R.id.txt_TDB_Ledger_Zoom);
        txtCCR = findViewById(R.id.txt_CCR_Ledger_Zoom);
        txtCDB = findViewById(R.id.txt_CDB_Ledger_Zoom);
        txtCBL = findViewById(R.id.txt_CBL_Ledger_Zoom);
        txtFDT = findViewById(R.id.txtFDT);
        txtTDT = findViewById(R.id.txtTDT);

        // Never-run instance, so that callLedger and onDestroy can call isCancelled before the
        // first real load. callLedger cancels it and creates a new one.
        ledgerZoomAsynTask = new LedgerZoomAsynTask();

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // Both dates are converted from yyyy-MM-dd to dd-MM-yyyy for the labels only. A parse
        // failure prints the trace and leaves the labels unchanged (the to-date is skipped if the
        // from-date fails), while FyFrDT and FyToDT are still sent as they are.
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = (Date) formatter1.parse(FyFrDT);
            txtFDT.setText(sdf1.format(date1));

            date1 = (Date) formatter1.parse(FyToDT);
            txtTDT.setText(sdf1.format(date1));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // NM is the name shown in the header and ID is sent as AccountId. Without extras both keep
        // their empty defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Name = bundle.getString("NM");
            AccountID = bundle.getString("ID");
        }

        txtMName.setText(Name);
        txtMName.setText(Name);

        // Starts from the branch chosen in DrawerAction. The header click can replace it through
        // BranchList.
        sBranchID = DrawerAction.BID;
        sBranchName = DrawerAction.BranchName;

        layHeader = findViewById(R.id.layHeader);
        txtHeader = findViewById(R.id.txtHeader);

        // Opens BranchList for a result. onActivityResult applies the choice and reloads the
        // ledger.
        layHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Zooming.this, BranchList.class);
                startActivityForResult(intent, RequestCodeBranch);
            }
        });

        txtHeader.setText(sBranchName);

        LadgerZoomList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, final View arg1, final int position, long arg3) {
                HashMap<String, String> map = new HashMap<String, String>();
                map = ACLedgerZoomArray.get(position);
                Log.e("Map","-"+map.toString());

                // sID takes T_id when it is usable and otherwise falls back to Ref. A value counts
                // as unusable when it is "", "0" or "null" in any case. Example: T_id "0" and Ref
                // "57" give sID "57", while T_id "12" gives "12" whatever Ref is.
                sVch_id = map.get(KEY_Vch_id);
                sRefID = map.get(KEY_Ref);
                sTID = map.get(KEY_T_id);
                sID = "";
                if (!sTID.equals("") && !sTID.equals("0") && !sTID.toLowerCase().equals("null")) {
                    sID = sTID;
                }

                if (sID.equals("") || sID.equals("0") || sID.toLowerCase().equals("null")) {
                    sID = sRefID;
                }

                // The dialog opens only for a row with a usable Ref. For such a row it is enough
                // that the page resolved from Vch_id grants edit, view or delete, or that the menu
                // page grants the report right. A row whose Ref is "0" never opens it.
                boolean isShow = false;

                if (!sRefID.equals("") && !sRefID.equals("0") && !sRefID.toLowerCase().equals("null")) {

                    // Pagename.getPageName maps the voucher type to the page name that the session
                    // rights, the dialog and the delete request's Case field all use. A result of
                    // "", "None" or "null" skips the page-right checks.
                    sPageName = Pagename.getPageName(sVch_id);
                    if (!sPageName.equals("") && !sPageName.equals("None") && !sPageName.toLowerCase().equals("null")) {
                        if (MySession.isEditPage(getApplicationContext(), sPageName)) {
                            isShow = true;
                        }
                        if (MySession.isViewPage(getApplicationContext(), sPageName)) {
                            isShow = true;
                        }

                        if (MySession.isDeletePage(getApplicationContext(), sPageName)) {
                            isShow = true;
                        }
                    }

                    if (MySession.isReportPage(getApplicationContext(), sPageNameMenu))
                    {
                        isShow = true;
                    }
                }

                if (isShow) {
                    // The dialog's onCreate runs on show() and reads sPageName, sVch_id, sID, sTID
                    // and sRefID, so all of them must be set before this point.
                    final AddEditDialog dialog = new AddEditDialog(Zooming.this);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.show();
                }

            }
        });

        // Never-run instances, so callDelete, callPrintAll and onDestroy can always call
        // isCancelled and read pd without first checking the task for null.
        deleteDataAsync = new DeleteDataAsync();
        printAllAsynTask = new PrintAllAsynTask();
        // The first load uses the session range and the drawer branch.
        callLedger();
    }

    /**
     * Used by the dialog's print option with the tapped row's Ref and Vch_id. sPageName goes into
     * both the second and third arguments of TempData.setPrintData, and PrintView_Activity opens
     * without extras, unlike the FILEPATH route in PrintAllAsynTask.
     */
    public void callPrint(final String sID, final String sPageName, final String strVch_id) {

        TempData.setPrintData(sID, sPageName, sPageName, strVch_id);
        MyIntent.Goto(Zooming.this, PrintView_Activity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from BranchList applies. Backing out keeps the current branch and does
        // not reload.
        if (requestCode == RequestCodeBranch && resultCode == RESULT_OK) {
            sBranchName = data.getStringExtra(BranchList.Key_BranchName);
            sBranchID = data.getStringExtra(BranchList.Key_BID);
            sCityID = data.getStringExtra(BranchList.Key_CityId);

            txtHeader.setText(sBranchName);
            callLedger();
        }

    }

    /**
     * An AsyncTask instance can execute only once, so each load needs a new one. Cancelling the
     * previous task with interruption first means its onPostExecute is skipped if it was still
     * running, so an older response cannot overwrite the newer list.
     */
    public void callLedger() {

        if (!ledgerZoomAsynTask.isCancelled()) {
            ledgerZoomAsynTask.cancel(true);
        }

        ledgerZoomAsynTask = new LedgerZoomAsynTask();
        MyAsync.callAsync(ledgerZoomAsynTask);
    }

    /**
     * Same replace-and-start pattern as callLedger, here for the whole-ledger print.
     */
    public void callPrintAll() {

        if (!printAllAsynTask.isCancelled()) {
            printAllAsynTask.cancel(true);
        }

        printAllAsynTask = new PrintAllAsynTask();
        MyAsync.callAsync(printAllAsynTask);
    }

    /**
     * Asks the service for the ledger rendered as a report and writes the returned bytes to a PDF
     * file. filePath is assigned only when the response contains ColumnData, and onPostExecute
     * uses it to decide whether to open the viewer.
     */
    private class PrintAllAsynTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String filePath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Zooming.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Same parameters as the on-screen ledger plus ReportFileName, so the printed file
                // follows the range and branch currently selected.
                List postDataList = new ArrayList<>();

                postDataList.add(OB.SetData("StartDate", FyFrDT));
                postDataList.add(OB.SetData("EndDate", FyToDT));
                postDataList.add(OB.SetData("AccountId ", AccountID));
                postDataList.add(OB.SetData("BID", sBranchID));
                postDataList.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                postDataList.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                postDataList.add(OB.SetData("ReportFileName", "rptAccountLedgerHor1.trdx"));

                if (sBranchID.equals("0") || sBranchID.equals("")) {
                    postDataList.add(OB.SetData("MergeBranch", "true"));
                }

                Log.e("Para", postDataList.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "PDO", postDataList.toString(), "storeAcLedgerHorizontal");
                Log.e("Print Zooming", "-" + Result);

                try {

                    // The reply is read as a JSON array whose first object's ColumnData holds the
                    // base64 file content. A reply without that text writes nothing, and no viewer
                    // opens.
                    if (Result.contains("ColumnData")) {
                        JSONArray array = new JSONArray(Result);
                        JSONObject jsonObject = array.getJSONObject(0);
                        String sColumnData = jsonObject.getString("ColumnData") + "";

                        // The name joins TempData's print file name and print ID with the current
                        // date. Slashes become underscores because a slash in the name would be
                        // read as a directory separator in filePath.
                        String sFileName = (TempData.sPrintFileName + " " + TempData.sPrintID + " " + ConvertDate.getCurrendDateYMD2()).replaceAll("/", "_");
                        filePath = URLString.getPrintPath(getApplicationContext()) + "/" + sFileName + ".pdf";
                        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                        try {
                            // NO_WRAP decoding. The finally block closes the stream even when
                            // decoding or writing throws; such errors reach the outer catch and
                            // are only printed.
                            byte[] decoded = Base64.decode(sColumnData, Base64.NO_WRAP);
                            fileOutputStream.write(decoded);
                        } finally {
                            fileOutputStream.close();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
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

            // The viewer receives the saved file through the FILEPATH extra, and only when a path
            // was built.
            if (!filePath.equals("") && !filePath.toLowerCase().equals("null")) {
                Intent intent = new Intent(Zooming.this, PrintView_Activity.class);
                Bundle bundle = new Bundle();
                bundle.putString("FILEPATH", filePath);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Loads the ledger rows for the current range, branch and account. isData becomes true once at
     * least one ordinary row is read, and onPostExecute uses it to decide whether to fill the
     * totals.
     */
    private class LedgerZoomAsynTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        boolean isData = false;

        @Override
        protected void onPreExecute() {
            // Resetting on the UI thread before the request stops a repeated load from adding to
            // the previous rows and totals. The new list instance is why onPostExecute builds a
            // new adapter.
            ACLedgerZoomArray = new ArrayList<HashMap<String, String>>();
            TotalCR = 0;
            TotalDB = 0;
            ClosingCR = 0;
            ClosingDB = 0;
            pd = new ProgressDialog(Zooming.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                List postDataList = new ArrayList<>();

                postDataList.add(OB.SetData("StartDate", FyFrDT));
                postDataList.add(OB.SetData("EndDate", FyToDT));
                postDataList.add(OB.SetData("AccountId ", AccountID));
                postDataList.add(OB.SetData("BID", sBranchID));
                postDataList.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                postDataList.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                if (sBranchID.equals("0") || sBranchID.equals("")) {
                    postDataList.add(OB.SetData("MergeBranch", "true"));
                }

                Log.e("Para", postDataList.toString());
                // The reply should be a JSON object with an ECOUNT array of rows. Without ECOUNT,
                // or if the reply fails to parse, the list stays empty and every total stays zero.
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", postDataList.toString(), "storeAcLedgerView");
                Log.e("Result Zooming", "-" + Result);
                try {
                    JSONObject jsonObj = new JSONObject(Result);
                    if (jsonObj.has("ECOUNT")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("ECOUNT");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject jsonobjData = jsonArray.getJSONObject(i);
                            // Vch_id 1001 carries the opening balance
                            if ((jsonobjData.getString(KEY_Vch_id) + "").equals("1001")) {
                                // The opening row changes a view, so it is posted to the UI
                                // thread. Thread is used here only as a Runnable: its run executes
                                // on the UI thread and no new thread starts. Totals written there
                                // and in the loop below share the Zooming.this lock.
                                runOnUiThread(new Thread() {
                                    public void run() {
                                        try {

                                            String sAcClCrDb = "" + jsonobjData.getString(KEY_AcClCrDb);
                                            String sAcClBl = "" + jsonobjData.getString(KEY_AcClBl);

                                            // Truncates to two decimals without rounding. Example:
                                            // "1234.5678" has its last dot at index 4, so the end
                                            // is 7 and the result is "1234.56". For "12.5" the end
                                            // 5 exceeds the length 4, substring throws, and the
                                            // catch restores the raw "12.5".
                                            if (sAcClBl.contains(".")) {
                                                try {
                                                    sAcClBl = sAcClBl.substring(0, sAcClBl.lastIndexOf(".") + 3);
                                                } catch (Exception b) {
                                                    Log.e("Error", b.toString());
                                                    sAcClBl = jsonobjData.getString(KEY_AcClBl);
                                                }
                                            }

                                            txtOpBal.setText("Opening" + " " + sAcClBl + " " + sAcClCrDb);

                                            // Only an exact "Cr" counts as credit and is shown in
                                            // red. Any other marker, including an empty one, is
                                            // added to TotalDB and shown in green. The amount
                                            // added is the truncated text; if it fails to parse,
                                            // the total is unchanged but the label still shows.
                                            if (sAcClCrDb.equals("Cr")) {
                                                try {
                                                    float Acclbl = Float.parseFloat(sAcClBl);
                                                    synchronized (Zooming.this) {
                                                        TotalCR = TotalCR + Acclbl;
                                                    }
                                                } catch (Exception b) {

                                                }
                                                txtOpBal.setTextColor(getApplicationContext().getResources().getColor(R.color.clrRed));
                                            } else {
                                                try {
                                                    float Acclbl = Float.parseFloat(sAcClBl);
                                                    synchronized (Zooming.this) {
                                                        TotalDB = TotalDB + Acclbl;
                                                    }
                                                } catch (Exception b) {

                                                }
                                                txtOpBal.setTextColor(getApplicationContext().getResources().getColor(R.color.clrGreen));

                                            }

                                        } catch (Exception e) {
                                            Log.e("Error1", e.toString());
                                        }
                                    }
                                });
                            } else {
                                // Every row other than the opening one becomes a list entry and
                                // counts toward the totals.
                                isData = true;
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put(KEY_NAME, jsonobjData.getString(KEY_NAME));
                                map.put(KEY_VCH_Date, jsonobjData.getString(KEY_VCH_Date));
                                map.put(KEY_Bvch_no, jsonobjData.getString(KEY_Bvch_no));

                                // The display strings use the same two-decimal truncation as the
                                // opening balance, falling back to the raw text when there are
                                // fewer than two decimals.
                                String sCrAmt = "" + jsonobjData.getString(KEY_CREADIT);
                                String sDbAmt = "" + jsonobjData.getString(KEY_Debit);
                                if (sCrAmt.contains(".")) {
                                    try {
                                        sCrAmt = sCrAmt.substring(0, sCrAmt.lastIndexOf(".") + 3);
                                    } catch (Exception b) {
                                        Log.e("Error2", b.toString());
                                        sCrAmt = jsonobjData.getString(KEY_CREADIT);
                                    }
                                }

                                if (sDbAmt.contains(".")) {
                                    try {
                                        sDbAmt = sDbAmt.substring(0, sDbAmt.lastIndexOf(".") + 3);
                                    } catch (Exception b) {
                                        Log.e("Error",b.toString());
                                        sDbAmt = jsonobjData.getString(KEY_Debit);
                                    }
                                }

                                // Totals use the untruncated server values: "10.129" is shown as
                                // "10.12" but adds 10.129. A non-numeric amount, such as an empty
                                // string, counts as 0 and the row is still listed.
                                float Cr ;
                                float Db ;
                                try {
                                    Cr = Float.parseFloat(jsonobjData.getString(KEY_CREADIT));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    Cr = 0;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Cr = 0;
                                }

                                try {
                                    Db = Float.parseFloat(jsonobjData.getString(KEY_Debit));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    Db = 0;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Db = 0;
                                }


                                map.put(KEY_CREADIT, sCrAmt);
                                map.put(KEY_Debit, sDbAmt);

                                // Voucher and Docno are optional, and a missing one becomes "".
                                // The other fields use getString directly, so a row missing one of
                                // them throws out of the loop to the Error3 catch, and the rows
                                // after it are not read.
                                try {
                                    map.put(KEY_voucher, jsonobjData.getString(KEY_voucher));
                                } catch (Exception b) {
                                    Log.e("Error Zoom", b.toString());
                                    map.put(KEY_voucher, "");
                                }

                                try {
                                    map.put(KEY_Docno, jsonobjData.getString(KEY_Docno));
                                } catch (Exception b) {
                                    Log.e("Error Zoom", b.toString());
                                    map.put(KEY_Docno, "");
                                }

                                map.put(KEY_Vch_id, jsonobjData.getString(KEY_Vch_id));
                                map.put(KEY_Ref, jsonobjData.getString(KEY_Ref));
                                map.put(KEY_T_id, jsonobjData.getString(KEY_T_id));

                                ACLedgerZoomArray.add(map);
                                synchronized (Zooming.this) {
                                    TotalCR += Cr;
                                    TotalDB += Db;
                                }
                            }
                        }

                        // The last row carries the closing balance
                        if (jsonArray.length() != 0) {
                            JSONObject O = jsonArray.getJSONObject(jsonArray.length() - 1);
                            String CrDB = O.getString(KEY_AcClCrDb);
                            String BL = O.getString(KEY_AcClBl);
                            // Cr is checked before Db, so at most one closing side is set. A
                            // marker containing neither leaves both at zero. A balance that fails
                            // to parse throws to the Error3 catch after the rows are already
                            // collected.
                            if (CrDB.contains("Cr")) {
                                ClosingCR = Float.parseFloat(BL);
                            } else if (CrDB.contains("Db")) {
                                ClosingDB = Float.parseFloat(BL);
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("Error3", e.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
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

            // The footer fills only when ordinary rows arrived, and a zero value shows as blank
            // rather than "0". decimalFormat "##.##" rounds to at most two decimals with no
            // grouping: 1234.567 becomes "1234.57" and 12.0 becomes "12".
            if (isData) {
                layDemo.setVisibility(View.VISIBLE);
                layBottom.setVisibility(View.VISIBLE);

                int cclBlplus = 0;
                if (TotalCR != 0) {
                    txtTCR.setText("" + decimalFormat.format(TotalCR));
                } else {
                    txtTCR.setText("");
                }

                if (TotalDB != 0) {
                    txtTDB.setText("" + decimalFormat.format(TotalDB));
                } else {
                    txtTDB.setText("");
                }

                if (ClosingCR != 0) {
                    txtCCR.setText("" + decimalFormat.format(ClosingCR));
                    cclBlplus = cclBlplus + 1;
                } else {
                    txtCCR.setText("");
                }

                if (ClosingDB != 0) {
                    txtCDB.setText("" + decimalFormat.format(ClosingDB));
                    cclBlplus = cclBlplus + 1;
                } else {
                    txtCDB.setText("");
                }

                // cclBlplus counts the nonzero closing sides. The "Closing Balance" label appears
                // when either side is nonzero.
                if (cclBlplus != 0) {
                    txtCBL.setText("Closing Balance");
                } else {
                    txtCBL.setText("");
                }
            }

            // The list is empty exactly when isData stayed false, so the footer hides whenever no
            // ordinary row arrived.
            if (ACLedgerZoomArray.size() == 0) {
                LedgerZoomBottom.setVisibility(View.GONE);
            } else {
                LedgerZoomBottom.setVisibility(View.VISIBLE);
            }

            // A new adapter is bound each time because onPreExecute swapped in a new list
            // instance, which the previous adapter does not hold.
            adapter = new Zoom_Adapter(Zooming.this, ACLedgerZoomArray);
            adapter.notifyDataSetChanged();
            LadgerZoomList.setAdapter(adapter);
        }
    }

    /**
     * Started from the Yes button of the delete confirmation. It follows the same
     * replace-and-start pattern as callLedger.
     */
    public void callDelete() {

        if (!deleteDataAsync.isCancelled()) {
            deleteDataAsync.cancel(true);
        }

        deleteDataAsync = new DeleteDataAsync();
        MyAsync.callAsync(deleteDataAsync);
    }

    private class DeleteDataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String ResultDelete = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Zooming.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Deletes the tapped row's voucher by its Ref. BID is taken from DrawerAction.BID, not
            // from the branch chosen in the header, and Case is the page name resolved from
            // Vch_id. TFyrid is sent only when the session reports one.
            List postDataList = new ArrayList<>();
            try {
                postDataList.add(OB.SetData("Id", sRefID));
                postDataList.add(OB.SetData("BID", DrawerAction.BID));

                if (MySession.isTFyrid(getApplicationContext())) {
                    postDataList.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }

                postDataList.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                postDataList.add(OB.SetData("Case", sPageName));
                postDataList.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                Log.e("Delete Para", "-" + postDataList.toString());
                ResultDelete = GetDataFromSVC.GetData(getApplicationContext(), "EN", postDataList.toString(), "storeDeleteMe");
                Log.e("Delete Result", "-" + ResultDelete);

            } catch (Exception e) {
                e.printStackTrace();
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

            // The reply is judged by its text. Containing "saved" means it was handled: if "#-" is
            // also present the record is reported as in use and kept, otherwise the ledger
            // reloads. Any other reply, including the empty string left when the request throws,
            // shows nothing.
            if(ResultDelete.toLowerCase().contains("saved")) {
                if(ResultDelete.toLowerCase().contains("#-")) {
                    ToastMsg.mToastMsg(getApplicationContext(), "Can't be delete, this is used some where else.", Toast.LENGTH_LONG);
                } else {
                    callLedger();
                    ToastMsg.mToastMsg(getApplicationContext(), "Delete Successfully", Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Cancelling stops any pending onPostExecute from touching the destroyed activity, and visible
     * progress dialogs are dismissed. pd can be null because only onPreExecute creates it, and a
     * never-run instance has none.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!ledgerZoomAsynTask.isCancelled()) {
            ledgerZoomAsynTask.cancel(true);
        }
        if (!deleteDataAsync.isCancelled()) {
            deleteDataAsync.cancel(true);
        }

        if (!printAllAsynTask.isCancelled()) {
            printAllAsynTask.cancel(true);
        }

        if (ledgerZoomAsynTask.pd != null && ledgerZoomAsynTask.pd.isShowing()) {
            ledgerZoomAsynTask.pd.dismiss();
        }
        if (deleteDataAsync.pd != null && deleteDataAsync.pd.isShowing()) {
            deleteDataAsync.pd.dismiss();
        }
        if (printAllAsynTask.pd != null && printAllAsynTask.pd.isShowing()) {
            printAllAsynTask.pd.dismiss();
        }

    }

    /**
     * The date labels only record the new range. The ledger reloads with it when Go is tapped, not
     * when a date is picked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layFromDate:
                isFDate = true;
                myDatePicker();
                break;
            case R.id.layToDate:
                isFDate = false;
                myDatePicker();
                break;
            case R.id.layGo:
                callLedger();
                break;
        }
    }

    /**
     * The picker opens on the device's current date, not on the range already chosen. The local
     * year, month and day shadow the activity fields of the same names.
     */
    public void myDatePicker() {

        AlertDialog.Builder alertdialog = new AlertDialog.Builder(Zooming.this);
        final DatePicker datePicker = new DatePicker(Zooming.this);

        alertdialog.setTitle("Set Date");
        alertdialog.setView(datePicker);

        alertdialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                // DatePicker months are zero-based, hence the + 1. The text is built as
                // day-month-year without zero padding, in the form ConvertDate.getDateFromDMY is
                // given here.
                String DateToStr = day + "-" + (month + 1) + "-" + year;
                Date d = ConvertDate.getDateFromDMY(DateToStr);
                // A date that ConvertDate.isValidDate rejects only shows a toast and leaves the
                // range unchanged. An accepted date is stored as yyyy-MM-dd for requests and shown
                // as dd-MM-yyyy.
                boolean bIsValidDate = ConvertDate.isValidDate(getApplicationContext(), d);
                if (bIsValidDate) {
                    try {

                        if (isFDate) {
                            FyFrDT = ConvertDate.getDateToYMD(d);
                            txtFDT.setText(ConvertDate.getDateToDMY(d));
                        } else {
                            FyToDT = ConvertDate.getDateToYMD(d);
                            txtTDT.setText(ConvertDate.getDateToDMY(d));
                        }
                    } catch (Exception e) {

                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }
            }
        });

        alertdialog.show();

    }

    /**
     * Action menu for the tapped row. Which options appear and which screen each one opens both
     * come from the activity fields set by the item-click handler.
     */
    public class AddEditDialog extends Dialog {
        RelativeLayout layMain, layView, layEdit, layDelete, layPrint;
        public Context c;

        public AddEditDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.add_edit_delete_dialog);
            layMain = findViewById(R.id.layMain);
            layView = findViewById(R.id.layView);
            layEdit = findViewById(R.id.layEdit);
            layDelete = findViewById(R.id.layDelete);
            layPrint = findViewById(R.id.layPrint);

            layMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            // Edit, view and delete are each shown only when the session grants that right for
            // sPageName. Print depends instead on the report right of the menu page.
            if (MySession.isEditPage(getApplicationContext(), sPageName)) {
                layEdit.setVisibility(View.VISIBLE);
            } else {
                layEdit.setVisibility(View.GONE);
            }

            if (MySession.isViewPage(getApplicationContext(), sPageName)) {
                layView.setVisibility(View.VISIBLE);
            } else {
                layView.setVisibility(View.GONE);
            }

            if (MySession.isDeletePage(getApplicationContext(), sPageName)) {
                layDelete.setVisibility(View.VISIBLE);
            } else {
                layDelete.setVisibility(View.GONE);
            }

            if (MySession.isReportPage(getApplicationContext(), sPageNameMenu)) {
                layPrint.setVisibility(View.VISIBLE);
            } else {
                layPrint.setVisibility(View.GONE);
            }

            Log.e("sVch_id","="+sVch_id);
            Log.e("sTID","="+sTID);
            Log.e("sRefID","="+sRefID);


            // View checks the right again before acting. It passes the same identifiers as edit,
            // marked with TYPE "2" and ISEDIT "0".
            layView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (MySession.isViewPage(getApplicationContext(), sPageName)) {

                        dismiss();
                        Intent in;
                        Bundle bundle = new Bundle();

                        bundle.putString("TYPE", "2");
                        bundle.putString("VCHID", sVch_id);
                        bundle.putString("ID", sID);
                        bundle.putString("TID", sTID);
                        bundle.putString("REF", sRefID);
                        bundle.putString("ISEDIT", "0");


                        // The target screen is chosen by Vch_id, and 9 and 13 both open
                        // Invoice_Page. Any Vch_id outside the listed ones closes the dialog
                        // without opening a screen.
                        if (sVch_id.equals("46")) {
                            in = new Intent(Zooming.this, FullLoadMain.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("19")) {
                            in = new Intent(Zooming.this, LREntry_Main.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("20")) {

                            in = new Intent(Zooming.this, Memo.class);
                            in.putExtras(bundle);
                            startActivity(in);

                        } else if (sVch_id.equals("22")) {
                            in = new Intent(Zooming.this, LR_Delivery.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("16")) {

                            in = new Intent(Zooming.this, Order_Page.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("9")) {

                            in = new Intent(Zooming.this, Invoice_Page.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("13")) {
                            in = new Intent(Zooming.this, Invoice_Page.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("1") || sVch_id.equals("2") || sVch_id.equals("3") || sVch_id.equals("4") || sVch_id.equals("5") || sVch_id.equals("6")) {
                            in = new Intent(Zooming.this, BankCash.class);
                            // These flags are static, so they are reset to false before the launch
                            // rather than keeping whatever an earlier BankCash use left in them.
                            BankCash.isFundTransfer = false;
                            BankCash.isFundReceived = false;
                            // Vch_id 1 to 4 map to T 0 to 3, while 5 maps to 5 and 6 maps to 4.
                            if (sVch_id.equals("1")) {
                                bundle.putInt("T", 0);
                            } else if (sVch_id.equals("2")) {
                                bundle.putInt("T", 1);
                            } else if (sVch_id.equals("3")) {
                                bundle.putInt("T", 2);
                            } else if (sVch_id.equals("4")) {
                                bundle.putInt("T", 3);
                            } else if (sVch_id.equals("5")) {
                                bundle.putInt("T", 5);
                            } else if (sVch_id.equals("6")) {
                                bundle.putInt("T", 4);
                            }
                            bundle.putString("DB", "");
                            bundle.putString("CL", "1");
                            in.putExtras(bundle);
                            startActivity(in);
                        }


                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have not right to view.", Toast.LENGTH_LONG);
                    }

                }
            });

            layEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (MySession.isEditPage(getApplicationContext(), sPageName)) {

                        dismiss();
                        Intent in;
                        Bundle bundle = new Bundle();

                        // Edit differs from view only by TYPE "1" and ISEDIT "1". The routing is
                        // identical, so a new voucher type has to be added to both chains.
                        bundle.putString("TYPE", "1");
                        bundle.putString("VCHID", sVch_id);
                        bundle.putString("ID", sID);
                        bundle.putString("TID", sTID);
                        bundle.putString("REF", sRefID);
                        bundle.putString("ISEDIT", "1");


                        if (sVch_id.equals("46")) {
                            in = new Intent(Zooming.this, FullLoadMain.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("19")) {
                            in = new Intent(Zooming.this, LREntry_Main.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("20")) {

                            in = new Intent(Zooming.this, Memo.class);
                            in.putExtras(bundle);
                            startActivity(in);

                        } else if (sVch_id.equals("22")) {
                            in = new Intent(Zooming.this, LR_Delivery.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("16")) {

                            in = new Intent(Zooming.this, Order_Page.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("9")) {

                            in = new Intent(Zooming.this, Invoice_Page.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("13")) {
                            in = new Intent(Zooming.this, Invoice_Page.class);
                            in.putExtras(bundle);
                            startActivity(in);
                        } else if (sVch_id.equals("1") || sVch_id.equals("2") || sVch_id.equals("3") || sVch_id.equals("4") || sVch_id.equals("5") || sVch_id.equals("6")) {
                            in = new Intent(Zooming.this, BankCash.class);
                            BankCash.isFundTransfer = false;
                            BankCash.isFundReceived = false;
                            if (sVch_id.equals("1")) {
                                bundle.putInt("T", 0);
                            } else if (sVch_id.equals("2")) {
                                bundle.putInt("T", 1);
                            } else if (sVch_id.equals("3")) {
                                bundle.putInt("T", 2);
                            } else if (sVch_id.equals("4")) {
                                bundle.putInt("T", 3);
                            } else if (sVch_id.equals("5")) {
                                bundle.putInt("T", 5);
                            } else if (sVch_id.equals("6")) {
                                bundle.putInt("T", 4);
                            }
                            bundle.putString("DB", "");
                            bundle.putString("CL", "1");
                            in.putExtras(bundle);
                            startActivity(in);
                        }


                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have not right to edit.", Toast.LENGTH_LONG);
                    }
                }
            });


            layDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The menu closes before the confirmation. Yes starts callDelete, which reads
                    // sRefID and sPageName as they are at that moment; No only closes the
                    // confirmation.
                    if (MySession.isDeletePage(getApplicationContext(), sPageName)) {

                        dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(Zooming.this);
                        builder.setMessage("Are You Sure Do You Want To Delete?").setTitle("Delete");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                                callDelete();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have not right to delete.", Toast.LENGTH_LONG);
                    }
                }
            });

            // Print does not check the right again, because the option is visible only with the
            // menu page's report right. It passes sRefID, not sID, as the print ID.
            layPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callPrint(sRefID, sPageName, sVch_id);

                }
            });
        }
    }
}
