/*
 * Shows a searchable list of cities, returns the tapped city to the calling activity, and adds or
 * renames cities through a dialog. onStart loads the cached JSON from MySession into Result, and
 * DataAsync refreshes that JSON from the server and caches it. SearchAsync filters Result by the
 * search text into dataArray and rebinds the ListView. AddCityDialog uses EditDataAsync to prefill
 * an existing city and SaveAsync to check the name is unique and then save, after which it reloads
 * through callDataAsync. The activity and its dialog share Result, isProgress,
 * sStateID/sStateName, selectedMap and txtState, so the order in which those flags are set decides
 * what each task does.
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

public class City_List extends AppCompatActivity {
    ListView listView;
    DataAsync dataAsync;
    SearchAsync searchAsync;

    /**
     * Raw city JSON, either the cached copy or the latest server reply; DataAsync writes it on a
     * background thread and SearchAsync parses it, expecting an "ECOUNT" array.
     */
    String Result = "";

    /**
     * Rows now on screen; the adapter is built from this same list, so the item click can index it
     * by list position directly.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<HashMap<String, String>>();

    /**
     * Used both as JSON field names in the server reply and as extra names in the result intent.
     */
    public static String Key_cityid = "cityid", Key_city = "city";

    EditText edSearch;
    FloatingActionButton fabAdd;

    TextView txtState;

    /**
     * State chosen for the dialog's city, filled by onActivityResult after a StateList pick or by
     * EditDataAsync, and sent by SaveAsync.
     */
    String sStateID = "", sStateName = "";

    int RequestCodeState = 1;

    /**
     * When true, DataAsync shows a progress dialog and searches when done; when false, onStart
     * searches the cache at once and DataAsync loads silently.
     */
    boolean isProgress = false;

    /**
     * Row being edited; EditDataAsync and SaveAsync read its cityid, so it must be set before the
     * edit dialog opens.
     */
    HashMap<String, String> selectedMap = new HashMap<>();

    /**
     * Makes onStart fetch from the server only on the first start; later starts, such as returning
     * from StateList, only touch the cache.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);

        SetStatusBar.set(City_List.this, R.color.colorPrimaryDark);

        TempData.Activity_Array.add(City_List.this);

        MyAds.fullscreen(City_List.this, false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtTitle.setText("City");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);

        fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps onStart from searching while the dialog is open and makes the reload after
                // a save show progress and rebuild the list; the state id is cleared so a new city
                // does not inherit one from an earlier edit or pick.
                isProgress = true;
                sStateID = "";

                AddCityDialog cdd = new AddCityDialog(City_List.this, false);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.setCancelable(true);
                cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                cdd.show();
            }
        });

        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        // Every edit cancels and restarts the search, and filtering reads only the cached Result,
        // so typing never calls the server.
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // A tap returns the city only when TempData.isSelectCity is false; otherwise taps
                // do nothing here.
                if (!TempData.isSelectCity) {
                    Intent ni = new Intent();
                    ni.putExtra(Key_cityid, dataArray.get(position).get(Key_cityid));
                    ni.putExtra(Key_city, dataArray.get(position).get(Key_city));
                    setResult(RESULT_OK, ni);
                    finish();
                }
            }
        });
    }

    /**
     * Opens the dialog in edit mode; selectedMap is set first because the dialog's onCreate starts
     * EditDataAsync, which reads the id from it.
     */
    public void callEdit(HashMap<String, String> map) {
        selectedMap = map;

        isProgress = true;
        AddCityDialog cdd = new AddCityDialog(City_List.this, true);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.setCanceledOnTouchOutside(true);
        cdd.setCancelable(true);
        cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cdd.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Example: with no cache the value is "" or "null", so isProgress turns true, no search
        // runs, and the first DataAsync shows progress and searches afterwards. With a cache the
        // list is searched at once and DataAsync refreshes silently; the fresh data then appears
        // only on the next search.
        Result = MySession.getCityList(getApplicationContext());

        if (Result.equals("") || Result.toLowerCase().equals("null")) {
            isProgress = true;
        }

        if (!isProgress) {
            callSearch();
        }

        if (isFirst) {
            isFirst = false;

            callDataAsync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The progress dialog is dismissed before the tasks are cancelled; a cancelled AsyncTask
        // does not run onPostExecute, so no list or dialog is touched after the activity is gone.
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }

        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    /**
     * Cancels any earlier load and starts a new task object, since an AsyncTask instance can
     * execute only once; cancelling one that already finished has no effect.
     */
    public void callDataAsync() {
        Log.e("Call", "==Data");
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }

        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch() {
        Log.e("Call", "==Search");
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }

        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The StateList result arrives here, not in the dialog, because the dialog started it
        // through the activity; the name goes to the dialog's label that onCreate stored in
        // txtState.
        if (requestCode == RequestCodeState) {
            if (resultCode == RESULT_OK) {
                sStateID = data.getStringExtra(StateList.Key_stateid);
                sStateName = data.getStringExtra(StateList.Key_state_name);

                txtState.setText(sStateName);

                isProgress = true;
            }
        }
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pd is created only for a load that started with isProgress set, so it stays null for
            // silent loads.
            if (isProgress) {
                pd = new ProgressDialog(City_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Session values plus QueryName "city" make up the request; the list's toString() is
            // the parameter text passed to GetData.
            List nvp = new ArrayList<>();
            nvp.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            nvp.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            nvp.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            nvp.add(OB.SetData("Type", ""));
            nvp.add(OB.SetData("QueryName", "city"));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nvp.toString(), "sqlspA_MyQuery");
            Log.e("city Result", "-" + Result);

            // Only a response containing "cityid" replaces the cache, so a failed call keeps the
            // old cached list, and Result is set back to that list for the next search.
            if (Result.contains(Key_cityid)) {
                MySession.setCityList(getApplicationContext(), Result);
            } else {
                Result = MySession.getCityList(getApplicationContext());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            try {
                if (isProgress) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }

                    callSearch();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset only by a task that showed a dialog, so later onStart calls search the cache
            // directly; a silent load leaves a flag set meanwhile (add dialog opened) for the
            // reload after the save.
            if (pd != null) {
                isProgress = false;
            }
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        ArrayList<HashMap<String, String>> searchArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read here on the UI thread because views must not be touched from
            // doInBackground.
            strSearch = edSearch.getText().toString();
            searchArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Expected shape is {"ECOUNT":[{"cityid":...,"city":...},...]}; without ECOUNT the
                // result is an empty list, and a JSON error keeps only the rows added before it.
                JSONObject jb = new JSONObject(Result);
                if (jb.has("ECOUNT")) {
                    JSONArray ja = jb.getJSONArray("ECOUNT");
                    for (int j = 0; j < ja.length(); j++) {
                        JSONObject jo = ja.getJSONObject(j);

                        // Case-insensitive substring match, and empty text keeps every row; for
                        // example "PUR" matches both "Jaipur" and "Nagpur".
                        if (jo.getString(Key_city).toLowerCase().contains(strSearch.toLowerCase())
                                || strSearch.equals("")) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put(Key_cityid, jo.getString(Key_cityid));
                            map.put(Key_city, jo.getString(Key_city));

                            // The adapter shows Text1 as the city name and gets the other two
                            // display keys blank.
                            map.put(list_Adapter.Key_Text1, jo.getString(Key_city));
                            map.put(list_Adapter.Key_Text2, "");
                            map.put(list_Adapter.Key_TextR1, "");

                            searchArray.add(map);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // A new list and a new adapter replace the old ones each time, so dataArray always
            // matches what the ListView shows.
            dataArray = searchArray;
            Log.e("dataArray", "-" + dataArray.size());

            list_Adapter adapter = new list_Adapter(City_List.this, dataArray, "citymaster");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    /**
     * Add and edit share this dialog; isEdit chooses the title, whether the current record is
     * loaded, and whether the city's id or an empty id goes with the save.
     */
    public class AddCityDialog extends Dialog {
        public Context c;

        TextView txtDTitle;

        RelativeLayout layState;

        AppCompatEditText edCity;

        LinearLayout layCancel, laySave;

        String sCityName = "";

        boolean isEdit = false;

        SaveAsync saveAsync;
        EditDataAsync editDataAsync;

        public AddCityDialog(Activity activity, boolean isEdit) {
            super(activity, R.style.MYDIALOG);
            this.c = activity;
            this.isEdit = isEdit;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_city_dialog);

            layState = findViewById(R.id.layState);

            layCancel = findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);

            txtDTitle = findViewById(R.id.txtDTitle);
            // The state label lives on the activity so onActivityResult can update it
            City_List.this.txtState = findViewById(R.id.txtState);

            edCity = findViewById(R.id.edCity);

            saveAsync = new SaveAsync();
            editDataAsync = new EditDataAsync();

            if (isEdit) {
                txtDTitle.setText("Update City");
            }

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            // StateList is started through the activity, so its result lands in
            // City_List.onActivityResult rather than in this dialog.
            layState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent ni = new Intent(City_List.this, StateList.class);
                    startActivityForResult(ni, RequestCodeState);
                }
            });

            // Only a completely empty name is refused; the text is not trimmed, so a name of
            // spaces goes on to the uniqueness check.
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sCityName = edCity.getText().toString();
                    if (!sCityName.equals("")) {
                        callSave();
                    } else {
                        edCity.setError("Please Enter City Name");
                        edCity.requestFocus();
                    }
                }
            });

            // The edit load starts only after the views are bound, since its onPostExecute writes
            // into edCity and txtState.
            if (isEdit) {
                callEditData();
            }
        }

        /**
         * Same cancel-then-replace pattern as callDataAsync, because each AsyncTask runs only
         * once.
         */
        public void callEditData() {
            if (!editDataAsync.isCancelled()) {
                editDataAsync.cancel(true);
            }

            editDataAsync = new EditDataAsync();
            MyAsync.callAsync(editDataAsync);
        }

        public void callSave() {
            if (!saveAsync.isCancelled()) {
                saveAsync.cancel(true);
            }

            saveAsync = new SaveAsync();
            MyAsync.callAsync(saveAsync);
        }

        private class EditDataAsync extends AsyncTask<Void, Void, Void> {
            String Result = "";
            ArrayList<HashMap<String, String>> editArray = new ArrayList<>();

            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(City_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                List nvp = new ArrayList<>();
                // The edited city's id comes from selectedMap, and TFyrid is added only when the
                // session says it is set.
                nvp.add(OB.SetData("ID", selectedMap.get(Key_cityid)));
                nvp.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nvp.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    nvp.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nvp.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nvp.add(OB.SetData("PageName", "city"));
                Log.e("Edit Para", "-" + nvp.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nvp.toString(), "sqlspA_ExecuteRow");
                Log.e("Edit Result", "-" + Result);

                // editArray holds what GetJsonData.getData returns for the "ECOUNT" key of the
                // reply; the first row is used in onPostExecute.
                editArray = GetJsonData.getData(Result, "ECOUNT");

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On an empty reply the fields stay blank; the name is read from "CityName", not
                // from the "city" key the list uses.
                if (editArray.size() > 0) {
                    HashMap<String, String> map = editArray.get(0);

                    edCity.setText(map.get("CityName"));

                    // Writes the activity's state fields, so saving an edit without picking a new
                    // state keeps the record's current state.
                    sStateID = map.get(StateList.Key_stateid);
                    sStateName = map.get(StateList.Key_state_name);

                    txtState.setText(sStateName);
                }
            }
        }

        private class SaveAsync extends AsyncTask<Void, Void, Void> {
            /**
             * ResultCheck holds the uniqueness answer and Result the save answer; isError
             * separates a failed check from a name that is already taken.
             */
            String Result = "", ResultCheck = "";
            boolean isError = false;

            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(City_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    List nvpCheck = new ArrayList<>();
                    nvpCheck.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    nvpCheck.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    if (MySession.isTFyrid(getApplicationContext())) {
                        nvpCheck.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                    }
                    nvpCheck.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    // The uniqueness check gets the edited city's id, or an empty id for a new
                    // city.
                    if (isEdit) {
                        nvpCheck.add(OB.SetData("Id", selectedMap.get(Key_cityid)));
                    } else {
                        nvpCheck.add(OB.SetData("Id", ""));
                    }
                    nvpCheck.add(OB.SetData("Type", "city"));
                    nvpCheck.add(OB.SetData("ItemName", sCityName));

                    Log.e("Check Para", "-" + nvpCheck.toString());

                    ResultCheck = GetDataFromSVC.GetData(getApplicationContext(), "ED", nvpCheck.toString(), "sqlspA_UniqName");
                    Log.e("Check Result", " " + ResultCheck);
                    // GetData answers "" when the call fails; the server answers "0" (free) or
                    // "1" (taken).
                    if (ResultCheck.trim().equals("")) {
                        isError = true;
                    }
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                    ResultCheck = "";
                    isError = true;
                }

                // A "0" from the uniqueness check means the city name is not taken yet
                if (ResultCheck.contains("0")) {
                    List nvp = new ArrayList<>();

                    if (isEdit) {
                        nvp.add(OB.SetData("cityid", selectedMap.get(Key_cityid)));
                    } else {
                        nvp.add(OB.SetData("cityid", ""));
                    }
                    nvp.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    nvp.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    nvp.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                    nvp.add(OB.SetData("city", "" + sCityName));
                    // sStateID is an activity field, cleared when the add dialog opens; a null id
                    // from the result intent is sent as "null".
                    nvp.add(OB.SetData("stateid", "" + sStateID));
                    // Device text is the manufacturer and device strings joined with no separator.
                    nvp.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));
                    Log.e("City Save P", "-" + nvp.toString());

                    // The save uses "ES" with sqlspA_SaveCity, while reads and the uniqueness
                    // check use "ED".
                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ES", nvp.toString(), "sqlspA_SaveCity");
                    Log.e("City Save R", "-" + Result);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void unused) {
                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Example outcomes: check "0" with a reply containing "success" in any case closes
                // the dialog, reloads and toasts success; check "0" without it, or an empty check,
                // toasts the generic error; a check of "1" reports the name as taken.
                if (ResultCheck.contains("0")) {
                    if (Result.toLowerCase().contains("success")) {
                        dismiss();

                        // isProgress is still true from opening the dialog, so this reload shows
                        // progress and then rebuilds the list through callSearch.
                        callDataAsync();

                        ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
                    }
                } else if (isError) {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "City Name Already Exits", Toast.LENGTH_LONG);
                }
            }
        }
    }
}
