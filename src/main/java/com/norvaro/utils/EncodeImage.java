/*
 * Turns an image file into a downscaled bitmap and then into Base64 JPEG text, and turns such text
 * back into a bitmap. ShrinkBitmap decodes the file and scales it so its longer side has the given
 * length. Encode then calls getEncoded at quality 100, 90, 80 and so on down to 10, and stops at
 * the first non-empty result. getEncoded only produces text when the bitmap's in-memory size, as
 * measured by byteSizeOf, is at most 6,000,000 bytes or the quality is 40 or lower.
 */
package com.norvaro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class EncodeImage {

    /**
     * Uses the most exact size the running API level offers: getAllocationByteCount on KitKat and
     * later, which can exceed the pixel data of a reused bitmap, then getByteCount, and otherwise
     * row bytes times height.
     */
    public static int byteSizeOf(Bitmap bitmap) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Runs the same shrink-and-encode loop as Encode but returns the shrunken bitmap instead of
     * the text, or null when the file could not be decoded.
     */
    public static Bitmap getBitmap(Context mContext, String Path) {
        Bitmap myBitmap = null;

        myBitmap = EncodeImage.ShrinkBitmap(Path, 1000);

        Log.e("Encode Path", "-" + Path);
        File imgFile = new File(Path);
        String EncodeBase64 = "";
        // j starts at 110 so the first pass subtracts down to quality 100; the ten passes try 100,
        // 90, and so on down to 10.
        int j = 110;
        for (int i = 0; i < 10; i++) {
            j = j - 10;
            EncodeBase64 = getEncoded(myBitmap, j);
            if (EncodeBase64.equals("") || EncodeBase64.toLowerCase().equals("null")) {
                continue;
            } else {
                break;
            }
        }
        return myBitmap;
    }

    /**
     * Compresses to JPEG at Quality (0 to 100) into memory and Base64-encodes the bytes. A null
     * bitmap makes compress throw, which is only logged, and it also makes CanEncode false, so the
     * result is empty text.
     */
    public static String getEncoded(Bitmap myBitmap, int Quality) {
        String EncodedData = "";
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            myBitmap.compress(Bitmap.CompressFormat.JPEG, Quality, stream);
        } catch (Exception e) {
            Log.e("Error 1 ", e.toString());
        }
        // Large bitmaps are only encoded once the quality has dropped to 40 or below
        boolean CanEncode = myBitmap != null && (Quality <= 40 || EncodeImage.byteSizeOf(myBitmap) <= 6000000);
        // byteSizeOf measures the decoded bitmap, not the JPEG, so it does not shrink as quality
        // drops. A bitmap over the limit fails at every quality from 100 down to 50 and first
        // succeeds at 40.
        if (CanEncode) {
            try {

                EncodedData = Base64.encodeBytes(stream.toByteArray());

            } catch (Exception e) {
                Log.e("Error 1 ", e.toString());
            }
        }
        return EncodedData;
    }

    /**
     * Returns empty text when the file cannot be decoded, because every pass then gets empty text
     * from getEncoded.
     */
    public static String Encode(Context mContext, String Path) {
        Bitmap myBitmap = null;
        myBitmap = EncodeImage.ShrinkBitmap(Path, 1000);

        Log.e("Encode Path", "-" + Path);
        String EncodeBase64 = "";
        int j = 110;
        for (int i = 0; i < 10; i++) {
            j = j - 10;
            EncodeBase64 = getEncoded(myBitmap, j);
            if (EncodeBase64.equals("") || EncodeBase64.toLowerCase().equals("null")) {
                continue;
            } else {
                break;
            }
        }
        return EncodeBase64;
    }

    /**
     * If Base64.decode throws IOException, the empty array is kept and BitmapFactory returns null
     * for it; bytes that are not a valid image also give null.
     */
    public static Bitmap decodeBase64(String strBase64) {

        byte[] imageAsBytes = new byte[0];

        try {

            imageAsBytes = Base64.decode(strBase64);

        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap Bit = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

        return Bit;

    }

    /**
     * Keeps the aspect ratio and makes the longer side exactly maxl, so small images are enlarged
     * too. For example, 4000x3000 with maxl 1000 gives a ratio of 1.333 and a result of 1000x750.
     * A square image takes the else branch and becomes maxl x maxl.
     */
    public static Bitmap ShrinkBitmap(String file, int maxl) {

        Bitmap myBitmap = BitmapFactory.decodeFile(file);
        if (myBitmap == null) {
            return null;
        }

        int wdk, hig;
        wdk = myBitmap.getWidth();
        hig = myBitmap.getHeight();
        float ratio = (float) wdk / hig;
        if (ratio > 1) {
            wdk = maxl;
            hig = (int) (maxl / ratio);
        } else {
            hig = maxl;
            wdk = (int) (maxl * ratio);
        }

        myBitmap = Bitmap.createScaledBitmap(myBitmap, wdk, hig, true);

        return myBitmap;
    }
}
