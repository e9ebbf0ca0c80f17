/*
 * Lets the user pick a state from a list loaded from the data service and hands the choice back to
 * the calling activity as a result. On create, DataAsync shows a blocking progress dialog, fetches
 * the state query result into the shared Result string, and then starts SearchAsync. SearchAsync
 * is also restarted on every change of the search box. It parses Result, keeps states whose name
 * contains the search text, and swaps the new list into dataArray and a fresh adapter. Tapping a
 * row returns that row's state name and id and finishes the activity.
 */
package com.norvaro.transport;

import android.app.Activity;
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

public class StateList extends AppCompatActivity {
    ListView listView;
    EditText edSearch;
    FloatingActionButton fabAdd;
    DataAsync dataAsync;
    SearchAsync searchAsync;
    /**
     * Holds the raw JSON text from the service. It stays empty until DataAsync finishes, so any
     * search before then parses nothing and shows an empty list.
     */
    String Result="";
    /**
     * These keys name the JSON fields read from the service, the row map entries, and the result
     * extras the caller reads back.
     */
    public static String Key_stateid = "stateid";			//String
    public static String Key_state_name = "state_name";	//String
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        SetStatusBar.set(StateList.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(StateList.this);
        MyAds.fullscreen(StateList.this, false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StateList.this.finish();
            }
        });
        txtTitle.setText("State");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);
        fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        fabAdd.setVisibility(View.GONE);

        // Both tasks are created up front so onDestroy and the call helpers never see null fields.
        // An AsyncTask instance runs only once, so each helper cancels the old instance and
        // creates a new one.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();
        callDataAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent returnIntent = new Intent();
                // Reads from dataArray, the same list the current adapter was built from, so the
                // tapped position maps to the right state.
                returnIntent.putExtra(Key_state_name, dataArray.get(position).get(Key_state_name));
                returnIntent.putExtra(Key_stateid, dataArray.get(position).get(Key_stateid));
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });
    }


    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels any load or search still running and dismisses the progress dialog so it does
        // not outlive the destroyed activity.
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
    }

    public void callDataAsync() {
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Runs on every keystroke. A cancelled AsyncTask gets onCancelled instead of onPostExecute, so
     * only the latest search can replace the list.
     */
    public void callSearch() {
        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(StateList.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        protected Void doInBackground(Void... param) {
            List lst = new ArrayList<>();
            // The request carries the session values for BID, UID and Fyrid, an empty Type, and
            // the query name "state".
            lst.add(OB.SetData("BID", MySession.getBID(StateList.this.getApplicationContext())));
            lst.add(OB.SetData("UID", MySession.getUID(StateList.this.getApplicationContext())));
            lst.add(OB.SetData("Fyrid", MySession.getFyrid(StateList.this.getApplicationContext())));
            lst.add(OB.SetData("Type", ""));
            lst.add(OB.SetData("QueryName", "state"));
            // Written on the background thread; SearchAsync reads it only after this task's
            // onPostExecute has run on the main thread.
            Result = GetDataFromSVC.GetData(StateList.this.getApplicationContext(), "ED", lst.toString(), "sqlspA_MyQuery");
            Log.e("State Result", "-" + Result);
            return null;
        }

        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Builds the list from the fresh result using whatever text is already in the search
            // box.
            callSearch();
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {

        String strSearch = "";
        ArrayList<HashMap<String, String>> newArray = new ArrayList<>();
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read on the main thread before background work starts, because
            // the EditText must not be touched from the background thread.
            strSearch = edSearch.getText().toString();
            newArray = new ArrayList<>();
        }

        protected Void doInBackground(Void... param) {
            try {
                // Expects an object with an ECOUNT array of items that carry stateid and
                // state_name. If Result is empty or not valid JSON, the caught exception leaves
                // newArray holding only the items added before the failure.
                JSONObject obj = new JSONObject(Result);
                if (obj.has("ECOUNT")) {
                    JSONArray array = obj.getJSONArray("ECOUNT");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj2 = array.getJSONObject(i);
                        // This is a case-insensitive substring match: searching "ra" keeps both
                        // "Rajasthan" and "Maharashtra", and an empty search keeps every item.
                        if (obj2.getString(Key_state_name).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {
                            HashMap<String, String> dataMap = new HashMap<>();
                            dataMap.put(Key_stateid, obj2.getString(Key_stateid));
                            dataMap.put(Key_state_name, obj2.getString(Key_state_name));
                            // Text1 carries the display name for list_Adapter; the other two text
                            // slots are left blank.
                            dataMap.put(list_Adapter.Key_Text1, obj2.getString(Key_state_name));
                            dataMap.put(list_Adapter.Key_Text2, "");
                            dataMap.put(list_Adapter.Key_TextR1, "");
                            newArray.add(dataMap);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void args) {
            // The list reference is replaced rather than changed in place, and a new adapter is
            // set, so the click handler and the visible rows stay in step.
            dataArray = newArray;
            Log.e("dataArray", "-" + dataArray.size());
            list_Adapter adapter = new list_Adapter(StateList.this, dataArray, "");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }
}
