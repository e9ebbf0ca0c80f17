package com.norvaro.transport;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class LREntry_Fragment_Adapter extends FragmentPagerAdapter {

    ArrayList<Fragment> Fragment_Array = new ArrayList<Fragment>();

    public LREntry_Fragment_Adapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Every call creates a new fragment and stores it in Fragment_Array. Adds for positions 0 and 1
     * go to the end of the list, so their index matches their position only when they are first
     * requested in order 0, 1; position 2 fills any missing earlier slots with null first. Once the
     * list is long enough, the existing slot is replaced instead.
     */
    @Override
    public Fragment getItem(int pos) {
        switch (pos) {
            case 0:
                if (Fragment_Array.size() > 0) {
                    Fragment_Array.set(0, new Rout_Fragment());
                } else 
                    Fragment_Array.add(new Rout_Fragment());
                return Fragment_Array.get(0);
            case 1:
                if (Fragment_Array.size() > 1) {
                    Fragment_Array.set(1, new Material_Fragment());
                } else
                    Fragment_Array.add(new Material_Fragment());
                return Fragment_Array.get(1);

            case 2:
                if (Fragment_Array.size() > 2) {
                    Fragment_Array.set(2, new Charges_Fragment());
                } else {
                    while (Fragment_Array.size() < 2)
                        Fragment_Array.add(null);
                    Fragment_Array.add(new Charges_Fragment());
                }
                return Fragment_Array.get(2);
            default:

                if (Fragment_Array.size() > 0) {
                    Fragment_Array.set(0, new Rout_Fragment());
                } else
                    Fragment_Array.add(new Rout_Fragment());
                return Fragment_Array.get(0);

        }
    }

    @Override
    public int getCount() {
        // Three pages, matching cases 0 to 2 of getItem.
        return 3;
    }
}
