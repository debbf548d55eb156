package pitch;

/**
 * Conversions between frequencies and MIDI note numbers, with A4 = MIDI 69 = 440 Hz.
 */
public final class PitchMath {

    private static final double A4_FREQUENCY = 440.0;
    private static final int A4_MIDI = 69;

    private PitchMath() {
    }

    public static double frequencyToMidi(double frequencyInHz) {
        // Example: 880 Hz gives 69 + 12 * 1 = 81. Zero gives -Infinity and a negative value gives
        // NaN.
        return A4_MIDI + 12 * Math.log(frequencyInHz / A4_FREQUENCY) / Math.log(2);
    }

    public static double midiToFrequency(double midiNote) {
        // Example: MIDI 57 gives 440 * 2^-1 = 220 Hz.
        return A4_FREQUENCY * Math.pow(2, (midiNote - A4_MIDI) / 12.0);
    }

    public static double midiNoteToFrequency(int midiNote) {
        return midiToFrequency(midiNote);
    }

    /**
     * Cents above MIDI note 0; only differences between two results are meaningful.
     */
    public static double frequencyToCents(double frequencyInHz) {
        // Example: 440 Hz gives 6900 cents.
        return frequencyToMidi(frequencyInHz) * 100.0;
    }
}
