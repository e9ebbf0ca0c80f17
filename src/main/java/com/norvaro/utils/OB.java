/*
 * Wraps a column name and its value as a JSON object with the keys ColumnName and ColumnData, for
 * example {"ColumnName":"T","ColumnData":"V"}, and returns empty text if building it fails.
 */
package com.norvaro.utils;

import org.json.JSONObject;

public class OB {
    public static String SetData(String Table, String Value){
        JSONObject data=new JSONObject();
        String Ob="";
        try{
            data.put("ColumnName",Table);
            data.put("ColumnData",Value);
            Ob = data.toString();
        }catch(Exception e){
        }
        return Ob;
    }
}
