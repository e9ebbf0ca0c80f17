/*
 * Saves a Bitmap as an image file under URLString.getImageHidePath, creating any missing
 * directories first. It writes PNG or JPEG depending on the file name's extension and returns true
 * on success; it returns false after logging a file or IO error.
 */
package com.norvaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreImageFromBitmap1 {
    public static boolean storeImage(Context context, Bitmap imageData, String ImageFileName) {
        // The name is joined to the hidden folder with no separator and then split at the last
        // "/", so "/u/1.jpg" gives the directory <hidePath>/u and the file name 1.jpg.
        ImageFileName=URLString.getImageHidePath(context)+ImageFileName;
        int index = ImageFileName.lastIndexOf("/");
        String directoryPath = ImageFileName.substring(0, index);
        String fileName = ImageFileName.substring(index+1, ImageFileName.length());
        // The file name must contain a dot. Without one, lastIndexOf returns -1 and substring
        // throws an exception that the catch blocks below do not handle.
        String Ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());

        File pictureFileDir=new File(directoryPath);
        if (!pictureFileDir.exists()) {
            pictureFileDir.mkdirs();
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            String fullImagePath = pictureFileDir.toString() + "/" + fileName;
            fos = new FileOutputStream(fullImagePath);
            bos = new BufferedOutputStream(fos);
            // Only an exact lowercase ".png" selects PNG, so ".PNG", ".jpg" or any other extension
            // is written as JPEG at quality 100.
            if (!Ext.equals(".png")) {
                imageData.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            }else {
                imageData.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
            bos.flush();
            bos.close();
            return true;
        } catch (FileNotFoundException e) {
            Log.e("Error", e.toString());
            return false;
        }catch (IOException e) {
            Log.e("Error", e.toString());
            return false;
        }finally {
            // On success bos.close has already closed fos. This close matters when an exception
            // skipped bos.close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("Error", e.toString());
                }
            }
        }
    }
}
