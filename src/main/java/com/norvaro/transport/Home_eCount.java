/*
 * Runs the home dashboard of a transport and accounting app. onCreate wires the tiles, search,
 * barcode and voice inputs. It then starts a background chain: DataAsyncTask caches the account
 * lists, and its onPostExecute starts FirsDataAsyncTask for today's order, challan and invoice
 * counts. When the screen lock is set and the device is online, OnlineLoginAsyncTask repeats the
 * login and refreshes setup data in MySession, or sends the user back to AddCompany or to an
 * update prompt. Choosing a branch or a year writes MySession and refetches, and onStart redraws
 * the header from MySession each time the screen becomes visible.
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
import android.graphics.Color;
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
import com.google.android.gms.ads.AdView;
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
 * The activity owns one instance of each AsyncTask subclass and replaces it through the call*
 * helpers, because an AsyncTask can be executed only once. Static flags in TempData, DrawerAction,
 * BankCash and SaveAccount are read and written here as shared state between screens.
 */
public class Home_eCount extends AppCompatActivity {

    ImageView imgSearch, imgMic, imgBarcode,imgLogo;
    TextView txtTitle, txtHeadOffice, txtYear, txtName, txtAddress;
    LinearLayout layHeadOffice, layYear, layReceivable, layTransaction, layChallan, laySummeryReport, layStockStatement;
    RelativeLayout layOrder, layPurchaseInvoice, layInvoice;
    EditText edSearchLR;
    /**
     * Each task field is given an instance in onCreate before any helper or onDestroy reads
     * isCancelled() on it, so the helpers never see null.
     */
    FirsDataAsyncTask firsDataAsyncTask;
    DataAsyncTask dataAsyncTask;
    BranchDataAsyncTask branchDataAsyncTask;
    OnlineLoginAsyncTask onlineLoginAsyncTask;
    ConnectionDetector cn;
    /**
     * Request codes given to startActivityForResult; onActivityResult tells the results apart by
     * these values, so each must stay distinct from the others and from REQ_CODE_SPEECH_INPUT.
     */
    int RequestCodeImagePicked = 777, RequestCodeBranch = 1, RequestCodeYear = 2, RequestCodeBarcode = 12;
    private static final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Starts true, so the first offline onStart opens the NoIntrnet screen; after that, an offline
     * onStart finishes this activity instead.
     */
    boolean isIntenetPage = true;
    /**
     * Stays false until the first onStart, so that onStart skips the count refresh once, since the
     * DataAsyncTask chain started in onCreate already ends by running it.
     */
    boolean isCallFirst = false;
    /**
     * Window in milliseconds for the second back press: a press at t=0 shows the toast, and a
     * press before t=2000 exits.
     */
    private static final int TIME_DELAY = 2000;
    /**
     * Static, so the time of the last press is shared by every instance of this activity and lasts
     * as long as the process.
     */
    private static long back_pressed;

    @Override
    public void onBackPressed() {
        // When DrawerAction.isBack() returns false, the press does nothing here and the activity
        // stays open.
        if (DrawerAction.isBack()) {
            // Example: back_pressed=10000 and the current time is 11500; 12000 > 11500, so the
            // activity closes. At 12500 the toast is shown again and the timer restarts.
            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Tap Again To Exit.", Toast.LENGTH_LONG);
                back_pressed = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_ecount);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        MyAds.initialize(this);

        txtTitle = findViewById(R.id.txtTitle);
        AdView mAdView = findViewById(R.id.adView);
        MyAds.banner(this, mAdView);

        cn = new ConnectionDetector(getApplicationContext());
        // DrawerAction is given the decor view and this activity; onBackPressed later asks it
        // through isBack() whether a back press may close the screen.
        DrawerAction.Config(this.getWindow().getDecorView(), this);
        ImageView imgRight = findViewById(R.id.imgRight);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout asks for confirmation first; only "Yes" clears the lock flag and leaves
                // the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(Home_eCount.this);
                builder.setTitle("Logout").setMessage("Are You Sure Do You Want To Logout?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Setting the screen lock to "0" makes IsScreenLock false afterwards, so
                        // the logout button is hidden and onCreate skips the online login the next
                        // time.
                        MySession.setScreenLock(getApplicationContext(), "0");
                        // finish() after Goto takes this home screen off the back stack, so Back
                        // from AddCompany does not return to it.
                        MyIntent.Goto(Home_eCount.this, AddCompany.class);
                        finish();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // The logout button is shown only while the screen lock is set, the same condition that
        // starts the online login at the end of onCreate.
        if (MySession.IsScreenLock(getApplicationContext())) {
            imgRight.setVisibility(View.VISIBLE);
        } else {
            imgRight.setVisibility(View.GONE);
        }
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
        layOrder = findViewById(R.id.layOrder);
        layReceivable = findViewById(R.id.layReceivable);
        layPurchaseInvoice = findViewById(R.id.layPurchaseInvoice);
        layInvoice = findViewById(R.id.layInvoice);
        layTransaction = findViewById(R.id.layTransaction);
        layChallan = findViewById(R.id.layChallan);
        laySummeryReport = findViewById(R.id.laySummeryReport);
        layStockStatement = findViewById(R.id.layStockStatement);

        ImageView imgBuyNow = findViewById(R.id.imgBuyNow);
        // The buy button and its link to LicenseActivity appear only when the stored version code
        // is the string "0"; any other value hides the button.
        if (MySession.versionCode(getApplicationContext()).equals("0")) {
            imgBuyNow.setVisibility(View.VISIBLE);
            imgBuyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyIntent.Goto(Home_eCount.this, LicenseActivity.class);
                }
            });
        } else {
            imgBuyNow.setVisibility(View.GONE);
        }
        // Reset on each create so that a barcode flag left from an earlier scan is not carried
        // into a typed search.
        TempData.isBarcode = false;
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TempData.isBarcode = false;
                gotoSearch();
            }
        });
        imgBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set before the scanner opens and is not cleared on the result path,
                // so the search that follows a scan runs with isBarcode true; typed and spoken
                // searches set it back to false.
                TempData.isBarcode = true;
                // The field is cleared before scanning so that onActivityResult can tell an empty
                // scan result from old typed text.
                edSearchLR.setText("");
                startActivityForResult(new Intent(Home_eCount.this, BarcodeScaner.class), RequestCodeBarcode);
            }
        });
        imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TempData.isBarcode = false;
                // Voice search uses the same "fasttrack" right as gotoSearch; without it the
                // recognizer is not started at all.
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
                // Enter and the search key are handled only on key-up, so one press starts one
                // search.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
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
                // The branch picker opens only when the BID in the login result is "0"; for any
                // other value a tap on the branch tile does nothing.
                if (MySession.getLoginResultKey(getApplicationContext(), "BID").equals("0")) {
                    startActivityForResult(new Intent(Home_eCount.this, BranchList.class), RequestCodeBranch);
                }
            }
        });
        layYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Home_eCount.this, YearList.class), RequestCodeYear);
            }
        });
        laySummeryReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyIntent.Goto(Home_eCount.this, Summery.class);
            }
        });
        layReceivable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MySession.isEnablePage(getApplicationContext(), "receivable")) {
                    // Receivable reads its date range and branch from static fields in
                    // DrawerAction, so they are set to today and to the session branch just before
                    // it opens.
                    DrawerAction.startDate = new Date();
                    DrawerAction.endDate = new Date();
                    DrawerAction.BID = MySession.getBID(getApplicationContext());
                    DrawerAction.BranchName = MySession.getBranchName(getApplicationContext());
                    MyIntent.Goto(Home_eCount.this, Receivable.class);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                }
            }
        });
        layChallan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order_Page and Invoice_Page are each reached from two tiles, which differ only
                // in the "VCHID" string put in the bundle.
                Intent mIntent = new Intent(Home_eCount.this, Order_Page.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("VCHID", "15");
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });
        layOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(Home_eCount.this, Order_Page.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("VCHID", "16");
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });
        layPurchaseInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(Home_eCount.this, Invoice_Page.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("VCHID", "9");
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });
        layInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(Home_eCount.this, Invoice_Page.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("VCHID", "13");
                mIntent.putExtras(mBundle);
                startActivity(mIntent);
            }
        });
        layTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fund flags are cleared before the voucher-type dialog opens, so a BankCash
                // screen started from that dialog does not inherit a fund mode set by an earlier
                // screen.
                BankCash.isFundTransfer = false;
                BankCash.isFundReceived = false;
                BankCashTypeDialog bankCashTypeDialog = new BankCashTypeDialog(Home_eCount.this);
                // A transparent window background lets the dialog layout draw its own shape
                // without the default dialog frame behind it.
                bankCashTypeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                bankCashTypeDialog.setCanceledOnTouchOutside(false);
                bankCashTypeDialog.show();
            }
        });
        layStockStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MySession.isEnablePage(getApplicationContext(), "stockstatement")) {
                    MyIntent.Goto(Home_eCount.this, ProductLedger.class);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                }
            }
        });
        // Placeholder instances give the helpers and onDestroy a task to check and cancel; each
        // helper makes a fresh instance before starting one.
        firsDataAsyncTask = new FirsDataAsyncTask();
        dataAsyncTask = new DataAsyncTask();
        branchDataAsyncTask = new BranchDataAsyncTask();
        onlineLoginAsyncTask = new OnlineLoginAsyncTask();
        // Starts the account-list download, whose onPostExecute then starts the count task, so
        // both are queued without waiting for the login task.
        dataAsyncTask();
        // The online login repeats only for a locked session on a connected device, and it can end
        // by finishing this activity or by showing the update prompt.
        if (cn.isConnectingToInternet() && MySession.IsScreenLock(getApplicationContext())) {
            callLoginAsyncTask();
        }
        // The what's-new dialog is shown on create whenever MySession.getFeatureVersion returns
        // true.
        callFeatureDialog();
    }

    /**
     * Shared end point of typed, scanned and spoken searches: it checks the "fasttrack" right,
     * then moves the LR text from the field into TempData.strLRTrack and opens LRTrack.
     */
    public void gotoSearch() {
        if (MySession.isEnablePage(getApplicationContext(), "fasttrack")) {
            String searchLR = edSearchLR.getText().toString();
            // An empty field gets focus and an inline error, and nothing is stored or opened.
            if (!searchLR.equals("")) {
                // The value is passed through static TempData rather than an intent extra, so it
                // must be stored before LRTrack starts; the field is then cleared so that
                // returning here shows an empty search box.
                TempData.strLRTrack = searchLR;
                edSearchLR.setText("");
                MyIntent.Goto(Home_eCount.this, LRTrack.class);
            } else {
                edSearchLR.requestFocus();
                edSearchLR.setError("Please Enter Your LR Number");
            }
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
        }
    }

    /**
     * If no speech recognizer is installed, a toast says so.
     */
    private void startVoiceInput() {
        // Free-form model in the device locale; the result comes back to onActivityResult under
        // REQ_CODE_SPEECH_INPUT as a list of candidate strings.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch needs RESULT_OK, so a cancelled picker, scanner or recognizer leaves all
        // session values and fields unchanged.
        if (requestCode == RequestCodeBarcode && resultCode == RESULT_OK) {
            String sBarcode = data.getStringExtra("barcode");
            // If the "barcode" extra is absent, setText(null) leaves the field empty, and the
            // check below shows the scan toast instead of searching.
            edSearchLR.setText(sBarcode);
            if (edSearchLR.getText().toString().equals("")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Barcode Not Scanned Properly", Toast.LENGTH_LONG);
            } else {
                gotoSearch();
            }
        } else if (requestCode == RequestCodeImagePicked && resultCode == RESULT_OK) {
            // A picked image path is only logged; nothing else in this screen uses it.
            Log.e("sImage", "sImage-" + data.getStringExtra("path"));
        } else if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Only the first candidate, which the recognizer ranks best, is used; the other
            // candidates are ignored.
            String sLR = result.get(0);
            sLR = sLR + "";
            // Removing spaces lets a number read out in groups parse: "12 34" becomes "1234".
            sLR = sLR.replaceAll(" ", "");
            int iLR = 0;
            // Words, letters, or a value past Integer.MAX_VALUE throw NumberFormatException, which
            // is caught and leaves iLR at 0.
            try {
                iLR = Integer.parseInt(sLR);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Only a positive number is kept, written back without leading zeros ("0042" gives
            // 42); zero, negatives and failed parses clear the field, which leads to the retry
            // toast below.
            if (iLR > 0) {
                edSearchLR.setText(iLR + "");
            } else {
                edSearchLR.setText("");
            }
            if (edSearchLR.getText().toString().equals("")) {
                ToastMsg.mToastMsg(getApplicationContext(), "Please Speak LR Number Properly.", Toast.LENGTH_LONG);
            } else {
                gotoSearch();
            }
        } else if (requestCode == RequestCodeBranch && resultCode == RESULT_OK) {
            // The four BranchList extras are saved to MySession before the refetch, because
            // BranchDataAsyncTask reads the branch ID back from MySession.getBID.
            String desc = data.getStringExtra(BranchList.Key_BranchName);
            String sBID = data.getStringExtra(BranchList.Key_BID);
            String sCityId = data.getStringExtra(BranchList.Key_CityId);
            String sCityName = data.getStringExtra(BranchList.Key_CityName);
            MySession.setBranchID(getApplicationContext(), sBID);
            MySession.setBranchName(getApplicationContext(), desc);
            MySession.setCityID(getApplicationContext(), sCityId);
            MySession.setCityName(getApplicationContext(), sCityName);
            txtHeadOffice.setText(desc);
            // After a branch change, the report, branch and voucher setups are reloaded for the
            // new ID behind a progress dialog.
            callBranchDataAsyncTask();
        } else if (requestCode == RequestCodeYear && resultCode == RESULT_OK) {
            String sTFyrid = data.getStringExtra(YearList.Key_TFyrid);
            String sFyrid = data.getStringExtra(YearList.Key_Fyrid);
            String sFyrfrdt = data.getStringExtra(YearList.Key_Fyrfrdt);
            String sFyrtodt = data.getStringExtra(YearList.Key_Fyrtodt);
            String sDescr = data.getStringExtra(YearList.Key_Descr);
            // All five year values are saved before the recount, because FirsDataAsyncTask builds
            // its query from the session's Fyrid and TFyrid.
            MySession.setTFyrid(getApplicationContext(), sTFyrid);
            MySession.setFyrid(getApplicationContext(), sFyrid);
            MySession.setFyrfrdt(getApplicationContext(), sFyrfrdt);
            MySession.setFyrtodt(getApplicationContext(), sFyrtodt);
            MySession.setDescr(getApplicationContext(), sDescr);
            // The label is read back from the session rather than taken from sDescr, so it shows
            // what MySession actually stored.
            txtYear.setText(MySession.getDescr(getApplicationContext()));
            callfirstDataAsyncTask();
        }
    }

    /**
     * Fills the header from MySession and the stored report setup; it runs on every onStart, so
     * changes saved elsewhere show up when the screen becomes visible again.
     */
    public void setData() {
        txtHeadOffice.setText(MySession.getBranchName(getApplicationContext()));
        txtYear.setText(MySession.getDescr(getApplicationContext()));
        txtName.setText(MySession.getReportSetupResultKey(getApplicationContext(), "CompanyName"));
        String sAddress = MySession.getReportSetupResultKey(getApplicationContext(), "Line1");
        sAddress += sAddress.equals("") ? MySession.getReportSetupResultKey(getApplicationContext(), "Line2") : "\n" + MySession.getReportSetupResultKey(getApplicationContext(), "Line2");
        sAddress += sAddress.equals("") ? MySession.getReportSetupResultKey(getApplicationContext(), "Line3") : "\n" + MySession.getReportSetupResultKey(getApplicationContext(), "Line3");
        sAddress += sAddress.equals("") ? MySession.getReportSetupResultKey(getApplicationContext(), "Line4") : "\n" + MySession.getReportSetupResultKey(getApplicationContext(), "Line4");
        sAddress += sAddress.equals("") ? MySession.getReportSetupResultKey(getApplicationContext(), "Line5") : "\n" + MySession.getReportSetupResultKey(getApplicationContext(), "Line5");
        sAddress += sAddress.equals("") ? MySession.getReportSetupResultKey(getApplicationContext(), "Line6") : "\n" + MySession.getReportSetupResultKey(getApplicationContext(), "Line6");
        txtAddress.setText(sAddress);
        // Each empty field is hidden, and shown again once later data fills it.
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
        String strImage = MySession.getReportSetupResultKey(getApplicationContext(), "ImagePath");
        strImage = "http://" + MySession.getAccessCode(getApplicationContext()) + "." + MySession.getDataCenter(getApplicationContext()) + strImage;
        // Picasso loads the logo off the main thread and shows the bundled logo while loading and
        // when the load fails, so a bad or partial URL still leaves an image.
        Picasso.get().load(strImage).placeholder(R.drawable.turck_logo).error(R.drawable.turck_logo).into(imgLogo);
        Log.e("sImage", "-" + strImage);
    }

    /**
     * Shows the what's-new dialog; it is called only from onCreate.
     */
    public void callFeatureDialog() {
        if (MySession.getFeatureVersion(getApplicationContext())) {
            FeatureDialog featureDialog = new FeatureDialog(this);
            featureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            featureDialog.show();
        }
    }

    /**
     * Runs on first display and on every return from another screen, so it resets shared selection
     * state, redraws the header and checks connectivity each time.
     */
    @Override
    public void onStart() {
        super.onStart();
        setData();
        // These static selection flags and values in TempData, SaveAccount and BankCash_List are
        // reset to their defaults every time this screen becomes visible.
        TempData.isSelectDriver = false;
        TempData.isSelectTruck = false;
        TempData.isSelectCity = false;
        TempData.isSelectParty = false;
        SaveAccount.sSelectedAccountName = "";
        SaveAccount.accountType = 0;
        BankCash_List.typeBankCash = 0;
        if (cn.isConnectingToInternet()) {
            // The first onStart only sets the flag, because onCreate's chain already ends in
            // callfirstDataAsyncTask; later starts refresh the counts themselves.
            if (isCallFirst) {
                callfirstDataAsyncTask();
            } else {
                isCallFirst = true;
            }
        } else {
            ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet", Toast.LENGTH_LONG);
            // While offline, the first start opens NoIntrnet without animation. Any later offline
            // start finishes this activity, so coming back from that screen while still offline
            // closes the home screen.
            if (isIntenetPage) {
                isIntenetPage = false;
                MyIntent.Goto(Home_eCount.this, NoIntrnet.class);
                overridePendingTransition(0, 0);
            } else {
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Fetches today's order, challan and sales-invoice counts from sqlspA_Analysis in three
     * separate requests that differ only in the "Type" value.
     */
    private class FirsDataAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Each count stays "00" when its request fails or its response has no ECOUNT array.
         */
        String sOrder = "00";
        String sChallan = "00";
        String sInvoice = "00";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                // The parameter list carries BID, UID, TFyrid (only when MySession.isTFyrid is
                // true), Fyrid, today as both StartDate and EndDate, and the Type; it is sent as
                // the list's toString() text.
                List<String> mylist = new ArrayList<String>();
                mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mylist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    mylist.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mylist.add(OB.SetData("StartDate", ConvertDate.getDateToYMD(new Date())));
                mylist.add(OB.SetData("EndDate", ConvertDate.getDateToYMD(new Date())));
                mylist.add(OB.SetData("Type", "orderd"));
                Log.e("orderd Para", "-" + mylist.toString());
                String sOrderD = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_Analysis");
                Log.e("orderd Result", "-" + sOrderD);
                // A response that is not valid JSON throws JSONException; it is caught below, so
                // this count keeps its default and the next request still runs.
                JSONObject jsonMainObject = new JSONObject(sOrderD);
                if (jsonMainObject.has("ECOUNT")) {
                    JSONArray jsonMainArray = jsonMainObject.getJSONArray("ECOUNT");
                    // If ECOUNT has several rows, each pass overwrites the count, so the last
                    // row's NoOfItem is kept.
                    for (int x = 0; x < jsonMainArray.length(); x++) {
                        JSONObject jsonChildObject = jsonMainArray.getJSONObject(x);
                        HashMap<String, String> map = new HashMap<String, String>();
                        sOrder = jsonChildObject.getString("NoOfItem");
                        Log.e("sOrder", "-" + sOrder);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each block has its own try, so a bad challan response does not stop the
            // sales-invoice request after it.
            try {
                List<String> mylist = new ArrayList<String>();
                mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mylist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    mylist.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mylist.add(OB.SetData("StartDate", ConvertDate.getDateToYMD(new Date())));
                mylist.add(OB.SetData("EndDate", ConvertDate.getDateToYMD(new Date())));
                mylist.add(OB.SetData("Type", "challand"));
                Log.e("challand Para", "-" + mylist.toString());
                String sChallanD = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_Analysis");
                Log.e("challand Result", "-" + sChallanD);
                JSONObject jsonMainObject = new JSONObject(sChallanD);
                if (jsonMainObject.has("ECOUNT")) {
                    JSONArray jsonMainArray = jsonMainObject.getJSONArray("ECOUNT");
                    for (int x = 0; x < jsonMainArray.length(); x++) {
                        JSONObject jsonChildObject = jsonMainArray.getJSONObject(x);
                        HashMap<String, String> map = new HashMap<String, String>();
                        sChallan = jsonChildObject.getString("NoOfItem");
                        Log.e("sChallan", "-" + sChallan);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                List<String> mylist = new ArrayList<String>();
                mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mylist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    mylist.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mylist.add(OB.SetData("StartDate", ConvertDate.getDateToYMD(new Date())));
                mylist.add(OB.SetData("EndDate", ConvertDate.getDateToYMD(new Date())));
                mylist.add(OB.SetData("Type", "salesinvoiced"));
                Log.e("salesinvoiced Para", "-" + mylist.toString());
                String sInvoiceD = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_Analysis");
                Log.e("salesinvoiced Result", "-" + sInvoiceD);
                JSONObject jsonMainObject = new JSONObject(sInvoiceD);
                if (jsonMainObject.has("ECOUNT")) {
                    JSONArray jsonMainArray = jsonMainObject.getJSONArray("ECOUNT");
                    for (int x = 0; x < jsonMainArray.length(); x++) {
                        JSONObject jsonChildObject = jsonMainArray.getJSONObject(x);
                        HashMap<String, String> map = new HashMap<String, String>();
                        sInvoice = jsonChildObject.getString("NoOfItem");
                        Log.e("salesinvoiced", "-" + sInvoice);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The counts are not written to any view or to MySession here.
         */
        @Override
        protected void onPostExecute(Void param) {
        }
    }

    /**
     * Downloads the party list, all accounts and the bank and cash accounts from sqlspA_MyQuery,
     * one request per QueryName, and saves each response to MySession; when it finishes it starts
     * the count task.
     */
    private class DataAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                List<String> callPara = new ArrayList<String>();
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                List<String> mylist = new ArrayList<String>();
                mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mylist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    mylist.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mylist.add(OB.SetData("Type", ""));
                mylist.add(OB.SetData("QueryName", "party"));
                // The same parameter shape as the count task, but with an empty Type and a
                // QueryName that selects the list.
                String sAllClients = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_MyQuery");
                Log.e("Clients Result", "-" + sAllClients);
                // A response is stored only when its text contains the list's key name, so an
                // error or empty reply leaves the previously cached list in place.
                if (sAllClients.contains(Clients_List.Key_AccountName)) {
                    MySession.setClientsList(getApplicationContext(), sAllClients);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each request is wrapped in its own catch-all, so a failure in one list does not skip
            // the others.
            try {
                List<String> callPara = new ArrayList<String>();
                callPara.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                List<String> mylist = new ArrayList<String>();
                mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mylist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    mylist.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mylist.add(OB.SetData("Type", ""));
                mylist.add(OB.SetData("QueryName", "allaccount"));
                String sAllAccount = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_MyQuery");
                Log.e("ClientsAll Result", "-" + sAllAccount);
                if (sAllAccount.contains(Clients_List.Key_AccountName)) {
                    MySession.setClientsListAllAccount(getApplicationContext(), sAllAccount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List<String> mylist = new ArrayList<String>();
                mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                mylist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    mylist.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                mylist.add(OB.SetData("Type", ""));
                mylist.add(OB.SetData("QueryName", "BankCash"));
                String sBankCash = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_MyQuery");
                Log.e("BankCash Result", "-" + sBankCash);
                // The bank and cash list is checked for BankCash_List.Key_AccountId rather than
                // the account-name key used for the two lists above.
                if (sBankCash.contains(BankCash_List.Key_AccountId)) {
                    MySession.setBankCash(getApplicationContext(), sBankCash);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Starting the counts here means they run only after the list downloads finish, and not at
         * the same time on another task.
         */
        @Override
        protected void onPostExecute(Void param) {
            callfirstDataAsyncTask();
        }
    }

    /**
     * Cancels the current task (with interrupt) unless it is already cancelled, then starts a new
     * one through MyAsync.callAsync; cancelling a task that has already finished has no effect.
     */
    public void dataAsyncTask() {
        if (!dataAsyncTask.isCancelled()) {
            dataAsyncTask.cancel(true);
        }
        dataAsyncTask = new DataAsyncTask();
        MyAsync.callAsync(dataAsyncTask);
    }

    /**
     * Same cancel-and-replace pattern for the counts, called from DataAsyncTask, from onStart on
     * later visits and after a year change.
     */
    public void callfirstDataAsyncTask() {
        if (!firsDataAsyncTask.isCancelled()) {
            firsDataAsyncTask.cancel(true);
        }
        firsDataAsyncTask = new FirsDataAsyncTask();
        MyAsync.callAsync(firsDataAsyncTask);
    }

    /**
     * Same pattern for the branch setup reload; the new task shows its own progress dialog in
     * onPreExecute.
     */
    public void callBranchDataAsyncTask() {
        if (!branchDataAsyncTask.isCancelled()) {
            branchDataAsyncTask.cancel(true);
        }
        branchDataAsyncTask = new BranchDataAsyncTask();
        MyAsync.callAsync(branchDataAsyncTask);
    }

    /**
     * Cancels all four tasks so their onPostExecute does not run against this destroyed activity.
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
        // A ProgressDialog still showing when its activity is destroyed leaks its window, so the
        // branch task's dialog is dismissed here; it is null if that task never reached
        // onPreExecute.
        if (branchDataAsyncTask.proggressDialog != null && branchDataAsyncTask.proggressDialog.isShowing()) {
            branchDataAsyncTask.proggressDialog.dismiss();
        }
    }

    /**
     * Reloads the report, branch and voucher setups for the session's current branch behind a
     * modal progress dialog, and stores each response that came back.
     */
    private class BranchDataAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        /**
         * Each result starts as "" and stays "" when its request throws, which is how
         * onPostExecute tells failed requests apart.
         */
        String RBranch="",RVouSetup="",RReportSetup="";
        @Override
        protected void onPreExecute() {
            proggressDialog = new ProgressDialog(Home_eCount.this);
            proggressDialog.setMessage("Please Wait...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... param) {
            // The three requests run one after another, each in its own catch, so a failure in one
            // leaves its result "" and the others still run.
            try {
                List<String> mylist = new ArrayList<String>();
                mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                RReportSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_ReportSetup");
                Log.e("ReportSetup Result", "-" + RReportSetup);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List<String> mylist = new ArrayList<String>();
                mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                RBranch = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_BranchSetup");
                Log.e("Branch Result", "-" + RBranch);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                List<String> mylist = new ArrayList<String>();
                mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                RVouSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_VouSetup");
                Log.e("VouSetup Result", "-" + RVouSetup);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // The dismiss is wrapped in a try block so that a failure there does not skip the
            // session writes below. A request that failed leaves its field as "", which is not
            // stored; the user is told instead.
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
     * Repeats the login with the saved user name and password, refreshes the session data for the
     * user's branch, and compares the app's version code with the one on the server. In
     * onPostExecute it stores the results, logs the user out, or asks for an update.
     */
    private class OnlineLoginAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog proggressDialog;
        /**
         * Set true once the login response has at least one ECOUNT row; later steps check it to
         * decide whether the login worked.
         */
        boolean isOk = false;
        /**
         * Branch ID from the login reply; it is used for most of the setup requests in place of
         * the session's BID.
         */
        String AndroidBID = "";
        String UID = "";
        String RID = "";
        /**
         * The version read from the server's version file; it stays 0 when the file cannot be
         * parsed.
         */
        int sVersion = 0;
        /**
         * Six results filled here but written to MySession only in onPostExecute, and only after
         * the version and user checks pass.
         */
        String RLogin = "", RPageOperation = "", RBranch="",RReportSetup="",RSetup="",RVouSetup="";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... param) {
            try {
                List<String> mylistGetUser = new ArrayList<String>();
                // Appending "" turns a null key value into the string "null", so the check on the
                // next line catches both a missing and an empty AndroidId.
                String idAndroid = MySession.getGetUsertKey(getApplicationContext(), "AndroidId") + "";
                // When no AndroidId is stored, the ID from GetDetails.getUID is sent instead.
                mylistGetUser.add(OB.SetData("AndroidId", idAndroid.equals("") || idAndroid.toLowerCase().equals("null") ? GetDetails.getUID(getApplicationContext()) : idAndroid));
                Log.e("GetUser Para", "-" + mylistGetUser.toString());
                // This request goes through GetDataURL with its own base address, not the company
                // data center used by the other calls.
                String GetUserResult = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", mylistGetUser.toString(), "storeA_GetUser", "https://www.app-server.example");
                Log.e("GetUser Result", "-" + GetUserResult);
                // The user record is stored only when the reply contains "IsActive"; otherwise the
                // record saved earlier stays.
                if (GetUserResult.contains("IsActive")) {
                    MySession.setGetUser(getApplicationContext(), GetUserResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String sUserName = MySession.getLoginUserName(getApplicationContext());
            String sPassword = MySession.getLoginPassword(getApplicationContext());
            List<String> callPara = new ArrayList<String>();
            callPara.add(OB.SetData("UserName", sUserName));
            callPara.add(OB.SetData("Password", sPassword));
            // This call is not wrapped in a try; its reply is parsed as JSON just below and
            // becomes the login result stored in onPostExecute.
            RLogin = GetDataFromSVC.GetData(getApplicationContext(), "ED", callPara.toString(), "storeLoginUser");
            Log.e("Myyy Loggg", "-" + RLogin);
            // The report URL is built from the user name, access code and data center and
            // requested once; its reply is not read, and any failure is only logged.
            try {
                String sUrl = URLString.addReport(sUserName, MySession.getAccessCode(getApplicationContext()), MySession.getDataCenter(getApplicationContext()));
                GetDataFromUrl.GetData(sUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String RReporSetup_Login = RLogin;
                JSONObject jsonMainObject = new JSONObject(RReporSetup_Login);
                if (jsonMainObject.has("ECOUNT")) {
                    JSONArray jsonMainArray = jsonMainObject.getJSONArray("ECOUNT");
                    // Several rows are allowed; each pass overwrites AndroidBID, UID and RID, so
                    // the last row's values are kept.
                    for (int z = 0; z < jsonMainArray.length(); z++) {
                        isOk = true;
                        JSONObject jsonChildObject = jsonMainArray.getJSONObject(z);
                        AndroidBID = "" + jsonChildObject.getString("AndroidBID");
                        UID = "" + jsonChildObject.getString("UID");
                        RID = "" + jsonChildObject.getString("RID");
                        // A missing, "null" or "0" AndroidBID falls back to FirstBID. Example:
                        // AndroidBID="0" and FirstBID="7" give "7".
                        if (AndroidBID.equals("") || AndroidBID.toLowerCase().equals("null") || AndroidBID.equals("0")) {
                            AndroidBID = jsonChildObject.getString("FirstBID");
                        }
                        // If the fallback is also "null" or "0", the branch ID becomes "", and
                        // that empty value is sent in the BID requests that follow.
                        if (AndroidBID.toLowerCase().equals("null") || AndroidBID.toLowerCase().equals("0")) {
                            AndroidBID = "";
                        }
                        try {
                            String sFyrid = "" + MySession.getFyrid(getApplicationContext());
                            // The fiscal year from the login row is used only when the session has
                            // none, so a year the user chose in YearList is kept across logins.
                            if (sFyrid.equals("") || sFyrid.toLowerCase().equals("null")) {
                                sFyrid = "" + jsonChildObject.getString("Fyrid");
                                String sTFyrid = "" + jsonChildObject.getString("TFyrid");
                                String sFyrfrdt = "" + jsonChildObject.getString("Fyrfrdt");
                                String sFyrtodt = "" + jsonChildObject.getString("Fyrtodt");
                                String sDescr = "" + jsonChildObject.getString("Descr");
                                MySession.setFyrid(getApplicationContext(), sFyrid);
                                MySession.setTFyrid(getApplicationContext(), sTFyrid);
                                MySession.setDescr(getApplicationContext(), sDescr);
                                MySession.setFyrfrdt(getApplicationContext(), sFyrfrdt);
                                MySession.setFyrtodt(getApplicationContext(), sFyrtodt);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // All the setup and list requests below run only when the login reply had a user row;
            // otherwise only the version check runs.
            if (isOk) {
                try {
                    // The page rights are looked up by the role ID (RID) from the login row.
                    List<String> mylist = new ArrayList<String>();
                    mylist.add(OB.SetData("RID", RID));
                    RPageOperation = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_PageOperation");
                    Log.e("RPageOperation", "-" + RPageOperation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<String> mylist = new ArrayList<String>();
                    // The report, branch and voucher setups use the branch from the login reply,
                    // not the session's current BID.
                    mylist.add(OB.SetData("BID", AndroidBID));
                    RReportSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_ReportSetup");
                    Log.e("ReportSetup Result", "-" + RReportSetup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<String> mylist = new ArrayList<String>();
                    mylist.add(OB.SetData("BID", AndroidBID));
                    RBranch = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_BranchSetup");
                    Log.e("Branch Result", "-" + RBranch);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The general setup request sends an empty parameter string.
                try {
                    RSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "sqlspA_setup");
                    Log.e("setup Result", "-" + RSetup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<String> mylist = new ArrayList<String>();
                    mylist.add(OB.SetData("BID", AndroidBID));
                    RVouSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_VouSetup");
                    Log.e("VouSetup Result", "-" + RVouSetup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The LR-type list, like the tax groups, cities, centers, menu and branch list
                // below, is written to MySession here in the background, before the checks in
                // onPostExecute.
                try {
                    List<String> mylist = new ArrayList<String>();
                    mylist.add(OB.SetData("BID", AndroidBID));
                    mylist.add(OB.SetData("UID", UID));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        mylist.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    mylist.add(OB.SetData("Type", ""));
                    mylist.add(OB.SetData("QueryName", "lrtype"));
                    String RLRTypeResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_MyQuery");
                    Log.e("LRTypeResult", "-" + RLRTypeResult);
                    if (RLRTypeResult.contains("LrTypeId")) {
                        MySession.setLRTypeResult(getApplicationContext(), RLRTypeResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<String> mylist = new ArrayList<String>();
                    mylist.add(OB.SetData("BID", AndroidBID));
                    mylist.add(OB.SetData("UID", UID));
                    mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    String RTaxGroupResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_LoadTaxGroupMaster");
                    Log.e("TaxGroup Result", "-" + RTaxGroupResult);
                    if (RTaxGroupResult.contains("TaxGroupId")) {
                        MySession.setTaxGroupMaster(getApplicationContext(), RTaxGroupResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<String> mylist = new ArrayList<String>();
                    // The city and center lists use the session's BID and UID instead of
                    // AndroidBID and UID from the login reply.
                    mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    mylist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    mylist.add(OB.SetData("Type", ""));
                    mylist.add(OB.SetData("QueryName", "city"));
                    String sCityList = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_MyQuery");
                    Log.e("City Result", "-" + sCityList);
                    if (sCityList.contains(City_List.Key_city)) {
                        MySession.setCityList(getApplicationContext(), sCityList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<String> mylist = new ArrayList<String>();
                    mylist.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    mylist.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        mylist.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    mylist.add(OB.SetData("Type", ""));
                    mylist.add(OB.SetData("QueryName", "center"));
                    String sCenterList = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_MyQuery");
                    Log.e("Center Result", "-" + sCenterList);
                    if (sCenterList.contains(CenterList.Key_CenterId)) {
                        MySession.setCenterList(getApplicationContext(), sCenterList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The menu is fetched by the login UID alone and kept only when the reply contains
                // "Header".
                try {
                    List<String> mylist = new ArrayList<String>();
                    mylist.add(OB.SetData("UID", UID));
                    String sMenuList = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_MyMenu");
                    Log.e("Menu Result", "-" + sMenuList);
                    if (sMenuList.contains("Header")) {
                        MySession.setMenu(getApplicationContext(), sMenuList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    List<String> mylist = new ArrayList<String>();
                    mylist.add(OB.SetData("BID", AndroidBID));
                    mylist.add(OB.SetData("UID", UID));
                    mylist.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    mylist.add(OB.SetData("Type", ""));
                    mylist.add(OB.SetData("QueryName", "branch"));
                    String sBranchList = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_MyQuery");
                    Log.e("Branch Result", "-" + sBranchList);
                    if (sBranchList.contains(BranchList.Key_BID)) {
                        MySession.setBranchList(getApplicationContext(), sBranchList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Print formats are stored without a content check, so any reply, even an error
                // text, replaces the saved formats.
                try {
                    List<String> mylist = new ArrayList<String>();
                    mylist.add(OB.SetData("BID", AndroidBID));
                    mylist.add(OB.SetData("UID", UID));
                    String sPrintList = GetDataFromSVC.GetData(getApplicationContext(), "ED", mylist.toString(), "sqlspA_PrintFormats");
                    Log.e("PrintFormats Result", "-" + sPrintList);
                    MySession.setPrintFormats(getApplicationContext(), sPrintList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The version file is fetched whether or not the login worked, so an outdated app is
            // caught even when the saved login no longer works.
            String sNewVersion = GetDataFromUrl.GetData("https://www.app-server.example/ver.txt");
            try {
                // Stripping all whitespace makes a file such as "42\r\n" parse as 42; the last
                // three replacements find nothing left after the first.
                sNewVersion = sNewVersion.replaceAll("\\s+", "");
                sNewVersion = sNewVersion.replaceAll("[\n\r]", "");
                sNewVersion = sNewVersion.replaceAll(" ", "");
                sNewVersion = sNewVersion.replaceAll("\r", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-numeric or empty file leaves sVersion at 0, which passes the check in
            // onPostExecute because the installed version code is at least 0.
            try {
                sVersion = Integer.parseInt(sNewVersion);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Stays 0 if the package lookup fails; with sVersion also 0 the update prompt is then
            // skipped.
            int mVersion = 0;
            try {
                mVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("sVersion", "-" + sVersion);
            Log.e("mVersion", "-" + mVersion);
            // Only a server version above the installed one triggers the prompt. Example: server
            // 42 and installed 41 prompt; 41 and 41 go on to the login checks.
            if (sVersion <= mVersion) {
                if (isOk) {
                    // This activity check runs only after a reply with a login row; when it fails,
                    // the user is logged out the same way as when no row came back.
                    if (MySession.isActiveUser(getApplicationContext())) {
                        // The six deferred results are saved all together here; any of them can be
                        // "" if its request failed.
                        MySession.setLoginResult(getApplicationContext(), RLogin);
                        MySession.setReportSetupResult(getApplicationContext(), RReportSetup);
                        MySession.setBranchSetupResult(getApplicationContext(), RBranch);
                        MySession.setSetupResult(getApplicationContext(), RSetup);
                        MySession.setVouSetupResult(getApplicationContext(), RVouSetup);
                        MySession.setPageOperation(getApplicationContext(), RPageOperation);
                        // The session branch is reset to the login branch, which replaces any
                        // branch picked in BranchList earlier.
                        MySession.setBranchID(getApplicationContext(), MySession.getBIDLogin(getApplicationContext()));
                        // The branch name comes from the branch list saved during doInBackground;
                        // it is matched against the BID set just above, and the first matching row
                        // wins.
                        try {
                            String RBranchSetup = MySession.getBranchList(getApplicationContext());
                            String CurrentBID = MySession.getBID(getApplicationContext());
                            JSONObject jsonMainObject = new JSONObject(RBranchSetup);
                            if (jsonMainObject.has("ECOUNT")) {
                                JSONArray jsonMainArray = jsonMainObject.getJSONArray("ECOUNT");
                                for (int z = 0; z < jsonMainArray.length(); z++) {
                                    JSONObject jsonChildObject = jsonMainArray.getJSONObject(z);
                                    if (CurrentBID.equals(jsonChildObject.getString(BranchList.Key_BID))) {
                                        String sBranchName = jsonChildObject.getString(BranchList.Key_BranchName);
                                        MySession.setBranchName(getApplicationContext(), sBranchName);
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A user who is not active is logged out: the lock is cleared, AddCompany
                        // opens and this screen closes.
                        MySession.setScreenLock(getApplicationContext(), "0");
                        MyIntent.Goto(Home_eCount.this, AddCompany.class);
                        finish();
                    }
                } else {
                    // No row in the login reply, whether from bad credentials or a failed request,
                    // leads to the same logout.
                    MySession.setScreenLock(getApplicationContext(), "0");
                    MyIntent.Goto(Home_eCount.this, AddCompany.class);
                    finish();
                }
            } else {
                // When the app is outdated, none of the login results are stored, and both answers
                // close the home screen.
                final AlertDialog.Builder alertDialogBuilderUpdate = new AlertDialog.Builder(Home_eCount.this);
                alertDialogBuilderUpdate.setTitle("Do you want to Update App?");
                alertDialogBuilderUpdate.setMessage("You have install old version of app, Please update app from play store.");
                // The prompt cannot be dismissed with Back, so the user has to choose Yes or No.
                alertDialogBuilderUpdate.setCancelable(false);
                alertDialogBuilderUpdate.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String appPackageName = getPackageName();
                                // The market: link opens the installed store app; when no app can
                                // handle it, ActivityNotFoundException leads to the web store page
                                // instead.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                    // FLAG_ACTIVITY_NEW_TASK opens the store in its own task,
                                    // separate from this app's back stack.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                                // The activity closes even after opening the store, so an outdated
                                // build cannot go on past the prompt.
                                finish();
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilderUpdate.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                                dialog.dismiss();
                            }
                        });
                alertDialogBuilderUpdate.show();
            }
        }
    }

    /**
     * Same cancel-and-replace pattern as the other helpers; it is called only from onCreate when
     * the screen is locked and online.
     */
    public void callLoginAsyncTask() {
        if (!onlineLoginAsyncTask.isCancelled()) {
            onlineLoginAsyncTask.cancel(true);
        }
        onlineLoginAsyncTask = new OnlineLoginAsyncTask();
        MyAsync.callAsync(onlineLoginAsyncTask);
    }

    /**
     * What's-new dialog showing the installed version name and the strNew text resource, closed by
     * its OK area.
     */
    public class FeatureDialog extends Dialog {

        LinearLayout layOk;
        public Activity c;
        TextView txtDVersion, txtDDetails;

        public FeatureDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestWindowFeature must come before setContentView, because window features cannot
            // be changed once content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.whats_new_dialog);
            layOk = findViewById(R.id.layOk);
            txtDVersion = findViewById(R.id.txtDVersion);
            txtDDetails = findViewById(R.id.txtDDetails);
            // If the package lookup fails, the version line reads "App Version: " with no name.
            String sVersionName = "";
            try {
                sVersionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            txtDVersion.setText("App Version: " + sVersionName);
            String sDetails = getApplicationContext().getString(R.string.strNew);
            txtDDetails.setText(sDetails);
            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Two-option dialog for fund received and fund transfer, each opened only when
     * MySession.isAddPage allows it.
     */
    public class FundDialog extends Dialog implements View.OnClickListener {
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
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layFundReceived:
                    // The dialog is dismissed before the rights check, so it also closes when
                    // access is refused and the toast is shown.
                    dismiss();
                    if (MySession.isAddPage(getApplicationContext(), "fundreceive")) {
                        // The fund flags are static on BankCash and set before the next screen
                        // starts, so that screen can read them when it opens.
                        BankCash.isFundTransfer = false;
                        BankCash.isFundReceived = true;
                        MyIntent.Goto(Home_eCount.this, FundRecieved_List.class);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.layFundTransaction:
                    dismiss();
                    if (MySession.isAddPage(getApplicationContext(), "fundtransfer")) {
                        BankCash.isFundTransfer = true;
                        BankCash.isFundReceived = false;
                        // Fund transfer opens BankCash with the same extras as the bank-payment
                        // option (T=0, DB "", CL "1"); the static isFundTransfer flag is what sets
                        // it apart.
                        Intent mIntent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle mBundle0 = new Bundle();
                        mBundle0.putInt("T", 0);
                        mBundle0.putString("DB", "");
                        mBundle0.putString("CL", "1");
                        mIntent.putExtras(mBundle0);
                        startActivity(mIntent);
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
     * Voucher-type chooser: each of the six options checks its own add right and opens BankCash
     * with a different T value from 0 to 5.
     */
    public class BankCashTypeDialog extends Dialog implements View.OnClickListener {
        public Activity c;
        LinearLayout layBankPayment, layBankReceipt, layCashPayment, layCashReceipt, layContra, layGeneral;
        LinearLayout LineBankPayment, LineContra;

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

        /**
         * BankCash tells the voucher types apart by the int "T": bank payment 0, bank receipt 1,
         * cash payment 2, cash receipt 3, contra 4 and general (journal) 5. DB and CL are the same
         * for all six.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layBankPayment:
                    // Each option checks the right named after its own type, so a user can be
                    // allowed some voucher types and refused others.
                    if (MySession.isAddPage(getApplicationContext(), "bankpayment")) {
                        Intent mIntent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("T", 0);
                        mBundle.putString("DB", "");
                        mBundle.putString("CL", "1");
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.layBankReceipt:
                    if (MySession.isAddPage(getApplicationContext(), "bankreceipt")) {
                        Intent mIntent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("T", 1);
                        mBundle.putString("DB", "");
                        mBundle.putString("CL", "1");
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.layCashPayment:
                    if (MySession.isAddPage(getApplicationContext(), "cashpayment")) {
                        Intent mIntent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("T", 2);
                        mBundle.putString("DB", "");
                        mBundle.putString("CL", "1");
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.layCashReceipt:
                    if (MySession.isAddPage(getApplicationContext(), "cashreceipt")) {
                        Intent mIntent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("T", 3);
                        mBundle.putString("DB", "");
                        mBundle.putString("CL", "1");
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.layContra:
                    if (MySession.isAddPage(getApplicationContext(), "contra")) {
                        Intent mIntent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("T", 4);
                        mBundle.putString("DB", "");
                        mBundle.putString("CL", "1");
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                    }
                    break;
                case R.id.layGeneral:
                    if (MySession.isAddPage(getApplicationContext(), "journalvou")) {
                        Intent mIntent = new Intent(getApplicationContext(), BankCash.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("T", 5);
                        mBundle.putString("DB", "");
                        mBundle.putString("CL", "1");
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "You have Not Right To Access This", Toast.LENGTH_LONG);
                    }
                    break;
                default:
                    break;
            }
            // The dismiss runs after the switch for any click, whether an entry opened, was
            // refused with a toast, or hit the default case.
            dismiss();
        }
    }
}
