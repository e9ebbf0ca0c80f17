/*
 * Shows a per-branch summary table for a date range and opens a detail view on the Summery
 * activity when a row is tapped. A date preset, or a pair of picked dates followed by Go, sets
 * sStartDate and sEndDate. callZoom then starts ZoomAsync, which queries the service for the
 * report kind chosen by Summery.zoomType and builds column definitions, rows and a list pairing
 * branch names with IDs. Its onPostExecute publishes those lists to the static fields, draws the
 * header through setHeader, attaches the list adapter and only then calls callTotal. callTotal's
 * TotalAsync sums each numeric column into the total row, and a row click maps the branch name
 * back to its ID through getBID.
 */
package com.norvaro.transport;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConverPIXtoDPI;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetResources;
import com.norvaro.utils.LogHelper;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Summery.zoomType is read in onCreate, in ZoomAsync.doInBackground and in the row click. The
 * values 1, 2, 3, 5, 6 and 7 each load one report kind, and 4 loads nothing.
 */
public class Summery_Zoom extends AppCompatActivity  {

    /**
     * Keys of each column map. ColumnName is the key of that column's cell in a row map,
     * ColumnType picks formatting and alignment, ColumnWidth is a relative width that setHeader
     * rescales, and Title is the header text.
     */
    public static final String Key_C_ColumnName = "ColumnName";
    public static final String Key_C_ColumnNameForTotal = "ColumnNameForTotal";
    public static final String Key_C_ColumnType = "ColumnType";
    public static final String Key_C_ColumnWidth = "ColumnWidth";
    public static final String Key_C_SeqNo = "SeqNo";
    public static final String Key_C_Title = "Title";
    public static final String Key_C_TotalRequired = "TotalRequired";


    /**
     * Keys of each BranchArray entry, which pairs the reply's BID with its BranchName so getBID
     * can turn a clicked row's branch name back into an ID.
     */
    public static final String Key_B_BID = "BID";
    public static final String Key_B_BranchName = "BranchName";


    TextView txtStartDate,txtEndDate;
    Spinner spnDate;
    /**
     * layDate holds the two custom date pickers and is shown only for Custom. layTopDate is the
     * whole date bar, hidden for zoom types 3 and 7.
     */
    LinearLayout layStartDate,layEndDate,layDate,layGo,layTopDate;

    /**
     * Both rows are rebuilt in code on every load: setHeader fills layHeader and TotalAsync fills
     * layTotal. Both use the same rescaled column widths, so the total cells sit under the header
     * cells.
     */
    LinearLayout layHeader,layTotal;
    ListView listView;

    /**
     * These lists are static, so every instance of this screen shares them and they outlive it.
     * Each load replaces them: TotalArray in ZoomAsync.onPreExecute and TotalAsync.onPostExecute, and
     * the others in ZoomAsync.onPostExecute.
     */
    public static ArrayList<HashMap<String, String>> ColumnArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> TotalArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> DataArray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> BranchArray = new ArrayList<HashMap<String, String>>();

    /**
     * Each field holds the latest task. callTotal and callZoom cancel it before replacing it, and
     * onDestroy cancels both, so these fields must be non-null before the first callZoom.
     */
    TotalAsync totalAsync;
    ZoomAsync zoomAsync;

    /**
     * Created by ZoomAsync.onPreExecute only when no dialog is showing, so overlapping loads share
     * one dialog. Whichever load reaches onPostExecute dismisses it, and onDestroy dismisses it
     * otherwise.
     */
    ProgressDialog pd;

    /**
     * "00.00" pads to at least two integer digits and rounds to two decimals, e.g. 7.456 gives
     * "07.46"; "00.0000" keeps four, e.g. 0.5 gives "00.5000". decimalFormat formats row cells,
     * and decimalFormatTwo and decimalFormatFour format totals.
     */
    DecimalFormat decimalFormatTwo=new DecimalFormat("00.00");
    DecimalFormat decimalFormatFour=new DecimalFormat("00.0000");
    DecimalFormat decimalFormat=new DecimalFormat("00.00");

    Report_list_Adapter report_list_adapter;


    /**
     * Static start position of the date spinner, shared by every instance of this screen. It
     * indexes Date_Array, where 0 is Today and 6 is Custom.
     */
    public static int selectedDateArray = 0;

    /**
     * The Date pair feeds the order checks in myDatePicker. The string pair holds the same range
     * as Y-M-D text sent to the service, and an empty string means that end has not been chosen
     * yet.
     */
    Date dStartDate,dEndDate;

    String sBranchName = "All Branch";
    /**
     * Sent as BID in every request, and nothing in this class changes it from "0".
     */
    String sBranchID = "0";
    String sCityID = "0";

    /**
     * Spinner labels. dateSelection compares the selected label text, so renaming an entry here
     * also needs the matching comparison there.
     */
    ArrayList<String> Date_Array = new ArrayList<String>();
    String sStartDate="",sEndDate="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summery_zoom);

        SetStatusBar.set(this, R.color.colorPrimaryDark);

        TempData.Activity_Array.add(this);

        MyAds.fullscreen(this, false);

        /** Header **/
        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Summery Zoom");

        layHeader = findViewById(R.id.layHeader);
        layTopDate = findViewById(R.id.layTopDate);
        layTotal = findViewById(R.id.layTotal);

        listView = findViewById(R.id.listView);

        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);

        spnDate = findViewById(R.id.spnDate);

        layStartDate = findViewById(R.id.layStartDate);
        layEndDate = findViewById(R.id.layEndDate);
        layGo = findViewById(R.id.layGo);

        layDate = findViewById(R.id.layDate);

        // Starts from the range held in DrawerAction. The dateSelection call at the end of
        // onCreate replaces it for every preset, and Custom clears the strings and shown text
        // instead.
        dStartDate = DrawerAction.startDate;
        dEndDate = DrawerAction.endDate;

        sStartDate = ConvertDate.getDateToYMD(dStartDate);
        txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));

        sEndDate = ConvertDate.getDateToYMD(dEndDate);
        txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));

        layDate.setVisibility(View.GONE);


        try {
            Date_Array = new ArrayList<String>();
            Date_Array.add("Today");
            Date_Array.add("Yesterday");
            Date_Array.add("Last 7 Days");
            Date_Array.add("Current Month");
            Date_Array.add("Last Month");
            Date_Array.add("Year");
            Date_Array.add("Custom");

            // spinner_text_white styles the closed spinner, and the open dropdown uses the
            // platform's simple dropdown item layout.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_white,
                    Date_Array);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnDate.setAdapter(arrayAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }


        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(txtStartDate, true);
            }
        });

        layEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDatePicker(txtEndDate, false);

            }
        });

        // Selects the stored preset before the listener is attached; the explicit dateSelection
        // call at the end of onCreate applies it.
        spnDate.setSelection(selectedDateArray, true);
        spnDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Any preset change reloads at once through dateSelection, except Custom, which
                // waits for Go.
                dateSelection();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        layGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Go loads only when both strings are set, and Custom empties both, so each date
                // must be picked first. The start date is checked first, so with both missing only
                // the start-date message shows.
                if (!sStartDate.equals("")){
                    if (!sEndDate.equals("")){
                        callZoom();
                    }else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select End Date",Toast.LENGTH_LONG);
                    }
                }else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Start Date",Toast.LENGTH_LONG);
                }



            }
        });


        // Zoom types 3 and 7 hide the whole date bar, so their range comes only from the stored
        // preset applied by dateSelection.
        if (Summery.zoomType == 3) {
            layTopDate.setVisibility(View.GONE);
        }else if (Summery.zoomType == 7) {
            layTopDate.setVisibility(View.GONE);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // DataArray is the same list the adapter was given in ZoomAsync.onPostExecute, so
                // position indexes the row on screen. Rows store only the branch name, so getBID
                // maps it back to an ID.
                String sBNAME = DataArray.get(position).get("branch");
                Log.e("sBNAME","----"+sBNAME);

                // Each zoom type calls its own detail method on Summery.activitySummery, cast to
                // Summery, always passing "ALL" as the third argument; type 4 does nothing on
                // click.
                if (Summery.zoomType == 1) {
                    ((Summery)Summery.activitySummery).LRClick(getBID(sBNAME),sBNAME,"ALL");
                }else if (Summery.zoomType == 2) {
                    ((Summery)Summery.activitySummery).DeliveryClick(getBID(sBNAME),sBNAME,"ALL");
                }else if (Summery.zoomType == 3) {
                    ((Summery)Summery.activitySummery).CashClosingClick(getBID(sBNAME),sBNAME,"ALL");
                }else if (Summery.zoomType == 7) {
                    ((Summery)Summery.activitySummery).BankClosingClick(getBID(sBNAME),sBNAME,"ALL");
                }else if (Summery.zoomType == 4) {
                    // no detail screen for this zoom type
                }else if (Summery.zoomType == 5) {
                    ((Summery)Summery.activitySummery).ExpenseClick(getBID(sBNAME),sBNAME,"ALL");
                }else if (Summery.zoomType == 6) {
                    ((Summery)Summery.activitySummery).TruckHireClick(getBID(sBNAME),sBNAME,"ALL");
                }
            }
        });

        // Both tasks must exist before dateSelection runs below, because callZoom and callTotal
        // call isCancelled on the current task before replacing it, and a null field would throw
        // there.
        totalAsync = new TotalAsync();
        zoomAsync = new ZoomAsync();

        // Applies the selected preset. For every preset except Custom this ends in callZoom, which
        // gives the first load.
        dateSelection();

    }


    /**
     * Linear search of BranchArray by exact name. The first match wins when names repeat, and an
     * unknown name returns the empty string, which the caller still passes on to Summery.
     */
    public String getBID(String sBranchName) {
        String sBID = "";

        for (int i = 0; i < BranchArray.size(); i++) {
            if (sBranchName.equals(BranchArray.get(i).get(Key_B_BranchName))) {
                sBID = BranchArray.get(i).get(Key_B_BID);

                break;
            }
        }

        return sBID;
    }


    public void dateSelection() {
        // Reads the position back from the spinner instead of taking it as a parameter, so the
        // same method serves both onCreate and onItemSelected.
        String sPos = "" + Date_Array.get(spnDate.getSelectedItemPosition());

        Log.e("Date", "-" + sPos);

        // Custom only shows the pickers and empties both strings, so no load starts until both
        // dates are picked and Go is pressed. dStartDate and dEndDate keep their previous values
        // for the checks in myDatePicker.
        if (sPos.equals("Custom")) {
            layDate.setVisibility(View.VISIBLE);

            txtStartDate.setText("Start Date");
            txtEndDate.setText("End Date");

            sStartDate = "";
            sEndDate = "";

        } else {

            // Each preset sets both Date fields, the Y-M-D strings for the request and the D-M-Y
            // text on screen, in the same order.
            layDate.setVisibility(View.GONE);

            if (sPos.equals("Today")) {

                Date dCurrentDate = new Date();

                dStartDate = dCurrentDate;
                dEndDate = dCurrentDate;

                sStartDate = ConvertDate.getDateToYMD(dStartDate);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));

                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));


            } else if (sPos.equals("Yesterday")) {

                Date dCurrentDate = ConvertDate.yesterday();

                dStartDate = dCurrentDate;
                dEndDate = dCurrentDate;

                sStartDate = ConvertDate.getDateToYMD(dStartDate);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));

                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));

            } else if (sPos.equals("Last 7 Days")) {

                // Last 7 Days, Current Month and Year end today with new Date() and take only
                // their start from ConvertDate; Last Month gets both ends from ConvertDate.
                Date dCurrentDate = ConvertDate.lastWeek();

                dStartDate = dCurrentDate;
                dEndDate = new Date();

                sStartDate = ConvertDate.getDateToYMD(dStartDate);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));

                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));

            } else if (sPos.equals("Current Month")) {

                Date dCurrentDate = ConvertDate.currentMonth();

                dStartDate = dCurrentDate;
                dEndDate = new Date();

                sStartDate = ConvertDate.getDateToYMD(dStartDate);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));

                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));


            } else if (sPos.equals("Last Month")) {

                Date dCurrentDate = ConvertDate.lastMonthFirstDate();
                dEndDate = ConvertDate.lastMonthEndDate();

                dStartDate = dCurrentDate;


                sStartDate = ConvertDate.getDateToYMD(dStartDate);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));

                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));

            } else if (sPos.equals("Year")) {

                Date dCurrentDate = ConvertDate.currentYear();

                dStartDate = dCurrentDate;
                dEndDate = new Date();

                sStartDate = ConvertDate.getDateToYMD(dStartDate);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));

                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));

            }

            // Every preset except Custom reloads here, and callZoom cancels a load already in
            // flight so only this range publishes.
            callZoom();

        }
    }


    /**
     * Shows a DatePicker in a dialog and, on Ok, sets the start or end date chosen by isStartDate
     * into txt and the matching fields. Picking a date never starts a load; Go does.
     */
    public void myDatePicker(final TextView txt, final boolean isStartDate) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);

        builder.setTitle("Set Date");
        builder.setView(datePicker);


        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {

                int totalDay = datePicker.getDayOfMonth();
                // DatePicker counts months from 0, so the +1 makes the D-M-Y text 1-based; day 5
                // of month index 0 becomes "5-1-" followed by the year.
                int totalMonth = datePicker.getMonth() + 1;
                int totalYear = datePicker.getYear();

                String sDate = "" + totalDay + "-" + totalMonth + "-" + totalYear;
                Date date = ConvertDate.getDateFromDMY(sDate);

                // An invalid date only raises a toast, and every field keeps its previous value.
                if (ConvertDate.isValidDate(getApplicationContext(),date)) {

                    if (isStartDate) {

                        // A start date is refused only when all three hold: it is later than
                        // dEndDate, it falls on a different Y-M-D day than sEndDate, and an end
                        // date is set. The day check lets the same day pass even with a later time
                        // of day, and an empty sEndDate accepts any start.
                        if (date.getTime()>dEndDate.getTime()
                                &&  !(ConvertDate.getDateToYMD(date).equals(sEndDate))
                                && !(sEndDate.equals(""))) {

                            ToastMsg.mToastMsg(getApplicationContext(),"Please select start date less than end Date", Toast.LENGTH_LONG);

                        }else {

                            sStartDate = ConvertDate.getDateToYMD(date);
                            txt.setText(ConvertDate.getDateToDMY(date));

                            dStartDate=date;
                        }
                    } else {


                        // Mirror of the start check: an end date is refused only when it is
                        // earlier than dStartDate, on a different day than sStartDate, and a start
                        // date is already set.
                        if (date.getTime()<dStartDate.getTime()
                                &&  !(ConvertDate.getDateToYMD(date).equals(sStartDate))
                                && !(sStartDate.equals(""))) {

                            ToastMsg.mToastMsg(getApplicationContext(),"Please select end date greater than start Date",Toast.LENGTH_LONG);

                        }else {
                            sEndDate = ConvertDate.getDateToYMD(date);
                            txt.setText(ConvertDate.getDateToDMY(date));

                            dEndDate=date;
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
    public void onDestroy() {
        super.onDestroy();

        // isCancelled is also false for a finished task, so cancel(true) is called on it too and
        // has no effect there. A task cancelled before it finishes gets onCancelled instead of
        // onPostExecute, so its view work is skipped.
        if (!totalAsync.isCancelled()) {
            totalAsync.cancel(true);
        }

        if (!zoomAsync.isCancelled()) {
            zoomAsync.cancel(true);
        }

        // pd is created only by ZoomAsync.onPreExecute, so it is null when no load has started.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Replaces the current total task. Cancelling first keeps an older task's onPostExecute from
     * drawing a second set of total cells into layTotal.
     */
    public void callTotal() {
        if (!totalAsync.isCancelled()) {
            totalAsync.cancel(true);
        }

        totalAsync = new TotalAsync();
        MyAsync.callAsync(totalAsync);
    }


    /**
     * Builds the footer row from ColumnArray and DataArray, summing in the background and drawing
     * in layTotal. It reads the static lists, so it must start after ZoomAsync.onPostExecute has
     * published them and setHeader has rescaled the widths.
     */
    private class TotalAsync extends AsyncTask<Void, Void, Void> {

        // This task's own list. onPostExecute points the shared static TotalArray at it, so an
        // older task never adds into a newer task's list.
        ArrayList<HashMap<String, String>> totals;

        protected void onPreExecute() {
            super.onPreExecute();

            layTotal.removeAllViewsInLayout();
            layTotal.removeAllViews();

            // totals is a new list, and the old total cells are removed, before
            // the background sum starts.
            totals = new ArrayList<HashMap<String, String>>();
        }


        protected Void doInBackground(Void... unused) {

            for (int i = 0; i < ColumnArray.size(); i++) {

                // hasTotal is the ColumnArray map itself, not a copy, so the Title written below
                // also replaces that column's title in ColumnArray and in the adapter's column
                // list, which share these maps. The header views setHeader already drew keep their
                // text.
                HashMap<String, String> hasTotal = ColumnArray.get(i);

                String ColumnName = hasTotal.get(Key_C_ColumnName);
                String ColumnType = hasTotal.get(Key_C_ColumnType);
                String ColumnWidth = hasTotal.get(Key_C_ColumnWidth);

                // A column whose width is "0", empty or the text "null" is left out of the total
                // row entirely, so totals can have fewer entries than ColumnArray.
                if (ColumnWidth.equals("0") || ColumnWidth.equals("")|| ColumnWidth.equals("null")) {
                    continue;
                }

                String title = "";

                // The first column shows the row count instead of a sum; 12 rows give "12". In
                // every layout built by ZoomAsync that column is Branch.
                if (i==0) {
                    title=""+DataArray.size();
                }

                else if (!(i==0) && (ColumnType.equals("int")|| ColumnType.equals("decimal")|| ColumnType.equals("unitdecimal"))) {
                    double totalField = 0;
                    // Cell text was already formatted with "00.00", e.g. "05.50", and parseDouble
                    // reads the leading zero. A cell that is not a number counts as 0 and the sum
                    // goes on.
                    for (int j = 0; j < DataArray.size(); j++) {

                        String ColumnValue = DataArray.get(j).get(ColumnName);

                        double numberAsFloat = 0;
                        try {
                            numberAsFloat = Double.parseDouble(ColumnValue);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        totalField = totalField + numberAsFloat;
                    }

                    // The sum goes through text: "" + totalField gives "1237.5" for cells "03.00"
                    // and "1234.50", and a large sum prints in exponent form such as
                    // "1.2345678E7", which parseDouble below still reads.
                    title = "" + totalField;

                    try {

                        // int rounds to a whole number, so "12.0" becomes "12". decimal keeps two
                        // places, so 1237.5 gives "1237.50". unitdecimal keeps four, so 0.25 gives
                        // "00.2500".
                        if (ColumnType.equals("int")) {

                            double totalValueInt = 0;
                            try {
                                totalValueInt = Double.parseDouble(title);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            title = "" + Math.round(totalValueInt);

                        } else if (ColumnType.equals("decimal")) {

                            double totalValueDecimal = 0;
                            try {
                                totalValueDecimal = Double.parseDouble(title);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            title = decimalFormatTwo.format(totalValueDecimal);

                        }

                        else if (ColumnType.equals("unitdecimal")) {

                            double totalValueUnitDecimal = 0;
                            try {
                                totalValueUnitDecimal = Double.parseDouble(title);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            title = decimalFormatFour.format(totalValueUnitDecimal);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                hasTotal.put(Key_C_Title, title);

                // totals holds only visible columns in ColumnArray order. After a skipped column a
                // totals index is smaller than the matching ColumnArray index.
                totals.add(hasTotal);
            }

            return null;
        }


        protected void onPostExecute(Void unused) {

            Summery_Zoom.TotalArray = totals;
            for (int i = 0; i < totals.size(); i++) {

                String ColumnWidth = totals.get(i).get(Key_C_ColumnWidth);
                String title = totals.get(i).get(Key_C_Title);
                String ColumnType = totals.get(i).get(Key_C_ColumnType);

                Log.e("Total", "" + totals.get(i).toString());
                Log.e("DataType", "DataType =============================");

                // Falls back to 100 when the width is not an integer. After setHeader the width
                // holds a rounded rescaled value such as "118".
                int ColumnWidthInt=100;
                try{
                    ColumnWidthInt = Integer.parseInt(ColumnWidth);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Each total cell is a LinearLayout sized to the column width with a TextView
                // inside, so the wrapper's gravity positions the text within the column.
                LinearLayout myLayout = new LinearLayout(Summery_Zoom.this);

                // now define the layout parameters
                myLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                        ConverPIXtoDPI.getDPToPXType(getApplicationContext(), ColumnWidthInt,ColumnType), LinearLayout.LayoutParams.WRAP_CONTENT));

                myLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Dates are centred and the three numeric types right-aligned, and any other type
                // keeps the layout's default gravity.
                if (ColumnType.equals("date")||ColumnType.equals("datetime")) {
                    myLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                }else if (ColumnType.equals("int")) {
                    myLayout.setGravity(Gravity.RIGHT);
                }else if (ColumnType.equals("decimal")) {
                    myLayout.setGravity(Gravity.RIGHT);
                }else if (ColumnType.equals("unitdecimal")) {
                    myLayout.setGravity(Gravity.RIGHT);
                }

                TextView tvSilde = new TextView(Summery_Zoom.this);
                // Total text is black, while setHeader uses white. Both rows use size 16 and
                // 10-pixel margins so the cells match in height and spacing.
                tvSilde.setTextColor(GetResources.getColor(getApplicationContext(),R.color.clr_Black));
                tvSilde.setTextSize(16);

                LinearLayout.LayoutParams paramSilde = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                paramSilde.setMargins(10, 10, 10, 10);
                tvSilde.setLayoutParams(paramSilde);
                tvSilde.setText(title);

                myLayout.addView(tvSilde);
                layTotal.addView(myLayout);

                // A separator follows each total cell unless i equals ColumnArray.size() - 1,
                // where i counts totals entries. With no skipped columns this leaves out only the
                // separator after the last cell.
                if (!(ColumnArray.size() - 1 == i)) {
                    View line = new View(Summery_Zoom.this);
                    line.setLayoutParams(new LinearLayout.LayoutParams(
                            ConverPIXtoDPI.getDPToPXType(getApplicationContext(), 2,""), LinearLayout.LayoutParams.MATCH_PARENT));
                    line.setBackgroundColor(GetResources.getColor(getApplicationContext(),R.color.clr_White));

                    layTotal.addView(line);
                }
            }
        }
    }


    /**
     * Cancels any load in flight so only the newest range reaches onPostExecute and publishes its
     * lists; the cancelled task gets onCancelled instead.
     */
    public void callZoom() {
        if (!zoomAsync.isCancelled()) {
            zoomAsync.cancel(true);
        }

        zoomAsync = new ZoomAsync();
        MyAsync.callAsync(zoomAsync);
    }


    /**
     * Runs one request for the current zoom type and range. onPreExecute shows the progress dialog
     * and clears the header and totals, doInBackground fills the load's own lists, and
     * onPostExecute publishes them and draws the table.
     */
    private class ZoomAsync extends AsyncTask<Void, Void, Void> {

        // This load's own lists. onPostExecute points the shared ColumnArray, DataArray and
        // BranchArray at them, so an older load never adds into a newer load's lists.
        ArrayList<HashMap<String, String>> loadColumns, loadRows, loadBranches;

        // Set when the server reply could not be read.
        boolean isFailed = false;

        protected void onPreExecute() {
            super.onPreExecute();

            boolean isShow = true;
            try {
                // The | operator evaluates both sides, so with pd null the right side throws
                // NullPointerException and the catch sets isShow to true, the same result a null
                // check would give. A dialog already showing from an earlier load is kept.
                isShow = pd == null | !pd.isShowing();
            } catch (Exception ex) {
                isShow = true;
            }

            if (isShow) {
                pd = new ProgressDialog(Summery_Zoom.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            // Only the header and total views are cleared here. The list keeps its old adapter
            // until onPostExecute sets a new one.
            layHeader.removeAllViewsInLayout();
            layTotal.removeAllViewsInLayout();

            // This load's lists are new ones, not cleared, and the shared ColumnArray, DataArray
            // and BranchArray stay as they were until onPostExecute. TotalArray is the shared one.
            // loadBranches is rebuilt together with loadRows on every load.
            loadColumns = new ArrayList<HashMap<String, String>>();
            TotalArray = new ArrayList<HashMap<String, String>>();
            loadRows = new ArrayList<HashMap<String, String>>();
            loadBranches = new ArrayList<HashMap<String, String>>();

        }

        protected Void doInBackground(Void... unused) {

            // Each zoom-type branch sends the same parameters except Type. It adds TFyrid only
            // when MySession.isTFyrid is true, and reads rows from the reply's ECOUNT array.
            if (Summery.zoomType == 1) {

                try {
                    List<String> opL = new ArrayList<String>();

                    opL.add(OB.SetData("BID", sBranchID));
                    opL.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        opL.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    opL.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                    opL.add(OB.SetData("StartDate",sStartDate));
                    opL.add(OB.SetData("EndDate",sEndDate));
                    opL.add(OB.SetData("Type","Lr"));
                    opL.add(OB.SetData("ZoomType","Main"));

                    // The request text is the List's own toString, so the SetData results are
                    // joined in ArrayList's "[a, b, ...]" form.
                    String para = opL.toString();

                    Log.e("Lr Para","-"+para);

                    String result = "";

                    // GetData runs on this background thread, and its reply string is logged and
                    // then parsed.
                    result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para, "sqlspA_Analysis");

                    Log.e("Lr Result","-"+result);

                    // A reply that is not JSON throws JSONException here and sets isFailed. A JSON
                    // reply without ECOUNT leaves every list empty without the failure toast, so
                    // the table shows no columns.
                    JSONObject jsonMain = new JSONObject(result);

                    JSONArray jsonArray;
                    if (jsonMain.has("ECOUNT")) {

                        jsonArray = jsonMain.getJSONArray("ECOUNT");

                        try {
                            // Column order fixes cell order, and Branch comes first, so TotalAsync
                            // puts the row count under it. The widths 70 and 50 are relative, and
                            // setHeader turns them into 165 and 118 for these four columns.
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Branch");
                            hasColumn.put("ColumnName", "branch");
                            hasColumn.put("ColumnWidth", "70");
                            hasColumn.put("ColumnType", "string");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Paid");
                            hasColumn.put("ColumnName", "paid");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "To Pay");
                            hasColumn.put("ColumnName", "topay");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "TBB");
                            hasColumn.put("ColumnName", "tbb");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonValue=jsonArray.getJSONObject(i);

                            // getString throws JSONException for a missing key. That exception
                            // leaves the loop through the outer catch, so rows after the failing
                            // one are dropped while earlier rows stay. A JSON null comes back as
                            // the text "null", which getDouble turns into 0.
                            String sBranchName= jsonValue.getString("BranchName");
                            String sPaid= jsonValue.getString("Paid");
                            String sToPay= jsonValue.getString("ToPay");
                            String sTBB= jsonValue.getString("TBB");

                            try {

                                HashMap<String, String> hasBranch = new HashMap<String, String>();

                                hasBranch.put("branch", sBranchName);
                                // decimalFormat is "00.00", so 3 becomes "03.00" and 1234.5
                                // becomes "1234.50". loadRows holds these formatted strings, and
                                // TotalAsync sums them back from text.
                                hasBranch.put("paid", decimalFormat.format(getDouble(sPaid)));
                                hasBranch.put("topay", decimalFormat.format(getDouble(sToPay)));
                                hasBranch.put("tbb", decimalFormat.format(getDouble(sTBB)));

                                loadRows.add(hasBranch);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // loadBranches gets an entry even when the row failed to enter
                            // loadRows above, so the two lists can differ in length. getBID looks
                            // up by name, not by position, so a click still resolves.
                            HashMap<String, String> hasFromCityID = new HashMap<String, String>();

                            // BID and BranchName are read again from the same object. A missing
                            // key here throws JSONException to the outer catch, which ends the
                            // loop and sets isFailed.
                            hasFromCityID.put(Key_B_BID, jsonValue.getString("BID"));
                            hasFromCityID.put(Key_B_BranchName, jsonValue.getString("BranchName"));

                            loadBranches.add(hasFromCityID);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isFailed = true;
                }

            }

            else if (Summery.zoomType == 2) {

                try {
                    List<String> opL = new ArrayList<String>();

                    opL.add(OB.SetData("BID", sBranchID));
                    opL.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        opL.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    opL.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                    opL.add(OB.SetData("StartDate",sStartDate));
                    opL.add(OB.SetData("EndDate",sEndDate));
                    opL.add(OB.SetData("Type","delivery"));
                    opL.add(OB.SetData("ZoomType","Main"));

                    String para = opL.toString();

                    Log.e("delivery Para","-"+para);

                    String result = "";

                    result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para, "sqlspA_Analysis");

                    Log.e("delivery Result","-"+result);

                    JSONObject jsonMain = new JSONObject(result);

                    JSONArray jsonArray;
                    if (jsonMain.has("ECOUNT")) {

                        jsonArray = jsonMain.getJSONArray("ECOUNT");

                        // Delivery adds four decimal columns after Branch, filled from Cash, Bank,
                        // TBB and Debit. For five columns setHeader rescales 70 to 169 and each 50
                        // to 120.
                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Branch");
                            hasColumn.put("ColumnName", "branch");
                            hasColumn.put("ColumnWidth", "70");
                            hasColumn.put("ColumnType", "string");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Cash");
                            hasColumn.put("ColumnName", "cash");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Bank");
                            hasColumn.put("ColumnName", "bank");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "TBB");
                            hasColumn.put("ColumnName", "tbb");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Debit");
                            hasColumn.put("ColumnName", "debit");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonValue=jsonArray.getJSONObject(i);

                            // All five fields are read before the inner try, so a missing one ends
                            // the whole loop, not only this row.
                            String sBranchName= jsonValue.getString("BranchName");
                            String sCash= jsonValue.getString("Cash");
                            String sBank= jsonValue.getString("Bank");
                            String sTBB= jsonValue.getString("TBB");
                            String sDebit= jsonValue.getString("Debit");

                            try {

                                HashMap<String, String> hasBranch = new HashMap<String, String>();

                                hasBranch.put("branch", sBranchName);
                                hasBranch.put("cash", decimalFormat.format(getDouble(sCash)));
                                hasBranch.put("bank", decimalFormat.format(getDouble(sBank)));
                                hasBranch.put("tbb", decimalFormat.format(getDouble(sTBB)));
                                hasBranch.put("debit", decimalFormat.format(getDouble(sDebit)));

                                loadRows.add(hasBranch);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            HashMap<String, String> hasFromCityID = new HashMap<String, String>();

                            hasFromCityID.put(Key_B_BID, jsonValue.getString("BID"));
                            hasFromCityID.put(Key_B_BranchName, jsonValue.getString("BranchName"));

                            loadBranches.add(hasFromCityID);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isFailed = true;
                }

            }

            else if (Summery.zoomType == 3) {


                try {
                    List<String> opL = new ArrayList<String>();

                    opL.add(OB.SetData("BID", sBranchID));
                    opL.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        opL.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    opL.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                    opL.add(OB.SetData("StartDate",sStartDate));
                    opL.add(OB.SetData("EndDate",sEndDate));
                    // Cash closing has two columns, Branch and Cash, and setHeader rescales 70 and
                    // 50 to 152 and 108.
                    opL.add(OB.SetData("Type","cash"));
                    opL.add(OB.SetData("ZoomType","Main"));

                    String para = opL.toString();

                    Log.e("cash Para","-"+para);

                    String result = "";

                    result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para, "sqlspA_Analysis");

                    LogHelper.e("cash Result","-"+result);

                    JSONObject jsonMain = new JSONObject(result);

                    JSONArray jsonArray;
                    if (jsonMain.has("ECOUNT")) {

                        jsonArray = jsonMain.getJSONArray("ECOUNT");

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Branch");
                            hasColumn.put("ColumnName", "branch");
                            hasColumn.put("ColumnWidth", "70");
                            hasColumn.put("ColumnType", "string");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Cash");
                            hasColumn.put("ColumnName", "cash");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonValue=jsonArray.getJSONObject(i);

                            // Here the fields are read inside a try that catches only
                            // JSONException. A missing Closing drops just this row, but a missing
                            // BranchName also fails the BranchName read below and ends the loop.
                            try {

                                HashMap<String, String> hasBranch = new HashMap<String, String>();

                                hasBranch.put("branch", jsonValue.getString("BranchName"));
                                hasBranch.put("cash", decimalFormat.format(getDouble(jsonValue.getString("Closing"))));

                                loadRows.add(hasBranch);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            HashMap<String, String> hasFromCityID = new HashMap<String, String>();

                            hasFromCityID.put(Key_B_BID, jsonValue.getString("BID"));
                            hasFromCityID.put(Key_B_BranchName, jsonValue.getString("BranchName"));

                            loadBranches.add(hasFromCityID);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isFailed = true;
                }

            }

            else if (Summery.zoomType == 7) {


                try {
                    List<String> opL = new ArrayList<String>();

                    opL.add(OB.SetData("BID", sBranchID));
                    opL.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        opL.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    opL.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                    opL.add(OB.SetData("StartDate",sStartDate));
                    opL.add(OB.SetData("EndDate",sEndDate));
                    // Bank closing follows the same shape as zoom type 3, but the reply's Closing
                    // value goes under the bank key and column.
                    opL.add(OB.SetData("Type","bank"));
                    opL.add(OB.SetData("ZoomType","Main"));

                    String para = opL.toString();

                    Log.e("bank Para","-"+para);

                    String result = "";

                    result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para, "sqlspA_Analysis");

                    LogHelper.e("bank Result","-"+result);

                    JSONObject jsonMain = new JSONObject(result);

                    JSONArray jsonArray;
                    if (jsonMain.has("ECOUNT")) {

                        jsonArray = jsonMain.getJSONArray("ECOUNT");

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Branch");
                            hasColumn.put("ColumnName", "branch");
                            hasColumn.put("ColumnWidth", "70");
                            hasColumn.put("ColumnType", "string");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Bank");
                            hasColumn.put("ColumnName", "bank");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonValue=jsonArray.getJSONObject(i);

                            try {

                                HashMap<String, String> hasBranch = new HashMap<String, String>();

                                hasBranch.put("branch", jsonValue.getString("BranchName"));
                                hasBranch.put("bank", decimalFormat.format(getDouble(jsonValue.getString("Closing"))));

                                loadRows.add(hasBranch);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            HashMap<String, String> hasFromCityID = new HashMap<String, String>();

                            hasFromCityID.put(Key_B_BID, jsonValue.getString("BID"));
                            hasFromCityID.put(Key_B_BranchName, jsonValue.getString("BranchName"));

                            loadBranches.add(hasFromCityID);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isFailed = true;
                }

            }

            else if (Summery.zoomType == 4) {
                // nothing is loaded for this zoom type
            }

            else if (Summery.zoomType == 5) {


                try {
                    List<String> opL = new ArrayList<String>();

                    opL.add(OB.SetData("BID", sBranchID));
                    opL.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        opL.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    opL.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                    opL.add(OB.SetData("StartDate",sStartDate));
                    opL.add(OB.SetData("EndDate",sEndDate));
                    // Expense also reads the reply's Closing field and places it under the cash
                    // key, like zoom type 3.
                    opL.add(OB.SetData("Type","expense"));
                    opL.add(OB.SetData("ZoomType","Main"));

                    String para = opL.toString();

                    Log.e("expense Para","-"+para);

                    String result = "";

                    result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para, "sqlspA_Analysis");

                    Log.e("expense Result","-"+result);

                    JSONObject jsonMain = new JSONObject(result);

                    JSONArray jsonArray;
                    if (jsonMain.has("ECOUNT")) {

                        jsonArray = jsonMain.getJSONArray("ECOUNT");

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Branch");
                            hasColumn.put("ColumnName", "branch");
                            hasColumn.put("ColumnWidth", "70");
                            hasColumn.put("ColumnType", "string");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Cash");
                            hasColumn.put("ColumnName", "cash");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonValue=jsonArray.getJSONObject(i);

                            try {

                                HashMap<String, String> hasBranch = new HashMap<String, String>();

                                hasBranch.put("branch", jsonValue.getString("BranchName"));
                                hasBranch.put("cash", decimalFormat.format(getDouble(jsonValue.getString("Closing"))));

                                loadRows.add(hasBranch);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            HashMap<String, String> hasFromCityID = new HashMap<String, String>();

                            hasFromCityID.put(Key_B_BID, jsonValue.getString("BID"));
                            hasFromCityID.put(Key_B_BranchName, jsonValue.getString("BranchName"));

                            loadBranches.add(hasFromCityID);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isFailed = true;
                }

            }

            else if (Summery.zoomType == 6) {


                try {
                    List<String> opL = new ArrayList<String>();

                    opL.add(OB.SetData("BID", sBranchID));
                    opL.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        opL.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    opL.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                    opL.add(OB.SetData("StartDate",sStartDate));
                    opL.add(OB.SetData("EndDate",sEndDate));
                    // Truck hire reads its own Hire field from each reply row instead of Closing.
                    opL.add(OB.SetData("Type","truckhire"));
                    opL.add(OB.SetData("ZoomType","Main"));

                    String para = opL.toString();

                    Log.e("truckhire Para","-"+para);

                    String result = "";

                    result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para, "sqlspA_Analysis");

                    Log.e("truckhire Result","-"+result);

                    JSONObject jsonMain = new JSONObject(result);

                    JSONArray jsonArray;
                    if (jsonMain.has("ECOUNT")) {

                        jsonArray = jsonMain.getJSONArray("ECOUNT");

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Branch");
                            hasColumn.put("ColumnName", "branch");
                            hasColumn.put("ColumnWidth", "70");
                            hasColumn.put("ColumnType", "string");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> hasColumn = new HashMap<String, String>();

                            hasColumn.put("Title", "Hire");
                            hasColumn.put("ColumnName", "Hire");
                            hasColumn.put("ColumnWidth", "50");
                            hasColumn.put("ColumnType", "decimal");

                            loadColumns.add(hasColumn);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonValue=jsonArray.getJSONObject(i);

                            try {

                                HashMap<String, String> hasBranch = new HashMap<String, String>();

                                // Zoom type 6 keys its rows by branch and Hire, matching the
                                // ColumnName values set above.
                                hasBranch.put("branch", jsonValue.getString("BranchName"));
                                hasBranch.put("Hire", decimalFormat.format(getDouble(jsonValue.getString("Hire"))));

                                loadRows.add(hasBranch);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            HashMap<String, String> hasFromCityID = new HashMap<String, String>();

                            hasFromCityID.put(Key_B_BID, jsonValue.getString("BID"));
                            hasFromCityID.put(Key_B_BranchName, jsonValue.getString("BranchName"));

                            loadBranches.add(hasFromCityID);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    isFailed = true;
                }

            }

            // For zoom type 4, or any value outside 1 to 7, no branch runs: the lists stay empty
            // and isFailed stays false, so onPostExecute clears the table without a message.
            return null;
        }


        protected void onPostExecute(Void unused) {

            try {
                // The dialog is dismissed on success and failure alike. onPreExecute made or kept
                // it, so one dismiss covers overlapping loads.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The lists are still published after a failure, so rows read before the failing one
            // still show with the toast.
            if (isFailed) {
                ToastMsg.mToastMsg(getApplicationContext(), "Unable to load data", Toast.LENGTH_LONG);
            }

            Summery_Zoom.ColumnArray = loadColumns;
            Summery_Zoom.DataArray = loadRows;
            Summery_Zoom.BranchArray = loadBranches;

            // setHeader must run before callTotal. It rewrites ColumnWidth in loadColumns, and
            // TotalAsync reads those scaled widths, so the total cells line up under the header
            // cells. The adapter below is also given loadColumns after that rewrite.
            setHeader();

            // The adapter is built from this load's own lists, so a later load swaps in a new
            // adapter instead of changing the lists this one holds.
            Summery_Zoom_list_Adapter summeryZoomListAdapter = new Summery_Zoom_list_Adapter(Summery_Zoom.this,loadColumns,loadRows);
            summeryZoomListAdapter.notifyDataSetChanged();
            listView.setAdapter(summeryZoomListAdapter);

            // TotalAsync reads DataArray for the row count and the sums, and it now holds
            // loadRows.
            callTotal();

        }

    }

    /**
     * Rescales each visible column's relative width so the widths add up to about 130 per visible
     * column, then draws one header cell per column in layHeader. It makes three passes over
     * ColumnArray: sum, rewrite, draw.
     */
    public void setHeader() {

        // fWidth sums the raw widths and fTotal adds 130 per visible column. With widths 70, 50,
        // 50 and 50, fWidth is 220 and fTotal is 520.
        float fWidth = 0;
        float fTotal=0;

        for (int i = 0; i < ColumnArray.size(); i++) {

            String ColumnWidth = ColumnArray.get(i).get(Key_C_ColumnWidth);

            // Widths "0", "" and "null" mark hidden columns, which count in neither fWidth nor
            // fTotal.
            if (ColumnWidth.equals("0") || ColumnWidth.equals("")|| ColumnWidth.equals("null")) {
                continue;
            }

            float floatWidth=0f;
            try{
                // A width that is not a number counts as 0 in fWidth but still adds 130 to fTotal.
                floatWidth = Float.parseFloat(ColumnWidth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            fWidth=fWidth+floatWidth;

            fTotal = fTotal + 130;
        }

        for (int i = 0; i < ColumnArray.size(); i++) {

            HashMap<String, String> hasFinalColumnWidth = ColumnArray.get(i);

            String ColumnWidth = ColumnArray.get(i).get(Key_C_ColumnWidth);

            if (ColumnWidth.equals("0") || ColumnWidth.equals("")|| ColumnWidth.equals("null")) {
                continue;
            }

            float floatWidth=0f;
            try{
                floatWidth = Float.parseFloat(ColumnWidth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // scale the width so all visible columns share 130 units each
            float percent = (floatWidth * 100) / fWidth * fTotal / 100;

            // percent reduces to width times fTotal over fWidth. With the four columns above, 70
            // gives 165.45, rounded to 165, and 50 gives 118.18, rounded to 118, for 519 in all
            // after rounding.
            hasFinalColumnWidth.put(Key_C_ColumnWidth, (Math.round(percent)) + "");

            // The map was changed in place, so this puts back the same object. The new width
            // already shows through every list holding that map, including the adapter's.
            ColumnArray.set(i, hasFinalColumnWidth);
        }


        // This pass does not skip hidden columns. A "0" width passes 0 to getDPToPXType, and "" or
        // a width that is not an integer falls back to 100.
        for (int i = 0; i < ColumnArray.size(); i++) {

            String ColumnWidth = ColumnArray.get(i).get(Key_C_ColumnWidth);
            String title = ColumnArray.get(i).get(Key_C_Title);

            String ColumnType = ColumnArray.get(i).get(Key_C_ColumnType);

            int ColumnWidthInt=100;
            try{
                ColumnWidthInt = Integer.parseInt(ColumnWidth);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Uses the same wrapper-and-TextView structure as the total row, sized from the
            // rescaled width so header and total cells line up.
            LinearLayout myLayout = new LinearLayout(Summery_Zoom.this);

            // now define the layout parameters
            myLayout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                    ConverPIXtoDPI.getDPToPXType(getApplicationContext(), ColumnWidthInt,ColumnType), LinearLayout.LayoutParams.WRAP_CONTENT));

            myLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Header cells are always centred, while total cells align by column type.
            myLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);


            TextView tvSilde = new TextView(Summery_Zoom.this);
            tvSilde.setTextColor(GetResources.getColor(getApplicationContext(),R.color.clr_White));
            tvSilde.setTextSize(16);

            LinearLayout.LayoutParams paramSilde = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramSilde.setMargins(10, 10, 10, 10);
            tvSilde.setLayoutParams(paramSilde);
            tvSilde.setText(title);

            myLayout.addView(tvSilde);
            layHeader.addView(myLayout);

            // Separators go between cells only, so the last ColumnArray index gets none.
            if (!(ColumnArray.size() - 1 == i)) {
                View line = new View(Summery_Zoom.this);
                line.setLayoutParams(new LinearLayout.LayoutParams(
                        ConverPIXtoDPI.getDPToPXType(getApplicationContext(), 2,""), LinearLayout.LayoutParams.MATCH_PARENT));
                line.setBackgroundColor(GetResources.getColor(getApplicationContext(),R.color.clr_Dark_Gray));

                layHeader.addView(line);
            }
        }
    }

    /**
     * Returns 0 for text that is not a number, such as "" or "abc", and the parse failure is only
     * printed.
     */
    public float getFloat(String sFloat) {
        float f = 0;
        try {
            f = Float.parseFloat(sFloat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return f;
    }

    /**
     * Turns reply fields into numbers for row formatting. The text "null" fails to parse, returns
     * 0 and is then shown as "00.00".
     */
    private double getDouble(String sDouble) {
        double d = 0;
        try {
            d = Double.parseDouble(sDouble);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return d;
    }

    /**
     * Integer-only parse, so "12.5" is not accepted and gives 0.
     */
    public int getINT(String sInt) {
        int i = 0;
        try {
            i = Integer.parseInt(sInt);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return i;
    }

}
