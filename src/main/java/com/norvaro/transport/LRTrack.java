/*
 * Looks up a lorry receipt (LR) by a typed, spoken or scanned number, loads its tracking details
 * from the service, and lets the user attach and save up to four images for it. A typed or spoken
 * number goes through gotoSearch to LRTrackListAsync. No match shows a toast, one match loads
 * directly, and several matches open LRListDialog so the user can pick one. Each of these routes,
 * and a barcode scan, sets sTID and runs LRTrackAsync, which clears the screen and fills it from
 * six service requests. Tapping an empty image slot goes through MyImagePicker to
 * onActivityResult, then pickImage and UploadImageAsync, which stores a server path for that slot.
 * SaveLRAsync sends sTID with all four slot paths and closes the screen when the reply reports
 * success. Each task is started through a call method that replaces the instance held in its
 * field, and UFOAsync names the image slots once at start-up.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.DoubleToString;
import com.norvaro.utils.EncodeImage;
import com.norvaro.utils.ExpandableHeightListView;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.ImageZoom_Dialog;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MyImagePicker;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class LRTrack extends AppCompatActivity {

    /**
     * Each field holds the latest instance of its task. The call methods replace it, and onDestroy
     * cancels whatever it holds, so none of them may be null once onCreate has run.
     */
    LRTrackAsync lrTrackAsync;
    LRTrackListAsync lrTrackListAsync;
    UploadImageAsync uploadImageAsync;
    SaveLRAsync saveLRAsync;
    UFOAsync ufoAsync;

    //EditText
    EditText edSearchLR;

    //ImageView
    ImageView imgSearch, img1, img2, img3, img4,imgMic,imgBarcode;

    //LinearLayout
    LinearLayout layImg1, layImg2, layImg3, layImg4,laySave;

    //TextView
    TextView txtTotalItem,txtTotalArticle,txtTotalWeight,txtIMGName1,txtIMGName2,txtIMGName3,txtIMGName4,
             txtStatus, txtFromName, txtToName, txtFromCity, txtTruckNumber, txtDriverName, txtHeadOffice, txtFreightBy, txtDelivery,
             txtTotalFreight, txtDiscount, txtDeliveryFreight, txtDeliveryType, txtToCity, txtDateLR, txtNoLR, txtBranchLR, txtUserLR, txtNoMemo1, txtDateMemo1, txtBranchMemo1, txtUserMemo1,
             txtNoReceive1, txtDateReceive1, txtBranchReceive1, txtUserReceive1, txtNoDelivery, txtDateDelivery, txtBranchDelivery, txtUserDelivery,
             txtNoMemo2, txtDateMemo2, txtBranchMemo2, txtUserMemo2,
             txtNoReceive2, txtDateReceive2, txtBranchReceive2, txtUserReceive2,
             txtNoMemo3, txtDateMemo3, txtBranchMemo3, txtUserMemo3,
             txtNoReceive3, txtDateReceive3, txtBranchReceive3, txtUserReceive3,
             txtBookingID,txtNoBill,txtBranchBill,txtDateBill,txtUserBill;
    LinearLayout layMemoReceive1,layMemoReceive2,layMemoReceive3;

    //Listview
    ExpandableHeightListView listView;

    /**
     * Must stay distinct from REQ_CODE_SPEECH_INPUT and the MyImagePicker codes, because
     * onActivityResult picks its branch by request code alone.
     */
    int RequestCodeBarcode = 12;
    /**
     * Rows of LRs matching the searched number. It is replaced with a new empty list at the start
     * of each list search and filled from the reply. LRListDialog reads it both for its adapter
     * and for the T_id of the tapped row.
     */
    ArrayList<HashMap<String, String>> LRListArray = new ArrayList<>();
    /**
     * Keys into the HashMap rows parsed from service replies. List rows give Key_T_id, pack rows
     * are rewritten under Key_Article, Key_Weight and Key_Qty, and field-setup rows give
     * Key_FieldTitle, Key_FieldType and Key_ColumnFor. The fields are public and static but not
     * final.
     */
    public static String Key_FieldTitle = "FieldTitle";
    public static String Key_FieldName = "FieldName";
    public static String Key_Position = "Position";
    public static String Key_FieldType = "FieldType";
    public static String Key_PreEquation = "PreEquation";
    public static String Key_T_id = "T_id";
    public static String Key_ColumnFor = "ColumnFor";
    public static String Key_LrNo = "LrNo";
    public static String Key_Article = "Article";
    public static String Key_Weight = "Weight";
    public static String Key_Qty = "Qty";
    public static String Key_PackName = "PackName";
    public static String Key_Description = "Description";
    public static String Key_CenterName1 = "CenterName";
    public static String Key_BranchName = "BranchName";
    public static String Key_FromCity = "FromCity";
    public static String Key_ToCity = "ToCity";
    public static String Key_LrDate = "LrDate";
    public static String Key_InvNo = "InvNo";
    public static String Key_LrStaus = "LrStaus";

    /**
     * Id of the LR on screen. It is set from a scanned barcode, the single list match, a tapped
     * dialog row or TempData in onCreate. LRTrackAsync and SaveLRAsync both send it, so a save
     * targets whichever LR was loaded last.
     */
    String sTID ="";

    /**
     * One progress dialog shared by the list search and the detail load, so a search that finds
     * one LR and then loads it shows a single dialog throughout.
     */
    ProgressDialog pd;
    /**
     * The pattern "##.##" keeps at most two fraction digits and drops trailing zeros. For example,
     * 5.5 prints as "5.5" and 4.0 as "4".
     */
    public static final DecimalFormat df = new DecimalFormat("##.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lrtrack);
        SetStatusBar.set(LRTrack.this,R.color.colorPrimaryDark);
        TempData.Activity_Array.add(LRTrack.this);
        MyAds.fullscreen(LRTrack.this,false);

        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);

        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        txtTitle.setText("LR Track");

        // Instances are created up front so that onDestroy and every call method can call
        // isCancelled on these fields before any task has run.
        lrTrackAsync = new LRTrackAsync();
        lrTrackListAsync = new LRTrackListAsync();
        uploadImageAsync = new UploadImageAsync();
        saveLRAsync = new SaveLRAsync();
        ufoAsync = new UFOAsync();

        imgSearch = findViewById(R.id.imgSearch);
        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);
        layImg1 = findViewById(R.id.layImg1);
        layImg2 = findViewById(R.id.layImg2);
        layImg3 = findViewById(R.id.layImg3);
        layImg4 = findViewById(R.id.layImg4);
        txtIMGName1 = findViewById(R.id.txtIMGName1);
        txtIMGName2 = findViewById(R.id.txtIMGName2);
        txtIMGName3 = findViewById(R.id.txtIMGName3);
        txtIMGName4 = findViewById(R.id.txtIMGName4);
        imgMic = findViewById(R.id.imgMic);
        edSearchLR = findViewById(R.id.edSearchLR);
        imgBarcode = findViewById(R.id.imgBarcode);
        laySave = findViewById(R.id.laySave);

        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoSearch();
            }
        });

        imgMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVoiceInput();
            }
        });

        // The search box is emptied first, so a previously typed number does not stay beside the
        // LR that the scan result loads.
        imgBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edSearchLR.setText("");
                Intent i = new Intent(LRTrack.this, BarcodeScaner.class);
                startActivityForResult(i, RequestCodeBarcode);
            }
        });

        // A slot with an empty path opens the camera/gallery picker and records which slot (1–4)
        // the result belongs to. A slot holding a path, from an upload or a loaded LR, opens
        // ImageZoom_Dialog with that path instead. clear() empties all four paths, so after a new
        // load only slots the server returned open the zoom. The other three slots follow the same
        // rule with their own path and number.
        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simg1Path.equals("")) {
                    mImageType = 1;
                    MyImagePicker.Pick(LRTrack.this, R.drawable.camera_icn, R.drawable.gallery_icn);
                }
                else{
                    ImageZoom_Dialog imageZoom_dialog = new ImageZoom_Dialog(LRTrack.this, simg1Path);
                    imageZoom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    imageZoom_dialog.setCanceledOnTouchOutside(false);
                    imageZoom_dialog.setCancelable(true);
                    imageZoom_dialog.show();
                }
            }
        });

        img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simg2Path.equals("")) {
                    mImageType = 2;
                    MyImagePicker.Pick(LRTrack.this, R.drawable.camera_icn, R.drawable.gallery_icn);
                }
                else{
                    ImageZoom_Dialog imageZoom_dialog = new ImageZoom_Dialog(LRTrack.this, simg2Path);
                    imageZoom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    imageZoom_dialog.setCanceledOnTouchOutside(false);
                    imageZoom_dialog.setCancelable(true);
                    imageZoom_dialog.show();
                }
            }
        });

        img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simg3Path.equals("")) {
                    mImageType = 3;
                    MyImagePicker.Pick(LRTrack.this, R.drawable.camera_icn, R.drawable.gallery_icn);
                }
                else{
                    ImageZoom_Dialog imageZoom_dialog = new ImageZoom_Dialog(LRTrack.this, simg3Path);
                    imageZoom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    imageZoom_dialog.setCanceledOnTouchOutside(false);
                    imageZoom_dialog.setCancelable(true);
                    imageZoom_dialog.show();
                }
            }
        });

        img4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (simg4Path.equals("")) {
                    mImageType = 4;
                    MyImagePicker.Pick(LRTrack.this, R.drawable.camera_icn, R.drawable.gallery_icn);
                }
                else{
                    ImageZoom_Dialog imageZoom_dialog = new ImageZoom_Dialog(LRTrack.this, simg4Path);
                    imageZoom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    imageZoom_dialog.setCanceledOnTouchOutside(false);
                    imageZoom_dialog.setCancelable(true);
                    imageZoom_dialog.show();
                }
            }
        });

        //Listview
        listView = findViewById(R.id.listView);
        listView.setExpanded(true);

        txtBookingID = findViewById(R.id.txtBookingID);
        // Hidden until a loaded main row carries a non-empty BookingRef.
        txtBookingID.setVisibility(View.GONE);
        txtStatus = findViewById(R.id.txtStatus);
        txtFromName = findViewById(R.id.txtFromName);
        txtFromCity = findViewById(R.id.txtFromCity);
        txtToName = findViewById(R.id.txtToName);
        txtToCity = findViewById(R.id.txtToCity);
        txtTruckNumber = findViewById(R.id.txtTruckNumber);
        txtDriverName = findViewById(R.id.txtDriverName);
        txtHeadOffice = findViewById(R.id.txtHeadOffice);
        txtFreightBy = findViewById(R.id.txtFreightBy);
        txtDelivery = findViewById(R.id.txtDelivery);
        txtTotalArticle = findViewById(R.id.txtTotalArticle);
        txtTotalWeight = findViewById(R.id.txtTotalWeight);
        txtTotalItem = findViewById(R.id.txtTotalItem);
        txtTotalFreight = findViewById(R.id.txtTotalFreight);
        txtDiscount = findViewById(R.id.txtDiscount);
        txtDeliveryFreight = findViewById(R.id.txtDeliveryFreight);
        txtDeliveryType = findViewById(R.id.txtDeliveryType);
        txtNoLR = findViewById(R.id.txtNoLR);
        txtDateLR = findViewById(R.id.txtDateLR);
        txtBranchLR = findViewById(R.id.txtBranchLR);
        txtUserLR = findViewById(R.id.txtUserLR);
        layMemoReceive1 = findViewById(R.id.layMemoReceive1);
        layMemoReceive2 = findViewById(R.id.layMemoReceive2);
        layMemoReceive3 = findViewById(R.id.layMemoReceive3);
        // Only the first memo/receive block starts out visible. LRTrackAsync later sets the
        // visibility of all three from the number of memo rows.
        layMemoReceive2.setVisibility(View.GONE);
        layMemoReceive3.setVisibility(View.GONE);
        txtNoMemo1 = findViewById(R.id.txtNoMemo1);
        txtDateMemo1 = findViewById(R.id.txtDateMemo1);
        txtBranchMemo1 = findViewById(R.id.txtBranchMemo1);
        txtUserMemo1 = findViewById(R.id.txtUserMemo1);
        txtNoReceive1 = findViewById(R.id.txtNoReceive1);
        txtDateReceive1 = findViewById(R.id.txtDateReceive1);
        txtBranchReceive1 = findViewById(R.id.txtBranchReceive1);
        txtUserReceive1 = findViewById(R.id.txtUserReceive1);
        txtNoMemo2 = findViewById(R.id.txtNoMemo2);
        txtDateMemo2 = findViewById(R.id.txtDateMemo2);
        txtBranchMemo2 = findViewById(R.id.txtBranchMemo2);
        txtUserMemo2 = findViewById(R.id.txtUserMemo2);
        txtNoReceive2 = findViewById(R.id.txtNoReceive2);
        txtDateReceive2 = findViewById(R.id.txtDateReceive2);
        txtBranchReceive2 = findViewById(R.id.txtBranchReceive2);
        txtUserReceive2 = findViewById(R.id.txtUserReceive2);
        txtNoMemo3 = findViewById(R.id.txtNoMemo3);
        txtDateMemo3 = findViewById(R.id.txtDateMemo3);
        txtBranchMemo3 = findViewById(R.id.txtBranchMemo3);
        txtUserMemo3 = findViewById(R.id.txtUserMemo3);
        txtNoReceive3 = findViewById(R.id.txtNoReceive3);
        txtDateReceive3 = findViewById(R.id.txtDateReceive3);
        txtBranchReceive3 = findViewById(R.id.txtBranchReceive3);
        txtUserReceive3 = findViewById(R.id.txtUserReceive3);
        txtNoDelivery = findViewById(R.id.txtNoDelivery);
        txtDateDelivery = findViewById(R.id.txtDateDelivery);
        txtBranchDelivery = findViewById(R.id.txtBranchDelivery);
        txtUserDelivery = findViewById(R.id.txtUserDelivery);
        txtNoBill = findViewById(R.id.txtNoBill);
        txtDateBill = findViewById(R.id.txtDateBill);
        txtBranchBill = findViewById(R.id.txtBranchBill);
        txtUserBill = findViewById(R.id.txtUserBill);

        edSearchLR.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Runs the search on key release of Enter or key code 84 and returns true so the
                // key is consumed. Other keys return false and reach the EditText normally.
                if(event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode==84)){
                    gotoSearch();
                    return true;
                }
                return false;
            }
        });

        laySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one slot must hold a server path. Paths are set only by a successful
                // upload or a loaded LR, so an image that was picked but failed to upload does not
                // count.
                if(simg1Path.equals("") &&
                        simg2Path.equals("") &&
                        simg3Path.equals("") &&
                        simg4Path.equals("")){
                    ToastMsg.mToastMsg(getApplicationContext(), "Please select an image", Toast.LENGTH_LONG);
                }
                else {
                    callSaveLR();
                }
            }
        });

        // The shared TempData.strLRTrack is read in two ways. Normally it is an LR number, which
        // goes into the search box and through the list search. When TempData.isBarcode is set, it
        // is taken directly as the LR id and then emptied, so it is not reused as a search text.
        if(!TempData.isBarcode){
            edSearchLR.setText(TempData.strLRTrack);
            gotoSearch();
        }
        else{
            sTID = TempData.strLRTrack;
            TempData.strLRTrack = "";
            callLRTrack();
        }

        // Slot labels are requested once per screen. UFOAsync only appends to
        // UFO_ExtraField_Array, so calling it again would add rows behind the first four.
        callUFO();

    }

    /**
     * Empty input only shows an error on the field and sends no request. Otherwise the text is
     * stored in TempData.strLRTrack, which LRTrackListAsync sends as LrNo and LRListDialog shows
     * as its title.
     */
    public void gotoSearch(){
        String sSearch = edSearchLR.getText().toString();
        if(!sSearch.equals("")) {
            TempData.strLRTrack = sSearch;
            callLRTrackList();
        }
        else{
            edSearchLR.requestFocus();
            edSearchLR.setError("Please Enter Your LR Number");
        }
    }

    /**
     * Request code that routes recognizer results to the speech branch of onActivityResult.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 111;

    /**
     * If no speech recognizer is installed, the mic tap shows a toast.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Hello, Speak Your LR Number");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException e) {
            ToastMsg.mToastMsg(getApplicationContext(), "Speech Input Not Supported On This Device", Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner's "barcode" extra is taken as the LR id directly, skipping the list search.
        if (requestCode == RequestCodeBarcode && resultCode == RESULT_OK) {

            sTID = data.getStringExtra("barcode");
            callLRTrack();

        }
        else if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == RESULT_OK) {
            // Repeats the result-code test and adds the null guard for data before the results
            // list is read.
            if (resultCode == RESULT_OK && null != data) {

                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the top recognition result is used. Prefixing "" turns a null first entry
                // into the text "null", which then fails to parse.
                String sSpeech = "" + result.get(0);
                // Spaces are removed so spoken digit groups join together. For example, "12 34"
                // becomes "1234" and parses to 1234. Words, a zero or a number too big for an int
                // leave iNum at 0, which empties the box. Leading zeros are lost, so "0012"
                // searches as "12".
                sSpeech = sSpeech.replaceAll(" ", "");
                int iNum = 0;
                try {
                    iNum = Integer.parseInt(sSpeech);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if(iNum>0) {
                    edSearchLR.setText(iNum + "");
                }
                else{
                    edSearchLR.setText("");
                }

                // An empty box here means the speech gave no positive number, so the user is asked
                // to repeat instead of searching.
                String s = edSearchLR.getText().toString();
                if(s.equals("")){
                    ToastMsg.mToastMsg(getApplicationContext(), "Please Speak LR Number Clearly.", Toast.LENGTH_LONG);
                }
                else{
                    gotoSearch();
                }
            }
        }
        else if (requestCode == MyImagePicker.GALLERY && resultCode == RESULT_OK) {
            // The gallery image is loaded as a Bitmap and saved through MyImagePicker.saveImage to
            // get a file path for pickImage. A failure to read it shows a toast and leaves the
            // slot unchanged.
            if (data != null) {
                Uri contentURI = data.getData();
                Bitmap bitmap = null;
                try {

                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), contentURI);
                    String path = MyImagePicker.saveImage(getApplicationContext(),bitmap);
                    pickImage(path);
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastMsg.mToastMsg(getApplicationContext(), "Unable to load the selected image", Toast.LENGTH_LONG);
                }
            }
        }
        else if (requestCode == MyImagePicker.CAMERA && resultCode == RESULT_OK) {

            // The camera result is taken from MyImagePicker.saveImage() without using the returned
            // Intent. Any exception shows the same toast as the gallery branch.
            try {

                String path = MyImagePicker.saveImage();
                pickImage(path);

            }  catch (Exception e) {
                e.printStackTrace();
                ToastMsg.mToastMsg(getApplicationContext(), "Unable to load the selected image", Toast.LENGTH_LONG);
            }
        }

    }

    /**
     * Slot (1–4) chosen by the last tap on an empty image; 0 before any pick. pickImage and
     * UploadImageAsync both read it to decide which slot's fields to fill.
     */
    int mImageType = 0;
    /**
     * Encoded form of each slot's picked image from EncodeImage.Encode. It is kept only as the
     * upload body for UploadImageAsync and is not sent by the save.
     */
    String simg1Encoded = "";
    String simg2Encoded = "";
    String simg3Encoded = "";
    String simg4Encoded = "";

    /**
     * Server path per slot; empty means the slot has no stored image. This value decides between
     * picker and zoom on tap, is checked before saving, and is sent as ImagePath1 to ImagePath4 by
     * SaveLRAsync.
     */
    String simg1Path = "";
    String simg2Path = "";
    String simg3Path = "";
    String simg4Path = "";
    /**
     * Encodes and previews the file in the slot chosen by mImageType, then always starts an
     * upload. The slot's path stays as it was until UploadImageAsync finishes, so it keeps opening
     * the picker while the upload runs.
     */
    public void pickImage(String sAttched){

        if(mImageType==1) {
            simg1Encoded = EncodeImage.Encode(getApplicationContext(), sAttched);
            img1.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sAttched));
        }
        else if(mImageType==2) {
            simg2Encoded = EncodeImage.Encode(getApplicationContext(), sAttched);
            img2.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sAttched));
        }
        else if(mImageType==3) {
            simg3Encoded = EncodeImage.Encode(getApplicationContext(), sAttched);
            img3.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sAttched));
        }
        else if(mImageType==4) {
            simg4Encoded = EncodeImage.Encode(getApplicationContext(), sAttched);
            img4.setImageBitmap(EncodeImage.getBitmap(getApplicationContext(), sAttched));
        }

        callUpdate();
    }

    /**
     * Cancels all five tasks so that none of their onPostExecute calls touch views after the
     * screen is gone, and dismisses their dialogs, which a cancelled task never dismisses.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (uploadImageAsync.proggressDialog != null && uploadImageAsync.proggressDialog.isShowing()) {
            uploadImageAsync.proggressDialog.dismiss();
        }
        if (saveLRAsync.proggressDialog != null && saveLRAsync.proggressDialog.isShowing()) {
            saveLRAsync.proggressDialog.dismiss();
        }
        if (!lrTrackAsync.isCancelled()) {
            lrTrackAsync.cancel(true);
        }
        if (!lrTrackListAsync.isCancelled()) {
            lrTrackListAsync.cancel(true);
        }
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        if (!saveLRAsync.isCancelled()) {
            saveLRAsync.cancel(true);
        }
        if (!ufoAsync.isCancelled()) {
            ufoAsync.cancel(true);
        }
    }

    /**
     * An AsyncTask instance can run only once, so each call method cancels the instance its field
     * holds and starts a fresh one through MyAsync.callAsync. Cancelling a task that already
     * finished has no effect.
     */
    public void callUFO() {
        if (!ufoAsync.isCancelled()) {
            ufoAsync.cancel(true);
        }
        ufoAsync = new UFOAsync();
        MyAsync.callAsync(ufoAsync);
    }

    /**
     * Loads the LR identified by sTID. Set sTID before calling.
     */
    public void callLRTrack() {
        if (!lrTrackAsync.isCancelled()) {
            lrTrackAsync.cancel(true);
        }
        lrTrackAsync = new LRTrackAsync();
        MyAsync.callAsync(lrTrackAsync);
    }

    /**
     * Searches by TempData.strLRTrack. gotoSearch sets it before calling.
     */
    public void callLRTrackList() {
        if (!lrTrackListAsync.isCancelled()) {
            lrTrackListAsync.cancel(true);
        }
        lrTrackListAsync = new LRTrackListAsync();
        MyAsync.callAsync(lrTrackListAsync);
    }

    /**
     * A dialog is created only when none is showing, so a second call during a running load reuses
     * the visible one rather than stacking another.
     */
    public void showProgress() {
        boolean isShow = false;
        if (pd != null) {
            isShow = pd.isShowing();
        }
        if (!isShow) {
            pd = new ProgressDialog(LRTrack.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
    }

    /**
     * pd is null until showProgress first runs. The resulting NullPointerException is caught, so
     * calling this before any load is harmless.
     */
    public void hideProgress() {
        try {
            if (pd.isShowing()) {
                pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties every LR field and image slot before a new load so no values from the previous LR stay on screen.
     */
    public void clear() {
        // Resetting the paths returns every slot's tap to the picker. Pending Picasso loads are
        // cancelled so an image from the previous LR cannot arrive after the placeholder is set.
        simg1Path = simg2Path = simg3Path = simg4Path = "";
        simg1Encoded = simg2Encoded = simg3Encoded = simg4Encoded = "";
        for (ImageView img : new ImageView[]{img1, img2, img3, img4}) {
            Picasso.get().cancelRequest(img);
            img.setImageResource(R.drawable.camera_icn);
        }

        // All three memo/receive blocks are hidden here, and LRTrackAsync shows one block per memo
        // row it receives.
        layMemoReceive1.setVisibility(View.GONE);
        layMemoReceive2.setVisibility(View.GONE);
        layMemoReceive3.setVisibility(View.GONE);

        txtStatus.setText("");
        txtFromName.setText("");
        txtToName.setText("");
        txtFromCity.setText("");
        txtToCity.setText("");
        txtTruckNumber.setText("");
        txtDriverName.setText("");
        txtHeadOffice.setText("");
        txtFreightBy.setText("");
        txtDelivery.setText("");
        txtTotalFreight.setText("");
        txtNoLR.setText("");
        txtDateLR.setText("");
        txtBranchLR.setText("");
        txtUserLR.setText("");
        // An adapter over a new empty list removes the previous LR's items. Pack rows are shown
        // later only if any arrive.
        LR_Item_list_Adapter adapter = new LR_Item_list_Adapter(LRTrack.this, new ArrayList<HashMap<String, String>>());
        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
        // Totals start at zero, and they keep these values when the LR has no pack rows.
        txtTotalItem.setText("Item: "+0);
        txtTotalArticle.setText("Article: "+0);
        txtTotalWeight.setText("Weight: "+0);
        txtNoDelivery.setText("");
        txtDateDelivery.setText("");
        txtBranchDelivery.setText("");
        txtUserDelivery.setText("");
        txtDiscount.setText("");
        txtDeliveryFreight.setText("");
        txtDeliveryType.setText("");
        txtNoMemo1.setText("");
        txtDateMemo1.setText("");
        txtBranchMemo1.setText("");
        txtUserMemo1.setText("");
        txtNoMemo2.setText("");
        txtDateMemo2.setText("");
        txtBranchMemo2.setText("");
        txtUserMemo2.setText("");
        txtNoMemo3.setText("");
        txtDateMemo3.setText("");
        txtBranchMemo3.setText("");
        txtUserMemo3.setText("");
        txtNoReceive1.setText("");
        txtDateReceive1.setText("");
        txtBranchReceive1.setText("");
        txtUserReceive1.setText("");
        txtNoReceive2.setText("");
        txtDateReceive2.setText("");
        txtBranchReceive2.setText("");
        txtUserReceive2.setText("");
        txtNoReceive3.setText("");
        txtDateReceive3.setText("");
        txtBranchReceive3.setText("");
        txtUserReceive3.setText("");
        txtNoBill.setText("");
        txtDateBill.setText("");
        txtBranchBill.setText("");
        txtUserBill.setText("");
    }


    /**
     * True from the start of an upload until its onPostExecute runs.
     */
    boolean isImageUploading = false;
    /**
     * Uploads the encoded image of the slot chosen by mImageType and stores the returned server
     * path as that slot's path. The result is written on the worker thread and checked in
     * onPostExecute.
     */
    private class UploadImageAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        /**
         * isS records whether the upload call returned without an exception. s keeps the path
         * returned for this upload so onPostExecute can judge it without knowing the slot.
         */
        boolean isS = false;
        String s = "";

        @Override
        protected void onPreExecute() {
            isImageUploading = true;
            // Replaces the StrictMode thread policy of the calling thread, the UI thread in
            // onPreExecute, with one that permits everything, on API levels above 9.
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            proggressDialog = new ProgressDialog(LRTrack.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Appending "" turns a null return from UploadImage into the text "null". That
                // value is stored in the slot path for a moment, until onPostExecute resets it to
                // empty.
                if(mImageType==1) {
                    simg1Path = GetDataFromSVC.UploadImage(getApplicationContext(), simg1Encoded) + "";
                    Log.e("Result UploadImage", " " + simg1Path);
                    s = simg1Path;
                }
                else if(mImageType==2) {
                    simg2Path = GetDataFromSVC.UploadImage(getApplicationContext(), simg2Encoded) + "";
                    Log.e("Result UploadImage", " " + simg2Path);
                    s = simg2Path;
                }
                else if(mImageType==3) {
                    simg3Path = GetDataFromSVC.UploadImage(getApplicationContext(), simg3Encoded) + "";
                    Log.e("Result UploadImage", " " + simg3Path);
                    s = simg3Path;
                }
                else if(mImageType==4) {
                    simg4Path = GetDataFromSVC.UploadImage(getApplicationContext(), simg4Encoded) + "";
                    Log.e("Result UploadImage", " " + simg4Path);
                    s = simg4Path;
                }

                // Reached only when no exception was thrown. A "null" or empty path still sets isS
                // to true.
                isS = true;

            } catch (Exception e) {
                e.printStackTrace();
                isS = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            isImageUploading = false;

            // Dismissed before the result check, so the dialog closes even when the upload failed.
            if (proggressDialog.isShowing()) {
                proggressDialog.dismiss();
            }
            try {

                // An empty result or "null" in any case counts as a failed upload. The slot path
                // is reset to empty so the slot can be picked again.
                if (s.equals("")  || s.toLowerCase().equals("null")) {
                    if (simg1Path.equalsIgnoreCase("null")) simg1Path = "";
                    if (simg2Path.equalsIgnoreCase("null")) simg2Path = "";
                    if (simg3Path.equalsIgnoreCase("null")) simg3Path = "";
                    if (simg4Path.equalsIgnoreCase("null")) simg4Path = "";
                    ToastMsg.mToastMsg(getApplicationContext(), "Error On Image Upload", Toast.LENGTH_LONG);
                }
            }
            catch(Exception e){e.printStackTrace();}

        }
    }

    /**
     * Sends the four slot paths for the LR in sTID to the save procedure. Any reply containing
     * "success" in any case closes the screen. Any other reply, or an exception, only dismisses
     * the dialog and leaves the screen open with no message.
     */
    private class SaveLRAsync extends AsyncTask<Void, Void, Void> {

        ProgressDialog proggressDialog;
        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (Build.VERSION.SDK_INT > 9) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            proggressDialog = new ProgressDialog(LRTrack.this);
            proggressDialog.setMessage("Image Uploading...");
            proggressDialog.setCanceledOnTouchOutside(false);
            proggressDialog.setCancelable(false);
            proggressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List para = new ArrayList<>();
                // Empty slot paths are sent as empty values, so all four ImagePath parameters are
                // always present.
                para.add(OB.SetData("T_id", sTID));

                // TFyrid is added only when the session reports one. Fyrid is always sent, and
                // every request in this class follows this pattern.
                if (MySession.isTFyrid(getApplicationContext())) {
                    para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                para.add(OB.SetData("ImagePath1", simg1Path));
                para.add(OB.SetData("ImagePath2", simg2Path));
                para.add(OB.SetData("ImagePath3", simg3Path));
                para.add(OB.SetData("ImagePath4", simg4Path));

                Log.e("Save Para", "-" + para.toString());

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "sqlspA_SaveLrTrack");
                Log.e("Result Save", "-" + Result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (proggressDialog.isShowing()) {
                    proggressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Result starts as "", so a request that threw leaves no "success" text and the screen
            // stays open.
            if(Result.toLowerCase().contains("success")){
                finish();
            }
        }
    }

    /**
     * Starts the upload for the slot just picked, cancelling any earlier upload still held in the
     * field.
     */
    public void callUpdate() {
        if (!uploadImageAsync.isCancelled()) {
            uploadImageAsync.cancel(true);
        }
        uploadImageAsync = new UploadImageAsync();
        MyAsync.callAsync(uploadImageAsync);
    }

    /**
     * Starts the save of the current slot paths for sTID.
     */
    public void callSaveLR() {
        if (!saveLRAsync.isCancelled()) {
            saveLRAsync.cancel(true);
        }
        saveLRAsync = new SaveLRAsync();
        MyAsync.callAsync(saveLRAsync);
    }

    /**
     * Loads one LR's details with six sequential calls to the same procedure, differing only in
     * Type. The first row of the main reply fills the header and images. Pack rows fill the item
     * list and totals, and memo, receive, delivery and bill rows fill their sections. Each request
     * has its own try, so a failed one leaves its array empty and the rest still run.
     */
    private class LRTrackAsync extends AsyncTask<Void, Void, Void> {

        /**
         * These start empty and are replaced only by a successful parse, so onPostExecute can loop
         * over each one without null checks.
         */
        ArrayList<HashMap<String, String>> mainArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> packArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> memoArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> memoreceiveArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> deliveryArray = new ArrayList<>();
        ArrayList<HashMap<String, String>> billArray = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing happens before the requests start, so a load that returns nothing leaves a
            // blank screen instead of the previous LR.
            clear();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                List para = new ArrayList<>();
                para.add(OB.SetData("Type", "main"));
                para.add(OB.SetData("T_id", sTID));
                para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                Log.e("main Para", "main Para-" + para.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "sqlspA_LRTrack");
                Log.e("main Result", "main Result-" + Result);
                try {
                    // If the reply cannot be parsed, mainArray stays empty and the header fields
                    // keep the blank values set by clear().
                    mainArray = GetJsonData.getData(Result, "ECOUNT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //packArray Data
            try {
                // Same parameters as the main request, with Type "pack". The memo, memoreceive,
                // delivery and bill blocks below differ only in Type and in the array they fill.
                List para = new ArrayList<>();
                para.add(OB.SetData("Type", "pack"));
                para.add(OB.SetData("T_id", sTID));
                para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                Log.e("pack Para", "-" + para.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "sqlspA_LRTrack");
                Log.e("Result_pack", "-" + Result);
                try {
                    packArray = GetJsonData.getData(Result, "ECOUNT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //memoArray Data
            try {
                List para = new ArrayList<>();
                para.add(OB.SetData("Type", "memo"));
                para.add(OB.SetData("T_id", sTID));
                para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                Log.e("memo Para", "-" + para.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "sqlspA_LRTrack");
                Log.e("Result_memo", "-" + Result);
                try {
                    memoArray = GetJsonData.getData(Result, "ECOUNT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //memoreceiveArray Data
            try {
                List para = new ArrayList<>();
                para.add(OB.SetData("Type", "memoreceive"));
                para.add(OB.SetData("T_id", sTID));
                para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                Log.e("memoreceive Para", "-" + para.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "sqlspA_LRTrack");
                Log.e("Result_memoreceive", "-" + Result);
                try {
                    memoreceiveArray = GetJsonData.getData(Result, "ECOUNT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //deliveryArray Data
            try {
                List para = new ArrayList<>();
                para.add(OB.SetData("Type", "delivery"));
                para.add(OB.SetData("T_id", sTID));
                para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                Log.e("main delivery", "-" + para.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "sqlspA_LRTrack");
                Log.e("Result_delivery", "-" + Result);
                try {
                    deliveryArray = GetJsonData.getData(Result, "ECOUNT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //billArray Data
            try {
                List para = new ArrayList<>();
                para.add(OB.SetData("Type", "bill"));
                para.add(OB.SetData("T_id", sTID));
                para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                Log.e("bill delivery", "-" + para.toString());
                String Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "sqlspA_LRTrack");
                Log.e("Result_bill", "-" + Result);
                try {
                    billArray = GetJsonData.getData(Result, "ECOUNT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {

            // Every main row is written to the same views, so with more than one row the last
            // one's values remain on screen.
            for (int i = 0; i < mainArray.size(); i++) {
                HashMap<String, String> map = mainArray.get(i);
                try {
                    // Prefixing "" turns a missing key into "null", which is treated like an empty
                    // value and keeps the booking line hidden.
                    String BookingRef = "" + map.get("BookingRef");
                    if (!BookingRef.equals("") && !BookingRef.toLowerCase().equals("null")) {
                        txtBookingID.setText("Booking ID: "+BookingRef);
                        txtBookingID.setVisibility(View.VISIBLE);
                    }
                    else{
                        txtBookingID.setVisibility(View.GONE);
                    }
                    txtStatus.setText("Status: " + map.get("LrStaus"));
                    txtFromName.setText(map.get("PartyAccountName"));
                    txtToName.setText(map.get("OppPartyAccountName"));
                    txtFromCity.setText(map.get("city"));
                    txtToCity.setText(map.get("Tocity"));
                    txtTruckNumber.setText(map.get("TruckNo"));
                    txtDriverName.setText(map.get("DriverName"));
                    txtHeadOffice.setText(map.get("CenterName"));
                    txtFreightBy.setText(map.get("FreightBy"));
                    txtDelivery.setText(map.get("Delivery"));
                    txtTotalFreight.setText(DoubleToString.convertTwo(map.get("TotalFreight")));
                    txtNoLR.setText(map.get("LrNo"));
                    txtDateLR.setText(ConvertDate.yyTOdd2(map.get("LrDate")));
                    txtBranchLR.setText(map.get("LrBranch"));
                    txtUserLR.setText(map.get("LrUserName"));

                    try {
                        // A non-empty path from the server becomes the slot's path, so tapping
                        // that slot opens the zoom view instead of the picker. Missing keys become
                        // "null" through the "" append and are skipped, leaving the slot empty.
                        String url = map.get("ImagePath1")+"";
                        if(!url.equals("") && !url.equals("null")) {
                            simg1Path = url;
                            url = "http://" + MySession.getAccessCode(getApplicationContext()) + "." + MySession.getDataCenter(getApplicationContext()) + url;
                            Picasso.get()
                                    .load(url)
                                    .placeholder(R.drawable.temp_image)
                                    .error(R.drawable.temp_image)
                                    .into(img1);

                            Log.e("sImage","-"+url);
                        }
                    }
                    catch(Exception e){e.printStackTrace();}

                    try {
                        String url = map.get("ImagePath2")+"";
                        if(!url.equals("") && !url.equals("null")) {
                            simg2Path = url;
                            url = "http://" + MySession.getAccessCode(getApplicationContext()) + "." + MySession.getDataCenter(getApplicationContext()) + url;
                            Picasso.get()
                                    .load(url)
                                    .placeholder(R.drawable.temp_image)
                                    .error(R.drawable.temp_image)
                                    .into(img2);

                            Log.e("sImage","-"+url);
                        }
                    }
                    catch(Exception e){e.printStackTrace();}

                    try {
                        String url = map.get("ImagePath3")+"";
                        if(!url.equals("") && !url.equals("null")) {
                            simg3Path = url;
                            url = "http://" + MySession.getAccessCode(getApplicationContext()) + "." + MySession.getDataCenter(getApplicationContext()) + url;
                            Picasso.get()
                                    .load(url)
                                    .placeholder(R.drawable.temp_image)
                                    .error(R.drawable.temp_image)
                                    .into(img3);

                            Log.e("sImage","-"+url);
                        }
                    }
                    catch(Exception e){e.printStackTrace();}

                    try {
                        String url = map.get("ImagePath4")+"";
                        if(!url.equals("") && !url.equals("null")) {
                            simg4Path = url;
                            url = "http://" + MySession.getAccessCode(getApplicationContext()) + "." + MySession.getDataCenter(getApplicationContext()) + url;
                            Picasso.get()
                                    .load(url)
                                    .placeholder(R.drawable.temp_image)
                                    .error(R.drawable.temp_image)
                                    .into(img4);

                            Log.e("sImage","-"+url);
                        }
                    }
                    catch(Exception e){e.printStackTrace();}

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Running sums over all pack rows, shown in the totals line once the loop ends.
            float total_articel = 0;
            float total_weight = 0;

            for (int i = 0; i < packArray.size(); i++) {

                HashMap<String, String> map = packArray.get(i);

                float iValue = 0;
                // A missing value becomes "null" and fails to parse, so it adds 0. For example,
                // articles "2" and "3.50" sum to 5.5 and print as "5.5".
                String sValue = "" + map.get(Key_Article);
                try {
                    iValue = Float.parseFloat(sValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                total_articel = total_articel + iValue;
                // Each row is rewritten with the df-formatted value, so the adapter shows "3.5"
                // rather than the raw "3.50" from the reply.
                map.put(Key_Article, LRTrack.df.format(iValue));

                iValue = 0;
                sValue = "" + map.get(Key_Weight);
                try {
                    iValue = Float.parseFloat(sValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                total_weight = total_weight + iValue;
                map.put(Key_Weight, LRTrack.df.format(iValue));

                iValue = 0;
                // Qty is reformatted like the others but not added to any total.
                sValue = "" + map.get(Key_Qty);
                try {
                    iValue = Float.parseFloat(sValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.put(Key_Qty, LRTrack.df.format(iValue));

                packArray.set(i,map);
            }

            // With no pack rows, the empty adapter and zero totals set by clear() stay in place.
            if(packArray.size()>0) {
                LR_Item_list_Adapter adapter = new LR_Item_list_Adapter(LRTrack.this, packArray);
                adapter.notifyDataSetChanged();
                listView.setAdapter(adapter);
                txtTotalItem.setText("Item: "+packArray.size());
                txtTotalArticle.setText("Article: "+LRTrack.df.format(total_articel));
                txtTotalWeight.setText("Weight: "+LRTrack.df.format(total_weight));
            }

            // Only one set of delivery views exists, so with several rows the last row's values
            // remain.
            for (int i = 0; i < deliveryArray.size(); i++) {
                HashMap<String, String> map = deliveryArray.get(i);
                try {
                    txtNoDelivery.setText(map.get("DeliveryNo"));
                    txtDateDelivery.setText(ConvertDate.yyTOdd2(map.get("DeliveryDate")));
                    try {
                        txtBranchDelivery.setText(map.get("DelBranch"));
                    }
                    catch(Exception e){e.printStackTrace();
                        txtBranchDelivery.setText("");
                    }
                    txtUserDelivery.setText(map.get("DeliveryUserName"));
                    txtDeliveryType.setText(map.get("DeliveryType"));
                    txtDiscount.setText(DoubleToString.convertTwo(map.get("Kasar")));
                    txtDeliveryFreight.setText(DoubleToString.convertTwo(map.get("DelFreight")));
                }
                catch(Exception e){e.printStackTrace();}
            }

            // All three blocks are hidden again, so their visibility depends only on this load's
            // memo count.
            layMemoReceive1.setVisibility(View.GONE);
            layMemoReceive2.setVisibility(View.GONE);
            layMemoReceive3.setVisibility(View.GONE);

            // Only the first three memo rows are shown, in blocks 1 to 3; any further rows are
            // ignored. Row i makes block i+1 visible.
            for (int i = 0; i < memoArray.size(); i++) {

                HashMap<String, String> map = memoArray.get(i);

                if(i==0) {

                    layMemoReceive1.setVisibility(View.VISIBLE);

                    txtNoMemo1.setText(map.get("MemoNo"));
                    txtDateMemo1.setText(ConvertDate.yyTOdd2(map.get("MemoDate")));
                    try {
                        txtBranchMemo1.setText(map.get("MemoBranch"));
                    }catch(Exception e){txtBranchMemo1.setText("");e.printStackTrace();}
                    txtUserMemo1.setText(map.get("MemoUserName"));

                }else if(i==1) {
                    layMemoReceive2.setVisibility(View.VISIBLE);
                    txtNoMemo2.setText(map.get("MemoNo"));
                    txtDateMemo2.setText(ConvertDate.yyTOdd2(map.get("MemoDate")));
                    try {
                        txtBranchMemo2.setText(map.get("MemoBranch"));
                    } catch (Exception e) {txtBranchMemo2.setText("");
                        e.printStackTrace();
                    }
                    txtUserMemo2.setText(map.get("MemoUserName"));
                }
                else if(i==2){
                    layMemoReceive3.setVisibility(View.VISIBLE);
                    txtNoMemo3.setText(map.get("MemoNo"));
                    txtDateMemo3.setText(ConvertDate.yyTOdd2(map.get("MemoDate")));
                    try {
                        txtBranchMemo3.setText(map.get("MemoBranch"));
                    }catch(Exception e){txtBranchMemo3.setText("");e.printStackTrace();}
                    txtUserMemo3.setText(map.get("MemoUserName"));
                }
            }

            // Receive rows fill the receive texts by index in the same way, up to three. They
            // never change block visibility, so a receive row without a matching memo row fills
            // texts in a block that stays hidden.
            for (int i = 0; i < memoreceiveArray.size(); i++) {
                HashMap<String, String> map = memoreceiveArray.get(i);
                if(i==0) {
                    txtNoReceive1.setText(map.get("ReceiveNo"));
                    txtDateReceive1.setText(ConvertDate.yyTOdd2(map.get("ReceiveDate")));
                    try {
                        txtBranchReceive1.setText(map.get("ToBranch"));
                    }catch(Exception e){e.printStackTrace();
                        txtBranchReceive1.setText("");
                    }
                    txtUserReceive1.setText(map.get("ReceivedUserName"));
                }
                else if(i==1) {
                    txtNoReceive2.setText(map.get("ReceiveNo"));
                    txtDateReceive2.setText(ConvertDate.yyTOdd2(map.get("ReceiveDate")));
                    try {
                        txtBranchReceive2.setText(map.get("ToBranch"));
                    } catch (Exception e) {e.printStackTrace();
                        txtBranchReceive2.setText("");
                    }
                    txtUserReceive2.setText(map.get("ReceivedUserName"));
                }
                else if(i==2){
                    txtNoReceive3.setText(map.get("ReceiveNo"));
                    txtDateReceive3.setText(ConvertDate.yyTOdd2(map.get("ReceiveDate")));
                    try {
                        txtBranchReceive3.setText(map.get("ToBranch"));
                    }catch(Exception e){e.printStackTrace();
                        txtBranchReceive3.setText("");
                    }
                    txtUserReceive3.setText(map.get("ReceivedUserName"));
                }

            }

            // Like delivery, the last bill row's values remain when there are several.
            for (int i = 0; i < billArray.size(); i++) {
                HashMap<String, String> map = billArray.get(i);
                try {
                    txtNoBill.setText(map.get("BillNo"));
                    txtDateBill.setText(ConvertDate.yyTOdd2(map.get("BillDate")));
                    txtBranchBill.setText(map.get("BillBranch"));
                    txtUserBill.setText(map.get("BillUserName"));
                }
                catch(Exception e){e.printStackTrace();}
            }

            // Hidden only after all sections are filled. This also closes the dialog left open by
            // LRTrackListAsync when it found exactly one match.
            hideProgress();

        }
    }

    /**
     * Dialog listing the LRListArray rows of a search with several matches. Tapping a row loads
     * that LR.
     */
    public class LRListDialog extends Dialog {

        public Context c;
        ListView listView;
        TextView txtDTitle;


        public LRListDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.lr_list_dialog);

            listView = findViewById(R.id.listView);
            txtDTitle = findViewById(R.id.txtDTitle);
            // Shows the searched number that gotoSearch stored in TempData.strLRTrack.
            txtDTitle.setText("LR No.: "+TempData.strLRTrack);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped row's T_id becomes the current LR. The dialog is dismissed before
                    // the load starts.
                    sTID = LRListArray.get(position).get(Key_T_id);
                    dismiss();
                    callLRTrack();
                }
            });
            LR_Track_List_Adapter adapter = new LR_Track_List_Adapter(LRTrack.this, LRListArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);

        }
    }

    /**
     * Asks the list procedure for LRs matching the typed number. Depending on how many rows
     * return, it shows a toast, loads the single match, or opens LRListDialog.
     */
    private class LRTrackListAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            // A fresh empty list, so an exception during the request or parse leaves zero rows and
            // ends in the "No LR Found." toast.
            LRListArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                List para = new ArrayList<>();
                // The number comes from TempData.strLRTrack, not directly from the search box, so
                // callers must store it there first.
                para.add(OB.SetData("LrNo", TempData.strLRTrack));
                para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                para.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                if (MySession.isTFyrid(getApplicationContext())) {
                    para.add(OB.SetData("TFyrid", MySession.getTFyrid(getApplicationContext())));
                }
                para.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));

                Log.e("LR Track List Para", "-" + para.toString());
                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "sqlspA_LRTrackList");
                LRListArray = GetJsonData.getData(Result, "ECOUNT");
                Log.e("LR Track List Result", "-" + Result);
            }
            catch(Exception e){e.printStackTrace();}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Progress is hidden before the chooser opens, because no load runs until the user
            // picks a row.
            if(LRListArray.size()>1){
                hideProgress();

                LRListDialog rcd = new LRListDialog(LRTrack.this);
                rcd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                rcd.setCanceledOnTouchOutside(true);
                rcd.setCancelable(true);
                rcd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                rcd.show();

            }
            else if(LRListArray.size()==1){
                // Progress is left showing on purpose. LRTrackAsync's showProgress finds it
                // visible and reuses it, and LRTrackAsync hides it when done.
                sTID = LRListArray.get(0).get(Key_T_id);
                callLRTrack();
            }
            else{

                hideProgress();
                ToastMsg.mToastMsg(getApplicationContext(), "No LR Found.", Toast.LENGTH_LONG);
            }

        }
    }

    /**
     * Fetches the field setup for page "lrentry" and keeps only the rows whose type is "image".
     * Their titles label the four image slots in the order received.
     */
    private class UFOAsync extends AsyncTask<Void, Void, Void> {

        String Result = "";
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                List para = new ArrayList<>();
                para.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                para.add(OB.SetData("PageName", "lrentry"));

                Result = GetDataFromSVC.GetData(getApplicationContext(), "ED", para.toString(), "sqlspA_GetUFO");

                ArrayList<HashMap<String, String>> UFO_Array = new ArrayList<>();
                UFO_Array = GetJsonData.getData(Result, "ECOUNT");

                // keep only the image fields
                for(int i=0;i<UFO_Array.size();i++){
                    String sFyr = UFO_Array.get(i).get(Key_FieldTitle);
                    String sFieldType = UFO_Array.get(i).get(Key_FieldType);
                    String sEquation = "";
                    try {
                        sEquation = UFO_Array.get(i).get(Key_ColumnFor);
                    }
                    catch(Exception e){e.printStackTrace();}

                    // The type match ignores case. A row without FieldType throws here, and the
                    // outer catch ends the scan, keeping the rows already added.
                    if(sFieldType.toLowerCase().equals("image")){
                        UFO_ExtraField_Array.add(UFO_Array.get(i));
                    }

                }
            }
            catch(Exception e){e.printStackTrace();}

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Only the first four image fields label slots 1 to 4 in order. Any more are ignored,
            // and with fewer, the remaining labels keep their layout text.
            for(int i=0;i<UFO_ExtraField_Array.size();i++){
                HashMap<String,String> map = UFO_ExtraField_Array.get(i);

                if(i==0){
                    txtIMGName1.setText(map.get(Key_FieldTitle));
                }
                else if(i==1){
                    txtIMGName2.setText(map.get(Key_FieldTitle));
                }
                else if(i==2){
                    txtIMGName3.setText(map.get(Key_FieldTitle));
                }
                else if(i==3){
                    txtIMGName4.setText(map.get(Key_FieldTitle));
                }

            }
        }
    }

    /**
     * Filled on the worker thread by UFOAsync and read in its onPostExecute. Nothing here clears
     * it, so it accumulates across runs.
     */
    ArrayList<HashMap<String, String>> UFO_ExtraField_Array = new ArrayList<>();
}
