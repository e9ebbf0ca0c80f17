/*
 * Loads an image into an ImageView with Picasso, choosing between a fallback drawable resource, a
 * copy stored in the hidden image folder, and a remote URL. Each String overload falls back to
 * resID when the path is empty, the text "null", or lacks ".jpg", ".jpeg" or ".png". Otherwise it
 * looks for the path under URLString.getImageHidePath and hands an existing file to the matching
 * File overload; if there is none, it loads the path as a URL. Round images pass 100 to
 * RoundedTransformation, curved ones pass 10, and plain ones use no transform or crop.
 */
package com.norvaro.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

public class SetImage {

    public static void setRoundImage(Context context, String ImagePath, ImageView imageview, int resID) {
        ImagePath = ImagePath.replaceAll("", "");
        // The extension test uses contains on the lower-cased path rather than a suffix check, so
        // "Photo.PNG" and "a.jpg?v" both count as images, while "avatar.gif" goes to the resID
        // fallback. ImagePath must not be null.
        if (ImagePath.equals("") || ImagePath.equals("null") || !(ImagePath.toLowerCase().contains(".jpg") || ImagePath.toLowerCase().contains(".jpeg") || ImagePath.toLowerCase().contains(".png"))) {
            Picasso.get().load(resID).transform(new RoundedTransformation(100, 0)).centerCrop().fit().into(imageview);
        } else {
            // No separator is added between the hidden folder and ImagePath, so a path such as
            // "/u/1.jpg" becomes <hidePath>/u/1.jpg.
            File file = new File(URLString.getImageHidePath(context) + ImagePath);
            if (file.exists()) {
                setRoundImage(context, file, imageview);
            } else {
                String MyURL = "" + ImagePath;
                // Only spaces are escaped, so "my pic.jpg" is requested as "my%20pic.jpg" and
                // other characters are sent unchanged.
                MyURL = MyURL.replaceAll(" ", "%20");
                Picasso.get().load(MyURL).transform(new RoundedTransformation(100, 0)).centerCrop().fit().into(imageview);
            }
        }
    }

    public static void setCurvImage(Context context, String ImagePath, ImageView imageview, int resID) {
        ImagePath = ImagePath.replaceAll("", "");

        if (ImagePath.equals("") || ImagePath.equals("null") || !(ImagePath.toLowerCase().contains(".jpg") || ImagePath.toLowerCase().contains(".jpeg") || ImagePath.toLowerCase().contains(".png"))) {
            Picasso.get().load(resID).transform(new RoundedTransformation(10, 0)).centerCrop().fit().into(imageview);
        } else {
            File file = new File(URLString.getImageHidePath(context) + ImagePath);
            if (file.exists()) {
                setCurvImage(context, file, imageview);
            } else {
                String MyURL = "" + ImagePath;
                MyURL = MyURL.replaceAll(" ", "%20");
                Picasso.get().load(MyURL).transform(new RoundedTransformation(10, 0)).centerCrop().fit().into(imageview);
            }
        }
    }

    public static void setImage(Context context, String ImagePath, ImageView imageview, int resID) {
        ImagePath = ImagePath.replaceAll("", "");
        if (ImagePath.equals("") || ImagePath.equals("null") || !(ImagePath.toLowerCase().contains(".jpg") || ImagePath.toLowerCase().contains(".jpeg") || ImagePath.toLowerCase().contains(".png"))) {
            // Unlike the round and curved variants, neither the fallback nor the URL gets fit or
            // centerCrop, so Picasso decodes the image at its own size.
            Picasso.get().load(resID).into(imageview);
        } else {
            File file = new File(URLString.getImageHidePath(context) + ImagePath);
            if (file.exists()) {
                setImage(context, file, imageview);
            } else {
                String MyURL = "" + ImagePath;
                MyURL = MyURL.replaceAll(" ", "%20");
                Picasso.get().load(MyURL).into(imageview);
            }
        }

    }

    /**
     * These overloads serve the cached-file branch, and each repeats the transform of its String
     * overload so that local and remote images look the same.
     */
    public static void setRoundImage(Context context, File file, ImageView imageview) {
        Picasso.get().load(file).transform(new RoundedTransformation(100, 0)).centerCrop().fit().into(imageview);
    }

    public static void setCurvImage(Context context, File file, ImageView imageview) {
        Picasso.get().load(file).transform(new RoundedTransformation(10, 0)).centerCrop().fit().into(imageview);
    }

    public static void setImage(Context context, File file, ImageView imageview) {
        Picasso.get().load(file).into(imageview);
    }

}
