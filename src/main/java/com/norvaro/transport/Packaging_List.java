/*
 * Shows a searchable list of packaging entries, returns the tapped one to the calling activity as
 * a result, and lets the user add or edit entries in a dialog. On start, PackagingListAsync fills
 * the list from the JSON cached in MySession and then chains PackagingDownloadAsync. That task
 * fetches fresh data from the service, updates the cache, and rebuilds the list only when
 * packagingListArray is empty at that moment. Typing runs PackagingSearchAsync, which filters the
 * cached JSON by name and description and also chains a download. A successful save in
 * AddPackDialog empties packagingListArray so the follow-up download redraws the list.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDetails;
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

public class Packaging_List extends AppCompatActivity {
    ListView listView;
    EditText edSearch;
    FloatingActionButton fabAdd;
    /**
     * Rows last loaded. PackagingDownloadAsync reads its size to decide whether to rebuild, so
     * emptying it forces a redraw after the next download.
     */
    ArrayList<HashMap<String, String>> packagingListArray = new ArrayList<>();
    /**
     * Rows the current adapter was built from. Each task sets it together with packagingListArray,
     * so item clicks index the same list the screen shows.
     */
    ArrayList<HashMap<String, String>> shownListArray = new ArrayList<>();
    /**
     * Current search text. The text watcher writes it and PackagingSearchAsync reads it on its
     * background thread; an empty value matches every row.
     */
    String strSearch = "";

    /**
     * These keys are shared by the JSON rows from the service, the row maps, the adapter and the
     * result Intent extras, so renaming one here changes all four.
     */
    public static String Key_PackId = "PackId";
    public static String Key_PackName = "PackName";
    public static String Key_Description = "Description";
    public static String Key_Weight = "Weight";
    public static String Key_Rate = "Rate";
    public static String Key_FreightPer = "FreightPer";
    /**
     * Row being edited, read by the AddPackDialog constructor and its onCreate. The add button
     * replaces it with an empty map so the dialog opens in add mode.
     */
    HashMap<String, String> selectedPack = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.packaging_list);
        SetStatusBar.set(Packaging_List.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Packaging_List.this);
        MyAds.fullscreen(Packaging_List.this, false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);


        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtTitle.setText("Packaging");

        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);
        edSearch = findViewById(R.id.edSearch);

        // Unstarted instances are created first because each call method and onDestroy call
        // isCancelled on the current field, so none of the three may be null.
        packagingListAsync = new PackagingListAsync();
        packagingDownloadAsync = new PackagingDownloadAsync();
        packagingSearchAsync = new PackagingSearchAsync();


        // Starts the load chain: cached rows first, then a download.
        callCityList();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable edit) {
                // Each edit cancels any running search and starts a new one. AsyncTask skips
                // onPostExecute after cancel, so a search cancelled before it finishes does not
                // touch the list.
                strSearch = edSearch.getText().toString();
                callCitySearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns the tapped row to the caller as six string extras with RESULT_OK, then
                // closes the screen.
                Intent intent = new Intent();
                // Position indexes shownListArray, the list the adapter on screen was built from,
                // so it matches the rows on screen.
                intent.putExtra(Key_PackId, shownListArray.get(position).get(Key_PackId));
                intent.putExtra(Key_PackName, shownListArray.get(position).get(Key_PackName));
                intent.putExtra(Key_Description, shownListArray.get(position).get(Key_Description));
                intent.putExtra(Key_Weight, shownListArray.get(position).get(Key_Weight));
                intent.putExtra(Key_Rate, shownListArray.get(position).get(Key_Rate));
                intent.putExtra(Key_FreightPer, shownListArray.get(position).get(Key_FreightPer));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a fresh empty map, selectedPack.get(Key_PackId) gives null, which the
                // dialog turns into PackId "0" and the Add title.
                selectedPack = new HashMap<>();
                AddPackDialog cdd = new AddPackDialog(Packaging_List.this);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.setCancelable(true);
                cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                cdd.show();
            }
        });
    }

    /**
     * Called by the adapter's edit icon with that row's map. The dialog then reads its PackId and
     * prefills the name and description.
     */
    public void editPack(HashMap<String, String> data) {
        selectedPack = data;
        AddPackDialog cdd = new AddPackDialog(Packaging_List.this);
        cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cdd.setCanceledOnTouchOutside(true);
        cdd.setCancelable(true);
        cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cdd.show();
    }

    @Override
    public void onDestroy() {
        // Cancels all three list tasks, so any task not yet finished will not reach onPostExecute
        // and set an adapter after the activity is destroyed.
        super.onDestroy();
        if (!packagingListAsync.isCancelled()) {
            packagingListAsync.cancel(true);
        }
        if (!packagingDownloadAsync.isCancelled()) {
            packagingDownloadAsync.cancel(true);
        }
        if (!packagingSearchAsync.isCancelled()) {
            packagingSearchAsync.cancel(true);
        }
    }

    PackagingListAsync packagingListAsync;
    PackagingSearchAsync packagingSearchAsync;
    PackagingDownloadAsync packagingDownloadAsync;

    /**
     * Cancels any running cache load and starts a new one through MyAsync. An AsyncTask instance
     * can execute only once, so each call makes a new one.
     */
    public void callCityList() {
        if (!packagingListAsync.isCancelled()) {
            packagingListAsync.cancel(true);
        }
        packagingListAsync = new PackagingListAsync();
        MyAsync.callAsync(packagingListAsync);
    }

    /**
     * Same cancel-and-replace pattern as callCityList, for the filter task.
     */
    public void callCitySearch() {
        if (!packagingSearchAsync.isCancelled()) {
            packagingSearchAsync.cancel(true);
        }
        packagingSearchAsync = new PackagingSearchAsync();
        MyAsync.callAsync(packagingSearchAsync);
    }

    /**
     * Same cancel-and-replace pattern, for the network download; the cache load, the search and a
     * successful save all end here.
     */
    public void callCityDownload() {
        if (!packagingDownloadAsync.isCancelled()) {
            packagingDownloadAsync.cancel(true);
        }
        packagingDownloadAsync = new PackagingDownloadAsync();
        MyAsync.callAsync(packagingDownloadAsync);
    }

    /**
     * Fetches the packaging list from the service and stores it in the session cache. It replaces
     * the shown rows only if packagingListArray was empty when the response was parsed.
     */
    private class PackagingDownloadAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        boolean isShow = false;
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... Url) {
            List<String> listOb = new ArrayList<>();
            listOb.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            listOb.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is sent only when the session reports one.
            if (MySession.isTFyrid(getApplicationContext())) {
                listOb.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            listOb.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            listOb.add(OB.SetData("Type", ""));
            listOb.add(OB.SetData("QueryName", "packing"));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listOb.toString(), "sqlspA_MyQuery");
            Log.e("City PackingList", "-" + Result);

            // Only a response containing the text PackName is cached, so a reply without rows
            // leaves the previous cache in place.
            if (Result.contains(Key_PackName)) {
                MySession.setPackagingList(getApplicationContext(), Result);
            }
            Log.e("PackingList Size", "-" + packagingListArray.size());
            // Parses only when nothing is loaded yet; otherwise the fresh data is only saved for
            // later loads and searches. For example, if the cache gave 5 rows, the size is 5 and
            // the screen keeps those 5 until the next load or search.
            if (packagingListArray.size() == 0) {
                try {
                    JSONObject json = new JSONObject(Result);
                    // Rows sit in the ECOUNT array. getString throws JSONException if a row lacks
                    // any of the six keys, which ends the loop and keeps only the rows read before
                    // it.
                    if (json.has("ECOUNT")) {
                        JSONArray jArr = json.getJSONArray("ECOUNT");
                        for (int i = 0; i < jArr.length(); i++) {
                            JSONObject jOBJ = jArr.getJSONObject(i);
                            HashMap<String, String> hashMap = new HashMap<>();

                            hashMap.put(Key_PackId, jOBJ.getString(Key_PackId));
                            hashMap.put(Key_PackName, jOBJ.getString(Key_PackName));
                            hashMap.put(Key_Description, jOBJ.getString(Key_Description));
                            hashMap.put(Key_Weight, jOBJ.getString(Key_Weight));
                            hashMap.put(Key_Rate, jOBJ.getString(Key_Rate));
                            hashMap.put(Key_FreightPer, jOBJ.getString(Key_FreightPer));

                            rows.add(hashMap);
                            // isShow records that at least one row was parsed. With no rows,
                            // onPostExecute leaves the current list as it is.
                            isShow = true;
                        }
                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            if (isShow) {
                // Runs on the UI thread and sets a new adapter rather than updating the old one.
                packagingListArray = rows;
                shownListArray = rows;
                Packaging_list_Adapter adapter = new Packaging_list_Adapter(Packaging_List.this, packagingListArray);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Loads rows from the session cache without any network call, shows them, then chains a
     * download.
     */
    private class PackagingListAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            packagingListArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... Url) {
            Result = MySession.getPackagingList(getApplicationContext());
            Log.e("City Result", "-" + Result);
            try {
                // A cache that is not a JSON object throws here and leaves rows empty. An empty
                // list is then shown, and because packagingListArray is empty, the following
                // download rebuilds it.
                JSONObject json = new JSONObject(Result);
                if (json.has("ECOUNT")) {
                    JSONArray jArr = json.getJSONArray("ECOUNT");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jOBJ = jArr.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();

                        hashMap.put(Key_PackId, jOBJ.getString(Key_PackId));
                        hashMap.put(Key_PackName, jOBJ.getString(Key_PackName));
                        hashMap.put(Key_Description, jOBJ.getString(Key_Description));
                        hashMap.put(Key_Weight, jOBJ.getString(Key_Weight));
                        hashMap.put(Key_Rate, jOBJ.getString(Key_Rate));
                        hashMap.put(Key_FreightPer, jOBJ.getString(Key_FreightPer));

                        rows.add(hashMap);

                    }
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            packagingListArray = rows;
            shownListArray = rows;
            Packaging_list_Adapter adapter = new Packaging_list_Adapter(Packaging_List.this, packagingListArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            // The download starts only after the cached rows are on screen. Since
            // packagingListArray is then non-empty unless the cache held no rows, the download
            // usually refreshes only the cache.
            callCityDownload();
        }
    }

    /**
     * Filters the cached rows by strSearch on a background thread, then chains a download.
     */
    private class PackagingSearchAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // rows is the same list object as packagingListArray, so matches are added to that
            // field while doInBackground runs.
            packagingListArray = new ArrayList<>();
            rows = packagingListArray;
        }

        @Override
        protected Void doInBackground(Void... Url) {
            Result = MySession.getPackagingList(getApplicationContext());
            Log.e("City Result", "-" + Result);
            try {
                JSONObject json = new JSONObject(Result);
                if (json.has("ECOUNT")) {
                    JSONArray jArr = json.getJSONArray("ECOUNT");
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject jOBJ = jArr.getJSONObject(i);
                        // Matches case-insensitively on name and description joined by a space.
                        // Name Box with description Large gives box large, which matches the
                        // search ar or x l but not boxlarge.
                        String rmm = jOBJ.getString(Key_PackName) + " " + jOBJ.getString(Key_Description);
                        if (rmm.toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                            HashMap<String, String> hashMap = new HashMap<>();


                            hashMap.put(Key_PackId, jOBJ.getString(Key_PackId));
                            hashMap.put(Key_PackName, jOBJ.getString(Key_PackName));
                            hashMap.put(Key_Description, jOBJ.getString(Key_Description));
                            hashMap.put(Key_Weight, jOBJ.getString(Key_Weight));
                            hashMap.put(Key_Rate, jOBJ.getString(Key_Rate));
                            hashMap.put(Key_FreightPer, jOBJ.getString(Key_FreightPer));
                            rows.add(hashMap);
                        }
                    }
                }

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            packagingListArray = rows;
            shownListArray = rows;
            Packaging_list_Adapter adapter = new Packaging_list_Adapter(Packaging_List.this, packagingListArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            // The chained download skips its rebuild whenever this search left packagingListArray
            // non-empty, so the matches stay on screen.
            callCityDownload();
        }
    }


    /**
     * Dialog to add or edit one packaging entry. It reads the activity's selectedPack when
     * constructed and sends the entered name and description through SaveAsync.
     */
    public class AddPackDialog extends Dialog {

        public Context c;
        String sPackName = "", sPackDetails = "", sPID = "0";

        LinearLayout layCancel, laySave;
        TextView txtDTitle;
        AppCompatEditText edPackName, edPackDetails;

        public AddPackDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            c = a;
            try {
                // A missing key concatenates to the text null, which the check below maps to "0",
                // the id that selects add mode.
                sPID = "" + selectedPack.get(Key_PackId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sPID.equals("") || sPID.toLowerCase().equals("null")) {
                sPID = "0";
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_packaging_dialog);
            layCancel = findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);
            txtDTitle = findViewById(R.id.txtDTitle);
            edPackName = findViewById(R.id.edPackName);
            edPackDetails = findViewById(R.id.edPackDetails);
            saveAsync = new SaveAsync();
            // Only edit mode prefills the fields from selectedPack.
            if (sPID.equals("0")) {
                txtDTitle.setText("Add Packaging");
            } else {
                txtDTitle.setText("Edit Packaging");

                edPackName.setText(selectedPack.get(Key_PackName));
                edPackDetails.setText(selectedPack.get(Key_Description));
            }
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sPackName = edPackName.getText().toString();
                    sPackDetails = edPackDetails.getText().toString();
                    // An empty name stops the save and shows an error on the field; the
                    // description may be empty.
                    if (!sPackName.equals("")) {
                        callSave();
                    } else {
                        edPackName.setError("Please enter package name");
                        edPackName.requestFocus();
                    }
                }
            });
        }

        SaveAsync saveAsync;

        /**
         * Cancels any running save and starts a new instance, since an AsyncTask can execute only
         * once.
         */
        public void callSave() {
            if (!saveAsync.isCancelled()) {
                saveAsync.cancel(true);
            }
            saveAsync = new SaveAsync();
            MyAsync.callAsync(saveAsync);
        }

        /**
         * Sends the entry to the service while a non-cancellable progress dialog is shown, and
         * refreshes the list on success.
         */
        private class SaveAsync extends AsyncTask<Void, Void, Void> {
            String Result = "";
            ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pd = new ProgressDialog(Packaging_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<String> listOb = new ArrayList<>();
                    listOb.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                    listOb.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                    listOb.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));


                    // sPID is "0" in add mode, or the edited row's id.
                    listOb.add(OB.SetData("PackId", sPID));
                    listOb.add(OB.SetData("MobileDevice", GetDetails.getAndroidId(getApplicationContext())));
                    listOb.add(OB.SetData("PackName", sPackName));
                    listOb.add(OB.SetData("Description", sPackDetails));

                    Log.e("Pack Para", "-" + listOb.toString());
                    Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", listOb.toString(), "sqlspA_SavePack");
                    Log.e("Pack Result", " " + Result);
                } catch (Exception e) {
                    Log.e("Error", e.toString());
                    Result = "";

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                try {
                    // Wrapped in try so an exception from dismissing does not stop the result
                    // handling below.
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success means the lowercased response contains success anywhere in it.
                if (Result.toLowerCase().contains("success")) {
                    dismiss();
                    // Emptying packagingListArray lets the download rebuild the list with the
                    // saved entry instead of only refreshing the cache.
                    packagingListArray = new ArrayList<>();
                    callCityDownload();
                    ToastMsg.mToastMsg(getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
                }


            }
        }
    }

}
