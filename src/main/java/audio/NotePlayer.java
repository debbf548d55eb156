package audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

import java.util.ArrayList;

import pl.weldevo.simpleguitartuner.InstrumentView;
import pl.weldevo.simpleguitartuner.serialized.Note;

/**
 * Plays the instrument's reference notes as synthesized tones: one after another, or one tapped
 * string.
 */
public class NotePlayer implements InstrumentView.NoteClickedListener {

    private static final int SAMPLE_RATE = 44100;
    private static final int SHORT_SOUND_MS = 1500;
    private static final int LONG_SOUND_MS = 4000;
    /**
     * 0.6 * 32767 is about 19660, which leaves headroom below the 16-bit limit.
     */
    private static final double AMPLITUDE = 0.6 * Short.MAX_VALUE;

    private final TunerHost host;
    private final Handler handler;
    /**
     * One instance is kept so removeCallbacks matches exactly the callback that was posted.
     */
    private final Runnable playNextNote = this::playNextNote;
    private NotePlayerListener listener;
    /**
     * Empty until onResume fills it with one tone per note of the instrument.
     */
    private byte[][] tones = new byte[0][];
    private AudioTrack track;
    private boolean playing;
    private int position;

    public NotePlayer(TunerHost host, Context context) {
        this.host = host;
        this.handler = new Handler(context.getMainLooper());
    }

    public void setListener(NotePlayerListener listener) {
        this.listener = listener;
    }

    /**
     * @return true when the notes now play one after another from the first, false when they stop
     */
    public boolean togglePlaying() {
        if (playing) {
            stop();
            return false;
        }
        playing = true;
        play(0);
        return true;
    }

    @Override
    public void onNoteClicked(int index, Note note) {
        play(index);
    }

    public void stop() {
        playing = false;
        handler.removeCallbacks(playNextNote);
        releaseTrack();
    }

    /**
     * Readies the tones of the current instrument, short or long as the settings say.
     */
    public void onResume() {
        ArrayList<Note> notes = host.getInstrument().getNoteArrayList();
        // 44100 / 1000 is 44 samples per ms after integer division, so 1500 ms gives 66000
        // samples.
        int length = SAMPLE_RATE / 1000 * (host.isLongLengthSounds() ? LONG_SOUND_MS : SHORT_SOUND_MS);
        tones = new byte[notes.size()][];
        for (int i = 0; i < tones.length; i++) {
            tones[i] = synthesize(notes.get(i).getShiftedFrequencyInHz(), length);
        }
    }

    private void play(int index) {
        // Cancels the pending next note and frees the old track first, so a tap and the sequence
        // never sound together.
        handler.removeCallbacks(playNextNote);
        releaseTrack();
        position = index;
        byte[] tone = tones[index];
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, tone.length, AudioTrack.MODE_STATIC);
        track.write(tone, 0, tone.length);
        track.play();
        if (listener != null) {
            listener.onNoteChanged(index, host.getInstrument().getNote(index));
        }
        // Only the sequence schedules a follow-up. A tap while the sequence runs carries it on
        // from the tapped index.
        if (playing) {
            // The delay is the tone's duration: 66000 samples * 1000 / 44100 = 1496 ms.
            handler.postDelayed(playNextNote, tone.length / 2 * 1000L / SAMPLE_RATE);
        }
    }

    /**
     * After the last note the sequence starts over when the loop setting is on, else it falls silent.
     */
    private void playNextNote() {
        if (position + 1 < tones.length) {
            play(position + 1);
        } else if (host.isLoopOn()) {
            play(0);
        }
    }

    private void releaseTrack() {
        if (track != null) {
            track.release();
            track = null;
        }
    }

    /**
     * A plucked-string-like tone that fades out, as 16-bit little-endian PCM.
     */
    private static byte[] synthesize(double frequencyInHz, int length) {
        byte[] pcm = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            // Drops to exp(-4), about 1.8% of the start, by the last sample.
            double fade = Math.exp(-4.0 * i / length);
            short sample = (short) (AMPLITUDE * fade * Math.sin(2 * Math.PI * frequencyInHz * i / SAMPLE_RATE));
            // Low byte first: 16-bit PCM here is little-endian.
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }
}
