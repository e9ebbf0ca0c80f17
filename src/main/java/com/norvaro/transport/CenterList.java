/*
 * Shows a searchable list of centers and returns the one the user taps to the activity that
 * started it. DataAsync fetches the center query from the service once, behind a blocking progress
 * dialog, and keeps the raw response in Result. When the load finishes it starts SearchAsync,
 * which re-parses Result, filters rows by the search text and swaps in a new adapter. Each edit of
 * the search box restarts only SearchAsync, so filtering reuses the stored response and makes no
 * new request. A tap sends the chosen row's fields back as RESULT_OK extras and closes the screen.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterList extends AppCompatActivity {
    EditText edSearch;
    ListView listView;
    /**
     * These names serve three roles at once: JSON field names in the response, keys in each row
     * map, and Intent extra names read by the caller. Renaming one changes all three.
     */
    public static String
            Key_CenterId = "CenterId",
            Key_CenterName = "CenterName",
            Key_ManualLrNo = "ManualLrNo",
            Key_DublicateLrNo = "DublicateLrNo",
            Key_NonEditableLrNo = "NonEditableLrNo";
    /**
     * Raw response of the last load. It stays empty until DataAsync finishes, so a search before
     * then yields an empty list.
     */
    String Result = "";
    DataAsync dataAsync;
    /**
     * The rows currently shown. A tapped position indexes straight into this list, because the
     * adapter is built from this same list.
     */
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();
    SearchAsync searchAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_list);

        SetStatusBar.set(this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Center");

        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);

        // These unstarted instances let onDestroy and the call methods test isCancelled without
        // null checks. callDataAsync cancels this one and starts a fresh one.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        callDataAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every keystroke. The previous filter task is cancelled, so only the
                // newest text reaches the list.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // The extras are copied as strings from the row map. A field the response lacked
                // would already have stopped the parse, so every shown row has all five.
                intent.putExtra(Key_CenterId, dataArray.get(i).get(Key_CenterId));
                intent.putExtra(Key_CenterName, dataArray.get(i).get(Key_CenterName));
                intent.putExtra(Key_ManualLrNo, dataArray.get(i).get(Key_ManualLrNo));
                intent.putExtra(Key_DublicateLrNo, dataArray.get(i).get(Key_DublicateLrNo));
                intent.putExtra(Key_NonEditableLrNo, dataArray.get(i).get(Key_NonEditableLrNo));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Both tasks are cancelled so neither reaches onPostExecute and touches views after the
        // activity is gone. The dialog is dismissed so it does not outlive its window.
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
     * An AsyncTask instance runs only once, so each load needs a new instance after the old one is
     * cancelled.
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

    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(CenterList.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            List nameValuePairs = new ArrayList<>();
            nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
            nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));

            // The TFyrid parameter is added only when the session reports one. The other
            // parameters are always sent.
            if (MySession.isTFyrid(getApplicationContext())) {
                nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
            }
            nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            nameValuePairs.add(OB.SetData("Type", ""));
            nameValuePairs.add(OB.SetData("QueryName", "center"));

            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_MyQuery");
            Log.e("center Result", "-" + Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            try {
                if (pd.isShowing()) pd.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Chaining the filter here means text typed while loading is applied as soon as the
            // data arrives.
            callSearch();
        }
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read on the UI thread before the background step. Rows are
            // collected in this task's own list and replace dataArray in onPostExecute.
            strSearch = edSearch.getText().toString();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If Result is not a JSON object, for example while still empty, the JSONException is
            // caught and the list ends up empty. A row missing any of the five keys also throws
            // and ends the loop, but the rows collected before it are still shown.
            try {
                JSONObject MainOB = new JSONObject(Result);
                if (MainOB.has("ECOUNT")) {
                    JSONArray MainAR = MainOB.getJSONArray("ECOUNT");
                    for (int i = 0; i < MainAR.length(); i++) {
                        JSONObject c = MainAR.getJSONObject(i);
                        // The match is a case-insensitive substring test: "yard" matches "Main
                        // Yard". Empty text keeps every row.
                        if (c.getString(Key_CenterName).toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {

                            HashMap<String, String> map = new HashMap<>();
                            map.put(Key_CenterId, c.getString(Key_CenterId));
                            map.put(Key_CenterName, c.getString(Key_CenterName));
                            map.put(Key_ManualLrNo, c.getString(Key_ManualLrNo));
                            map.put(Key_DublicateLrNo, c.getString(Key_DublicateLrNo));
                            map.put(Key_NonEditableLrNo, c.getString(Key_NonEditableLrNo));

                            // These extra keys feed list_Adapter's first text line with the name
                            // and leave the other two text slots blank.
                            map.put(list_Adapter.Key_Text1, c.getString(Key_CenterName));
                            map.put(list_Adapter.Key_Text2, "");
                            map.put(list_Adapter.Key_TextR1, "");

                            rows.add(map);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // A task cancelled by a newer search does not run onPostExecute, so only the latest
            // result replaces the list.
            dataArray = rows;
            Log.e("dataArray", "-" + dataArray.size());

            list_Adapter adapter = new list_Adapter(CenterList.this, dataArray, "");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

}
