/*
 * Maps the short names "ecount", "1and1" and "epic", in any case, to their host domains, so "EPIC"
 * gives "vendor.example"; any other value is returned unchanged.
 */
package com.norvaro.transport;

import java.util.Locale;

public class DataCenterChange {
    public static String change(String strDCentr){
        String strReturnValue=strDCentr;

        if(strDCentr.toLowerCase(Locale.ROOT).equals("ecount"))
            strReturnValue="primary.example";
        else if(strDCentr.toLowerCase(Locale.ROOT).equals("1and1"))
            strReturnValue="secondary.example";
        else if(strDCentr.toLowerCase(Locale.ROOT).equals("epic"))
            strReturnValue="vendor.example";

        return strReturnValue;
    }



}
