package ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import pl.weldevo.simplebouzoukituner.R;

import utils.AppUtils;

/**
 * The maker's other apps; a tap opens the app's store page.
 */
public class MoreAppsFragment extends ListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundResource(R.color.background);
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.moreAppsTitles)));
        return view;
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        AppUtils.openMarket(getActivity(), getResources().getStringArray(R.array.moreAppsPackages)[position]);
    }
}
