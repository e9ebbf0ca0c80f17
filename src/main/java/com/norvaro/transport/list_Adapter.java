/*
 * Binds rows of string maps to a three-text list row with a letter badge, and for master-data
 * pages adds call and edit icons that lead to a view, edit or delete dialog. The constructor
 * decides from TempData and the caller's page name whether rows are editable and which case name a
 * delete sends. Tapping a row's edit icon records its position in selectedPoss and opens
 * AddEditDialog. That dialog checks MySession rights, then opens SaveAccount, hands the row to the
 * hosting list activity's callEdit, or confirms a delete. A confirmed delete stores the record id
 * in strUpdateID and runs DeleteAsync, which posts to the service and removes the row at
 * selectedPoss on success.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.norvaro.utils.GetDataFromSVC;
import com.norvaro.utils.MySession;
import com.norvaro.utils.OB;
import com.norvaro.utils.ToastMsg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class list_Adapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by reference, not copied, so removing a row after a delete also changes the caller's
     * list.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater = null;

    /**
     * Map keys read in getView for the left title, the subtitle and the right-hand text; any of
     * them may be absent from a row.
     */
    public static String Key_Text1 = "Text1";
    public static String Key_Text2 = "Text2";
    public static String Key_TextR1 = "TextR1";

    /**
     * Lower-cased page name from TempData.mapMenu, fixed at construction; every page check in the
     * adapter and its dialog compares against it.
     */
    String pageName = "";
    /**
     * Sent as the "Case" parameter of the delete request; stays empty unless a constructor branch
     * sets it.
     */
    String pageNameDelete = "";

    /**
     * Shared hand-off between the dialog and DeleteAsync: the Yes handler sets it just before
     * execute(), and doInBackground reads it as "Id".
     */
    String strUpdateID = "";

    /**
     * When false, getView hides both the call and edit icons on every row.
     */
    boolean isEdit = false;

    public list_Adapter(Activity a, ArrayList<HashMap<String, String>> items ,String sPageName) {
        activity = a;
        data = items;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A missing menu map or "PageName" key throws, and the catch leaves pageName empty, so no
        // page-specific branch below matches.
        try{
            pageName = ""+ TempData.mapMenu.get("PageName").toLowerCase();
        }catch (Exception e){
            pageName = "";
        }

        // Each page needs both the current menu page and the caller's page name to match, plus its
        // TempData selection flag; e.g. "TruckMaster" with isSelectTruck true and sPageName
        // "truckmaster" gives isEdit true and pageNameDelete "truck".
        if(pageName.equals("account") && TempData.isSelectParty && sPageName.equals("account")){
            isEdit = true;
            pageNameDelete = "account";
        }

        if(pageName.equals("truckmaster") && TempData.isSelectTruck && sPageName.equals("truckmaster")){
            isEdit = true;
            pageNameDelete = "truck";
        }

        if(pageName.equals("truckdriver") && TempData.isSelectDriver && sPageName.equals("truckdriver")){
            isEdit = true;
            pageNameDelete = "driver";
        }

        if(pageName.equals("citymaster") && TempData.isSelectCity && sPageName.equals("citymaster")){
            isEdit = true;
            pageNameDelete = "citymaster";
        }

        // Unlike the other pages, the product list is editable on the caller's page name alone,
        // without checking pageName or a TempData flag.
        if(sPageName.equals("productmaster") ){
            isEdit = true;
            pageNameDelete = "productmaster";
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map; row data is read straight from data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView holder = null;
        if (vi == null) {
            // Inflated only when there is no recycled view; the holder stored as the tag spares
            // findViewById lookups on reuse.
            vi = inflater.inflate(R.layout.list_adapter, null);
            holder = new MyHolderView(vi);
            vi.setTag(holder);
        } else {
            holder = (MyHolderView) vi.getTag();
        }

        // Captured as final so the click listeners built below open the dialog with this row's
        // map.
        final HashMap<String, String> mData = data.get(position);

        // Concatenating with "" turns a missing key into "null", so both a missing and an empty
        // value hide the view; e.g. a row without "Text1" hides the title and the badge.
        String text1 = ""+ mData.get(Key_Text1);
        if(text1.toLowerCase().equals("null") || text1.toLowerCase().equals("")){
            holder.txt1.setVisibility(View.GONE);
            holder.img.setVisibility(View.GONE);
        }else{
            holder.txt1.setVisibility(View.VISIBLE);
            holder.txt1.setText(text1);

            holder.img.setVisibility(View.VISIBLE);
            holder.img.setImageDrawable(getDrawable(text1));
        }

        String text2 = ""+ mData.get(Key_Text2);
        if(text2.toLowerCase().equals("null") || text2.toLowerCase().equals("")){
            holder.txt2.setVisibility(View.GONE);
        }else{
            holder.txt2.setVisibility(View.VISIBLE);
            holder.txt2.setText(text2);
        }

        String textR1 = ""+ mData.get(Key_TextR1);
        if(textR1.toLowerCase().equals("null") || textR1.toLowerCase().equals("")){
            holder.txtR1.setVisibility(View.GONE);
        }else{
            holder.txtR1.setVisibility(View.VISIBLE);
            holder.txtR1.setText(textR1);
        }

        // Every branch sets visibility both ways because a recycled row keeps the visibility and
        // listeners of the row it showed before.
        if(isEdit){
            String mobile = "";
            try{
                // A missing mobile key becomes "null" here and hides the call icon.
                mobile = ""+ mData.get(Clients_List.Key_Mobile);
            } catch (Exception e){
                e.printStackTrace();
            }

            if(mobile.equals("") || mobile.equals("null")){
                holder.imgCall.setVisibility(View.GONE);
            }else{
                holder.imgCall.setVisibility(View.VISIBLE);
                final String sMobile = mobile;
                holder.imgCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callPhone(sMobile);
                    }
                });
            }

            // The edit icon is shown only for the five master pages the dialog knows how to
            // handle.
            if(pageName.equals("account") || pageName.equals("truckmaster") || pageName.equals("truckdriver") || pageName.equals("citymaster") || pageName.equals("productmaster")){
                holder.imgEdit.setVisibility(View.VISIBLE);
                holder.imgEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shared field read later by DeleteAsync to remove the row; it is
                        // overwritten each time any row's edit icon is tapped.
                        selectedPoss = position;
                        AddEditDialog addEditDialog = new AddEditDialog(activity, mData);
                        addEditDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        addEditDialog.setCanceledOnTouchOutside(true);
                        addEditDialog.setCancelable(true);
                        addEditDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        addEditDialog.show();
                    }
                });
            }

        }else{
            holder.imgCall.setVisibility(View.GONE);
            holder.imgEdit.setVisibility(View.GONE);
        }

        return vi;
    }

    /**
     * Opens the dialer with the number filled in rather than placing the call, so no call
     * permission is used here.
     */
    public void callPhone(String mobile) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + mobile));
        activity.startActivity(intent);
    }

    /**
     * Builds a rounded badge from the first character; e.g. "Truck 7" gives "T" on a colour chosen
     * from the whole text, so equal titles always get the same colour.
     */
    public TextDrawable getDrawable(String text){
        String firstWord = "";
        try {
            if (text.length() > 0) {
                firstWord = text.substring(0, 1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // An empty text still gets a colour; the badge then has no letter, though getView never
        // calls this with an empty title.
        int color = ColorGenerator.MATERIAL.getColor(text);
        return TextDrawable.builder().buildRoundRect(firstWord, color, 100);
    }

    //// ------------- View Holder -------------

    class MyHolderView{
        TextView txt1, txt2, txtR1;
        ImageView img, imgCall, imgEdit;

        /**
         * Looks up the six row views once per inflated layout; the ids must exist in list_adapter
         * or the fields stay null.
         */
        MyHolderView(View v){
            txt1 = v.findViewById(R.id.txt1);
            txt2 = v.findViewById(R.id.txt2);
            txtR1 = v.findViewById(R.id.txtR1);

            img = v.findViewById(R.id.img);
            imgCall = v.findViewById(R.id.imgCall);
            imgEdit = v.findViewById(R.id.imgEdit);
        }

    }

    /**
     * Position of the row whose edit icon was last tapped; DeleteAsync removes this index from
     * data on success.
     */
    int selectedPoss;

    /////// ==== Add / Edit Dialog ======

    public class AddEditDialog extends Dialog {

        RelativeLayout layMain;
        LinearLayout layEdit, layDelete, layView;
        View vView;

        public Context c;

        HashMap<String,String> mData = new HashMap<String, String>();

        /**
         * Keeps the row map so its actions work on the record that was tapped, not on whatever row
         * is bound later.
         */
        public AddEditDialog(Activity a, HashMap<String,String> mData) {
            super(a, R.style.MYDIALOG);
            this.c = a;
            this.mData = mData;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.view_edit_delete_dialog);

            layMain = findViewById(R.id.layMain);
            layView = findViewById(R.id.layView);
            layEdit = findViewById(R.id.layEdit);
            layDelete = findViewById(R.id.layDelete);
            vView = findViewById(R.id.vView);

            // The View action exists only for accounts; other pages show just Edit and Delete,
            // with the separator hidden too.
            if(pageName.equals("account")){
                layView.setVisibility(View.VISIBLE);
                vView.setVisibility(View.VISIBLE);
            }else{
                layView.setVisibility(View.GONE);
                vView.setVisibility(View.GONE);
            }

            // Tapping the backdrop layout closes the dialog.
            layMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddEditDialog.this.dismiss();
                }
            });

            layView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed only when the right is granted; otherwise it stays
                    // open and a toast explains the refusal.
                    if(MySession.isViewPage(activity, pageName)){
                        AddEditDialog.this.dismiss();
                        if(pageName.equals("account")){
                            TempData.mapEdit = mData;
                            Intent inI = new Intent(activity, SaveAccount.class);
                            Bundle b = new Bundle();
                            b.putString("ID", mData.get(Clients_List.Key_AccountId));
                            // View passes "2" and edit passes "1" under "KEY", with the same "ID"
                            // and "PN" extras, so SaveAccount tells the two apart by this value
                            // alone.
                            b.putString("KEY", "2");
                            b.putString("PN", "account");
                            inI.putExtras(b);
                            activity.startActivity(inI);
                        }

                    }else{
                        ToastMsg.mToastMsg(activity, "You have not right to view.", Toast.LENGTH_LONG);
                    }

                }
            });

            layEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accounts edit in SaveAccount; the other pages cast the hosting activity to
                    // its list type and call callEdit, so the adapter must be hosted by that
                    // activity or the cast throws.
                    if(MySession.isEditPage(activity, pageName)){
                        AddEditDialog.this.dismiss();
                        if(pageName.equals("account")){
                            TempData.mapEdit = mData;
                            strUpdateID = mData.get(Clients_List.Key_AccountId);
                            Intent inI = new Intent(activity, SaveAccount.class);
                            Bundle b = new Bundle();
                            b.putString("ID", mData.get(Clients_List.Key_AccountId));
                            b.putString("KEY", "1");
                            b.putString("PN", "account");
                            inI.putExtras(b);
                            activity.startActivity(inI);
                        }else if(pageName.equals("truckmaster")){
                            // Truck, driver and city edits take the id from the account id key,
                            // while their deletes below use each page's own id key.
                            strUpdateID = mData.get(Clients_List.Key_AccountId);
                            ((TruckList) activity).callEdit(mData);
                        }else if(pageName.equals("truckdriver")){
                            strUpdateID = mData.get(Clients_List.Key_AccountId);
                            ((Driver_List) activity).callEdit(mData);
                        }else if(pageName.equals("citymaster")){
                            strUpdateID = mData.get(Clients_List.Key_AccountId);
                            ((City_List) activity).callEdit(mData);
                        }else if(pageName.equals("productmaster")){
                            strUpdateID = mData.get(Product_List.Key_ProductId);
                            ((Product_List) activity).callEdit(mData);
                        }
                    }else{
                        ToastMsg.mToastMsg(activity, "You have not right to edit.", Toast.LENGTH_LONG);
                    }

                }
            });

            layDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete needs the delete right for the page; the dialog closes before the
                    // confirmation appears.
                    if(MySession.isDeletePage(activity, pageName)){
                        AddEditDialog.this.dismiss();
                        // Product rows show a notice instead of a confirmation, so products are
                        // never deleted from here.
                        if(pageName.equals("productmaster")){
                            ToastMsg.mToastMsg(activity, "This feature available only on WebApp : acme-ledger.example", Toast.LENGTH_LONG);
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("Are You Sure Do You Want To Delete?").setTitle("Delete");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Each page reads its record id from its own key before the
                                    // delete task starts; accounts also put the row in
                                    // TempData.mapEdit.
                                    if(pageName.equals("account")){
                                        TempData.mapEdit = mData;
                                        strUpdateID = mData.get(Clients_List.Key_AccountId);
                                        new DeleteAsync().execute();
                                    }else if(pageName.equals("truckmaster")){
                                        strUpdateID = mData.get(TruckList.Key_TruckId);
                                        new DeleteAsync().execute();
                                    }else if(pageName.equals("truckdriver")){
                                        strUpdateID = mData.get(Driver_List.Key_TDid);
                                        new DeleteAsync().execute();
                                    }else if(pageName.equals("citymaster")){
                                        strUpdateID = mData.get(City_List.Key_cityid);
                                        new DeleteAsync().execute();
                                    }else if(pageName.equals("productmaster")){
                                        strUpdateID = mData.get(Product_List.Key_ProductId);
                                        new DeleteAsync().execute();
                                    }
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    }else{
                        ToastMsg.mToastMsg(activity, "You have not right to delete.", Toast.LENGTH_LONG);
                    }

                }
            });
        }
    }
    ///////// == Delete ==

    private class DeleteAsync extends AsyncTask<Void, Void, Void> {

        String Result="";
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancellable so the list cannot be changed while the delete request is running.
            pd = new ProgressDialog(activity);
            pd.setMessage("Please Wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Raw list of OB pairs; its toString() form, not the list itself, is the payload sent
            // to the service.
            List nameValuePairs = new ArrayList();
            nameValuePairs.add(OB.SetData("Id",strUpdateID));
            nameValuePairs.add(OB.SetData("BID", MySession.getBID(activity)));
            nameValuePairs.add(OB.SetData("UID",MySession.getUID(activity)));
            nameValuePairs.add(OB.SetData("Fyrid",MySession.getFyrid(activity)));
            nameValuePairs.add(OB.SetData("Case", pageNameDelete));

            Log.e("Edit Para", "-"+ nameValuePairs.toString());

            // Blocking network call, run here on the background thread; "storeDeleteMe" names the
            // service method used.
            Result = GetDataFromSVC.GetData(activity,"EN",nameValuePairs.toString(),"storeDeleteMe");

            Log.e("Edit Result", "-"+ Result);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissing can throw if the activity window has gone, so the error is logged and the
            // result is still handled.
            try {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any reply containing "success" or "saved", in any case, counts as a successful
            // delete; anything else, including an empty reply, shows the retry message.
            if(Result.toLowerCase().contains("success") || Result.toLowerCase().contains("saved")){
                ToastMsg.mToastMsg(activity,"Successfully Deleted", Toast.LENGTH_LONG);
                // Removes the locally cached row at the tapped position and refreshes the list
                // without reloading from the service.
                data.remove(selectedPoss);
                list_Adapter.this.notifyDataSetChanged();
            }else{
                ToastMsg.mToastMsg(activity,"!Oops something went wrong, please try again.", Toast.LENGTH_LONG);
            }

        }

    }

}
