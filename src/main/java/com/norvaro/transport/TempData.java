/*
 * Holds app-wide static state shared between activities. It keeps a list of activities (StateList
 * adds itself on create), selection flags, several data maps, and four print fields that
 * setPrintData sets together. Log1 writes an error-level log line with the current date-time
 * appended.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.util.Log;

import com.norvaro.utils.ConvertDate;

import java.util.ArrayList;
import java.util.HashMap;

public class TempData {

    /**
     * Activities add themselves here; nothing in this class removes them.
     */
    public static ArrayList<Activity> Activity_Array = new ArrayList<>();
    public static String strLRTrack = "";

    public static boolean isBarcode = false;
    public static boolean isSelectParty = false;
    public static boolean isSelectTruck = false;
    public static boolean isSelectCity = false;
    public static boolean isSelectDriver = false;



    public static HashMap<String, String> mapEdit = new HashMap<>();
    public static HashMap<String, String> mapReport = new HashMap<>();
    public static HashMap<String, String> mapMenu = new HashMap<>();
    public static HashMap<String, String> mapProduct = new HashMap<>();
    public static HashMap<String, String> mapFund = new HashMap<>();

    public static String sPrintID = "";
    public static String sPrintPageName = "";
    public static String sPrintFileName = "";
    public static String sPrintVchID = "";

    public static void setPrintData(String PrintID, String PrintPageName, String PrintFileName, String PrintVchID){
        sPrintID = PrintID;
        sPrintPageName = PrintPageName;
        sPrintFileName = PrintFileName;
        sPrintVchID = PrintVchID;
    }

    public static void Log1(String sLog){
        Log.e("Log", sLog + " - " + ConvertDate.getCurrendDateTime2());
    }

}
