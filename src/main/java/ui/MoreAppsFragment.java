package ui;

import android.view.View;
import android.widget.ListView;

import pl.weldevo.simplebouzoukituner.R;

import utils.AppUtils;

/**
 * The maker's other apps, listed as the menu is; a tap opens the app's store page.
 */
public class MoreAppsFragment extends MenuFragment {

    @Override
    protected int getEntries() {
        return R.array.moreAppsTitles;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // moreAppsPackages must follow the order of moreAppsTitles; a shorter array throws on this
        // index.
        AppUtils.openMarket(getActivity(), getResources().getStringArray(R.array.moreAppsPackages)[position]);
    }
}
