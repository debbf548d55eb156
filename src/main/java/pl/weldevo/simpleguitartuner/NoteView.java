/*
 * A text view naming one note. showFrequency highlights it through the activated state while the
 * note contains the frequency, and after clear() nothing is highlighted until setNote is called
 * again.
 */
package pl.weldevo.simpleguitartuner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import pl.weldevo.simpleguitartuner.serialized.Note;

/**
 * Shows a note's name with its octave, highlighted while the shown frequency falls within it.
 */
public class NoteView extends TextView {

    private Note note;

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNote(Note note, Note.NoteNaming noteNaming) {
        this.note = note;
        setText(note.getFullNoteName(noteNaming));
    }

    public void showFrequency(double frequency) {
        // With no note set, as after clear(), the view is never activated.
        setActivated(note != null && note.containsFrequency(frequency));
    }

    public void clear() {
        note = null;
        setText("");
        setActivated(false);
    }
}
