/*
 * Shows the trucks returned by a remote query as a searchable list, returns a tapped truck to the
 * caller, and opens a dialog to add or edit a truck with its driver. DataAsync fetches the raw
 * JSON into the shared field Result and then starts SearchAsync. SearchAsync filters that cached
 * JSON by the search box text, rebuilds dataArray and sets a new adapter. AddTruckDialog picks a
 * driver through Driver_List, and the result lands in activity fields (TDid, dName, txtDriver)
 * through onActivityResult. SaveAsync checks the typed number against the cached Result before
 * storing it, and a successful save re-runs DataAsync so the list and later duplicate checks see
 * the new truck.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TruckList extends AppCompatActivity {
    /**
     * These two keys serve three purposes: field names in each JSON row of the query response,
     * keys in the row maps, and extra names in the result intent.
     */
    public static String Key_TruckId = "TruckId";
    public static String Key_TruckNo = "TruckNo";
    EditText edSearch;
    ListView listView;
    FloatingActionButton fabAdd;
    DataAsync dataAsync;
    SearchAsync searchAsync;


    /**
     * Holds the raw response from the last DataAsync run and is read by both SearchAsync and
     * SaveAsync's duplicate check. Until the first fetch finishes it is empty, new JSONObject("")
     * throws JSONException, and the search yields an empty list.
     */
    String Result = "";
    /**
     * Replaced as a whole in SearchAsync.onPostExecute together with the adapter, so a clicked
     * position always indexes the same list the adapter shows.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.truck_list);
        SetStatusBar.set(TruckList.this, R.color.colorPrimaryDark);

        TempData.Activity_Array.add(TruckList.this);
        MyAds.fullscreen(TruckList.this, false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Truck");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);

        // These first instances are never executed; they exist so callDataAsync, callSearch and
        // onDestroy can call isCancelled and cancel without null checks.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        // Only the fetch is started here; the first filtering pass runs when DataAsync finishes
        // and calls callSearch.
        callDataAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit cancels any pending search and filters the cached Result again, with
                // no network call, so typing never refetches.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // A row tap returns a result only while this shared flag is false; otherwise taps
                // do nothing here.
                if (!TempData.isSelectTruck) {

                    Intent intent = new Intent();
                    // Reads from dataArray, the filtered list, so the position refers to what is
                    // on screen and not to the full response.
                    intent.putExtra(Key_TruckId, dataArray.get(position).get(Key_TruckId));
                    intent.putExtra(Key_TruckNo, dataArray.get(position).get(Key_TruckNo));
                    setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing TDid makes a new truck start with no driver, so Save refuses until a
                // driver is picked through the dialog's driver row.
                TDid = "";
                AddTruckDialog addTruckDialog = new AddTruckDialog(TruckList.this, false);
                addTruckDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addTruckDialog.setCanceledOnTouchOutside(true);
                addTruckDialog.setCancelable(true);
                addTruckDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                addTruckDialog.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a fetch still running; the progress dialog is dismissed
        // separately so it does not outlive the activity window. SearchAsync shows no dialog, so
        // only cancelling is needed.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each call cancels the previous task and executes
     * a fresh one.
     */
    public void callDataAsync() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);

    }

    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    /**
     * selectedMap must be set before the dialog shows, because its EditDataAsync and SaveAsync
     * read the truck id from it.
     */
    public void callEdit(HashMap<String, String> mMap) {
        selectedMap = mMap;
        AddTruckDialog addTruckDialog = new AddTruckDialog(TruckList.this, true);
        addTruckDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addTruckDialog.setCanceledOnTouchOutside(true);
        addTruckDialog.setCancelable(true);
        addTruckDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        addTruckDialog.show();
    }

    /**
     * Runs the "truck" query behind a modal progress dialog and leaves the response in Result for
     * SearchAsync to parse.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(TruckList.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            List listSetData = new ArrayList<>();
            listSetData.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            listSetData.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is sent only when the session reports one; Fyrid is always sent.
            if (MySession.isTFyrid(getApplicationContext())) {
                listSetData.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            listSetData.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            listSetData.add(OB.SetData("Type", ""));
            listSetData.add(OB.SetData("QueryName", "truck"));

            // Written on the background thread; SearchAsync reads it only after being started from
            // onPostExecute, so the read comes after this write.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listSetData.toString(), "sqlspA_MyQuery");
            Log.e("truck Result", "-" + Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // Dismissing is wrapped so that a window that has already gone does not crash the
                // callback.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Chaining the search here means a fresh fetch is shown filtered by whatever text is
            // already in the search box.
            callSearch();

        }
    }

    /**
     * Builds the visible rows from the cached Result, keeping rows whose number contains the
     * search text regardless of case. For example, "mh1" keeps "MH12AB1234", and empty text keeps
     * every row.
     */
    private class SearchAsync extends AsyncTask<Void, Void, Void> {

        String strSearch = "";
        ArrayList<HashMap<String, String>> resultArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read here on the main thread, so the background step never
            // touches the view.
            strSearch = edSearch.getText().toString();
            resultArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            try {
                // If any row lacks TruckNo or TruckId, getString throws and the catch sits outside
                // the loop. Rows added before it are kept and all later rows are dropped.
                JSONObject jsonRootObject = new JSONObject(Result);

                if (jsonRootObject.has("ECOUNT")) {

                    JSONArray jsonArray = jsonRootObject.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String TruckNo = jsonObject.getString(Key_TruckNo);

                        if (TruckNo.toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {

                            HashMap<String, String> mMap = new HashMap<>();

                            mMap.put(Key_TruckNo, jsonObject.getString(Key_TruckNo));
                            mMap.put(Key_TruckId, jsonObject.getString(Key_TruckId));

                            // The adapter's display fields: the first line shows the truck number
                            // and the other two are left blank.
                            mMap.put(list_Adapter.Key_Text1, jsonObject.getString(Key_TruckNo));
                            mMap.put(list_Adapter.Key_Text2, "");
                            mMap.put(list_Adapter.Key_TextR1, "");
                            resultArray.add(mMap);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The list and a new adapter are swapped in together, which keeps item click positions
            // consistent with dataArray.
            dataArray = resultArray;
            Log.e("dataArray", "-" + dataArray.size());
            list_Adapter list_adapter = new list_Adapter(TruckList.this, dataArray, "truckmaster");
            list_adapter.notifyDataSetChanged();
            listView.setAdapter(list_adapter);
        }
    }


    //===========add truck

    public class AddTruckDialog extends Dialog {
        public Context context;

        RelativeLayout layDriver;
        TextView txtDTitle;
        LinearLayout layCancel, laySave;
        AppCompatEditText edTruckNo;

        SaveAsync saveAsync;
        EditDataAsync editDataAsync;

        /**
         * Field initializers, including isEdit = false, run before this constructor body, so the
         * value passed here is the one that sticks.
         */
        public AddTruckDialog(Activity a, boolean isEdit) {
            super(a, R.style.MYDIALOG);
            this.context = a;
            this.isEdit = isEdit;
        }


        String sTruckNo = "";
        boolean isEdit = false;

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_truck_dialog);

            layDriver = findViewById(R.id.layDriver);
            layCancel = findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);
            txtDTitle = findViewById(R.id.txtDTitle);
            // stored on the activity so onActivityResult can show the chosen driver
            txtDriver = findViewById(R.id.txtDriver);

            edTruckNo = findViewById(R.id.edTruckNo);

            saveAsync = new SaveAsync();
            editDataAsync = new EditDataAsync();

            // Only the edit title is set here; adding keeps the layout's own title.
            if (isEdit) {
                txtDTitle.setText("Update Truck");
            }

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The picker is started from the activity, so its result arrives in
            // TruckList.onActivityResult, which fills TDid and this dialog's txtDriver.
            layDriver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempData.isSelectDriver = false;
                    Intent intent = new Intent(TruckList.this, Driver_List.class);
                    startActivityForResult(intent, RequestCodeDriver);

                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checks run in order: an empty number gets a field error first, then a
                    // missing driver (TDid empty) gets a toast. For example, "MH12" with no driver
                    // picked shows "Please Select Driver".
                    sTruckNo = edTruckNo.getText().toString();
                    if (!sTruckNo.equals("")) {
                        if (!TDid.equals("")) {
                            callSave();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Select Driver", Toast.LENGTH_LONG);
                        }

                    } else {
                        edTruckNo.setError("Please Enter Truck Number");
                        edTruckNo.requestFocus();
                    }
                }
            });

            // Runs after the views and listeners are set, because EditDataAsync fills edTruckNo
            // and txtDriver when it finishes.
            if (isEdit) {
                callEditData();
            }
        }

        /**
         * Cancel-and-replace, as in callDataAsync, because each task instance can run only once.
         */
        public void callSave() {
            if (!saveAsync.isCancelled()) {
                saveAsync.cancel(true);
            }
            saveAsync = new SaveAsync();
            MyAsync.callAsync(saveAsync);
        }

        public void callEditData() {
            if (!editDataAsync.isCancelled()) {
                editDataAsync.cancel(true);
            }
            editDataAsync = new EditDataAsync();
            MyAsync.callAsync(editDataAsync);
        }

        /**
         * Loads one truck by the id in selectedMap and fills the dialog with its number and
         * driver.
         */
        private class EditDataAsync extends AsyncTask<Void, Void, Void> {

            ProgressDialog pd;
            /**
             * This local Result shadows the activity's field, so loading one row does not
             * overwrite the cached list that search and the duplicate check use.
             */
            String Result = "";
            ArrayList<HashMap<String, String>> editArray = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(TruckList.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... strings) {

                List listSetData = new ArrayList<>();
                listSetData.add(OB.SetData("ID", selectedMap.get(Key_TruckId)));
                listSetData.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                listSetData.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

                if (MySession.isTFyrid(getApplicationContext())) {
                    listSetData.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                listSetData.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                listSetData.add(OB.SetData("PageName", "truck"));
                Log.e("Edit Para", "-" + listSetData.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listSetData.toString(), "sqlspA_ExecuteRow");

                Log.e("Edit Result", "-" + Result);
                editArray = GetJsonData.getData(Result, "ECOUNT");


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // When no row comes back, the fields stay blank and TDid keeps whatever value it
                // already had.
                if (editArray.size() > 0) {
                    HashMap<String, String> mMap = editArray.get(0);
                    edTruckNo.setText(mMap.get("TruckNo"));
                    TDid = mMap.get("TDid");
                    dName = mMap.get("DriverName");
                    // Only the driver's id and name come back here, so the mobile number is
                    // cleared rather than left from an earlier pick.
                    dMobile = "";
                    txtDriver.setText(dName);

                }
            }
        }

        /**
         * Refuses a truck number already in the cached list, then stores the truck through
         * "storeTruckMaster" and refreshes the list on success.
         */
        private class SaveAsync extends AsyncTask<Void, Void, Void> {

            ProgressDialog pd;
            String ResultTruck = "";
            /**
             * "0" means the save may go ahead. It stays "0" when Result cannot be parsed, so the
             * check passes in that case.
             */
            String ResultCheck = "0";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(TruckList.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... strings) {

                try {
                    JSONObject jsonRootObject = new JSONObject(Result);

                    if (jsonRootObject.has("ECOUNT")) {

                        JSONArray jsonArray = jsonRootObject.getJSONArray("ECOUNT");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String TruckNo = jsonObject.getString(Key_TruckNo);
                            String TruckId = jsonObject.getString(Key_TruckId);

                            // The match is exact and case-sensitive and stops at the first hit.
                            // For example, if truck 5 is "MH12AB", adding "MH12AB" sets "1".
                            // Editing truck 5 without changing its number resets the value to "0",
                            // because that hit is the truck itself.
                            if (TruckNo.equals(sTruckNo)) {
                                ResultCheck = "1";

                                if (isEdit && TruckId.equals(selectedMap.get(Key_TruckId))) {
                                    ResultCheck = "0";
                                }
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (ResultCheck.contains("0")) {

                    List listSetData = new ArrayList<>();
                    listSetData.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    listSetData.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    listSetData.add(OB.SetData("TDid", "" + TDid));
                    if (isEdit) {
                        // Edits send the selected truck's id and new trucks send "0".
                        listSetData.add(OB.SetData("TruckId", "" + selectedMap.get(Key_TruckId)));
                    } else {
                        listSetData.add(OB.SetData("TruckId", "0"));
                    }
                    listSetData.add(OB.SetData("TruckNo", "" + sTruckNo));
                    listSetData.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));

                    Log.e("Truck Save P", "-" + listSetData.toString());
                    ResultTruck = GetDataFromSVC.GetData(getApplicationContext(), "ES", listSetData.toString(), "storeTruckMaster");
                    Log.e("Truck Save R", "-" + ResultTruck);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (ResultCheck.contains("0")) {

                    // The save counts as successful only when the response text contains the
                    // character '0'; any other reply shows the error and leaves the dialog open
                    // for a retry.
                    if (!ResultTruck.toLowerCase().contains("0")) {
                        ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
                    } else {
                        // Refetching after dismissing makes the list and the next duplicate check
                        // include the truck just saved.
                        dismiss();
                        callDataAsync();
                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                    }
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Truck Number Already Exits", Toast.LENGTH_LONG);
                }
            }
        }

    }

    /**
     * Matched in onActivityResult to recognise the Driver_List pick.
     */
    int RequestCodeDriver = 1;
    /**
     * The driver fields live on the activity, not the dialog, so onActivityResult can fill them.
     * A new truck's dialog starts with no driver.
     */
    String TDid = "";
    String dName = "";
    String dMobile = "";
    /**
     * Set by callEdit and read by the dialog's edit and save tasks for the truck being edited.
     */
    HashMap<String, String> selectedMap = new HashMap<>();

    /**
     * Points at the driver label of the most recently created dialog and is null until a dialog
     * has been created.
     */
    TextView txtDriver;

    @Override
    public void onActivityResult(int mRequestCode, int mResultCode, Intent mDataIntent) {
        super.onActivityResult(mRequestCode, mResultCode, mDataIntent);

        // A cancelled pick leaves TDid, dName and the label unchanged.
        if (mRequestCode == RequestCodeDriver) {
            if (mResultCode == RESULT_OK) {
                TDid = mDataIntent.getStringExtra(Driver_List.Key_TDid);
                dName = mDataIntent.getStringExtra(Driver_List.Key_Name);
                dMobile = mDataIntent.getStringExtra(Driver_List.Key_Mobile);
                txtDriver.setText(dName);

            }
        }
    }
}
