/*
 * Models a pitch as a MIDI note number plus two cents offsets, one from the temperament and one
 * from the concert pitch, whose sum shifts every computed frequency. A Note can be built from a
 * frequency (rounded to the nearest MIDI number, with the remainder kept as temperament shift),
 * from a MIDI number, or from a name such as "C#4". PitchMath does the Hz, MIDI and cents
 * conversions, and FlavoursConst supplies names in three naming styles. The frequency and MIDI
 * range checks guard only the two matching factories.
 */
package pl.weldevo.simpleguitartuner.serialized;

import java.util.Locale;

import pitch.PitchMath;

public class Note {

    public static final String SOLMIZATION = "Solmization";
    public static final String EUROPEAN = "European";
    public static final String AMERICAN = "American";
    public static final String S_FREQ_1F_MIDI_ID_D = "%s, freq: %.1f, midiId: %d";

    private static final double MAX_FREQUENCY_SHIFT_IN_CENTS = 50;
    private static final double MIN_FREQUENCY_SHIFT_IN_CENTS = -1 * MAX_FREQUENCY_SHIFT_IN_CENTS;
    private static final double MAX_DIFF_IN_CENTS_FOR_NOTE_RANGE = 50;
    private final int midiNoteNumber;
    private double temperamentShiftInCents;
    private double concertShiftInCents;

    public static Note createFromFrequencyInHz(double frequencyInHz) {
        if (isInFrequencyRange(frequencyInHz)) {
            return new Note(frequencyInHz);
        } else {
            throw new IllegalArgumentException(String.format(Locale.US, "frequencyInHz must be between %f and %f", 26.0F, 12544.0F));
        }
    }

    public static Note createNoteFromMidiId(int midiNoteId) {

        if (isInMidiRange(midiNoteId)) {
            return new Note(midiNoteId);
        } else {
            throw new IllegalArgumentException(String.format(Locale.US, "midiNoteNumber must be in midi note range (from %d to %d", 21, 104));
        }
    }

    /**
     * The fractional part left after rounding lies within half a semitone, so the stored shift
     * stays within ±50 cents; 69.25 becomes note 69 with +25 cents.
     */
    private Note(double frequencyInHz) {

        double noteNumber = PitchMath.frequencyToMidi(frequencyInHz);
        this.midiNoteNumber = (int) Math.round(noteNumber);

        double shiftInSemitones = (noteNumber - midiNoteNumber);

        /**
         * Frequency shift in cents, 100 cents is one chromatic tone
         */
        this.temperamentShiftInCents = shiftInSemitones * 100.0;
    }

    private Note(int midiNoteId) {
        this.midiNoteNumber = midiNoteId;
    }

    public static Note createFromFrequencyInHz(double frequencyInHz, ConcertPitch concertPitch) {
        double tuning = concertPitch.getShiftInCents();
        // Removing the concert shift before rounding picks the nearest note in the shifted scale:
        // with +60 cents, a raw value of 69.55 gives 68.95 and note 69, where plain rounding would
        // give 70. No range check is made here.
        int midiNoteNumber = (int) Math.round(PitchMath.frequencyToMidi(frequencyInHz) - tuning / 100.0);

        Note note = new Note(midiNoteNumber);
        note.setConcertShiftInCents(tuning);
        return note;
    }

    public static Note createFromString(String noteString) {
        return parseStringNote(noteString);
    }

    /**
     * Matches the American names without regard to case; an unknown name falls back to index 0
     * instead of failing.
     */
    private static int getNoteIndex(String noteString) {
        for (int i = 0; i < FlavoursConst.americanSoundNames.length; i++) {
            if (FlavoursConst.americanSoundNames[i].equalsIgnoreCase(noteString)) {
                return i;
            }
        }
        return 0;
    }

    public static boolean isInFrequencyRange(double frequencyInHz) {
        return 26.0 <= frequencyInHz && frequencyInHz <= 12544.0;
    }

    public static boolean isInMidiRange(int midiNoteNumber) {
        return 21 <= midiNoteNumber && midiNoteNumber <= 104;
    }

    private static Note parseStringNote(String noteStringWithNumber) throws IllegalArgumentException {
        // All digits form the octave and all other characters form the name, so "E2" splits into 2
        // and "E"; a string with no digits fails parseInt and becomes an IllegalArgumentException.
        String octaveString = noteStringWithNumber.replaceAll("\\D+", "");
        String noteNameString = noteStringWithNumber.replaceAll("[0-9]+", "");
        int noteIndex;
        try {
            noteIndex = Integer.parseInt(octaveString);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Error parsing argument:" + noteStringWithNumber);
        }

        // Octave 2 gives (2 + 1) * 12 = 36, and the name's position in the American table is added
        // to that; the result is not checked against isInMidiRange.
        noteIndex = (noteIndex + 1) * 12;
        noteIndex += getNoteIndex(noteNameString);

        return new Note(noteIndex);
    }

    public String getBaseNoteName(NoteNaming noteNaming) {
        int index = midiNoteNumber % 12;
        return getNoteName(noteNaming, index);
    }

    public String getBaseNoteName(NoteNaming noteNaming, int semitones) {
        // Java's % keeps the sign, so midiNoteNumber + semitones must not be negative.
        int index = (midiNoteNumber + semitones) % 12;
        return getNoteName(noteNaming, index);
    }

    public double getBaseFrequencyInHz() {
        return PitchMath.midiNoteToFrequency(this.midiNoteNumber);
    }

    public String getFullNoteName(NoteNaming noteNaming) {
        int index = midiNoteNumber % 12;
        // Switching on a null noteNaming throws NullPointerException; MIDI 69, for example, uses
        // index 69 % 12 = 9 and octave 69 / 12 - 1 = 4.
        switch (noteNaming) {
            case SOLMIZATION:
                return FlavoursConst.solmizationSoundNames[index] + getOctaveIndex();
            case EUROPEAN:
                return FlavoursConst.europeanSoundNames[index] + getOctaveIndex();
            case AMERICAN:
                return FlavoursConst.americanSoundNames[index] + getOctaveIndex();
        }
        return null;
    }

    /**
     * @param index index of note within octave (0 -11)
     */
    public String getNoteName(NoteNaming noteNaming, int index) {
        switch (noteNaming) {
            case SOLMIZATION:
                return FlavoursConst.solmizationSoundNames[index];
            case EUROPEAN:
                return FlavoursConst.europeanSoundNames[index];
            case AMERICAN:
                return FlavoursConst.americanSoundNames[index];
        }
        return null;
    }

    public int getOctaveIndex() {

        // Integer division puts octave boundaries at multiples of 12: MIDI 60 gives 4 and MIDI 59
        // gives 3.
        return midiNoteNumber / 12 - 1;
    }

    public int getOctaveIndex(int semitonesFromNote) {

        return (midiNoteNumber + semitonesFromNote) / 12 - 1;
    }

    public double getShiftInCents(double frequencyInHz) {
        // The result is positive when frequencyInHz is above the note's shifted frequency and
        // negative when it is below.
        return PitchMath.frequencyToCents(frequencyInHz) - PitchMath.frequencyToCents(getShiftedFrequencyInHz());
    }

    public double getShiftInCents() {
        return temperamentShiftInCents + concertShiftInCents;
    }

    public double getShiftedFrequencyInHz(double shiftInCents) {
        // The extra cents are added on top of both stored shifts, so the min and max range
        // frequencies lie 50 cents either side of the shifted pitch.
        return PitchMath.midiToFrequency(midiNoteNumber + ((shiftInCents + getShiftInCents()) / 100.0));
    }

    public double getShiftedFrequencyInHz() {
        return PitchMath.midiToFrequency(midiNoteNumber + (getShiftInCents() / 100.0));
    }

    public double getMaxFrequencyInNoteRange() {
        return getShiftedFrequencyInHz(MAX_FREQUENCY_SHIFT_IN_CENTS);
    }

    public int getMidiNoteNumber() {
        return midiNoteNumber;
    }

    public double getMinFrequencyInNoteRange() {
        return getShiftedFrequencyInHz(MIN_FREQUENCY_SHIFT_IN_CENTS);
    }

    public boolean isInCentsRange(double frequencyInHz, double rangeInCents) {
        return Math.abs(getShiftInCents(frequencyInHz)) <= rangeInCents;
    }

    public boolean containsFrequency(double frequency) {
        // The range is inclusive at exactly 50 cents, so a frequency midway between two equally
        // shifted notes belongs to both.
        return isInCentsRange(frequency, MAX_DIFF_IN_CENTS_FOR_NOTE_RANGE);
    }

    public void setConcertShiftInCents(double concertShiftInCents) {
        this.concertShiftInCents = concertShiftInCents;
    }

    public void setTemperamentShiftInCents(double temperamentShiftInCents) {
        this.temperamentShiftInCents = temperamentShiftInCents;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, S_FREQ_1F_MIDI_ID_D, getFullNoteName(NoteNaming.AMERICAN), getShiftedFrequencyInHz(), getMidiNoteNumber());
    }

    public enum NoteNaming {
        AMERICAN {
            @Override
            public String toString() {
                return Note.AMERICAN;
            }
        },
        EUROPEAN {
            @Override
            public String toString() {
                return Note.EUROPEAN;
            }
        },
        SOLMIZATION {
            @Override
            public String toString() {
                return Note.SOLMIZATION;
            }
        }
    }


}
