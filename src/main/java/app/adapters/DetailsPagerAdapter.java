/*
 * Serves a fixed array of AccidentFragment pages to a FragmentPagerAdapter and gives every page
 * the same result listener whenever pages are set.
 */
package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.pricelist.AccidentFragment;

public class DetailsPagerAdapter extends FragmentPagerAdapter {

    public AccidentFragment[] pages;

    public DetailsPagerAdapter(FragmentManager fm, int behavior, AccidentFragment[] pages,
                               AccidentFragment.ResultListener resultListener) {
        super(fm, behavior);
        setPages(pages, resultListener);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.length;
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the stored instance, so each index always maps to the same fragment object.
        return pages[i];
    }

    public void setPages(AccidentFragment[] pages, AccidentFragment.ResultListener resultListener){
        this.pages = pages;
        // The array must not be null here, even though getCount tolerates null.
        for (AccidentFragment accidentFragment:this.pages){
            accidentFragment.setResultListener(resultListener);
        }
    }
}
