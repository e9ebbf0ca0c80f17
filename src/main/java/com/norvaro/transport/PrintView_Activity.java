/*
 * Shows a PDF as rendered page images in a zoomable list, with buttons that open it in a PDF
 * viewer or share it. onCreate either renders a path passed in the FILEPATH extra or, without one,
 * runs PrintFormatAsync. That task filters the stored print formats by TempData.sPrintPageName,
 * then downloads at once or lets the user pick a format in PrintFormatDialog. DataAsync sends the
 * print parameters to the service, decodes the Base64 reply into a PDF under the print path and
 * hands off to PDfRenderAsync, which turns each page into a bitmap for Show_Book_Adapter. The
 * tasks share state through the activity's fields filePath, sReportFileName, printTypeArray and
 * bitmapArray.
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
import android.graphics.pdf.PdfRenderer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.GetJsonData;
import com.norvaro.utils.MyAsync;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.SetStatusBar;
import com.norvaro.utils.ToastMsg;
import com.norvaro.utils.URLString;
import com.norvaro.utils.ZoomListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintView_Activity extends AppCompatActivity {

    ImageView imgPrint, imgShare;
    ZoomListView listView;
    DataAsync dataAsync;
    PrintFormatAsync printFormatAsync;
    /**
     * Path of the PDF currently shown; an empty string means none yet, which the print and share
     * buttons check before acting. It is set from the FILEPATH extra or by DataAsync when it
     * writes a downloaded report.
     */
    String filePath = "";

    /**
     * Formats whose PageName matches the current print page. PrintFormatAsync fills it, and both
     * the selection dialog and its adapter index it by the same position.
     */
    ArrayList<HashMap<String, String>> printTypeArray = new ArrayList<>();
    /**
     * Report file chosen from the formats; it is sent to the service only when it is neither blank
     * nor "null".
     */
    String sReportFileName = "";

    /**
     * Keys into each format map: Key_PageName filters the formats, Key_ReportFileName picks the
     * report, and PrintFormat_List_Adapter reads Key_PrintingName and Key_PageSize for display.
     */
    public static String Key_PrintingId = "PrintingId";
    public static String Key_PrintingName = "PrintingName";
    public static String Key_PageName = "PageName";
    public static String Key_PageSize = "PageSize";
    public static String Key_ReportFileName = "ReportFileName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_view_activity);
        ImageView imgLeft = findViewById(R.id.imgLeft);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("Print View");
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        MyAds.fullscreen(PrintView_Activity.this, true);
        // Created up front so that onDestroy and the call methods can test and cancel them even
        // when nothing has run; each call replaces them with a fresh instance.
        dataAsync = new DataAsync();
        printFormatAsync = new PrintFormatAsync();
        SetStatusBar.set(PrintView_Activity.this, R.color.colorPrimaryDark);
        // Registers this activity in the static list that TempData keeps.
        TempData.Activity_Array.add(PrintView_Activity.this);
        imgPrint = findViewById(R.id.imgPrint);
        imgShare = findViewById(R.id.imgShare);
        listView = findViewById(R.id.listView);

        imgPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filePath.equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    openFile(filePath, true);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "No File For Print", Toast.LENGTH_LONG);
                }
            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filePath.equals("")) {
                    openFile(filePath, false);
                } else {
                    ToastMsg.mToastMsg(getApplicationContext(), "No File For Share", Toast.LENGTH_LONG);
                }
            }
        });

        // PdfRenderer needs API 21, so older devices leave the screen at once.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
            ToastMsg.mToastMsg(getApplicationContext(), "Your android version not support PDF viewer", 2);
        } else {

            // Any failure reading the extra falls back to an empty path, which leads to the print
            // format lookup below.
            String sReceiveFilePath = "";
            try {
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    try {
                        sReceiveFilePath = extras.getString("FILEPATH", "");
                        sReceiveFilePath = "" + sReceiveFilePath;
                    } catch (Exception e) {
                        sReceiveFilePath = "";
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                sReceiveFilePath = "";
                e.printStackTrace();
            }

            // A path passed in is rendered directly and skips the server request. Otherwise the
            // formats are resolved first, and that in turn leads to DataAsync.
            if (!sReceiveFilePath.equals("") && !sReceiveFilePath.toLowerCase().equals("null")) {
                filePath = sReceiveFilePath;
                new PDfRenderAsync().execute();
            } else {
                callPrintFormat();
            }
        }

    }

    /**
     * Scans the file so the media store can supply a content URI, then, in the scan callback,
     * either opens the file in a PDF viewer or offers it for sharing. The callback runs after this
     * method has returned, on the scanner's thread.
     */
    public void openFile(String sfileInternalPath, final boolean isPrint) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Replaces the process VM policy with one that has no checks.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            MediaScannerConnection.scanFile(this, new String[]{sfileInternalPath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            // A null uri becomes the text "null" here, so a file the scanner gave
                            // no URI falls back to a plain file URI built from the scanned path.
                            String sPath = "" + String.valueOf(uri);
                            if (sPath.equals("") || sPath.toLowerCase().equals("null")) {
                                uri = Uri.fromFile(new File(path));
                            }
                            if (isPrint) {
                                // Print opens the PDF in any viewer app, and NO_HISTORY keeps that
                                // viewer out of the back stack once the user leaves it.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(uri, "application/pdf");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // The scanner answers off the UI thread, where no toast can show.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            ToastMsg.mToastMsg(getApplicationContext(), "No app found for view PDF file", Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            } else {
                                // Share builds its stream URI from the filePath field, not from
                                // the scanned uri or the method's argument, and offers it through
                                // a chooser.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("application/pdf");
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
                                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                                intent.putExtra(Intent.EXTRA_TEXT, "");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, "Share File"));
                            }
                        }
                    });
        } catch (Exception e) {
            // Covers only the setup. The scan callback catches a missing PDF viewer itself.
            Toast.makeText(getApplicationContext(), "!Oops something went wrong, please try again", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        if (dataAsync.pd != null && dataAsync.pd.isShowing()) {
            dataAsync.pd.dismiss();
        }
        if (!printFormatAsync.isCancelled()) {
            printFormatAsync.cancel(true);
        }
        if (printFormatAsync.pd != null && printFormatAsync.pd.isShowing()) {
            printFormatAsync.pd.dismiss();
        }
    }


    //Data
    public void callData() {
        // An AsyncTask can run only once, so each request cancels the previous one and starts a
        // fresh instance through MyAsync.callAsync.
        if (!dataAsync.isCancelled()) {
            dataAsync.cancel(true);
        }
        dataAsync = new DataAsync();
        MyAsync.callAsync(dataAsync);
    }

    /**
     * Asks the service to produce the PDF for the current print job, saves it to a file, then
     * hands off to PDfRenderAsync.
     */
    private class DataAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PrintView_Activity.this);
            pd.setMessage("Please Wait...");
            // Neither back nor a touch outside closes it, so the screen stays blocked until
            // onPostExecute.
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                String sECurl = MySession.getAccessCode(getApplicationContext());
                String sDomain = MySession.getDataCenter(getApplicationContext());

                // Ref and BalRef both carry the print ID; PageSize and ReportFormat come from the
                // voucher setup stored for TempData.sPrintVchID.
                List nvp = new ArrayList<>();
                nvp.add(OB.SetData("Ref", TempData.sPrintID));
                nvp.add(OB.SetData("BalRef", TempData.sPrintID));
                nvp.add(OB.SetData("PageName", TempData.sPrintPageName));
                nvp.add(OB.SetData("PageSize", MySession.getVouSetupResultKey(getApplicationContext(), TempData.sPrintVchID, "PageSize")));
                nvp.add(OB.SetData("ReportFormat", MySession.getVouSetupResultKey(getApplicationContext(), TempData.sPrintVchID, "ReportFormat")));
                nvp.add(OB.SetData("Fyrid", MySession.getFyrid(getApplicationContext())));
                nvp.add(OB.SetData("BID", MySession.getBID(getApplicationContext())));
                nvp.add(OB.SetData("UID", MySession.getUID(getApplicationContext())));
                nvp.add(OB.SetData("CurrentDate", ConvertDate.getCurrendDateYMD2()));
                // Sent only when a chosen format supplied a usable report name.
                if (!sReportFileName.equals("") && !sReportFileName.toLowerCase().equals("null")) {
                    nvp.add(OB.SetData("ReportFileName", sReportFileName));
                }
                // A non-empty access code is placed before the data center with a dot between
                // them; with an empty code, the data center follows the scheme alone.
                nvp.add(OB.SetData("webpath", "http://" + (!sECurl.equals("") ? sECurl + "." : sECurl) + sDomain));

                Log.e("PDF Para", "-" + nvp.toString());
                // The parameter list is sent as its toString text to the storePrintData call.
                String sPDFResult = "" + GetDataFromSVC.GetData(getApplicationContext(), "PDE", nvp.toString(), "storePrintData");
                Log.e("PDF Result", "-" + sPDFResult);

                try {
                    // The reply is a JSON array whose first object holds the whole PDF as Base64
                    // text in ColumnData; any parse or write error here is only logged.
                    JSONArray array = new JSONArray(sPDFResult);
                    JSONObject object = array.getJSONObject(0);
                    String bytes64 = object.getString("ColumnData");

                    // The file name is the print file name, the print ID and today's date joined
                    // by spaces. Slashes become underscores, so an ID such as INV/7 gives INV_7
                    // instead of a path separator.
                    String sAlterPrintFileName = TempData.sPrintFileName + " " + TempData.sPrintID + " " + ConvertDate.getCurrendDateYMD2();
                    sAlterPrintFileName = sAlterPrintFileName.replaceAll("/", "_");
                    filePath = URLString.getPrintPath(getApplicationContext()) + "/" + sAlterPrintFileName + ".pdf";

                    FileOutputStream os = new FileOutputStream(filePath);
                    // The finally block closes the stream even when decoding or writing throws.
                    try {
                        os.write(Base64.decode(bytes64, Base64.NO_WRAP));
                    } finally {
                        os.close();
                    }
                } catch (Exception e) {
                    Log.e("Error", "" + e.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed before rendering starts; PDfRenderAsync shows no dialog of
            // its own.
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Runs even when the request failed; the renderer then finds no readable file at
            // filePath and shows no pages.
            new PDfRenderAsync().execute();

        }
    }



    //PDF Convert into Image
    private class PDfRenderAsync extends AsyncTask<Void, Void, Void> {
        int mPagesCount = 0;
        PdfRenderer renderer;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list for each run, so the pages of an earlier document are not appended to.
            bitmapArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.e("FilePath", "-" + "" + filePath);
                final File file = new File(filePath);

                if (file.exists()) {
                    try {
                        renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                        // If opening fails, the count stays 0 and the loop below is skipped.
                        mPagesCount = renderer.getPageCount();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    for (int i = 0; i < mPagesCount; i++) {
                        // Only one page may be open at a time, so each page is closed before the
                        // next opens. Bitmaps take the page's size in points: an A4 page of 595 by
                        // 842 gives a 595x842 bitmap, and all pages are held in memory at once.
                        PdfRenderer.Page page = renderer.openPage(i);
                        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        page.close();
                        bitmapArray.add(bitmap);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Show_Book_Adapter receives the rendered bitmaps, and setAdapter replaces any list
            // shown before.
            final Show_Book_Adapter adapter = new Show_Book_Adapter(
                    PrintView_Activity.this, bitmapArray);
            adapter.notifyDataSetChanged();
            listView.setAdapter(adapter);
        }
    }

    /**
     * PDfRenderAsync fills it on its worker thread, and the list adapter reads it only after
     * onPostExecute.
     */
    ArrayList<Bitmap> bitmapArray = new ArrayList<>();


    //Print Format
    public void callPrintFormat() {
        // Same pattern as callData: cancel the old task, replace it and start the new one.
        if (!printFormatAsync.isCancelled()) {
            printFormatAsync.cancel(true);
        }
        printFormatAsync = new PrintFormatAsync();
        MyAsync.callAsync(printFormatAsync);
    }

    /**
     * Loads the stored print formats and, once done, decides whether to download at once or ask
     * the user to choose.
     */
    private class PrintFormatAsync extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(PrintView_Activity.this);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // Reset here on the UI thread before doInBackground appends to it.
            printTypeArray = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String myPrintFormats = MySession.getPrintFormats(getApplicationContext());
                Log.e("PrintResult", "-" + myPrintFormats);

                // Formats are read from the ECOUNT entry of the stored JSON and kept only when
                // their PageName equals TempData.sPrintPageName. An error stops the loop and keeps
                // what matched so far.
                ArrayList<HashMap<String, String>> formats = GetJsonData.getData(myPrintFormats, "ECOUNT");
                for (int inn = 0; inn < formats.size(); inn++) {
                    if (formats.get(inn).get(Key_PageName).equals(TempData.sPrintPageName)) {
                        printTypeArray.add(formats.get(inn));
                    }
                }
            } catch (Exception e) {
                Log.e("Error", "" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            // Zero matches download with no report name, and one match uses its report file at
            // once. Two or more, e.g. three, open the dialog so the user can pick, and only that
            // pick calls callData.
            if (printTypeArray.size() == 0) {
                sReportFileName = "";
                callData();
            } else if (printTypeArray.size() == 1) {
                sReportFileName = printTypeArray.get(0).get(Key_ReportFileName);
                callData();
            } else {
                sReportFileName = "";
                PrintFormatDialog cdd = new PrintFormatDialog(PrintView_Activity.this);
                // A transparent window background lets the dialog layout draw its own edges, and
                // the keyboard stays hidden.
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cdd.setCanceledOnTouchOutside(true);
                cdd.setCancelable(true);
                cdd.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                cdd.show();
            }
        }
    }


    //Print Dialog
    public class PrintFormatDialog extends Dialog {

        public Context c;
        ListView listViewPrint;
        TextView txtDTitle;

        /**
         * Lists printTypeArray with PrintFormat_List_Adapter; tapping a row stores that format's
         * report file name and starts the download. Dismissing the dialog without a pick starts no
         * download, so filePath can stay empty.
         */
        public PrintFormatDialog(Activity act) {
            super(act, R.style.MYDIALOG);
            this.c = act;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.print_format_type_dialog);
            listViewPrint = findViewById(R.id.listViewPrint);
            txtDTitle = findViewById(R.id.txtDTitle);

            listViewPrint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // Row index i matches printTypeArray because the adapter below is built on
                    // that same list.
                    sReportFileName = printTypeArray.get(i).get(Key_ReportFileName);
                    // callData runs before dismiss, so its progress dialog is already showing when
                    // this one closes.
                    callData();
                    dismiss();
                }
            });

            final PrintFormat_List_Adapter adapter = new PrintFormat_List_Adapter(
                    PrintView_Activity.this, printTypeArray);
            adapter.notifyDataSetChanged();
            listViewPrint.setAdapter(adapter);
        }
    }
}
