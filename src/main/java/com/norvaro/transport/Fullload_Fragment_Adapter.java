/*
 * Supplies the three pages of the full-load pager, in order booking, rate and advance, and keeps
 * the fragment last created for each page in Fragment_Array. Each getItem call builds a new
 * fragment and stores it at its page index. Any lower positions that do not exist yet are padded
 * with null.
 */
package com.norvaro.transport;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class Fullload_Fragment_Adapter extends FragmentPagerAdapter {

    /**
     * Entries are stored at their page position. Positions whose page has not been created
     * yet hold null.
     */
    ArrayList<Fragment> Fragment_Array;


    public Fullload_Fragment_Adapter(@NonNull FragmentManager fm) {
        super(fm);
        Fragment_Array = new ArrayList<Fragment>();
    }

    @NonNull
    @Override
    public Fragment getItem(int pos) {
        // Any position outside 0 to 2 is served as the booking page and overwrites slot 0.
        switch (pos) {
            case 0:
                if (Fragment_Array.size() > 0) Fragment_Array.set(0, new FullLoad_Booking_Fragment());
                else Fragment_Array.add(new FullLoad_Booking_Fragment());
                return Fragment_Array.get(0);
            case 1:
                while (Fragment_Array.size() < 1) Fragment_Array.add(null);
                if (Fragment_Array.size() > 1) Fragment_Array.set(1, new FullLoad_Rate_Fragment());
                else Fragment_Array.add(new FullLoad_Rate_Fragment());
                return Fragment_Array.get(1);
            case 2:
                while (Fragment_Array.size() < 2) Fragment_Array.add(null);
                if (Fragment_Array.size() > 2) Fragment_Array.set(2, new FullLoad_Advance_Fragment());
                else Fragment_Array.add(new FullLoad_Advance_Fragment());
                return Fragment_Array.get(2);
            default:
                if (Fragment_Array.size() > 0) Fragment_Array.set(0, new FullLoad_Booking_Fragment());
                else Fragment_Array.add(new FullLoad_Booking_Fragment());
                return Fragment_Array.get(0);
        }
    }

    @Override
    public int getCount() {
        // The page count is fixed at 3, matching the three cases above.
        return 3;
    }
}
