package pl.weldevo.simpleguitartuner.serialized;

/**
 * Note names within an octave, index = MIDI number % 12, for each note naming.
 */
public final class FlavoursConst {

    /**
     * All three arrays hold 12 names in the same order. Example: MIDI 69 % 12 = 9 gives "A".
     */
    public static final String[] americanSoundNames =
            {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    /**
     * Here index 10 is "B" and index 11 is "H", so "B" names a different pitch than in the
     * American names.
     */
    public static final String[] europeanSoundNames =
            {"C", "Cis", "D", "Dis", "E", "F", "Fis", "G", "Gis", "A", "B", "H"};
    public static final String[] solmizationSoundNames =
            {"Do", "Do#", "Re", "Re#", "Mi", "Fa", "Fa#", "Sol", "Sol#", "La", "La#", "Si"};

    private FlavoursConst() {
    }
}
