/*
 * Binds a list of plan maps, read with LicenseActivity's key constants, to rows of the
 * plan_list_adapter layout, one row per map. getView reuses recycled rows through a MyHolderView
 * kept in the row's tag, and blanks any value that is absent or reads as "null". It shows the
 * final and total amounts after a currency sign, with the total struck through. Each row's pay
 * area calls back into the hosting LicenseActivity with that row's position.
 */
package com.norvaro.transport;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Plan_list_Adapter extends BaseAdapter {

    /**
     * The caller's list itself is kept, and getCount reads its size on every call, so rows the
     * caller adds show up after notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Inflater of the activity this adapter was built with.
     */
    private LayoutInflater inflater = null;
    private Activity activity;

    public Plan_list_Adapter(Activity act, ArrayList<HashMap<String, String>> list) {
        activity = act;
        data = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself rather than the row's map, so callers that need the data index
     * the list they passed in.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        MyHolderView mHolder;
        // Only a freshly inflated row does its view lookups, through a new holder; a recycled row
        // gets its holder back from the tag set here.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.plan_list_adapter, null);
            mHolder = new MyHolderView(vi);
            vi.setTag(mHolder);
        } else {
            mHolder = (MyHolderView) vi.getTag();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map = data.get(position);

        String PlanName, Discount, Duration, RS, TotalAmount, SubTitle1, SubTitle2;

        // Joining with "" turns a missing key or a null value into the text "null". The checks
        // below then replace that with an empty string, and a stored "NULL" in any case is blanked
        // the same way.
        PlanName = "" + map.get(LicenseActivity.Key_VersionName);
        Discount = "" + map.get(LicenseActivity.Key_DiscountPer);
        Duration = "" + map.get(LicenseActivity.Key_Duration);
        RS = "" + map.get(LicenseActivity.Key_FinalAmount);
        TotalAmount = "" + map.get(LicenseActivity.Key_TotalAmount);
        SubTitle1 = "" + map.get(LicenseActivity.Key_SubTitle);
        SubTitle2 = "" + map.get(LicenseActivity.Key_SubTitle2);

        PlanName = PlanName.toLowerCase().equals("null") ? "" : PlanName;
        mHolder.txtPlanName.setText(PlanName);

        SubTitle1 = SubTitle1.toLowerCase().equals("null") ? "" : SubTitle1;
        mHolder.txtSubTitle1.setText(SubTitle1);

        SubTitle2 = SubTitle2.toLowerCase().equals("null") ? "" : SubTitle2;
        mHolder.txtSubTitle2.setText(SubTitle2);

        Discount = Discount.toLowerCase().equals("null") ? "" : Discount;
        // An empty discount still renders the brackets and suffix as "(% Dis.)"; a value of 10
        // gives "(10% Dis.)".
        mHolder.txtDiscount.setText("(" + Discount + "% Dis.)");


        RS = RS.toLowerCase().equals("null") ? "" : RS;
        mHolder.txtRS.setText("\u20b9" + RS);

        TotalAmount = TotalAmount.toLowerCase().equals("null") ? "" : TotalAmount;
        mHolder.txtTotalAmount.setText("\u20b9" + TotalAmount);

        Duration = Duration.toLowerCase().equals("null") ? "" : Duration;
        mHolder.txtYear.setText(Duration);

        // The listener is set on every bind, not only when the row is inflated, so a recycled row
        // pays for its current position instead of the one it first showed. The cast requires the
        // adapter to have been built with a LicenseActivity.
        mHolder.layPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LicenseActivity) activity).payNow(position);
            }
        });

        return vi;
    }

    /**
     * Caches one row's views so that a recycled row skips the lookups; one holder is built per
     * inflated row.
     */
    class MyHolderView {
        TextView txtRS, txtYear, txtTotalAmount, txtDiscount, txtPlanName, txtSubTitle1, txtSubTitle2;
        LinearLayout layPayNow;

        MyHolderView(View view) {
            txtRS = view.findViewById(R.id.txtRS);
            txtYear = view.findViewById(R.id.txtYear);
            txtTotalAmount = view.findViewById(R.id.txtTotalAmount);
            txtDiscount = view.findViewById(R.id.txtDiscount);
            txtPlanName = view.findViewById(R.id.txtPlanName);
            txtSubTitle1 = view.findViewById(R.id.txtSubTitle1);
            txtSubTitle2 = view.findViewById(R.id.txtSubTitle2);
            layPayNow = view.findViewById(R.id.layPayNow);
            // This runs once per inflated row. The paint flag stays on the view, so recycled rows
            // keep the strike-through without setting it again.
            txtTotalAmount.setPaintFlags(txtTotalAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
