package audio;

/**
 * Finds the fundamental frequency of 16-bit mono PCM with the YIN method.
 */
public class FrequencyAnalyzer {

    public static final double NO_FREQUENCY = -1;

    private static final double MIN_FREQUENCY = 50;
    private static final double MAX_FREQUENCY = 1500;
    private static final double THRESHOLD = 0.15;
    /**
     * Quieter buffers count as silence.
     */
    private static final double MIN_RMS = 100;

    /**
     * @return the fundamental in Hz, or NO_FREQUENCY for silence or a sound with no clear pitch
     */
    public double findFrequency(short[] samples, int length, int sampleRate) {
        // The shortest period searched. At 44100 Hz this is 44100 / 1500 = 29 samples after
        // truncation, so lag - 1 below stays at least 1.
        int minLag = (int) (sampleRate / MAX_FREQUENCY);
        // The longest period is 44100 / 50 = 882 samples, capped at half the buffer so the moved
        // copy fits. A 4096-sample read keeps 882.
        int maxLag = Math.min((int) (sampleRate / MIN_FREQUENCY), length / 2);
        // The -1 leaves room for lag maxLag + 1, which the parabola reads. For 4096 samples and
        // maxLag 882 the window is 3213.
        int window = length - maxLag - 1;
        double energy = 0;
        for (int i = 0; i < length; i++) {
            energy += (double) samples[i] * samples[i];
        }
        if (Math.sqrt(energy / length) < MIN_RMS) {
            return NO_FREQUENCY;
        }

        // difference[lag] sums the squared differences of the signal and itself moved by lag;
        // normalized[lag] divides it by its mean over the smaller lags.
        double[] difference = new double[maxLag + 2];
        double[] normalized = new double[maxLag + 2];
        double sum = 0;
        for (int lag = 1; lag <= maxLag + 1; lag++) {
            for (int i = 0; i < window; i++) {
                double delta = samples[i] - samples[i + lag];
                difference[lag] += delta * delta;
            }
            sum += difference[lag];
            // Each value is scaled by the running mean of difference[1..lag], so no lag beats the
            // threshold by being small alone.
            normalized[lag] = difference[lag] * lag / sum;
        }

        for (int lag = minLag; lag <= maxLag; lag++) {
            if (normalized[lag] < THRESHOLD) {
                // Walks to the bottom of the dip instead of stopping at the first lag under the
                // threshold. difference[maxLag + 1] exists because the arrays have maxLag + 2
                // slots.
                while (lag < maxLag && normalized[lag + 1] < normalized[lag]) {
                    lag++;
                }
                // A parabola through the three differences around the dip finds it between samples.
                double before = difference[lag - 1];
                double at = difference[lag];
                double after = difference[lag + 1];
                // Example: before 4, at 1, after 2 gives (4 - 2) / (2 * (4 - 2 + 2)) = 0.25 of a
                // sample.
                double shift = (before - after) / (2 * (before - 2 * at + after));
                // Example: lag 100 with shift 0.25 at 44100 Hz gives about 439.9 Hz.
                return sampleRate / (lag + shift);
            }
        }
        return NO_FREQUENCY;
    }
}
