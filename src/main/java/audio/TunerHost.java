package audio;

import android.content.Context;

import pl.weldevo.simpleguitartuner.serialized.Instrument;

/**
 * Joins the note player to the tuner, whose settings say what to play and how.
 */
public class TunerHost {

    /**
     * Must be set with setTuner before any getter is called.
     */
    private Tuner tuner;

    public TunerHost(Context context) {
    }

    public void setTuner(Tuner tuner) {
        this.tuner = tuner;
    }

    public Instrument getInstrument() {
        return tuner.getPreferences().getInstrument();
    }

    public boolean isLongLengthSounds() {
        return tuner.getPreferences().isLongLengthSounds();
    }

    public boolean isLoopOn() {
        return tuner.isLoopOn();
    }
}
