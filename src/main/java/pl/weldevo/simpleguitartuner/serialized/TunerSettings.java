/*
 * Holds the user's tuner choices and saves the whole object as one Gson JSON string under
 * PREFS_KEY in the default SharedPreferences. The instrument, long-sound and temperament setters
 * report changes to a TunerSettingListener, and setTunerSettingListener also wires ConcertPitch's
 * own listener to it so that concert pitch changes reach the same place. Listeners are transient,
 * so Gson neither saves nor restores them, and a loaded instance has none until
 * setTunerSettingListener is called.
 */
package pl.weldevo.simpleguitartuner.serialized;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

import settings.TunerSettingListener;

public class TunerSettings {

    private static final String PREFS_KEY = "TunerSettings";

    private final long version;

    private Note.NoteNaming noteNaming = Note.NoteNaming.AMERICAN;

    private Instrument instrument;

    private Temperament temperament;
    private final ConcertPitch concertPitch;

    private boolean longLengthSounds;

    private boolean transposingNotationOn;

    private boolean transposingInfoShowed;

    private transient TunerSettingListener tunerSettingListener;

    /**
     * The first entry of each list becomes the default, so both lists must be non-empty or get(0)
     * throws IndexOutOfBoundsException.
     */
    private TunerSettings(ArrayList<Temperament> temperamentList, ArrayList<Instrument> instruments) {

        this.concertPitch = new ConcertPitch();
        this.instrument = instruments.get(0);
        this.temperament = temperamentList.get(0);
        version = 0;
        longLengthSounds = false;
    }

    public ConcertPitch getConcertPitch() {
        return concertPitch;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public Note.NoteNaming getNoteNaming() {
        return noteNaming;
    }

    public Temperament getTemperament() {
        return temperament;
    }

    public long getVersion() {
        return version;
    }

    public boolean isLongLengthSounds() {
        return longLengthSounds;
    }

    public boolean isTransposingInfoShowed() {
        return transposingInfoShowed;
    }

    public boolean isTransposingNotationOn() {
        return transposingNotationOn;
    }

    public static TunerSettings createDefaultTunerSettings(ArrayList<Temperament> temperaments, ArrayList<Instrument> instruments) {
        return new TunerSettings(temperaments, instruments);
    }

    /**
     * Returns null when there is no preferences object, no stored string, or JSON that Gson
     * rejects; a successful load builds new Instrument and Temperament objects from the stored
     * JSON, separate from any lists passed to createDefaultTunerSettings.
     */
    public static TunerSettings loadSettings(Context context) {

        String serializedTunerSettings;
        Gson gson = new Gson();
        SharedPreferences preferencesProvider = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferencesProvider == null) {

            return null;
        } else {
            serializedTunerSettings = preferencesProvider.getString(PREFS_KEY, null);
            if (serializedTunerSettings != null) {
                try {
                    return gson.fromJson(serializedTunerSettings, TunerSettings.class);
                } catch (JsonParseException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * apply() writes asynchronously, and the JSON covers every non-transient field, so each call
     * stores the current state of all settings.
     */
    public void save(Context context) {
        Gson gson = new Gson();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREFS_KEY, gson.toJson(this))
                .apply();
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
        if (tunerSettingListener != null) {
            tunerSettingListener.onInstrumentChanged(instrument);
        }
    }

    public void setLongLengthSounds(boolean longLengthSounds) {
        this.longLengthSounds = longLengthSounds;
        if (tunerSettingListener != null) {
            tunerSettingListener.onLongLengthSoundsChanged(longLengthSounds);
        }
    }

    public void setNoteNaming(Note.NoteNaming noteNaming) {
        this.noteNaming = noteNaming;
    }

    public void setTemperament(Temperament temperament) {
        this.temperament = temperament;
        if (tunerSettingListener != null) {
            tunerSettingListener.onTemperamentChanged(temperament);
        }
    }

    public void setTransposingInfoShowed(boolean showed, Context context) {
        // A Context is needed because the flag is stored at once, together with every other
        // current setting.
        transposingInfoShowed = showed;
        // save data to preference
        save(context);
    }

    public void setTransposingNotationOn(boolean transposingNotationOn) {
        this.transposingNotationOn = transposingNotationOn;
    }

    public void setTunerSettingListener(TunerSettingListener tunerSettingListener) {
        this.tunerSettingListener = tunerSettingListener;
        // The lambda captures this listener argument, and calling this method again replaces both
        // the field and ConcertPitch's callback.
        this.concertPitch.setDataChangedListener(() -> tunerSettingListener.onConcertPitchChanged(concertPitch));

    }

}
