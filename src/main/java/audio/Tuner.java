/*
 * Captures 16-bit mono microphone audio at 44100 Hz on a background thread, runs each buffer
 * through FrequencyAnalyzer and posts the in-range results to the main thread. There they become a
 * Note under the cached settings and go to the TunerListener. The calls must come in order:
 * prepareTuning opens the AudioRecord, startTuning starts it and the reading thread, and
 * stopTuning ends the thread and stops recording. releaseRecording frees the recorder until
 * resumeRecording opens a new one. The static loaders also serve the settings screen.
 */
package audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import pl.weldevo.simpleguitartuner.serialized.Instrument;
import pl.weldevo.simpleguitartuner.serialized.Note;
import pl.weldevo.simpleguitartuner.serialized.Temperament;
import pl.weldevo.simpleguitartuner.serialized.TunerSettings;

/**
 * Listens to the microphone off the main thread and reports each detected frequency, and the note
 * it falls on, to the listener on the main thread.
 */
public class Tuner {

    /**
     * Key of the loop setting in the "PREFERENCES_NAME" preferences.
     */
    public static final String LOOP_KEY = "LOOP";

    private static final int SAMPLE_RATE = 44100;
    /**
     * Each read takes 4096 samples, about 93 ms of sound at 44100 Hz.
     */
    private static final int BUFFER_SIZE = 4096;

    private final Context context;
    private final FrequencyAnalyzer analyzer;
    private final Handler handler;
    private TunerSettings settings;
    private AudioRecord audioRecord;
    private Thread readingThread;
    /**
     * It is written on the main thread and read by the reading thread's loop, hence volatile.
     */
    private volatile boolean tuning;
    /**
     * Remembers across onPause whether onResume should start tuning again.
     */
    private boolean tuningBeforePause;
    private TunerListener listener;
    private Note targetNote;

    /**
     * @param notePlayer the reference-note player; the tuner has no use for it, since the screen
     *                   stops playback whenever tuning starts
     */
    public Tuner(Context context, FrequencyAnalyzer analyzer, NotePlayer notePlayer) {
        this.context = context;
        this.analyzer = analyzer;
        // Bound to the main looper, so every listener callback runs on the main thread.
        this.handler = new Handler(context.getMainLooper());
    }

    /**
     * The saved settings, or the defaults, with the temperament and concert pitch applied to the
     * instrument's notes.
     */
    public TunerSettings getPreferences() {
        // Loaded once and kept for the life of this Tuner. The temperament and concert pitch are
        // applied to the instrument's notes only here, so they are applied once per load.
        if (settings == null) {
            settings = loadPreferences(context);
            for (Note note : settings.getInstrument().getNoteArrayList()) {
                settings.getTemperament().setTemperamentOnNote(note);
                settings.getConcertPitch().applyConcertPitchOnNote(note);
            }
        }
        return settings;
    }

    /**
     * The saved settings, or the first instrument and temperament of the assets when none are.
     */
    public static TunerSettings loadPreferences(Context context) {
        TunerSettings saved = TunerSettings.loadSettings(context);
        if (saved != null) {
            return saved;
        }
        return TunerSettings.createDefaultTunerSettings(loadTemperaments(context), loadInstruments(context));
    }

    public static ArrayList<Instrument> loadInstruments(Context context) {
        // try-with-resources closes the asset stream. A missing or unreadable asset falls back to
        // the built-in defaults.
        try (InputStream inputStream = context.getAssets().open("instruments.json")) {
            return Instrument.load(inputStream);
        } catch (IOException e) {
            return Instrument.createDefaultInstruments();
        }
    }

    public static ArrayList<Temperament> loadTemperaments(Context context) {
        try (InputStream inputStream = context.getAssets().open("temperaments.json")) {
            return Temperament.load(inputStream);
        } catch (IOException e) {
            return Temperament.createDefaultTemperaments();
        }
    }

    public boolean isLoopOn() {
        // Read from the preferences on each call, so a change made on the settings screen counts
        // at once. It is false when never set.
        return context.getSharedPreferences("PREFERENCES_NAME", Context.MODE_PRIVATE).getBoolean(LOOP_KEY, false);
    }

    public double getConcertShiftInCents() {
        return getPreferences().getConcertPitch().getShiftInCents();
    }

    public void setTargetNote(Note targetNote) {
        this.targetNote = targetNote;
    }

    public boolean isTuning() {
        return tuning;
    }

    /**
     * Opens the microphone.
     *
     * @throws IllegalStateException when the microphone can't be had
     */
    public void prepareTuning() {
        if (audioRecord == null) {
            int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            // The buffer is at least 2 * 4096 = 8192 bytes, which holds one full read of 4096
            // 16-bit samples, or the device's minimum when that is larger.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, 2 * BUFFER_SIZE));
        }
        // A recorder that failed to initialize is released and nulled, so the next call builds a
        // new one instead of reusing it.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            releaseRecording();
            throw new IllegalStateException("The microphone can't be opened");
        }
    }

    public void startTuning(TunerListener listener) {
        this.listener = listener;
        // Needs a successful prepareTuning first, or audioRecord is null. tuning is set before the
        // thread starts, so its loop does not exit at once.
        audioRecord.startRecording();
        tuning = true;
        readingThread = new Thread(this::readAudio);
        readingThread.start();
    }

    public void stopTuning() {
        // Cleared first so the reading loop ends after its current read. join then waits, up to
        // about one 93 ms read, so that when it returns normally the thread is done with the
        // recorder before stop is called.
        tuning = false;
        if (readingThread != null) {
            try {
                readingThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            readingThread = null;
        }
        if (audioRecord != null) {
            audioRecord.stop();
        }
    }

    public void onPause() {
        // Saved before stopTuning clears tuning.
        tuningBeforePause = tuning;
        stopTuning();
    }

    public void onResume() {
        if (tuningBeforePause) {
            // Cleared so a later onResume without a new pause does not start again. prepareTuning
            // can throw here, just as in its own call.
            tuningBeforePause = false;
            prepareTuning();
            startTuning(listener);
        }
    }

    /**
     * Opens the microphone again after releaseRecording.
     *
     * @throws IllegalStateException when the microphone can't be had
     */
    public void resumeRecording() {
        prepareTuning();
    }

    public void releaseRecording() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }

    private void readAudio() {
        short[] buffer = new short[BUFFER_SIZE];
        while (tuning) {
            // Blocks until samples arrive. The count read can be below BUFFER_SIZE, and zero or a
            // negative error code is skipped.
            int read = audioRecord.read(buffer, 0, BUFFER_SIZE);
            if (read > 0) {
                double frequency = analyzer.findFrequency(buffer, read, SAMPLE_RATE);
                if (Note.isInFrequencyRange(frequency)) {
                    // frequency is effectively final, so the lambda can carry it to the main
                    // thread.
                    handler.post(() -> onFrequencyDetected(frequency));
                }
            }
        }
    }

    private void onFrequencyDetected(double playedHz) {
        // Posts queued before stopTuning can still run after it; this drops them.
        if (!tuning) {
            return;
        }
        TunerSettings preferences = getPreferences();
        // Builds the note for the heard frequency under the current concert pitch, then gives it
        // the current temperament.
        Note note = Note.createFromFrequencyInHz(playedHz, preferences.getConcertPitch());
        preferences.getTemperament().setTemperamentOnNote(note);
        if (targetNote == null || targetNote.getMidiNoteNumber() != note.getMidiNoteNumber()) {
            double noteHz = note.getShiftedFrequencyInHz();
            // The deviation is played minus note: 442 Hz heard against a 440 Hz note gives +2.
            listener.onNoteDetected(noteHz, playedHz - noteHz, playedHz,
                    note.getFullNoteName(preferences.getNoteNaming()), note);
        }
        // Reported for every frequency that reaches here, whatever the note branch did.
        listener.onFrequencyChanged(playedHz);
    }
}
