package com.norvaro.transport;

public class DataCenterChange {
    /**
     * Matches the three known names in any case and returns their host; any other value comes back
     * unchanged. A null argument throws.
     */
    public static String change(String strDCentr){
        String strReturnValue=strDCentr;

        if(strDCentr.toLowerCase().equals("ecount"))
            strReturnValue="primary.example";
        else if(strDCentr.toLowerCase().equals("1and1"))
            strReturnValue="secondary.example";
        else if(strDCentr.toLowerCase().equals("epic"))
            strReturnValue="vendor.example";

        return strReturnValue;
    }



}
