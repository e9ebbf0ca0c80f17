/*
 * Runs an Android form for creating, editing or viewing one account record through a remote
 * service. onCreate wires the widgets and reads the intent extras: "1" loads a record for editing,
 * "2" loads it read-only, and anything else starts a new account. callDataAsync then fetches and
 * caches the account-group list so setGroup can preselect a group. The group and the city are
 * picked in other activities and come back through onActivityResult into shared fields. On save,
 * the form is checked locally, CheckACNameAsynTask asks the service whether the name is unique,
 * and a reply containing "0" starts SaveAsynTask, which posts every field and closes the screen
 * with RESULT_OK when the reply contains "saved".
 */
package com.norvaro.transport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.ConnectionDetector;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick serves the four layouts registered in onCreate;
 * the back image uses its own anonymous listener instead.
 */
public class SaveAccount extends AppCompatActivity implements View.OnClickListener {

    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    DataAsync dataAsync;
    EditDataAsync editDataAsync;
    Spinner spCRDB, spnAccountType;
    /**
     * Array order must match the spinner positions. strCrDb is read from here by position, and
     * EditDataAsync selects position 1 for a stored value containing "cr", so the two entries
     * cannot be reordered independently.
     */
    private String[] CRDBList = {"Db", "Cr"};
    /**
     * Holds five entries despite the trailing comma. Save sends the entry at the spinner's
     * selected position, and EditDataAsync maps a stored AccountType back to a position only by
     * exact, case-sensitive match, so a stored value not in this array leaves the spinner where it
     * was.
     */
    private String[] accountTypeList = {"All", "TBB", "Consignee", "Consignor", "Transpoter",};
    /**
     * Static, so it outlives any one instance. When it is non-empty, callDataAsync preselects the
     * first cached group whose name contains it, ignoring case. onDestroy resets it to "", so it
     * has to be set again before each opening of the screen.
     */
    public static String sSelectedAccountName = "";
    /**
     * Static spinner position applied in onCreate before the extras are read; onDestroy puts it
     * back to 0, which is "All".
     */
    public static int accountType;
    public static boolean isAllAccount = false;
    /**
     * An empty value means no group has been chosen, and save refuses to go on while it stays
     * empty. It is filled by onActivityResult, by setGroup, or by the delayed runnable in
     * EditDataAsync, and whichever of these runs last wins.
     */
    String AccGroupName = "";
    String AccGroupID = "";
    /**
     * MainId and the fields down to Stk are always copied together with AccGroupName from the same
     * group source. All of them except MainId are rewritten to "1" or "0" by SaveAsynTask before
     * sending.
     */
    String MainId = "";
    String Trade = "";
    String P_L = "";
    String Trail = "";
    String BalSheet = "";
    String Pamt = "";
    String Rcpt = "";
    String Ctra = "";
    String Sale = "";
    String Salevch = "";
    String Prch = "";
    String Prchvch = "";
    String Cash = "";
    String Bank = "";
    String Salprc = "";
    String Tax = "";
    String Party = "";
    String Stk = "";
    String City = "";
    /**
     * The city is optional. Save never checks these two fields, so an account saved without a pick
     * sends the initial empty CityID.
     */
    String CityID = "";
    /**
     * Filled from the widgets by the save branch of onClick just before the name check runs, then
     * read by the two background tasks. strCrDb alone is set by the spinner listener.
     */
    String strAccountName = "", strAddress = "", strAddress1 = "", strMobile = "", strOppBal = "",
            strCrDb = "", strDate = "", sAccountType = "", sGSTNo = "";
    AppCompatEditText edAccountName, edAddress1, edAddress2, edMobile, edOpBalance, edGSTNo;
    TextView txtSelectCity, txtSelectGroup;
    /**
     * Distinguish the two picker results in onActivityResult.
     */
    int RequestCodeCity = 1, RequestCodeGroup = 2;
    private Calendar calendar;
    private int year, month, day;
    LinearLayout layAccountType, layBottom, laySaveAC, layCancelAC, laySelectGroup, laySelectCity;
    /**
     * Structure: a two-digit prefix from 01 to 35, five letters, four digits, one letter, one
     * character from 1-9 or a letter, a Z in either case, then one letter or digit. The body
     * appears exactly once, so a match is always fifteen characters long.
     */
    Pattern p = Pattern.compile("^([0][1-9]|[1-2][0-9]|[3][0-5])([a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}[1-9a-zA-Z]{1}[zZ]{1}[0-9a-zA-Z]{1})$");
    /**
     * Created in onCreate so that onDestroy can always call isCancelled and read pd, even when no
     * save was ever started.
     */
    SaveAsynTask saveAsynTask;
    /**
     * Stays empty for a new account and is sent as it is in that case, as Id to the name check and
     * as AccountId to the save.
     */
    String strUpdateID = "";
    /**
     * Either flag stops setGroup from running, so the loaded record's own group is not replaced by
     * the preselection. isView also hides the save and cancel bar.
     */
    boolean isUpdate = false, isView = false;
    CheckACNameAsynTask checkACNameAsynTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_account);
        SetStatusBar.set(this, R.color.colorPrimaryDark);

        TempData.Activity_Array.add(SaveAccount.this);
        /**
         * Ad code for show interstialAd
         */
        MyAds.fullscreen(SaveAccount.this, false);
        TextView txtHeaderName = findViewById(R.id.txtTitle);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        txtHeaderName.setText("Save Account");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both tasks exist from the start so the cancel checks in edit(), callDataAsync and
        // onDestroy never meet null. An AsyncTask instance can run only once, so each later run
        // gets a fresh object.
        dataAsync = new DataAsync();
        editDataAsync = new EditDataAsync();
        cd = new ConnectionDetector(getApplicationContext());

        spCRDB = findViewById(R.id.spCrDb);
        spnAccountType = findViewById(R.id.spnAccountType);
        edAccountName = findViewById(R.id.edAccountName);
        edGSTNo = findViewById(R.id.edGSTNo);
        edAddress1 = findViewById(R.id.edAddress1);
        edAddress2 = findViewById(R.id.edAddress2);
        edMobile = findViewById(R.id.edMobile);
        edOpBalance = findViewById(R.id.edOpBalance);
        txtSelectCity = findViewById(R.id.txtSelectCity);
        txtSelectGroup = findViewById(R.id.txtSelectGroup);

        laySelectGroup = findViewById(R.id.laySelectGroup);
        laySelectCity = findViewById(R.id.laySelectCity);
        layBottom = findViewById(R.id.layBottom);
        laySaveAC = findViewById(R.id.laySaveAC);
        layCancelAC = findViewById(R.id.layCancelAC);
        layAccountType = findViewById(R.id.layAccountType);

        laySelectGroup.setOnClickListener(this);
        laySelectCity.setOnClickListener(this);
        laySaveAC.setOnClickListener(this);
        layCancelAC.setOnClickListener(this);

        // Same reason as above: onClick and onDestroy test these before any save has happened.
        checkACNameAsynTask = new CheckACNameAsynTask();
        saveAsynTask = new SaveAsynTask();

        // If building an adapter fails, the error is only logged and that spinner is left without
        // entries.
        try {
            ArrayAdapter crDbAdapter;
            crDbAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, CRDBList);
            crDbAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spCRDB.setAdapter(crDbAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ArrayAdapter accountTypeAdapter;
            accountTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, accountTypeList);
            accountTypeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
            spnAccountType.setAdapter(accountTypeAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A spinner also reports its initial position 0 once it is laid out, so strCrDb becomes
        // "Db" even if the user never touches it.
        spCRDB.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

                strCrDb = CRDBList[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs before the extras are checked. In edit or view mode, EditDataAsync later moves the
        // spinner to the stored type when that type matches an entry.
        spnAccountType.setSelection(accountType, true);

        // The "" prefix turns a missing KEY into the text "null", so the comparisons below fall
        // through to the new-account path instead of throwing.
        Bundle b = getIntent().getExtras();
        String strTag = "";
        if (b != null) {
            try {
                strTag = "" + b.getString("KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (strTag.equals("1")) {
                strUpdateID = b.getString("ID");
                isUpdate = true;
                edit();
            } else if (strTag.equals("2")) {
                strUpdateID = b.getString("ID");
                isView = true;
                layBottom.setVisibility(View.GONE);
                edit();
            }
        }
        // Called in every mode, after edit() has already been started for an existing record.
        callDataAsync();
    }

    /**
     * Cancels any earlier load that is still live, then hands a new instance to MyAsync.callAsync,
     * because a finished or cancelled AsyncTask cannot be run again.
     */
    public void edit() {
        if (!editDataAsync.isCancelled()) {
            editDataAsync.cancel(true);
        }
        editDataAsync = new EditDataAsync();
        MyAsync.callAsync(editDataAsync);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.laySelectGroup: {

                Intent intentGroup = new Intent(SaveAccount.this, Account_Group_List.class);
                // The chosen group comes back in onActivityResult under RequestCodeGroup.
                startActivityForResult(intentGroup, RequestCodeGroup);
                break;
            }

            case R.id.laySelectCity: {

                // Clears the shared TempData.isSelectCity flag before City_List opens; the result
                // comes back under RequestCodeCity.
                TempData.isSelectCity = false;
                Intent intentCity = new Intent(SaveAccount.this, City_List.class);
                startActivityForResult(intentCity, RequestCodeCity);
                break;
            }

            // Checks run in order: the name must be non-empty, the GST number must be empty or
            // match p, and a group must be chosen. The first failure shows a toast and nothing is
            // sent. For example, name "abc" with GST "27ABCDE1234F1Z5" and a chosen group passes
            // all three checks, but the same GST with one character dropped fails the pattern.
            case R.id.laySaveAC: {

                strAccountName = edAccountName.getText().toString();
                sGSTNo = edGSTNo.getText().toString();
                // Read by position, so the text sent is always one of the five array entries.
                sAccountType = accountTypeList[spnAccountType.getSelectedItemPosition()];

                if (!strAccountName.equals("")) {

                    Matcher m = p.matcher(sGSTNo);
                    boolean b = m.matches();

                    // An empty GST number is allowed through; only non-empty text has to match the
                    // pattern.
                    if (sGSTNo.equals("") || b) {
                        if (!AccGroupName.equals("")) {

                            // The opening balance is sent as typed text, not parsed, and an empty
                            // field is sent as "0".
                            if (!edOpBalance.getText().toString().equals("")) {

                                strOppBal = edOpBalance.getText().toString();
                            } else {
                                strOppBal = "0";
                            }
                            // Empty address and mobile fields are set to "" explicitly rather than
                            // left holding values from an earlier attempt.
                            if (!edAddress1.getText().toString().equals("")) {

                                strAddress = edAddress1.getText().toString();
                            } else {
                                strAddress = "";
                            }
                            if (!edAddress2.getText().toString().equals("")) {

                                strAddress1 = edAddress2.getText().toString();
                            } else {
                                strAddress1 = "";
                            }
                            if (!edMobile.getText().toString().equals("")) {

                                strMobile = edMobile.getText().toString();
                            } else {
                                strMobile = "";
                            }
                            // Builds today's date as ModDate. For day 5 with Calendar.MONTH index
                            // 2, sDate is "5-3-" plus the year, and reformatting gives year +
                            // "-03-05".
                            calendar = Calendar.getInstance();
                            year = calendar.get(Calendar.YEAR);
                            month = calendar.get(Calendar.MONTH);
                            day = calendar.get(Calendar.DAY_OF_MONTH);
                            // Adds one because Calendar.MONTH counts from 0.
                            String sDate = "" + day + "-" + (month + 1) + "-" + year;
                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                            DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date orgDate = null;
                            // If parsing fails, strDate keeps its earlier value, which is "" on a
                            // first attempt.
                            try {
                                orgDate = formatter.parse(sDate);
                                strDate = targetFormat.format(orgDate);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Drops any check still running so that only the newest tap can start
                            // a save. This task is started with execute() directly, not through
                            // MyAsync.
                            if (!checkACNameAsynTask.isCancelled()) {
                                checkACNameAsynTask.cancel(true);
                            }
                            checkACNameAsynTask = new CheckACNameAsynTask();
                            checkACNameAsynTask.execute();
                        } else {

                            ToastMsg.mToastMsg(getApplicationContext(),
                                    "Please Select Group Name", Toast.LENGTH_LONG);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(),
                                "Please Enter Valid GST Number", Toast.LENGTH_LONG);
                    }

                } else {

                    ToastMsg.mToastMsg(getApplicationContext(),
                            "Please Enter Account Name", Toast.LENGTH_LONG);
                }

                break;
            }

            case R.id.layCancelAC: {

                finish();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        sSelectedAccountName = "";
        accountType = 0;

        if (!saveAsynTask.isCancelled()) {
            saveAsynTask.cancel(true);
        }
        // The dialog is dismissed here because a task cancelled with cancel(true) gets onCancelled
        // instead of onPostExecute, so its own dismissal never runs.
        if (saveAsynTask.pd != null && saveAsynTask.pd.isShowing()) {
            saveAsynTask.pd.dismiss();
        }
        if (!checkACNameAsynTask.isCancelled()){
            checkACNameAsynTask.cancel(true);
        }

        if (!editDataAsync.isCancelled()) {
            editDataAsync.cancel(true);
        }
        if (editDataAsync.pd != null && editDataAsync.pd.isShowing()) {
            editDataAsync.pd.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is accepted. Backing out of a picker keeps the previous city or group
        // unchanged.
        if (requestCode == RequestCodeCity && resultCode == RESULT_OK) {
            City = data.getStringExtra(City_List.Key_city);
            CityID = data.getStringExtra(City_List.Key_cityid);
            txtSelectCity.setText(City);
        } else if (requestCode == RequestCodeGroup && resultCode == RESULT_OK) {
            // Replaces every group field from the extras, using the key "AccGroupId" for
            // AccGroupID, so no value from an earlier group is left mixed in.
            AccGroupName = data.getStringExtra("AccGroupName");
            AccGroupID = data.getStringExtra("AccGroupId");
            MainId = data.getStringExtra("MainId");
            Trade = data.getStringExtra("Trade");
            P_L = data.getStringExtra("P_L");
            Trail = data.getStringExtra("Trail");
            BalSheet = data.getStringExtra("BalSheet");
            Pamt = data.getStringExtra("Pamt");
            Rcpt = data.getStringExtra("Rcpt");
            Ctra = data.getStringExtra("Ctra");
            Sale = data.getStringExtra("Sale");
            Salevch = data.getStringExtra("Salevch");
            Prch = data.getStringExtra("Prch");
            Prchvch = data.getStringExtra("Prchvch");
            Cash = data.getStringExtra("Cash");
            Bank = data.getStringExtra("Bank");
            Salprc = data.getStringExtra("Salprc");
            Tax = data.getStringExtra("Tax");
            Party = data.getStringExtra("Party");
            Stk = data.getStringExtra("Stk");

            txtSelectGroup.setText(AccGroupName);
        }
    }

    /**
     * Does nothing unless sSelectedAccountName is set. With a cached list, setGroup picks from the
     * cache and no fetch starts. With an empty cache, setGroup fails to parse "", the
     * JSONException is caught and logged, DataAsync fetches the list, and its onPostExecute calls
     * setGroup again.
     */
    public void callDataAsync() {
        if (!sSelectedAccountName.equals("")) {
            if (!isUpdate && !isView) {
                setGroup();
            }
            if (MySession.getGroupAccount(getApplicationContext()).equals("")) {
                if (!dataAsync.isCancelled()) {
                    dataAsync.cancel(true);
                }
                dataAsync = new DataAsync();
                MyAsync.callAsync(dataAsync);
            }
        }
    }

    /**
     * Expects the cached reply to be an object with an "ECOUNT" array. The first entry whose
     * AccGroupName contains the selected name, ignoring case, wins. For example, "cash" matches
     * "Cash-in-Hand". When no entry matches, the fields stay unchanged. A key missing from the
     * matched entry throws partway through, which leaves the fields assigned before it updated.
     */
    public void setGroup() {
        try {
            JSONObject jo = new JSONObject(MySession.getGroupAccount(getApplicationContext()));
            if (jo.has("ECOUNT")) {
                JSONArray ja = jo.getJSONArray("ECOUNT");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jsonObject = ja.getJSONObject(i);
                    if (jsonObject.getString("AccGroupName").toLowerCase().contains(sSelectedAccountName.toLowerCase())) {
                        AccGroupName = jsonObject.getString("AccGroupName");
                        AccGroupID = jsonObject.getString("AccGroupId");
                        MainId = jsonObject.getString("MainId");
                        Trade = jsonObject.getString("Trade");
                        P_L = jsonObject.getString("P_L");
                        Trail = jsonObject.getString("Trail");
                        BalSheet = jsonObject.getString("BalSheet");
                        Pamt = jsonObject.getString("Pamt");
                        Rcpt = jsonObject.getString("Rcpt");
                        Ctra = jsonObject.getString("Ctra");
                        Sale = jsonObject.getString("Sale");
                        Salevch = jsonObject.getString("Salevch");
                        Prch = jsonObject.getString("Prch");
                        Prchvch = jsonObject.getString("Prchvch");
                        Cash = jsonObject.getString("Cash");
                        Bank = jsonObject.getString("Bank");
                        Salprc = jsonObject.getString("Salprc");
                        Tax = jsonObject.getString("Tax");
                        Party = jsonObject.getString("Party");
                        Stk = jsonObject.getString("Stk");
                        txtSelectGroup.setText(AccGroupName);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    //--------------Account Group Data Get Async Started-------------------------------//
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        /**
         * The service reply; it stays "" until doInBackground sets it.
         */
        String Result = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SaveAccount.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List SendPara = new ArrayList<>();
            // TFyrid is added only when MySession.isTFyrid is true. The toString() text of the
            // whole list is what gets sent to GetDataFromSVC.
            SendPara.add(OB.SetData("BID", MySession.getBID(SaveAccount.this.getApplicationContext())));
            SendPara.add(OB.SetData("UID", MySession.getUID(SaveAccount.this.getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext())) {
                SendPara.add(OB.SetData("TFyrid", MySession.getTFyrid(SaveAccount.this.getApplicationContext())));
            }
            SendPara.add(OB.SetData("Fyrid", MySession.getFyrid(SaveAccount.this.getApplicationContext())));
            SendPara.add(OB.SetData("Type", ""));
            SendPara.add(OB.SetData("QueryName", "accgroup"));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                    SendPara.toString(), "sqlspA_MyQuery");
            Log.e("agent Result", "-" + Result);

            // The reply is cached only when it contains "AccGroupId", so an error reply leaves the
            // cache empty and the next callDataAsync fetches again.
            if (Result.contains("AccGroupId")) {
                MySession.setGroupAccount(SaveAccount.this.getApplicationContext(), Result);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // In edit or view mode the record's own group is applied by EditDataAsync instead.
            if (!isUpdate && !isView) {
                setGroup();
            }
        }
    }

    //--------------Account Group Data Get Async Completed-------------------------------//

    //--------------Edit Data Async Started-------------------------------//
    private class EditDataAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";
        ProgressDialog pd;
        /**
         * Filled in the background and read in onPostExecute; only the first map is used.
         */
        ArrayList<HashMap<String, String>> editArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SaveAccount.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            List SendPara = new ArrayList<>();
            // Uses the key "ID" here, while the name check uses "Id" and the save uses "AccountId"
            // for the same value.
            SendPara.add(OB.SetData("ID", strUpdateID));
            SendPara.add(OB.SetData("BID", MySession.getBID(SaveAccount.this.getApplicationContext())));
            SendPara.add(OB.SetData("UID", MySession.getUID(SaveAccount.this.getApplicationContext())));
            if (MySession.isTFyrid(getApplicationContext())) {
                SendPara.add(OB.SetData("TFyrid", MySession.getTFyrid(SaveAccount.this.getApplicationContext())));
            }
            SendPara.add(OB.SetData("Fyrid", MySession.getFyrid(SaveAccount.this.getApplicationContext())));
            SendPara.add(OB.SetData("PageName", "account"));

            Log.e("Edit Para", "-" + SendPara.toString());
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                    SendPara.toString(), "sqlspA_ExecuteRow");
            Log.e("Edit Result", "-" + Result);

            // GetJsonData.getData turns the "ECOUNT" part of the reply into a list of maps.
            editArray = GetJsonData.getData(Result, "ECOUNT");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("Mobile;-", "-" + editArray.toString());
            if (editArray.size() > 0) {
                final HashMap<String, String> map = editArray.get(0);

                Log.e("Mobile;-", "-" + map.toString());
                edAccountName.setText(map.get("AccountName"));
                edAddress1.setText(map.get("Address"));
                edAddress2.setText(map.get("Address2"));
                edGSTNo.setText(map.get("GSTNO"));
                edMobile.setText(map.get("Mobile"));

                Log.e("Mobile;-", "-" + map.get("Mobile"));

                // A stored AcOpBl of "1500" is shown as "1500.0". A non-numeric value leaves 0,
                // and a zero or negative amount leaves the field empty, so a save without retyping
                // sends "0".
                double opBalAmt = 0.0;
                try {
                    opBalAmt = Double.parseDouble(map.get("AcOpBl"));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                if (opBalAmt > 0) {
                    edOpBalance.setText("" + opBalAmt);
                }

                // The "" prefix turns a missing value into "null", which does not contain "cr", so
                // the spinner stays on "Db". Any casing of "cr" selects position 1.
                String strAcOpCrDb = "" + map.get("AcOpCrDb");
                if (strAcOpCrDb.toLowerCase().contains("cr")) {
                    spCRDB.setSelection(1);
                }

                // Exact, case-sensitive comparison with the spinner entries; no match leaves the
                // selection unchanged.
                String type = map.get("AccountType");
                for (int i = 0; i < accountTypeList.length; i++) {
                    if (type.equals(accountTypeList[i])) {
                        spnAccountType.setSelection(i);
                        break;
                    }
                }

                CityID = map.get("CityId");
                City = map.get("CityName");

                txtSelectCity.setText(City);

                // The group fields are applied one second later on the thread that ran
                // onPostExecute. Until then AccGroupName keeps its earlier value, and a group
                // picked by the user within that second is overwritten.
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        AccGroupName = map.get("AccGroupName");
                        AccGroupID = map.get("AccGroupId");
                        MainId = map.get("MainId");
                        Trade = map.get("Trade");
                        P_L = map.get("P_L");
                        Trail = map.get("Trail");
                        BalSheet = map.get("BalSheet");
                        Pamt = map.get("Pamt");
                        Rcpt = map.get("Rcpt");
                        Ctra = map.get("Ctra");
                        Sale = map.get("Sale");
                        Salevch = map.get("Salevch");
                        Prch = map.get("Prch");
                        Prchvch = map.get("Prchvch");
                        Cash = map.get("Cash");
                        Bank = map.get("Bank");
                        Salprc = map.get("Salprc");
                        Tax = map.get("Tax");
                        Party = map.get("Party");
                        Stk = map.get("Stk");
                        txtSelectGroup.setText(AccGroupName);
                    }
                }, 1000);
            }
        }
    }
    //--------------Edit Data Async Completed-------------------------------//

    //-------------- Save Async Started-------------------------------//
    private class CheckACNameAsynTask extends AsyncTask<Void, Void, Void> {

        /**
         * This task shows no progress dialog, so the name check runs without blocking the screen.
         */
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List SendPara = new ArrayList<>();
                // Sends the name as typed, while SaveAsynTask sends it in upper case.
                SendPara.add(OB.SetData("Id", strUpdateID));
                SendPara.add(OB.SetData("BID", MySession.getBID(SaveAccount.this.getApplicationContext())));
                SendPara.add(OB.SetData("UID", MySession.getUID(SaveAccount.this.getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    SendPara.add(OB.SetData("TFyrid", MySession.getTFyrid(SaveAccount.this.getApplicationContext())));
                }
                SendPara.add(OB.SetData("Fyrid", MySession.getFyrid(SaveAccount.this.getApplicationContext())));
                SendPara.add(OB.SetData("Type", "account"));
                SendPara.add(OB.SetData("ItemName", strAccountName));

                Log.e("Check Para", "-" + SendPara.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                        SendPara.toString(), "sqlspA_UniqName");
                Log.e("Check Result", " " + Result);

            } catch (Exception ex) {
                // Any failure leaves Result empty, and onPostExecute then shows nothing.
                Log.e("Error", ex.toString());
                Result = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // An empty reply is ignored silently. The "0" test is a substring check, so any reply
            // containing a 0 character starts the save. Otherwise, a reply containing "error"
            // shows the retry toast, and any other reply is reported as a duplicate name; for
            // example, "0" saves and "1" shows the duplicate-name toast.
            if (!Result.equals("")) {
                if (Result.contains("0")) {
                    if (!saveAsynTask.isCancelled()) {
                        saveAsynTask.cancel(true);
                    }
                    // A fresh save task is created for each accepted check, after cancelling any
                    // earlier one that is still live.
                    saveAsynTask = new SaveAsynTask();
                    saveAsynTask.execute();
                } else if (Result.contains("error")) {
                    ToastMsg.mToastMsg(getApplicationContext(),
                            "!Oops Something Wrong Please Try Again",
                            Toast.LENGTH_LONG);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(),
                            " Account Can't be saved, Account Name Already Exits.",
                            Toast.LENGTH_LONG);
                }
            }
        }
    }

    private class SaveAsynTask extends AsyncTask<Void, Void, Void> {

        String Result = "", mACName = "";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(SaveAccount.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Each group flag becomes "1" for the exact text "True" or "1" and "0" otherwise.
                // The fields are overwritten in place, so a repeated save reads the converted
                // values. A null flag throws here, the catch below empties Result, and the save
                // then shows nothing.
                if (Party.equals("True") || Party.equals("1")) {
                    Party = "1";
                } else {
                    Party = "0";
                }
                if (Trade.equals("True") || Trade.equals("1")) {
                    Trade = "1";
                } else {
                    Trade = "0";
                }
                if (P_L.equals("True") || P_L.equals("1")) {
                    P_L = "1";
                } else {
                    P_L = "0";
                }
                if (Trail.equals("True") || Trail.equals("1")) {
                    Trail = "1";
                } else {
                    Trail = "0";
                }
                if (BalSheet.equals("True") || BalSheet.equals("1")) {
                    BalSheet = "1";
                } else {
                    BalSheet = "0";
                }
                if (Pamt.equals("True") || Pamt.equals("1")) {
                    Pamt = "1";
                } else {
                    Pamt = "0";
                }

                if (Rcpt.equals("True") || Rcpt.equals("1")) {
                    Rcpt = "1";
                } else {
                    Rcpt = "0";
                }


                if (Ctra.equals("True") || Ctra.equals("1")) {
                    Ctra = "1";
                } else {
                    Ctra = "0";
                }


                if (Sale.equals("True") || Sale.equals("1")) {
                    Sale = "1";
                } else {
                    Sale = "0";
                }


                if (Salevch.equals("True") || Salevch.equals("1")) {
                    Salevch = "1";
                } else {
                    Salevch = "0";
                }


                if (Prch.equals("True") || Prch.equals("1")) {
                    Prch = "1";
                } else {
                    Prch = "0";
                }


                if (Prchvch.equals("True") || Prchvch.equals("1")) {
                    Prchvch = "1";
                } else {
                    Prchvch = "0";
                }

                if (Cash.equals("True") || Cash.equals("1")) {
                    Cash = "1";
                } else {
                    Cash = "0";
                }

                if (Bank.equals("True") || Bank.equals("1")) {
                    Bank = "1";
                } else {
                    Bank = "0";
                }

                if (Salprc.equals("True") || Salprc.equals("1")) {
                    Salprc = "1";
                } else {
                    Salprc = "0";
                }

                if (Tax.equals("True") || Tax.equals("1")) {
                    Tax = "1";
                } else {
                    Tax = "0";
                }
                if (Stk.equals("True") || Stk.equals("1")) {
                    Stk = "1";
                } else {
                    Stk = "0";
                }

                Log.e("STrNamae1", " " + strAccountName);
                // For example, "abc traders" is sent as "ABC TRADERS".
                mACName = strAccountName.toUpperCase().toString();

                List SendPara = new ArrayList<>();
                // Empty for a new account; otherwise this is the ID the record was loaded with.
                SendPara.add(OB.SetData("AccountId", strUpdateID));


                SendPara.add(OB.SetData("AccountName", mACName));
                SendPara.add(OB.SetData("AccGroupId", AccGroupID));
                SendPara.add(OB.SetData("Address", strAddress));
                SendPara.add(OB.SetData("Address2", strAddress1));
                SendPara.add(OB.SetData("CityId", CityID));
                SendPara.add(OB.SetData("Mobile", strMobile));
                // dbCr is the spinner text, "Db" or "Cr".
                SendPara.add(OB.SetData("OpBalance", strOppBal));
                SendPara.add(OB.SetData("dbCr", strCrDb));
                SendPara.add(OB.SetData("ModDate", strDate));
                if (MySession.isTFyrid(getApplicationContext())) {
                    SendPara.add(OB.SetData("TFyrid", MySession.getTFyrid(SaveAccount.this.getApplicationContext())));
                }
                SendPara.add(OB.SetData("Fyrid", MySession.getFyrid(SaveAccount.this.getApplicationContext())));
                SendPara.add(OB.SetData("BID", MySession.getBID(SaveAccount.this.getApplicationContext())));
                SendPara.add(OB.SetData("UID", MySession.getUID(SaveAccount.this.getApplicationContext())));
                SendPara.add(OB.SetData("MainId", MainId));
                SendPara.add(OB.SetData("Trade", Trade));
                SendPara.add(OB.SetData("P_L", P_L));
                SendPara.add(OB.SetData("Trail", Trail));
                SendPara.add(OB.SetData("BalSheet", BalSheet));
                SendPara.add(OB.SetData("Pamt", Pamt));
                SendPara.add(OB.SetData("Rcpt", Rcpt));
                SendPara.add(OB.SetData("Ctra", Ctra));
                SendPara.add(OB.SetData("Sale", Sale));
                SendPara.add(OB.SetData("Salevch", Salevch));
                SendPara.add(OB.SetData("Prch", Prch));
                SendPara.add(OB.SetData("Prchvch", Prchvch));
                SendPara.add(OB.SetData("Cash", Cash));
                SendPara.add(OB.SetData("Bank", Bank));
                SendPara.add(OB.SetData("Salprc", Salprc));
                SendPara.add(OB.SetData("Tax", Tax));
                SendPara.add(OB.SetData("Party", Party));
                SendPara.add(OB.SetData("Stk", Stk));
                SendPara.add(OB.SetData("AccountType", sAccountType));
                SendPara.add(OB.SetData("GSTNO", sGSTNo));
                // Joins the manufacturer and device strings with no separator.
                SendPara.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));

                // Uses "EN" where the other three calls use "ED"; storeSaveAccount is the
                // procedure name handed to GetDataFromSVC.
                Result = GetDataFromSVC.GetData(getApplicationContext(), "EN",
                        SendPara.toString(), "storeSaveAccount");
                Log.e("Save Parameter", "-" + SendPara.toString());
                Log.e("Save Result", "-" + Result);
            } catch (Exception ex) {
                Log.e("Error", ex.toString());
                Result = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing())
                    pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean isSuccess = false;
            // Success requires a non-empty reply containing "saved". Any other reply closes the
            // dialog and shows no message.
            if (!Result.equals("")) {
                if (Result.contains("saved")) {
                    try {
                        ToastMsg.mToastMsg(getApplicationContext(),
                                "Save Online Account",
                                Toast.LENGTH_LONG);
                        isSuccess = true;
                        // Takes the text after the last "#"; for example, "saved#42" gives "42".
                        // Without a "#", lastIndexOf returns -1 and the whole reply is taken. The
                        // value is only logged.
                        String sID = Result.substring(
                                Result.lastIndexOf("#") + 1, Result.length());
                        Log.e("ID", "#" + sID + "#");

                    } catch (Exception ex) {
                        Log.e("Result Cut Error", ex.toString());
                    }
                }
            }
            // On success the caller receives RESULT_OK with an empty intent and the screen closes;
            // otherwise the form stays open for another attempt.
            if (isSuccess) {
                Intent intentResult = new Intent();
                setResult(RESULT_OK, intentResult);
                finish();
            }
        }
    }

    //-------------- Save Async Completed-------------------------------//
}
