/*
 * Holds a named table of per-note cents offsets keyed by American note name, read from JSON with
 * Gson, and writes the matching offset into a Note's temperament shift. The built-in set has one
 * equal-tempered entry with every offset at zero.
 */
package pl.weldevo.simpleguitartuner.serialized;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class Temperament {

    private String name;
    /**
     * Note to cents
     */
    private Map<String, Double> shifts;

    public static ArrayList<Temperament> createDefaultTemperaments() {

        String defaultJson = "[ { \"name\": \"Equal tempered\", " +
                "\"shifts\": { \"C\": 0.0, \"C#\": 0.0, \"D\": 0.0, \"D#\": 0.0, \"E\": 0.0, \"F\": 0.0, \"F#\": 0.0, \"G\": 0.0, \"G#\": 0.0, \"A\": 0.0, \"A#\": 0.0, \"B\": 0.0 } }]";

        Temperament temperaments[] = new Gson().fromJson(defaultJson, Temperament[].class);

        return new ArrayList<>(Arrays.asList(temperaments));
    }

    public static ArrayList<Temperament> load(InputStream inputStream) {

        Temperament temperaments[] = new Gson().fromJson(new InputStreamReader(inputStream), Temperament[].class);

        return new ArrayList<>(Arrays.asList(temperaments));
    }

    /**
     * @param note Note to be changed
     */
    public void setTemperamentOnNote(Note note) {

        String baseNoteUpperCase = note.getBaseNoteName(Note.NoteNaming.AMERICAN);

        if (baseNoteUpperCase != null) {
            // The lookup is case-sensitive, so keys must spell names exactly as the American name
            // table does; a missing key leaves the note's existing temperament shift untouched
            // rather than zeroing it. shifts must not be null.
            Double shift = shifts.get(baseNoteUpperCase);

            if (shift != null) {
                note.setTemperamentShiftInCents(shift);
            }
        }
    }

    /* package */ static Temperament createTemperament(String json) {
        return new Gson().fromJson(json, Temperament.class);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
