/*
 * Builds a branch summary dashboard that loads booking, delivery, cash, bank, expense, truck hire
 * and outstanding figures for a date range and shows them in cards. onCreate binds the views,
 * hides cards the session does not enable, seeds the range with today and wires up the date
 * spinner, the custom date pickers, the branch picker and the tap targets. Every change of range
 * or branch goes through callData, which cancels the current DataAsync and starts a fresh one.
 * That task makes its server calls in sequence on a background thread and fills the text views in
 * onPostExecute. Taps on a figure hand the branch and dates to other screens through static
 * fields: a zoom screen when all branches are selected, a single-branch report or ledger
 * otherwise.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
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
 * The selected range is kept twice: sStartDate/sEndDate as year-month-day strings for the server
 * requests, and dStartDate/dEndDate as Date objects for range checks and for the screens opened
 * from here. The preset branches of dateSelection and the date picker update both pairs together.
 */
public class Summery extends AppCompatActivity {

    LinearLayout layDate;
    RelativeLayout laySpnDate;
    TextView txtToBranch, txtStartDate, txtEndDate;
    Spinner spnDate;
    /**
     * Labels of the date spinner. dateSelection matches these exact strings, so renaming an entry
     * here means renaming it there too, or the selection falls through to a plain reload.
     */
    ArrayList<String> Date_Array = new ArrayList<>();
    /**
     * An empty string means "not chosen yet". The Go button and the picker's range checks test for
     * it.
     */
    String sStartDate = "", sEndDate = "";
    LinearLayout layStartDate, layEndDate, layGo;
    Date dStartDate, dEndDate;
    /**
     * The current loading task. callData and onDestroy call methods on it without a null check, so
     * it is assigned in onCreate before any load can start.
     */
    DataAsync dataAsync;

    ImageView imgLeft;
    TextView txtTitle;

    TextView txtLRBookinCount, txtPaid, txtToPay, txtTBB,
            txtLRBookingTotal, txtPaidTotal, txtTBBTotal, txtToPayTotal,
            txtDeliveryCount, txtDeliveryTotal, txtCash, txtBank, txtDTBB, txtDebit,
            txtCashTotal, txtBankTotal, txtDTBBTotal, txtDebitTotal,
            txtExpense, txtTruckHire, txtCashClosing, txtBankClosing,
            txtReceivable, txtPayable;


    RelativeLayout layBranch;

    /**
     * Request code that lets onActivityResult recognise the result coming back from BranchList.
     */
    int RequestCodeBranch = 1;
    /**
     * The defaults select every branch. A branch id of "0" makes the click handlers open the zoom
     * screen instead of a single-branch report, and makes the outstanding requests add
     * MergeBranch.
     */
    String sBranchName = "All Branch";
    String sBranchID = "0", sCityID = "0";
    RelativeLayout layLR, layDelivery,
            layDeliveryCash, layDeliveryBank, layDeliveryTBB, layDeliveryDebit,
            layLRBooking, layLRPaid, layLRToPay, layLRTBB, layOutStanding;
    LinearLayout layCashClosing, layBankClosing, layExpense, layTruckHire, layReceivable, layPayable;

    /**
     * Static handle to the running instance, assigned in onCreate.
     */
    public static Activity activitySummery;
    CardView cardLRBooking, cardDelivery, cardCash, cardOutStanding;
    View vPayable, vTruckHire, vBankClosing;

    /**
     * Written by each click handler before it navigates, with a distinct code per section. It
     * keeps the last value written until another handler runs.
     */
    public static int zoomType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would all return
        // null.
        setContentView(R.layout.summery);
        activitySummery = Summery.this;

        SetStatusBar.set(Summery.this, R.color.colorPrimaryDark);

        // Registers this instance in the shared activity list held by TempData.
        TempData.Activity_Array.add(Summery.this);

        MyAds.fullscreen(Summery.this, false);

        imgLeft = findViewById(R.id.imgLeft);
        txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Summery Report");

        txtLRBookinCount = findViewById(R.id.txtLRBookinCount);
        txtLRBookingTotal = findViewById(R.id.txtLRBookingTotal);

        txtPaid = findViewById(R.id.txtPaid);
        txtPaidTotal = findViewById(R.id.txtPaidTotal);

        txtToPay = findViewById(R.id.txtToPay);
        txtToPayTotal = findViewById(R.id.txtToPayTotal);

        txtTBB = findViewById(R.id.txtTBB);
        txtTBBTotal = findViewById(R.id.txtTBBTotal);

        txtDeliveryCount = findViewById(R.id.txtDeliveryCount);
        txtDeliveryTotal = findViewById(R.id.txtDeliveryTotal);

        txtCash = findViewById(R.id.txtCash);
        txtCashTotal = findViewById(R.id.txtCashTotal);

        txtBank = findViewById(R.id.txtBank);
        txtBankTotal = findViewById(R.id.txtBankTotal);

        txtDTBB = findViewById(R.id.txtDTBB);
        txtDTBBTotal = findViewById(R.id.txtDTBBTotal);

        txtDebit = findViewById(R.id.txtDebit);
        txtDebitTotal = findViewById(R.id.txtDebitTotal);

        txtCashClosing = findViewById(R.id.txtCashClosing);
        txtBankClosing = findViewById(R.id.txtBankClosing);

        txtReceivable = findViewById(R.id.txtReceivable);
        txtPayable = findViewById(R.id.txtPayable);

        txtExpense = findViewById(R.id.txtExpense);
        txtTruckHire = findViewById(R.id.txtTruckHire);


        layBranch = findViewById(R.id.layBranch);
        laySpnDate = findViewById(R.id.laySpnDate);

        txtToBranch = findViewById(R.id.txtToBranch);
        txtStartDate = findViewById(R.id.txtStartDate);
        txtEndDate = findViewById(R.id.txtEndDate);

        spnDate = findViewById(R.id.spnDate);

        layStartDate = findViewById(R.id.layStartDate);
        layEndDate = findViewById(R.id.layEndDate);
        layGo = findViewById(R.id.layGo);

        layDate = findViewById(R.id.layDate);
        layPayable = findViewById(R.id.layPayable);
        layReceivable = findViewById(R.id.layReceivable);

        layLR = findViewById(R.id.layLR);
        layDelivery = findViewById(R.id.layDelivery);
        layDeliveryCash = findViewById(R.id.layDeliveryCash);
        layDeliveryBank = findViewById(R.id.layDeliveryBank);
        layDeliveryTBB = findViewById(R.id.layDeliveryTBB);
        layDeliveryDebit = findViewById(R.id.layDeliveryDebit);

        layCashClosing = findViewById(R.id.layCashClosing);
        layBankClosing = findViewById(R.id.layBankClosing);

        layOutStanding = findViewById(R.id.layOutStanding);
        layExpense = findViewById(R.id.layExpense);
        layTruckHire = findViewById(R.id.layTruckHire);

        layLRBooking = findViewById(R.id.layLRBooking);
        layLRPaid = findViewById(R.id.layLRPaid);
        layLRToPay = findViewById(R.id.layLRToPay);
        layLRTBB = findViewById(R.id.layLRTBB);


        cardLRBooking = findViewById(R.id.cardLRBooking);
        cardDelivery = findViewById(R.id.cardDelivery);
        cardCash = findViewById(R.id.cardCash);

        vPayable = findViewById(R.id.vPayable);
        vTruckHire = findViewById(R.id.vTruckHire);
        vBankClosing = findViewById(R.id.vBankClosing);

        cardOutStanding = findViewById(R.id.cardOutStanding);

        // These flags record whether either outstanding row stays visible, so the whole
        // outstanding card can be hidden when neither does.
        boolean isPayable = false, isReceivable = false;

        if (MySession.isEnablePage(getApplicationContext(), "lrregister")) {
            cardLRBooking.setVisibility(View.VISIBLE);
        } else {
            cardLRBooking.setVisibility(View.GONE);
        }

        // vBankClosing is hidden if either the cash book page or the bank book page is disabled,
        // so that divider shows only when both closing rows are present.
        if (MySession.isEnablePage(getApplicationContext(), "cashbook")) {
            layCashClosing.setVisibility(View.VISIBLE);
        } else {
            layCashClosing.setVisibility(View.GONE);
            vBankClosing.setVisibility(View.GONE);
        }

        if (MySession.isEnablePage(getApplicationContext(), "bankbook")) {
            layBankClosing.setVisibility(View.VISIBLE);
        } else {
            layBankClosing.setVisibility(View.GONE);
            vBankClosing.setVisibility(View.GONE);
        }

        if (MySession.isEnablePage(getApplicationContext(), "memodeliveredreg")) {
            cardDelivery.setVisibility(View.VISIBLE);
        } else {
            cardDelivery.setVisibility(View.GONE);
        }

        // The truck hire row and its divider follow the memoregister page permission.
        if (MySession.isEnablePage(getApplicationContext(), "memoregister")) {
            layTruckHire.setVisibility(View.VISIBLE);
        } else {
            layTruckHire.setVisibility(View.GONE);
            vTruckHire.setVisibility(View.GONE);
        }


        // vPayable is hidden when either payable or receivable is disabled. For example, with only
        // receivable enabled, the payable row and the divider disappear while the card and the
        // receivable row remain.
        if (MySession.isEnablePage(getApplicationContext(), "payable")) {
            layPayable.setVisibility(View.VISIBLE);
            isPayable = true;
        } else {
            layPayable.setVisibility(View.GONE);
            vPayable.setVisibility(View.GONE);
        }

        if (MySession.isEnablePage(getApplicationContext(), "receivable")) {
            layReceivable.setVisibility(View.VISIBLE);
            isReceivable = true;
        } else {
            layReceivable.setVisibility(View.GONE);
            vPayable.setVisibility(View.GONE);
        }

        // The outstanding card disappears only when both permission checks above left their flags
        // false.
        if (!isPayable && !isReceivable) {
            cardOutStanding.setVisibility(View.GONE);
        }

        // Seeds the range with the current date so the dates and labels are filled before the user
        // touches the spinner. The YMD strings go to the server and the DMY text goes to the
        // labels.
        Date dates = new Date();
        dStartDate = ConvertDate.isValidDate(getApplicationContext(), dates, "");
        dEndDate = ConvertDate.isValidDate(getApplicationContext(), dates, "");

        sStartDate = ConvertDate.getDateToYMD(dates);
        txtStartDate.setText(ConvertDate.getDateToDMY(dates));

        sEndDate = ConvertDate.getDateToYMD(dates);
        txtEndDate.setText(ConvertDate.getDateToDMY(dates));

        // The custom start/end row stays hidden until "Custom" is chosen in the spinner.
        layDate.setVisibility(View.GONE);

        // The order here fixes the spinner positions. callZoom passes the selected position, not
        // the label, to Summery_Zoom, so reordering changes what that screen receives.
        try {
            Date_Array = new ArrayList<>();
            Date_Array.add("Today");
            Date_Array.add("Yesterday");
            Date_Array.add("Last 7 Days");
            Date_Array.add("Current Month");
            Date_Array.add("Last Month");
            Date_Array.add("Year");
            Date_Array.add("Custom");

            ArrayAdapter<String> spnAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_white, Date_Array);
            spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spnDate.setAdapter(spnAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both date labels open the same picker. The boolean tells it which pair of fields to
        // update and which bound to check against.
        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtStartDate, true);
            }
        });

        layEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtEndDate, false);
            }
        });


        // Android spinners report an initial onItemSelected for position 0 once laid out, which
        // runs dateSelection for "Today" and triggers the first load. That happens after onCreate
        // has returned, so dataAsync is already assigned by then.
        spnDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dateSelection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Go matters only in Custom mode. dateSelection clears both strings when Custom is picked,
        // so this refuses to load until the user has chosen a start and an end.
        layGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!sStartDate.equals("")) {
                    if (!sEndDate.equals("")) {
                        callData();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Select End Date", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Start Date", Toast.LENGTH_LONG);
                }

            }
        });

        txtToBranch.setText(sBranchName);

        // The branch can be changed only when the login's BID is "0". A login bound to a branch
        // gets no picker.
        layBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MySession.getLoginResultKey(getApplicationContext(), "BID").equals("0")) {
                    Intent iBranch = new Intent(Summery.this, BranchList.class);
                    startActivityForResult(iBranch, RequestCodeBranch);
                }
            }
        });

        // For a branch-bound login, the session's branch name, id and city replace the "All
        // Branch" defaults before any load runs, so every request and tap uses that branch.
        if (!MySession.getLoginResultKey(getApplicationContext(), "BID").equals("0")) {
            sBranchName = MySession.getBranchName(getApplicationContext());
            sBranchID = MySession.getBID(getApplicationContext());
            sCityID = MySession.getCityID(getApplicationContext());
            txtToBranch.setText(sBranchName);
        }

        // Placeholder task that is never executed. It exists so callData and onDestroy can call
        // isCancelled on it before the first real load.
        dataAsync = new DataAsync();

        // Each tile passes the branch fields as they are at tap time, plus the freight or delivery
        // filter belonging to that tile.
        layLRBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LRClick(sBranchID, sBranchName, "ALL");
            }
        });

        layLRPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LRClick(sBranchID, sBranchName, "Paid");
            }
        });

        layLRToPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LRClick(sBranchID, sBranchName, "To Pay");
            }
        });

        layLRTBB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LRClick(sBranchID, sBranchName, "TBB");
            }
        });


        layCashClosing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CashClosingClick(sBranchID, sBranchName, "ALL");
            }
        });

        layBankClosing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BankClosingClick(sBranchID, sBranchName, "ALL");
            }
        });

        layExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpenseClick(sBranchID, sBranchName, "ALL");
            }
        });

        layTruckHire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TruckHireClick(sBranchID, sBranchName, "ALL");
            }
        });

        layDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryClick(sBranchID, sBranchName, "ALL");
            }
        });

        layDeliveryCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryClick(sBranchID, sBranchName, "Cash");
            }
        });

        layDeliveryBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryClick(sBranchID, sBranchName, "Bank");
            }
        });

        layDeliveryDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryClick(sBranchID, sBranchName, "Debit");
            }
        });

        layDeliveryTBB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeliveryClick(sBranchID, sBranchName, "TBB");
            }
        });


        // The payable and receivable screens receive only the branch through DrawerAction. The
        // date fields are not set here.
        layPayable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerAction.BID = sBranchID;
                DrawerAction.BranchName = sBranchName;
                MyIntent.Goto(Summery.this, Payable.class);
            }
        });

        layReceivable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerAction.BID = sBranchID;
                DrawerAction.BranchName = sBranchName;
                MyIntent.Goto(Summery.this, Receivable.class);
            }
        });

    }

    /**
     * Opens the booking register for one branch, or the zoom screen when all branches ("0") are
     * selected. For a single branch it fills TempData.mapMenu with the menu entry that
     * Report_Activity is opened with. The type is spliced into QryPara as FreightBy; for example,
     * the To Pay tile yields "...,FreightBy=To Pay,BillStatus=ALL".
     */
    public void LRClick(String BID, String BranchName, String type) {
        // zoomType is written before the branch test, so it holds this section's code on both
        // paths.
        Summery.zoomType = 1;

        // callZoom passes the dates and the spinner position but not the type argument, so the
        // zoom screen learns the section only from zoomType.
        if (BID.equals("0")) {
            callZoom();
        } else {
            // A fresh map replaces the entry left by any earlier tap, so no keys carry over
            // between reports.
            TempData.mapMenu = new HashMap<>();

            TempData.mapMenu.put("MainId", "2");
            TempData.mapMenu.put("Header", "LR/Booking Register");
            TempData.mapMenu.put("ParentId", "1");
            TempData.mapMenu.put("PageName", "lrregister");
            TempData.mapMenu.put("PageIn", "report");
            TempData.mapMenu.put("ImagePath", "");
            TempData.mapMenu.put("IsEnabled", "True");
            TempData.mapMenu.put("Srno", "1");
            TempData.mapMenu.put("ActionType", "");
            TempData.mapMenu.put("Qry", "storeGetReportsData");
            TempData.mapMenu.put("QryPara", "TransType=Outward,TransType=Outward,FreightBy=" + type + ",BillStatus=ALL");
            TempData.mapMenu.put("FormatId", "96");

            // Branch and dates travel through static DrawerAction fields rather than Intent
            // extras, so they must be set before MyIntent.Goto.
            DrawerAction.BID = BID;
            DrawerAction.BranchName = BranchName;
            DrawerAction.startDate = dStartDate;
            DrawerAction.endDate = dEndDate;

            MyIntent.Goto(Summery.this, Report_Activity.class);
        }
    }

    /**
     * Same pattern as LRClick for the delivery register. The mode goes into QryPara; for example,
     * the Cash row gives "ReportMode=Cash" and the section header gives "ReportMode=ALL".
     */
    public void DeliveryClick(String BID, String BranchName, String type) {
        Summery.zoomType = 2;

        if (BID.equals("0")) {
            callZoom();
        } else {
            TempData.mapMenu = new HashMap<>();

            TempData.mapMenu.put("MainId", "4");
            TempData.mapMenu.put("Header", "Delivery Register");
            TempData.mapMenu.put("ParentId", "1");
            TempData.mapMenu.put("PageName", "memodeliveredreg");
            TempData.mapMenu.put("PageIn", "report");
            TempData.mapMenu.put("ImagePath", "");
            TempData.mapMenu.put("IsEnabled", "True");
            TempData.mapMenu.put("Srno", "3");
            TempData.mapMenu.put("ActionType", "");
            TempData.mapMenu.put("Qry", "storeGetReportsData");
            TempData.mapMenu.put("QryPara", "ReportMode=" + type);
            TempData.mapMenu.put("FormatId", "22");

            DrawerAction.BID = BID;
            DrawerAction.BranchName = BranchName;
            DrawerAction.startDate = dStartDate;
            DrawerAction.endDate = dEndDate;

            MyIntent.Goto(Summery.this, Report_Activity.class);
        }
    }

    /**
     * For a single branch, opens ACLedger with strMainID "4" and an empty strReport. These are set
     * statically together with the dates and branch before navigation. The type argument is not
     * used.
     */
    public void CashClosingClick(String BID, String BranchName, String type) {
        Summery.zoomType = 3;

        if (BID.equals("0")) {
            callZoom();
        } else {
            DrawerAction.startDate = dStartDate;
            DrawerAction.endDate = dEndDate;
            DrawerAction.BID = BID;
            DrawerAction.BranchName = BranchName;
            ACLedger.strMainID = "4";
            ACLedger.strReport = "";

            MyIntent.Goto(Summery.this, ACLedger.class);
        }
    }

    /**
     * Same as CashClosingClick but with strMainID "1" and its own zoom code.
     */
    public void BankClosingClick(String BID, String BranchName, String type) {
        Summery.zoomType = 7;

        if (BID.equals("0")) {
            callZoom();
        } else {
            DrawerAction.startDate = dStartDate;
            DrawerAction.endDate = dEndDate;
            DrawerAction.BID = BID;
            DrawerAction.BranchName = BranchName;
            ACLedger.strMainID = "1";
            ACLedger.strReport = "";

            MyIntent.Goto(Summery.this, ACLedger.class);
        }
    }

    /**
     * Records this section's zoom code and opens the zoom screen only when all branches are
     * selected.
     */
    public void ExpenseClick(String BID, String BranchName, String type) {
        Summery.zoomType = 5;

        if (BID.equals("0")) {
            callZoom();
        }
    }

    /**
     * Same as ExpenseClick, with the truck hire zoom code.
     */
    public void TruckHireClick(String BID, String BranchName, String type) {
        Summery.zoomType = 6;

        if (BID.equals("0")) {
            callZoom();
        }
    }

    /**
     * Reads the label at the spinner's current position and maps it to a range. "Custom" shows the
     * date row and clears both strings and labels, leaving the load to the Go button; the Date
     * fields keep their previous values. Every other label hides the row, sets both Date fields
     * and both YMD strings from ConvertDate helpers, then loads at once. A label matching none of
     * the presets keeps the previous range but still reloads.
     */
    public void dateSelection() {
        String DateType = "" + Date_Array.get(spnDate.getSelectedItemPosition());
        Log.e("Date", "-" + DateType);

        if (DateType.equals("Custom")) {
            layDate.setVisibility(View.VISIBLE);
            txtStartDate.setText("Start Date");
            txtEndDate.setText("End Date");
            sStartDate = "";
            sEndDate = "";
        } else {
            layDate.setVisibility(View.GONE);

            if (DateType.equals("Today")) {
                // Start and end are the same instant, so the server receives identical start and
                // end strings for a single day.
                Date today = new Date();
                dStartDate = today;
                dEndDate = today;
                sStartDate = ConvertDate.getDateToYMD(today);
                txtStartDate.setText(ConvertDate.getDateToDMY(today));
                sEndDate = ConvertDate.getDateToYMD(today);
                txtEndDate.setText(ConvertDate.getDateToDMY(today));
            } else if (DateType.equals("Yesterday")) {
                Date Yesterday = ConvertDate.yesterday();
                dStartDate = Yesterday;
                dEndDate = Yesterday;
                sStartDate = ConvertDate.getDateToYMD(Yesterday);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));
                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));
            } else if (DateType.equals("Last 7 Days")) {
                // Runs from ConvertDate.lastWeek() up to the current moment.
                Date last7 = ConvertDate.lastWeek();
                Date today = new Date();
                dStartDate = last7;
                dEndDate = today;
                sStartDate = ConvertDate.getDateToYMD(last7);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));
                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));
            } else if (DateType.equals("Current Month")) {
                Date firstDate = ConvertDate.currentMonth();
                Date today = new Date();
                dStartDate = firstDate;
                dEndDate = today;
                sStartDate = ConvertDate.getDateToYMD(firstDate);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));
                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));
            } else if (DateType.equals("Last Month")) {
                // Last Month is the only preset whose end is not the current moment; both ends
                // come from ConvertDate.
                Date last1Date = ConvertDate.lastMonthFirstDate();
                Date last2Date = ConvertDate.lastMonthEndDate();
                dStartDate = last1Date;
                dEndDate = last2Date;
                sStartDate = ConvertDate.getDateToYMD(last1Date);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));
                sEndDate = ConvertDate.getDateToYMD(last2Date);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));
            } else if (DateType.equals("Year")) {
                Date firstDate = ConvertDate.currentYear();
                Date today = new Date();
                dStartDate = firstDate;
                dEndDate = today;
                sStartDate = ConvertDate.getDateToYMD(firstDate);
                txtStartDate.setText(ConvertDate.getDateToDMY(dStartDate));
                sEndDate = ConvertDate.getDateToYMD(dEndDate);
                txtEndDate.setText(ConvertDate.getDateToDMY(dEndDate));
            }

            // Runs after the range fields are set, because the task reads them while it runs.
            callData();
        }
    }

    /**
     * Shows a DatePicker in a dialog. On Ok it builds a day-month-year string and parses it
     * through ConvertDate. A refused choice shows a toast and leaves the old values. An accepted
     * one updates the label passed in, plus the matching YMD string and Date field. Nothing is
     * loaded here; the Go button does that.
     */
    public void myDatePicker(final TextView txt, final boolean isStartDate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final DatePicker datePicker = new DatePicker(this);
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                int getYear = datePicker.getYear();
                // DatePicker months are zero-based. Picking day 5 of March gives getMonth() 2, so
                // the string becomes "5-3-" followed by the year.
                int currentMonth = datePicker.getMonth() + 1;
                int getDate = datePicker.getDayOfMonth();

                String SelectedDate = getDate + "-" + currentMonth + "-" + getYear;
                Date dateSet = ConvertDate.getDateFromDMY(SelectedDate);

                // Dates that ConvertDate.isValidDate rejects are refused with a toast, and neither
                // bound changes.
                if (ConvertDate.isValidDate(getApplicationContext(), dateSet)) {
                    if (isStartDate) {
                        // A start is refused only when it is later than dEndDate, falls on a
                        // different calendar day from sEndDate, and an end has been chosen. The
                        // same-day test matters because the presets store new Date(), which
                        // includes the time of day, so comparing milliseconds alone could reject a
                        // start on the end's own day. With sEndDate empty, as right after choosing
                        // Custom, any valid start is accepted.
                        if (dateSet.getTime() > dEndDate.getTime() && !ConvertDate.getDateToYMD(dateSet).equals(sEndDate) && !sEndDate.equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please select start date less than end Date", Toast.LENGTH_LONG);
                        } else {
                            sStartDate = ConvertDate.getDateToYMD(dateSet);
                            txt.setText(ConvertDate.getDateToDMY(dateSet));
                            dStartDate = dateSet;
                        }
                    } else {
                        // Mirror rule for the end date. It is refused only if earlier than the
                        // start, on a different day from sStartDate, and a start has been chosen.
                        if (dateSet.getTime() < dStartDate.getTime() && !ConvertDate.getDateToYMD(dateSet).equals(sStartDate) && !sStartDate.equals("")) {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please select end date greater than start Date", Toast.LENGTH_LONG);
                        } else {
                            sEndDate = ConvertDate.getDateToYMD(dateSet);
                            txt.setText(ConvertDate.getDateToDMY(dateSet));
                            dEndDate = dateSet;
                        }
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }
            }
        });
        builder.show();
    }

    /**
     * Cancels the task so its onPostExecute will not run against a destroyed activity's views. It
     * also dismisses the task's dialog, which would otherwise leak its window.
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
    }

    /**
     * Cancels the current task (a finished one is unaffected) and starts a new one, so only the
     * newest load fills the views; AsyncTask skips onPostExecute for a cancelled task. A new
     * instance is needed because an AsyncTask runs only once, and it also resets every result
     * field to zero.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Loads all the dashboard figures in one pass. doInBackground issues six sqlspA_Analysis
     * requests (Type Lr, delivery, truckhire, cash, bank, expense) and two storeOutStanding
     * requests, one after another, storing the numbers in this instance's fields. onPostExecute
     * then writes them to the views on the UI thread. Each request has its own try block, so a
     * JSONException in one leaves that request's fields at 0 and the rest still run.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        /**
         * Booking counts and freight per freight type. They stay 0 unless a matching row arrives.
         */
        int iPaid = 0, iTBB = 0, iToPay = 0;
        float fPaid = 0, fTBB = 0, fToPay = 0;

        /**
         * Delivery counts and freight per delivery mode, filled the same way as the booking
         * fields.
         */
        int idCash = 0, idBank = 0, idTBB = 0, idDebit = 0;
        float fdCash = 0, fdBank = 0, fdTBB = 0, fdDebit = 0;
        /**
         * The two outstanding totals accumulate across rows. The other floats are overwritten by
         * each row.
         */
        float fClosingCash = 0, fClosingBank = 0, fExpense = 0, fTruckHire = 0, fPayableTotal = 0.0f, fReceivableTotal = 0.0f;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks the screen until onPostExecute or onDestroy
            // dismisses it.
            pd = new ProgressDialog(Summery.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String Result = "";

            try {
                // TFyrid is added only when the session reports one. BID, UID, Fyrid, both dates
                // and Type are always sent. The dates are read from the activity at the moment the
                // request is built.
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", sBranchID));
                Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                if (MySession.isTFyrid(getApplicationContext())) {
                    Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }

                Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Para.add(OB.SetData("StartDate", sStartDate));
                Para.add(OB.SetData("EndDate", sEndDate));
                Para.add(OB.SetData("Type", "Lr"));

                Log.e("Lr Para", "-" + Para.toString());

                // The response is parsed as a JSON object. Text that is not a JSON object throws
                // JSONException, which is caught below, and the booking figures stay at 0.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "" + Para.toString(), "sqlspA_Analysis");

                Log.e("Lr Result", "-" + Result);

                JSONObject rootObject = new JSONObject(Result);

                // Rows are read only from the ECOUNT array. If the key is absent, the figures keep
                // their zero defaults.
                if (rootObject.has("ECOUNT")) {
                    JSONArray JsonArray = rootObject.getJSONArray("ECOUNT");

                    for (int z = 0; z < JsonArray.length(); z++) {
                        JSONObject jsonObject = JsonArray.getJSONObject(z);

                        String FreightBy = jsonObject.getString("FreightBy");
                        String Freight = jsonObject.getString("Freight");
                        String TotalItem = jsonObject.getString("TotalItem");

                        float ifFreight = getFloat(Freight);
                        int iTotalItem = getINT(TotalItem);

                        // Matches FreightBy case-insensitively. Rows of any other type are
                        // ignored, and a repeated type keeps the last row's values. Example: rows
                        // Paid/3/1200.5 and TBB/1/400 give iPaid 3, fPaid 1200.5, iTBB 1, fTBB
                        // 400, and iToPay stays 0.
                        if (FreightBy.toLowerCase().equals("paid")) {
                            iPaid = iTotalItem;
                            fPaid = ifFreight;
                        } else if (FreightBy.toLowerCase().equals("tbb")) {
                            iTBB = iTotalItem;
                            fTBB = ifFreight;
                        } else if (FreightBy.toLowerCase().equals("to pay")) {
                            iToPay = iTotalItem;
                            fToPay = ifFreight;
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", sBranchID));
                Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                if (MySession.isTFyrid(getApplicationContext())) {
                    Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }

                Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Para.add(OB.SetData("StartDate", sStartDate));
                Para.add(OB.SetData("EndDate", sEndDate));
                Para.add(OB.SetData("Type", "delivery"));

                Log.e("delivery Para", "-" + Para.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "" + Para.toString(), "sqlspA_Analysis");

                Log.e("delivery Result", "-" + Result);

                JSONObject rootObject = new JSONObject(Result);

                if (rootObject.has("ECOUNT")) {
                    JSONArray JsonArray = rootObject.getJSONArray("ECOUNT");

                    for (int z = 0; z < JsonArray.length(); z++) {
                        JSONObject jsonObject = JsonArray.getJSONObject(z);

                        String DeliveryType = jsonObject.getString("DeliveryType");
                        String NoOfItem = jsonObject.getString("NoOfItem");
                        String Freight = jsonObject.getString("Freight");

                        float ifFreight = getFloat(Freight);
                        int iNoOfItem = getINT(NoOfItem);

                        // DeliveryType is matched the same way against cash, bank, tbb and debit.
                        // An unknown mode is skipped, and a repeated mode keeps the last row.
                        if (DeliveryType.toLowerCase().equals("cash")) {
                            idCash = iNoOfItem;
                            fdCash = ifFreight;
                        } else if (DeliveryType.toLowerCase().equals("bank")) {
                            idBank = iNoOfItem;
                            fdBank = ifFreight;
                        } else if (DeliveryType.toLowerCase().equals("tbb")) {
                            idTBB = iNoOfItem;
                            fdTBB = ifFreight;
                        } else if (DeliveryType.toLowerCase().equals("debit")) {
                            idDebit = iNoOfItem;
                            fdDebit = ifFreight;
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", sBranchID));
                Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                if (MySession.isTFyrid(getApplicationContext())) {
                    Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }

                Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Para.add(OB.SetData("StartDate", sStartDate));
                Para.add(OB.SetData("EndDate", sEndDate));
                Para.add(OB.SetData("Type", "truckhire"));

                Log.e("truckhire Para", "-" + Para.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "" + Para.toString(), "sqlspA_Analysis");

                Log.e("truckhire Result", "-" + Result);

                JSONObject rootObject = new JSONObject(Result);

                if (rootObject.has("ECOUNT")) {
                    JSONArray JsonArray = rootObject.getJSONArray("ECOUNT");

                    // Each row overwrites fTruckHire, so with several rows only the last row's
                    // Hire value is kept.
                    for (int z = 0; z < JsonArray.length(); z++) {
                        JSONObject jsonObject = JsonArray.getJSONObject(z);

                        String Hire = jsonObject.getString("Hire");

                        float ifFreight = getFloat(Hire);

                        fTruckHire = ifFreight;

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", sBranchID));
                Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                if (MySession.isTFyrid(getApplicationContext())) {
                    Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }

                Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Para.add(OB.SetData("StartDate", sStartDate));
                Para.add(OB.SetData("EndDate", sEndDate));
                Para.add(OB.SetData("Type", "cash"));

                Log.e("cash Para", "-" + Para.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "" + Para.toString(), "sqlspA_Analysis");

                Log.e("cash Result", "-" + Result);

                JSONObject rootObject = new JSONObject(Result);

                if (rootObject.has("ECOUNT")) {
                    JSONArray JsonArray = rootObject.getJSONArray("ECOUNT");

                    // As with truck hire, the Closing value of the last row becomes the cash
                    // closing figure.
                    for (int z = 0; z < JsonArray.length(); z++) {
                        JSONObject jsonObject = JsonArray.getJSONObject(z);

                        String Closing = jsonObject.getString("Closing");

                        float ifFreight = getFloat(Closing);

                        fClosingCash = ifFreight;

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", sBranchID));
                Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                if (MySession.isTFyrid(getApplicationContext())) {
                    Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }

                Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Para.add(OB.SetData("StartDate", sStartDate));
                Para.add(OB.SetData("EndDate", sEndDate));
                Para.add(OB.SetData("Type", "bank"));

                Log.e("bank Para", "-" + Para.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "" + Para.toString(), "sqlspA_Analysis");

                Log.e("bank Result", "-" + Result);

                JSONObject rootObject = new JSONObject(Result);

                if (rootObject.has("ECOUNT")) {
                    JSONArray JsonArray = rootObject.getJSONArray("ECOUNT");

                    // The last row's Closing value becomes the bank closing figure.
                    for (int z = 0; z < JsonArray.length(); z++) {
                        JSONObject jsonObject = JsonArray.getJSONObject(z);

                        String Closing = jsonObject.getString("Closing");

                        float ifFreight = getFloat(Closing);

                        fClosingBank = ifFreight;

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", sBranchID));
                Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                if (MySession.isTFyrid(getApplicationContext())) {
                    Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }

                Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Para.add(OB.SetData("StartDate", sStartDate));
                Para.add(OB.SetData("EndDate", sEndDate));
                Para.add(OB.SetData("Type", "expense"));

                Log.e("expense Para", "-" + Para.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "" + Para.toString(), "sqlspA_Analysis");

                Log.e("expense Result", "-" + Result);

                JSONObject rootObject = new JSONObject(Result);

                if (rootObject.has("ECOUNT")) {
                    JSONArray JsonArray = rootObject.getJSONArray("ECOUNT");

                    // The expense response is also read from a column named Closing, and again the
                    // last row wins.
                    for (int z = 0; z < JsonArray.length(); z++) {
                        JSONObject jsonObject = JsonArray.getJSONObject(z);

                        String Closing = jsonObject.getString("Closing");

                        float ifFreight = getFloat(Closing);

                        fExpense = ifFreight;

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The outstanding requests call storeOutStanding with no dates, so these totals ignore
            // the selected range. MergeBranch is added only when the branch id is "0" or empty.
            try {
                List qtyPara = new ArrayList<>();
                qtyPara.add(OB.SetData("IsPayable", "false"));
                qtyPara.add(OB.SetData("BID", sBranchID));
                qtyPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                if (MySession.isTFyrid(getApplicationContext())) {
                    qtyPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                qtyPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                if (sBranchID.equals("0") || sBranchID.equals("")) {
                    qtyPara.add(OB.SetData("MergeBranch", "true"));
                }

                Log.e("Para", "" + qtyPara.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "" + qtyPara.toString(), "storeOutStanding");

                Log.i("Result", " " + Result);
                JSONObject rootObject = new JSONObject(Result);

                if (rootObject.has("ECOUNT")) {
                    JSONArray JsonArray = rootObject.getJSONArray("ECOUNT");
                    // Unlike the analysis calls, every row's AcClBl is added. Rows 100, -40 and
                    // "abc" give 60, because an unparsable value counts as 0.
                    for (int z = 0; z < JsonArray.length(); z++) {
                        JSONObject jsonObject = JsonArray.getJSONObject(z);

                        String AcClBl = jsonObject.getString("AcClBl");
                        float iAcClBl = 0;

                        try {
                            iAcClBl = Float.parseFloat(AcClBl);
                        } catch (Exception e) {
                            iAcClBl = 0;
                        }

                        fPayableTotal += iAcClBl;

                    }

                }
            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }

            // Same request with IsPayable set to "true". Its rows are summed into fReceivableTotal
            // in the same way.
            try {
                List qtyPara = new ArrayList<>();
                qtyPara.add(OB.SetData("IsPayable", "true"));
                qtyPara.add(OB.SetData("BID", sBranchID));
                qtyPara.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                if (MySession.isTFyrid(getApplicationContext())) {
                    qtyPara.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                qtyPara.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                if (sBranchID.equals("0") || sBranchID.equals("")) {
                    qtyPara.add(OB.SetData("MergeBranch", "true"));
                }

                Log.e("Para", "" + qtyPara.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", "" + qtyPara.toString(), "storeOutStanding");

                Log.i("Result", " " + Result);
                JSONObject rootObject = new JSONObject(Result);

                if (rootObject.has("ECOUNT")) {
                    JSONArray JsonArray = rootObject.getJSONArray("ECOUNT");
                    for (int z = 0; z < JsonArray.length(); z++) {
                        JSONObject jsonObject = JsonArray.getJSONObject(z);

                        String AcClBl = jsonObject.getString("AcClBl");
                        float iAcClBl = 0;

                        try {
                            iAcClBl = Float.parseFloat(AcClBl);
                        } catch (Exception e) {
                            iAcClBl = 0;
                        }

                        fReceivableTotal += iAcClBl;

                    }


                }

                Log.i("ResultOut", "" + Result);

            } catch (JSONException e) {
                Log.e("Error", e.toString());
            }


            // The task has no result value; everything onPostExecute needs is in the instance
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The dismissal is wrapped in a try so that a failure there still lets the figures be
            // written.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each card group is written in its own try, so an exception in one group does not
            // stop the others from updating.
            try {
                txtPaid.setText("" + iPaid);
                txtPaidTotal.setText("₹" + decimalFormat.format(fPaid));

                txtToPay.setText("" + iToPay);
                txtToPayTotal.setText("₹" + decimalFormat.format(fToPay));

                txtTBB.setText("" + iTBB);
                txtTBBTotal.setText("₹" + decimalFormat.format(fTBB));

                // Header totals are the sums of their parts. With the example rows, the count is
                // 3+0+1 = 4 and the freight is 1200.5+0+400 = 1600.5, shown as "₹1,600.5" because
                // decimalFormat drops trailing zeros.
                int TotalCount = iPaid + iToPay + iTBB;
                float GrandTotal = fPaid + fToPay + fTBB;

                txtLRBookinCount.setText("" + TotalCount);
                txtLRBookingTotal.setText("₹" + decimalFormat.format(GrandTotal));

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                txtCash.setText("" + idCash);
                txtCashTotal.setText("₹" + decimalFormat.format(fdCash));

                txtBank.setText("" + idBank);
                txtBankTotal.setText("₹" + decimalFormat.format(fdBank));

                txtDTBB.setText("" + idTBB);
                txtDTBBTotal.setText("₹" + decimalFormat.format(fdTBB));

                txtDebit.setText("" + idDebit);
                txtDebitTotal.setText("₹" + decimalFormat.format(fdDebit));

                // The delivery header adds all four modes. For example, cash 2/500 and bank 1/250
                // give count 3 and total 750.
                int gCount = idCash + idBank + idTBB + idDebit;
                float gTotal = fdCash + fdBank + fdTBB + fdDebit;

                txtDeliveryCount.setText("" + gCount);
                txtDeliveryTotal.setText("₹" + decimalFormat.format(gTotal));

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                txtCashClosing.setText("₹" + decimalFormat.format(fClosingCash));
                txtBankClosing.setText("₹" + decimalFormat.format(fClosingBank));

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                txtExpense.setText("₹" + decimalFormat.format(fExpense));
                txtTruckHire.setText("₹" + decimalFormat.format(fTruckHire));

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // The outstanding figures are formatted like the others, prefixed with the rupee
                // sign.
                txtReceivable.setText("₹" + decimalFormat.format(fReceivableTotal));
                txtPayable.setText("₹" + decimalFormat.format(fPayableTotal));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Passes the spinner position and both Date fields to Summery_Zoom through static fields. The
     * section comes from zoomType, which the calling click handler sets just before.
     */
    public void callZoom() {
        Summery_Zoom.selectedDateArray = spnDate.getSelectedItemPosition();
        DrawerAction.startDate = dStartDate;
        DrawerAction.endDate = dEndDate;
        MyIntent.Goto(this, Summery_Zoom.class);
    }

    /**
     * Only a RESULT_OK for the branch request changes anything. The name, id and city are then
     * replaced from the returned extras, and the dashboard reloads with the current range. A
     * cancelled picker leaves branch and figures as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCodeBranch) {
            if (resultCode == Activity.RESULT_OK) {
                sBranchName = data.getStringExtra(BranchList.Key_BranchName);
                sBranchID = data.getStringExtra(BranchList.Key_BID);
                sCityID = data.getStringExtra(BranchList.Key_CityId);

                txtToBranch.setText(sBranchName);

                callData();

            }

        }
    }

    /**
     * Parses a server value leniently. "1200.50" gives 1200.5, while text that is not a number,
     * such as "N/A", prints the stack trace and gives 0, so a bad cell shows as zero rather than
     * failing the whole request.
     */
    public float getFloat(String fTotal) {
        float ifTotal = 0;

        try {
            ifTotal = Float.parseFloat(fTotal);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ifTotal = 0;
        }

        return ifTotal;
    }

    /**
     * Integer.parseInt accepts only whole-number text. "3" gives 3, but "3.0" or "N/A" fall back
     * to 0.
     */
    public int getINT(String strINT) {
        int iINT = 0;

        try {
            iINT = Integer.parseInt(strINT);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            iINT = 0;
        }

        return iINT;
    }

    /**
     * The pattern keeps at most two decimals and drops trailing zeros. DecimalFormat applies only
     * the last grouping interval, so digits are grouped in threes: 1234567.891 becomes
     * "1,234,567.89" with default symbols. Field initializers run at construction, so this is
     * ready before any onPostExecute even though it is declared last.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##,##,###.##");


}
