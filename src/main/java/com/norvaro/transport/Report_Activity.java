/*
 * Shows a server-driven report table for the menu entry held in TempData.mapMenu. It fetches the
 * column layout first, then the rows for the chosen date range, then filters them by the search
 * box, and finally builds a totals row. The steps run as a chain of AsyncTasks: ColumnAsync ends
 * by calling callData, DataAsync ends by calling callSearch, and SearchAsync ends by calling
 * callTotal, so each step reads the lists the previous one left in the shared fields ColumnArray,
 * TempArray, DataArray and TotalArray. Tapping a row records its ids and, when the MySession
 * checks pass, opens a dialog to view, edit, delete or print that record; a successful delete
 * reloads the data. The header icon writes the filtered rows to a CSV file on a worker thread and
 * offers to open it.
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
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConverPIXtoDPI;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.GetResources;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.norvaro.utils.URLString;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Report_Activity extends AppCompatActivity{

    LinearLayout layStartDate,layEndDate,layGo,layHeader,layTotal;
    TextView txtStartDate,txtEndDate;
    /**
     * The Date pair is used to compare start against end in the picker. The String pair holds the
     * text from ConvertDate.getDateToYMD that DataAsync sends as StartDate and EndDate.
     */
    Date dStartDate,dEndDate;
    String sStartDate="",sEndDate="";
    ListView listView;
    /**
     * Each field holds the latest instance of its task. The call methods cancel the old instance
     * and store a new one, and onDestroy cancels whichever instances are current.
     */
    SearchAsync searchAsync;DataAsync dataAsync;ColumnAsync columnAsync;
    TotalAsync totalAsync;

    /**
     * Keys read from each column map that GetJsonData builds in ColumnAsync. Key_IsFullLoad is
     * instead read from each raw row object in DataAsync.
     */
    public static final String Key_C_ColumnName="ColumnName";public static final String Key_C_ColumnWidth="ColumnWidth";
    public static final String Key_C_Title="Title";public static final String Key_C_ColumnNameForTotal="ColumnNameForTotal";
    public static final String Key_C_TotalRequired="TotalRequired";public static final String Key_C_SeqNo="SeqNo";
    public static final String Key_C_ColumnType="ColumnType";public static final String Key_IsFullLoad="IsFullLoad";

    EditText edSearch;
    public static final String  Key_Vch_id="Vch_id",Key_T_id="T_id",Key_Ref="Ref";
    /**
     * ColumnArray holds the column definitions, including the hidden id columns that ColumnAsync
     * appends. TotalArray holds one map per visible column for the totals row, and it is rebuilt
     * by TotalAsync.
     */
    public ArrayList<HashMap<String,String>> ColumnArray=new ArrayList<HashMap<String,String>>();
    public ArrayList<HashMap<String,String>> TotalArray=new ArrayList<HashMap<String,String>>();
    /**
     * TempArray holds every row from the last load. DataArray holds the rows that passed the
     * search filter and are shown and exported. Both lists are replaced, not edited, when a task
     * finishes.
     */
    public ArrayList<HashMap<String,String>> TempArray=new ArrayList<HashMap<String,String>>();
    public ArrayList<HashMap<String,String>> DataArray=new ArrayList<HashMap<String,String>>();
    /**
     * Filled in parallel with TempArray, with one IsFullLoad string per row ("" when the row lacks
     * the value or it reads "null").
     */
    ArrayList<String> FullLoadArray=new ArrayList<String>();

    Report_list_Adapter report_list_adapter;
    DeleteDataAsync deleteDataAsync;
    /**
     * Set by the row-tap listener, then read by AddEditDialog, callPrint and DeleteDataAsync. The
     * tap must happen before any of these run.
     */
    String sID="",strVch_id="",strTID="",strRef="";
    /**
     * sPageNameMenu comes from the menu and drives the report-level checks. sPageName is looked up
     * from the tapped row's Vch_id and drives the edit, view and delete checks.
     */
    String sPageNameMenu="",sPageName="";
    /**
     * The patterns pad to at least two integer digits: 3.5 becomes "03.50" with the first and
     * "03.5000" with the second, while 1234.567 becomes "1234.57" with the first.
     */
    DecimalFormat decimalFormatTwo=new DecimalFormat("00.00"),decimalFormatFour=new DecimalFormat("00.0000");
    String strSearch="";
    /**
     * Index of the last tapped row in DataArray.
     */
    int selectedPoss=0;
    /**
     * Cleared in onCreate when the report check passes but isEnablePage fails. While it is false,
     * callColumn and callData return at once, so no header, rows or totals appear.
     */
    boolean isDataShow=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_activity);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Report_Activity.this);

        MyAds.fullscreen(this,false);

        TextView txtTitle = findViewById(R.id.txtTitle);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        ImageView imgRight = findViewById(R.id.imgRight);

        imgRight.setImageResource(R.drawable.excel_icon);
        imgLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Exports the current DataArray. Any IOException from exportEmailInCSV is only printed;
        // the writing itself happens on a worker thread.
        imgRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    exportEmailInCSV();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // String concatenation means a missing "Header" entry shows as "null Report".
        txtTitle.setText(TempData.mapMenu.get("Header")+" Report");

        txtStartDate=findViewById(R.id.txtStartDate);
        txtEndDate=findViewById(R.id.txtEndDate);

        layStartDate=findViewById(R.id.layStartDate);
        layEndDate=findViewById(R.id.layEndDate);
        layGo=findViewById(R.id.layGo);
        layHeader=findViewById(R.id.layHeader);
        layTotal=findViewById(R.id.layTotal);
        listView=findViewById(R.id.listView);
        edSearch=findViewById(R.id.edSearch);

        dataAsync=new DataAsync();
        columnAsync=new ColumnAsync();
        searchAsync=new SearchAsync();
        totalAsync=new TotalAsync();
        deleteDataAsync=new DeleteDataAsync();

        // The starting range comes from DrawerAction's dates through the three-argument
        // ConvertDate.isValidDate overload, which returns a Date here. Both the display text and
        // the YMD text are derived from these Dates.
        dStartDate=ConvertDate.isValidDate(getApplicationContext(), DrawerAction.startDate, "");
        dEndDate=ConvertDate.isValidDate(getApplicationContext(), DrawerAction.endDate, "");

        sStartDate=ConvertDate.getDateToYMD(dStartDate);
        txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));
        sEndDate=ConvertDate.getDateToYMD(dEndDate);
        txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));

        // Both pickers share myDatePicker; the boolean decides which Date, String and TextView it
        // updates.
        layStartDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtStartDate, true);
            }
        });
        layEndDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtEndDate, false);
            }
        });

        // Reloads rows for the dates now chosen. The columns are not fetched again, because
        // ColumnAsync runs only from onCreate.
        layGo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callData();
            }
        });


        // Every edit reruns the filter. DataAsync.onPreExecute clears this box after emptying
        // TempArray, and that setText also fires this watcher, so the list is shown empty while a
        // load is running.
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

        // Read once. It is used for isReportPage, isCSVPage and isEnablePage here and for the
        // print option in the dialog.
        sPageNameMenu=TempData.mapMenu.get("PageName");


        // Copies the tapped row's id fields into the activity fields the dialog and delete task
        // use. The row map itself is also put in TempData.mapReport.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedPoss=i;
                TempData.mapReport=DataArray.get(i);
                strTID=DataArray.get(i).get("T_id");
                strVch_id=DataArray.get(i).get("Vch_id");
                strRef=DataArray.get(i).get("Ref");

                // A row map lacks a key when the server row lacked that field (DataAsync skips
                // fields it cannot read), so null becomes "" to keep the equals checks below
                // working.
                if(strTID==null){
                    strTID="";
                }
                if(strVch_id==null){
                    strVch_id="";
                }
                if(strRef==null){
                    strRef="";
                }

                // sID prefers T_id and falls back to Ref. For example, T_id "57" gives sID "57";
                // T_id "0" with Ref "A12" gives "A12". If Ref is also "", sID stays "" and no
                // dialog opens.
                sID="";
                if(!strTID.equals("") && !strTID.equals("0") && !strTID.toLowerCase().equals("null")){
                    sID=strTID;
                }


                if(sID.equals("") || sID.equals("0") || sID.toLowerCase().equals("null")){
                    sID=strRef;
                }


                // The dialog opens only when both Vch_id and the chosen sID are not "", "0" or any
                // case of "null".
                if(!strVch_id.equals("") && !strVch_id.equals("0") && !strVch_id.toLowerCase().equals("null")){
                    if(!sID.equals("") && !sID.equals("0") && !sID.toLowerCase().equals("null")) {
                        sPageName = Pagename.getPageName(strVch_id);

                        Log.e("strVch_id","-"+strVch_id);
                        Log.e("sPageName","-"+sPageName);
                        Log.e("sPageNameMenu","-"+sPageNameMenu);


                        // The dialog is offered if any of the edit, view or delete checks pass for
                        // sPageName (tried only when sPageName is usable and not "None"), or if
                        // the report check passes for the menu page. The dialog itself then hides
                        // the options whose checks fail.
                        boolean isButtonShow=false;
                        if (!sPageName.equals("") && !sPageName.equals("None") && !sPageName.toLowerCase().equals("null")) {
                            if (MySession.isEditPage(getApplicationContext(), sPageName)) {
                                isButtonShow = true;
                            }
                            if (MySession.isViewPage(getApplicationContext(), sPageName)) {
                                isButtonShow = true;
                            }
                            if (MySession.isDeletePage(getApplicationContext(), sPageName)) {
                                isButtonShow = true;
                            }
                        }
                        if (MySession.isReportPage(getApplicationContext(), sPageNameMenu)) {
                            isButtonShow = true;
                        }
                        if(isButtonShow) {
                            // A transparent window background lets the dialog layout draw its own
                            // shape. A touch outside cancels it, and the soft keyboard stays
                            // hidden.
                            AddEditDialog addEditDialog=new AddEditDialog(Report_Activity.this);
                            addEditDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            addEditDialog.setCanceledOnTouchOutside(true);
                            addEditDialog.setCancelable(true);
                            addEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            addEditDialog.show();
                        }
                    }
                }
            }
        });

        // The CSV icon and the isDataShow switch are only turned off when isReportPage passes for
        // the menu page; if it fails, both stay at their defaults.
        if(MySession.isReportPage(getApplicationContext(),sPageNameMenu)){
            if(!MySession.isCSVPage(getApplicationContext(),sPageNameMenu)){
                imgRight.setVisibility(View.GONE);
            }
            if(!MySession.isEnablePage(getApplicationContext(),sPageNameMenu)){
                isDataShow=false;
            }
        }

        // Starts the chain: columns, then data, then search, then totals.
        callColumn();
    }

    /**
     * Hands the record id, page name and Vch_id to TempData.setPrintData, then opens
     * PrintView_Activity, which reads them from there.
     */
    public void callPrint(final String STCID,final String sPageName,final String strVchID){
        TempData.setPrintData(STCID,sPageName,sPageName,strVchID);
        MyIntent.Goto(Report_Activity.this,PrintView_Activity.class);
    }

    /**
     * Cancelling a task that has not finished means AsyncTask skips its onPostExecute, so the
     * chain does not continue against a destroyed activity. The three tasks that own a
     * ProgressDialog also have it dismissed so it does not outlive the window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        if(dataAsync.pd!=null && dataAsync.pd.isShowing()){
            dataAsync.pd.dismiss();
        }
        if(!columnAsync.isCancelled()){
            columnAsync.cancel(true);
        }
        if(columnAsync.pd!=null && columnAsync.pd.isShowing()){
            columnAsync.pd.dismiss();
        }
        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
        if(!totalAsync.isCancelled()){
            totalAsync.cancel(true);
        }
        if(!deleteDataAsync.isCancelled()){
            deleteDataAsync.cancel(true);
        }
        if(deleteDataAsync.pd!=null && deleteDataAsync.pd.isShowing()){
            deleteDataAsync.pd.dismiss();
        }
    }

    /**
     * Cancelling the previous load stops its onPostExecute, so only the newest load goes on to
     * call callSearch. The new task is started through MyAsync.callAsync.
     */
    public void callData(){
        if(isDataShow) {
            if(!dataAsync.isCancelled()){
                dataAsync.cancel(true);
            }
            MyAsync.callAsync(dataAsync = new DataAsync());
        }
    }

    /**
     * Replaces any running delete with a new one that reads sID and sPageName when it executes.
     */
    public void callDelete(){
        if(!deleteDataAsync.isCancelled()){
            deleteDataAsync.cancel(true);
        }
        MyAsync.callAsync(deleteDataAsync = new DeleteDataAsync());
    }

    /**
     * Only the newest totals task draws into layTotal, since a cancelled one skips onPostExecute.
     */
    public void callTotal(){
        if(!totalAsync.isCancelled()){
            totalAsync.cancel(true);
        }
        MyAsync.callAsync(totalAsync = new TotalAsync());
    }


    /**
     * Runs on each keystroke. The old search's loop still finishes in the background, but
     * cancelling it skips its onPostExecute, so only the latest search replaces DataArray.
     */
    public void callSearch(){
        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
        MyAsync.callAsync(searchAsync=new SearchAsync());
    }

    /**
     * Guarded by isDataShow like callData, so a disabled report never starts the chain.
     */
    public void callColumn(){
        if(isDataShow) {
            if(!columnAsync.isCancelled()){
                columnAsync.cancel(true);
            }
            MyAsync.callAsync(columnAsync = new ColumnAsync());
        }
    }

    /**
     * Shows a DatePicker in an AlertDialog. On Ok it validates the date and stores it as the start
     * or end of the range; on a rejected date it shows a toast and leaves the fields unchanged.
     */
    public void myDatePicker(final TextView txt, final boolean isStartDate){
        AlertDialog.Builder builder=new AlertDialog.Builder(Report_Activity.this);
        final DatePicker datePicker=new DatePicker(Report_Activity.this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int year=datePicker.getYear();
                int month=datePicker.getMonth();
                int day=datePicker.getDayOfMonth();

                // DatePicker months run from zero, hence the +1. A picked day 5 in month index 2
                // becomes "5-3-" followed by the year, which ConvertDate.getDateFromDMY parses.
                Date date = ConvertDate.getDateFromDMY(day + "-" + (month + 1) + "-" + year);

                // This two-argument isValidDate overload returns a boolean; a false result only
                // shows the toast below.
                if(ConvertDate.isValidDate(getApplicationContext(),date)){
                    if(isStartDate){
                        // A start date is rejected only when it is later than the end Date, falls
                        // on a different YMD day and an end date is set. Picking the same day as
                        // the end passes even if its time of day is later.
                        if(date.getTime()>dEndDate.getTime() && !ConvertDate.getDateToYMD(date).equals(sEndDate) && !sEndDate.equals("")){
                            ToastMsg.mToastMsg(getApplicationContext(),"Please select start date less than end Date",Toast.LENGTH_LONG);
                        }else{
                            sStartDate=ConvertDate.getDateToYMD(date);
                            txt.setText(ConvertDate.getDateToDMY(date));
                            dStartDate=date;
                        }
                    }else{
                        // The mirror rule for the end date: rejected only when it is earlier than
                        // the start Date, falls on a different day and a start date is set.
                        if(date.getTime()<dStartDate.getTime() && !ConvertDate.getDateToYMD(date).equals(sStartDate) && !sStartDate.equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please select end date greater than start Date", Toast.LENGTH_LONG);
                        }else{
                            sEndDate=ConvertDate.getDateToYMD(date);
                            txt.setText(ConvertDate.getDateToDMY(date));
                            dEndDate=date;
                        }
                    }
                }else{
                    ToastMsg.mToastMsg(getApplicationContext(),"Please Select Valid Date",Toast.LENGTH_LONG);
                }
            }
        });
        builder.show();
    }

    /**
     * Action of the "Open" button on the Snackbar shown after a CSV export.
     */
    public class MyUndoListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            showFile();
        }
    }

    /**
     * Row-action dialog. It reads the outer fields sPageName, sPageNameMenu, strVch_id, sID,
     * strTID and strRef that the row tap set just before show().
     */
    public class AddEditDialog extends Dialog {
        public Context context;
        RelativeLayout layMain,layView, layEdit,layDelete,layPrint;

        public AddEditDialog(Activity a) {
            super(a,R.style.MYDIALOG);
            context = a;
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

            // layMain is the dialog's outer layout, so a tap on it closes the dialog.
            layMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // Each option is visible only when its own check passes for the row's page name. The
            // click handlers repeat the check before acting.
            if(!MySession.isEditPage(getApplicationContext(),sPageName)){
                layEdit.setVisibility(View.GONE);
            }else{
                layEdit.setVisibility(View.VISIBLE);
            }
            if(!MySession.isViewPage(getApplicationContext(),sPageName)){
                layView.setVisibility(View.GONE);
            }else{
                layView.setVisibility(View.VISIBLE);
            }
            if(!MySession.isDeletePage(getApplicationContext(),sPageName)){
                layDelete.setVisibility(View.GONE);
            }else{
                layDelete.setVisibility(View.VISIBLE);
            }

            // Print is tied to the report check on the menu page, not to the row's page name.
            if(!MySession.isReportPage(getApplicationContext(),sPageNameMenu)){
                layPrint.setVisibility(View.GONE);
            }else{
                layPrint.setVisibility(View.VISIBLE);
            }

            // Opens the record read-only: TYPE "2" and ISEDIT "0" with the row's ids. The target
            // screen is chosen by Vch_id; a Vch_id not listed here just closes the dialog and
            // opens nothing.
            layView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MySession.isViewPage(getApplicationContext(),sPageName)){
                        dismiss();
                        Bundle bundle=new Bundle();
                        bundle.putString("TYPE","2");
                        bundle.putString("VCHID",strVch_id);
                        bundle.putString("ID",sID);
                        bundle.putString("TID",strTID);
                        bundle.putString("REF",strRef);
                        bundle.putString("ISEDIT","0");

                        // "9" and "13" both open Invoice_Page; the screen receives VCHID and can
                        // tell them apart.
                        if(strVch_id.equals("46")){
                            Intent intent=new Intent(Report_Activity.this,FullLoadMain.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("19")){
                            Intent intent=new Intent(Report_Activity.this,LREntry_Main.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("20")){
                            Intent intent=new Intent(Report_Activity.this,Memo.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("22")){
                            Intent intent=new Intent(Report_Activity.this,LR_Delivery.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("16")){
                            Intent intent=new Intent(Report_Activity.this,Order_Page.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("9")){
                            Intent intent=new Intent(Report_Activity.this,Invoice_Page.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("13")){
                            Intent intent=new Intent(Report_Activity.this,Invoice_Page.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("1") || strVch_id.equals("2") || strVch_id.equals("3") || strVch_id.equals("4") || strVch_id.equals("5") || strVch_id.equals("6")){
                            // Vch_id "1" to "6" open BankCash. Its two static flags are reset
                            // first so values left from an earlier launch do not carry over.
                            Intent intent=new Intent(Report_Activity.this,BankCash.class);
                            BankCash.isFundTransfer=false;
                            BankCash.isFundReceived=false;
                            // The int extra "T" maps 1→0, 2→1, 3→2, 4→3, 5→5 and 6→4; note that 5
                            // and 6 are not in order.
                            if(strVch_id.equals("1")){
                                bundle.putInt("T",0);
                            } else if(strVch_id.equals("2")){
                                bundle.putInt("T",1);
                            } else if(strVch_id.equals("3")){
                                bundle.putInt("T",2);
                            } else if(strVch_id.equals("4")){
                                bundle.putInt("T",3);
                            } else if(strVch_id.equals("5")){
                                bundle.putInt("T",5);
                            } else if(strVch_id.equals("6")){
                                bundle.putInt("T",4);
                            }
                            bundle.putString("DB","");
                            bundle.putString("CL","1");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }else{
                        ToastMsg.mToastMsg(getApplicationContext(),"You have not right to view.",Toast.LENGTH_LONG);
                    }
                }
            });

            // Uses the same routing as the view option, but with TYPE "1" and ISEDIT "1".
            layEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MySession.isEditPage(getApplicationContext(),sPageName)){
                        dismiss();

                        Bundle bundle=new Bundle();
                        bundle.putString("TYPE","1");
                        bundle.putString("VCHID",strVch_id);
                        bundle.putString("ID",sID);
                        bundle.putString("TID", strTID);
                        bundle.putString("REF",strRef);
                        bundle.putString("ISEDIT","1");

                        if(strVch_id.equals("46")){
                            Intent intent=new Intent(Report_Activity.this,FullLoadMain.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("19")){
                            Intent intent=new Intent(Report_Activity.this,LREntry_Main.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("20")){
                            Intent intent=new Intent(Report_Activity.this,Memo.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("22")){
                            Intent intent=new Intent(Report_Activity.this,LR_Delivery.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("16")){
                            Intent intent=new Intent(Report_Activity.this,Order_Page.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("9")){
                            Intent intent=new Intent(Report_Activity.this,Invoice_Page.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("13")){
                            Intent intent=new Intent(Report_Activity.this,Invoice_Page.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else if(strVch_id.equals("1") || strVch_id.equals("2") || strVch_id.equals("3") || strVch_id.equals("4") || strVch_id.equals("5") || strVch_id.equals("6")){
                            Intent intent=new Intent(Report_Activity.this,BankCash.class);
                            BankCash.isFundTransfer=false;
                            BankCash.isFundReceived=false;
                            if(strVch_id.equals("1")){
                                bundle.putInt("T",0);
                            } else if(strVch_id.equals("2")){
                                bundle.putInt("T",1);
                            } else if(strVch_id.equals("3")){
                                bundle.putInt("T",2);
                            } else if(strVch_id.equals("4")){
                                bundle.putInt("T",3);
                            } else if(strVch_id.equals("5")){
                                bundle.putInt("T",5);
                            } else if(strVch_id.equals("6")){
                                bundle.putInt("T",4);
                            }
                            bundle.putString("DB","");
                            bundle.putString("CL","1");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }else{
                        ToastMsg.mToastMsg(getApplicationContext(),"You have not right to edit.",Toast.LENGTH_LONG);
                    }
                }
            });


            // Asks for confirmation first; only "Yes" starts DeleteDataAsync, and "No" just closes
            // the prompt.
            layDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MySession.isDeletePage(getApplicationContext(),sPageName)){
                        dismiss();
                        AlertDialog.Builder builders = new AlertDialog.Builder(Report_Activity.this);
                        builders.setMessage("Are You Sure Do You Want To Delete?").setTitle("Delete");
                        builders.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                callDelete();
                            }
                        });
                        builders.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builders.create();
                        alert.show();
                    }else{
                        ToastMsg.mToastMsg(getApplicationContext(),"You have not right to delete.",Toast.LENGTH_LONG);
                    }
                }
            });

            // No check at click time; the option is reachable only when its visibility check
            // passed in onCreate.
            layPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    callPrint(sID,sPageName,strVch_id);
                }
            });


        }
    }
    /**
     * Rescales the server column widths and draws one header cell per visible column. Columns
     * whose width is "0", "" or "null", such as the appended id columns, get no cell. The scaled
     * widths are written back into ColumnArray, where TotalAsync later reads them.
     */
    public void setHeader(){
        float fTempWidth=0;
        float fTotalWidth=0;

        // Sums the server widths and allows 130 units for each visible column. For example, widths
        // 100 and 300 give a total of 400 and a budget of 260.
        for(int i=0;i<ColumnArray.size();i++){
            String sWidth=ColumnArray.get(i).get(Key_C_ColumnWidth);
            if(!sWidth.equals("0") && !sWidth.equals("") && !sWidth.equals("null")){
            float fWidth=0;
            try{
                fWidth=Float.parseFloat(sWidth);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            fTotalWidth=fTotalWidth+fWidth;
            fTempWidth=fTempWidth+130;
            }
        }

        // Gives each column its share of the budget. Tracing the example: 100/400 of 260 is 65 and
        // 300/400 of 260 is 195. An unparsable width counts as 0, so its column becomes "0" and is
        // hidden from the third pass on.
        for(int i=0;i<ColumnArray.size();i++){
            HashMap<String, String> map=ColumnArray.get(i);
            String sWidth=ColumnArray.get(i).get(Key_C_ColumnWidth);
            if(!sWidth.equals("0") && !sWidth.equals("") && !sWidth.equals("null")){
            float fWidth=0;
            try{
                fWidth=Float.parseFloat(sWidth);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            float fPer=fWidth*100/fTotalWidth;

            float f=fTempWidth*fPer/100;
            map.put(Key_C_ColumnWidth,""+Math.round(f));
            ColumnArray.set(i,map);
            }
        }

        for(int i=0;i<ColumnArray.size();i++){
            String sWidth=ColumnArray.get(i).get(Key_C_ColumnWidth);
            String sTitle=ColumnArray.get(i).get(Key_C_Title);
            String sType=ColumnArray.get(i).get(Key_C_ColumnType);
            if(!sWidth.equals("0") && !sWidth.equals("") && !sWidth.equals("null")){
            // The scaled widths are rounded integer strings, so this parse normally succeeds; 100
            // is only the fallback.
            int iWidth=100;
            try{
                iWidth=Integer.parseInt(sWidth);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }


            LinearLayout linearLayout=new LinearLayout(Report_Activity.this);
            // The cell width goes through ConverPIXtoDPI.getDPToPXType with the column type, and
            // the cell height wraps its title.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(getApplicationContext(),iWidth,sType), LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            TextView textView=new TextView(Report_Activity.this);
            textView.setTextColor(GetResources.getColor(getApplicationContext(),R.color.clr_White));
            textView.setTextSize(16);
            LinearLayout.LayoutParams mParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            mParam.setMargins(10,10,10,10);
            textView.setLayoutParams(mParam);
            textView.setText(sTitle);
            linearLayout.addView(textView);
            layHeader.addView(linearLayout);

                // A divider two units wide, converted the same way, separates the header cells.
                if(ColumnArray.size()-1!=i){
                    View view=new View(Report_Activity.this);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(getApplicationContext(),2,""),LinearLayout.LayoutParams.MATCH_PARENT));
                    view.setBackgroundColor(GetResources.getColor(getApplicationContext(),R.color.clr_Dark_Gray));
                    layHeader.addView(view);
                }

            }
        }

    }

    /**
     * Loads the column definitions for the menu's FormatId. A blocking ProgressDialog shows while
     * it runs, and it then draws the header and starts the data load.
     */
    private class ColumnAsync extends AsyncTask<Void,Void,Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(Report_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Reset on the UI thread so a failed fetch leaves an empty list rather than stale
            // columns.
            ColumnArray=new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                List nameValuePairs = new ArrayList<>();
                nameValuePairs.add(OB.SetData("FormatId", TempData.mapMenu.get("FormatId")));
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                Log.e("ReportColumn Para", "-" + nameValuePairs.toString());
                // Calls the "sqlspA_GetReportColumn" service with the FormatId and UID pairs
                // turned into text by the list's toString.
                String strColumn = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_GetReportColumn");
                Log.e("ReportColumn Result", "-" + strColumn);

                // Each element of the "ECOUNT" array becomes one column map. If this throws, the
                // outer catch skips the id columns too, ColumnArray stays empty and the report
                // draws nothing.
                ColumnArray = GetJsonData.getData(strColumn, "ECOUNT");
                // Hidden columns (width 0) that carry the ids needed to open a row
                try{
                    // Each added map fills all seven column keys the rest of the activity reads.
                    // DataAsync copies only ColumnArray's columns into row maps, so these entries
                    // are what put Vch_id, T_id and Ref into each row for the tap handler.
                    HashMap<String,String> tempMap=new HashMap<String,String>();
                    tempMap.put(Key_C_Title,"Vch_id");
                    tempMap.put(Key_C_ColumnName,"Vch_id");
                    tempMap.put(Key_C_SeqNo,"0");
                    tempMap.put(Key_C_ColumnType,"int");
                    tempMap.put(Key_C_ColumnWidth,"0");
                    tempMap.put(Key_C_ColumnNameForTotal,"0");
                    tempMap.put(Key_C_TotalRequired,"");
                    ColumnArray.add(tempMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    HashMap<String,String> tempMap=new HashMap<String,String>();
                    tempMap.put(Key_C_Title,"T_id");
                    tempMap.put(Key_C_ColumnName,"T_id");
                    tempMap.put(Key_C_SeqNo,"0");
                    tempMap.put(Key_C_ColumnType,"int");
                    tempMap.put(Key_C_ColumnWidth,"0");
                    tempMap.put(Key_C_ColumnNameForTotal,"0");
                    tempMap.put(Key_C_TotalRequired,"");
                    ColumnArray.add(tempMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    HashMap<String,String> tempMap=new HashMap<String,String>();
                    tempMap.put(Key_C_Title,"Ref");
                    tempMap.put(Key_C_ColumnName,"Ref");
                    tempMap.put(Key_C_SeqNo,"0");
                    tempMap.put(Key_C_ColumnType,"int");
                    tempMap.put(Key_C_ColumnWidth,"0");
                    tempMap.put(Key_C_ColumnNameForTotal,"0");
                    tempMap.put(Key_C_TotalRequired,"");
                    ColumnArray.add(tempMap);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }catch (Exception e){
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
            }catch (Exception e){
                e.printStackTrace();
            }
            // The header must be drawn from ColumnArray before rows load, because setHeader also
            // rewrites the widths that the totals use.
            setHeader();
            callData();
        }
    }

    /**
     * Fetches the report rows for the current date range, converts each field by column type,
     * fills TempArray and FullLoadArray, and then runs the search filter.
     */
    private class DataAsync extends AsyncTask<Void,Void,Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(Report_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Fresh lists, so the background thread fills objects the UI is not reading yet.
            TempArray=new ArrayList<HashMap<String, String>>();
            FullLoadArray=new ArrayList<String>();
            edSearch.setText("");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List nameValuePairs = new ArrayList<>();
                try{
                    // QryPara is a comma-separated name=value list. Single quotes are removed
                    // first, so "X='5',Y=" gives the pairs (X, "5") and (Y, ""). Only the text
                    // between the first and second "=" is kept, so "A=b=c" sends "b". Names that
                    // are "" or "null" are dropped, and a null QryPara throws inside this try, so
                    // no extra pairs are added.
                    String sQryPara=TempData.mapMenu.get("QryPara");
                    Log.e("QryPara","-"+sQryPara);
                    String[] strArray=sQryPara.replaceAll("'","").split(",");
                    for(int i=0;i<strArray.length;i++){
                        String[] strPara=strArray[i].split("=");
                        String para="";
                        String paraValue="";
                        if(strPara.length>=1){
                            para=strPara[0];
                        }
                        if(strPara.length>=2){
                            paraValue=strPara[1];
                        }
                        if(!para.equals("") && !para.toLowerCase().equals("null")) {
                            nameValuePairs.add(OB.SetData(para, paraValue));
                        }

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            try {
                // The fixed pairs follow the QryPara ones. TFyrid is sent only when
                // MySession.isTFyrid passes, and CompanyType is always "ATRANS".
                nameValuePairs.add(OB.SetData("BID", DrawerAction.BID));
                if(MySession.isTFyrid(getApplicationContext())){
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs.add(OB.SetData("PageName", TempData.mapMenu.get("PageName")));
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("StartDate", sStartDate));
                nameValuePairs.add(OB.SetData("EndDate", sEndDate));
                nameValuePairs.add(OB.SetData("Fyrtodt",MySession.getFyrtodt(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Fyrfrdt",MySession.getFyrfrdt(getApplicationContext())));
                nameValuePairs.add(OB.SetData("CompanyType", "ATRANS"));
                nameValuePairs.add(OB.SetData("FormatId", TempData.mapMenu.get("FormatId")));

                Log.e("ReportData Para","-"+nameValuePairs.toString());
                // The stored query or procedure name comes from the menu's "Qry" entry.
                String strDataJSON= GetDataFromSVC.GetData(getApplicationContext(),"ED",nameValuePairs.toString(), TempData.mapMenu.get("Qry"));
                Log.e("ReportData Result","-"+strDataJSON);

                try {
                    JSONObject jsonObject = new JSONObject(strDataJSON);
                    // Rows are read only from "ECOUNT"; without it TempArray stays empty and the
                    // list shows nothing.
                    if(jsonObject.has("ECOUNT")){
                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject object=jsonArray.getJSONObject(i);

                            HashMap<String,String> tempMap=new HashMap<String,String>();
                            // Only the columns in ColumnArray are kept. A field missing from the
                            // JSON throws JSONException, and that column is simply absent from the
                            // row map.
                            for(int j=0;j<ColumnArray.size();j++){
                                String sClmName=ColumnArray.get(j).get(Key_C_ColumnName);
                                String sColumnType=ColumnArray.get(j).get(Key_C_ColumnType);
                                try {
                                    // The JSON key is the column name with backticks removed, but
                                    // the value is stored under the original name, because search,
                                    // totals and export look values up by ColumnName as given.
                                    String strTemp = object.getString(sClmName.replaceAll("`",""));

                                    // The display text depends on the type. "int" rounds, so
                                    // "12.6" becomes "13" and unparsable text becomes "0".
                                    // "decimal" turns "3.456" into "03.46", and "unitdecimal"
                                    // turns it into "03.4560". Date types go through
                                    // ConvertDate.yyTOdd2, and other types are kept as sent.
                                    if(sColumnType.equals("date") || sColumnType.equals("datetime")) {
                                        strTemp = ConvertDate.yyTOdd2(strTemp);
                                    }else if (sColumnType.equals("int")) {
                                        float f = 0;
                                        try {
                                            f = Float.parseFloat(strTemp);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        strTemp = "" + Math.round(f);
                                    }else if (sColumnType.equals("decimal")) {
                                        float f = 0;
                                        try {
                                            f = Float.parseFloat(strTemp);
                                        } catch (NumberFormatException e) {
                                        }
                                        strTemp = decimalFormatTwo.format(f);
                                    }else if (sColumnType.equals("unitdecimal")) {
                                        float f = 0;
                                        try {
                                            f = Float.parseFloat(strTemp);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }
                                        strTemp = decimalFormatFour.format(f);
                                    }
                                    tempMap.put(sClmName, strTemp);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            // A missing IsFullLoad field or the text "null" both become "", so
                            // FullLoadArray stays the same length as TempArray.
                            String strTemp="";
                            try {
                                strTemp = object.getString(Key_IsFullLoad);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            strTemp=""+strTemp;
                            if(strTemp.toLowerCase().equals("null")){
                                strTemp="";
                            }
                            FullLoadArray.add(strTemp);
                            TempArray.add(tempMap);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }catch (Exception e){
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
            }catch (Exception e){
                e.printStackTrace();
            }
            // Runs the filter with the search box's current text, which onPreExecute emptied, so
            // every loaded row is shown.
            callSearch();
        }
    }

    /**
     * Filters TempArray by the search text into a new list, then swaps it into DataArray on the UI
     * thread and starts the totals.
     */
    private class SearchAsync extends AsyncTask<Void,Void,Void> {

        ArrayList<HashMap<String,String>> taskArray;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The text is read once on the UI thread and lowercased so matching ignores case.
            strSearch=edSearch.getText().toString().toLowerCase();
            taskArray=new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            for(int i=0;i<TempArray.size();i++){
                HashMap<String,String> map=TempArray.get(i);

                String sStrCond="";
                // The text searched is every column value of the row, hidden id columns included,
                // each after a space. A row with "Box" and "120" gives " Box 120", so the query
                // "box 1" matches across the column boundary, and absent values add the word
                // "null".
                if(!strSearch.equals("") && !strSearch.toLowerCase().equals("null")){
                    for (int j = 0; j < ColumnArray.size(); j++) {
                        String sCN = ColumnArray.get(j).get("ColumnName");
                        sCN = map.get(sCN);
                        sStrCond = sStrCond + " " + sCN;
                    }
                }
                // An empty query, or one that is just "null", keeps every row.
                if (sStrCond.toLowerCase().contains(strSearch) || strSearch.equals("") || strSearch.toLowerCase().equals("null")) {
                    taskArray.add(map);
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The finished list replaces DataArray in one step, and a new adapter is built on it.
            // Only after that do the totals run, because TotalAsync sums DataArray.
            DataArray=taskArray;
            report_list_adapter=new Report_list_Adapter(Report_Activity.this,ColumnArray,DataArray);
            report_list_adapter.notifyDataSetChanged();
            listView.setAdapter(report_list_adapter);
            callTotal();
        }
    }

    /**
     * Sends a delete for the record picked by the last row tap, then reloads the data if the
     * server reply reports success.
     */
    private class DeleteDataAsync extends AsyncTask<Void,Void,Void> {
        String strDeleteResult="";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(Report_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List nameValuePairs = new ArrayList<>();

            try {
                // sID and sPageName are read here at run time, so they reflect the latest row tap.
                nameValuePairs.add(OB.SetData("Id", sID));
                nameValuePairs.add(OB.SetData("BID", DrawerAction.BID));
                if(MySession.isTFyrid(getApplicationContext())){
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs.add(OB.SetData("Case", sPageName));
                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                Log.e("Delete Para","-"+nameValuePairs.toString());
                // Calls the "storeDeleteMe" service with the "EN" argument; the raw reply text is
                // kept for onPostExecute.
                strDeleteResult= GetDataFromSVC.GetData(getApplicationContext(),"EN",nameValuePairs.toString(), "storeDeleteMe");
                Log.e("Delete Result","-"+strDeleteResult);

            }catch (Exception e){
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
            }catch (Exception e){
                e.printStackTrace();
            }

            // A reply containing "saved" (in any case) without "#-" counts as deleted, so the rows
            // reload and a toast confirms it. "saved" with "#-" shows the in-use message. Any
            // other reply, including "" after a failure, shows nothing.
            if(strDeleteResult.toLowerCase().contains("saved")){
                if(strDeleteResult.toLowerCase().contains("#-")){
                    ToastMsg.mToastMsg(getApplicationContext(),"Can't be delete, this is used some where else.",Toast.LENGTH_LONG);
                }else {

                    callData();
                    ToastMsg.mToastMsg(getApplicationContext(), "Delete Successfully",Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * Builds the totals row under the list from DataArray, with one cell per visible column, sized
     * with the widths setHeader stored.
     */
    private class TotalAsync extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The previous totals cells are removed before new ones are built, so repeated
            // searches do not stack rows.
            layTotal.removeAllViewsInLayout();
            layTotal.removeAllViews();
            TotalArray=new ArrayList<HashMap<String, String>>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Columns with width "0", "" or "null" get no totals cell, as in the header.
            for(int i=0;i<ColumnArray.size();i++){
                HashMap<String, String> map=ColumnArray.get(i);

                String ColumnName=map.get(Key_C_ColumnName);
                String sType=map.get(Key_C_ColumnType);
                String sWidth=map.get(Key_C_ColumnWidth);
                if(!sWidth.equals("0") && !sWidth.equals("") && !sWidth.equals("null")){
                String strTemp="";
                // Index 0 of ColumnArray shows the number of shown rows instead of a sum; for
                // example, 12 filtered rows show "12".
                if(i==0){
                    strTemp=""+DataArray.size();
                }
                if(i!=0){
                        // Numeric columns are summed as floats, and values that do not parse add
                        // 0. "03.50" plus "1234.57" gives 1238.07, and the type rule then formats
                        // it as "1238.07". Non-numeric columns get "".
                        if (sType.equals("int") || sType.equals("decimal") || sType.equals("unitdecimal")){
                            float fVal = 0;
                            float fTempVal = 0;
                            for (int j = 0; j < DataArray.size(); j++) {
                                String sVal = DataArray.get(j).get(ColumnName);
                                float fSubVal = 0;
                                try {
                                    fSubVal = Float.parseFloat(sVal);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                fTempVal = fVal + fSubVal;
                                fVal = fTempVal;
                            }
                            strTemp = fVal+"";
                            try{
                                if (sType.equals("int")) {
                                    float f = 0;
                                    try {
                                        f = Float.parseFloat(strTemp);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    strTemp = "" + Math.round(f);
                                }else if (sType.equals("decimal")) {
                                    float f = 0;
                                    try {
                                        f = Float.parseFloat(strTemp);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    strTemp = decimalFormatTwo.format(f);
                                }else if (sType.equals("unitdecimal")) {
                                    float f = 0;
                                    try {
                                        f = Float.parseFloat(strTemp);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                    strTemp = decimalFormatFour.format(f);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                }

                // The total text goes under the Title key of the column's map, and that map is
                // added to TotalArray, so onPostExecute reads the text, width and type from one
                // place.
                map.put(Key_C_Title,strTemp);

                TotalArray.add(map);
                }
            }


            return null;
        }

        /**
         * Draws each total in a cell as wide as its header cell. Date types are centred, numeric
         * types are right-aligned, and other types keep the default alignment.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            for(int i=0;i<TotalArray.size();i++){
                String sWidth=TotalArray.get(i).get(Key_C_ColumnWidth);
                String sTitle=TotalArray.get(i).get(Key_C_Title);
                String sType=TotalArray.get(i).get(Key_C_ColumnType);
                int iWidth=100;
                try{
                    iWidth=Integer.parseInt(sWidth);
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }


                LinearLayout linearLayout=new LinearLayout(Report_Activity.this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(getApplicationContext(),iWidth,sType), LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                if(sType.equals("date") || sType.equals("datetime")) {
                    linearLayout.setGravity(Gravity.CENTER);
                }else if (sType.equals("int")) {
                    linearLayout.setGravity(Gravity.RIGHT);
                }else if (sType.equals("decimal")) {
                    linearLayout.setGravity(Gravity.RIGHT);
                }else if (sType.equals("unitdecimal")) {
                    linearLayout.setGravity(Gravity.RIGHT);
                }
                TextView textView=new TextView(Report_Activity.this);
                textView.setTextColor(GetResources.getColor(getApplicationContext(),R.color.clr_Black));
                textView.setTextSize(16);
                LinearLayout.LayoutParams mParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                mParam.setMargins(10,10,10,10);
                textView.setLayoutParams(mParam);
                textView.setText(sTitle);
                linearLayout.addView(textView);
                layTotal.addView(linearLayout);

                // White dividers separate the totals cells, matching the header spacing.
                if(ColumnArray.size()-1!=i){
                    View view=new View(Report_Activity.this);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ConverPIXtoDPI.getDPToPXType(getApplicationContext(),2,""),LinearLayout.LayoutParams.MATCH_PARENT));
                    view.setBackgroundColor(GetResources.getColor(getApplicationContext(),R.color.clr_White));
                    layTotal.addView(view);
                }

            }

        }
    }

    /**
     * Opens the last exported CSV in any app that views text/csv, and shows a toast when no app
     * takes it.
     */
    private void showFile(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        try{
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // uriImage is set by the scan callback in exportEmailInCSV, so this is meant to run
            // only from the Snackbar shown after a scan.
            intent.setDataAndType(uriImage,"text/csv");
            startActivity(intent);
        }catch (Exception e){
            ToastMsg.mToastMsg(getApplicationContext(),"No app found for view CSV file",Toast.LENGTH_LONG);
            e.printStackTrace();
        }
    }

    /**
     * uriImage is the Uri of the last scanned export. filename is the full path of the file being
     * written, shared by the worker thread and the scan callback.
     */
    Uri uriImage;
    String filename="";
    public void exportEmailInCSV() throws IOException {
        filename = "";
        File folder = new File(URLString.getPrintPath(getApplicationContext()));
        // The name is the menu's PageName, an underscore and the current time in milliseconds, so
        // each export writes a new file.
        String sRepFileName=TempData.mapMenu.get("PageName")+"_"+new Date().getTime()+".csv";
        filename = folder.toString()  +"/"+sRepFileName;

        // An indeterminate dialog shows while the file is written; the worker thread dismisses it
        // whether or not writing succeeded.
        final ProgressDialog progDailog = ProgressDialog.show(Report_Activity.this, "Excel Generating", "Please Wait...", true);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        // Writing runs off the UI thread. The columns and rows are read from the fields as they
        // are, so the export holds the filtered rows shown at that moment.
        new Thread() {
            @Override
            public void run() {
                FileWriter fileWriter=null;
                try {
                   fileWriter= new FileWriter(filename);
                    // The header row lists every ColumnArray name, hidden id columns included,
                    // each followed by a comma, so every line ends with a trailing comma.
                    for(int j=0;j<ColumnArray.size();j++) {
                        fileWriter.append(ColumnArray.get(j).get(Key_C_ColumnName));
                        fileWriter.append(',');
                    }
                    fileWriter.append('\n');

                // Only DataArray is written, so rows removed by the current search are not
                // exported.
                for(int i=0;i<DataArray.size();i++){
                    HashMap<String,String> tempMap=DataArray.get(i);
                   for(int j=0;j<ColumnArray.size();j++) {
                       // Each value is quoted, its quotes doubled, so a comma inside it stays in
                       // its column. A column missing from a row writes the text "null".
                       fileWriter.append('"' + String.valueOf(tempMap.get(ColumnArray.get(j).get(Key_C_ColumnName))).replace("\"", "\"\"") + '"');
                       fileWriter.append(',');
                   }
                    fileWriter.append('\n');
                }
                    fileWriter.close();

                    String sMsgForSnackBar="";

                    // The Snackbar shows URLString.RootPrintPathOnlyName plus the file name rather
                    // than the full path.
                    sMsgForSnackBar="Saved To: "+ URLString.RootPrintPathOnlyName+"/"+sRepFileName;
                    final String chkSnackText=sMsgForSnackBar;
                    // Scanning the file lets the media scanner index it and returns a Uri for it
                    // in the callback, which is where the Snackbar is offered.
                    MediaScannerConnection.scanFile(Report_Activity.this, new String[]{filename}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            Log.e("ExternalStorage", "Scanned " + s + ":");
                            Log.e("strDownloadedFile", "--" + filename);
                            Log.e("ExternalStorage", "-> uri=" + uri);

                            // The callback reacts only to the file this export wrote.
                            if(s.equals(filename)){
                                String sUri=uri+"";

                                // Fall back to a file Uri when the scanner gives none
                                if(sUri.equals("") || sUri.toLowerCase().equals("null")) {
                                    uri = Uri.fromFile(new File(s));
                                }
                                uriImage = uri;

                                // The Snackbar is attached to the layMainLay view, and its "Open"
                                // action calls showFile through MyUndoListener.
                                final Snackbar snackbarSuccess = Snackbar.make(findViewById(R.id.layMainLay), chkSnackText, Snackbar.LENGTH_LONG);
                                snackbarSuccess.setAction("Open", new MyUndoListener());
                                snackbarSuccess.show();
                            }

                        }
                    });
                } catch (Exception ex) {
                }finally {
                    if(fileWriter!=null){
                        try {
                            fileWriter.close();
                        } catch (IOException e) {
                            Log.e("Error", e.toString());
                        }
                    }
                }
                handler.sendEmptyMessage(0);
                // Dismissed from the worker thread once writing has ended or failed, so the dialog
                // never stays up after an error.
                progDailog.dismiss();
            }
        }.start();
    }
}
