/*
 * Drives a three-tab data-entry screen for a full-load record, where a ViewPager holds the
 * booking, rate and advance fragments. The activity gathers their fields, picker results, its own
 * date and LR number into one parameter list, and SaveAsync sends that list to the server.
 * Fragments register numeric fields through prepareEditText, and the TextChange watcher on each
 * field recomputes dependent fields through calculate, using either fixed freight formulas or
 * equations supplied by the server. Startup runs in order: after a short delay the adapter is set,
 * then callFirst wires the save buttons and starts DataAsync. DataAsync loads menu and equation
 * rows and, in edit or view mode, starts UpdateDataAsync to fill every page from the stored
 * record.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewpager.widget.ViewPager;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.EncodeImage;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.GetResources;
import com.norvaro.utils.LogHelper;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.norvaro.utils.URLString;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three-page entry screen (booking, rate, advance) that adds, edits or views a full-load record
 * and holds the fields its fragments register through prepareEditText.
 */
public class FullLoadMain extends AppCompatActivity {

    /**
     * Request codes for picker screens whose results come back through onActivityResult, which
     * matches each code and copies the returned extras into the fragments. Codes 1 to 9 fill the
     * booking page, and codes 10 to 12 fill the advance page's bank or cash accounts.
     */
    public static final int RequestCodeCosigner = 1;
    public static final int RequestCodeConsignee = 2;
    public static final int RequestCodeFromCity = 3;
    public static final int RequestCodeToCity = 4;
    public static final int RequestCodeTruck = 5;
    public static final int RequestCodeAgent = 6;
    public static final int RequestCodeDriver = 7;
    public static final int RequestCodePacking = 8;
    public static final int RequestCodeCenter = 9;
    public static final int RequestParty1BankCash = 10;
    public static final int RequestParty2BankCash = 11;
    public static final int RequestDriverBankCash = 12;
    /**
     * Static and reassigned on every onCreate, so it refers to the layout of the most recently
     * created screen.
     */
    public static RelativeLayout layProgress;
    /**
     * Article count used when a freight basis is Article: partyFreightCAl and transFreightCAl
     * multiply it by the rate. This class only reads it, and as a static it keeps its value across
     * screen instances.
     */
    public static float fArticle;
    /**
     * Every field registered through prepareEditText, in registration order. getDataFromEditText,
     * calculate and TextChange all search it by tag, so when two fields share a tag the first one
     * wins.
     */
    public ArrayList<AppCompatEditText> EditText_Array = new ArrayList<>();
    /**
     * Last text seen for each field tag. prepareEditText seeds each tag with an empty string, so
     * TextChange can compare without a null check, and a change counts only when the new text
     * differs from the stored one.
     */
    public HashMap<String, String> LastValue_Map = new HashMap<>();
    /**
     * Server field rows whose Position is 'Only Equation'. DataAsync appends them, and calculate
     * reads their FieldName and PreEquation entries.
     */
    public static ArrayList<HashMap<String, String>> UFO_Equation_Array = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> UFO_ExtraField_Array = new ArrayList<>();
    /**
     * Column names read from each field row that the server returns.
     */
    public static String Key_FieldTitle = "FieldTitle";
    public static String Key_FieldName = "FieldName";
    public static String Key_Position = "Position";
    public static String Key_FieldType = "FieldType";
    public static String Key_PreEquation = "PreEquation";
    /**
     * Formats computed results with at most two decimals and no forced zeros: 5300.0 gives '5300'
     * and 3.456 gives '3.46'.
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("##.##");
    /**
     * Always at least two integer digits and exactly two decimals: 5.2 gives '05.20'.
     */
    public static DecimalFormat decimalFormat2 = new DecimalFormat("00.00");
    /**
     * When true, calculate uses the fixed Party and Transporter freight formulas instead of the
     * server equations, and callSave adds the FreightOn and TransFreightOn keys. onCreate sets it
     * from a session setting.
     */
    public static boolean isFreightOnRequired = false;
    /**
     * Freight basis strings sent as FreightOn and TransFreightOn. onCreate resets both to empty;
     * this class otherwise only reads them.
     */
    public static String sPartyFreightON = "", sTransFreightON = "";
    /**
     * Time in milliseconds of the last back press on the first page. Because it is static, it
     * carries over into a new instance of this screen.
     */
    private static long back_pressed;
    LinearLayout layBooking, layRate, layAdvance, laySave, laySavePreview, layDate, layLRNumber, layBottom;
    View vDotBooking, vDotRate, vDotAdvance, vBooking, vRate, vAdvance;
    TextView txtBooking, txtRate, txtAdvance, txtDate, txtLRNumber;
    ViewPager viewpager;
    /**
     * Created in the delayed step of onCreate and null until then. Every method that reads its
     * Fragment_Array expects booking, rate and advance at indices 0, 1 and 2.
     */
    Fullload_Fragment_Adapter fullload_fragment_adapter;
    /**
     * Window in milliseconds within which a second back press on the first page closes the screen.
     */
    private static final int TIME_DELAY = 2000;
    /**
     * strDate holds the date in the form sent as LrDate, while txtDate shows the display form.
     * strLRNumber is sent as LrNo and stays empty until one of three things sets it: the LR
     * dialog, a record load or callLRDialog(false).
     */
    String strDate = "", strLRNumber = "";
    /**
     * Set by whichever save button was tapped. SaveAsync reads it after the save to choose between
     * the print view and SavedDialog.
     */
    boolean isPreview = false;
    /**
     * sImageEncode holds the encoded picked image for upload. sImagePath holds the path returned
     * by that upload or loaded from the record, and it is the only image value callSave sends.
     */
    String sImageEncode = "", sImagePath = "";
    /**
     * The menu row whose PageName is 'lrregister', found by DataAsync and handed to the report
     * screen through TempData.mapMenu. It stays empty until DataAsync has run.
     */
    HashMap<String, String> MenuMap = new HashMap<>();
    /**
     * Record id from the intent in edit or view mode. It is sent as T_id on save and as Id on
     * load, and it is empty for a new record.
     */
    String strUpdateID = "";
    boolean isUpdate = false, isView = false;
    String currentEditingTag = "";
    /**
     * Parameter list rebuilt by callSave and sent by SaveAsync, which appends the device name just
     * before sending.
     */
    List<String> M = new ArrayList<>();
    /**
     * Gate for TextChange. It is off until callFirst turns it on for a new record, or until
     * UpdateDataAsync has filled the pages, so that loading stored values does not trigger
     * recalculation.
     */
    boolean isTextChangeEnable = false;
    /**
     * True from the start of UploadImageAsync until its onPostExecute runs.
     */
    boolean isImageUploading = false;
    /**
     * One instance of each task is kept so it can be cancelled and replaced. An AsyncTask can
     * execute only once, so every restart creates a new instance.
     */
    UploadImageAsync uploadImageAsync;
    SaveAsync saveAsync;
    UpdateDataAsync updateDataAsync;
    DataAsync dataAsync;

    /**
     * Sets up views and listeners, reads the mode from the intent, then delays creating the pager
     * adapter by 500 ms. callFirst runs only from that delayed step, so nothing that needs the
     * fragments can run before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.full_load_main);

        // These collections are emptied here before the fragments register their fields through
        // prepareEditText.
        LastValue_Map = new HashMap<>();
        EditText_Array = new ArrayList<>();

        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(FullLoadMain.this);
        MyAds.fullscreen(FullLoadMain.this, false);

        // Reset because these are static and would otherwise keep the freight basis from the
        // previous screen.
        sPartyFreightON = "";
        sTransFreightON = "";

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Base title. The mode prefix is added further down by reading this text back.
        txtTitle.setText("Full Load");

        ImageView imgRight = findViewById(R.id.imgRight);
        imgRight.setImageResource(R.drawable.report_icon);
        // Opens the report screen for the session branch, using the lrregister menu row found by
        // DataAsync and today as both the start and end of the range.
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TempData.mapMenu = MenuMap;
                Log.e("mapMenu", "-" + MenuMap);
                DrawerAction.BID = MySession.getBID(getApplicationContext());
                DrawerAction.BranchName = MySession.getBranchName(getApplicationContext());
                DrawerAction.startDate = new Date();
                DrawerAction.endDate = new Date();
                MyIntent.Goto(FullLoadMain.this, Report_Activity.class);
            }
        });

        layProgress = findViewById(R.id.layProgress);
        layBooking = findViewById(R.id.layBooking);
        layRate = findViewById(R.id.layRate);
        layAdvance = findViewById(R.id.layAdvance);
        vDotBooking = findViewById(R.id.vDotBooking);
        vDotRate = findViewById(R.id.vDotRate);
        vDotAdvance = findViewById(R.id.vDotAdvance);
        vBooking = findViewById(R.id.vBooking);
        vRate = findViewById(R.id.vRate);
        vAdvance = findViewById(R.id.vAdvance);
        txtBooking = findViewById(R.id.txtBooking);
        txtRate = findViewById(R.id.txtRate);
        txtAdvance = findViewById(R.id.txtAdvance);
        txtDate = findViewById(R.id.txtDate);
        txtLRNumber = findViewById(R.id.txtLRNumber);
        laySave = findViewById(R.id.laySave);
        laySavePreview = findViewById(R.id.laySavePreview);
        layDate = findViewById(R.id.layDate);
        layLRNumber = findViewById(R.id.layLRNumber);
        layBottom = findViewById(R.id.layBottom);
        viewpager = findViewById(R.id.viewpager);

        layDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtDate);
            }
        });
        // The starting date is whatever ConvertDate.isValidDate returns for the current moment.
        // strDate and the label are two formats of that same date.
        strDate = ConvertDate.getDateToYMD(ConvertDate.isValidDate(getApplicationContext(), new Date(), ""));
        txtDate.setText(ConvertDate.getDateToDMY(ConvertDate.isValidDate(getApplicationContext(), new Date(), "")));

        // A tab click highlights its tab at once and moves the pager; the page listener below then
        // calls selectPage again for the same position.
        layBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(0);
                viewpager.setCurrentItem(0);
            }
        });

        layRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(1);
                viewpager.setCurrentItem(1);
            }
        });

        layAdvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPage(2);
                viewpager.setCurrentItem(2);
            }
        });

        // Opens the manual LR number dialog, whose save button writes both strLRNumber and the
        // label.
        layLRNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callLRDialog(true);
            }
        });

        // Created here so onDestroy and the restart methods can call isCancelled on them before
        // their first use. saveAsync and dataAsync are created only in callFirst, which is why
        // onDestroy checks those two for null.
        uploadImageAsync = new UploadImageAsync();
        updateDataAsync = new UpdateDataAsync();

        // Keeps the fragments of all three pages alive off screen, so callSave, onActivityResult
        // and UpdateDataAsync can reach fields on pages that are not shown.
        viewpager.setOffscreenPageLimit(3);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping between pages keeps the tab highlight in step with the pager.
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // TYPE '1' opens the record with the given ID for editing, and TYPE '2' opens it for
        // viewing with the bottom bar hidden. Any other TYPE, or no extras at all, starts a new
        // record.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String Type = bundle.getString("TYPE");
            if (Type.equals("1")) {

                strUpdateID = bundle.getString("ID");
                isUpdate = true;

            } else if (Type.equals("2")) {

                strUpdateID = bundle.getString("ID");
                isView = true;
                layBottom.setVisibility(View.GONE);
            }
        }

        // Reads 'Full Load' back and prefixes it, giving 'Add Full Load', 'Edit Full Load' or
        // 'View Full Load'.
        String title = txtTitle.getText().toString();
        if (!isUpdate && !isView) {
            txtTitle.setText("Add " + title);
        } else if (isUpdate) {
            txtTitle.setText("Edit " + title);
        } else if (isView) {
            txtTitle.setText("View " + title);
        }

        // The '' + turns a missing setting into the text 'null', which matches neither test below.
        // 'True' in any case, or '1', turns on the fixed freight formulas; values such as '0' or
        // 'False' turn them off.
        String sFreightOnRequired = "" + MySession.getVouSetupResultKey(getApplicationContext(), "46", "FreightOnReq");

        Log.e("sFreightOnRequired", "sFreightOnRequired-" + sFreightOnRequired);

        if (sFreightOnRequired.toLowerCase().contains("true") || sFreightOnRequired.equals("1")) {
            isFreightOnRequired = true;
        } else {
            isFreightOnRequired = false;
        }

        // Adapter creation runs 500 ms later on the UI thread and is skipped if the screen is
        // already finishing or destroyed. A quick exit therefore never builds fragments for a dead
        // activity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) return;
                        fullload_fragment_adapter = new Fullload_Fragment_Adapter(getSupportFragmentManager());
                        viewpager.setAdapter(fullload_fragment_adapter);
                        callFirst();
                    }
                });
            }
        }, 500);

    }

    /**
     * Runs once the adapter exists. It shows the first tab, enables recalculation for a new record
     * and lets the rate and advance fragments run their own callFirst. It then wires both save
     * buttons and starts DataAsync.
     */
    public void callFirst() {

        selectPage(0);

        // In edit or view mode recalculation stays off until UpdateDataAsync has filled the
        // fields.
        if (!isView && !isUpdate) {
            isTextChangeEnable = true;
        }

        FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
        FullLoad_Rate_Fragment rate_fragment = (FullLoad_Rate_Fragment) fullload_fragment_adapter.Fragment_Array.get(1);
        FullLoad_Advance_Fragment advance_fragment = (FullLoad_Advance_Fragment) fullload_fragment_adapter.Fragment_Array.get(2);

        rate_fragment.isFirstView = false;
        advance_fragment.isFirstView = false;

        rate_fragment.callFirst();
        advance_fragment.callFirst();

        // The save buttons are wired only here, after the fragments exist, because callSave reads
        // fields from all three of them.
        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPreview = false;
                callSave();
            }
        });

        laySavePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPreview = true;
                callSave();
            }
        });

        // Created here so that callSave and callData can call isCancelled on a task that is not
        // null.
        saveAsync = new SaveAsync();
        dataAsync = new DataAsync();

        callData();
    }

    /**
     * Returns the text of the first registered field whose tag equals FieldName, or an empty
     * string when no field has that tag. callSave relies on this to send '' for any tag no page
     * registered. Example: a field registered as 'PartyRate' holding '12.5' gives '12.5'.
     */
    public String getDataFromEditText(String FieldName) {
        String value = "";
        for (int i = 0; i < EditText_Array.size(); i++) {
            if (EditText_Array.get(i).getTag().toString().equals(FieldName)) {
                value = EditText_Array.get(i).getText().toString();
                break;
            }
        }

        return value;
    }

    /**
     * Highlights tab poss (0 booking, 1 rate, 2 advance) and dims the other two. Any other value
     * leaves all three tabs unchanged.
     */
    public void selectPage(int poss) {
        if (poss == 0) {

            vDotBooking.setBackgroundResource(R.drawable.round_yello);
            vBooking.setVisibility(View.VISIBLE);
            txtBooking.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));

            vDotRate.setBackgroundResource(R.drawable.round_main_trans);
            vRate.setVisibility(View.GONE);
            txtRate.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

            vDotAdvance.setBackgroundResource(R.drawable.round_main_trans);
            vAdvance.setVisibility(View.GONE);
            txtAdvance.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

        } else if (poss == 1) {

            vDotBooking.setBackgroundResource(R.drawable.round_main_trans);
            vBooking.setVisibility(View.GONE);
            txtBooking.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

            vDotRate.setBackgroundResource(R.drawable.round_yello);
            vRate.setVisibility(View.VISIBLE);
            txtRate.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));

            vDotAdvance.setBackgroundResource(R.drawable.round_main_trans);
            vAdvance.setVisibility(View.GONE);
            txtAdvance.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

        } else if (poss == 2) {

            vDotBooking.setBackgroundResource(R.drawable.round_main_trans);
            vBooking.setVisibility(View.GONE);
            txtBooking.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

            vDotRate.setBackgroundResource(R.drawable.round_main_trans);
            vRate.setVisibility(View.GONE);
            txtRate.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_Text));

            vDotAdvance.setBackgroundResource(R.drawable.round_yello);
            vAdvance.setVisibility(View.VISIBLE);
            txtAdvance.setTextColor(GetResources.getColor(getApplicationContext(), R.color.clr_White));

        }
    }

    /**
     * Shows a date picker. On Ok the choice is kept only if ConvertDate.isValidDate accepts it;
     * otherwise a toast appears and strDate and txt keep their old values.
     */
    public void myDatePicker(final TextView txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(FullLoadMain.this);
        final DatePicker datePicker = new DatePicker(FullLoadMain.this);

        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int mYear = datePicker.getYear();
                int mMonth = datePicker.getMonth();
                int mDay = datePicker.getDayOfMonth();

                // DatePicker months count from 0, hence the + 1. Day 5 with month index 2 becomes
                // '5-3-' followed by the year, which getDateFromDMY then parses.
                String strDay = mDay + "-" + (mMonth + 1) + "-" + mYear;
                Date Date = ConvertDate.getDateFromDMY(strDay);

                if (ConvertDate.isValidDate(getApplicationContext(), Date)) {

                    strDate = ConvertDate.getDateToYMD(Date);
                    txt.setText(ConvertDate.getDateToDMY(Date));

                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Select Valid Date", Toast.LENGTH_LONG);
                }

            }
        });
        builder.show();
    }

    /**
     * On the rate or advance page, back steps one page left. On the booking page it needs two
     * presses within TIME_DELAY. Example: a press at 10000 ms stores that time and shows a toast.
     * A press at 11500 ms then exits, since 12000 > 11500, while one at 12500 ms only shows the
     * toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (viewpager.getCurrentItem() == 0) {

            if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Tap Again To Exit.", Toast.LENGTH_LONG);
                back_pressed = System.currentTimeMillis();
            }

        } else if (viewpager.getCurrentItem() == 1) {
            viewpager.setCurrentItem(0, true);

        } else if (viewpager.getCurrentItem() == 2) {
            viewpager.setCurrentItem(1, true);

        }
    }

    /**
     * Gathers every value for the save call into M and then restarts SaveAsync. The values come
     * from the three fragments, from registered fields looked up by tag through
     * getDataFromEditText, and from the date, LR number and image path. Several entries are fixed
     * values such as '0', 'N/A' or 'GST' instead of screen input. The server reply, parsed in
     * SaveAsync, decides whether the save succeeded.
     */
    public void callSave() {
        FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
        FullLoad_Rate_Fragment rate_fragment = (FullLoad_Rate_Fragment) fullload_fragment_adapter.Fragment_Array.get(1);
        FullLoad_Advance_Fragment advance_fragment = (FullLoad_Advance_Fragment) fullload_fragment_adapter.Fragment_Array.get(2);

        // A new list each time, because SaveAsync appends the device name to it; a reused list
        // would collect one more device entry per save.
        M = new ArrayList<>();

        M.add(OB.SetData("TotalPayAmount", "0"));
        M.add(OB.SetData("TotalRecAmount", "0"));
        M.add(OB.SetData("IsFullLoad", "True"));
        M.add(OB.SetData("FullLoadEffectReq", "False"));
        M.add(OB.SetData("MainBID", MySession.getBID(getApplicationContext())));
        M.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
        M.add(OB.SetData("Srno", "1"));

        // TFyrid is sent only when the session reports one, while Fyrid is always sent.
        if (MySession.isTFyrid(getApplicationContext())) {
            M.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
        }

        M.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
        M.add(OB.SetData("Vch_id", "46"));

        // Article here and TotalArticle further down both take the article quantity text from the
        // booking page.
        M.add(OB.SetData("Article", booking_fragment.edArtQty.getText().toString()));
        M.add(OB.SetData("TotalLiter", "0"));
        M.add(OB.SetData("TruckNo", booking_fragment.sTruckNo));
        M.add(OB.SetData("Freight", rate_fragment.getFreight()));
        M.add(OB.SetData("TotalExp", getDataFromEditText("TotalExp")));
        M.add(OB.SetData("DieselAmount", getDataFromEditText("DieselAmount")));
        // Empty for a new record and the loaded id when editing.
        M.add(OB.SetData("T_id", strUpdateID));
        M.add(OB.SetData("CenterId", booking_fragment.sCenterId));
        M.add(OB.SetData("LrDate", strDate));
        M.add(OB.SetData("LrNo", strLRNumber));
        M.add(OB.SetData("TruckId", booking_fragment.sTruckID));
        M.add(OB.SetData("TDid", booking_fragment.sDriverID));
        M.add(OB.SetData("FreightBy", booking_fragment.sFreightBy));
        M.add(OB.SetData("TransAccountId", booking_fragment.sAAccountId));
        M.add(OB.SetData("Grossweight", "0"));
        M.add(OB.SetData("TotalWeight", getDataFromEditText("TotalWeight")));
        M.add(OB.SetData("UnloadingWeight", getDataFromEditText("UnloadingWeight")));
        M.add(OB.SetData("PartyRate", getDataFromEditText("PartyRate")));
        M.add(OB.SetData("OtherCharge1", getDataFromEditText("OtherCharge1")));
        M.add(OB.SetData("OtherCharge2", getDataFromEditText("OtherCharge2")));
        M.add(OB.SetData("SubTotal", getDataFromEditText("SubTotal")));
        M.add(OB.SetData("MinWeight", "0"));
        M.add(OB.SetData("TransTotalWeight", getDataFromEditText("TransTotalWeight")));
        M.add(OB.SetData("TransUnloadingWeight", getDataFromEditText("TransUnloadingWeight")));
        M.add(OB.SetData("TransRate", getDataFromEditText("TransRate")));
        M.add(OB.SetData("TransOtherCharge1", getDataFromEditText("TransOtherCharge1")));
        M.add(OB.SetData("TransOtherCharge2", getDataFromEditText("TransOtherCharge2")));
        M.add(OB.SetData("TransFreight", getDataFromEditText("TransFreight")));
        M.add(OB.SetData("TShortage", getDataFromEditText("TShortage")));
        M.add(OB.SetData("TAllowed", getDataFromEditText("TAllowed")));
        M.add(OB.SetData("TRate", getDataFromEditText("TRate")));
        M.add(OB.SetData("TAmount", getDataFromEditText("TAmount")));
        M.add(OB.SetData("AccountId", booking_fragment.sCosignerAccountId));
        M.add(OB.SetData("OppAccountId", booking_fragment.sConsigneeAccountId));
        M.add(OB.SetData("cityid", booking_fragment.sFromCityID));
        M.add(OB.SetData("Tocityid", booking_fragment.sToCityID));
        M.add(OB.SetData("NetKM", "0"));
        M.add(OB.SetData("PackId", booking_fragment.sPackagingID));
        M.add(OB.SetData("Description", booking_fragment.edDescription.getText().toString()));
        M.add(OB.SetData("TotalArticle", booking_fragment.edArtQty.getText().toString()));
        M.add(OB.SetData("PAdvance1", getDataFromEditText("PAdvance1")));

        M.add(OB.SetData("CashAccountId", advance_fragment.sParty1BCAccountId));
        M.add(OB.SetData("PAdvance2", getDataFromEditText("PAdvance2")));
        M.add(OB.SetData("Cash2AccountId", advance_fragment.sParty2BCAccountId));
        M.add(OB.SetData("Silak", getDataFromEditText("Silak")));
        M.add(OB.SetData("AdvCashAccountId", advance_fragment.sDriverBCAccountId));
        M.add(OB.SetData("STBy", "N/A"));
        M.add(OB.SetData("STPer", "0"));
        M.add(OB.SetData("GSTType", "GST"));
        M.add(OB.SetData("STAmount", getDataFromEditText("STAmount")));
        M.add(OB.SetData("CGST", "0"));
        M.add(OB.SetData("SGST", "0"));
        M.add(OB.SetData("PNetRec", getDataFromEditText("PNetRec")));
        M.add(OB.SetData("TNetRec", getDataFromEditText("TNetRec")));
        M.add(OB.SetData("NetDiff", getDataFromEditText("NetDiff")));
        M.add(OB.SetData("ImagePath", sImagePath));
        M.add(OB.SetData("Narration", booking_fragment.edNarration.getText().toString()));

        // These two keys are added only when a freight basis is required; otherwise they are left
        // out entirely rather than sent empty.
        if (isFreightOnRequired) {
            M.add(OB.SetData("FreightOn", sPartyFreightON));
            M.add(OB.SetData("TransFreightOn", sTransFreightON));
        }

        // Asks the previous save task to stop before starting a new one; a task that has already
        // finished ignores the request.
        if (!saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }
        saveAsync = new SaveAsync();
        MyAsync.callAsync(saveAsync);

    }

    /**
     * Routes each picker result by request code into the matching fragment fields and label, and
     * ignores any result other than RESULT_OK. The else-if chain checks codes 1 to 12 before the
     * gallery and camera codes, so a match there wins.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("requestCode", "-" + requestCode);
        // Copies the Cosigner account's id, name, GST number, address, city and mobile, then shows
        // the name. The Consignee branch below takes the same set of values.
        if (requestCode == RequestCodeCosigner && resultCode == RESULT_OK) { //Cosigner
            FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
            booking_fragment.sCosignerAccountId = data.getStringExtra(Clients_List.Key_AccountId);
            booking_fragment.sCosignerAccountName = data.getStringExtra(Clients_List.Key_AccountName);
            booking_fragment.sCosignerGSTNo = data.getStringExtra(Clients_List.Key_GSTNO);
            booking_fragment.sCosignerAddress = data.getStringExtra(Clients_List.Key_Address);
            booking_fragment.sCosignercity = data.getStringExtra(Clients_List.Key_city);
            booking_fragment.sCosignerMobile = data.getStringExtra(Clients_List.Key_Mobile);
            booking_fragment.txtConsiger.setText(booking_fragment.sCosignerAccountName);

            Log.e("sCosignerAccountName", "-" + booking_fragment.sCosignerAccountName);
        } else if (requestCode == RequestCodeConsignee && resultCode == RESULT_OK) { //Consignee
            FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
            booking_fragment.sConsigneeAccountId = data.getStringExtra(Clients_List.Key_AccountId);
            booking_fragment.sConsigneeAccountName = data.getStringExtra(Clients_List.Key_AccountName);
            booking_fragment.sConsigneeGSTNo = data.getStringExtra(Clients_List.Key_GSTNO);
            booking_fragment.sConsigneeAddress = data.getStringExtra(Clients_List.Key_Address);
            booking_fragment.sConsigneecity = data.getStringExtra(Clients_List.Key_city);
            booking_fragment.sConsigneeMobile = data.getStringExtra(Clients_List.Key_Mobile);
            booking_fragment.txtConsignee.setText(booking_fragment.sConsigneeAccountName);

        } else if (requestCode == RequestCodeFromCity && resultCode == RESULT_OK) { //FromCity
            FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
            booking_fragment.sFromCityID = data.getStringExtra(City_List.Key_cityid);
            booking_fragment.sFromCity = data.getStringExtra(City_List.Key_city);
            booking_fragment.txtFromCity.setText(booking_fragment.sFromCity);
        } else if (requestCode == RequestCodeToCity && resultCode == RESULT_OK) { //ToCity
            FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
            booking_fragment.sToCityID = data.getStringExtra(City_List.Key_cityid);
            booking_fragment.sToCity = data.getStringExtra(City_List.Key_city);
            booking_fragment.txtToCity.setText(booking_fragment.sToCity);
        } else if (requestCode == RequestCodeAgent && resultCode == RESULT_OK) { //Agent
            FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
            booking_fragment.sAAccountId = data.getStringExtra(Agent_List.Key_AccountId);
            booking_fragment.sAAccountName = data.getStringExtra(Agent_List.Key_AccountName);
            booking_fragment.sAAddress = data.getStringExtra(Agent_List.Key_Address);
            booking_fragment.sAMobile = data.getStringExtra(Agent_List.Key_Mobile);
            booking_fragment.sAcity = data.getStringExtra(Agent_List.Key_city);
            booking_fragment.sAGSTNO = data.getStringExtra(Agent_List.Key_GSTNO);
            booking_fragment.sAPANNO = data.getStringExtra(Agent_List.Key_PANNO);
            booking_fragment.txtTransporter.setText(booking_fragment.sAAccountName);

        } else if (requestCode == RequestCodeDriver && resultCode == RESULT_OK) { //Driver
            FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
            booking_fragment.sDriverID = data.getStringExtra(Driver_List.Key_TDid);
            booking_fragment.sDriverName = data.getStringExtra(Driver_List.Key_Name);
            booking_fragment.sDriverMobile = data.getStringExtra(Driver_List.Key_Mobile);
            booking_fragment.txtDriver.setText(booking_fragment.sDriverName);
        } else if (requestCode == RequestCodeTruck && resultCode == RESULT_OK) { //Truck
            FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
            booking_fragment.sTruckID = data.getStringExtra(TruckList.Key_TruckId);
            booking_fragment.sTruckNo = data.getStringExtra(TruckList.Key_TruckNo);
            booking_fragment.txtVehicleNo.setText(booking_fragment.sTruckNo);
        } else if (requestCode == RequestCodePacking && resultCode == RESULT_OK) { //Packaging
            FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
            booking_fragment.sPackagingID = data.getStringExtra(Packaging_List.Key_PackId);
            booking_fragment.sPackagingName = data.getStringExtra(Packaging_List.Key_PackName);
            booking_fragment.sPackagingDesc = data.getStringExtra(Packaging_List.Key_Description);
            booking_fragment.sPackagingWeight = data.getStringExtra(Packaging_List.Key_Weight);
            booking_fragment.sPackagingRate = data.getStringExtra(Packaging_List.Key_Rate);
            booking_fragment.sPackagingFreightOn = data.getStringExtra(Packaging_List.Key_FreightPer);

            booking_fragment.txtGoods.setText(booking_fragment.sPackagingName);
            booking_fragment.edDescription.setText(booking_fragment.sPackagingDesc);

        } else if (requestCode == RequestCodeCenter && resultCode == RESULT_OK) { //Center
            FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
            booking_fragment.sCenterId = data.getStringExtra(CenterList.Key_CenterId);
            booking_fragment.sCenterName = data.getStringExtra(CenterList.Key_CenterName);
            booking_fragment.sManualLrNo = data.getStringExtra(CenterList.Key_ManualLrNo);
            booking_fragment.sDublicateLrNo = data.getStringExtra(CenterList.Key_DublicateLrNo);
            booking_fragment.sNonEditableLrNo = data.getStringExtra(CenterList.Key_NonEditableLrNo);

            booking_fragment.txtCenter.setText(booking_fragment.sCenterName);

            booking_fragment.callLRDialog();

        } else if (requestCode == RequestParty1BankCash && resultCode == RESULT_OK) { //Party 1 Bank Cash
            FullLoad_Advance_Fragment advance_fragment = (FullLoad_Advance_Fragment) fullload_fragment_adapter.Fragment_Array.get(2);
            advance_fragment.sParty1BCAccountId = data.getStringExtra(BankCash_List.Key_AccountId);
            advance_fragment.sParty1BCAccountName = data.getStringExtra(BankCash_List.Key_AccountName);
            advance_fragment.txtBankCash1.setText(advance_fragment.sParty1BCAccountName);

        } else if (requestCode == RequestParty2BankCash && resultCode == RESULT_OK) { //Party 2 Bank Cash
            FullLoad_Advance_Fragment advance_fragment = (FullLoad_Advance_Fragment) fullload_fragment_adapter.Fragment_Array.get(2);
            advance_fragment.sParty2BCAccountId = data.getStringExtra(BankCash_List.Key_AccountId);
            advance_fragment.sParty2BCAccountName = data.getStringExtra(BankCash_List.Key_AccountName);
            advance_fragment.txtBankCash2.setText(advance_fragment.sParty2BCAccountName);

        } else if (requestCode == RequestDriverBankCash && resultCode == RESULT_OK) { //Driver Bank Cash
            FullLoad_Advance_Fragment advance_fragment = (FullLoad_Advance_Fragment) fullload_fragment_adapter.Fragment_Array.get(2);
            advance_fragment.sDriverBCAccountId = data.getStringExtra(BankCash_List.Key_AccountId);
            advance_fragment.sDriverBCAccountName = data.getStringExtra(BankCash_List.Key_AccountName);
            advance_fragment.txtBankCashDriver.setText(advance_fragment.sDriverBCAccountName);

        } else if (requestCode == MyImagePicker.GALLERY && resultCode == RESULT_OK) {
            // The gallery image is saved to a file, encoded from that file, shown in the booking
            // preview, then uploaded by callUpdate. An IOException stops before the upload with a
            // toast, leaving sImageEncode unchanged.
            if (data != null) {
                Uri contentURI = data.getData();

                //Get Bitmap here.
                Bitmap bitmap = null;

                try {

                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);

                    //Save Image In Temp Folder and Get Saved Image Url
                    String path = MyImagePicker.saveImage(getApplicationContext(), bitmap);
                    Log.e("Path", "-" + path);

                    FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
                    sImageEncode = EncodeImage.Encode(getApplicationContext(), path);
                    booking_fragment.img.setImageBitmap(bitmap);

                    // The upload starts as soon as the image is encoded; the save later sends only
                    // the path the upload returns.
                    callUpdate();

                } catch (IOException e) {
                    e.printStackTrace();
                    ToastMsg.mToastMsg(getApplicationContext(), "Unable to load the selected image", Toast.LENGTH_LONG);
                }

            }
        } else if (requestCode == MyImagePicker.CAMERA && resultCode == RESULT_OK) {
            // The camera branch saves with the no-argument MyImagePicker.saveImage and catches any
            // Exception, not only IOException, before starting the same upload as the gallery
            // branch.
            try {

                //Save Image In Temp Folder and Get Saved Image Url
                String path = MyImagePicker.saveImage();
                Log.e("Path", "-" + path);

                FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
                sImageEncode = EncodeImage.Encode(getApplicationContext(), path);

                //Get Bitmap here and Set to view
                Bitmap bitmap2 = EncodeImage.getBitmap(getApplicationContext(), path);
                booking_fragment.img.setImageBitmap(bitmap2);

                callUpdate();

            } catch (Exception e) {
                e.printStackTrace();
                ToastMsg.mToastMsg(getApplicationContext(), "Unable to load the selected image", Toast.LENGTH_LONG);
            }
        }

    }

    /**
     * Recomputes derived fields. With a required freight basis it runs the two fixed freight
     * formulas. Otherwise, for each registered field whose tag matches an equation's FieldName, it
     * evaluates that PreEquation with URLString.calculate over all registered fields and writes
     * the result. TotalWeight and TransTotalWeight are never overwritten this way. Each write
     * fires that field's TextChange, which calls calculate again when the text changed, so the
     * recursion ends only once every written value stops changing.
     */
    public void calculate() {

        if (isFreightOnRequired) {

            partyFreightCAl();
            transFreightCAl();

        } else {

            for (int i = 0; i < EditText_Array.size(); i++) {
                String FALid;
                FALid = EditText_Array.get(i).getTag().toString();

                for (int j = 0; j < UFO_Equation_Array.size(); j++) {
                    HashMap<String, String> map;
                    map = UFO_Equation_Array.get(j);

                    String sFieldName, sPreEquation;

                    sFieldName = map.get(Key_FieldName);
                    sPreEquation = map.get(Key_PreEquation);

                    // Only the first equation row matching a field is used; the break skips any
                    // later rows with the same FieldName.
                    if (FALid.equals(sFieldName) && !FALid.equals("TotalWeight") && !FALid.equals("TransTotalWeight")) {

                        String eq = sPreEquation;

                        double Result = URLString.calculate(eq, EditText_Array);

                        // The result is written through decimalFormat, so 12.0 becomes '12'. A
                        // field whose text was '12.00' therefore counts as changed and causes one
                        // more pass.
                        EditText_Array.get(i).setText(decimalFormat.format(Result));

                        break;
                    }
                }
            }
        }

    }

    /**
     * Party total equals a base plus hamali plus detention. The spinner sets the base: Weight
     * gives loading weight × rate, Article gives fArticle × rate, Fix gives the rate alone, and
     * any other choice gives 0. Example: on Weight, 10 × 500 plus 200 and 100 gives 5300, written
     * as '5300'. Blank or non-numeric inputs count as 0.
     */
    public void partyFreightCAl() {

        try {

            FullLoad_Rate_Fragment rate_fragment = (FullLoad_Rate_Fragment) fullload_fragment_adapter.Fragment_Array.get(1);

            // Nothing is computed until the rate fragment and its spinner exist.
            if (rate_fragment != null && rate_fragment.spnPartyFreightOn != null) {

                double PartyLoadingWeight = 0, PartyRate = 0, PartyHamali = 0, PartyDetention = 0, PartyTotal = 0;

                try {
                    PartyLoadingWeight = Double.parseDouble(rate_fragment.edPartyLoadingWeight.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    PartyRate = Double.parseDouble(rate_fragment.edPartyRate.getText().toString());
                } catch (NumberFormatException e) {
                }

                try {
                    PartyHamali = Double.parseDouble(rate_fragment.edPartyHamali.getText().toString());
                } catch (NumberFormatException e) {
                }

                try {
                    PartyDetention = Double.parseDouble(rate_fragment.edPartyDetention.getText().toString());
                } catch (NumberFormatException e) {
                }

                if (rate_fragment.spnPartyFreightOn.getSelectedItem().toString().equals("Weight")) {

                    PartyTotal = PartyLoadingWeight * PartyRate;

                } else if (rate_fragment.spnPartyFreightOn.getSelectedItem().toString().equals("Article")) {

                    PartyTotal = fArticle * PartyRate;

                } else if (rate_fragment.spnPartyFreightOn.getSelectedItem().toString().equals("Fix")) {

                    PartyTotal = PartyRate;

                }

                PartyTotal = PartyTotal + PartyHamali + PartyDetention;

                String strPartyTotal = decimalFormat.format(PartyTotal);
                // Writing only on a real change avoids firing the total field's watchers when the
                // formatted value is the same.
                if (!strPartyTotal.equals(rate_fragment.edPartyTotal.getText().toString())) {
                    rate_fragment.edPartyTotal.setText(strPartyTotal);
                }

            }

        } catch (Exception e) {
            // Any other failure, such as a spinner with no selection, is logged and leaves the
            // total as it was.
            e.printStackTrace();
        }

    }

    /**
     * Same rule as partyFreightCAl for the transporter side. It uses the transporter weight, rate,
     * hamali, detention and spinner, writes edTransporterTotal, and uses the same fArticle for the
     * Article basis.
     */
    public void transFreightCAl() {

        try {

            FullLoad_Rate_Fragment rate_fragment = (FullLoad_Rate_Fragment) fullload_fragment_adapter.Fragment_Array.get(1);

            if (rate_fragment != null && rate_fragment.spnTransporterFreightOn != null) {

                double TransporterLoadingWeight = 0, TransporterRate = 0, TransporterHamali = 0, TransporterDetention = 0, TransporterTotal = 0;

                try {
                    TransporterLoadingWeight = Double.parseDouble(rate_fragment.edTransporterLoadingWeight.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    TransporterRate = Double.parseDouble(rate_fragment.edTransporterRate.getText().toString());
                } catch (NumberFormatException e) {
                }

                try {
                    TransporterHamali = Double.parseDouble(rate_fragment.edTransporterHamali.getText().toString());
                } catch (NumberFormatException e) {
                }

                try {
                    TransporterDetention = Double.parseDouble(rate_fragment.edTransporterDetention.getText().toString());
                } catch (NumberFormatException e) {
                }

                if (rate_fragment.spnTransporterFreightOn.getSelectedItem().toString().equals("Weight")) {

                    TransporterTotal = TransporterLoadingWeight * TransporterRate;

                } else if (rate_fragment.spnTransporterFreightOn.getSelectedItem().toString().equals("Article")) {

                    TransporterTotal = fArticle * TransporterRate;

                } else if (rate_fragment.spnTransporterFreightOn.getSelectedItem().toString().equals("Fix")) {

                    TransporterTotal = TransporterRate;

                }

                TransporterTotal = TransporterTotal + TransporterHamali + TransporterDetention;

                String strTransporterTotal = decimalFormat.format(TransporterTotal);
                if (!strTransporterTotal.equals(rate_fragment.edTransporterTotal.getText().toString())) {
                    rate_fragment.edTransporterTotal.setText(strTransporterTotal);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Registers a field under a tag name, which is what callSave, calculate and the equations
     * refer to. Its last value starts as '' and a TextChange watcher is attached. Registering the
     * same view twice attaches two watchers, and when two views share one tag, tag lookups reach
     * only the first.
     */
    public void prepareEditText(AppCompatEditText Edit, String Text) {
        Edit.setTag(Text);
        LastValue_Map.put(Edit.getTag().toString(), "");
        Edit.addTextChangedListener(new TextChange(Edit));
        EditText_Array.add(Edit);
    }

    /**
     * Restarts DataAsync, which loads the menu row and field rows and then, in edit or view mode,
     * the record itself.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * With true, shows the LR number dialog. With false, it sets strLRNumber to '0' without
     * changing the label, so callSave sends LrNo '0'.
     */
    public void callLRDialog(boolean isShow) {

        if (isShow) {
            LRNumberDialog lrNumberDialog = new LRNumberDialog(FullLoadMain.this);
            lrNumberDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            lrNumberDialog.setCanceledOnTouchOutside(true);
            lrNumberDialog.setCancelable(true);
            lrNumberDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            lrNumberDialog.show();
        } else {
            strLRNumber = "0";
        }
    }

    /**
     * Restarts the image upload with the current sImageEncode.
     */
    public void callUpdate() {
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }

    /**
     * Asks every task to stop and dismisses any progress dialog still showing, because a dialog
     * left open on a destroyed activity leaks its window. A cancelled AsyncTask skips
     * onPostExecute, so its screen updates do not run afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (saveAsync != null && !saveAsync.isCancelled()) {
            saveAsync.cancel(true);
        }

        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }

        if (dataAsync != null && !dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }

        if (!updateDataAsync.isCancelled()) {
            updateDataAsync.cancel(true);
        }

        if (saveAsync != null && saveAsync.pd != null && saveAsync.pd.isShowing()) {
            saveAsync.pd.dismiss();
        }
        if (dataAsync != null && dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (uploadImageAsync.proggressDialog != null && uploadImageAsync.proggressDialog.isShowing()) {
            uploadImageAsync.proggressDialog.dismiss();
        }
        if (updateDataAsync.pd != null && updateDataAsync.pd.isShowing()) {
            updateDataAsync.pd.dismiss();
        }

    }

    /**
     * Restarts the record load, used only when DataAsync finishes in edit or view mode.
     */
    public void callUpdateAsync() {
        if (!updateDataAsync.isCancelled()) {
            updateDataAsync.cancel(true);
        }
        updateDataAsync = new UpdateDataAsync();
        MyAsync.callAsync(updateDataAsync);
    }

    /**
     * Watcher that prepareEditText attaches to one field. It recalculates only while recalculation
     * is enabled and only when the field's text has truly changed.
     */
    class TextChange implements TextWatcher {
        View view;

        private TextChange(View v) {
            this.view = v;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            if (isTextChangeEnable) {
                for (int i = 0; i < EditText_Array.size(); i++) {

                    String FALid;

                    FALid = EditText_Array.get(i).getTag().toString();

                    // Matching is by tag, so the first registered field carrying this view's tag
                    // supplies the key into LastValue_Map.
                    if (view.getTag().toString().equals(FALid)) {

                        // Example: typing '5' into a field whose last value is '' stores '5' and
                        // recalculates. A later setText('5') from calculate finds '5' already
                        // stored and stops, which is what ends the recursion in calculate.
                        if (!LastValue_Map.get(FALid).equals(s.toString())) {

                            LastValue_Map.put(FALid, s.toString());

                            calculate();

                        }

                        break;
                    }

                }
            } else {
                return;
            }

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Sends M to the server and turns the reply into a record id, with a blocking dialog over the
     * screen during the call. An exception in the call leaves Result empty, which later parses to
     * no id and shows the failure toast.
     */
    private class SaveAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(FullLoadMain.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // Appended here on the worker thread, after callSave has finished building M.
                M.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));

                Log.e("SavePara", "-" + M.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ES", M.toString(), "storetrSaveAFullLoad");

                Log.e("Save Result", "-" + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {

                // The dialog may already have been dismissed elsewhere, so the isShowing check and
                // the catch keep a stale dialog from stopping the result handling.
                if (pd.isShowing()) {
                    pd.dismiss();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // All whitespace, line breaks included, is removed before parsing, so ' 1523\r\n'
            // becomes '1523'.
            Result = Result.replaceAll("\\s+", "");
            Result = Result.replaceAll("[\n\r]", "");
            Result = Result.replaceAll(" ", "");
            Result = Result.replaceAll("\r", "");

            int ID = 0;

            // A non-numeric reply leaves ID at 0, so 0, negative numbers and error text all count
            // as failure.
            try {
                ID = Integer.parseInt(Result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (ID > 0) {

                // Save and preview goes straight to the print view for the new id and closes this
                // screen; plain save shows SavedDialog instead.
                if (isPreview) {

                    TempData.setPrintData("" + ID, "materialbooking", "Fullload", "46");
                    MyIntent.Goto(FullLoadMain.this, PrintView_Activity.class);
                    finish();

                    // The toast uses the application context, so it still shows after finish.
                    String text = "Successfully Saved";
                    ToastMsg.mToastMsg(getApplicationContext(), text, Toast.LENGTH_LONG);

                } else {

                    SavedDialog savedDialog = new SavedDialog(FullLoadMain.this, "" + ID, "46");
                    savedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    savedDialog.setCanceledOnTouchOutside(false);
                    savedDialog.setCancelable(false);
                    savedDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    savedDialog.show();

                }

            } else {
                String text = "!Oops something went wrong please try again.";
                ToastMsg.mToastMsg(getApplicationContext(), text, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Non-cancelable dialog shown after a plain save. It fetches and shows the VchNo for the saved
     * id, and offers two buttons: Exit reopens a blank copy of this screen, and Preview opens the
     * print view.
     */
    public class SavedDialog extends Dialog {

        public Context c;
        TextView txtDTitle, txtDTitle1, txtDText;
        LinearLayout layExit, layPreview;
        String sTID = "", sVch_id = "";

        public SavedDialog(Activity a, String TID, String Vch_id) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.sTID = TID;
            this.sVch_id = Vch_id;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.saved_dialog);

            layExit = findViewById(R.id.layExit);
            layPreview = findViewById(R.id.layPreview);
            txtDTitle = findViewById(R.id.txtDTitle);
            txtDTitle1 = findViewById(R.id.txtDTitle1);
            txtDText = findViewById(R.id.txtDText);

            txtDTitle1.setText("Full Load Number:");
            txtDText.setText("Full Load Successfully Saved");

            layExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SavedDialog.this.dismiss();

                    // Starting a new FullLoadMain and finishing this one resets the form for the
                    // next entry; overridePendingTransition(0, 0) removes the switch animation.
                    MyIntent.Goto(FullLoadMain.this, FullLoadMain.class);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });

            layPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TempData.setPrintData(sTID, "materialbooking", "Fullload", sVch_id);
                    MyIntent.Goto(FullLoadMain.this, PrintView_Activity.class);
                    SavedDialog.this.dismiss();
                    finish();
                }
            });

            // Started only after the views are found, because onPostExecute writes to txtDTitle.
            new GetDetailsAsync().execute();
        }

        /**
         * Requests VchNo for the saved T_id and shows it in the dialog title. With several rows
         * the last one wins; with a parse failure or no ECOUNT key, the title is set to an empty
         * string.
         */
        private class GetDetailsAsync extends AsyncTask<Void, Void, Void> {

            ProgressDialog pd;
            String Result = "", VchNo = "";


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd = new ProgressDialog(FullLoadMain.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {

                List<String> P = new ArrayList<>();

                // The same session values used for saving go with the request: TFyrid only when
                // present, then Fyrid, BID and UID.
                P.add(OB.SetData("T_id", sTID));
                P.add(OB.SetData("Vch_id", sVch_id));
                if (MySession.isTFyrid(getApplicationContext())) {
                    P.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                P.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                P.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                P.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", P.toString(), "sqlspA_GetVchNo");

                Log.e("VchNo Result", "-" + Result);

                try {

                    JSONObject jsonObject = new JSONObject(Result);

                    if (jsonObject.has("ECOUNT")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj = jsonArray.getJSONObject(i);

                            VchNo = obj.getString("VchNo");
                        }
                    }
                } catch (JSONException e) {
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

                txtDTitle.setText("" + VchNo);
            }
        }

    }

    /**
     * Lets the user type an LR number. Tapping outside the inner panel dismisses the dialog, and
     * save accepts any non-empty text.
     */
    public class LRNumberDialog extends Dialog {

        public Context c;
        TextView txtDTitle;
        AppCompatEditText edYourLRNumber;
        LinearLayout laySave;

        public LRNumberDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_lrnumber_dialog);

            RelativeLayout layMain = findViewById(R.id.layMain);
            RelativeLayout layMainInner = findViewById(R.id.layMainInner);

            // Tapping the outer layout closes the dialog without changing strLRNumber.
            layMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // Swallows clicks so they do not reach the outer layout
            layMainInner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            laySave = findViewById(R.id.laySave);
            txtDTitle = findViewById(R.id.txtDTitle);
            edYourLRNumber = findViewById(R.id.edYourLRNumber);

            edYourLRNumber.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clears the text when it is exactly '0', so a typed number cannot begin with
                    // zero, while '10' and '105' stay as typed.
                    if (s.toString().length() == 1 && s.toString().startsWith("0")) {
                        s.clear();
                    }
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty entry shows an error on the field and keeps the dialog open;
                    // otherwise strLRNumber and the label take the text.
                    if (!edYourLRNumber.getText().toString().equals("")) {
                        strLRNumber = edYourLRNumber.getText().toString();
                        txtLRNumber.setText("LR No.: " + strLRNumber);
                        dismiss();
                    } else {
                        edYourLRNumber.setError("Please Enter LR Number");
                        edYourLRNumber.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Uploads sImageEncode and stores the returned path in sImagePath for callSave. A
     * non-cancelable progress dialog blocks the screen meanwhile, and isImageUploading marks the
     * upload as running.
     */
    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {

        boolean isS = false;
        ProgressDialog proggressDialog;

        @Override
        protected void onPreExecute() {
            isImageUploading = true;

            // Replaces the UI thread's StrictMode policy with one that permits all operations from
            // this point on.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            proggressDialog = new ProgressDialog(FullLoadMain.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String result = "";
            try {

                result = GetDataFromSVC.UploadImage(getApplicationContext(), sImageEncode);

                // The '' + turns a null result into the text 'null', which onPostExecute treats as
                // a failed upload. If the call throws, sImagePath keeps its earlier value.
                sImagePath = "" + result;

                Log.e("Result UploadImage", " " + sImagePath);
                isS = true;

            } catch (Exception e) {
                e.printStackTrace();
                isS = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            isImageUploading = false;
            // The dialog may have been dismissed already by onDestroy, hence the check.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }

            try {

                // On an empty or 'null' path, the booking preview reverts to the placeholder
                // image; sImageEncode is left as it was.
                if (sImagePath.equals("") || sImagePath.toLowerCase().equals("null")) {
                    String text = "Error On Image Upload";
                    ToastMsg.mToastMsg(getApplicationContext(), text, Toast.LENGTH_LONG);

                    FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
                    booking_fragment.img.setImageResource(R.drawable.temp_image);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads the stored record for strUpdateID, copies its first row into all three pages and then
     * enables recalculation. If no row comes back, nothing is filled and recalculation stays off.
     */
    private class UpdateDataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        ArrayList<HashMap<String, String>> editArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(FullLoadMain.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List<String> P = new ArrayList<>();

            try {
                P.add(OB.SetData("Id", strUpdateID));
                P.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                P.add(OB.SetData("PageName", "materialbooking"));
                P.add(OB.SetData("Pointer", "current"));
                if (MySession.isTFyrid(getApplicationContext())) {
                    P.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                P.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                P.add(OB.SetData("Qtrid", "0"));
                P.add(OB.SetData("ExtraId", "0"));

                Log.e("Edit Para", "-" + P.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", P.toString(), "storeExecuteRow");

                LogHelper.e("Edit Para", "-" + Result);

                // Only the rows under ECOUNT are used, and only the first of them is read below.
                editArray = GetJsonData.getData(Result, "ECOUNT");

                Log.e("editArray", "-" + editArray.size());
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

            if (editArray.size() > 0) {

                HashMap<String, String> mapLRMaterial;
                mapLRMaterial = editArray.get(0);

                String IsAudit = "";
                try {
                    // The '' + turns a missing IsAudit into the text 'null', which does not count
                    // as audited.
                    IsAudit = "" + mapLRMaterial.get("IsAudit");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An audited record, marked 'true' in any case or '1', hides the bottom bar and
                // shows a toast. The fields are still filled below for viewing.
                if (IsAudit.toLowerCase().equals("true") || IsAudit.equals("1")) {
                    layBottom.setVisibility(View.GONE);

                    String text = "Audited Voucher Can't Modified";
                    ToastMsg.mToastMsg(getApplicationContext(), text, 2);
                }

                FullLoad_Booking_Fragment booking_fragment = (FullLoad_Booking_Fragment) fullload_fragment_adapter.Fragment_Array.get(0);
                FullLoad_Rate_Fragment rate_fragment = (FullLoad_Rate_Fragment) fullload_fragment_adapter.Fragment_Array.get(1);
                FullLoad_Advance_Fragment advance_fragment = (FullLoad_Advance_Fragment) fullload_fragment_adapter.Fragment_Array.get(2);

                // The LR number comes from the record, so a later save sends the same LrNo unless
                // the dialog changes it.
                strLRNumber = mapLRMaterial.get("LrNo");
                txtLRNumber.setText("LR No.: " + strLRNumber);
                strDate = mapLRMaterial.get("LrDate");
                // strDate keeps the record's LrDate text exactly as received, and the label shows
                // it converted by yyTOdd2; a later save sends that received text back.
                txtDate.setText(ConvertDate.yyTOdd2(strDate));

                booking_fragment.sTruckID = mapLRMaterial.get(TruckList.Key_TruckId);
                booking_fragment.sTruckNo = mapLRMaterial.get(TruckList.Key_TruckNo);
                booking_fragment.txtVehicleNo.setText(booking_fragment.sTruckNo);
                booking_fragment.sDriverID = mapLRMaterial.get(Driver_List.Key_TDid);
                booking_fragment.sDriverName = mapLRMaterial.get("TruckDriverName");
                booking_fragment.sDriverMobile = mapLRMaterial.get("TruckDriverMobile");
                booking_fragment.txtDriver.setText(booking_fragment.sDriverName);
                booking_fragment.sAAccountId = mapLRMaterial.get("TransAccountId");
                booking_fragment.sAAccountName = mapLRMaterial.get("Transporter");
                booking_fragment.txtTransporter.setText(booking_fragment.sAAccountName);

                // Selects the FreightBy spinner entry equal to the stored text; with no match the
                // spinner keeps its current selection.
                String mFreightBy = mapLRMaterial.get("FreightBy");

                for (int i = 0; i < booking_fragment.FreightBy_Array.size(); i++) {
                    if (mFreightBy.equals(booking_fragment.FreightBy_Array.get(i))) {
                        booking_fragment.spnFreightBy.setSelection(i);
                        break;
                    }
                }

                booking_fragment.sCosignerAccountId = mapLRMaterial.get("AccountId");
                booking_fragment.sCosignerAccountName = mapLRMaterial.get("AccountName");
                booking_fragment.txtConsiger.setText(booking_fragment.sCosignerAccountName);
                booking_fragment.sConsigneeAccountId = mapLRMaterial.get("OppAccountId");
                booking_fragment.sConsigneeAccountName = mapLRMaterial.get("OppAccountName");
                booking_fragment.txtConsignee.setText(booking_fragment.sConsigneeAccountName);
                booking_fragment.sFromCityID = mapLRMaterial.get("cityid");
                booking_fragment.sFromCity = mapLRMaterial.get("FromCity");
                booking_fragment.txtFromCity.setText(booking_fragment.sFromCity);
                booking_fragment.sToCityID = mapLRMaterial.get("Tocityid");
                booking_fragment.sToCity = mapLRMaterial.get("Tocity");
                booking_fragment.txtToCity.setText(booking_fragment.sToCity);

                booking_fragment.sPackagingID = mapLRMaterial.get("PackId");
                booking_fragment.sPackagingName = mapLRMaterial.get("PackName");
                booking_fragment.sPackagingDesc = mapLRMaterial.get("Description");
                booking_fragment.sPackagingWeight = mapLRMaterial.get("Weight");
                booking_fragment.sPackagingRate = mapLRMaterial.get("Rate");
                booking_fragment.sPackagingFreightOn = mapLRMaterial.get("FreightOn");

                booking_fragment.txtGoods.setText(booking_fragment.sPackagingName);
                booking_fragment.edDescription.setText(booking_fragment.sPackagingDesc);
                booking_fragment.edArtQty.setText(mapLRMaterial.get("Article"));
                booking_fragment.edNarration.setText(mapLRMaterial.get("Narration"));

                sImagePath = mapLRMaterial.get("ImagePath");

                // A non-empty path becomes an image URL. The URL is a scheme prefix, then the
                // session access code, a dot, the data center and the path, with spaces changed to
                // '%20', so a path part 'a b.jpg' becomes 'a%20b.jpg'. Picasso shows the
                // placeholder while loading and on error.
                if (!sImagePath.equals("")) {
                    String mAccessCode = "http://" + MySession.getAccessCode(getApplicationContext());
                    String mDataCenter = MySession.getDataCenter(getApplicationContext());

                    String sImage = (mAccessCode + "." + mDataCenter + sImagePath).replaceAll(" ", "%20");

                    Log.e("sImage", "-" + sImage);

                    Picasso.get().load(sImage).placeholder(R.drawable.temp_image).error(R.drawable.temp_image).into(booking_fragment.img);

                }

                // Rate fields, totals included, get the stored values directly. Recalculation is
                // still off here, so no formula overwrites them.
                rate_fragment.edPartyLoadingWeight.setText(mapLRMaterial.get("TotalWeight"));
                rate_fragment.edPartyUnLoadingWeight.setText(mapLRMaterial.get("UnloadingWeight"));
                rate_fragment.edPartyRate.setText(mapLRMaterial.get("PartyRate"));
                rate_fragment.edPartyHamali.setText(mapLRMaterial.get("OtherCharge1"));
                rate_fragment.edPartyDetention.setText(mapLRMaterial.get("OtherCharge2"));
                rate_fragment.edPartyTotal.setText(mapLRMaterial.get("SubTotal"));

                rate_fragment.edTransporterLoadingWeight.setText(mapLRMaterial.get("TransTotalWeight"));
                rate_fragment.edTransporterUnLoadingWeight.setText(mapLRMaterial.get("TransUnloadingWeight"));
                rate_fragment.edTransporterRate.setText(mapLRMaterial.get("TransRate"));
                rate_fragment.edTransporterHamali.setText(mapLRMaterial.get("TransOtherCharge1"));
                rate_fragment.edTransporterDetention.setText(mapLRMaterial.get("TransOtherCharge2"));
                rate_fragment.edTransporterTotal.setText(mapLRMaterial.get("TransFreight"));

                rate_fragment.edShortage.setText(mapLRMaterial.get("TShortage"));
                rate_fragment.edAllowed.setText(mapLRMaterial.get("TAllowed"));
                rate_fragment.edRate.setText(mapLRMaterial.get("TRate"));
                rate_fragment.edAmount.setText(mapLRMaterial.get("TAmount"));

                advance_fragment.edParty1.setText(mapLRMaterial.get("PAdvance1"));
                advance_fragment.edParty2.setText(mapLRMaterial.get("PAdvance2"));
                advance_fragment.edDriver.setText(mapLRMaterial.get("Silak"));

                advance_fragment.edParty1Total.setText(mapLRMaterial.get("PNetRec"));
                advance_fragment.edParty2Total.setText(mapLRMaterial.get("TNetRec"));
                advance_fragment.edDriverTotal.setText(mapLRMaterial.get("NetDiff"));
                advance_fragment.edSTAmount.setText(mapLRMaterial.get("STAmount"));
                advance_fragment.edTotalExp.setText(mapLRMaterial.get("TotalExp"));
                advance_fragment.edDieselAmount.setText(mapLRMaterial.get("DieselAmount"));

                advance_fragment.sParty1BCAccountId = mapLRMaterial.get("CashAccountId");
                advance_fragment.sParty1BCAccountName = mapLRMaterial.get("CashAccountName");
                advance_fragment.txtBankCash1.setText(advance_fragment.sParty1BCAccountName);
                advance_fragment.sParty2BCAccountId = mapLRMaterial.get("Cash2AccountId");
                advance_fragment.sParty2BCAccountName = mapLRMaterial.get("Cash2AccountName");
                advance_fragment.txtBankCash2.setText(advance_fragment.sParty2BCAccountName);
                advance_fragment.sDriverBCAccountId = mapLRMaterial.get("AdvCashAccountId");
                advance_fragment.sDriverBCAccountName = mapLRMaterial.get("AdvCashAccountName");
                advance_fragment.txtBankCashDriver.setText(advance_fragment.sDriverBCAccountName);

                // Enabled only after every field is set, so the setText calls above do not start
                // calculate. LastValue_Map is not updated for these values, so the first later
                // edit of a field compares against ''.
                isTextChangeEnable = true;

            }
        }

    }

    /**
     * Reads the lrregister menu row from the session menu, then fetches the field rows for
     * 'materialbooking' and sorts them into the two static lists by Position. Rows with any other
     * Position are dropped. This task shows no dialog, so pd stays null.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {

            ArrayList<HashMap<String, String>> menuArray = GetJsonData.getData(MySession.getMenu(getApplicationContext()), "ECOUNT");

            for (int i = 0; i < menuArray.size(); i++) {
                HashMap<String, String> mapM;
                mapM = menuArray.get(i);
                String PageName = mapM.get("PageName");

                // The first row with PageName 'lrregister' is kept, and MenuMap stays empty if no
                // row matches.
                if (PageName.equals("lrregister")) {
                    MenuMap = mapM;
                    break;
                }
            }

            try {

                List<String> P = new ArrayList<>();

                P.add(OB.SetData("BID", MySession.getBID(FullLoadMain.this)));
                P.add(OB.SetData("PageName", "materialbooking"));
                Log.e("UFO  P", "-" + P.toString());

                String Result_UFO = GetDataFromSVC.GetData(FullLoadMain.this, "ED", P.toString(), "sqlspA_GetUFO");

                Log.e("UFO  R", "-" + Result_UFO);

                ArrayList<HashMap<String, String>> UFO_Array = new ArrayList<>();

                UFO_Array = GetJsonData.getData(Result_UFO, "ECOUNT");

                for (int i = 0; i < UFO_Array.size(); i++) {

                    String sTitle = "", sPosition = "";

                    sTitle = UFO_Array.get(i).get(Key_FieldTitle);
                    sPosition = UFO_Array.get(i).get(Key_Position);

                    if (sPosition.equals("Only Equation")) {

                        UFO_Equation_Array.add(UFO_Array.get(i));

                    } else if (sPosition.equals("ExtraField")) {

                        UFO_ExtraField_Array.add(UFO_Array.get(i));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Loading the record waits for the field rows, so in edit or view mode the pages are
            // filled only after this task has finished.
            if (isView || isUpdate) {
                callUpdateAsync();
            }

        }

    }
}
