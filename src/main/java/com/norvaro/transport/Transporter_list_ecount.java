/*
 * Shows a searchable list of transporters and returns the chosen one's id, name and mobile to the
 * calling screen. On start it loads a cached JSON string from the session into Result and, if a
 * cache exists, filters it into the list at once. On the first start it also fetches fresh data in
 * DataAsync, which overwrites Result and the cache only when the response contains the TransportId
 * key. SearchAsync parses Result's "ECOUNT" array, filters it by the search box text and rebuilds
 * the adapter. Starting either task cancels the previous one of the same kind, and isProgress
 * decides whether a blocking dialog shows and whether the search waits for the fetch.
 */
package com.norvaro.transport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transporter_list_ecount extends AppCompatActivity {
    EditText edSearch;
    /**
     * Shared raw JSON. onStart and the DataAsync background thread write it, and SearchAsync reads
     * it.
     */
    String Result = "";
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    ListView listView;
    TextView txtState;
    String sStateID = "", sStateName = "";
    int RequestCodeState = 1;
    /**
     * True only when no cached list exists. DataAsync then shows a dialog and runs the search
     * itself after the fetch.
     */
    boolean isProgress = false;
    FloatingActionButton fabAdd;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    HashMap<String, String> selectedMap = new HashMap<>();
    /**
     * These keys are both the JSON field names read from the response and the intent extra names
     * returned to the caller.
     */
    public static String Key_TransportId = "TransportId";
    public static String Key_TransportName = "TransportName";
    public static String Key_Mobile = "Mobile";
    TextView txtInfo;
    /**
     * Limits the network fetch to the first onStart, so returning to this screen reuses the
     * session cache.
     */
    boolean isFirst = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transporter_list_ecount);
        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        MyAds.fullscreen(Transporter_list_ecount.this, false);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Transporter");

        txtInfo = findViewById(R.id.txtInfo);
        edSearch = findViewById(R.id.edSearch);

        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        fabAdd.setVisibility(View.GONE);
        // Placeholder instances that are never executed, so onDestroy and the call methods can
        // test isCancelled without a null check.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit restarts filtering. Cancelling the running search stops its
                // onPostExecute, so an older query cannot overwrite the list.
                callSearch();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes dataArray, which is the same filtered list the current adapter
                // was built from, so the extras match the tapped row.
                intent.putExtra(Key_TransportId, dataArray.get(position).get(Key_TransportId));
                intent.putExtra(Key_TransportName, dataArray.get(position).get(Key_TransportName));
                intent.putExtra(Key_Mobile, dataArray.get(position).get(Key_Mobile));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Show a progress dialog only when there is no cached data to display meanwhile
        Result = MySession.getTransporterEcountList(getApplicationContext());
        // An empty string or the literal text "null" both count as having no cache.
        if (Result.equals("") || Result.toLowerCase().equals("null")) {
            isProgress = true;
        }
        // With a cache the list fills immediately; without one the search is deferred to
        // DataAsync.onPostExecute.
        if (!isProgress) {
            callSearch();
        }
        if (isFirst)
        {
            isFirst = false;
            callDataAsync();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pd is null when no dialog was created, which happens whenever a cache existed.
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

    public void callDataAsync() {
        Log.e("Call", "==Data");
        // isCancelled is also false for a task that already finished; cancelling a finished
        // AsyncTask has no effect.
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


    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isProgress) {
                pd = new ProgressDialog(Transporter_list_ecount.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List list = new ArrayList<>();
            list.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            list.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is sent only when the session reports one is set. The other parameters are
            // always sent.
            if (MySession.isTFyrid(getApplicationContext())) {
                list.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            list.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            list.add(OB.SetData("Type", ""));
            list.add(OB.SetData("QueryName", "transportmaster"));
            String sResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", list.toString(), "sqlspA_MyQuery");
            Log.e("Transporter Result", "-" + sResult);
            // A response without the key leaves Result and the cache unchanged, so a failed fetch
            // keeps showing the earlier list.
            if (sResult.contains(Key_TransportId)) {
                Result = sResult;
                MySession.setTransporterEcountList(getApplicationContext(), Result);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // When a cache was shown, fresh data is stored here but not displayed until the
                // next text change triggers a search.
                if (isProgress) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    callSearch();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reset so a later DataAsync run does not show a dialog or trigger a search unless
            // something sets the flag again.
            isProgress = false;
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {

        String strSearch = "";
        int sizeData = 0;
        ArrayList<HashMap<String, String>> newArray;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read on the UI thread before the work moves to the background
            // thread.
            strSearch = edSearch.getText().toString();
            newArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // An empty or non-JSON Result throws here and is caught. newArray stays empty and
                // sizeData stays 0, so the info text appears.
                JSONObject json = new JSONObject(Result);
                if (json.has("ECOUNT")) {
                    JSONArray jsonArray = json.getJSONArray("ECOUNT");
                    // sizeData counts every entry, not the matches. For example, with 5
                    // transporters and the query "zz" the list is empty but txtInfo stays hidden.
                    sizeData = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);
                        // A missing field throws JSONException and ends the loop. Entries matched
                        // before that point are still shown.
                        String sPartyName = jsonobject.getString(Key_TransportName);
                        // An empty query matches every entry.
                        if (sPartyName.toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_TransportId, jsonobject.getString(Key_TransportId));
                            map.put(Key_TransportName, jsonobject.getString(Key_TransportName));
                            map.put(Key_Mobile, jsonobject.getString(Key_Mobile));
                            // The adapter shows the name in its first text slot and leaves the
                            // other two blank.
                            map.put(list_Adapter.Key_Text1, jsonobject.getString(Key_TransportName));
                            map.put(list_Adapter.Key_Text2, "");
                            map.put(list_Adapter.Key_TextR1, "");
                            newArray.add(map);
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
            TempData.mapMenu.put("PageName", "transportmaster");
            // The field is replaced rather than mutated, so item clicks always index the list the
            // new adapter shows.
            dataArray = newArray;
            list_Adapter adapter = new list_Adapter(Transporter_list_ecount.this, dataArray, "transportmaster");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
            if (sizeData == 0) {
                txtInfo.setVisibility(View.VISIBLE);
            } else {
                txtInfo.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the RequestCodeState result is handled. It stores the chosen state's id and name,
        // shows the name and sets isProgress.
        if (requestCode == RequestCodeState && resultCode == RESULT_OK) {
            sStateID = intent.getStringExtra(StateList.Key_stateid);
            sStateName = intent.getStringExtra(StateList.Key_state_name);
            txtState.setText(sStateName);
            isProgress = true;
        }
    }
}
