/*
 * Lets the user pick one year record from a searchable list and returns that record's fields to
 * the caller. Each time the screen starts, DataAsync fetches the raw response into Result behind a
 * blocking progress dialog and then runs SearchAsync. SearchAsync filters Result against the
 * search box and publishes the matching rows as dataArray. Every edit to the search box reruns
 * SearchAsync over the stored Result without fetching again. Tapping a row sets those fields as
 * the activity result and closes the screen.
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
import com.norvaro.utils.SetStatusBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YearList extends AppCompatActivity {

    ListView listView;
    EditText edSearch;
    /**
     * Raw response text shared by both tasks: DataAsync writes it in the background and
     * SearchAsync parses it.
     */
    String Result = "";
    /**
     * These strings serve both as the JSON field names read from the response and as the Intent
     * extra keys in the returned result, so a caller can read the result with the same constants.
     */
    public static String Key_Descr="Descr",Key_TFyrid="TFyrid",Key_Fyrid="Fyrid",Key_Fyrfrdt="Fyrfrdt",Key_Fyrtodt="Fyrtodt";
    /**
     * Rows currently shown in the list; item clicks index into it by position, so it must be the
     * same list handed to the adapter.
     */
    ArrayList<HashMap<String,String>> dataArray=new ArrayList<>();

    DataAsync dataAsync;
    /**
     * An AsyncTask instance can execute only once, so callDataAsync and callSearch build a fresh
     * instance for every run.
     */
    SearchAsync searchAsync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.year_list);

        SetStatusBar.set(this, R.color.colorPrimaryDark);

        TempData.Activity_Array.add(this);

        ImageView imgLeft=findViewById(R.id.imgLeft);
        TextView txtTitle=findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txtTitle.setText("Year");

        edSearch=findViewById(R.id.edSearch);
        listView=findViewById(R.id.listView);


        dataAsync=new DataAsync();
        searchAsync=new SearchAsync();

        edSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Filtering runs on every edit, including deletions back to an empty box, which
                // shows all rows again.
                callSearch();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent=new Intent();
                // The tapped row's five stored fields are copied into the result Intent; TFyrid
                // may be an empty string when the response lacked it.
                intent.putExtra(Key_TFyrid,dataArray.get(position).get(Key_TFyrid));
                intent.putExtra(Key_Fyrid,dataArray.get(position).get(Key_Fyrid));
                intent.putExtra(Key_Fyrfrdt,dataArray.get(position).get(Key_Fyrfrdt));
                intent.putExtra(Key_Fyrtodt,dataArray.get(position).get(Key_Fyrtodt));
                intent.putExtra(Key_Descr,dataArray.get(position).get(Key_Descr));
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not only in onCreate, so the list is refetched whenever the screen
        // becomes visible again.
        callDataAsync();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();


        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        // pd is only non-null once the task's onPreExecute has run, so the check covers a task
        // that never started.
        if(dataAsync.pd!=null){
            dataAsync.pd.dismiss();
        }

        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }
    }


    public void callDataAsync(){

        // Cancels any load still running and dismisses its dialog before starting another, so only
        // one load and one dialog are active at a time.
        if(!dataAsync.isCancelled()){
            dataAsync.cancel(true);
        }
        if(dataAsync.pd!=null){
            dataAsync.pd.dismiss();
        }

        dataAsync=new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    public void callSearch(){

        if(!searchAsync.isCancelled()){
            searchAsync.cancel(true);
        }

        searchAsync=new SearchAsync();
        MyAsync.callAsync(searchAsync);

    }


    /**
     * Shows a dialog the user cannot dismiss while the response is fetched, then hands off to the
     * search step so the list reflects the current search text.
     */
    private class DataAsync extends AsyncTask<Void,Void,Void>{

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd=new ProgressDialog(YearList.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A later load overwrites Result; SearchAsync reads whatever value is present when it
            // runs.
            Result=GetDataFromSVC.GetData(getApplicationContext(),"ED",null,"sqlspA_Fyrmst");

            Log.e("Year Result","-"+Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if(pd.isShowing()){
                    pd.dismiss();
                }
            }catch(Exception e){
                e.printStackTrace();
            }

            // Building the list through callSearch applies any text already typed in the search
            // box to the freshly loaded data.
            callSearch();
        }
    }


    private class SearchAsync extends AsyncTask<Void,Void,Void>{

        String strSearch="";
        ArrayList<HashMap<String,String>> rows=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The search text is captured on the UI thread in onPreExecute, because doInBackground
            // runs off that thread and must not read the EditText.
            strSearch=edSearch.getText().toString();

            rows=new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // If Result is not valid JSON, or has no ECOUNT array, rows stays empty and the
                // list is cleared.
                JSONObject jsonObject = new JSONObject(Result);

                if (jsonObject.has("ECOUNT")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("ECOUNT");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsObj = jsonArray.getJSONObject(i);

                        // Matching is a case-insensitive substring test on Descr and Fyrid joined
                        // by a space: Descr "Current Year" with Fyrid "7" becomes "current year
                        // 7", which matches the search "YEAR 7".
                        String searchData=jsObj.getString(Key_Descr)+" "+jsObj.getString(Key_Fyrid);


                        if (searchData.toLowerCase().contains(strSearch.toLowerCase()) || strSearch.equals("")) {

                            HashMap<String,String> list=new HashMap<>();
                            // TFyrid is optional and falls back to an empty string; a missing
                            // value for any of the other fields throws to the outer catch, which
                            // stops parsing and keeps only the rows already added.
                            try {
                                list.put(Key_TFyrid, jsObj.getString(Key_TFyrid));
                            }catch(JSONException je){
                                list.put(Key_TFyrid, "");
                            }
                            list.put(Key_Fyrid, jsObj.getString(Key_Fyrid));
                            list.put(Key_Fyrfrdt,jsObj.getString(Key_Fyrfrdt));
                            list.put(Key_Fyrtodt,jsObj.getString(Key_Fyrtodt));
                            list.put(Key_Descr,jsObj.getString(Key_Descr));
                            // Only the description is displayed, with a leading space; the other
                            // two adapter text fields are left blank.
                            list.put(list_Adapter.Key_Text1," "+jsObj.getString(Key_Descr));
                            list.put(list_Adapter.Key_Text2,"");
                            list.put(list_Adapter.Key_TextR1,"");
                            rows.add(list);
                        }
                    }
                }

            }catch(JSONException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Swapped in on the UI thread together with the new adapter, so click positions always
            // refer to the rows on screen.
            dataArray=rows;
            Log.e("dataArray","-"+dataArray.size());

            list_Adapter adapter=new list_Adapter(YearList.this, dataArray,"");
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }


}
