/*
 * Shows a two-choice dialog, built in code, for getting an image from the gallery or the camera.
 * The results reach the host activity's onActivityResult under the GALLERY or CAMERA request code.
 * Choosing the camera creates an empty JPEG in the public Pictures directory, stores its path in
 * the static sPath and asks the camera app to write there; saveImage() later returns that path.
 * saveImage with a bitmap separately writes a full-quality JPEG into the folder from
 * URLString.getImageHidePath and returns its path.
 */
package com.norvaro.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyImagePicker extends Dialog {
    /**
     * Static, so each new picker replaces it and it outlives the dialog; the click handlers start
     * activities from it.
     */
    public static Activity activity;
    public Context context;
    /**
     * Request codes passed to startActivityForResult; the host must compare the result's request
     * code against these values.
     */
    public static int CAMERA = 963;
    public static int GALLERY = 369;
    /**
     * Path of the file handed to the latest camera request. It is empty until the first camera
     * choice and stays set even if the capture is cancelled.
     */
    public static String sPath = "";
    /**
     * Drawable resource ids for the two choices; addType shows no icon for a negative id.
     */
    int imgCamera = 0, imgGallery = 0;

    public MyImagePicker(Activity brand_form, int camera, int gallery) {
        super(brand_form);
        activity = brand_form;
        context = activity.getApplicationContext();
        imgCamera = camera;
        imgGallery = gallery;
    }

    /**
     * The transparent window background lets the dim overlay built in onCreate show through.
     * Tapping outside the dialog or pressing back cancels it.
     */
    public static void Pick(Activity form, int camera, int gallery) {
        MyImagePicker dialog = new MyImagePicker(form, camera, gallery);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout LayoutMainBackground = new LinearLayout(context);
        LayoutMainBackground.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutMainBackground.setOrientation(LinearLayout.VERTICAL);
        LayoutMainBackground.setGravity(Gravity.CENTER);
        // The full-screen layer is black at 0x99 alpha, about 60 percent, and dismisses the dialog
        // when tapped.
        LayoutMainBackground.setBackgroundColor(Color.parseColor("#99000000"));
        LayoutMainBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout background = new LinearLayout(context);
        background.setLayoutParams(new LinearLayout.LayoutParams(getDPToPX(context, 300), getDPToPX(context, 200)));
        background.setBackground(curv());
        background.setOrientation(LinearLayout.HORIZONTAL);
        background.setGravity(Gravity.CENTER);
        // This empty listener consumes taps on the white card, so they do not reach the outer
        // layer and dismiss the dialog.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        LinearLayout Gallery = addType(imgGallery, "Gallery");
        Gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on external image content returns the chosen image's Uri as the data
                // of the result Intent.
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(galleryIntent, GALLERY);
                dismiss();
            }
        });
        background.addView(Gallery);

        LinearLayout space = new LinearLayout(context);
        space.setLayoutParams(new LinearLayout.LayoutParams(getDPToPX(context, 30), getDPToPX(context, 30)));
        background.addView(space);

        LinearLayout Camera = addType(imgCamera, "Camera");
        Camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the camera before dismissing, using the static activity rather than the
                // dialog.
                dispatchTakePictureIntent();
                dismiss();
            }
        });
        background.addView(Camera);

        LayoutMainBackground.addView(background);
        setContentView(LayoutMainBackground);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void dispatchTakePictureIntent() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.d("Error image file", "CAM");
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Set before launch because the camera writes into this file and does not return
                // its path.
                sPath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                Uri.fromFile(photoFile);
                activity.startActivityForResult(takePictureIntent, CAMERA);
            }
        }
    }

    /**
     * createTempFile puts a unique number between the prefix and the suffix, so two captures in
     * the same second still get distinct names. It throws IOException if the file cannot be
     * created in that directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        String mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Builds one 120 by 150 dp column with an 80 dp icon above the label; the caller attaches the
     * click listener.
     */
    public LinearLayout addType(int image, String Name) {
        LinearLayout Main = new LinearLayout(context);
        Main.setLayoutParams(new LinearLayout.LayoutParams(getDPToPX(context, 120), getDPToPX(context, 150)));
        Main.setOrientation(LinearLayout.VERTICAL);
        Main.setGravity(Gravity.CENTER);

        ImageView img = new ImageView(context);
        img.setFocusableInTouchMode(false);
        img.setLayoutParams(new LinearLayout.LayoutParams(getDPToPX(context, 80), getDPToPX(context, 80)));
        if (image >= 0) {
            img.setImageResource(image);
        }
        img.setAdjustViewBounds(true);
        Main.addView(img);

        TextView txt = new TextView(context);
        txt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        txt.setFocusableInTouchMode(false);
        txt.setText(Name);
        txt.setTextSize(20f);
        txt.setTextColor(Color.BLACK);
        Main.addView(txt);
        return Main;
    }

    /**
     * White fill with a corner radius of 10; GradientDrawable takes this radius in pixels, not dp.
     */
    public GradientDrawable curv() {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(10);
        gd.setStroke(0, Color.WHITE);
        return gd;
    }

    /**
     * For example, 300 dp at a density of 2.0 gives 600 px; the cast drops any fraction.
     */
    static public int getDPToPX(Context context, int iDP) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, iDP, context.getResources().getDisplayMetrics());
    }

    public static String saveImage() {
        return sPath;
    }

    /**
     * Compresses the whole bitmap into memory first, then names the file after the current epoch
     * milliseconds, so an existing file with that name is deleted and replaced. Returns empty text
     * if an IOException occurs, including when the folder could not be created.
     */
    public static String saveImage(Context mContext, Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File wallpaperDirectory = new File(URLString.getImageHidePath(mContext));
        // have the object build the directory structure, if needed.
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        try {
            Date date = new Date();
            long unixTime = date.getTime();

            File f = new File(wallpaperDirectory, unixTime + ".jpg");
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            return f.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }


}
