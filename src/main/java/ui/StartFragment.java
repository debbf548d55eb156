/*
 * Shows the tap-to-start text and, on a tap on that view, asks the hosting TunerActivity to hide
 * this fragment, passing itself.
 */
package ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.weldevo.simplebouzoukituner.R;
import pl.weldevo.simpleguitartuner.TunerActivity;

/**
 * Covers the tuner on a fresh start; a tap anywhere removes it.
 */
public class StartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.text_fragment, container, false);
        view.setText(R.string.tapToStart);
        // Inside the lambda, this is the fragment, and the host is read at tap time, so it must
        // still be a TunerActivity then.
        view.setOnClickListener(clicked -> ((TunerActivity) getActivity()).hideStartFragment(this));
        return view;
    }
}
