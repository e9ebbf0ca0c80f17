/*
 * Shows the user's saved company connections, lets them add, edit and remove entries, and logs
 * into a chosen company before opening Home. On start the activity checks that a user record
 * exists, refreshes it and compares the server's version number with the installed one; if the app
 * is current it reloads the company list. Tapping an entry stores its access code, data center and
 * password in MySession and opens LoginCompanyDialog, which fetches report setup for the logo and
 * then, on login, downloads setup, menu and list data into MySession. The activity and its inner
 * dialogs share companyListArray, selectedPoss, isAdd, sUserName and sPassword. selectedPoss, and
 * isAdd for the add/edit dialog, must be set before a dialog is built, because each dialog's
 * onCreate reads them.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;

import com.norvaro.utils.ConnectionDetector;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetDataFromUrl;
import com.norvaro.utils.GetDetails;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.InstantAutoComplete;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyIntent;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.norvaro.utils.URLString;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inner dialogs and tasks are non-static inner classes so they can read and write the activity's
 * fields directly, such as companyListArray and selectedPoss, and call its methods such as
 * callCompanyList and finish.
 */
public class AddCompany extends AppCompatActivity {
    CardView crdAddYourCompany;
    /**
     * True when AddCompanyDialog should create a new entry, false when it should edit the entry at
     * selectedPoss; the add button and callEdit set it just before building the dialog.
     */
    boolean isAdd = true;
    ListView listView;
    LoginCompanyDialog loginCompanyDialog;
    CompanyListAsync companyListAsync;
    LinearLayout layLicense;
    /**
     * Index into companyListArray of the entry being logged into or edited; LoginCompanyDialog and
     * AddCompanyDialog read it in their onCreate, so it must be set before show() is called.
     */
    int selectedPoss = 0;
    Company_list_Adapter company_list_adapter;
    /**
     * Keys of the per-company maps held in companyListArray and saved as a whole through
     * MySession.addCompanyList; the login and add/edit dialogs read and write entries with these
     * same keys.
     */
    public static String Key_CompanyName = "CompanyName";
    public static String Key_AccessCode = "AccessCode";
    public static String Key_DataCenter = "DataCenter";
    public static String Key_Password = "Password";
    public static String Key_LoginUserName = "LoginUserName";
    public static String Key_LoginPassword = "LoginPassword";
    public static String Key_Type = "Type";
    public static String Key_isDemo = "isDemo";
    public static String Key_isAutoAdded = "isAutoAdded";
    /**
     * Replaced outright by CompanyListAsync, first with an empty list in onPreExecute and then
     * with the list read from MySession; other code changes entries in place and then saves the
     * whole list.
     */
    ArrayList<HashMap<String, String>> companyListArray = new ArrayList<>();
    ExpiredDialog expiredDialog;
    LinearLayout layContact, layAddNew;
    DataAsync dataAsync;
    /**
     * True while CompanyListAsync is rebuilding companyListArray; item taps are ignored during
     * that time because the list is empty or about to be replaced.
     */
    boolean isInAdding = false;
    ImageView imgMenu;
    ConnectionDetector cn;
    /**
     * Suggestions for the data-center field; AddCompanyDialog rebuilds this list each time it is
     * created.
     */
    ArrayList<String> dataCenterListArray = new ArrayList<>();
    /**
     * Credentials typed into LoginCompanyDialog, captured when either login button is tapped and
     * read later by OnlineLoginAsyncTask on its background thread and by callLogin after
     * device-credential confirmation.
     */
    String sUserName = "";
    String sPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_company);
        SetStatusBar.set(AddCompany.this, R.color.colorPrimaryDark);
        TempData.Activity_Array.add(this);
        crdAddYourCompany = findViewById(R.id.crdAddYourCompany);
        // The card starts hidden; CompanyListAsync hides it again once the list loads if
        // MySession.versionCode is not "0".
        crdAddYourCompany.setVisibility(View.GONE);
        listView = findViewById(R.id.listView);
        layLicense = findViewById(R.id.layLicense);
        layContact = findViewById(R.id.layContact);
        layAddNew = findViewById(R.id.layAddNew);
        imgMenu = findViewById(R.id.imgMenu);
        // Created up front so onDestroy and callCompanyList can call isCancelled on it even if no
        // list load has started yet.
        companyListAsync = new CompanyListAsync();
        cn = new ConnectionDetector(getApplicationContext());
        layAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before the dialog is constructed, because AddCompanyDialog.onCreate
                // reads it to choose between a blank add form and a prefilled edit form.
                isAdd = true;
                AddCompanyDialog addCompanyDialog = new AddCompanyDialog(AddCompany.this);
                addCompanyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                addCompanyDialog.setCanceledOnTouchOutside(true);
                addCompanyDialog.setCancelable(true);
                // The keyboard stays hidden when the dialog opens, until the user taps a field.
                addCompanyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                addCompanyDialog.show();
            }
        });
        crdAddYourCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddCompany.this, LicenseActivity.class);
                Bundle bundle = new Bundle();
                // The extra "ISSND" set to "1" is the same one the demo-entry branch of the item
                // click passes to LicenseActivity.
                bundle.putString("ISSND", "1");
                i.putExtras(bundle);
                startActivity(i);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int i, long l) {
                // Taps are ignored while CompanyListAsync runs, since the position could point
                // into a list that is being replaced.
                if (!isInAdding) {
                    // Clears the financial-year values so OnlineLoginAsyncTask, which only copies
                    // these from the login reply when Fyrid is empty or "null", loads them fresh
                    // for the chosen company.
                    MySession.setDescr(getApplicationContext(), "");
                    MySession.setFyrid(getApplicationContext(), "");
                    MySession.setTFyrid(getApplicationContext(), "");
                    MySession.setFyrfrdt(getApplicationContext(), "");
                    MySession.setFyrtodt(getApplicationContext(), "");
                    String strDataCenter = "", strAccess = "", strPass = "", strDemo = "";
                    selectedPoss = i;
                    // Concatenating onto "" turns a missing map value into the text "null", which
                    // the check below rejects; for example an entry with no DataCenter key gives
                    // strDataCenter "null".
                    strDataCenter = strDataCenter + companyListArray.get(selectedPoss).get(Key_DataCenter);
                    strAccess = strAccess + companyListArray.get(selectedPoss).get(Key_AccessCode);
                    strPass = strPass + companyListArray.get(selectedPoss).get(Key_Password);
                    strDemo = strDemo + companyListArray.get(selectedPoss).get(Key_isDemo);
                    // When the access code differs from the last one used, the cached bank,
                    // branch, city, client, product and packaging lists are cleared so data from
                    // the previous company is not reused.
                    if (!MySession.get(getApplicationContext(), "LastAccessCode").equals(strAccess)) {
                        MySession.setBankList(getApplicationContext(), "");
                        MySession.setBranchList(getApplicationContext(), "");
                        MySession.setCityList(getApplicationContext(), "");
                        MySession.setClientsListConsignee(getApplicationContext(), "");
                        MySession.setClientsListCosigner(getApplicationContext(), "");
                        MySession.setClientsListLedger(getApplicationContext(), "");
                        MySession.setProductList(getApplicationContext(), "");
                        MySession.setPackagingList(getApplicationContext(), "");
                        MySession.setClientsList(getApplicationContext(), "");
                    }
                    // Written after the comparison above, so the next tap compares against this
                    // entry's access code.
                    MySession.set(getApplicationContext(), strAccess, "LastAccessCode");
                    // Both access code and data center must be non-empty and not "null". If either
                    // fails, an entry marked isDemo "1" opens the license screen instead, and any
                    // other entry gets a toast.
                    if (!strDataCenter.equals("") && !strAccess.equals("") && !strDataCenter.toLowerCase().equals("null") && !strAccess.toLowerCase().equals("null")) {
                        // Stored before the dialog opens because the login dialog's setLogo, its
                        // report-setup fetch and the login task all read the access code and data
                        // center back from MySession.
                        MySession.setCompany(getApplicationContext(), strAccess, strDataCenter, strPass);
                        loginCompanyDialog = new LoginCompanyDialog(AddCompany.this);
                        loginCompanyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        loginCompanyDialog.setCanceledOnTouchOutside(true);
                        loginCompanyDialog.setCancelable(true);
                        loginCompanyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        loginCompanyDialog.show();
                    } else if (strDemo.equals("1")) {
                        Intent intent = new Intent(AddCompany.this, LicenseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("ISSND", "1");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Accesscode or Data center", Toast.LENGTH_LONG);
                    }
                }
            }
        });
        layContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callContactUs();
            }
        });
        layLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLicense();
            }
        });
        dataAsync = new DataAsync();
        // A stored user record that is non-empty and not "null" lets the screen load; otherwise
        // the user is sent to Signup and this activity finishes.
        if (!MySession.getGetUser(getApplicationContext()).equals("") && !MySession.getGetUser(getApplicationContext()).toLowerCase().equals("null")) {
            callCompanyList();
            callFeatureDialog();
        } else {
            MyIntent.Goto(AddCompany.this, Signup.class);
            finish();
        }
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });
    }

    /**
     * Fades the add-company card between 10% and full opacity: each 300 ms pass starts after a 200
     * ms offset and then reverses, repeating until the animation is cleared.
     */
    public void blink() {
        Animation anim = new AlphaAnimation(0.1f, 1f);
        anim.setDuration(300); //You can manage the time of the blink with this parameter
        anim.setStartOffset(200);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        crdAddYourCompany.startAnimation(anim);
    }

    /**
     * Shows the what's-new dialog only when MySession.getFeatureVersion returns true.
     */
    public void callFeatureDialog() {
        if (MySession.getFeatureVersion(getApplicationContext())) {
            FeatureDialog featureDialog = new FeatureDialog((AddCompany.this));
            featureDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            featureDialog.show();
        }
    }

    /**
     * Builds a popup from R.menu.menu_main with share, update and rate actions, all based on this
     * app's package name.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(AddCompany.this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String appPackageName = getPackageName();
                switch (item.getItemId()) {
                    case R.id.Sharing:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The shared text carries a store web link built from getPackageName(), so
                        // it points at this app's own listing.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey Download Transport App From: \n" + "https://play.google.com/store/apps/details?id=" + appPackageName);
                        sendIntent.setType("text/plain");
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Intent shareIntent = Intent.createChooser(sendIntent, "Share");
                        startActivity(shareIntent);
                        return true;
                    case R.id.Update:
                        try {
                            // The market: scheme opens the store app directly; if no activity
                            // handles it, ActivityNotFoundException is caught and the same listing
                            // is opened as a web URL instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return true;
                    // Same two-step store launch as Update, market: scheme first and web URL as
                    // the fallback.
                    case R.id.RatesUs:
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        return true;
                    default:
                        // Returning false leaves any other menu item unhandled.
                        return false;
                }
            }
        });
        popup.inflate(R.menu.menu_main);
        popup.show();
    }

    /**
     * Runs on every start, including when the user returns from another screen, so the user and
     * version check in DataAsync repeats each time. Nothing happens here when there is no stored
     * user, because onCreate has already routed to Signup.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!MySession.getGetUser(getApplicationContext()).equals("") && !MySession.getGetUser(getApplicationContext()).toLowerCase().equals("null")) {
            // Offline handling depends on isIntenetPage: the first offline start opens NoIntrnet
            // and clears the flag, and an offline start after that finishes this activity instead.
            // For example, going offline, opening NoIntrnet and coming back still offline closes
            // the screen.
            if (cn.isConnectingToInternet()) {
                callData();
            } else {
                ToastMsg.mToastMsg(getApplicationContext(), "Please Start Your Internet", Toast.LENGTH_LONG);
                if (isIntenetPage) {
                    isIntenetPage = false;
                    Log.e("No Intrnet", "Add Company");
                    MyIntent.Goto(AddCompany.this, NoIntrnet.class);
                    // Passing 0 for both animations switches screens without a transition.
                    overridePendingTransition(0, 0);
                } else {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }
    }

    /**
     * Starts true so that only the first offline start redirects to the NoIntrnet screen.
     */
    boolean isIntenetPage = true;

    public void callLicense() {
        MyIntent.Goto(AddCompany.this, LicenseActivity.class);
    }

    public void callContactUs() {
        MyIntent.Goto(AddCompany.this, ContactUs.class);
    }

    /**
     * Cancelling with true interrupts any running background work, and a cancelled AsyncTask runs
     * onCancelled instead of onPostExecute, so neither task touches this activity's views after it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!companyListAsync.isCancelled()) {
            companyListAsync.cancel(true);
        }
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can execute only once, so each reload cancels the previous task and
     * runs a new instance through MyAsync.callAsync.
     */
    public void callCompanyList() {
        if (!companyListAsync.isCancelled()) {
            companyListAsync.cancel(true);
        }
        companyListAsync = new CompanyListAsync();
        MyAsync.callAsync(companyListAsync);
    }

    /**
     * Asks for confirmation in a dialog that can't be cancelled by back or an outside tap, and
     * removes the entry only on Yes.
     */
    public void callDelete(final int poss) {
        new AlertDialog.Builder(this)
                .setTitle("Remove Company")
                .setMessage("Are you sure you want to remove Company?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Removes by position, refreshes the adapter, then saves the whole
                        // shortened list so the stored list matches what is shown.
                        companyListArray.remove(poss);
                        company_list_adapter.notifyDataSetChanged();
                        Log.e("Add Company", "Remove");
                        MySession.addCompanyList(getApplicationContext(), companyListArray);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sets edit mode and the target position before building the dialog, since
     * AddCompanyDialog.onCreate prefills its fields from companyListArray at selectedPoss.
     */
    public void callEdit(int poss) {
        isAdd = false;
        selectedPoss = poss;
        AddCompanyDialog addCompanyDialog = new AddCompanyDialog(AddCompany.this);
        addCompanyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addCompanyDialog.setCanceledOnTouchOutside(true);
        addCompanyDialog.setCancelable(true);
        addCompanyDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        addCompanyDialog.show();
    }

    /**
     * Same restart pattern as callCompanyList: a running DataAsync is cancelled and a fresh
     * instance started.
     */
    public void callData() {
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Shows the installed version name and the R.string.strNew text; the OK area only dismisses
     * it.
     */
    public class FeatureDialog extends Dialog {
        public Activity c;
        LinearLayout layOk;
        TextView txtDVersion, txtDDetails;

        public FeatureDialog(Activity a) {
            super(a);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.whats_new_dialog);
            layOk = findViewById(R.id.layOk);
            txtDVersion = findViewById(R.id.txtDVersion);
            txtDDetails = findViewById(R.id.txtDDetails);
            String sVName = "";
            try {
                // If the package lookup fails, sVName stays "" and the dialog shows just "App
                // Version: ".
                sVName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            txtDVersion.setText("App Version: " + sVName);
            String sDetails = getApplicationContext().getString(R.string.strNew);
            txtDDetails.setText(sDetails);
            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    /**
     * In the background it refreshes the stored user record and reads a version number from the
     * server; onPostExecute compares that number with the installed versionCode to either continue
     * or force an update.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        String Result = "";
        int sVersion = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // GetDataFromSvc
            try {
                List<String> obListPara = new ArrayList<String>();
                // Prefixing "" turns a null value into "null"; an empty or "null" stored id falls
                // back to GetDetails.getUID.
                String sAndroidId = "" + MySession.getGetUsertKey(getApplicationContext(), "AndroidId");
                if (sAndroidId.equals("") || sAndroidId.toLowerCase().equals("null")) {
                    sAndroidId = GetDetails.getUID(getApplicationContext());
                }
                obListPara.add(OB.SetData("AndroidId", sAndroidId));
                Log.e("GetUser Para", "-" + obListPara.toString());
                String UplldResult = GetDataFromSVC.GetDataURL(getApplicationContext(), "ED", obListPara.toString(), "storeA_GetUser", "https://www.vendor-host.example");
                Log.e("GetUser Result", "-" + UplldResult);
                // The stored user record is replaced only when the reply contains "IsActive", so
                // an error reply or a failed call keeps the previous record that isActiveUser
                // reads.
                if (UplldResult.contains("IsActive")) {
                    MySession.setGetUser(getApplicationContext(), UplldResult);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // GetVersion
            String sVersionURL = "https://www.vendor-host.example/ver.txt";
            // Fetched outside the try above, so the version check still runs when the user refresh
            // fails.
            String sVDetails = GetDataFromUrl.GetData(sVersionURL);
            try {
                // Strips all whitespace, line breaks included, so parseInt sees only the digits;
                // for example a reply of "42\r\n" becomes "42". The catch keeps a failed cleanup
                // from ending the task.
                sVDetails = sVDetails.replaceAll("\\s+", "");
                sVDetails = sVDetails.replaceAll("[\n\r]", "");
                sVDetails = sVDetails.replaceAll(" ", "");
                sVDetails = sVDetails.replaceAll("\r", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A reply that isn't a whole number leaves sVersion at 0, which never exceeds a
                // real versionCode, so the app carries on as if it were up to date.
                sVersion = Integer.parseInt(sVDetails);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Version
            int mVersion = 0;
            try {
                PackageInfo mInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
                mVersion = mInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("sVersion", "-" + sVersion);
            Log.e("mVersion", "-" + mVersion);
            // For example, server 15 and installed 14 opens the update prompt, while server 14 and
            // installed 14 continues. On continue, an inactive user sees the expired dialog and
            // the list is still reloaded behind it.
            if (sVersion <= mVersion) {
                if (!MySession.isActiveUser(getApplicationContext())) {
                    callExpiredDialog();
                }
                callCompanyList();
            } else {
                // The prompt can't be cancelled and both buttons finish the activity, so the user
                // can't reach the company list with an older build.
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(AddCompany.this);
                alert.setTitle("Do you want to Update App?");
                alert.setMessage("You have install old version of app, Please update app from play store.");
                alert.setCancelable(false);
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String appPackageName = getPackageName();
                        // Same store launch as the menu: market: scheme first, web URL if no
                        // activity handles it; the activity then finishes either way.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        finish();
                        dialog.dismiss();
                    }
                });
                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        }
    }

    /**
     * Builds the expired dialog on the first call and reuses it afterwards, showing it again only
     * when it isn't already on screen, so repeated checks from DataAsync and the login task never
     * stack copies.
     */
    public void callExpiredDialog() {
        boolean isVersionFind = false;
        try {
            if (expiredDialog == null) {
                isVersionFind = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isVersionFind) {
            expiredDialog = new ExpiredDialog(AddCompany.this);
            expiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancellable by back or an outside tap; the user leaves only through the dialog's
            // contact, buy or close actions, and close also finishes this activity.
            expiredDialog.setCanceledOnTouchOutside(false);
            expiredDialog.setCancelable(false);
            expiredDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            expiredDialog.show();
        } else {
            if (!expiredDialog.isShowing()) {
                expiredDialog.show();
            }
        }
    }

    /**
     * Login form for the entry at selectedPoss. It prefills any remembered credentials and offers
     * a password login and a login confirmed by the device's screen lock. On open it loads the
     * company's report setup to show its name and logo, and it hands the entered credentials to
     * OnlineLoginAsyncTask through the activity's sUserName and sPassword.
     */
    public class LoginCompanyDialog extends Dialog {
        public Context c;
        AppCompatEditText edUserName, edPassword;
        LinearLayout layLogin, layDirectLogin;
        View vDirectLogin;
        CheckBox chkIsRemember;
        HashMap<String, String> item;
        OnlineLoginAsyncTask onlineLoginAsyncTask;
        CompanyDataAsyncTask companyDataAsyncTask;
        ImageView imgCompany;
        TextView txtCompany;

        public LoginCompanyDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.login_company_dialog);
            layLogin = findViewById(R.id.layLogin);
            layDirectLogin = findViewById(R.id.layDirectLogin);
            vDirectLogin = findViewById(R.id.vDirectLogin);
            edUserName = findViewById(R.id.edUserName);
            edPassword = findViewById(R.id.edPassword);
            chkIsRemember = findViewById(R.id.chkIsRemember);
            imgCompany = findViewById(R.id.imgCompany);
            txtCompany = findViewById(R.id.txtCompany);
            // Device credential login is only offered from Lollipop on
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layDirectLogin.setVisibility(View.VISIBLE);
                vDirectLogin.setVisibility(View.VISIBLE);
            } else {
                layDirectLogin.setVisibility(View.GONE);
                vDirectLogin.setVisibility(View.GONE);
            }
            // Both tasks are created here so callCompanyData and callLoginAsyncTask can test
            // isCancelled before any real run.
            onlineLoginAsyncTask = new OnlineLoginAsyncTask();
            companyDataAsyncTask = new CompanyDataAsyncTask();
            // The map is the list's own entry, so callLogin's changes to it also change
            // companyListArray before the list is saved.
            item = companyListArray.get(selectedPoss);
            edUserName.setText(item.get(Key_LoginUserName));
            edPassword.setText(item.get(Key_LoginPassword));
            // Entries added through AddCompanyDialog start with an empty saved username, so the
            // remember box is ticked only after a login with it checked.
            if (!item.get(Key_LoginUserName).equals("")) {
                chkIsRemember.setChecked(true);
            }
            layLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Screen-lock flag "0" marks a password-only login; onActivityResult sets "1"
                    // when the device credential has been confirmed.
                    MySession.setScreenLock(getApplicationContext(), "0");
                    sUserName = edUserName.getText().toString();
                    sPassword = edPassword.getText().toString();
                    if (!sUserName.equals("")) {
                        if (!sPassword.equals("")) {
                            callLogin();
                        } else {
                            edPassword.setError("Please Enter Your Password");
                            edPassword.requestFocus();
                        }
                    } else {
                        edUserName.setError("Please Enter Your Username");
                        edUserName.requestFocus();
                    }
                }
            });
            // Device-credential login still needs both fields filled; the values captured here are
            // what callLogin uses after onActivityResult reports that the screen lock was
            // confirmed.
            layDirectLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MySession.setScreenLock(getApplicationContext(), "0");
                    sUserName = edUserName.getText().toString();
                    sPassword = edPassword.getText().toString();
                    if (!sUserName.equals("")) {
                        if (!sPassword.equals("")) {
                            authenticateApp();
                        } else {
                            edPassword.setError("Please Enter Your Password");
                            edPassword.requestFocus();
                        }
                    } else {
                        edUserName.setError("Please Enter Your Username");
                        edUserName.requestFocus();
                    }
                }
            });
            // setLogo first shows whatever report setup is already stored; callCompanyData then
            // refreshes it and calls setLogo again when it finishes.
            setLogo();
            callCompanyData();
        }

        /**
         * Saves or clears the remembered credentials in this entry and stores the whole list
         * before logging in, so the remember choice is kept even if the login then fails. The
         * entered credentials also go into the session before the login task starts.
         */
        public void callLogin() {
            if (chkIsRemember.isChecked()) {
                item.put(Key_LoginUserName, sUserName);
                item.put(Key_LoginPassword, sPassword);
            } else {
                item.put(Key_LoginUserName, "");
                item.put(Key_LoginPassword, "");
            }
            companyListArray.set(selectedPoss, item);
            Log.e("Add Company", "Login");
            MySession.addCompanyList(getApplicationContext(), companyListArray);
            MySession.setLoginUserName(getApplicationContext(), sUserName);
            MySession.setLoginPassword(getApplicationContext(), sPassword);
            callLoginAsyncTask();
        }

        public void setLogo() {
            String sTitle = MySession.getReportSetupResultKey(getApplicationContext(), "CompanyName");
            String sImage = MySession.getReportSetupResultKey(getApplicationContext(), "ImagePath");
            sImage = "http://" + MySession.getAccessCode(getApplicationContext()) + "." + MySession.getDataCenter(getApplicationContext()) + sImage;
            Picasso.get().load(sImage).into(imgCompany);
            txtCompany.setText(sTitle);
            Log.e("sImage", "-" + sImage);
        }

        /**
         * Restarts the report-setup fetch with a new task instance, since an AsyncTask runs only
         * once.
         */
        public void callCompanyData() {
            if (!companyDataAsyncTask.isCancelled()) {
                companyDataAsyncTask.cancel(true);
            }
            companyDataAsyncTask = new CompanyDataAsyncTask();
            MyAsync.callAsync(companyDataAsyncTask);
        }

        public void callLoginAsyncTask() {
            if (!onlineLoginAsyncTask.isCancelled()) {
                onlineLoginAsyncTask.cancel(true);
            }
            onlineLoginAsyncTask = new OnlineLoginAsyncTask();
            MyAsync.callAsync(onlineLoginAsyncTask);
        }

        /**
         * Reads the company's report setup for BID "0" and stores it only when the reply contains
         * "CompanyName", so a failed call leaves the earlier stored setup for setLogo.
         */
        private class CompanyDataAsyncTask extends AsyncTask<Void, Void, Void> {
            String RReportSetup = "";

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<String> obListPara = new ArrayList<String>();
                    obListPara.add(OB.SetData("BID", "0"));
                    RReportSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", obListPara.toString(), "sqlspA_ReportSetup");
                    Log.e("ReportSetup Result", "-" + RReportSetup);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (RReportSetup.contains("CompanyName")) {
                    MySession.setReportSetupResult(getApplicationContext(), RReportSetup);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Looks at Filter1 of the first ECOUNT row; an empty result leaves
                // sFirstNewCompany as "" and no redirect happens.
                ArrayList<HashMap<String, String>> reportSetupArray = GetJsonData.getData(RReportSetup, "ECOUNT");
                String sFirstNewCompany = "";
                try {
                    if (reportSetupArray.size() != 0) {
                        sFirstNewCompany = reportSetupArray.get(0).get("Filter1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A value of "new" in any letter case sends the user to CompanyProfile and closes
                // the login dialog.
                if (sFirstNewCompany.toLowerCase().equals("new")) {
                    // the profile opens on the company's own setup (BID 0), the one read above
                    MySession.setBranchID(getApplicationContext(), "0");
                    MyIntent.Goto(AddCompany.this, CompanyProfile.class);
                    dismiss();
                }
                // Called even after a redirect, so the header reflects the stored report setup,
                // which was only replaced if this fetch returned "CompanyName".
                setLogo();
            }
        }

        /**
         * Logs in with the captured credentials, then, only if the reply has rows, downloads page
         * operations, report/branch/voucher setup and several lookup lists for the resolved branch
         * and user. Some lists are saved to MySession in the background as they arrive; the setup
         * replies are saved in onPostExecute only after an active-user check.
         */
        private class OnlineLoginAsyncTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog proggressDialog;
            String RLogin = "";
            String RPageOperation = "";
            String RBranch = "";
            String RReportSetup = "";
            String RSetup = "";
            String RVouSetup = "";
            boolean isOk = false;
            String AndroidBID = "", UID = "", RID = "";

            @Override
            protected void onPreExecute() {
                // Shown on the UI thread before the background work starts; it can't be dismissed
                // by an outside tap, and onPostExecute closes it.
                proggressDialog = new ProgressDialog(AddCompany.this);
                proggressDialog.setMessage("Login...");
                proggressDialog.setCanceledOnTouchOutside(false);
                proggressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                List<String> obList = new ArrayList<String>();
                obList.add(OB.SetData("UserName", sUserName));
                obList.add(OB.SetData("Password", sPassword));
                RLogin = GetDataFromSVC.GetData(getApplicationContext(), "ED", obList.toString(), "storeLoginUser");
                Log.e("Myyy Loggg", "-" + RLogin);
                try {
                    // Sends a report request for this user and company, ignoring its result; any
                    // failure is caught so it never blocks the login.
                    String sAddReport = URLString.addReport(sUserName, MySession.getAccessCode(getApplicationContext()), MySession.getDataCenter(getApplicationContext()));
                    GetDataFromUrl.GetData(sAddReport);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Any ECOUNT row marks the login as successful; with several rows, the last
                    // row's AndroidBID, UID and RID are the ones used.
                    JSONObject object = new JSONObject(RLogin);
                    if (object.has("ECOUNT")) {
                        JSONArray array = object.getJSONArray("ECOUNT");
                        for (int i = 0; i < array.length(); i++) {
                            isOk = true;
                            JSONObject jsonObject = array.getJSONObject(i);
                            AndroidBID = "" + jsonObject.getString("AndroidBID");
                            UID = "" + jsonObject.getString("UID");
                            RID = "" + jsonObject.getString("RID");
                            // Branch fallback: an empty, "null" or "0" AndroidBID takes FirstBID,
                            // and a FirstBID of "null" or "0" becomes "". For example AndroidBID
                            // "0" with FirstBID "7" gives "7", and with FirstBID "0" it gives "".
                            if (AndroidBID.equals("") || AndroidBID.toLowerCase().equals("null") || AndroidBID.equals("0")) {
                                AndroidBID = jsonObject.getString("FirstBID");
                            }
                            if (AndroidBID.toLowerCase().equals("null") || AndroidBID.toLowerCase().equals("0")) {
                                AndroidBID = "";
                            }
                            try {
                                // Copies the financial year only when the session has none. The
                                // item click clears it, so the first login after picking a company
                                // takes these values and a retry in the same dialog keeps them.
                                String oldFyrid = "" + MySession.getFyrid(getApplicationContext());
                                if (oldFyrid.equals("") || oldFyrid.toLowerCase().equals("null")) {
                                    String newFyrid = "" + jsonObject.getString("Fyrid");
                                    String tFyrid = "" + jsonObject.getString("TFyrid");
                                    String fyrFrdt = "" + jsonObject.getString("Fyrfrdt");
                                    String fyrTodt = "" + jsonObject.getString("Fyrtodt");
                                    String Descr = "" + jsonObject.getString("Descr");
                                    MySession.setFyrid(getApplicationContext(), newFyrid);
                                    MySession.setTFyrid(getApplicationContext(), tFyrid);
                                    MySession.setDescr(getApplicationContext(), Descr);
                                    MySession.setFyrfrdt(getApplicationContext(), fyrFrdt);
                                    MySession.setFyrtodt(getApplicationContext(), fyrTodt);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Each fetch below has its own try, so one failed call leaves that result empty or
                // unsaved without stopping the rest.
                if (isOk) {
                    try {
                        List<String> obListPage = new ArrayList<String>();
                        obListPage.add(OB.SetData("RID", RID));
                        RPageOperation = GetDataFromSVC.GetData(getApplicationContext(), "ED", obListPage.toString(), "sqlspA_PageOperation");
                        Log.e("RPageOperation", "-" + RPageOperation);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obListReport = new ArrayList<String>();
                        obListReport.add(OB.SetData("BID", AndroidBID));
                        // Unlike the dialog's own fetch with BID "0", this one uses the resolved
                        // branch, and its result replaces the stored report setup only in
                        // onPostExecute.
                        RReportSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", obListReport.toString(), "sqlspA_ReportSetup");
                        Log.e("ReportSetup Result", "-" + RReportSetup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obListBranch = new ArrayList<String>();
                        obListBranch.add(OB.SetData("BID", AndroidBID));
                        RBranch = GetDataFromSVC.GetData(getApplicationContext(), "ED", obListBranch.toString(), "sqlspA_BranchSetup");
                        Log.e("Branch Result", "-" + RBranch);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The general setup call takes an empty parameter string.
                        RSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", "", "sqlspA_setup");
                        Log.e("setup Result", "-" + RSetup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obListVou = new ArrayList<String>();
                        obListVou.add(OB.SetData("BID", AndroidBID));
                        RVouSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", obListVou.toString(), "sqlspA_VouSetup");
                        Log.e("VouSetup Result", "-" + RVouSetup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obListLrType = new ArrayList<String>();
                        obListLrType.add(OB.SetData("BID", AndroidBID));
                        obListLrType.add(OB.SetData("UID", UID));
                        // TFyrid is sent only when MySession.isTFyrid is true, while Fyrid is
                        // always sent; the city, center and branch queries below follow the same
                        // rule.
                        if (MySession.isTFyrid(getApplicationContext())) {
                            obListLrType.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                        }
                        obListLrType.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                        obListLrType.add(OB.SetData("Type", ""));
                        obListLrType.add(OB.SetData("QueryName", "lrtype"));
                        Log.e("LRTypeResult Para", "-" + obListLrType.toString());
                        String LRTypeResult = GetDataFromSVC.GetData(getApplicationContext(), "ED", obListLrType.toString(), "sqlspA_MyQuery");
                        Log.e("LRTypeResult", "-" + LRTypeResult);
                        // Saved only when the reply contains "LrTypeId"; otherwise the stored LR
                        // type data is left as it was.
                        if (LRTypeResult.contains("LrTypeId")) {
                            MySession.setLRTypeResult(getApplicationContext(), LRTypeResult);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obListReport = new ArrayList<String>();
                        obListReport.add(OB.SetData("BID", AndroidBID));
                        obListReport.add(OB.SetData("UID", UID));
                        obListReport.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                        String RTaxGroupMaster = GetDataFromSVC.GetData(getApplicationContext(), "ED", obListReport.toString(), "sqlspA_LoadTaxGroupMaster");
                        Log.e("TaxGroup Result", "-" + RTaxGroupMaster);
                        if (RTaxGroupMaster.contains("TaxGroupId")) {
                            MySession.setTaxGroupMaster(getApplicationContext(), RTaxGroupMaster);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obList2 = new ArrayList<String>();
                        obList2.add(OB.SetData("BID", AndroidBID));
                        obList2.add(OB.SetData("UID", UID));
                        if (MySession.isTFyrid(getApplicationContext())) {
                            obList2.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                        }
                        obList2.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                        obList2.add(OB.SetData("Type", ""));
                        obList2.add(OB.SetData("QueryName", "city"));
                        String RCityList = GetDataFromSVC.GetData(getApplicationContext(), "ED", obList2.toString(), "sqlspA_MyQuery");
                        Log.e("City Result", "-" + RCityList);
                        // Saved only when the reply contains City_List.Key_city, so after a
                        // company switch a failed call leaves the list that the item click cleared
                        // empty.
                        if (RCityList.contains(City_List.Key_city)) {
                            MySession.setCityList(getApplicationContext(), RCityList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obList3 = new ArrayList<String>();
                        obList3.add(OB.SetData("BID", AndroidBID));
                        obList3.add(OB.SetData("UID", UID));
                        if (MySession.isTFyrid(getApplicationContext())) {
                            obList3.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                        }
                        obList3.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                        obList3.add(OB.SetData("Type", ""));
                        obList3.add(OB.SetData("QueryName", "center"));
                        String RCenterList = GetDataFromSVC.GetData(getApplicationContext(), "ED", obList3.toString(), "sqlspA_MyQuery");
                        Log.e("Center Result", "-" + RCenterList);
                        if (RCenterList.contains(CenterList.Key_CenterId)) {
                            MySession.setCenterList(getApplicationContext(), RCenterList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obList4 = new ArrayList<String>();
                        obList4.add(OB.SetData("UID", UID));
                        String RMenu = GetDataFromSVC.GetData(getApplicationContext(), "ED", obList4.toString(), "sqlspA_MyMenu");
                        Log.e("Menu Result", "-" + RMenu);
                        if (RMenu.contains("Header")) {
                            MySession.setMenu(getApplicationContext(), RMenu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obList5 = new ArrayList<String>();
                        obList5.add(OB.SetData("BID", AndroidBID));
                        obList5.add(OB.SetData("UID", UID));
                        if (MySession.isTFyrid(getApplicationContext())) {
                            obList5.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                        }
                        obList5.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                        obList5.add(OB.SetData("Type", ""));
                        obList5.add(OB.SetData("QueryName", "branch"));
                        // This local RBranch hides the task's RBranch field: the field keeps the
                        // sqlspA_BranchSetup reply saved as branch setup in onPostExecute, while
                        // this one is the branch list saved here.
                        String RBranch = GetDataFromSVC.GetData(getApplicationContext(), "ED", obList5.toString(), "sqlspA_MyQuery");
                        Log.e("Branch Result", "-" + RBranch);
                        if (RBranch.contains(BranchList.Key_BID)) {
                            MySession.setBranchList(getApplicationContext(), RBranch);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        List<String> obListPage = new ArrayList<String>();
                        obListPage.add(OB.SetData("BID", AndroidBID));
                        obListPage.add(OB.SetData("UID", UID));
                        String RPrintSetup = GetDataFromSVC.GetData(getApplicationContext(), "ED", obListPage.toString(), "sqlspA_PrintFormats");
                        Log.e("PrintFormats Result", "-" + RPrintSetup);
                        // Print formats are saved whatever the reply contains, unlike the lists
                        // above.
                        MySession.setPrintFormats(getApplicationContext(), RPrintSetup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Wrapped in try so a progress window that is already gone can't crash the result
                // handling.
                try {
                    if (proggressDialog.isShowing()) {
                        proggressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On success the login dialog is closed through the activity's loginCompanyDialog
                // field before the active-user check, so an inactive user sees only the expired
                // dialog.
                if (isOk) {
                    try {
                        loginCompanyDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (MySession.isActiveUser(getApplicationContext())) {
                        // These setup replies are stored only here, after a successful login by an
                        // active user; an inactive user leaves the earlier stored setup untouched.
                        MySession.setLoginResult(getApplicationContext(), RLogin);
                        MySession.setReportSetupResult(getApplicationContext(), RReportSetup);
                        MySession.setBranchSetupResult(getApplicationContext(), RBranch);
                        MySession.setSetupResult(getApplicationContext(), RSetup);
                        MySession.setVouSetupResult(getApplicationContext(), RVouSetup);
                        MySession.setPageOperation(getApplicationContext(), RPageOperation);
                        MySession.setBranchID(getApplicationContext(), MySession.getBIDLogin(getApplicationContext()));
                        try {
                            // Scans the stored branch list's ECOUNT rows for the current BID and
                            // saves that branch's name, stopping at the first match; if nothing
                            // matches, the stored branch name is unchanged.
                            JSONObject object = new JSONObject(MySession.getBranchList(getApplicationContext()));
                            String mBID = MySession.getBID(getApplicationContext());
                            if (object.has("ECOUNT")) {
                                JSONArray array = object.getJSONArray("ECOUNT");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    if (mBID.equals(jsonObject.getString(BranchList.Key_BID))) {
                                        MySession.setBranchName(getApplicationContext(), jsonObject.getString(BranchList.Key_BranchName));
                                        break;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // City is resolved from the same branch list before Home opens, and
                        // finishing here removes the company list from the back stack.
                        getCity();
                        MyIntent.Goto(AddCompany.this, Home.class);
                        finish();
                    } else {
                        callExpiredDialog();
                    }
                } else {
                    // On failure the login dialog stays open so the user can correct the
                    // credentials and try again.
                    ToastMsg.mToastMsg(getApplicationContext(), "!Oops Something Went Wrong Please Try Again.", Toast.LENGTH_LONG);
                }
            }
        }

        /**
         * Same scan as the branch-name lookup: the first branch-list row whose BID matches
         * MySession.getBID sets the city id and name; no match or bad JSON changes nothing.
         */
        public void getCity() {
            try {
                JSONObject object = new JSONObject(MySession.getBranchList(getApplicationContext()));
                if (object.has("ECOUNT")) {
                    JSONArray array = object.getJSONArray("ECOUNT");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        if (jsonObject.getString(BranchList.Key_BID).equals(MySession.getBID(getApplicationContext()))) {
                            MySession.setCityID(getApplicationContext(), jsonObject.getString(BranchList.Key_CityId));
                            MySession.setCityName(getApplicationContext(), jsonObject.getString(BranchList.Key_CityName));
                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add and edit form for a company connection. When adding it fills a new map; when editing,
     * item is the list's own entry at selectedPoss. Connect validates the fields, checks the
     * details through GetDataFromSVC.GetDataAttach, and saves the entry only on a reply of "1" or
     * "2".
     */
    public class AddCompanyDialog extends Dialog {
        public Context c;
        AppCompatEditText edCompanyName, edAccessCode, edPassword;
        InstantAutoComplete autoEdDataCenter;
        ImageView imgBack;
        LinearLayout layConnect;
        HashMap<String, String> item = new HashMap<>();
        TextView txtDTitle;

        public AddCompanyDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.add_company_dialog);
            imgBack = findViewById(R.id.imgBack);
            layConnect = findViewById(R.id.layConnect);
            txtDTitle = findViewById(R.id.txtDTitle);
            edCompanyName = findViewById(R.id.edCompanyName);
            edAccessCode = findViewById(R.id.edAccessCode);
            edPassword = findViewById(R.id.edPassword);
            autoEdDataCenter = findViewById(R.id.autoEdDataCenter);
            // The suggestion list is rebuilt on every open and shown through an ArrayAdapter on
            // the data-center field.
            dataCenterListArray = new ArrayList<>();
            dataCenterListArray.add("vendor-host-two.example");
            dataCenterListArray.add("vendor-host.example");
            dataCenterListArray.add("partner-host.example");
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddCompany.this, android.R.layout.simple_list_item_1, dataCenterListArray);
            autoEdDataCenter.setAdapter(adapter);
            if (isAdd) {
                txtDTitle.setText("Add Company");
            } else {
                txtDTitle.setText("Edit Company");
                // Editing works on the list's own map, so the puts under Connect change the entry
                // directly, and the set at the end stores the same map back.
                item = companyListArray.get(selectedPoss);
                edCompanyName.setText(item.get(Key_CompanyName));
                autoEdDataCenter.setText(item.get(Key_DataCenter));
                edAccessCode.setText(item.get(Key_AccessCode));
                edPassword.setText(item.get(Key_Password));
            }
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            layConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Company name, data center and password are required in that order, and the
                    // first empty one gets the error and focus; the access code isn't checked
                    // here.
                    if (!edCompanyName.getText().toString().equals("")) {
                        if (!autoEdDataCenter.getText().toString().equals("")) {
                            if (!edPassword.getText().toString().equals("")) {
                                // The data center is stored in the form DataCenterChange.change
                                // returns, not as typed, and that form is also what is sent to
                                // GetDataAttach.
                                String DFR = DataCenterChange.change(autoEdDataCenter.getText().toString());
                                String m = GetDataFromSVC.GetDataAttach(edAccessCode.getText().toString(), DFR, "CN", "", "", edPassword.getText().toString());
                                Log.e("m", "-" + m);
                                // Reply "0" means the details were rejected; "1" or "2" saves the
                                // entry with that value as its Type; any other reply shows "Online
                                // Not Available" and saves nothing.
                                if (!m.equals("0")) {
                                    if (m.equals("1") || m.equals("2")) {
                                        item.put(Key_CompanyName, edCompanyName.getText().toString());
                                        item.put(Key_AccessCode, edAccessCode.getText().toString());
                                        item.put(Key_DataCenter, DFR);
                                        item.put(Key_Password, edPassword.getText().toString());
                                        item.put(Key_Type, m);
                                        // Entries made here are marked as neither demo nor
                                        // auto-added, so tapping one never takes the demo path to
                                        // the license screen.
                                        item.put(Key_isDemo, "0");
                                        item.put(Key_isAutoAdded, "0");
                                        if (isAdd) {
                                            // Only new entries start with blank remembered
                                            // credentials; editing keeps any saved username and
                                            // password because the same map is reused.
                                            item.put(Key_LoginUserName, "");
                                            item.put(Key_LoginPassword, "");
                                            companyListArray.add(item);
                                        } else {
                                            companyListArray.set(selectedPoss, item);
                                        }
                                        // Saved before callCompanyList, because CompanyListAsync
                                        // reads the list back from MySession rather than using the
                                        // one in memory.
                                        MySession.addCompanyList(getApplicationContext(), companyListArray);
                                        dismiss();
                                        callCompanyList();
                                    } else {
                                        ToastMsg.mToastMsg(getApplicationContext(), "Online Not Available", Toast.LENGTH_LONG);
                                    }
                                } else {
                                    ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Correct Data", Toast.LENGTH_LONG);
                                }
                            } else {
                                edPassword.setError("Please Enter Password");
                                edPassword.requestFocus();
                            }
                        } else {
                            autoEdDataCenter.setError("Please Enter Data Center");
                            autoEdDataCenter.requestFocus();
                        }
                    } else {
                        edCompanyName.setError("Please Enter Company Name");
                        edCompanyName.requestFocus();
                    }
                }
            });
        }
    }

    /**
     * Request codes that let onActivityResult tell the screen-lock confirmation apart from the
     * return from security settings.
     */
    private static final int LOCK_REQUEST_CODE = 221;
    private static final int SECURITY_SETTING_REQUEST_CODE = 233;

    /**
     * Launches the system prompt to confirm the device's screen lock, with titles from
     * R.string.unlock and R.string.confirm_pattern. If launching fails, it offers to open security
     * settings, and onActivityResult retries once a secure lock is in place.
     */
    private void authenticateApp() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Intent i = keyguardManager.createConfirmDeviceCredentialIntent(getResources().getString(R.string.unlock), getResources().getString(R.string.confirm_pattern));
            try {
                startActivityForResult(i, LOCK_REQUEST_CODE);
            } catch (Exception e) {
                // Any exception from the launch is handled as if no screen lock were set, and the
                // dialog offers a route to the security settings.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddCompany.this);
                builder.setTitle("Screen Lock Not Set").setMessage("Screen lock is not set up please set screen lock");
                builder.setPositiveButton("Set Lock", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        Intent intentScurity = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        try {
                            startActivityForResult(intentScurity, SECURITY_SETTING_REQUEST_CODE);
                        } catch (Exception e) {
                            // When the settings screen can't be opened, the user is told to set
                            // the lock by hand.
                            ToastMsg.mToastMsg(getApplicationContext(), "Please set the screen lock Manually", Toast.LENGTH_LONG);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int which) {
                        arg0.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * A confirmed screen lock sets the flag to "1" and logs in with the credentials captured when
     * the button was tapped. On the return from security settings the result code is ignored and
     * only the device's lock state decides whether to ask again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    MySession.setScreenLock(getApplicationContext(), "1");
                    loginCompanyDialog.callLogin();
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "Authentication is failed", Toast.LENGTH_LONG);
                }
                break;
            case SECURITY_SETTING_REQUEST_CODE:
                if (isDeviceSecure()) {
                    authenticateApp();
                }
                break;
        }
    }

    /**
     * Returns false below API 16 without asking the keyguard, so no retry follows on those
     * versions.
     */
    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && keyguardManager.isKeyguardSecure();
    }

    /**
     * Shown when the user record is not active. Contact and buy open their screens and close the
     * dialog, while close also finishes this activity; callExpiredDialog makes it non-cancellable,
     * so these are the only ways out.
     */
    public class ExpiredDialog extends Dialog {
        public Context c;
        LinearLayout layContactsUs, layBuyNow;
        TextView txtDTitle;
        ImageView imgClose;

        public ExpiredDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.license_dialog);
            imgClose = findViewById(R.id.imgClose);
            layContactsUs = findViewById(R.id.layContactsUs);
            layBuyNow = findViewById(R.id.layBuyNow);
            txtDTitle = findViewById(R.id.txtDTitle);
            layContactsUs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callContactUs();
                    dismiss();
                }
            });
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    finish();
                }
            });
            layBuyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callLicense();
                    dismiss();
                }
            });
        }
    }

    /**
     * Reloads the company list: onPreExecute blocks item taps and empties the list, the background
     * step runs Standalone_Add.addCompany and then reads the saved list from MySession, and
     * onPostExecute builds a new adapter and allows taps again.
     */
    private class CompanyListAsync extends AsyncTask<Void, Void, Void> {
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isInAdding = true;
            companyListArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs before the read below, so the list read from MySession includes anything this
            // call has stored.
            Standalone_Add.addCompany(getApplicationContext());
            companyListArray = MySession.getCompanyList(getApplicationContext());
            for (int i = 0; i < companyListArray.size(); i++) {
                Log.e("Copany", "-" + companyListArray.get(i).get(Key_CompanyName));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            isInAdding = false;
            // A new adapter is built over the freshly read list each time rather than updating the
            // old one.
            company_list_adapter = new Company_list_Adapter(AddCompany.this, companyListArray);
            company_list_adapter.notifyDataSetChanged();
            listView.setAdapter(company_list_adapter);
            // The add-your-company card is hidden when the stored version code is anything other
            // than "0".
            if (!MySession.versionCode(getApplicationContext()).equals("0")) {
                crdAddYourCompany.setVisibility(View.GONE);
            }
        }
    }
}
