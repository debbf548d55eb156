package audio;

import pl.weldevo.simpleguitartuner.serialized.Note;

/**
 * Told on the main thread of what the tuner hears.
 */
public interface TunerListener {

    /**
     * Called for every accepted frequency, after onNoteDetected when that is called too.
     */
    void onFrequencyChanged(double frequency);

    /**
     * @param hz          the detected note's frequency
     * @param deviationHz the played frequency less the note's
     */
    void onNoteDetected(double hz, double deviationHz, double playedHz, String noteName, Note note);
}
