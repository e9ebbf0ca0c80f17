/*
 * Home screen of the app, which ties together session values, a set of background loads and the
 * navigation tiles. onCreate wires the controls and starts DataAsyncTask. That task fetches the
 * party and bank/cash lists and then chains FirsDataAsyncTask, which fills the three counters on
 * the dashboard. When the device is online and the screen-lock flag is set, OnlineLoginAsyncTask
 * also logs in again with the stored credentials and refreshes setup data in MySession. It then
 * compares the installed version code with a version number read from a URL. onStart rebuilds the
 * header from MySession and clears selection flags that other screens keep in static fields.
 * Results from the barcode, speech, branch and year pickers are written into MySession, and the
 * matching task is rerun.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConnectionDetector;
import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.norvaro.utils.URLString;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the four task fields holds only the most recent instance. The call* helpers cancel that
 * instance and replace it, and onDestroy cancels all four.
 */
public class Home extends AppCompatActivity {

    ImageView imgSearch, imgMic, imgBarcode, imgLogo;

    /**
     * Request codes must differ from each other, because onActivityResult tells the returning
     * screen apart by this number alone. The others are 777, 1, 2 and 12.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 100;
    RelativeLayout layLREntry, layFullLoad, layDelivery;
    TextView txtLRCount, txtFullLoadCount, txtDeliveryCount, txtTitle;

    LinearLayout layMemo;

    LinearLayout layHeadOffice, layYear;
    TextView txtHeadOffice, txtYear, txtName, txtAddress;
    EditText edSearchLR;
    LinearLayout laySummeryReport, layTransaction, layFund;

    /**
     * All four task fields are assigned in onCreate before any call* helper runs. This matters
     * because those helpers and onDestroy call isCancelled() on the field without a null check.
     */
    OnlineLoginAsyncTask onlineLoginAsyncTask;
    DataAsyncTask dataAsyncTask;

    FirsDataAsyncTask firsDataAsyncTask;
    ConnectionDetector cn;
    /**
     * Static, so the time of the last back tap that showed the exit toast is kept for the class as
     * a whole, not for each Home instance.
     */
    private static long back_pressed;

    BranchDataAsyncTask branchDataAsyncTask;

    /**
     * Only the barcode, branch and year codes open screens from here. The image code is matched in
     * onActivityResult, where its result is only logged.
     */
    int RequestCodeImagePicked = 777;
    int RequestCodeBranch = 1;
    int RequestCodeYear = 2;
    int RequestCodeBarcode = 12;
    /**
     * True until the first offline onStart. That start opens the NoIntrnet screen, and any later
     * offline start finishes this activity instead.
     */
    boolean isIntenetPage = true;
    /**
     * Stays false through the first onStart. onCreate already gets the counters loaded through
     * DataAsyncTask, so only later starts, such as a return from another screen, reload them
     * directly.
     */
    boolean isCallFirst = false;


    /**
     * Back is handled only when DrawerAction.isBack() returns true. Otherwise the press does
     * nothing at all, since super is not called on that path.
     */
    @Override
    public void onBackPressed() {
        if (DrawerAction.isBack()) {
            // Double-tap to exit. If the first tap at 10000 ms stores 10000, a second tap at 11500
            // exits because 10000 + 2000 > 11500. A tap at 12500 shows the toast again and
            // restarts the window.
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                super.onBackPressed();

            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Tap Again To Exit.", Toast.LENGTH_LONG);
                back_pressed = System.currentTimeMillis();
            }
        }
    }

    /**
     * Window in milliseconds within which a second back tap exits the app.
     */
    private static final int TIME_DELAY = 2000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        SetStatusBar.set(Home.this, R.color.colorPrimaryDark);

        // Registers this screen in the shared TempData.Activity_Array, next to the other
        // activities that add themselves there.
        TempData.Activity_Array.add(Home.this);
        MyAds.initialize(Home.this);
        txtTitle = findViewById(R.id.txtTitle);


        cn = new ConnectionDetector(getApplicationContext());
        DrawerAction.Config(getWindow().getDecorView(), Home.this);
        MyAds.banner(Home.this, findViewById(R.id.adView));

        final ImageView imgRight = findViewById(R.id.imgRight);
        // Logout asks for confirmation first. Yes sets the screen-lock flag to "0", opens
        // AddCompany and finishes Home, so Back cannot return here. No only closes the dialog.
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(Home.this);
                alert.setTitle("Logout").setMessage("Are You Sure Do You Want To Logout?");
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        MySession.setScreenLock(getApplicationContext(), "0");

                        MyIntent.Goto(Home.this, AddCompany.class);
                        finish();

                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();

            }
        });
        // The logout icon is shown only while the screen-lock flag is set, the same condition that
        // starts the online login refresh below.
        if (MySession.IsScreenLock(getApplicationContext())) {
            imgRight.setVisibility(View.VISIBLE);
        } else {
            imgRight.setVisibility(View.GONE);
        }

        Log.e("Year", "-" + MySession.getFyrtodt(getApplicationContext()));

        imgSearch = findViewById(R.id.imgSearch);
        imgMic = findViewById(R.id.imgMic);
        imgBarcode = findViewById(R.id.imgBarcode);

        imgLogo = findViewById(R.id.imgLogo);
        txtHeadOffice = findViewById(R.id.txtHeadOffice);
        txtYear = findViewById(R.id.txtYear);
        txtName = findViewById(R.id.txtName);
        txtAddress = findViewById(R.id.txtAddress);

        edSearchLR = findViewById(R.id.edSearchLR);

        layHeadOffice = findViewById(R.id.layHeadOffice);
        layYear = findViewById(R.id.layYear);


        layLREntry = findViewById(R.id.layLREntry);
        layMemo = findViewById(R.id.layMemo);
        layDelivery = findViewById(R.id.layDelivery);
        layFullLoad = findViewById(R.id.layFullLoad);

        layTransaction = findViewById(R.id.layTransaction);
        laySummeryReport = findViewById(R.id.laySummeryReport);
        layFund = findViewById(R.id.layFund);


        txtLRCount = findViewById(R.id.txtLRCount);
        txtFullLoadCount = findViewById(R.id.txtFullLoadCount);
        txtDeliveryCount = findViewById(R.id.txtDeliveryCount);


        ImageView imgBuyNow = findViewById(R.id.imgBuyNow);
        // The buy button and its license screen appear only when the stored versionCode value is
        // the string "0".
        if (MySession.versionCode(getApplicationContext()).equals("0")) {
            imgBuyNow.setVisibility(View.VISIBLE);
            imgBuyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyIntent.Goto(Home.this, LicenseActivity.class);
                }
            });
        } else {
            imgBuyNow.setVisibility(View.GONE);

        }


        // Resets the barcode flag each time the screen is created, so a search typed by hand is
        // never marked as a scan left over from before.
        TempData.isBarcode = false;

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TempData.isBarcode = false;
                gotoSearch();


            }
        });
        imgBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the next search as a scan and clears the box before the scanner opens, so
                // the scanned value replaces any earlier text.
                TempData.isBarcode = true;
                edSearchLR.setText("");
                startActivityForResult(new Intent(Home.this, BarcodeScaner.class), RequestCodeBarcode);


            }
        });
        imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TempData.isBarcode = false;
                // Voice search is gated by the same "fasttrack" enable permission that gotoSearch
                // checks, so a denied user gets the toast before the recognizer opens.
                if (MySession.isEnablePage(getApplicationContext(), "fasttrack")) {
                    startVoiceInput();
                } else {

                    ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                }
            }
        });
        edSearchLR.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only on ACTION_UP, so one Enter or Search press runs one search rather
                // than one for the down event and one for the up event. Returning true consumes
                // the key.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {

                    TempData.isBarcode = false;
                    gotoSearch();
                    return true;
                }
                return false;
            }
        });

        layHeadOffice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch picker opens only when the login result's BID is "0". For any other
                // value the header tap does nothing.
                String EBID = MySession.getLoginResultKey(getApplicationContext(), "BID");
                if (EBID.equals("0")) {
                    startActivityForResult(new Intent(Home.this, BranchList.class), RequestCodeBranch);
                }
            }
        });
        layYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Home.this, YearList.class), RequestCodeYear);
            }
        });
        layLREntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tile checks the add permission for its own page key before opening its
                // screen, and shows the same denial toast when the check fails.
                if (MySession.isAddPage(getApplicationContext(), "lrentry")) {
                    MyIntent.Goto(Home.this, LREntry_Main.class);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                }
            }
        });

        laySummeryReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home.this, Summery.class);
            }
        });
        layMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MySession.isAddPage(getApplicationContext(), "memo")) {
                    MyIntent.Goto(Home.this, Memo.class);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                }
            }
        });
        layDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MySession.isAddPage(getApplicationContext(), "deliverylr")) {
                    MyIntent.Goto(Home.this, LR_Delivery.class);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                }
            }
        });
        layFullLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MySession.isAddPage(getApplicationContext(), "materialbooking")) {
                    MyIntent.Goto(Home.this, FullLoadMain.class);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                }
            }
        });


        layTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both static fund flags on BankCash. Voucher screens opened from this
                // dialog then do not keep the fund mode set earlier by FundDialog.
                BankCash.isFundTransfer = false;
                BankCash.isFundReceived = false;
                BankCashTypeDialog cdd = new BankCashTypeDialog(Home.this);
                // A transparent window background lets the dialog layout's own shape show, with no
                // default frame behind it.
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                cdd.setCanceledOnTouchOutside(false);
                cdd.show();
            }
        });
        layFund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FundDialog cdd = new FundDialog(Home.this);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                cdd.setCanceledOnTouchOutside(false);
                cdd.show();
            }
        });


        // Creates one instance of each task before anything can call cancel on the fields. Only
        // the data task is started at once, and the login task only under the check below.
        firsDataAsyncTask = new FirsDataAsyncTask();
        dataAsyncTask = new DataAsyncTask();
        branchDataAsyncTask = new BranchDataAsyncTask();
        onlineLoginAsyncTask = new OnlineLoginAsyncTask();
        // Starts the list fetch. Its onPostExecute starts the counter load, which is how the first
        // screen gets its counts.
        dataAsyncTask();

        // Login refresh runs only when online and when the screen-lock flag is set, meaning the
        // user stays logged in between launches.
        if (cn.isConnectingToInternet()) {
            if (MySession.IsScreenLock(getApplicationContext())) {
                callLoginAsyncTask();

            }
        }
        callFeatureDialog();
    }


    /**
     * Searches for an LR number. With the "fasttrack" permission and non-empty text, it stores the
     * text in TempData.strLRTrack for LRTrack to read and clears the box. Empty text puts an error
     * on the field instead.
     */
    public void gotoSearch() {

        if (MySession.isEnablePage(getApplicationContext(), "fasttrack")) {
            String strLR = edSearchLR.getText().toString();
            if (!strLR.equals("")) {
                TempData.strLRTrack = strLR;
                edSearchLR.setText("");
                MyIntent.Goto(Home.this, LRTrack.class);
            } else {
                edSearchLR.requestFocus();
                edSearchLR.setError("Please Enter Your LR Number");

            }
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
        }


    }

    /**
     * Asks the system recognizer for free-form speech in the device locale. Devices with no
     * recognizer throw ActivityNotFoundException, which becomes a toast. The spoken text comes
     * back in onActivityResult under REQ_CODE_SPEECH_INPUT.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hello, Speak Your LR Number");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            ToastMsg.mToastMsg(getApplicationContext(), "Speech Input Not Supported On This Device", Toast.LENGTH_LONG);
        }
    }

    /**
     * Dispatches on the request code. A result other than RESULT_OK is ignored for every code, so
     * cancelling any picker leaves the session and views unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeBarcode && resultCode == RESULT_OK) {
            String strBarcode = data.getStringExtra("barcode");
            edSearchLR.setText(strBarcode);
            // Checks the field's text after setting it, so an empty scan shows a toast rather than
            // starting a search for nothing.
            if (edSearchLR.getText().toString().equals("")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Barcode Not Scanned Properly", Toast.LENGTH_LONG);
            } else {
                gotoSearch();
            }
        } else if (requestCode == RequestCodeImagePicked && resultCode == RESULT_OK) {
            // A picked image path is only logged and is not used further on this screen.
            String sImage = data.getStringExtra("path");
            Log.e("sImage", "sImage-" + sImage);

        } else if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == RESULT_OK) {

            ArrayList<String> result = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Takes the first recognition result and removes spaces, so "12 34" becomes "1234".
            // Text that is not an int, such as "twelve", fails the parse and leaves iNum at 0.
            String strDText = ("" + result.get(0)).replaceAll(" ", "");
            int iNum = 0;
            try {
                iNum = Integer.parseInt(strDText);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Only a positive number is put in the box. For example, "0123" is shown as 123, and 0
            // or a failed parse clears the box, which leads to the toast below.
            if (iNum > 0) {
                edSearchLR.setText(iNum + "");
            } else {
                edSearchLR.setText("");

            }
            if (edSearchLR.getText().toString().equals("")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Please Speak LR Number Properly.", Toast.LENGTH_LONG);
            } else {
                gotoSearch();
            }

        } else if (requestCode == RequestCodeBranch && resultCode == RESULT_OK) {
            // Stores the chosen branch and its city in MySession, shows the name at once, then
            // reloads report, branch and voucher setup for the new branch ID.
            String BranchName = data.getStringExtra(BranchList.Key_BranchName);
            String BID = data.getStringExtra(BranchList.Key_BID);
            String CityId = data.getStringExtra(BranchList.Key_CityId);
            String CityName = data.getStringExtra(BranchList.Key_CityName);
            MySession.setBranchID(getApplicationContext(), BID);
            MySession.setBranchName(getApplicationContext(), BranchName);
            MySession.setCityID(getApplicationContext(), CityId);
            MySession.setCityName(getApplicationContext(), CityName);
            txtHeadOffice.setText(BranchName);
            callBranchDataAsyncTask();


        } else if (requestCode == RequestCodeYear && resultCode == RESULT_OK) {
            // Stores all five year values, shows the description read back from MySession, then
            // reloads the counters, since their query carries the year ids.
            String sTFyrid = data.getStringExtra(YearList.Key_TFyrid);
            String sFyrid = data.getStringExtra(YearList.Key_Fyrid);
            String sFyrfrdt = data.getStringExtra(YearList.Key_Fyrfrdt);
            String sFyrtodt = data.getStringExtra(YearList.Key_Fyrtodt);
            String sDescr = data.getStringExtra(YearList.Key_Descr);
            MySession.setTFyrid(getApplicationContext(), sTFyrid);
            MySession.setFyrid(getApplicationContext(), sFyrid);
            MySession.setFyrfrdt(getApplicationContext(), sFyrfrdt);
            MySession.setFyrtodt(getApplicationContext(), sFyrtodt);
            MySession.setDescr(getApplicationContext(), sDescr);
            txtYear.setText(MySession.getDescr(getApplicationContext()));
            Log.e("Year", "-" + MySession.getFyrtodt(getApplicationContext()));

            callfirstDataAsyncTask();
        }
    }

    /**
     * Rebuilds the header from MySession: branch name, year description, company name, a six-line
     * address and the logo. Any text view that ends up empty is hidden.
     */
    public void setData() {

        txtHeadOffice.setText(MySession.getBranchName(getApplicationContext()));
        txtYear.setText(MySession.getDescr(getApplicationContext()));
        txtName.setText(MySession.getReportSetupResultKey(getApplicationContext(), "CompanyName"));

        String Line1 = MySession.getReportSetupResultKey(getApplicationContext(), "Line1");
        String Line2 = MySession.getReportSetupResultKey(getApplicationContext(), "Line2");
        String Line3 = MySession.getReportSetupResultKey(getApplicationContext(), "Line3");
        String Line4 = MySession.getReportSetupResultKey(getApplicationContext(), "Line4");
        String Line5 = MySession.getReportSetupResultKey(getApplicationContext(), "Line5");
        String Line6 = MySession.getReportSetupResultKey(getApplicationContext(), "Line6");

        // Joins the address lines. A newline is left out only while the text built so far is still
        // empty, so leading blank lines are dropped and later ones are kept. Lines "", "", "Road",
        // "City", "", "" give "Road\nCity\n\n".
        String s = Line1 + (Line1.equals("") ? Line2 : "\n" + Line2);
        s += s.equals("") ? Line3 : "\n" + Line3;
        s += s.equals("") ? Line4 : "\n" + Line4;
        s += s.equals("") ? Line5 : "\n" + Line5;
        s += s.equals("") ? Line6 : "\n" + Line6;
        txtAddress.setText(s);
        // Views with empty text are hidden and shown again once they have text, so calling this on
        // each onStart keeps visibility in step with the session values.
        if (txtAddress.getText().toString().equals("")) {
            txtAddress.setVisibility(View.GONE);
        } else {
            txtAddress.setVisibility(View.VISIBLE);
        }
        if (txtName.getText().toString().equals("")) {
            txtName.setVisibility(View.GONE);
        } else {
            txtName.setVisibility(View.VISIBLE);
        }
        if (txtHeadOffice.getText().toString().equals("")) {
            txtHeadOffice.setVisibility(View.GONE);
        } else {
            txtHeadOffice.setVisibility(View.VISIBLE);
        }
        if (txtYear.getText().toString().equals("")) {
            txtYear.setVisibility(View.GONE);
        } else {
            txtYear.setVisibility(View.VISIBLE);
        }

        String sImage = MySession.getReportSetupResultKey(getApplicationContext(), "ImagePath");
        // The logo URL is plain http, made of the access code, a dot, the data center, then the
        // stored image path. Picasso shows the bundled truck logo while loading and on failure.
        String AuthenticatedImagePath = "http://" + MySession.getAccessCode(getApplicationContext()) + "." + MySession.getDataCenter(getApplicationContext()) + sImage;
        Picasso.get().load(AuthenticatedImagePath).placeholder(R.drawable.turck_logo).error(R.drawable.turck_logo).into(imgLogo);

        Log.e("sImage", "-" + AuthenticatedImagePath);
    }

    /**
     * Shows the what's-new dialog only when MySession.getFeatureVersion returns true. Any later
     * change to that value happens outside this method.
     */
    public void callFeatureDialog() {
        boolean isFirstYes = MySession.getFeatureVersion(getApplicationContext());
        if (isFirstYes) {

            FeatureDialog cdd = new FeatureDialog(Home.this);
            cdd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            cdd.show();
        }
    }


    /**
     * Runs on every return to this screen, so the header picks up branch or year changes made
     * elsewhere. It also clears static selection flags and account picks that other screens leave
     * behind.
     */
    @Override
    public void onStart() {
        super.onStart();
        setData();
        TempData.isSelectDriver = false;
        TempData.isSelectTruck = false;

        TempData.isSelectCity = false;
        TempData.isSelectParty = false;

        SaveAccount.sSelectedAccountName = "";
        SaveAccount.accountType = 0;


        BankCash_List.typeBankCash = 0;

        // Online: the first start only sets isCallFirst, because the counters are already chained
        // from onCreate, and each later start reloads them.
        if (cn.isConnectingToInternet()) {
            if (isCallFirst) {
                callfirstDataAsyncTask();
            } else {
                isCallFirst = true;
            }


        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet", Toast.LENGTH_LONG);
            // Offline: the first time, the NoIntrnet screen is opened with no transition
            // animation. Every later offline start finishes Home instead.
            if (isIntenetPage) {
                isIntenetPage = false;
                MyIntent.Goto(Home.this, NoIntrnet.class);
                overridePendingTransition(0, 0);

            } else {
                finish();
                overridePendingTransition(0, 0);
            }

        }
    }


    /**
     * Loads today's three dashboard counts. Each block sends the same parameters, differing only
     * in Type (LRD, FullLoadD, deliveryd), with today as both StartDate and EndDate. A count stays
     * "00" when its response has no ECOUNT array or fails to parse.
     */
    private class FirsDataAsyncTask extends AsyncTask<Void, Void, Void> {

        String sLR = "00";
        String sDelivery = "00";
        String sFulllload = "00";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                // TFyrid is sent only when MySession.isTFyrid returns true. Fyrid is always sent.
                if (MySession.isTFyrid(getApplicationContext())) {
                    Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Para.add(OB.SetData("StartDate", ConvertDate.getDateToYMD(new Date())));
                Para.add(OB.SetData("EndDate", ConvertDate.getDateToYMD(new Date())));
                Para.add(OB.SetData("Type", "LRD"));
                Log.e("LRD Para", "-" + Para.toString());
                String LRDResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_Analysis");

                Log.e("LRD Result", "-" + LRDResult);

                JSONObject jsonObjEResult = new JSONObject(LRDResult);
                if (jsonObjEResult.has("ECOUNT")) {
                    JSONArray jsonArrayObjECount = jsonObjEResult.getJSONArray("ECOUNT");
                    // Each row overwrites sLR, so with several ECOUNT rows the TotalItem of the
                    // last row is the one shown.
                    for (int i = 0; i < jsonArrayObjECount.length(); i++) {
                        JSONObject jsonObjECount = jsonArrayObjECount.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        sLR = jsonObjECount.getString("TotalItem");
                        Log.e("LRD", "-" + sLR);


                    }

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Para.add(OB.SetData("StartDate", ConvertDate.getDateToYMD(new Date())));
                Para.add(OB.SetData("EndDate", ConvertDate.getDateToYMD(new Date())));
                Para.add(OB.SetData("Type", "FullLoadD"));
                Log.e("FullLoadD Para", "-" + Para.toString());
                String FullLoadDResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_Analysis");

                Log.e("FullLoadD Result", "-" + FullLoadDResult);

                JSONObject jsonObjEResult = new JSONObject(FullLoadDResult);
                if (jsonObjEResult.has("ECOUNT")) {
                    JSONArray jsonArrayObjECount = jsonObjEResult.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArrayObjECount.length(); i++) {
                        JSONObject jsonObjECount = jsonArrayObjECount.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        sFulllload = jsonObjECount.getString("TotalItem");
                        Log.e("FullLoadD", "-" + sFulllload);


                    }

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                Para.add(OB.SetData("StartDate", ConvertDate.getDateToYMD(new Date())));
                Para.add(OB.SetData("EndDate", ConvertDate.getDateToYMD(new Date())));
                Para.add(OB.SetData("Type", "deliveryd"));
                Log.e("deliveryd Para", "-" + Para.toString());
                String deliverydResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_Analysis");


                Log.e("deliveryd Result", "-" + deliverydResult);

                JSONObject jsonObjEResult = new JSONObject(deliverydResult);
                if (jsonObjEResult.has("ECOUNT")) {
                    JSONArray jsonArrayObjECount = jsonObjEResult.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArrayObjECount.length(); i++) {
                        JSONObject jsonObjECount = jsonArrayObjECount.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The delivery count is read from NoOfItem, while the other two counts
                        // read TotalItem.
                        sDelivery = jsonObjECount.getString("NoOfItem");
                        Log.e("deliveryd", "-" + sDelivery);


                    }

                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            return null;
        }

        /**
         * Runs on the UI thread after all three requests, so the three counters are updated
         * together.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            txtLRCount.setText(sLR);
            txtFullLoadCount.setText(sFulllload);
            txtDeliveryCount.setText(sDelivery);


        }
    }

    /**
     * Cancels the previous counter task and starts a new one, since an AsyncTask instance can be
     * executed only once. A cancelled task does not reach onPostExecute, so an older load cannot
     * overwrite newer counts.
     */
    public void callfirstDataAsyncTask() {
        if (!firsDataAsyncTask.isCancelled()) {
            firsDataAsyncTask.cancel(true);
        }
        MyAsync.callAsync(firsDataAsyncTask = new FirsDataAsyncTask());

    }

    /**
     * Reloads report, branch and voucher setup for the branch ID just stored by the branch picker,
     * while a non-cancellable progress dialog blocks the screen. The three requests run one after
     * another, each in its own try.
     */
    private class BranchDataAsyncTask extends AsyncTask<Void, Void, Void> {
        String RBranch = "";
        String RVouSetup = "";
        String RReportSetup = "";
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(Home.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                RReportSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_ReportSetup");

                Log.e("ReportSetup Result", "-" + RReportSetup);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                RBranch = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_BranchSetup");

                Log.e("Branch Result", "-" + RBranch);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                RVouSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_VouSetup");

                Log.e("VouSetup Result", "-" + RVouSetup);
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Dismissing is wrapped in a try because the dialog's window may already be gone
                // when the task finishes.
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a non-empty result overwrites the stored setup, so a failed request keeps the
            // previous branch's values. Any empty result also triggers the error toast below.
            if (!RReportSetup.equals("")) {
                MySession.setReportSetupResult(getApplicationContext(), RReportSetup);
            }
            if (!RBranch.equals("")) {
                MySession.setBranchSetupResult(getApplicationContext(), RBranch);
            }
            if (!RVouSetup.equals("")) {
                MySession.setVouSetupResult(getApplicationContext(), RVouSetup);
            }
            if (RReportSetup.equals("") || RBranch.equals("") || RVouSetup.equals("")) {
                ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }

        }
    }


    /**
     * Same cancel-then-replace pattern as callfirstDataAsyncTask, applied to the branch setup
     * task.
     */
    public void callBranchDataAsyncTask() {
        if (!branchDataAsyncTask.isCancelled()) {
            branchDataAsyncTask.cancel(true);
        }
        MyAsync.callAsync(branchDataAsyncTask = new BranchDataAsyncTask());

    }

    /**
     * Same cancel-then-replace pattern, for the party and bank/cash list task.
     */
    public void dataAsyncTask() {
        if (!dataAsyncTask.isCancelled()) {
            dataAsyncTask.cancel(true);
        }
        MyAsync.callAsync(dataAsyncTask = new DataAsyncTask());

    }

    /**
     * Cancels every task so none keeps working for a destroyed screen. It also dismisses the
     * branch progress dialog, whose window belongs to this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsyncTask.isCancelled()) {
            dataAsyncTask.cancel(true);
        }
        if (!firsDataAsyncTask.isCancelled()) {
            firsDataAsyncTask.cancel(true);
        }
        if (!onlineLoginAsyncTask.isCancelled()) {
            onlineLoginAsyncTask.cancel(true);
        }
        if (!branchDataAsyncTask.isCancelled()) {
            branchDataAsyncTask.cancel(true);
        }
        if (branchDataAsyncTask.proggressDialog != null && branchDataAsyncTask.proggressDialog.isShowing()) {
            branchDataAsyncTask.proggressDialog.dismiss();
        }
    }

    /**
     * Fetches the party list and the bank/cash list with the "party" and "BankCash" QueryName
     * values. Each list is stored only when the response contains its key field, then the counter
     * load is chained.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                List Para = new ArrayList<>();
                Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                String ClientsResult = "";
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    Para.add(OB.SetData("Type", ""));
                    Para.add(OB.SetData("QueryName", "party"));
                    ClientsResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_MyQuery");

                    Log.e("Clients Result", "-" + ClientsResult);
                    // The key test works as the validity check: an empty or error response does
                    // not replace the party list already stored in MySession.
                    if (ClientsResult.contains(Clients_List.Key_AccountName)) {
                        MySession.setClientsList(getApplicationContext(), ClientsResult);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    Para.add(OB.SetData("Type", ""));
                    Para.add(OB.SetData("QueryName", "BankCash"));
                    String BankCashResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_MyQuery");

                    Log.e("BankCash Result", "-" + BankCashResult);
                    if (BankCashResult.contains(BankCash_List.Key_AccountId)) {
                        MySession.setBankCash(getApplicationContext(), BankCashResult);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Counters load only after both lists are fetched. This chain is the first counter
            // load after onCreate, which is why onStart skips its first reload.
            callfirstDataAsyncTask();

        }
    }

    /**
     * Menu of six voucher types. Each row checks its own add permission and opens BankCash with T
     * set from 0 to 5 in row order, with the same DB and CL extras. The dialog closes after any
     * click, including a denied one.
     */
    public class BankCashTypeDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity c;
        LinearLayout layBankPayment, layBankReceipt, layCashPayment, layCashReceipt, layContra,
                layGeneral, LineBankPayment, LineContra;

        public BankCashTypeDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.bank_cash_select_dialog);
            layBankPayment = findViewById(R.id.layBankPayment);
            layBankReceipt = findViewById(R.id.layBankReceipt);
            layCashPayment = findViewById(R.id.layCashPayment);
            layCashReceipt = findViewById(R.id.layCashReceipt);
            layContra = findViewById(R.id.layContra);
            layGeneral = findViewById(R.id.layGeneral);
            LineBankPayment = findViewById(R.id.LineBankPayment);
            LineContra = findViewById(R.id.LineContra);

            layBankPayment.setOnClickListener(this);
            layBankReceipt.setOnClickListener(this);
            layCashPayment.setOnClickListener(this);
            layCashReceipt.setOnClickListener(this);
            layContra.setOnClickListener(this);
            layGeneral.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layBankPayment:
                    if (MySession.isAddPage(getApplicationContext(), "bankpayment")) {
                        Intent intent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle extras = new Bundle();
                        extras.putInt("T", 0);
                        extras.putString("DB", "");
                        extras.putString("CL", "1");
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);

                    }
                    break;

                case R.id.layBankReceipt:
                    if (MySession.isAddPage(getApplicationContext(), "bankreceipt")) {

                        Intent intent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle extras = new Bundle();
                        extras.putInt("T", 1);
                        extras.putString("DB", "");
                        extras.putString("CL", "1");
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);

                    }

                    break;

                case R.id.layCashPayment:
                    if (MySession.isAddPage(getApplicationContext(), "cashpayment")) {


                        Intent intent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle extras = new Bundle();
                        extras.putInt("T", 2);
                        extras.putString("DB", "");
                        extras.putString("CL", "1");
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);

                    }

                    break;

                case R.id.layCashReceipt:
                    if (MySession.isAddPage(getApplicationContext(), "cashreceipt")) {


                        Intent intent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle extras = new Bundle();
                        extras.putInt("T", 3);
                        extras.putString("DB", "");
                        extras.putString("CL", "1");
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);

                    }
                    break;

                case R.id.layContra:
                    if (MySession.isAddPage(getApplicationContext(), "contra")) {

                        Intent intent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle extras = new Bundle();
                        extras.putInt("T", 4);
                        extras.putString("DB", "");
                        extras.putString("CL", "1");
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);

                    }
                    break;

                case R.id.layGeneral:
                    if (MySession.isAddPage(getApplicationContext(), "journalvou")) {

                        Intent intent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle extras = new Bundle();
                        extras.putInt("T", 5);
                        extras.putString("DB", "");
                        extras.putString("CL", "1");
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);

                    }
                    break;

            }
            // Dismisses after every click, whatever the row and whether access was denied.
            dismiss();
        }


    }

    /**
     * Two-choice fund menu that closes itself first. Fund received sets isFundReceived and opens
     * FundRecieved_List. Fund transfer sets isFundTransfer and opens BankCash with T 0, so both
     * static flags are set before the next screen starts.
     */
    public class FundDialog extends Dialog implements android.view.View.OnClickListener {

        public Activity c;
        LinearLayout layFundReceived, layFundTransaction;

        public FundDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.fund_select_dialog);
            layFundReceived = findViewById(R.id.layFundReceived);
            layFundTransaction = findViewById(R.id.layFundTransaction);
            layFundReceived.setOnClickListener(this);
            layFundTransaction.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layFundReceived:
                    dismiss();
                    if (MySession.isAddPage(getApplicationContext(), "fundreceive")) {
                        BankCash.isFundTransfer = false;
                        BankCash.isFundReceived = true;
                        MyIntent.Goto(Home.this, FundRecieved_List.class);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);

                    }
                    break;
                case R.id.layFundTransaction:
                    dismiss();
                    if (MySession.isAddPage(getApplicationContext(), "fundtransfer")) {
                        BankCash.isFundTransfer = true;
                        BankCash.isFundReceived = false;
                        Intent intent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle extras = new Bundle();
                        extras.putInt("T", 0);
                        extras.putString("DB", "");
                        extras.putString("CL", "1");
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);

                    }
                    break;
                default:
                    break;
            }

        }


    }


    /**
     * What's-new dialog that shows the installed version name and the text of R.string.strNew.
     * Only the OK row closes it.
     */
    public class FeatureDialog extends Dialog {


        public Activity c;
        LinearLayout layOk;
        TextView txtDVersion;
        TextView txtDDetails;

        public FeatureDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.whats_new_dialog);
            layOk = findViewById(R.id.layOk);
            txtDVersion = findViewById(R.id.txtDVersion);
            txtDDetails = findViewById(R.id.txtDDetails);
            String mVersion = "";
            try {
                // If the package lookup fails, the version stays empty and the label shows "App
                // Version: " with no number.
                mVersion = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            txtDVersion.setText("App Version: " + mVersion);
            String NewFeature = getApplicationContext().getString(R.string.strNew);
            txtDDetails.setText(NewFeature);
            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }


    }


    /**
     * Refreshes the login in the background. It resolves a device id, fetches the user record,
     * logs in with the stored user name and password, and reads the branch, user and role ids from
     * the login row. Only when that row exists does it fetch the setup and master lists.
     * onPostExecute then weighs the remote version number and the active-user check to either
     * commit the results or leave the screen.
     */
    private class OnlineLoginAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        boolean isOk = false;
        String AndroidBID = "", UID = "", RID = "";
        int sVersion = 0;
        String RLogin = "";
        String RPageOperation = "";
        String RBranch = "";
        String RReportSetup = "";
        String RSetup = "";
        String RVouSetup = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            List Para;
            try {
                Para = new ArrayList<>();
                String sAndroidId = MySession.getGetUsertKey(getApplicationContext(), "AndroidId") + "";
                // A missing key turns into the text "null" through the + "" concatenation, so both
                // "" and "null" fall back to the id from GetDetails.getUID.
                if (sAndroidId.equals("") || sAndroidId.toLowerCase().equals("null")) {
                    sAndroidId = GetDetails.getUID(getApplicationContext());

                }

                Para.add(OB.SetData("AndroidId", sAndroidId));
                Log.e("GetUser Para", "-" + Para.toString());

                String GetUserResult = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", Para.toString(), "storeA_GetUser", "https://www.ledger-host.example");
                Log.e("GetUser Result", "-" + GetUserResult);
                // The user record is stored only when the response contains IsActive, so a failed
                // call keeps the earlier record.
                if (GetUserResult.contains("IsActive")) {
                    MySession.setGetUser(getApplicationContext(), GetUserResult);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            String UserName = MySession.getLoginUserName(getApplicationContext());
            String Password = MySession.getLoginPassword(getApplicationContext());

            Para = new ArrayList<>();
            Para.add(OB.SetData("UserName", UserName));
            Para.add(OB.SetData("Password", Password));
            RLogin = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "storeLoginUser");
            Log.e("Myyy Loggg", "-" + RLogin);
            try {
                String sURL = URLString.addReport(UserName, MySession.getAccessCode(getApplicationContext()), MySession.getDataCenter(getApplicationContext()));
                GetDataFromUrl.GetData(sURL);

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject jsonObjEResult = new JSONObject(RLogin);
                if (jsonObjEResult.has("ECOUNT")) {
                    JSONArray jsonArrayObjECount = jsonObjEResult.getJSONArray("ECOUNT");
                    for (int i = 0; i < jsonArrayObjECount.length(); i++) {
                        // isOk becomes true only when ECOUNT has at least one row. An empty array
                        // or a parse failure leaves it false, and onPostExecute then sends the
                        // user to AddCompany.
                        isOk = true;
                        JSONObject jsonObjECount = jsonArrayObjECount.getJSONObject(i);
                        AndroidBID = "" + jsonObjECount.getString("AndroidBID");
                        UID = "" + jsonObjECount.getString("UID");
                        RID = "" + jsonObjECount.getString("RID");


                        // Falls back to FirstBID when AndroidBID is "", "null" or "0". If the
                        // fallback is still "null" or "0", the branch id becomes "". For example,
                        // "0" with FirstBID "5" gives "5".
                        if (AndroidBID.equals("") || AndroidBID.toLowerCase().equals("null") || AndroidBID.equals("0")) {
                            AndroidBID = jsonObjECount.getString("FirstBID");
                        }

                        if (AndroidBID.toLowerCase().equals("null") || AndroidBID.toLowerCase().equals("0")) {
                            AndroidBID = "";
                        }
                        try {
                            String Fyrid = "" + MySession.getFyrid(getApplicationContext());
                            // Year values come from the login row only when no Fyrid is stored
                            // yet, so a year the user picked earlier is kept.
                            if (Fyrid.equals("") || Fyrid.toLowerCase().equals("null")) {
                                Fyrid = "" + jsonObjECount.getString("Fyrid");
                                String TFyrid = "" + jsonObjECount.getString("TFyrid");

                                String Fyrfrdt = "" + jsonObjECount.getString("Fyrfrdt");
                                String Fyrtodt = "" + jsonObjECount.getString("Fyrtodt");
                                String Descr = "" + jsonObjECount.getString("Descr");

                                MySession.setFyrid(getApplicationContext(), Fyrid);
                                MySession.setTFyrid(getApplicationContext(), TFyrid);
                                MySession.setDescr(getApplicationContext(), Descr);
                                MySession.setFyrfrdt(getApplicationContext(), Fyrfrdt);
                                MySession.setFyrtodt(getApplicationContext(), Fyrtodt);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (isOk) {
                try {
                    Para = new ArrayList<>();
                    // Page operations are loaded by the role id from the login row. The report,
                    // branch and voucher setup that follow use the resolved AndroidBID.
                    Para.add(OB.SetData("RID", RID));
                    RPageOperation = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_PageOperation");
                    Log.e("RPageOperation", "-" + RPageOperation);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", AndroidBID));
                    RReportSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_ReportSetup");
                    Log.e("ReportSetup Result", "-" + RReportSetup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", AndroidBID));
                    RBranch = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_BranchSetup");

                    Log.e("Branch Result", "-" + RBranch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    // Setup is requested with an empty parameter string, unlike every other call
                    // here.
                    RSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "sqlspA_setup");

                    Log.e("setup Result", "-" + RSetup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", AndroidBID));
                    RVouSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_VouSetup");
                    Log.e("VouSetup Result", "-" + RVouSetup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", AndroidBID));
                    Para.add(OB.SetData("UID", UID));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    Para.add(OB.SetData("Type", ""));
                    Para.add(OB.SetData("QueryName", "lrtype"));
                    Log.e("LRTypeResult Para", "-" + Para.toString());
                    String LRTypeResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_MyQuery");

                    Log.e("LRTypeResult", "-" + LRTypeResult);
                    if (LRTypeResult.contains("LrTypeId")) {
                        MySession.setLRTypeResult(getApplicationContext(), LRTypeResult);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", AndroidBID));
                    Para.add(OB.SetData("UID", UID));
                    Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    String sResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_LoadTaxGroupMaster");
                    Log.e("TaxGroup Result", "-" + sResult);
                    if (sResult.contains("TaxGroupId")) {
                        MySession.setTaxGroupMaster(getApplicationContext(), sResult);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    // City and center lists use the BID and UID already in MySession, while the
                    // lrtype, tax group, branch and print format queries use the ids from the
                    // login row.
                    Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    Para.add(OB.SetData("Type", ""));
                    Para.add(OB.SetData("QueryName", "city"));
                    String CityResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_MyQuery");

                    Log.e("City Result", "-" + CityResult);
                    if (CityResult.contains(City_List.Key_city)) {
                        MySession.setCityList(getApplicationContext(), CityResult);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    Para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    Para.add(OB.SetData("Type", ""));
                    Para.add(OB.SetData("QueryName", "center"));
                    String CenterResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_MyQuery");

                    Log.e("Center Result", "-" + CenterResult);
                    if (CenterResult.contains(CenterList.Key_CenterId)) {
                        MySession.setCenterList(getApplicationContext(), CenterResult);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("UID", UID));
                    String MenuResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_MyMenu");

                    Log.e("Menu Result", "-" + MenuResult);
                    if (MenuResult.contains("Header")) {
                        MySession.setMenu(getApplicationContext(), MenuResult);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {

                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", AndroidBID));
                    Para.add(OB.SetData("UID", UID));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        Para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    Para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    Para.add(OB.SetData("Type", ""));
                    Para.add(OB.SetData("QueryName", "branch"));
                    String BranchResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_MyQuery");

                    Log.e("Branch Result", "-" + BranchResult);
                    if (BranchResult.contains(BranchList.Key_BID)) {
                        MySession.setBranchList(getApplicationContext(), BranchResult);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Para = new ArrayList<>();
                    Para.add(OB.SetData("BID", AndroidBID));
                    Para.add(OB.SetData("UID", UID));

                    String PrintFormatsResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", Para.toString(), "sqlspA_PrintFormats");

                    Log.e("PrintFormats Result", "-" + PrintFormatsResult);

                    // Print formats are stored whatever the response. Every other list here is
                    // stored only when it contains its key field.
                    MySession.setPrintFormats(getApplicationContext(), PrintFormatsResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The version text is fetched whether or not the login succeeded. All whitespace is
            // stripped, so "42\r\n" becomes "42" and parses to 42. Text that does not parse leaves
            // sVersion at 0.
            String mVersionUpdate = GetDataFromUrl.GetData("https://www.ledger-host.example/ver.txt");
            try {
                mVersionUpdate = mVersionUpdate.replaceAll("\\s+", "");
                mVersionUpdate = mVersionUpdate.replaceAll("[\n\r]", "");
                mVersionUpdate = mVersionUpdate.replaceAll(" ", "");
                mVersionUpdate = mVersionUpdate.replaceAll("\r", "");
            } catch (Exception e) {
                e.printStackTrace();

            }

            try {
                sVersion = Integer.parseInt(mVersionUpdate);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            return null;
        }

        /**
         * Compares the remote version number with the installed versionCode. For example, remote
         * 42 and installed 41 gives the update prompt, while 41 and 41 continues to the login
         * checks. A remote value of 0 is never above the installed code.
         */
        @Override
        protected void onPostExecute(Void aVoid) {


            int mVersion = 0;
            try {
                mVersion = getApplicationContext().getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("sVersion", "-" + sVersion);
            Log.e("mVersion", "-" + mVersion);
            if (sVersion <= mVersion) {
                if (isOk) {
                    // Results are committed only when the login row existed and
                    // MySession.isActiveUser passes. Otherwise the screen lock is cleared and the
                    // user goes back to AddCompany.
                    if (MySession.isActiveUser(getApplicationContext())) {
                        MySession.setLoginResult(getApplicationContext(), RLogin);
                        MySession.setReportSetupResult(getApplicationContext(), RReportSetup);
                        MySession.setBranchSetupResult(getApplicationContext(), RBranch);
                        MySession.setSetupResult(getApplicationContext(), RSetup);
                        MySession.setVouSetupResult(getApplicationContext(), RVouSetup);
                        MySession.setPageOperation(getApplicationContext(), RPageOperation);
                        // The branch ID is reset from the login's BID, then the stored branch list
                        // is scanned for the row with that BID, and its name is stored. The loop
                        // stops at the first match.
                        MySession.setBranchID(getApplicationContext(), MySession.getBIDLogin(getApplicationContext()));

                        try {
                            JSONObject jsonObjEResult = new JSONObject(MySession.getBranchList(getApplicationContext()));
                            String BID = MySession.getBID(getApplicationContext());
                            if (jsonObjEResult.has("ECOUNT")) {
                                JSONArray jsonArrayObjECount = jsonObjEResult.getJSONArray("ECOUNT");
                                for (int i = 0; i < jsonArrayObjECount.length(); i++) {
                                    JSONObject jsonObjECount = jsonArrayObjECount.getJSONObject(i);
                                    String CurBID = jsonObjECount.getString(BranchList.Key_BID);
                                    if (BID.equals(CurBID)) {
                                        String BranchName = jsonObjECount.getString(BranchList.Key_BranchName);
                                        MySession.setBranchName(getApplicationContext(), BranchName);

                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        MySession.setScreenLock(getApplicationContext(), "0");
                        MyIntent.Goto(Home.this, AddCompany.class);
                        finish();
                    }
                } else {
                    MySession.setScreenLock(getApplicationContext(), "0");
                    MyIntent.Goto(Home.this, AddCompany.class);
                    finish();
                }
            } else {

                AlertDialog.Builder adb = new AlertDialog.Builder(Home.this);
                adb.setTitle("Do you want to Update App?");
                adb.setMessage("You have install old version of app, Please update app from play store.");
                // Not cancellable, so the user has to choose. Both buttons finish Home, so an
                // outdated install cannot go on using this screen.
                adb.setCancelable(false);

                //Positive click
                adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = getPackageName();
                        try {
                            // Tries the market scheme first. When no app handles it,
                            // ActivityNotFoundException falls through to the web store page for
                            // the same package name.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);

                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        finish();
                        dialog.dismiss();
                    }
                });
                //negative click
                adb.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });

                adb.show();


            }


        }
    }

    /**
     * Same cancel-then-replace pattern, for the online login task. It is called from onCreate only
     * when the device is online and the screen lock is set.
     */
    public void callLoginAsyncTask() {
        if (!onlineLoginAsyncTask.isCancelled()) {
            onlineLoginAsyncTask.cancel(true);
        }
        MyAsync.callAsync(onlineLoginAsyncTask = new OnlineLoginAsyncTask());

    }

}
