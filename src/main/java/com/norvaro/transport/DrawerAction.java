/*
 * Builds and runs a left navigation drawer that several activities share. Config wires the toggle
 * button, fills the drawer header from session values and the app version, then calls
 * prepareListData to turn the session menu JSON into group rows and child rows for an expandable
 * list. Row clicks check page rights through MySession, set static fields on TempData, ACLedger
 * and SaveAccount, and then open the matching activity through MyIntent. All state sits in static
 * fields, so Config must run before the other methods, and the latest Config call replaces the
 * activity, context and views they use. A nested dialog changes the login password through a
 * background service call.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyExpandableListView;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DrawerAction {
    /**
     * Assigned in Config; isBack and every click handler read it, so using them before Config
     * fails on null.
     */
    public static DrawerLayout mDrawerLayout;
    public static Context mContext;
    public static Activity mActivity;
    public static MyExpandableListView expandableList;
    /**
     * Group rows in display order, rebuilt by each prepareListData call; index 0 is always the
     * built-in summary entry.
     */
    public static ArrayList<HashMap<String, String>> HeaderListArray = new ArrayList<HashMap<String, String>>();
    /**
     * Child rows keyed by the MainId of their group. Each header gets an entry, even when the list
     * is empty.
     */
    public static HashMap<String, ArrayList<HashMap<String, String>>> ChildListArray = new HashMap<String, ArrayList<HashMap<String, String>>>();
    /**
     * Refreshed from the session each time a report or action row is clicked.
     */
    public static String BID = "", BranchName = "";
    /**
     * Both are set to the current time on each report or action click, so a new screen starts with
     * a range of one instant.
     */
    public static Date startDate, endDate;
    /**
     * Map keys shared by the synthetic summary row and the parsed session menu rows.
     */
    public static final String Key_MainId = "MainId";
    public static final String Key_Header = "Header";
    public static final String Key_ParentId = "ParentId";
    public static final String Key_PageName = "PageName";
    public static final String Key_PageIn = "PageIn";
    public static final String Key_ImagePath = "ImagePath";
    public static final String Key_IsEnabled = "IsEnabled";
    public static final String Key_Srno = "Srno";
    public static final String Key_ActionType = "ActionType";
    public static final String Key_Qry = "Qry";
    public static final String Key_QryPara = "QryPara";
    public static final String Key_FormatId = "FormatId";

    /**
     * The view must contain drawer_layout, expandableList and all the header TextViews. The
     * application context is kept for toasts and session calls, and the activity is kept for
     * dialogs and intents.
     */
    public static void Config(View view, final Activity activity) {
        mContext = activity.getApplicationContext();
        mActivity = activity;
        // toggles the menu drawer
        ImageView imgLeft = view.findViewById(R.id.imgLeft);
        if (imgLeft != null) {
            // The listener reads mDrawerLayout when it is clicked, not now, so assigning it a few
            // lines below still works.
            imgLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                    }
                }
            });
        }
        // menu view connection
        mDrawerLayout = view.findViewById(R.id.drawer_layout);
        expandableList = view.findViewById(R.id.expandableList);
        expandableList.setExpanded(true);

        TextView txtMA = view.findViewById(R.id.txtMA);
        TextView txtMCompanyName = view.findViewById(R.id.txtMCompanyName);
        TextView txtMCustomerID = view.findViewById(R.id.txtMCustomerID);
        TextView txtMPersonName = view.findViewById(R.id.txtMPersonName);
        TextView txtMPersonMobile = view.findViewById(R.id.txtMPersonMobile);
        TextView txtMAppVersion = view.findViewById(R.id.txtMAppVersion);

        String company = MySession.getGetUsertKey(activity, "CompanyName");
        String cust_id = MySession.getGetUsertKey(activity, "CustomerId");
        String user_name = MySession.getLoginUserName(activity);
        String mobile = MySession.getGetUsertKey(activity, "Mobile");

        // The labels are built by concatenation, so a missing session value shows as the text
        // "null" after the label.
        txtMCompanyName.setText(company);
        txtMCustomerID.setText("Customer ID: " + cust_id);
        txtMPersonName.setText(user_name);
        txtMPersonMobile.setText("Mobile: " + mobile);
        PackageInfo pInfo = null;
        try {
            // Flags 0 ask only for basic package data; just versionName is used.
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        txtMAppVersion.setText("App Version: " + pInfo.versionName);

        String sA = "";
        // Takes the first letter of the company for the round badge. For example, "river freight"
        // becomes "r" and is shown as "R". A null company throws inside the try, which leaves the
        // badge empty.
        try {
            if (company.length() > 0) {
                sA = company.substring(0, 1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        txtMA.setText(sA.toUpperCase());

        // Must come after mActivity and expandableList are assigned, since prepareListData uses
        // both.
        prepareListData();

        // Only the built-in "00" group does anything on click: it closes the drawer and opens
        // Summery. Returning false keeps the default expand or collapse behaviour for every group.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                TempData.mapMenu = HeaderListArray.get(i);
                if (TempData.mapMenu.get(Key_MainId).toLowerCase().equals("00")) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.closeDrawer(Gravity.LEFT);
                    }
                    if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("summeryreport")) {
                        ACLedger.strMainID = "0";
                        MyIntent.Goto(activity, Summery.class);
                    }
                }
                return false;
            }
        });

        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // Finds the child through its group's MainId. This relies on prepareListData
                // having stored a child list for every header.
                TempData.mapMenu = ChildListArray.get(HeaderListArray.get(groupPosition).get(Key_MainId)).get(childPosition);
                Log.e("Page Map: ", "-" + TempData.mapMenu.toString());
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
                // isError stays true when access is allowed, and only then does the dispatch below
                // run.
                boolean isError = true;
                String pg_name = TempData.mapMenu.get(Key_PageName);
                // The password row skips the rights check. Report pages need isEnablePage and all
                // other pages need isAddPage; a refusal shows a toast and stops navigation.
                if (!pg_name.toLowerCase().equals("password")) {
                    if (MySession.isReportPage(mContext, pg_name)) {
                        if (!MySession.isEnablePage(mContext, pg_name)) {
                            ToastMsg.mToastMsg(mContext, "You have Not Right To Access This", Toast.LENGTH_LONG);
                            isError = false;
                        }
                    } else {
                        if (!MySession.isAddPage(mContext, pg_name)) {
                            ToastMsg.mToastMsg(mContext, "You have Not Right To Access This", Toast.LENGTH_LONG);
                            isError = false;
                        }
                    }
                }

                if (isError) {
                    // PageIn picks the route. Every "report" row goes to Report_Activity. An
                    // "action" row is matched by PageName, ignoring case, and an unmatched name
                    // does nothing apart from resetting the dates and branch.
                    if (TempData.mapMenu.get(Key_PageIn).toLowerCase().equals("report")) {
                        BID = MySession.getBID(activity);
                        BranchName = MySession.getBranchName(activity);
                        startDate = new Date();
                        endDate = new Date();
                        MyIntent.Goto(activity, Report_Activity.class);
                    } else if (TempData.mapMenu.get(Key_PageIn).toLowerCase().equals("action")) {
                        startDate = new Date();
                        endDate = new Date();
                        BID = MySession.getBID(activity);
                        BranchName = MySession.getBranchName(activity);
                        Log.e("PageName", "-" + TempData.mapMenu.get(Key_PageName));
                        // The ledger-style pages share ACLedger and differ only in the strMainID
                        // and strReport pair: accountledger sets "0" and "1", cashbook sets "4"
                        // and "", bankbook sets "1" and "".
                        if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("accountledger")) {
                            ACLedger.strMainID = "0";
                            ACLedger.strReport = "1";
                            MyIntent.Goto(activity, ACLedger.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("receivable")) {
                            MyIntent.Goto(activity, Receivable.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("payable")) {
                            MyIntent.Goto(activity, Payable.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("cashbook")) {
                            ACLedger.strMainID = "4";
                            ACLedger.strReport = "";
                            MyIntent.Goto(activity, ACLedger.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("bankbook")) {
                            ACLedger.strMainID = "1";
                            ACLedger.strReport = "";
                            MyIntent.Goto(activity, ACLedger.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("account")) {
                            // These selection flags are set before the list screens open, and
                            // isBack clears all four on each back press.
                            TempData.isSelectParty = true;
                            SaveAccount.isAllAccount = false;
                            MyIntent.Goto(activity, Clients_List.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("truckmaster")) {
                            TempData.isSelectTruck = true;
                            MyIntent.Goto(activity, TruckList.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("truckdriver")) {
                            TempData.isSelectDriver = true;
                            MyIntent.Goto(activity, Driver_List.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("citymaster")) {
                            TempData.isSelectCity = true;
                            MyIntent.Goto(activity, City_List.class);
                        } else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("productmaster")) {
                            MyIntent.Goto(activity, Product_List.class);
                        }else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("password")) {
                            // The dialog is built on mActivity. A transparent window background
                            // lets the dialog layout draw its own shape, and the keyboard starts
                            // hidden.
                            PasswordDialog pd = new PasswordDialog(mActivity);
                            pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            pd.setCanceledOnTouchOutside(true);
                            pd.setCancelable(true);
                            pd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            pd.show();
                        }else if (TempData.mapMenu.get(Key_PageName).toLowerCase().equals("reportsetup")) {
                            MyIntent.Goto(activity, CompanyProfile.class);
                        }
                    }
                }
                return false;
            }
        });

    }

    /**
     * Replaces both collections with new objects, so an adapter set earlier keeps the old data
     * until the new adapter is set at the end. The built-in summary header goes first, then each
     * top-level session row, then each header's direct children. Rows whose parent is not a header
     * are left out.
     */
    public static void prepareListData() {
        // initialization of main Arraylist
        HeaderListArray = new ArrayList<HashMap<String, String>>();
        ChildListArray = new HashMap<String, ArrayList<HashMap<String, String>>>();

        // menu entries stored in the session
        ArrayList<HashMap<String, String>> getM = GetJsonData.getData(MySession.getMenu(mActivity), "ECOUNT");

        try {
            HashMap<String, String> mapMenu = new HashMap<String, String>();
            mapMenu.put(Key_MainId, "00");
            mapMenu.put(Key_Header, "Summery Report");
            mapMenu.put(Key_ParentId, "00");
            mapMenu.put(Key_PageName, "summeryreport");
            mapMenu.put(Key_PageIn, "action");
            mapMenu.put(Key_ImagePath, "");
            mapMenu.put(Key_IsEnabled, "");
            mapMenu.put(Key_Srno, "");
            mapMenu.put(Key_ActionType, "");
            mapMenu.put(Key_Qry, "");
            mapMenu.put(Key_QryPara, "");
            mapMenu.put(Key_FormatId, "");
            HeaderListArray.add(mapMenu);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int i = 0; i < getM.size(); i++) {
            HashMap<String, String> mapM = getM.get(i);
            // Concatenating with "" turns a missing ParentId into "null", so such rows count as
            // top-level in the check below.
            String ParentID = "" + mapM.get(Key_ParentId);
            if (ParentID.equals("") || ParentID.toLowerCase().equals("null") || ParentID.toLowerCase().equals("0")) {
                HeaderListArray.add(mapM);
            }
        }
        // Matches each header against all rows, so the cost is headers times rows. For example,
        // rows {MainId 5, ParentId 0} and {MainId 7, ParentId 5} give headers "00" and "5", with
        // children "00" → [] and "5" → [row 7].
        for (int i = 0; i < HeaderListArray.size(); i++) {
            String MainId = "" + HeaderListArray.get(i).get(Key_MainId);
            ArrayList<HashMap<String, String>> arrayChild = new ArrayList<HashMap<String, String>>();
            for (int m = 0; m < getM.size(); m++) {
                HashMap<String, String> mapM = getM.get(m);
                String ParentId = "" + mapM.get(Key_ParentId);
                if (MainId.equals(ParentId)) {
                    arrayChild.add(mapM);
                }
            }
            // Putting an entry even for empty lists means the child click lookup never gets null
            // for a header.
            ChildListArray.put(MainId, arrayChild);
        }

        MenuExpandableListAdapter mAdapter = new MenuExpandableListAdapter(mActivity, HeaderListArray, ChildListArray);
        expandableList.setAdapter(mAdapter);
    }

    /**
     * Callers use this in back handling. A false result means the press only closed the drawer and
     * should be consumed; true means the caller may go on with its own back behaviour.
     */
    public static boolean isBack() {
        TempData.isSelectDriver = false;
        TempData.isSelectCity = false;
        TempData.isSelectTruck = false;
        TempData.isSelectParty = false;
        // close the left menu first if it is open
        if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return false;
        }
        return true;
    }

    /**
     * With isClose true, it finishes every tracked activity and then resets the list. With false,
     * it finishes only activities whose local class name contains the given text and leaves the
     * list unchanged. The match is by substring, so "List" would match TruckList, Driver_List,
     * City_List, Clients_List and Product_List.
     */
    public static void closeActivity(String ActivityName, boolean isClose) {
        for (int i = 0; i < TempData.Activity_Array.size(); i++) {
            Activity activity = TempData.Activity_Array.get(i);
            if (isClose) {
                try {
                    activity.finish();
                    // A zero transition removes the closing animation.
                    activity.overridePendingTransition(0, 0);
                } catch (Exception ex) {
                    // Each activity has its own try, so one failure does not stop the loop from
                    // closing the rest.
                    ex.printStackTrace();
                }
            } else {
                try {
                    Log.e("Class 1", "-" + ActivityName);
                    Log.e("Class 2", "-" + activity.getLocalClassName());
                    if (activity.getLocalClassName().contains(ActivityName)) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                        Log.e("Class 3", "-" + activity.getLocalClassName());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (isClose) {
            TempData.Activity_Array = new ArrayList<Activity>();
        }
    }

    /**
     * Checks only the activity from the latest Config call, by substring. It returns true when
     * that activity's name does not contain the given text.
     */
    public static boolean isCallActivity(String ActivityName) {
        return !mActivity.getLocalClassName().contains(ActivityName);
    }

    /**
     * Opens a mail chooser with the address filled in, a subject built from the app name and an
     * empty body. The new-task flag is added to the send intent.
     */
    public static void sendToEmail(String emailID) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("vnd.android.cursor.item/email");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailID});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "From " + mContext.getResources().getString(R.string.app_name) + " Android App");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        mActivity.startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
    }

    /**
     * Collects the old, new and confirm passwords. Once they pass the checks in order, callSave
     * starts the service request.
     */
    public static class PasswordDialog extends Dialog {
        public Context c;
        AppCompatEditText edOldPassword, edNewPassword, edConfirmPassword;
        TextView txtDTitle;
        LinearLayout layCancel, laySave;
        SaveAsync saveAsync;
        String sOldPassword = "", sNewPassword = "", sConfirmPassword = "";

        public PasswordDialog(Activity activity) {
            super(activity, R.style.MYDIALOG);
            this.c = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.password_dialog);

            layCancel = findViewById(R.id.layCancel);
            laySave = findViewById(R.id.laySave);

            txtDTitle = findViewById(R.id.txtDTitle);
            edOldPassword = findViewById(R.id.edOldPassword);
            edNewPassword = findViewById(R.id.edNewPassword);
            edConfirmPassword = findViewById(R.id.edConfirmPassword);

            // This first task is never run. It only gives callSave an instance to check and
            // cancel.
            saveAsync = new SaveAsync();

            // layout cancel
            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // layout save
            laySave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sOldPassword = edOldPassword.getText().toString();
                    sNewPassword = edNewPassword.getText().toString();
                    sConfirmPassword = edConfirmPassword.getText().toString();
                    // The checks run in this order: old, new and confirm must be non-empty; old
                    // must match the stored password ignoring case; new must equal confirm
                    // exactly. The first failure marks that field, focuses it and stops.
                    if(!sOldPassword.equals("")){
                        if(!sNewPassword.equals("")){
                            if(!sConfirmPassword.equals("")){
                                if(sOldPassword.toLowerCase().equals(MySession.getLoginPassword(mContext).toLowerCase())){
                                    if(sNewPassword.equals(sConfirmPassword)){
                                        callSave();
                                    }
                                    else{
                                        edConfirmPassword.setError("Your Confirm Password Not Match");
                                        edConfirmPassword.requestFocus();
                                    }
                                }
                                else{
                                    edOldPassword.setError("Your Old Password Not Match");
                                    edOldPassword.requestFocus();
                                }
                            }
                            else{
                                edConfirmPassword.setError("Please Enter Confirm Password");
                                edConfirmPassword.requestFocus();
                            }
                        }
                        else{
                            edNewPassword.setError("Please Enter New Password");
                            edNewPassword.requestFocus();
                        }
                    }
                    else{
                        edOldPassword.setError("Please Enter Your Old Password");
                        edOldPassword.requestFocus();
                    }
                }
            });

        }

        /**
         * Cancelling the earlier task means its onPostExecute does not run, so only the newest
         * request can update the session or close the dialog.
         */
        public void callSave() {
            if (!saveAsync.isCancelled()) {
                saveAsync.cancel(true);
            }
            MyAsync.callAsync(saveAsync = new SaveAsync());
        }

        /**
         * Shows a blocking progress dialog while the UID and the new password go to the service.
         * On success it stores the new password in the session.
         */
        private class SaveAsync extends AsyncTask<Void, Void, Void> {
            ProgressDialog pd;
            String Result = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Uses the static mActivity as the progress dialog's context, so it follows
                // whichever activity last called Config.
                pd = new ProgressDialog(mActivity);
                pd.setMessage("Please Wait...");
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.show();
            }

            @Override
            protected Void doInBackground(Void... avoid) {
                try {

                    List<String> list = new ArrayList<String>();
                    list.add(OB.SetData("UID", MySession.getUID(mContext)));
                    // Each parameter is formatted by OB.SetData, and list.toString joins them in
                    // the bracketed, comma-separated form of ArrayList.
                    list.add(OB.SetData("NewPassword", sNewPassword));

                    Result = GetDataFromSVC.GetData(mContext, "ES", list.toString(), "sqlspA_ChangePassword");

                    Log.e("Pass Result", " " + Result);

                } catch (Exception ex) {
                    Log.e("Error", ex.toString());
                    // Any exception leaves Result empty, which leads to the failure toast.
                    Result = "";
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                try {
                    // The dismissal is guarded because the window may already be gone by the time
                    // the task finishes.
                    if (pd.isShowing()) pd.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Any response that contains "success" in any case counts as success. Only then is
                // the session password replaced and the dialog closed; otherwise the dialog stays
                // open for another try.
                if (Result.toLowerCase().contains("success")) {
                    MySession.setLoginPassword(mContext,sNewPassword);
                    dismiss();
                    ToastMsg.mToastMsg(mContext, "Successfully Changed Password", Toast.LENGTH_LONG);
                } else {
                    ToastMsg.mToastMsg(mContext, "!Oops something went wrong please try again.", Toast.LENGTH_LONG);
                }
            }
        }
    }
}
