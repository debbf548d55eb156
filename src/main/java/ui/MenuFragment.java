/*
 * Lists a string array over the tuner and turns a tap into a call on the hosting TunerActivity,
 * chosen by row position. onCreateView reads getEntries each time the view is built, so a subclass
 * can show other rows in the same layout. Positions 0 to 4 map in turn to the how-to screen,
 * settings, more apps, the no-ads purchase and restoring purchases; any other position does
 * nothing.
 */
package ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pl.weldevo.simplebouzoukituner.R;
import pl.weldevo.simpleguitartuner.TunerActivity;

/**
 * The menu over the tuner, its entries in the order of the menuEntries array.
 */
public class MenuFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.color.background);
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(getEntries())));
        return view;
    }

    /**
     * The string array that the list shows.
     */
    protected int getEntries() {
        return R.array.menuEntries;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // Throws ClassCastException if the host is any other activity.
        TunerActivity activity = (TunerActivity) getActivity();
        switch (position) {
            case 0:
                activity.showFirstFragment();
                break;
            case 1:
                activity.openSettings();
                break;
            case 2:
                activity.showMoreAppsFragment();
                break;
            case 3:
                activity.purchaseNoAds();
                break;
            case 4:
                activity.restorePurchases();
                break;
        }
    }
}
