/*
 * Lets the user build a list of material rows for an entry screen hosted by LREntry_Main, each row
 * holding packaging, goods, freight basis, article count, weight, rate, amount and invoice or
 * e-way bill details. Views are bound in callFirst, which runs half a second after inflation. From
 * then on the fragment swaps between a main panel, which shows the row list, and an add panel,
 * which holds the entry form, using circular reveal animations. Typed values go through calculate,
 * which derives the amount from the freight basis, and the add button appends or replaces a row
 * map in itemsArray. setItems then recomputes the shared static totals and the joined invoice
 * numbers, rebinds the list and asks the activity to recalculate charges.
 */
package com.norvaro.transport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.norvaro.utils.ConvertDate;
import com.norvaro.utils.ExpandableHeightListView;
import com.norvaro.utils.MySession;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Rows live only in memory in itemsArray. Rows that come from outside the form arrive through
 * forUpdate.
 */
public class Material_Fragment extends Fragment {

    View v;
    TextView txtPacking, txtAmount, txtInvoiceDate;
    AppCompatEditText edInvoiceNo, edActualWeight, edAllInvoice, edTotalValues, edValueRs, edEWayBill, edDeliveryAt, edArticle, edWeight, edRate, edGoodsContains;
    LinearLayout layAdd, layCancel, layEwayBill;
    RelativeLayout layInvoiceDate, layAddMaterial, layPacking, layMain;
    ExpandableHeightListView listViewItem;
    Spinner spnFreightOn;
    /**
     * Packaging of the row being edited. ID and name are saved into the row map, and the new-row
     * and row-click handlers reset or reload them.
     */
    String sPackagingID = "", sPackagingName = "", sPackagingDesc = "", sPackagingWeight = "", sPackagingRate = "", sPackagingFreightOn = "";
    /**
     * Every row map in itemsArray uses these keys, and each value is stored as text. The keys are
     * public static, so code outside this fragment can read rows with the same names.
     */
    public static String Key_Article = "Article", Key_PackagingID = "PackagingID", Key_Packaging = "Packaging", Key_GoodsContained = "GoodsContained", Key_FreightOn = "FreightOn", Key_Weight = "Weight", Key_Rate = "Rate", Key_Amount = "Amount", Key_EWayInvNo = "EWayInvNo", Key_DCDate = "DCDate", Key_EWayAmount = "EWayAmount", Key_EWayBillNo = "EWayBillNo";
    /**
     * One map per material row. A list position here is what itemSelectedPoss and
     * deleteMaterialItem refer to.
     */
    ArrayList<HashMap<String, String>> itemsArray = new ArrayList<HashMap<String, String>>();
    /**
     * Edit state. An empty map means the form is for a new row. Otherwise the row at
     * itemSelectedPoss is being edited, and the add button overwrites that position.
     */
    HashMap<String, String> itemMapSelected = new HashMap<>();
    int itemSelectedPoss = 0;
    ScrollView scrlAdd, scrlMain;
    /**
     * Values last parsed by calculate. The add button reads these rather than the text fields, so
     * they match the form only after a text or spinner change has run calculate.
     */
    float fArticle = 0, fWeight = 0, fRate = 0, fAmount = 0;
    /**
     * True on API 21 and above, where ViewAnimationUtils.createCircularReveal exists. Below that,
     * panels are swapped without animation.
     */
    boolean isLolipop = false;
    /**
     * Invoice date in the YMD form produced by ConvertDate.getDateToYMD or taken from a clicked
     * row. It is saved under Key_DCDate.
     */
    String strInvoiceDate = "";
    LinearLayout layAddView;
    /**
     * Sums over all rows, recomputed from scratch by setItems. Being static, they are shared by
     * every instance of this fragment.
     */
    public static float fTotalArticle = 0, fTotalWeight = 0, fTotalRate = 0, fTotalAmount = 0;
    /**
     * True while the add panel is the one shown; the show and hide methods for the add panel set
     * it.
     */
    boolean isAddShow = false;
    boolean isFirstView = true;
    /**
     * Delays view setup until after onCreateView returns; the runnable is kept so onDestroyView
     * can cancel it.
     */
    private final Handler setupHandler = new Handler();
    private Runnable setupRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_material, container, false);

        itemMapSelected = new HashMap<>();
        itemSelectedPoss = 0;

        // set up the views shortly after the layout is inflated
        setupRunnable = new Runnable() {
            @Override
            public void run() {
                callFirst();
                isFirstView = false;
            }
        };
        // callFirst runs on the main thread 500 ms later. Until then every view field except v is
        // still null, so setItems, calculate and the animation methods must not be called before
        // it.
        setupHandler.postDelayed(setupRunnable, 500);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Drops a setup still pending, so callFirst never runs against a view that has been
        // destroyed.
        setupHandler.removeCallbacks(setupRunnable);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void callFirst() {
        // Branch setting that decides whether the e-way bill section is shown. It is shown only
        // for "1" or "true" in any letter case.
        String Res = MySession.getBranchSetupResultKey(getActivity(), "EWayBillReq");

        layAddView = v.findViewById(R.id.layAddView);
        listViewItem = v.findViewById(R.id.listViewItem);
        edInvoiceNo = v.findViewById(R.id.edInvoiceNo);
        edActualWeight = v.findViewById(R.id.edActualWeight);
        edAllInvoice = v.findViewById(R.id.edAllInvoice);
        edTotalValues = v.findViewById(R.id.edTotalValues);
        edValueRs = v.findViewById(R.id.edValueRs);
        edEWayBill = v.findViewById(R.id.edEWayBill);
        edDeliveryAt = v.findViewById(R.id.edDeliveryAt);
        layAdd = v.findViewById(R.id.layAdd);
        layCancel = v.findViewById(R.id.layCancel);
        layPacking = v.findViewById(R.id.layPacking);
        layMain = v.findViewById(R.id.layMain);
        layInvoiceDate = v.findViewById(R.id.layInvoiceDate);
        layAddMaterial = v.findViewById(R.id.layAddMaterial);
        txtPacking = v.findViewById(R.id.txtPacking);
        txtAmount = v.findViewById(R.id.txtAmount);
        txtInvoiceDate = v.findViewById(R.id.txtInvoiceDate);
        spnFreightOn = v.findViewById(R.id.spnFreightOn);

        edGoodsContains = v.findViewById(R.id.edGoodsContains);
        edArticle = v.findViewById(R.id.edArticle);
        edWeight = v.findViewById(R.id.edWeight);
        edRate = v.findViewById(R.id.edRate);

        layEwayBill = v.findViewById(R.id.layEwayBill);

        scrlAdd = v.findViewById(R.id.scrlAdd);
        scrlMain = v.findViewById(R.id.scrlMain);

        // The add panel starts out visible, so the form is the first thing shown.
        layAddMaterial.setVisibility(View.VISIBLE);
        isAddShow = true;
        listViewItem.setExpanded(true);
        if (Res.equals("1") || (Res.toLowerCase()).equals("true")) {
            layEwayBill.setVisibility(View.VISIBLE);
        } else {
            layEwayBill.setVisibility(View.GONE);
        }

        layAddMaterial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isLolipop = true;
        } else {
            isLolipop = false;
        }

        layPacking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), Packaging_List.class);
                // Started through the activity, so the picked packaging comes back to the
                // activity's onActivityResult under LREntry_Main.RequestCodePacking, not to this
                // fragment.
                getActivity().startActivityForResult(intent, LREntry_Main.RequestCodePacking);
            }
        });
        // Starts a new row. It empties the edit state so the add button appends, clears the form
        // fields, and then hides the main panel, whose animation end shows the add panel.
        layAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemMapSelected = new HashMap<>();
                itemSelectedPoss = 0;
                txtPacking.setText("Select Packing");
                sPackagingID = "";
                sPackagingName = "";
                sPackagingDesc = "";
                strInvoiceDate = "";
                edArticle.setText("");
                edGoodsContains.setText("");
                edRate.setText("");
                edWeight.setText("");
                spnFreightOn.setSelection(0);
                txtAmount.setText("");
                edValueRs.setText("");
                edEWayBill.setText("");
                edInvoiceNo.setText("");
                txtInvoiceDate.setText("Select Invoice Date");
                hideViewAnimMain();
            }
        });
        // Loads the clicked row into the form for editing. It keeps the map and position so the
        // add button replaces this row instead of appending.
        listViewItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemMapSelected = itemsArray.get(position);
                itemSelectedPoss = position;
                txtPacking.setText(itemMapSelected.get(Key_Packaging));

                sPackagingID = itemMapSelected.get(Key_PackagingID);
                sPackagingName = itemMapSelected.get(Key_Packaging);
                sPackagingDesc = "";

                strInvoiceDate = itemMapSelected.get(Key_DCDate);

                edArticle.setText(itemMapSelected.get(Key_Article));
                edGoodsContains.setText(itemMapSelected.get(Key_GoodsContained));
                edRate.setText(itemMapSelected.get(Key_Rate));
                edWeight.setText(itemMapSelected.get(Key_Weight));
                // The selection first falls back to index 0 (Weight), so a stored basis that
                // matches no spinner entry still leaves a valid choice.
                spnFreightOn.setSelection(0);
                txtAmount.setText(itemMapSelected.get(Key_Amount));
                edValueRs.setText(itemMapSelected.get(Key_EWayAmount));
                edEWayBill.setText(itemMapSelected.get(Key_EWayBillNo));
                edInvoiceNo.setText(itemMapSelected.get(Key_EWayInvNo));
                txtInvoiceDate.setText(ConvertDate.yyTOdd2(strInvoiceDate));

                String sVal = itemMapSelected.get(Key_FreightOn);
                // Finds the stored basis among the spinner entries. For example, a row saved with
                // "Article" selects index 1, which fires the spinner listener and so calculate.
                for (int i = 0; i < FreightOn_Array.size(); i++) {
                    if (sVal.equals(FreightOn_Array.get(i))) {
                        spnFreightOn.setSelection(i);
                        break;
                    }
                }

                hideViewAnimMain();
            }
        });

        layAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run only when the computed amount is not positive. For example, weight 10
                // and rate 5 give amount 50, so nothing is checked. With rate 0 on the Weight
                // basis, a positive weight still lets a row with amount 0 through. The Fix basis
                // is never checked.
                if (fAmount <= 0) {
                    if (spnFreightOn.getSelectedItem().toString().equals("Weight")) {
                        if (fWeight <= 0) {
                            edWeight.setError("Please Enter Weight");
                            edWeight.requestFocus();
                            return;
                        }
                    } else if (spnFreightOn.getSelectedItem().toString().equals("Article")) {
                        if (fArticle <= 0) {
                            edArticle.setError("Please Enter Article");
                            edArticle.requestFocus();
                            return;
                        }
                    }
                }

                HashMap<String, String> mainMap = new HashMap<>();
                // Numbers come from the fields filled by calculate and are formatted with the
                // activity's shared formatter. Text fields are copied as typed.
                mainMap.put(Key_Article, "" + LREntry_Main.df.format(fArticle));
                mainMap.put(Key_Packaging, "" + sPackagingName);
                mainMap.put(Key_PackagingID, "" + sPackagingID);
                mainMap.put(Key_GoodsContained, "" + edGoodsContains.getText().toString());
                mainMap.put(Key_FreightOn, "" + spnFreightOn.getSelectedItem().toString());
                mainMap.put(Key_Weight, "" + LREntry_Main.df.format(fWeight));
                mainMap.put(Key_Rate, "" + LREntry_Main.df.format(fRate));
                mainMap.put(Key_Amount, "" + LREntry_Main.df.format(fAmount));
                mainMap.put(Key_EWayInvNo, "" + edInvoiceNo.getText().toString());
                mainMap.put(Key_DCDate, "" + strInvoiceDate);
                float fEWayAmt;
                // The e-way value is not covered by calculate, so it is parsed here, and empty or
                // non-numeric text counts as 0.
                try {
                    fEWayAmt = Float.parseFloat(edValueRs.getText().toString());
                } catch (NumberFormatException ex) {
                    fEWayAmt = 0;
                }
                mainMap.put(Key_EWayAmount, "" + LREntry_Main.df.format(fEWayAmt));
                mainMap.put(Key_EWayBillNo, "" + edEWayBill.getText().toString());

                // A new row is appended. An edited row replaces its old position, so the list
                // length stays the same.
                if (itemMapSelected.size() == 0) {
                    itemsArray.add(mainMap);
                } else {
                    itemsArray.set(itemSelectedPoss, mainMap);
                }
                setItems();
                // Clears the edit state after saving, so the next save appends unless a row is
                // clicked again.
                itemMapSelected = new HashMap<>();
                itemSelectedPoss = 0;

                hideViewAnimAdd();
            }
        });

        layCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideViewAnimAdd();
            }
        });
        layInvoiceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDatePicker(txtInvoiceDate);
            }
        });

        edArticle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each keystroke in article, rate or weight recomputes the amount, keeping
                // fArticle, fWeight, fRate and fAmount current for the add button.
                calculate();
            }
        });
        edRate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculate();
            }
        });
        edWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                calculate();
            }
        });

        // Changing the basis recomputes the amount. The adapter is set later in addDialog, and the
        // selection that follows also triggers this.
        spnFreightOn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                calculate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs last, so the spinner gets its three entries only after all listeners are attached.
        // calculate depends on that adapter being present.
        addDialog();
    }

    /**
     * Appends one row built from ready-made strings. It does not refresh the list or the totals,
     * so setItems must be called after a batch of these for them to show. Because each value is
     * joined to "", a null argument is stored as the text "null", which setItems then counts as 0.
     */
    public void forUpdate(String Packaging, String PackagingID, String GoodsContains, String FreightOn, String Article,
                          String Weight, String Rate, String Amount,
                          String EWayInvNo, String DCDate, String EWayAmount, String EWayBillNo) {
        HashMap<String, String> mainMap = new HashMap<>();
        mainMap.put(Key_Packaging, "" + Packaging);
        mainMap.put(Key_PackagingID, "" + PackagingID);
        mainMap.put(Key_GoodsContained, "" + GoodsContains);
        mainMap.put(Key_FreightOn, "" + FreightOn);
        mainMap.put(Key_Article, "" + Article);
        mainMap.put(Key_Weight, "" + Weight);
        mainMap.put(Key_Rate, "" + Rate);
        mainMap.put(Key_Amount, "" + Amount);
        mainMap.put(Key_EWayInvNo, "" + EWayInvNo);
        mainMap.put(Key_DCDate, "" + DCDate);
        mainMap.put(Key_EWayAmount, "" + EWayAmount);
        mainMap.put(Key_EWayBillNo, "" + EWayBillNo);
        Log.e("EWayBillNo", "-" + EWayBillNo);
        itemsArray.add(mainMap);
    }

    /**
     * Shows a date picker dialog. On OK it stores the chosen date in strInvoiceDate and writes its
     * display form into the given TextView. Dismissing the dialog changes nothing.
     */
    public void myDatePicker(final TextView txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final DatePicker datePicker = new DatePicker(getActivity());
        builder.setTitle("Set Date");
        builder.setView(datePicker);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                // DatePicker months start at 0, hence the +1. For example, day 7 with month index
                // 2 builds "7-3-" followed by the year, which ConvertDate turns into a Date.
                String sDate = "" + day + "-" + (month + 1) + "-" + year;
                Date date = ConvertDate.getDateFromDMY(sDate);

                strInvoiceDate = ConvertDate.getDateToYMD(date);
                txt.setText(ConvertDate.getDateToDMY(date));
            }
        });
        builder.show();
    }

    /**
     * Rebuilds all derived state from itemsArray. It zeroes the static totals, sums the four
     * numeric fields over every row, joins the invoice numbers, and sets a fresh adapter on the
     * list. Last, it calls callChargesCalculation on the host activity, after the totals are set,
     * so the host must be an LREntry_Main.
     */
    public void setItems() {
        fTotalArticle = 0;
        fTotalRate = 0;
        fTotalWeight = 0;
        fTotalAmount = 0;

        String sAllArea = "";
        if (itemsArray.size() != 0) {
            float fTotalA = 0, fTotalW = 0, fTotalR = 0, fTotalAm = 0;

            for (int i = 0; i < itemsArray.size(); i++) {
                String Article = itemsArray.get(i).get(Key_Article);
                String Weight = itemsArray.get(i).get(Key_Weight);
                String Rate = itemsArray.get(i).get(Key_Rate);
                String Amount = itemsArray.get(i).get(Key_Amount);
                String EWayInvNo = itemsArray.get(i).get(Key_EWayInvNo);

                // Joins invoice numbers in list order with commas. For example, rows with "A1" and
                // "B2" give "A1,B2". An empty list leaves the text empty and all totals at 0.
                if (i == 0) {
                    sAllArea = EWayInvNo;
                } else {
                    sAllArea = sAllArea + "," + EWayInvNo;
                }

                float fArt, fWeith, fRat, fAmt;

                // A value that fails to parse adds 0 to its total instead of stopping the sum. For
                // example, Article values "2", "x" and "3" total 5.
                try {
                    fArt = Float.parseFloat(Article);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fArt = 0;
                }
                try {
                    fWeith = Float.parseFloat(Weight);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fWeith = 0;
                }
                try {
                    fRat = Float.parseFloat(Rate);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fRat = 0;
                }
                try {
                    fAmt = Float.parseFloat(Amount);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fAmt = 0;
                }
                fTotalA += fArt;
                fTotalW += fWeith;
                fTotalR += fRat;
                fTotalAm += fAmt;
            }

            fTotalArticle = fTotalA;
            fTotalWeight = fTotalW;
            fTotalRate = fTotalR;
            fTotalAmount = fTotalAm;
        }
        // Replaces whatever was typed in this field with the joined invoice numbers.
        edAllInvoice.setText(sAllArea);
        // A new adapter over the same list is set on each call, so the shown rows always match
        // itemsArray.
        Material_Item_list_Adapter adapter = new Material_Item_list_Adapter(getActivity(), itemsArray);
        adapter.notifyDataSetChanged();
        listViewItem.setAdapter(adapter);

        ((LREntry_Main) getActivity()).callChargesCalculation();
    }

    /**
     * Removes the row at the given list position and recomputes everything. A position outside the
     * list throws IndexOutOfBoundsException from ArrayList.remove.
     */
    public void deleteMaterialItem(int Poss) {
        itemsArray.remove(Poss);
        setItems();
    }

    /**
     * Parses rate, weight and article, treating empty or bad text as 0. It then sets fAmount by
     * the chosen basis: weight times rate, article times rate, or the rate alone for Fix. For
     * example, weight 12.5 at rate 4 gives 50. A non-positive result clears the amount label.
     */
    public void calculate() {
        try {
            fRate = Float.parseFloat(edRate.getText().toString());
        } catch (NumberFormatException ex) {
            fRate = 0;
        }
        try {
            fWeight = Float.parseFloat(edWeight.getText().toString());
        } catch (NumberFormatException ex) {
            fWeight = 0;
        }
        try {
            fArticle = Float.parseFloat(edArticle.getText().toString());
        } catch (NumberFormatException ex) {
            fArticle = 0;
        }
        // The selected text is compared with the exact entries added in addDialog. Renaming an
        // entry there would stop its branch from running.
        if (spnFreightOn.getSelectedItem().toString().equals("Weight")) {
            fAmount = fWeight * fRate;
            if (fAmount > 0) {
                txtAmount.setText("" + LREntry_Main.df.format(fAmount) + " Amount");
            } else {
                txtAmount.setText("");
            }
        } else if (spnFreightOn.getSelectedItem().toString().equals("Article")) {
            fAmount = fArticle * fRate;
            if (fAmount > 0) {
                txtAmount.setText("" + LREntry_Main.df.format(fAmount) + " Amount");
            } else {
                txtAmount.setText("");
            }
        } else if (spnFreightOn.getSelectedItem().toString().equals("Fix")) {
            fAmount = fRate;
            if (fAmount > 0) {
                txtAmount.setText("" + LREntry_Main.df.format(fAmount) + " Amount");
            } else {
                txtAmount.setText("");
            }
        }
    }

    /**
     * Moves the spinner to the basis named by sPackagingFreightOn and recomputes. Only Weight
     * (index 0) and Article (index 1) are handled, and any other value leaves the selection as it
     * was.
     */
    public void setFreightOn() {
        if (sPackagingFreightOn.equals("Weight")) {
            spnFreightOn.setSelection(0);
        } else if (sPackagingFreightOn.equals("Article")) {
            spnFreightOn.setSelection(1);
        }
        calculate();
    }

    /**
     * Spinner entries in index order. setFreightOn, the row-click fallback and the layAddView
     * reset rely on Weight being 0 and Article being 1.
     */
    ArrayList<String> FreightOn_Array = new ArrayList<>();

    public void addDialog() {
        FreightOn_Array = new ArrayList<>();
        FreightOn_Array.add("Weight");
        FreightOn_Array.add("Article");
        FreightOn_Array.add("Fix");
        // Binds the three basis entries to the spinner. The shown item uses the app's spinner_text
        // layout and the list uses the platform dropdown layout.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, FreightOn_Array);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnFreightOn.setAdapter(dataAdapter);
    }

    /**
     * Reveals the add panel with a circle growing from its centre. It first scrolls both scroll
     * views to the top; those scrolls are posted so they run after the pending layout pass.
     */
    public void showViewAnimAdd() {
        isAddShow = true;
        scrlMain.post(new Runnable() {
            @Override
            public void run() {
                scrlMain.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        scrlAdd.post(new Runnable() {
            @Override
            public void run() {
                scrlAdd.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // The panel is hidden before the animation starts and made visible in onAnimationStart, so
        // it never flashes at full size.
        layAddMaterial.setVisibility(View.INVISIBLE);
        // get the center for the clipping circle
        int cx = layAddMaterial.getWidth() / 2;
        // The final radius is the half diagonal, which reaches the corners. For example, a 600 by
        // 400 panel gives cx 300, cy 200 and a radius of about 360.6.
        int cy = layAddMaterial.getHeight() / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(cx, cy);

        // On older platforms the panel just appears.
        if (isLolipop) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(layAddMaterial, cx, cy, 0, finalRadius);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    layAddMaterial.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                }
            });
            anim.start();
        } else {
            layAddMaterial.setVisibility(View.VISIBLE);
        }
    }

    public void showViewAnimMain() {
        scrlMain.post(new Runnable() {
            @Override
            public void run() {
                scrlMain.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        scrlAdd.post(new Runnable() {
            @Override
            public void run() {
                scrlAdd.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        // Same reveal as the add panel, applied to the main panel that holds the row list.
        layMain.setVisibility(View.INVISIBLE);
        // get the center for the clipping circle
        int cx = layMain.getWidth() / 2;
        int cy = layMain.getHeight() / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(cx, cy);

        if (isLolipop) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(layMain, cx, cy, 0, finalRadius);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    layMain.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            anim.start();
        } else {
            layMain.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shrinks the add panel's circle to nothing, then hides the panel and reveals the main panel.
     * The main panel appears only after this animation ends.
     */
    public void hideViewAnimAdd() {
        isAddShow = false;
        scrlMain.post(new Runnable() {
            @Override
            public void run() {
                scrlMain.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        scrlAdd.post(new Runnable() {
            @Override
            public void run() {
                scrlAdd.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // get the center for the clipping circle
        int cx = layAddMaterial.getWidth() / 2;
        int cy = layAddMaterial.getHeight() / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(cx, cy);
        // The reveal runs from the full radius down to 0, which is the reverse of the show
        // animation.
        if (isLolipop) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(layAddMaterial, cx, cy, finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // GONE frees the panel's layout space so the main panel can take it.
                    // showViewAnimMain is called only here, at the end.
                    layAddMaterial.setVisibility(View.INVISIBLE);
                    layAddMaterial.setVisibility(View.GONE);
                    showViewAnimMain();
                }
            });
            anim.start();
        } else {
            layAddMaterial.setVisibility(View.INVISIBLE);
            layAddMaterial.setVisibility(View.GONE);
            showViewAnimMain();
        }
    }

    /**
     * Mirror of hideViewAnimAdd: it collapses the main panel and then reveals the add panel. The
     * row-click and new-row handlers use it to open the form.
     */
    public void hideViewAnimMain() {
        // get the center for the clipping circle
        int cx = layMain.getWidth() / 2;
        int cy = layMain.getHeight() / 2;

        // get the final radius for the clipping circle
        float finalRadius = (float) Math.hypot(cx, cy);
        // The radius is computed from the panel's current size, so a panel not yet laid out has
        // width and height 0 and a radius of 0.
        if (isLolipop) {
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(layMain, cx, cy, finalRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    layMain.setVisibility(View.INVISIBLE);
                    layMain.setVisibility(View.GONE);
                    // Chaining the show from the hide's end keeps the two panels from being
                    // visible together.
                    showViewAnimAdd();
                }
            });
            anim.start();
        } else {
            layMain.setVisibility(View.INVISIBLE);
            layMain.setVisibility(View.GONE);
            showViewAnimAdd();
        }
    }
}
