/*
 * Captures a handwritten signature, saves it as a JPEG and hands the file path back to the calling
 * activity. The drawing surface is a SignCanvas that aadView places inside laySign. Clear swaps in
 * a fresh canvas. Done renders laySign to a bitmap with loadBitmapFromView, writes it to a fixed
 * file and finishes with the path as a result. The back arrow finishes with no result.
 */
package com.norvaro.transport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.GetResources;
import com.norvaro.utils.URLString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Sign_Activity  extends AppCompatActivity {
    LinearLayout laySign,layClear,layDone;
    SignCanvas signView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_activity);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Write Sign");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layDone = findViewById(R.id.layDone);
        layClear = findViewById(R.id.layClear);
        laySign = findViewById(R.id.laySign);
        layClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing builds a new SignCanvas rather than erasing the old one, so any strokes
                // the old canvas held go away with it.
                aadView();
            }
        });
        layDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mview) {
                laySign.setDrawingCacheEnabled(true);
                Bitmap b = loadBitmapFromView(laySign);
                laySign.setDrawingCacheEnabled(false);
                //Write File
                File file = new File (URLString.getImageHidePath(getApplicationContext()) + File.separator +"sign" + ".jpg");
                if (file.exists ())
                    file.delete();
                // try-with-resources closes the stream. On an IOException the activity finishes
                // with RESULT_CANCELED and no "path" extra.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                Log.e("Path","-"+file.getAbsolutePath().toString());
                Intent returnIntent = new Intent();
                // The caller reads the absolute file path from the "path" extra when the result is
                // RESULT_OK.
                returnIntent.putExtra("path",file.getAbsolutePath().toString());
                setResult(RESULT_OK,returnIntent);
                finish();
            }
    });
        // A canvas must be in place from the start, or laySign would have nothing to render when
        // Done is pressed first.
        aadView();
    }
    /**
     * Measures the view to exactly the screen size, not its laid-out size. For example, a
     * 1080x1920 display gives a 1080x1920 ARGB_8888 bitmap. It then lays the view out at the
     * origin and draws it onto that bitmap.
     */
    public Bitmap loadBitmapFromView(View v) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        v.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels,
                View.MeasureSpec.EXACTLY), View.MeasureSpec
                .makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(),
                v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
    public void aadView() {
        // Removing all children first keeps exactly one SignCanvas in laySign. The white
        // background fills the area behind the strokes in the saved image.
        laySign.removeAllViews();
        signView = new SignCanvas(this);
        signView.setBackgroundColor(GetResources.getColor(getApplicationContext(),R.color.clr_White));
        signView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        laySign.addView(signView);
    }
}
