/*
 * Lists agent accounts fetched from the remote query service, filters them live by the search box,
 * and returns the tapped agent's details to the calling screen. Each onStart fetches fresh data
 * through DataAsync, which stores the raw JSON in Result and then starts SearchAsync. SearchAsync
 * filters Result against the current search text and replaces dataArray and the list adapter
 * together, so list positions always index into dataArray. Typing in edSearch re-runs only the
 * filter, not the fetch.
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
import com.norvaro.utils.MyIntent;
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

public class Agent_List extends AppCompatActivity {

    /**
     * Its text is read on the UI thread in SearchAsync.onPreExecute, so each search uses the text
     * as it was when that search started.
     */
    EditText edSearch;
    ListView listView;

    /**
     * Kept so a running fetch can be cancelled and its dialog dismissed before a new one starts or
     * when the screen is destroyed.
     */
    DataAsync dataAsync;
    SearchAsync searchAsync;

    /**
     * Raw JSON from the last fetch; empty until the first DataAsync finishes, in which case a
     * search finds nothing because parsing fails.
     */
    String Result = "";
    /**
     * Rows currently shown; the item-click handler indexes it by list position, so it must only be
     * swapped together with the adapter.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    FloatingActionButton fabAdd;

    /**
     * Field names in the service's JSON rows, reused as keys in dataArray and as result extra
     * names for the caller.
     */
    public static String Key_AccountId = "AccountId";
    public static String Key_AccountName = "AccountName";
    public static String Key_Address = "Address";
    public static String Key_Mobile = "Mobile";
    public static String Key_city = "city";
    public static String Key_GSTNO = "GSTNO";
    public static String Key_PANNO = "PANNO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_list);
        SetStatusBar.set(Agent_List.this,R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        MyAds.fullscreen(this,false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txtTitle.setText("Agent");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);

        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells SaveAccount which account type to create before it is opened; when this
                // screen restarts, onStart refetches the list.
                SaveAccount.accountType = 4;
                MyIntent.Goto(Agent_List.this,SaveAccount.class);
            }
        });

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke replaces any search still running.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Result for the screen that opened this one for a result: the seven fields of the
                // tapped row, read back with the same Key_ names.
                Intent i = new Intent();
                i.putExtra(Key_AccountId,dataArray.get(pos).get(Key_AccountId));
                i.putExtra(Key_AccountName,dataArray.get(pos).get(Key_AccountName));
                i.putExtra(Key_Address,dataArray.get(pos).get(Key_Address));
                i.putExtra(Key_Mobile,dataArray.get(pos).get(Key_Mobile));
                i.putExtra(Key_city,dataArray.get(pos).get(Key_city));
                i.putExtra(Key_GSTNO,dataArray.get(pos).get(Key_GSTNO));
                i.putExtra(Key_PANNO,dataArray.get(pos).get(Key_PANNO));
                setResult(RESULT_OK,i);
                finish();
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not just the first, so the list is refetched on returning from
        // SaveAccount or another screen.
        callDataAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task that already finished is not counted as cancelled, so this also runs for
        // completed tasks; cancelling them has no effect.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
            dataAsync.dismissPd();
        }
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }

    }

    public void callSearch(){
        // Cancelling stops the old task's onPostExecute from running, so a slower, older search
        // cannot overwrite the newer results.
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }
    public void callDataAsync(){
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
            dataAsync.dismissPd();
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        /**
         * Catches any error from dismissing, since the dialog's window may already be gone when
         * the activity is being destroyed.
         */
        private void dismissPd() {
            try {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Agent_List.this);
            pd.setMessage("Please Wait...");
            // The dialog cannot be dismissed by the user; only onPostExecute, dismissPd or a new
            // fetch closes it.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List myList = new ArrayList<>();
            myList.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            myList.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
            // TFyrid is sent only when the session has one; the other parameters are always sent.
            if (MySession.isTFyrid(getApplicationContext()))
                myList.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            myList.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            myList.add(OB.SetData("Type", ""));

            myList.add(OB.SetData("QueryName", "agent"));

            // Blocking network call on the background thread; the response string is stored whole
            // and parsed later by SearchAsync.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED",
                    myList.toString(), "sqlspA_MyQuery");
            Log.e("agent Result", "-" + Result);

            return null;
        }

        protected void onPostExecute(Void result) {
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Builds the list from the new Result using whatever text is already in the search
            // box.
            callSearch();
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        /**
         * Built fresh in onPreExecute so a cancelled search never touches the list the UI is
         * showing.
         */
        ArrayList<HashMap<String, String>> rows;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strSearch = edSearch.getText().toString();
            rows = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                JSONObject mainObject = new JSONObject(Result);
                if (mainObject.has("ECOUNT")) {
                    JSONArray jData = mainObject.getJSONArray("ECOUNT");
                    for (int i = 0; i < jData.length(); i++) {
                        JSONObject jD = jData.getJSONObject(i);

                        // All visible fields joined with spaces and lowercased, so the search
                        // matches any of them without regard to case; for example "PUNE" matches a
                        // row whose city is "Pune".
                        String sT = jD.getString(Key_AccountName) + " " +
                                jD.getString(Key_Address) + " " +
                                jD.getString(Key_Mobile) + " " +
                                jD.getString(Key_city) + " " +
                                jD.getString(Key_GSTNO) + " " +
                                jD.getString(Key_PANNO);
                        sT = sT.toLowerCase();
                        strSearch = strSearch.toLowerCase();
                        // An empty search keeps every row. A row missing any of the keys throws a
                        // JSONException, which ends the loop but keeps the rows already added.
                        if (sT.contains(strSearch) || strSearch.equals("")) {
                            HashMap<String, String> hmpDatalist = new HashMap<>();
                            hmpDatalist.put(Key_AccountId, jD.getString(Key_AccountId));
                            hmpDatalist.put(Key_AccountName, jD.getString(Key_AccountName));
                            hmpDatalist.put(Key_Address, jD.getString(Key_Address));
                            hmpDatalist.put(Key_Mobile, jD.getString(Key_Mobile));
                            hmpDatalist.put(Key_city, jD.getString(Key_city));
                            hmpDatalist.put(Key_GSTNO, jD.getString(Key_GSTNO));
                            hmpDatalist.put(Key_PANNO, jD.getString(Key_PANNO));

                            // Display keys for list_Adapter: the name as the main text and mobile
                            // plus GST number as the second line.
                            hmpDatalist.put(list_Adapter.Key_Text1, jD.getString(Key_AccountName));
                            hmpDatalist.put(list_Adapter.Key_Text2, "Mobile: " + jD.getString(Key_Mobile) + "  GST No.: " + jD.getString(Key_GSTNO));
                            hmpDatalist.put(list_Adapter.Key_TextR1, "");
                            rows.add(hmpDatalist);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            // Swapped on the UI thread in the same step as the new adapter, keeping click
            // positions in line with the shown rows.
            dataArray = rows;
            Log.e("dataArray", "-" + dataArray.size());
            list_Adapter adp = new list_Adapter(Agent_List.this, dataArray,"");
            adp.notifyDataSetChanged();
            listView.setAdapter(adp);
        }

    }


}
