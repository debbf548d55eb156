/*
 * Requires findFrequency to find each tone within one cent, even with a half-strength second
 * harmonic added, and to give NO_FREQUENCY for silence.
 */
package audio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrequencyAnalyzerTest {

    private final FrequencyAnalyzer analyzer = new FrequencyAnalyzer();

    @Test
    public void findsTheFundamentalOfAToneWithinACentAndNothingInSilence() {
        // The tones are 60, 90, 135, 202.5, 303.75, 455.6 and 683.4 Hz; 1025 ends the loop.
        for (double hz = 60; hz <= 1000; hz *= 1.5) {
            short[] samples = new short[4096];
            for (int i = 0; i < samples.length; i++) {
                samples[i] = (short) (6000 * Math.sin(2 * Math.PI * hz * i / 44100)
                        + 3000 * Math.sin(4 * Math.PI * hz * i / 44100));
            }
            double found = analyzer.findFrequency(samples, samples.length, 44100);
            // Cents are 1200·log2(found/hz), so finding 440 for 441 gives −3.9, outside the
            // tolerance of 1.
            assertEquals(0, 1200 * Math.log(found / hz) / Math.log(2), 1);
        }
        assertEquals(FrequencyAnalyzer.NO_FREQUENCY, analyzer.findFrequency(new short[4096], 4096, 44100), 0);
    }
}
