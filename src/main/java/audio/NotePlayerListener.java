package audio;

import pl.weldevo.simpleguitartuner.serialized.Note;

/**
 * Told of each reference note as it starts to sound.
 */
public interface NotePlayerListener {

    /**
     * position is the note's index in the instrument's note list.
     */
    void onNoteChanged(int position, Note note);
}
