/*
 * Backs a view pager with an array of PriceListFragment pages. The array given to the constructor
 * or to setFragments serves getCount, which reports zero for a null array, and getItem, which
 * returns the fragment at that index. Setting the array also passes the one booking callback to
 * every fragment in it.
 */
package app.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.pricelist.PriceListFragment;

public class CarFragmentAdapter extends FragmentPagerAdapter {

    public PriceListFragment[] fragments;

    public CarFragmentAdapter(@NonNull FragmentManager fm, int behavior, PriceListFragment[] fragments, PriceListFragment.BookingCallback callback) {
        super(fm, behavior);
        setFragments(fragments, callback);
    }

    @Override
    public int getCount() {
        return (fragments == null ? 0 : fragments.length);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    public void setFragments(PriceListFragment[] fragments, PriceListFragment.BookingCallback callback) {
        this.fragments = fragments;
        for (PriceListFragment fragment : fragments) {
            fragment.setCallback(callback);
        }
    }

}
