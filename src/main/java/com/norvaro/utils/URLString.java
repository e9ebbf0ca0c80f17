/*
 * Collects shared constants (base web addresses, a set of request names, and storage locations)
 * along with helpers for folders, a report URL and a formula calculator. getRootPath picks a
 * writable base folder, and getImageHidePath and getImagePath add image subfolders to it; SetImage
 * and StoreImageFromBitmap1 read and write cached images through getImageHidePath. addReport
 * builds a query URL with percent-encoded values. calculate replaces field tags in a formula with
 * the text of matching input fields and evaluates the result with exp4j.
 */
package com.norvaro.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.widget.AppCompatEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import net.objecthunter.exp4j.ExpressionBuilder;

public class URLString {
    public static final String WebURL="";
    public static final String WebURLImage="https://api.ledgerbooks.example";
    public static final String WebURLMy="https://www.ledgerbooks.example";
    public static final String WebURLMy2="http://www.ledgerbooks.example";

    public static final String strSaveOneline = "sqlspA_SaveOneline";
    public static final String strMyQuery = "sqlspA_MyQuery";
    public static final String strSaveInvoice = "storeSaveInvoice";
    public static final String strAcLedgerHorizontal = "storeAcLedgerHorizontal";
    public static final String strGetUser = "storeA_GetUser";
    public static final String strGetClosing = "sqlspA_GetClosing";
    public static final String strGetVersion1 = "storeA_GetVersion";
    public static final String strGetVersionNew = "storeA_GetVersionNew";
    public static final String strSignUp = "storeA_SignUp";
    public static final String strSignUpQuickeCount = "storeAPI_SignUpQuickeCount";
    public static final String strSignupAfterBranch = "sqlspA_SignupAfterBranch";
    public static final String strACLedger = "storeGetAccounts";
    public static final String strLogin = "storeLoginUser";
    public static final String strVouSetup = "sqlspA_VouSetup";
    public static final String strBranchSetup = "sqlspA_BranchSetup";
    public static final String strBookCodeList = "sqlspA_BookCodeList";
    public static final String strLoadTaxGroupMaster = "sqlspA_LoadTaxGroupMaster";
    public static final String strGetDeliveryChargeName = "sqlspA_GetDeliveryChargeName";
    public static final String strMenu = "sqlspA_MyMenu";
    public static final String strGetLrForMemo = "sqlspA_GetLrForMemo";

    public static final String strChangePassword = "sqlspA_ChangePassword";
    public static final String strsetup = "sqlspA_setup";
    public static final String strLRDelivery = "sqlspA_GetLrForDelivery";
    public static final String strGetAccountID = "storeA_GetAccountId";
    public static final String strAutoVoucher = "storeAutoVoucher";
    public static final String strSaveAccount = "storeSaveAccount";
    public static final String strUniqName = "sqlspA_UniqName";
    public static final String strSaveCity = "sqlspA_SaveCity";
    public static final String strSaveDriver = "sqlspA_SaveDriver";
    public static final String strSavePack = "sqlspA_SavePack";
    public static final String strSaveProduct = "storeSaveProduct";
    public static final String strSaveBranch = "storeSaveBranch";
    public static final String strCheckUser = "sqlspA_CheckUser";
    public static final String strSaveOnlineOrder = "storeSaveOrder";
    public static final String strGetInvoiceNO = "sqlspGetInvoiceNO";
    public static final String strProductLedger = "storeGetReportsData";
    public static final String strZooming = "storeAcLedgerView";
    public static final String strAnalysis="sqlspA_Analysis";
    public static final String strVerify = "http://m.ledgerbooks.example/App.ashx?page=userreg&Name=";
    public static final String strDataGridData = "storeAnroidReport";

    public static final String strGetAccountData="sqlspA_ExecuteRow";
    public static final String strPageOperation="sqlspA_PageOperation";
    /**
     * strReceivable and strPayable hold the same string, so the two names cannot be told apart by
     * value.
     */
    public static final String strReceivable="storeOutStanding";
    public static final String strPayable="storeOutStanding";
    public static final String strSavetrSaveAMemo="storetrSaveAMemo";
    public static final String strLRTrack="sqlspA_LRTrack";
    public static final String strLRTrackList="sqlspA_LRTrackList";
    public static final String strSaveLrTrack="sqlspA_SaveLrTrack";
    public static final String strSaveOnlineBC = "storeSaveBankCashVoucher";
    public static final String strSaveOnlineJournal = "storeSaveJournalVoucher";
    public static final String strGetExpListOnInvoice = "storeGetExpListOnInvoice";
    public static final String strGetVchNo = "sqlspA_GetVchNo";
    public static final String strPrintFormats = "sqlspA_PrintFormats";
    public static final String strSaveReportSetup = "sqlspA_SaveReportSetup";


    public static final String strSaveALRBook ="storetrSaveALRBook";
    public static final String strGetReportColumn="sqlspA_GetReportColumn";
    public static final String strGetReportSetup="sqlspA_GetReportSetup";
    public static final String strSaveFundTrasfer="storeSaveFundTrasfer";
    public static final String strDeleteInvoice="storeDeleteInvoice";
    public static final String strDeleteMe="storeDeleteMe";
    public static final String strGetUFO="sqlspA_GetUFO";
    public static final String strSaveDailyReport="storeSaveReminderMaster";

    public static final String strSaveADeliveryLr="storetrSaveADeliveryLr";
    public static final String strSaveFullLoad="storetrSaveAFullLoad";
    public static final String strGSTPer="sqlspA_GSTPer";

    public static final String strCreateNewBranchAsCompany="sqlspQ_CreateNewBranchAsCompany";
    public static final String strExecuteGrid="storeExecuteGrid";
    public static final String strExecuteRow="storeExecuteRow";
    public static final String strtrExecuteData="storetrExecuteData";
    public static final String strBuyNow="storeA_BuyNow";
    public static final String strCheckVoucherNoValid="storeCheckVoucherNoValid";
    public static final String strFundReceive="sqlspA_FundReceive";
    public static final String strSaveTruck="storeTruckMaster";
    public static final String strnvoiceList="sqlspA_InvoiceList";
    public static final String strReportSetup="sqlspA_ReportSetup";
    public static final String strFyrmst="sqlspA_Fyrmst";

    /**
     * These paths are worked out once, when the class is initialised, from the external storage
     * root at that moment.
     */
    public static final String strDBPATH = Environment.getExternalStorageDirectory()+"/eCount/DATABASE";
    public static final String strDBPATH2 = Environment.getExternalStorageDirectory()+"/eCount/.Temp";
    public static final String strInternalDBPath = Environment.getExternalStorageDirectory()+"/eCount/DATABASE/.Intenal";
    public static final String strStandaloneVersionCode = "111";
    public static String mainFolderName = "eCountTransport";
    /**
     * This value is fixed at class initialisation, so a later change to the non-final
     * mainFolderName does not affect it, while getRootPath, getPrintPath and the image folders
     * read mainFolderName afresh on each call.
     */
    public static final String RootPrintPathOnlyName = "Download/"+mainFolderName;

    /**
     * Tries, in order: external storage root plus mainFolderName; then, above SDK 28, the app's
     * Downloads folder; then the cache dir; then the external
     * cache dir. The chosen path gets mainFolderName appended. Returns "" if none is available.
     */
    public static String getRootPath(Context context){
        String RootPath = "";
        File localFile = null;

        try {
            RootPath = "" + Environment.getExternalStorageDirectory().getAbsolutePath();

            RootPath = RootPath +"/"+ mainFolderName;
            File rootDir = new File(RootPath);
            // A folder that did not exist yet is accepted without the test-file check. The return
            // value of mkdirs is not checked here, but the exists check below rejects a folder
            // that was not created.
            if (!rootDir.exists()) {
                rootDir.mkdirs();
                localFile = rootDir;
            } else {
                String filename = rootDir.getAbsolutePath() + "/test.txt";
                File myFile = new File(filename);
                // If createNewFile throws, for example when writing is denied, the outer catch
                // leaves localFile null and control moves on to the fallback locations.
                myFile.createNewFile();

                // the folder is only used if a file in it can be opened
                try {
                    if (myFile.exists()) {
                        new FileInputStream(myFile).close();
                    }
                    localFile = rootDir;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (localFile != null && localFile.exists()) {
                // This RootPath already ends with mainFolderName, so this early return and the
                // fallback path both end with the same folder name.
                return RootPath;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return RootPath;
        }


        try {
            // other cache dir
            if (Build.VERSION.SDK_INT <= 28) {
                // At SDK 28 or lower the app's Downloads folder is skipped and the method goes
                // straight to the cache directories.
                RootPath = "";
            }else {
                File f = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (f != null) {
                    RootPath = "" + f.getAbsolutePath();
                }else {
                    RootPath = "";
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        try {
            // The comparison with "null" catches a path built from the text "null", since every
            // path here is built by string concatenation.
            if (RootPath.equals("") || RootPath.toLowerCase().equals("null")) {
                File f = context.getCacheDir();
                if (f != null) {
                    RootPath = "" + f.getAbsolutePath();
                }
            }

            // The external cache is tried only when the internal cache directory gave no path.
            if (RootPath.equals("") || RootPath.toLowerCase().equals("null")) {
                File f = context.getExternalCacheDir();
                if (f != null) {
                    RootPath = "" + f.getAbsolutePath();
                }
            }


            if (RootPath.equals("") || RootPath.toLowerCase().equals("null")) {
                // When no location is available, RootPath is returned as "" and no folder is
                // created.
                return RootPath;
            }
            RootPath = RootPath +"/"+ mainFolderName;
            File f = new File(RootPath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return RootPath;
    }

    /**
     * Appends "/.Image" and creates the folder on demand. The leading dot hides the folder from
     * default listings on Unix-like file systems. When getRootPath yields "", that value is
     * returned unchanged, so callers then build paths from ImagePath alone.
     */
    public static String getImageHidePath(Context context){
        String RootPath = getRootPath(context);
        if (!RootPath.equals("") && !RootPath.toLowerCase().equals("null")) {
            RootPath = RootPath+"/.Image";
            File f = new File(RootPath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return RootPath;
    }

    /**
     * Same as getImageHidePath but uses a visible "Image" folder. Each call goes through
     * getRootPath again, including its test-file check.
     */
    public static String getImagePath(Context context){
        String RootPath = getRootPath(context);
        if (!RootPath.equals("") && !RootPath.toLowerCase().equals("null")) {
            RootPath = RootPath+"/Image";
            File f = new File(RootPath);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return RootPath;
    }

    public static String getPrintPath(Context context){
        // The print folder ignores getRootPath and always sits in the public Downloads directory,
        // created on first use.
        String PrintPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + mainFolderName;
        File f = new File(PrintPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        return PrintPath;
    }

    public static String addReport(String userName, String code, String dataCenter){
        // Values are URL-encoded. For example, user "A B" is sent as "A%20B".
        return "http://m.ledgerbooks.example/App.ashx?page=appreport&Username=" + encodeParam(userName) + "&Code=" + encodeParam(code) + "&DCenter=" + encodeParam(dataCenter);
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns a null value into the text "null". URLEncoder writes spaces as
            // "+" and encodes a literal "+" as "%2B" before the replace runs, so the replace
            // affects only spaces. UTF-8 is a standard charset, so the catch is only a fallback
            // that returns the raw value.
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    //*************Calculator***************//

    public static double calculate(String equation,ArrayList<AppCompatEditText> EditText_Array)
    {
        // Pads each parenthesis and each + - / * % with spaces and removes every # and @, so
        // "#qty#*(rate+2)" becomes "qty * ( rate + 2 )", with extra spaces that the split below
        // absorbs.
        String spacedEquation = equation.replaceAll("\\)", " ) ").replaceAll("\\(", " ( ").replaceAll("\\+", " + ").replaceAll("-", " - ").replaceAll("/", " / ").replaceAll("\\*", " * ").replaceAll("%", " % ").replaceAll("#", "").replaceAll("@", "");
        Log.e("equation", "-" + spacedEquation);

        // A leading space produces an empty first token, and the check below skips it.
        String[] tokens = spacedEquation.split("\\s+");
        String built="";
        int tokenCount = tokens.length;

        for(int t = 0; t < tokenCount; ++t) {
            String token = "" + tokens[t];
            // Any token that contains "null", in any letter case, is dropped from the formula
            // altogether.
            if (!token.equals("") && !token.equals(" ") && !token.toLowerCase().contains("null")) {
                String value = "";
                // a token without operators may be the tag of an input field; use its value
                if (!token.contains("+") && !token.contains("-") && !token.contains("*") && !token.contains("/") && !token.contains(")") && !token.contains("(")) {
                    for(int i=0;i<EditText_Array.size();i++)
                    {
                        // The first field whose tag equals the token supplies its value, and later
                        // fields with the same tag are ignored.
                        if (EditText_Array.get(i).getTag().toString().equals(token)) {
                            value = "" + EditText_Array.get(i).getText().toString();
                            if (value.equals("") || value.toLowerCase().equals("null")) {
                                value = "0";
                            }
                            break;
                        }
                    }
                }

                // A token with no matching field, such as a number, an operator or an unknown
                // name, is appended unchanged. For example, with fields tagged qty="3" and
                // rate="", "qty*rate+1" builds "3*0+1", which evaluates to 1.0.
                if (value.equals("")) {
                    token = built + token;
                } else {
                    token = built + value;
                }

                built = token;
            }
        }

        // Spaces are removed so that exp4j receives a compact expression such as "3*0+1".
        String finalEquation = built.replaceAll(" ", "");
        Log.e("finalEqation", "-" + finalEquation);
        double result = 0.0D;

        try {
            // An empty formula, or one that fails to build or evaluate (for example "3*price" when
            // no field is tagged "price"), leaves result at 0.0. The exception is only printed, so
            // callers cannot tell this case from a real result of 0.
            if (!finalEquation.equals("") && !finalEquation.toLowerCase().equals("null")) {
                result = new ExpressionBuilder(finalEquation).build().evaluate();
                Log.e("result", "-" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("result", "-=========================");
        return result;
    }

}
