/*
 * Keeps an app session in one private SharedPreferences file named Session. It stores plain string
 * values such as access code, branch, city and credentials, and it stores whole JSON replies as
 * text that is parsed again on each read. Each setter opens the file, puts one or more strings and
 * calls apply, and each plain getter returns the stored string or an empty string when the key is
 * absent. The Key readers parse a stored reply as an object whose ECOUNT array holds rows, and
 * read a field from row 0 or from the row matching the stored branch and voucher. The page checks
 * scan the stored page-operation rows for a page name, and a parse failure anywhere is caught and
 * becomes an empty string or false.
 */
package com.norvaro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state: every field and method is static, so all callers in the process share the
 * same preference file and the same last-assigned references.
 */
public class MySession {
    /**
     * Overwritten with the context passed to most calls; the methods below use their own context
     * parameter for every preference access.
     */
    public static Context mContext;
    /**
     * Name of the private preference file that every read and write here goes through; data
     * already stored under this name is only reachable while it stays the same.
     */
    public static final String PREFERENCES_Session = "Session";
    /**
     * Literal preference keys, each holding one value or one whole JSON reply.
     * ShareLoginUserNameTemp and ShareLoginPasswordTemp are prefixes that get an access code
     * appended. Several of these strings, such as Fyrid, TFyrid, Fyrfrdt, Fyrtodt, Descr and
     * AccessCode, are also JSON field names, so a stored preference and a login-reply field can
     * share one name.
     */
    public static final String SharePassword = "Password", ShareLoginPassword = "LoginPassword", ShareLoginUserName = "LoginUserName", ShareBranchName = "BranchName", ShareBranchID = "BranchID", ShareGetUser = "GetUser",
            ShareONLogin_UserName = "UserName", ShareLoginResult = "LoginResult", ShareBankCash ="BankCash",ShareBankList="BankList",ShareCashList="CashList",Share_CompanyList="CompanyList",
            ShareProductList="ProductList",ShareBranchList ="BranchList",ShareTaxGroupMaster="TaxGroupMaster",ShareLRType="LRType",ShareCityList ="CityList",ShareLoginUserNameTemp="LoginUserNameTemp",ShareLoginPasswordTemp="LoginPasswordTemp",
            ShareMenu="Menu",SharePageOperation="PageOperation",ShareBranchSetup="BranchSetup",ShareBranchSetupResult="BranchSetupResult",SharePrintFormats="PrintFormats",ShareReportSetupResult="ReportSetupResult",ShareVouSetupResult="VouSetupResult",
            ShareCenterList="CenterList",ShareDataCenter="DataCenter",ShareFyrid="Fyrid",ShareFyrfrdt="Fyrfrdt",ShareFyrtodt="Fyrtodt",ShareDescr="Descr",ShareAccessCode="AccessCode",ShareLastAccessCode="LastAccessCode",
            ShareCityID="CityID",ShareCityName="CityName",ShareSetup="Setup",ShareSetupResult="SetupResult",SharePackagingList="PackagingList",ShareTransporterEcountList="TransporterEcountList",ShareClientsList="ClientsList",ShareVouSetup="VouSetup",
    ShareClientsListLedger="ClientsListLedger",ShareReportSetup="ReportSetup",ShareClientsListConsignee="ClientsListConsignee",ShareClientsListCosigner="ClientsListCosigner",ShareClientsListAllAccount="ClientsListAllAccount",ShareIsScreenLock="IsScreenLock",
    ShareTFyrid="TFyrid",ShareFeatureVersion="FeatureVersion",ShareGroupAccount="GroupAccount",ShareSignUpQuickeCountResult="SignUpQuickeCountResult";

    /**
     * Reassigned by each call that touches storage. Within a process getSharedPreferences returns
     * the same instance for a given name, so every reassignment points at one shared store.
     */
    public static SharedPreferences sharedpreferences_Session;


    /**
     * Field-name strings matching those read from rows of the stored login reply, such as UID,
     * AndroidBID, FirstBID and Fyrid. JSONObject lookups are exact and case-sensitive, so only the
     * quoted text matters, not the constant's name.
     */
    public static final String Key_L_UID="UID",Key_L_CenterId="CenterId",Key_L_RID="RID",Key_L_SeperateAccount="SeperateAccount",Key_L_BranchAsCompany="BranchAsCompany",Key_L_TFyrid="TFyrid",Key_L_Fyrid="Fyrid",
            Key_L_Fyrfrdt="Fyrfrdt",Key_L_Fyrtodt="Fyrtodt",Key_L_BID="BID",Key_L_FirstBID="FirstBID",Key_L_AndroidBID="AndroidBID",Key_L_Descr="Descr",Key_L_AllowUser="AllowUser";


    /**
     * Field-name strings for the row readers below. getString must find the exact text: a missing
     * or differently cased field throws inside those readers, and the readers catch it and return
     * an empty result.
     */
    public static final String Key_BS_DefaultCashAccount="DefaultCashAccount",Key_BS_DefaultBankAccountId="DefaultBankAccountId",Key_BS_EWayBillReq="EWayBillReq";
    public static final String Key_AS_SelfAccountId="SelfAccountId";
    /**
     * Key_RS_CompanyName and Key_U_CompanyName hold the same text, so which field they reach
     * depends only on which stored reply is parsed.
     */
    public static final String Key_RS_CompanyName="CompanyName",Key_RS_Line1="Line1",Key_RS_Line2="Line2",Key_RS_Line3="Line3",Key_RS_Line4="Line4",Key_RS_Line5="Line5",Key_RS_Line6="Line6",Key_RS_ImagePath="ImagePath";

    /**
     * Key_U_IsActive and Key_U_VersionCode have the same text as the literals that isActiveUser
     * and versionCode read from row 0 of the stored user reply.
     */
    public static final String Key_U_CustomerId="CustomerId",Key_U_CompanyName="CompanyName",Key_U_ContactPerson="ContactPerson",Key_U_Email="Email",Key_U_Mobile="Mobile",Key_U_LicenceKey="LicenceKey",
            Key_U_ExpiryDate="ExpiryDate",Key_U_IsActive="IsActive",Key_U_Version="Version",Key_U_VersionCode="VersionCode",Key_U_AndroidId="AndroidId",Key_U_AccessCode="AccessCode";


    /**
     * Key_Vou_PageName1 holds the same text as Key_PO_PageName. Key_Vou_BID and Key_Vou_Vch_id
     * name the two fields getVouSetupResultKey matches rows on.
     */
    public static final String Key_Vou_PageName1="PageName",Key_Vou_PageSize="PageSize",Key_Vou_ReportFormat="ReportFormat",Key_Vou_Delivery="Delivery",Key_Vou_DeliveryAccEffectReq="DeliveryAccEffectReq",
            Key_Vou_DeliveryType="DeliveryType",Key_Vou_SAS="SAS",Key_Vou_InvNoReq="InvNoReq",Key_Vou_DiffAccountId="DiffAccountId",Key_Vou_DiffAccountId2="DiffAccountId2",
            Key_Vou_SmsTemplate="SmsTemplate",Key_Vou_BID="BID",Key_Vou_CenterRequired="CenterRequired";

    public static final String Key_Vou_ShortageReq="ShortageReq",Key_Vou_UnloadingReq="UnloadingReq",Key_Vou_BCCharge="BCCharge",Key_Vou_PackagingReq="PackagingReq",
            Key_Vou_FreightBy="FreightBy",Key_Vou_Charge1Name="Charge1Name",Key_Vou_Charge2Name="Charge2Name",Key_Vou_Charge3Name="Charge3Name",Key_Vou_Charge4Name="Charge4Name",
            Key_Vou_VehicleRequired="VehicleRequired",Key_Vou_BillAccountReq="BillAccountReq",Key_Vou_Vch_id="Vch_id";

    public static final String Key_ES_DefaultDeliveryAccount="DefaultDeliveryAccount",Key_ES_CompanyCode="CompanyCode";


    /**
     * These strings equal the literals the page checks read from each row: oAdd, oEdit, oDelete,
     * oView, oCSV, IsReport, IsEnable and PageName. Key_PO_CSV holds oCSV.
     */
    public static final String Key_PO_PageName="PageName",Key_PO_oAdd="oAdd",Key_PO_oEdit="oEdit",Key_PO_oDelete="oDelete",Key_PO_oView="oView",Key_PO_CSV="oCSV",Key_PO_IsReport="IsReport",Key_PO_IsEnable="IsEnable";


    public static final String Key_Vou_transdetail="transdetail";


    /**
     * Puts all three values through one editor, so a single apply commits them together. apply
     * updates the in-memory store at once and writes to disk in the background, so a getAccessCode
     * call right after returns the new code.
     */
    public static void setCompany(Context context, String AccessCode, String DataCenter, String Password) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareAccessCode, AccessCode);
        editor.putString(ShareDataCenter, DataCenter);
        editor.putString(SharePassword, Password);
        editor.apply();
    }

    /**
     * Stores the flag text as given. IsScreenLock treats only the exact text 1 as locked, so
     * passing true or yes here reads back as unlocked.
     */
    public static void setScreenLock(Context context,String isSetLock) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareIsScreenLock, isSetLock);
        editor.apply();
    }
    
    /**
     * Generic writer whose argument order is value then key. It pairs with get: set(ctx, "42",
     * "CityID") followed by get(ctx, "CityID") returns 42. Writing under a key that a dedicated
     * setter also uses replaces that setter's value.
     */
    public static void set(Context context,String Value,String Key) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Key, Value);
        editor.apply();
    }
    /**
     * getFeatureVersion calls this to record the installed version name after it sees a change.
     */
    public static void setFeatureVersion(Context context,String _Version) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareFeatureVersion, _Version);
        editor.apply();
    }
    /**
     * Returns true only for the stored text 1. An absent key, an empty string, 0 or true all give
     * false.
     */
    public static boolean IsScreenLock(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareIsScreenLock)) {
            sReturn = sharedpreferences_Session.getString(ShareIsScreenLock, "");
        }

        if(sReturn.equals("1")){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reads the code written by setCompany. The contains check plus the empty default mean a
     * never-written key and a key holding an empty string both return empty, as with every plain
     * getter here.
     */
    public static String getAccessCode(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareAccessCode)) {
            sReturn = sharedpreferences_Session.getString(ShareAccessCode, "");
        }
        return sReturn;
    }   
    /**
     * Generic reader paired with set. The parameter is the preference key, and the result is an
     * empty string when that key was never written.
     */
    public static String get(Context context,String Value) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(Value)) {
            sReturn = sharedpreferences_Session.getString(Value, "");
        }
        return sReturn;
    }

    // Returns true when the installed version differs from the stored one, and stores the installed version.
    public static boolean getFeatureVersion(Context context) {
        // Comparing and storing happen in one call, so only the first call after an update sees
        // true. Example: stored 1.2 and installed 1.3 differ, so 1.3 is stored and true is
        // returned; the next call finds 1.3 on both sides and returns false. On a first run
        // nothing is stored, so the empty string differs from any real version name and the result
        // is true.
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String _previousVersion = "";
        if (sharedpreferences_Session.contains(ShareFeatureVersion)) {
            _previousVersion = sharedpreferences_Session.getString(ShareFeatureVersion, "");
        }

        String _nowVersion = "";
        try {
            // If the package lookup throws, the exception is only printed and the installed
            // version stays empty. That empty value equals an absent stored version, so the result
            // is then false.
            _nowVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean isReturn;
        if (_previousVersion.equals(_nowVersion)) {
            isReturn=false;
        }else{
            // The new version is stored before returning, so calling this twice in a row cannot
            // report the same change twice.
            setFeatureVersion(context,_nowVersion);
            isReturn=true;
        }

        return isReturn;
    }

    public static String getDataCenter(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareDataCenter)) {
            sReturn = sharedpreferences_Session.getString(ShareDataCenter, "");
        }
        return sReturn;
    }

    /**
     * Reads the password stored by setCompany, which is separate from the LoginPassword key read
     * by getLoginPassword.
     */
    public static String getPassword(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(SharePassword)) {
            sReturn = sharedpreferences_Session.getString(SharePassword, "");
        }
        return sReturn;
    }
    /**
     * Reads a username kept per access code: the key is the prefix with the code appended, so code
     * A1 reads LoginUserNameTempA1. Each code keeps its own pair, written by setTempLogin.
     */
    public static String getTempUserName(Context context,String AccessCode) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareLoginUserNameTemp+AccessCode)) {
            sReturn = sharedpreferences_Session.getString(ShareLoginUserNameTemp+AccessCode, "");
        }
        return sReturn;
    }
    /**
     * Uses the same key scheme as getTempUserName, with the password prefix, so the two values
     * read back as a pair for one access code.
     */
    public static String getTempPassword(Context context,String AccessCode) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareLoginPasswordTemp+AccessCode)) {
            sReturn = sharedpreferences_Session.getString(ShareLoginPasswordTemp+AccessCode, "");
        }
        return sReturn;
    }


    public static String getLoginPassword(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareLoginPassword)) {
            sReturn = sharedpreferences_Session.getString(ShareLoginPassword, "");
        }
        return sReturn;
    }

    /**
     * Reads the same LoginUserName key as getUserName further down, so the two return the same
     * value.
     */
    public static String getLoginUserName(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareLoginUserName)) {
            sReturn = sharedpreferences_Session.getString(ShareLoginUserName, "");
        }
        return sReturn;
    }

    public static String getBranchName(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareBranchName)) {
            sReturn = sharedpreferences_Session.getString(ShareBranchName, "");
        }
        return sReturn;
    }

    public static String getCityID(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareCityID)) {
            sReturn = sharedpreferences_Session.getString(ShareCityID, "");
        }
        return sReturn;
    }
    public static String getCityName(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareCityName)) {
            sReturn = sharedpreferences_Session.getString(ShareCityName, "");
        }
        return sReturn;
    }

    /**
     * Returns the value stored by setBranchID under BranchID, not the branch read from the login
     * reply by getBIDLogin. getBranchSetupResultKey and getVouSetupResultKey match rows against
     * this stored value.
     */
    public static String getBID(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareBranchID)) {
            sReturn = sharedpreferences_Session.getString(ShareBranchID, "");
        }
        return sReturn;
    }

    public static String getPrintFormats(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(SharePrintFormats)) {
            sReturn = sharedpreferences_Session.getString(SharePrintFormats, "");
        }
        return sReturn;
    }
    public static void setPrintFormats(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(SharePrintFormats, result);
        editor.apply();
    }

    /**
     * Stores the whole login reply text. getLoginResultKey, getLoginResultKeyB, getBIDLogin,
     * getUID and the fallback paths of the Fyrid-style getters all parse it again on each call, so
     * a new login changes what they return immediately.
     */
    public static void setLoginResult(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareLoginResult, result);
        editor.apply();
    }

    /**
     * A stored Fyrid takes precedence over the login reply's Fyrid in getFyrid. Storing an empty
     * string or the text null makes getFyrid fall back to the login reply again.
     */
    public static void setFyrid(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareFyrid, result);
        editor.apply();
    }

    /**
     * Takes precedence over the login reply's TFyrid in getTFyrid and isTFyrid, with the same
     * empty-or-null fallback as setFyrid.
     */
    public static void setTFyrid(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareTFyrid, result);
        editor.apply();
    }

    /**
     * Read first by getFyrtodt, which falls back to the login reply's Fyrtodt when this is empty
     * or null.
     */
    public static void setFyrtodt(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareFyrtodt, result);
        editor.apply();
    }

    /**
     * Read first by getFyrfrdt, which falls back to the login reply's Fyrfrdt when this is empty
     * or null.
     */
    public static void setFyrfrdt(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareFyrfrdt, result);
        editor.apply();
    }

    /**
     * Read first by getDescr, which falls back to the login reply's Descr when this is empty or
     * null.
     */
    public static void setDescr(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareDescr, result);
        editor.apply();
    }


    public static void setLoginUserName(Context context, String UserName) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareLoginUserName, UserName);
        editor.apply();
    }
    /**
     * Writes both credentials under keys suffixed by the access code, so a pair saved for one code
     * never overwrites another code's pair. Java string concatenation turns a null code into the
     * text null in the key.
     */
    public static void setTempLogin(Context context,String AccessCode, String UserName,String Password) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareLoginUserNameTemp+AccessCode, UserName);
        editor.putString(ShareLoginPasswordTemp+AccessCode,Password);
        editor.apply();
    }

    public static void setLoginPassword(Context context, String password) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareLoginPassword, password);
        editor.apply();
    }

    public static void setBranchName(Context context, String BranchName) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareBranchName, BranchName);
        editor.apply();
    }

    /**
     * The value written here is the branch that getBranchSetupResultKey and getVouSetupResultKey
     * compare rows with, so it must be stored before those readers can match anything.
     */
    public static void setBranchID(Context context, String BranchID) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareBranchID, BranchID);
        editor.apply();
    }
    
    public static void setCityID(Context context, String CityID) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareCityID, CityID);
        editor.apply();
    }
    
    public static void setCityName(Context context, String CityName) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareCityName, CityName);
        editor.apply();
    }

    /**
     * Stores the user reply read by getGetUser, getGetUsertKey, isActiveUser, versionCode and
     * getUserInfoArray.
     */
    public static void setGetUser(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareGetUser, result);
        editor.apply();
    }

    /**
     * Passes the raw stored text, which is empty when nothing is stored, together with the array
     * name ECOUNT to GetJsonData.getData, and returns that list unchanged.
     */
    public static ArrayList<HashMap<String, String>> getUserInfoArray(Context context) {
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";
        if (sharedpreferences_Session.contains(ShareGetUser)) {
            sReturn = sharedpreferences_Session.getString(ShareGetUser, "");
        }
        // The user record holds the licence key, so only its length is logged
        Log.e("UserInfo", "-" + sReturn.length());
        ArrayList<HashMap<String, String>> Item_Array = GetJsonData.getData(sReturn, "ECOUNT");
        return Item_Array;
    }
    public static String getLoginResult(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareLoginResult)) {
            sReturn = sharedpreferences_Session.getString(ShareLoginResult, "");
        }
        return sReturn;
    }
    public static String getGetUser(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareGetUser)) {
            sReturn = sharedpreferences_Session.getString(ShareGetUser, "");
        }
        return sReturn;
    }
    
    /**
     * Reads one field from row 0 of the stored login reply. Example: with
     * {"ECOUNT":[{"UID":"7","Descr":null}]}, Key UID gives 7 and Key Descr gives empty, because
     * the JSON null comes back as the text null and is then cleared below.
     */
    public static String getLoginResultKey(Context context, String Key) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        // An absent reply becomes the empty text, which JSONObject rejects. The catch turns that
        // rejection, or a missing field, into an empty result, and a missing ECOUNT array or an
        // empty array also leaves the result empty.
        jsonFeed = jsonFeed + getLoginResult(context);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                if (Arrys.length() > 0) {
                    JSONObject obj = Arrys.getJSONObject(0);
                    person = obj.getString(Key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The comparison ignores case, so a field whose real value is spelled NULL is also
        // returned as empty.
        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }
    /**
     * Does the same row-0 read as getLoginResultKey, with the same null and failure rules, but on
     * the user reply stored by setGetUser.
     */
    public static String getGetUsertKey(Context context, String Key) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getGetUser(context);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                if (Arrys.length() > 0) {
                    JSONObject obj = Arrys.getJSONObject(0);
                    person = obj.getString(Key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }
    /**
     * Boolean form of getLoginResultKey: true only for true or 1 in any letter case. For example
     * True gives true, while yes, 0, null, an absent field or unparseable text give false.
     */
    public static boolean getLoginResultKeyB(Context context, String Key) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getLoginResult(context);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                if (Arrys.length() > 0) {
                    JSONObject obj = Arrys.getJSONObject(0);
                    person = obj.getString(Key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (person.toLowerCase().equals("true")||person.toLowerCase().equals("1") ){
            return true;
        }else{
            return false;
        }
        
    }
    /**
     * Reads IsActive from row 0 of the stored user reply with the same true-or-1 rule as
     * getLoginResultKeyB. When no user reply is stored, the result is false.
     */
    public static boolean isActiveUser(Context context) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getGetUser(context);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                if (Arrys.length() > 0) {
                    JSONObject obj = Arrys.getJSONObject(0);
                    person = obj.getString("IsActive");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (person.toLowerCase().equals("true")||person.toLowerCase().equals("1") ){
            return true;
        }else{
            return false;
        }

    }
    /**
     * Returns VersionCode from row 0 of the user reply as text, or empty on any parse failure.
     * There is no null-clearing step here, so a JSON null arrives as the text null.
     */
    public static String versionCode(Context context) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getGetUser(context);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                if (Arrys.length() > 0) {
                    JSONObject obj = Arrys.getJSONObject(0);
                    person = obj.getString("VersionCode");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return person;
    }
    /**
     * Picks a branch from row 0 of the login reply, preferring AndroidBID and falling back to
     * FirstBID. If AndroidBID itself is missing, getString throws and the result is empty.
     */
    public static String getBIDLogin(Context context) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getLoginResult(context);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                if (Arrys.length() > 0) {
                    JSONObject obj = Arrys.getJSONObject(0);
                    person = obj.getString("AndroidBID");
                    // Fall back to the first branch when no Android branch is set
                    if(person.equals("") || person.toLowerCase().equals("null")|| person.equals("0")){
                        // Example: with AndroidBID 0 and FirstBID 3 the result is 3. If FirstBID
                        // is missing, getString throws and the catch leaves the AndroidBID text in
                        // place: 0 stays 0, and null is cleared to empty below.
                        person = obj.getString("FirstBID");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }


    /**
     * Reads UID straight from row 0 of the login reply. No stored preference overrides it, unlike
     * Fyrid and the getters that follow.
     */
    public static String getUID(Context context) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getLoginResult(context);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                if (Arrys.length() > 0) {
                    JSONObject obj = Arrys.getJSONObject(0);
                    person = obj.getString("UID");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }

    /**
     * Resolves in two steps: first the Fyrid stored by setFyrid, then the Fyrid field in row 0 of
     * the login reply. Example: with nothing stored and login Fyrid 12 the result is 12; with 15
     * stored the result is 15 and the reply is not parsed.
     */
    public static String getFyrid(Context context) {
        mContext = context;

        String person = "";
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareFyrid)) {
            person = sharedpreferences_Session.getString(ShareFyrid, "");
        }

        // Fall back to the login result when nothing is stored
        if (person.equals("")||person.toLowerCase().equals("null")) {

            String jsonFeed = "";
            jsonFeed = jsonFeed + getLoginResult(context);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonFeed);
                if (jObj.has("ECOUNT")) {
                    JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                    if (Arrys.length() > 0) {
                        JSONObject obj = Arrys.getJSONObject(0);
                        person = obj.getString("Fyrid");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // This clears a JSON null from the login reply. It also clears a stored text null that
        // survived because the fallback found no usable row.
        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }

    /**
     * Uses the same two-step resolution as getFyrid. TFyrid serves both as the preference key and
     * as the login field name.
     */
    public static String getTFyrid(Context context) {
        mContext = context;

        String person = "";
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareTFyrid)) {
            person = sharedpreferences_Session.getString(ShareTFyrid, "");
        }

        if (person.equals("")||person.toLowerCase().equals("null")) {

            String jsonFeed = "";
            jsonFeed = jsonFeed + getLoginResult(context);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonFeed);
                if (jObj.has("ECOUNT")) {
                    JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                    if (Arrys.length() > 0) {
                        JSONObject obj = Arrys.getJSONObject(0);
                        person = obj.getString("TFyrid");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Guards the lower-casing below so it never runs on a null reference.
        if(person==null){
            person="";
        }
        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }

    /**
     * Resolves TFyrid exactly as getTFyrid does, then reports whether a usable value came out. The
     * result is false for an empty value or any case of null, and true otherwise, including for 0.
     */
    public static boolean isTFyrid(Context context) {
        mContext = context;

        String person = "";
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareTFyrid)) {
            person = sharedpreferences_Session.getString(ShareTFyrid, "");
        }

        if (person.equals("")||person.toLowerCase().equals("null")) {

            String jsonFeed = "";
            jsonFeed = jsonFeed + getLoginResult(context);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonFeed);
                if (jObj.has("ECOUNT")) {
                    JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                    if (Arrys.length() > 0) {
                        JSONObject obj = Arrys.getJSONObject(0);
                        person = obj.getString("TFyrid");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(person==null){
            person="";
        }
        if (person.toLowerCase().equals("null")||person.equals("")) {

            return false;
        }

        return true;
    }

    /**
     * Uses the same stored-then-login order as getFyrid, applied to the Fyrfrdt key and field.
     */
    public static String getFyrfrdt(Context context) {
        mContext = context;

        String person = "";
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareFyrfrdt)) {
            person = sharedpreferences_Session.getString(ShareFyrfrdt, "");
        }

        if (person.equals("")||person.toLowerCase().equals("null")) {

            String jsonFeed = "";
            jsonFeed = jsonFeed + getLoginResult(context);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonFeed);
                if (jObj.has("ECOUNT")) {
                    JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                    if (Arrys.length() > 0) {
                        JSONObject obj = Arrys.getJSONObject(0);
                        person = obj.getString("Fyrfrdt");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }

    /**
     * Uses the same stored-then-login order as getFyrid, applied to the Fyrtodt key and field.
     */
    public static String getFyrtodt(Context context) {
        mContext = context;

        String person = "";
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareFyrtodt)) {
            person = sharedpreferences_Session.getString(ShareFyrtodt, "");
        }

        if (person.equals("")||person.toLowerCase().equals("null")) {

            String jsonFeed = "";
            jsonFeed = jsonFeed + getLoginResult(context);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonFeed);
                if (jObj.has("ECOUNT")) {
                    JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                    if (Arrys.length() > 0) {
                        JSONObject obj = Arrys.getJSONObject(0);
                        person = obj.getString("Fyrtodt");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }

    /**
     * Uses the same stored-then-login order as getFyrid, applied to the Descr key and field.
     */
    public static String getDescr(Context context) {
        mContext = context;

        String person = "";
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(ShareDescr)) {
            person = sharedpreferences_Session.getString(ShareDescr, "");
        }

        if (person.equals("")||person.toLowerCase().equals("null")) {

            String jsonFeed = "";
            jsonFeed = jsonFeed + getLoginResult(context);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(jsonFeed);
                if (jObj.has("ECOUNT")) {
                    JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                    if (Arrys.length() > 0) {
                        JSONObject obj = Arrys.getJSONObject(0);
                        person = obj.getString("Descr");

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }

    /**
     * Stores the branch setup reply. getBranchSetupResultKey parses it on each call and picks the
     * row for the stored branch.
     */
    public static void setBranchSetupResult(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareBranchSetupResult, result);
        editor.apply();
    }
    public static String getBranchSetupResult(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareBranchSetupResult)) {
            sReturn = sharedpreferences_Session.getString(ShareBranchSetupResult, "");
        }
        return sReturn;
    }

    /**
     * Scans every row rather than only row 0 and reads Key from the first row whose BID equals the
     * stored branch from getBID. Example: with stored branch 2 and rows for BID 1 and BID 2, the
     * second row answers. With no stored branch or no matching row the result is empty.
     */
    public static String getBranchSetupResultKey(Context context, String Key) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getBranchSetupResult(context);
        JSONObject jObj = null;
        
        // The stored branch is read once, before parsing. A row lacking BID that comes before the
        // match throws, and the catch leaves the result empty.
        String bid = getBID(context);
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                // Take the setup row of the current branch
                for (int iRow = 0; iRow < Arrys.length(); iRow++) {
                    JSONObject obj = Arrys.getJSONObject(iRow);
                    String BID = obj.getString("BID");
                    // BIDs compare as exact text, so 2 and 02 do not match.
                    if (bid.equals(BID)) {
                        person = obj.getString(Key);
                        break;
                    }

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }
    
    public static void setReportSetupResult(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareReportSetupResult, result);
        editor.apply();
    }
    /**
     * Stores the page-permission reply. Every page check below parses it afresh on each call, so a
     * new value takes effect at the next check.
     */
    public static void setPageOperation(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(SharePageOperation, result);
        editor.apply();
    }

    public static String getPageOperation(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(SharePageOperation)) {
            sReturn = sharedpreferences_Session.getString(SharePageOperation, "");
        }
        return sReturn;
    }

    /**
     * Lets the first row whose PageName equals the argument decide, with a case-sensitive match;
     * later rows with the same name are never reached. Example: if the first Sales row has
     * IsEnable 1 the result is true, with 0 it is false, and with no Sales row it is false.
     */
    public static boolean isEnablePage(Context context, String PageName) {
        mContext = context;
        String AllPage = "";
        AllPage = AllPage + getPageOperation(context);
        String sEnable ="";
        String sAdd ="";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(AllPage);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                String CompPageName="";
                // Every row up to the match must carry oAdd, IsEnable and PageName. getString
                // throws for a missing field, and the catch then returns false even when a later
                // row would match.
                for(int i=0;i< Arrys.length();i++) {
                    JSONObject obj = Arrys.getJSONObject(i);
                    sAdd = obj.getString("oAdd");
                    sEnable = obj.getString("IsEnable");
                    CompPageName =obj.getString("PageName");

                    if(PageName.equals(CompPageName)){
                        if(sEnable.toLowerCase().equals("1") || sEnable.toLowerCase().equals("true")){
                            return true;
                        }else{
                            return false;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Uses the same first-match scan but decides on oView. Rows up to the match need oView,
     * IsEnable and PageName, or the result is false.
     */
    public static boolean isViewPage(Context context, String PageName) {
        mContext = context;
        String AllPage = "";
        AllPage = AllPage + getPageOperation(context);
        String sView ="";
        String sAdd ="";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(AllPage);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");

                String CompPageName="";
                for(int i=0;i< Arrys.length();i++) {
                    JSONObject obj = Arrys.getJSONObject(i);
                    sView = obj.getString("oView");
                    sAdd = obj.getString("IsEnable");
                    CompPageName =obj.getString("PageName");

                    if(PageName.equals(CompPageName)){
                        if(sView.toLowerCase().equals("1") || sView.toLowerCase().equals("true")){
                            return true;
                        }else{
                            return false;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same first-match scan but decides on oDelete. Rows up to the match need oDelete,
     * IsEnable and PageName, or the result is false.
     */
    public static boolean isDeletePage(Context context, String PageName) {
        mContext = context;
        String AllPage = "";
        AllPage = AllPage + getPageOperation(context);
        String sDelete ="";
        String sEnable ="";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(AllPage);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");

                String CompPageName="";
                for(int i=0;i< Arrys.length();i++) {
                    JSONObject obj = Arrys.getJSONObject(i);
                    sDelete = obj.getString("oDelete");
                    sEnable = obj.getString("IsEnable");
                    CompPageName =obj.getString("PageName");

                    if(PageName.equals(CompPageName)){
                        if(sDelete.toLowerCase().equals("1") || sDelete.toLowerCase().equals("true")){
                            return true;
                        }else{
                            return false;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same first-match scan but decides on oEdit. Rows up to the match need oEdit,
     * IsEnable and PageName, or the result is false.
     */
    public static boolean isEditPage(Context context, String PageName) {
        mContext = context;
        String AllPage = "";
        AllPage = AllPage + getPageOperation(context);
        String sEdit ="";
        String sDelete ="";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(AllPage);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                String CompPageName="";
                for(int i=0;i< Arrys.length();i++) {
                    JSONObject obj = Arrys.getJSONObject(i);
                    sEdit = obj.getString("oEdit");
                    sDelete = obj.getString("IsEnable");
                    CompPageName =obj.getString("PageName");

                    if(PageName.equals(CompPageName)){
                        if(sEdit.toLowerCase().equals("1") || sEdit.toLowerCase().equals("true")){
                            return true;
                        }else{
                            return false;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Uses the same first-match scan but decides on oAdd. For example, oAdd true in any case gives
     * true, and oAdd 0 gives false.
     */
    public static boolean isAddPage(Context context, String PageName) {
        mContext = context;
        String AllPage = "";
        AllPage = AllPage + getPageOperation(context);
        String sAdd ="";
        String sDelete ="";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(AllPage);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                String CompPageName="";
                for(int i=0;i< Arrys.length();i++) {
                    JSONObject obj = Arrys.getJSONObject(i);
                    sAdd = obj.getString("oAdd");
                    sDelete = obj.getString("IsEnable");
                    CompPageName =obj.getString("PageName");

                    if(PageName.equals(CompPageName)){
                        if(sAdd.toLowerCase().equals("1") || sAdd.toLowerCase().equals("true")){
                            return true;
                        }else{
                            return false;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Decides on IsReport and logs both the requested page name and the matched IsReport text.
     * Rows up to the match also need oAdd, IsEnable and PageName.
     */
    public static boolean isReportPage(Context context, String PageName) {
        mContext = context;
        Log.e("pageName","--" + PageName);
        String AllPage = "";
        AllPage = AllPage + getPageOperation(context);
        String sAdd ="";
        String sIsReport ="";
        String sEnable = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(AllPage);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                String CompPageName="";
                for(int i=0;i< Arrys.length();i++) {
                    JSONObject obj = Arrys.getJSONObject(i);
                    sAdd = obj.getString("oAdd");
                    sEnable = obj.getString("IsEnable");
                    CompPageName =obj.getString("PageName");
                    sIsReport =obj.getString("IsReport");

                    if(PageName.equals(CompPageName)){
                        Log.e("sIsReport","--" + sIsReport);
                        if(sIsReport.toLowerCase().equals("1") || sIsReport.toLowerCase().equals("true")){
                            return true;
                        }else{
                            return false;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Decides on oCSV. IsReport is read and its value discarded, yet a row lacking IsReport still
     * throws, so such a row up to the match makes the result false.
     */
    public static boolean isCSVPage(Context context, String PageName) {
        mContext = context;
        Log.e("pageName","--" + PageName);
        String AllPage = "";
        AllPage = AllPage + getPageOperation(context);
        String sAdd ="";
        String sCSV ="";
        String sEnable = "";
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(AllPage);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                String CompPageName="";
                for(int i=0;i< Arrys.length();i++) {
                    JSONObject obj = Arrys.getJSONObject(i);
                    sAdd = obj.getString("oAdd");
                    sEnable = obj.getString("IsEnable");
                    CompPageName =obj.getString("PageName");
                    obj.getString("IsReport");
                    sCSV =obj.getString("oCSV");

                    if(PageName.equals(CompPageName)){
                        Log.e("sCSV","--" + sCSV);
                        if(sCSV.toLowerCase().equals("1") || sCSV.toLowerCase().equals("true")){
                            return true;
                        }else{
                            return false;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getReportSetupResult(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareReportSetupResult)) {
            sReturn = sharedpreferences_Session.getString(ShareReportSetupResult, "");
        }
        return sReturn;
    }


    /**
     * Reads from row 0 of the stored report setup reply, with the same null-clearing and
     * empty-on-failure rules as getLoginResultKey. The whole reply text is passed to LogHelper.e
     * before parsing.
     */
    public static String getReportSetupResultKey(Context context, String Key) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getReportSetupResult(context);
        LogHelper.e("ReportSetup","-" + jsonFeed);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                if (Arrys.length() > 0) {
                    JSONObject obj = Arrys.getJSONObject(0);
                    person = obj.getString(Key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }

    public static void setSetupResult(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareSetupResult, result);
        editor.apply();
    }
    public static String getSetupResult(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareSetupResult)) {
            sReturn = sharedpreferences_Session.getString(ShareSetupResult, "");
        }
        return sReturn;
    }

    /**
     * Reads from row 0 of the reply stored by setSetupResult. An absent reply, a missing row or a
     * missing field gives an empty string.
     */
    public static String getSetupResultKey(Context context, String Key) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getSetupResult(context);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                if (Arrys.length() > 0) {
                    JSONObject obj = Arrys.getJSONObject(0);
                    person = obj.getString(Key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }

    public static void setVouSetupResult(Context context, String result) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareVouSetupResult, result);
        editor.apply();
    }
    public static String getVouSetupResult(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareVouSetupResult)) {
            sReturn = sharedpreferences_Session.getString(ShareVouSetupResult, "");
        }
        return sReturn;
    }

    /**
     * Finds the row whose Vch_id equals VchID and whose BID equals the stored branch from getBID,
     * both as exact text. Example: with VchID 5 and stored branch 2, a row 5/1 is skipped and Key
     * is read from row 5/2. If no such row exists the result is empty.
     */
    public static String getVouSetupResultKey(Context context, String VchID, String Key) {
        mContext = context;
        String person = "";
        String jsonFeed = "";
        jsonFeed = jsonFeed + getVouSetupResult(context);
        JSONObject jObj = null;
        String bid = getBID(context);
        try {
            jObj = new JSONObject(jsonFeed);
            if (jObj.has("ECOUNT")) {
                JSONArray Arrys = jObj.getJSONArray("ECOUNT");
                // Take the setup row of the given voucher in the current branch
                for (int iRow = 0; iRow < Arrys.length(); iRow++) {
                    JSONObject obj = Arrys.getJSONObject(iRow);
                    String Vch_id = obj.getString("Vch_id");
                    String BID = obj.getString("BID");
                    // A row lacking Vch_id or BID that comes before the match throws, and the
                    // catch leaves the result empty.
                    if (Vch_id.equals(VchID) && BID.equals(bid)) {
                        person = obj.getString(Key);
                        break;
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (person.toLowerCase().equals("null")) {
            person = "";
        }

        return person;
    }



    /**
     * Reads the same LoginUserName key as getLoginUserName.
     */
    public static String getUserName(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareLoginUserName)) {
            sReturn = sharedpreferences_Session.getString(ShareLoginUserName, "");
        }
        return sReturn;
    }


    /**
     * The argument is stored whole as the city list text, despite the parameter's name, and
     * getCityList returns it unchanged.
     */
    public static void setCityList(Context context, String uid) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareCityList, uid);
        editor.apply();
    }
    public static void setLRTypeResult(Context context, String uid) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareLRType, uid);
        editor.apply();
    }

    public static void setTaxGroupMaster(Context context, String uid) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareTaxGroupMaster, uid);
        editor.apply();
    }

    /**
     * Like every list setter from here to setTransporterEcountList, this stores one string under
     * its own key and replaces any earlier value; the matching getter below returns it, or empty.
     */
    public static void setProductList(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareProductList, BankCash);
        editor.apply();
    }
    public static void setBranchList(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareBranchList, BankCash);
        editor.apply();
    }

    public static void setBankCash(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareBankCash, BankCash);
        editor.apply();
    }
    public static void setBankList(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareBankList, BankCash);
        editor.apply();
    }
    public static void setCashList(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareCashList, BankCash);
        editor.apply();
    }
    public static void setMenu(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareMenu, BankCash);
        editor.apply();
    }
    public static void setCenterList(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareCenterList, BankCash);
        editor.apply();
    }
    public static void setClientsList(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareClientsList, BankCash);
        editor.apply();
    }
    public static void setClientsListAllAccount(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareClientsListAllAccount, BankCash);
        editor.apply();
    }
    public static void setClientsListLedger(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareClientsListLedger, BankCash);
        editor.apply();
    }
    public static void setClientsListConsignee(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareClientsListConsignee, BankCash);
        editor.apply();
    }
    public static void setClientsListCosigner(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareClientsListCosigner, BankCash);
        editor.apply();
    }
    public static void setGroupAccount(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareGroupAccount, BankCash);
        editor.apply();
    }
    public static void setPackagingList(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(SharePackagingList, BankCash);
        editor.apply();
    }
    public static void setTransporterEcountList(Context context, String BankCash) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(ShareTransporterEcountList, BankCash);
        editor.apply();
    }
    
    /**
     * Like each list getter here, this returns the stored text unparsed, or an empty string when
     * it was never set, so callers do their own parsing.
     */
    public static String getCityList(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareCityList)) {
            sReturn = sharedpreferences_Session.getString(ShareCityList, "");
        }
        return sReturn;
    }

    public static String getLRTypeResult(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareLRType)) {
            sReturn = sharedpreferences_Session.getString(ShareLRType, "");
        }
        return sReturn;
    }


    public static String getTaxGroupMaster(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareTaxGroupMaster)) {
            sReturn = sharedpreferences_Session.getString(ShareTaxGroupMaster, "");
        }
        return sReturn;
    }


    public static String getProductList(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareProductList)) {
            sReturn = sharedpreferences_Session.getString(ShareProductList, "");
        }
        return sReturn;
    }
    public static String getBranchList(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareBranchList)) {
            sReturn = sharedpreferences_Session.getString(ShareBranchList, "");
        }
        return sReturn;
    }
    public static String getBankCash(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareBankCash)) {
            sReturn = sharedpreferences_Session.getString(ShareBankCash, "");
        }
        return sReturn;
    }

    public static String getBankList(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareBankList)) {
            sReturn = sharedpreferences_Session.getString(ShareBankList, "");
        }
        return sReturn;
    }
    public static String getCashList(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareCashList)) {
            sReturn = sharedpreferences_Session.getString(ShareCashList, "");
        }
        return sReturn;
    }
    public static String getMenu(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareMenu)) {
            sReturn = sharedpreferences_Session.getString(ShareMenu, "");
        }
        return sReturn;
    }
    public static String getCenterList(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareCenterList)) {
            sReturn = sharedpreferences_Session.getString(ShareCenterList, "");
        }
        return sReturn;
    }
    public static String getPackagingList(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(SharePackagingList)) {
            sReturn = sharedpreferences_Session.getString(SharePackagingList, "");
        }
        return sReturn;
    }
    public static String getTransporterEcountList(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareTransporterEcountList)) {
            sReturn = sharedpreferences_Session.getString(ShareTransporterEcountList, "");
        }
        return sReturn;
    }
    public static String getClientsList(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareClientsList)) {
            sReturn = sharedpreferences_Session.getString(ShareClientsList, "");
        }
        return sReturn;
    }
    public static String getClientsListAllAccount(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareClientsListAllAccount)) {
            sReturn = sharedpreferences_Session.getString(ShareClientsListAllAccount, "");
        }
        return sReturn;
    }
    public static String getClientsListLedger(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareClientsListLedger)) {
            sReturn = sharedpreferences_Session.getString(ShareClientsListLedger, "");
        }
        return sReturn;
    }
    public static String getClientsListConsignee(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareClientsListConsignee)) {
            sReturn = sharedpreferences_Session.getString(ShareClientsListConsignee, "");
        }
        return sReturn;
    }
    public static String getClientsListCosigner(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareClientsListCosigner)) {
            sReturn = sharedpreferences_Session.getString(ShareClientsListCosigner, "");
        }
        return sReturn;
    }
    public static String getGroupAccount(Context context) {
        mContext = context;
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String sReturn = "";

        if (sharedpreferences_Session.contains(ShareGroupAccount)) {
            sReturn = sharedpreferences_Session.getString(ShareGroupAccount, "");
        }
        return sReturn;
    }

    /**
     * Serialises the whole list and stores it under CompanyList, replacing any previous list
     * rather than appending to it. Each map is logged first. An empty list stores the text [],
     * which getCompanyList reads back as an empty list.
     */
    public static void addCompanyList(Context context,ArrayList<HashMap<String, String>> _Array) {
        for (int i = 0; i < _Array.size(); i++) {
            HashMap<String, String> Map_Slider = _Array.get(i);
            Log.e("Add Company",""+Map_Slider);
        }

        // The list is converted before the preferences are opened. Android's JSONObject.put drops
        // a key whose value is null, so such entries do not reach storage.
        String StringArray = arrayList_to_json_string(_Array);
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_CompanyList, StringArray);
        editor.apply();
        Log.e("Array Added",""+_Array.size());
    }
    /**
     * Rebuilds the list written by addCompanyList, making one HashMap per JSON object in the
     * stored array, with keys and values as text.
     */
    public static ArrayList<HashMap<String, String>> getCompanyList(Context context) {
        sharedpreferences_Session = context.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String StringArray = "";
        if (sharedpreferences_Session.contains(Share_CompanyList)) {
            StringArray = sharedpreferences_Session.getString(Share_CompanyList, "");
        }

        ArrayList<HashMap<String, String>> ITEM_ARRAY = new ArrayList<HashMap<String, String>>();
        JSONArray array = null;
        JSONObject map = null;

        // If nothing is stored, or the stored text is empty or the text null, an empty list is
        // returned without parsing.
        if(StringArray.equals("") || StringArray.equals("null")){
            return ITEM_ARRAY;
        }

        try {
            array = new JSONArray(StringArray);
            for (int i = 0 ; i < array.length();i++) {
                map = array.getJSONObject(i);
                Iterator<?> keys = map.keys();
                HashMap<String, String> _SliderMap = new HashMap<String, String>();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Each value is cast to String, so the stored objects must hold only string
                    // values, as arrayList_to_json_string writes them. A number here would raise
                    // ClassCastException, and the catch below handles only JSONException.
                    String value =(String) map.get(key);
                    _SliderMap.put(key, value);
                }
                ITEM_ARRAY.add(_SliderMap);
            }
        } catch (JSONException e) {
            // On a parse error the maps built so far are kept and returned, so malformed text can
            // yield a partial list.
            Log.e("Item Json", "while parsing", e);
        }
        return ITEM_ARRAY;
    }

    /**
     * Turns each map into a JSON object and the list into JSON array text; for example, maps {A=1}
     * and {B=2} become [{"A":"1"},{"B":"2"}]. Key order inside each object follows the HashMap's
     * iteration order, and an empty list gives [].
     */
    public static String arrayList_to_json_string(ArrayList<HashMap<String, String>> arrayList) {
        JSONArray jsonArray = new JSONArray();
        for (Map<String, String> map : arrayList) {
            JSONObject jsonObject = new JSONObject();
            Set<?> entries = map.entrySet();
            for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
                @SuppressWarnings("unchecked")
                Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator
                        .next();
                String key = entry.getKey();
                String value = entry.getValue();
                try {
                    // A put that throws is only printed, and that entry is skipped; the map's
                    // other entries are still written.
                    jsonObject.put(key, value);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }



}
