package pl.weldevo.simpleguitartuner;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import pl.weldevo.simplebouzoukituner.R;
import pl.weldevo.simpleguitartuner.serialized.Instrument;
import pl.weldevo.simpleguitartuner.serialized.Note;

/**
 * One button per string of the instrument; a tap plays that string's note, and the string whose
 * note holds the shown frequency is highlighted.
 */
public class InstrumentView extends LinearLayout {

    /**
     * Within this many cents a frequency counts as on its string's note.
     */
    private static final double NEAR_TARGET_CENTS = 5;

    private NoteClickedListener noteClickedListener;
    private Instrument instrument;

    public InstrumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoteClickedListener(NoteClickedListener noteClickedListener) {
        this.noteClickedListener = noteClickedListener;
    }

    /**
     * @param transposing true to name the notes shifted by the instrument's transposition
     * @param typeface    the buttons' font, or null for the default one
     */
    public void setInstrument(Instrument instrument, Note.NoteNaming noteNaming, boolean transposing, Typeface typeface) {
        this.instrument = instrument;
        // Old buttons are removed, so repeated calls don't stack them.
        removeAllViews();
        // Transposition changes only the shown names, not the notes' frequencies.
        int semitones = transposing ? instrument.getTransposition() : 0;
        for (int i = 0; i < instrument.getNoteArrayList().size(); i++) {
            final int index = i;
            final Note note = instrument.getNote(i);
            Button button = new Button(getContext());
            button.setText(note.getBaseNoteName(noteNaming, semitones) + note.getOctaveIndex(semitones));
            button.setTypeface(typeface);
            button.setTextColor(getResources().getColorStateList(R.color.note_text, null));
            // The listener is read at tap time, so it may be set after setInstrument.
            button.setOnClickListener(view -> noteClickedListener.onNoteClicked(index, note));
            // Zero width with weight 1 gives every string's button an equal share of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void showFrequency(double frequency) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i matches note i only because setInstrument adds exactly one button per note
            // in order. Needs setInstrument first.
            getChildAt(i).setActivated(instrument.getNote(i).containsFrequency(frequency));
        }
    }

    /**
     * True when the frequency is within a few cents of the note of a string.
     */
    public boolean isNearTarget(double frequency) {
        for (Note note : instrument.getNoteArrayList()) {
            // The first note within range ends the search.
            if (note.isInCentsRange(frequency, NEAR_TARGET_CENTS)) {
                return true;
            }
        }
        return false;
    }

    public interface NoteClickedListener {

        void onNoteClicked(int index, Note note);
    }
}
