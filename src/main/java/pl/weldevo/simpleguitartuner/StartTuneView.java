package pl.weldevo.simpleguitartuner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.weldevo.simplebouzoukituner.R;

/**
 * The tap target that starts and stops tuning; its text says what a tap does.
 */
public class StartTuneView extends TextView {

    public StartTuneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A new view shows the tap-to-tune text until told tuning started.
        onTuningStopped();
    }

    public void onTuningStarted() {
        setText(R.string.tapToStop);
    }

    public void onTuningStopped() {
        setText(R.string.tapToTune);
    }
}
