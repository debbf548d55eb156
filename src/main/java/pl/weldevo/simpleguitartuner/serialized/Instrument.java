/*
 * Turns JSON instrument definitions into Instrument objects: Gson fills the private Wrapper with
 * raw fields, and assignValues converts each note string such as "E2" into a Note through
 * Note.createFromString. Lookups match notes by MIDI number only, so a note carrying concert or
 * temperament shifts still matches the instrument's unshifted entry.
 */
package pl.weldevo.simpleguitartuner.serialized;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Instrument {

    public static final int INVALID_INDEX = -1;

    private String name;
    private String soundsPrefix;
    private ArrayList<Note> noteArrayList;

    private int transposition = 0;

    public Instrument(Wrapper wrapper) {
        assignValues(wrapper);
    }

    private void assignValues(Wrapper wrapper) {
        this.name = wrapper.name;
        this.soundsPrefix = wrapper.soundsPrefix;
        this.noteArrayList = new ArrayList<>();
        // wrapper.notes must be present; the built-in guitar JSON omits soundsPrefix and
        // transposition, which therefore stay null and 0.
        for (String n : wrapper.notes) {
            noteArrayList.add(Note.createFromString(n));
        }
        this.transposition = wrapper.transposition;
    }

    public static ArrayList<Instrument> createDefaultInstruments() {

        ArrayList<Instrument> result = new ArrayList<>();

        String standardGuitar = "{ \"name\": \"Guitar, Standard\", \"notes\": [ \"E2\", \"A2\", \"D3\", \"G3\", \"B3\", \"E4\" ] }";
        result.add(createInstrument(new Gson().fromJson(standardGuitar, Wrapper.class)));

        return result;
    }

    /**
     * @param inputStream is stream of text with json
     * @return list of instruments read from the json array
     */
    public static ArrayList<Instrument> load(InputStream inputStream) {
        Wrapper[] wrappers = new Gson().fromJson(new InputStreamReader(inputStream), Wrapper[].class);
        ArrayList<Instrument> result = new ArrayList<>();
        for (Wrapper w : wrappers) {
            result.add(createInstrument(w));
        }
        return result;
    }

    /**
     * Returns the index of the first note with the same MIDI number, ignoring cents shifts; null
     * or no match gives INVALID_INDEX.
     */
    public int findNoteIndex(Note note) {
        if (note == null) {
            return INVALID_INDEX;
        }
        for (int i = 0; i < noteArrayList.size(); i++) {
            if (noteArrayList.get(i).getMidiNoteNumber() == note.getMidiNoteNumber()) {
                return i;
            }
        }
        return INVALID_INDEX;
    }

    public Note getNote(int index) {
        // A null list or an index outside 0..size-1 yields null instead of throwing, so
        // findNoteIndex's INVALID_INDEX can be passed straight in.
        if (noteArrayList != null && index >= 0 && index < noteArrayList.size()) {
            return noteArrayList.get(index);
        } else {
            return null;
        }
    }

    private static Instrument createInstrument(Wrapper wrapper) {
        return new Instrument(wrapper);
    }

    public boolean contains(Note note) {
        return findNoteIndex(note) != INVALID_INDEX;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the instrument's own list, so changes made by callers change this instrument.
     */
    public ArrayList<Note> getNoteArrayList() {
        return noteArrayList;
    }

    public String getSoundsPrefix() {
        return soundsPrefix;
    }

    public int getTransposition() {
        return transposition;
    }

    @Override
    public String toString() {
        return name;
    }

    private class Wrapper {
        private String name;
        private String soundsPrefix;
        private String[] notes;
        private int transposition;
    }
}
