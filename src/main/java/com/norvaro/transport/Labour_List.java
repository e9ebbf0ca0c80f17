/*
 * Shows a searchable list of labour entries fetched from a remote service, returns the tapped
 * entry to the calling activity, and offers a dialog that saves a new entry. onStart runs
 * DataAsync, which stores the raw JSON reply in Result and then calls callSearch; SearchAsync
 * filters that cached reply by the search text and builds the rows and adapter. Typing in the
 * search box re-runs only SearchAsync over the cached reply, with no new request. The save
 * dialog's SaveAsync calls callDataAsync on success, so the list is fetched again and re-filtered
 * with the current search text.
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

public class Labour_List extends AppCompatActivity {

    /**
     * These keys are both the JSON field names read from the reply and the extra names put on the
     * result intent, so the caller must read the extras under these same names.
     */
    public static String Key_LabourId = "LabourId",
            Key_LabourName = "LabourName";
    ListView listView;
    EditText edSearch;
    FloatingActionButton fabAdd;
    SearchAsync searchAsync;
    DataAsync dataAsync;

    /**
     * The raw reply is written by DataAsync on a background thread and read by every SearchAsync.
     * While it is still "", parsing throws JSONException, which SearchAsync catches, so a search
     * typed before the first fetch ends shows an empty list.
     */
    String Result = "";

    //Search
    ArrayList<HashMap<String, String>> dataArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labour_list);
        SetStatusBar.set(Labour_List.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(Labour_List.this);

        //Advt
        MyAds.fullscreen(Labour_List.this, false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Labour");
        edSearch = findViewById(R.id.edSearch);
        listView = findViewById(R.id.listView);

        fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddLabourDialog addLabourDialog = new AddLabourDialog(Labour_List.this);
                addLabourDialog.getWindow().
                        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addLabourDialog.setCanceledOnTouchOutside(true);
                addLabourDialog.setCancelable(true);

                addLabourDialog.getWindow()
                        .setSoftInputMode(WindowManager.LayoutParams.
                                SOFT_INPUT_STATE_HIDDEN);
                addLabourDialog.show();

            }
        });

        // These first tasks are never executed; they exist so that callDataAsync, callSearch and
        // onDestroy can call isCancelled and cancel without a null check.
        dataAsync = new DataAsync();
        searchAsync = new SearchAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit starts a fresh filtering task over the cached reply; callSearch
                // cancels the one before it.
                callSearch();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int i, long id) {
                Intent intent = new Intent();
                // Position i indexes dataArray because the adapter on screen is always built from
                // the list that SearchAsync last assigned to dataArray.
                intent.putExtra(Key_LabourId, dataArray.get(i).get(Key_LabourId));
                intent.putExtra(Key_LabourName, dataArray.get(i).get(Key_LabourName));

                // The id and name reach the caller only if this activity was started for a result;
                // the list closes right after a pick.
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate reloads the list each time the activity becomes
        // visible again.
        callDataAsync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        // cancel does not close the progress dialog, so it is dismissed here as well, and the
        // dialog is not left showing after the activity is gone.
        dataAsync.dismissPd();
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
    }

    /**
     * Called from onStart and after a successful save. Cancelling and dismissing the earlier task
     * first means at most one fetch and one progress dialog are active at a time.
     */
    public void callDataAsync() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync.dismissPd();
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    private class DataAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        private void dismissPd() {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Labour_List.this);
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
            nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
            nameValuePairs.add(OB.SetData("Type", ""));
            nameValuePairs.add(OB.SetData("QueryName", "labour"));
            // The parameter list is sent as the text from its toString. The reply string, whatever
            // it holds, becomes the new cached Result.
            Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", nameValuePairs.toString(), "sqlspA_MyQuery");

            Log.e("labour Result", "-" + Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Filtering starts only once the new reply is in Result, so the list shows fresh data
            // with whatever search text is present at that moment.
            callSearch();
        }
    }

    /**
     * cancel(true) on the previous task stops its onPostExecute from running, so a slower, older
     * search cannot overwrite the rows of a newer one.
     */
    public void callSearch() {
        if (!searchAsync.isCancelled()) {
            searchAsync.cancel(true);
        }
        searchAsync = new SearchAsync();
        MyAsync.callAsync(searchAsync);
    }

    private class SearchAsync extends AsyncTask<Void, Void, Void> {
        String strSearch = "";
        ArrayList<HashMap<String, String>> rows;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is read here on the UI thread because doInBackground must not touch
            // views.
            strSearch = edSearch.getText().toString();
            // Each task fills its own list, so dataArray and the adapter on screen keep their rows
            // until onPostExecute sets both.
            rows = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject(Result);

                // A reply without an ECOUNT array yields no rows, and the list is cleared.
                if (jsonObject.has("ECOUNT")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object2 = jsonArray.getJSONObject(i);

                        // The match is a case-insensitive substring test, so "ram" matches
                        // "Ramesh", and empty text matches every entry. If an entry lacks
                        // LabourName, getString throws and the catch below ends the loop, so only
                        // the entries already added are kept.
                        if (object2.getString(Key_LabourName).toLowerCase().contains(strSearch.toLowerCase()) ||
                                strSearch.equals("")) {
                            HashMap<String, String> mapData = new HashMap<>();
                            mapData.put(Key_LabourId, object2.getString(Key_LabourId));
                            mapData.put(Key_LabourName, object2.getString(Key_LabourName));

                            //For List_Adapter
                            mapData.put(list_Adapter.Key_Text1, object2.getString(Key_LabourName));
                            mapData.put(list_Adapter.Key_Text2, "");
                            mapData.put(list_Adapter.Key_TextR1, "");

                            rows.add(mapData);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Both the list read by the click handler and the adapter are swapped here on the UI
            // thread, so they always hold the same rows.
            dataArray = rows;
            Log.e("dataArray", "-" + dataArray.size());
            list_Adapter dataAdapter = new list_Adapter(Labour_List.this, dataArray, "");
            dataAdapter.notifyDataSetChanged();
            listView.setAdapter(dataAdapter);

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Dialog for entering a new labour name; its save task runs inside this activity and reuses
     * its context and callDataAsync.
     */
    public class AddLabourDialog extends Dialog {
        public Context c;
        LinearLayout layCancel, laySave;
        TextView txtDTitle;
        AppCompatEditText edLabour;
        String sLabour = "";
        SaveAsync saveAsync;

        public AddLabourDialog(Activity act) {
            super(act, R.style.MYDIALOG);
            this.c = act;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_labour_dialog);

            layCancel = findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);
            txtDTitle = findViewById(R.id.txtDTitle);
            edLabour = findViewById(R.id.edLabour);

            // Placeholder task so that callSave can call isCancelled before any save has run.
            saveAsync = new SaveAsync();


            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sLabour = edLabour.getText().toString();

                    // Only an empty name is rejected; text made of spaces is not trimmed and is
                    // sent as it is.
                    if (!sLabour.equals("")) {

                        callSave();

                    } else {
                        edLabour.setError("Please Enter Labour Name");
                        edLabour.requestFocus();
                    }
                }
            });
        }

        /**
         * A second tap on save cancels the earlier task, so only the newest task's onPostExecute
         * shows a toast and closes the dialog.
         */
        public void callSave() {
            if (!saveAsync.isCancelled()) {
                saveAsync.cancel(true);
            }
            saveAsync = new SaveAsync();
            MyAsync.callAsync(saveAsync);
        }

        private class SaveAsync extends AsyncTask<Void, Void, Void> {

            /**
             * This field hides the activity's Result, so a save reply never replaces the cached
             * list data that SearchAsync reads.
             */
            String Result = "";
            String ResultCheck = "";
            ProgressDialog pd;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                pd = new ProgressDialog(Labour_List.this);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                List nameValuePairs = new ArrayList<>();

                nameValuePairs.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                nameValuePairs.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                // TFyrid is added only when the session reports one; the other fields are always
                // sent.
                if (MySession.isTFyrid(getApplicationContext())) {
                    nameValuePairs.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                nameValuePairs.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nameValuePairs.add(OB.SetData("ItemName", sLabour + ""));
                nameValuePairs.add(OB.SetData("Type", "labour"));
                // The device value is the manufacturer and device strings joined with no
                // separator.
                nameValuePairs.add(OB.SetData("MobileDevice", GetDetails.getMANUFACTURER1() + GetDetails.getDEVICE1()));
                Log.e("Labour Save P", "-" + nameValuePairs.toString());

                Result = GetDataFromSVC.GetData(Labour_List.this.getApplicationContext(), "ES", nameValuePairs.toString(), "sqlspA_SaveOneline");
                Log.e("Labour Save R", "-" + Result);


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                try {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success is judged only by the reply containing "success" in any letter case; any
                // other reply, including an empty one, shows the error toast and leaves the dialog
                // open for a retry.
                if (Result.toLowerCase().contains("success")) {
                    dismiss();
                    // Fetching again makes the new entry appear, filtered by the search text that
                    // is still in the box.
                    callDataAsync();
                    ToastMsg.mToastMsg(Labour_List.this.getApplicationContext(), "Successfully Saved", Toast.LENGTH_LONG);
                } else
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
            }
        }
    }
}
