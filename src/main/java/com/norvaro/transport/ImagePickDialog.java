/*
 * A dialog that lets the user choose gallery, camera, signature or cancel for the owning activity.
 * Each choice except cancel calls startActivityForResult on that activity with the caller's
 * requestCode and then dismisses the dialog. The gallery and camera choices open the same
 * PickImageActivity and differ only in the static isGallery flag, which is set before the launch.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImagePickDialog extends Dialog {
    public Activity activity;
    /**
     * Static, so every instance shares it and the last gallery or camera choice wins.
     */
    public static boolean isGallery = true;

    LinearLayout layGallery, layCamera, laySign, layCancel;
    TextView txtDTitle;

    /**
     * Overwritten by the constructor. The result comes back to the activity's onActivityResult
     * under this code.
     */
    int requestCode = 1;

    public ImagePickDialog(Activity a, int requestCode) {
        super(a, R.style.MYDIALOG);
        this.activity = a;
        this.requestCode = requestCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_pick_dialog);

        layGallery = findViewById(R.id.layGallery);
        layCamera = findViewById(R.id.layCamera);
        laySign = findViewById(R.id.laySign);
        layCancel = findViewById(R.id.layCancel);

        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        laySign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Sign_Activity.class);
                // The result is delivered to the activity rather than the dialog, so the dialog
                // can dismiss right after launching.
                activity.startActivityForResult(intent, requestCode);
                dismiss();
            }
        });

        layGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag is the only thing that separates the gallery launch from the camera
                // launch below.
                isGallery = true;
                Intent intent = new Intent(activity, PickImageActivity.class);
                activity.startActivityForResult(intent, requestCode);
                dismiss();
            }
        });

        layCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isGallery = false;
                Intent intent = new Intent(activity, PickImageActivity.class);
                activity.startActivityForResult(intent, requestCode);
                dismiss();
            }
        });
    }


}
