/*
 * Holds the concert-pitch offset as the concert shift, in cents, of one internal Note at MIDI 69
 * (A4). Setters either write that shift directly or, for relative steps, round it to hundredths of
 * a cent and clamp it, and applyConcertPitchOnNote copies the shift onto other notes.
 */
package pl.weldevo.simpleguitartuner.serialized;

public class ConcertPitch {

    private static final double MAX_CENTS = 114.18;
    private static final double MIN_CENTS = -122.27;

    private final Note baseNote = Note.createNoteFromMidiId(69);

    private transient DataChangedListener dataChangedListener;

    ConcertPitch() {
    }

    /**
     * Out-of-range values snap to the nearer limit by sign, so 200 becomes 114.18; NaN fails every
     * comparison and becomes MAX_CENTS.
     */
    private void setClampedShift(double shiftInCent) {
        if (!(shiftInCent >= MIN_CENTS && shiftInCent <= MAX_CENTS)) {
            if (shiftInCent < 0) {
                baseNote.setConcertShiftInCents(MIN_CENTS);
            } else {
                baseNote.setConcertShiftInCents(MAX_CENTS);
            }
        } else {
            baseNote.setConcertShiftInCents(shiftInCent);
        }
    }

    private void notifyChanges() {
        if (dataChangedListener != null) {
            dataChangedListener.notifyDataChanged();
        }
    }

    public void setFrequency(double value) {
        // getShiftInCents(value) is the distance from the current shifted frequency, so adding the
        // current shift gives the absolute shift whose frequency equals value; nothing is rounded
        // or clamped here.
        baseNote.setConcertShiftInCents(baseNote.getShiftInCents() + baseNote.getShiftInCents(value));
        notifyChanges();
    }

    public void setShiftInCents(double cents) {
        baseNote.setConcertShiftInCents(cents);
        notifyChanges();
    }

    public void shiftByCents(double cents) {
        double shiftInCents = baseNote.getShiftInCents() + cents;
        double roundedInCents = Math.round(shiftInCents * 100.0) / 100.0;
        setClampedShift(roundedInCents);
    }

    public void shiftByHz(double diff) {
        double value = baseNote.getShiftedFrequencyInHz() + diff;
        // Zeroing first makes getShiftInCents(value) measure from the unshifted A4, which gives an
        // absolute shift; if that is 440 Hz, then 440 + 1 = 441 Hz gives about 3.93 cents.
        baseNote.setConcertShiftInCents(0);
        // a result close enough to 440 Hz stays at zero shift
        if (!(439.9 < value && value < 440.1)) {
            double shiftInCents = baseNote.getShiftInCents(value);
            double roundedInCents = Math.round(shiftInCents * 100.0) / 100.0;
            setClampedShift(roundedInCents);
        }
    }

    public void applyConcertPitchOnNote(Note note) {
        note.setConcertShiftInCents(baseNote.getShiftInCents());
    }

    public double getFrequency() {
        return baseNote.getShiftedFrequencyInHz();
    }

    public double getShiftInCents() {
        return baseNote.getShiftInCents();
    }

    public float getShiftInHz() {
        return (float) (baseNote.getShiftedFrequencyInHz() - baseNote.getBaseFrequencyInHz());
    }

    void setDataChangedListener(DataChangedListener dataChangedListener) {
        this.dataChangedListener = dataChangedListener;
    }

    interface DataChangedListener {

        void notifyDataChanged();
    }
}
