package settings;

import pl.weldevo.simpleguitartuner.serialized.ConcertPitch;
import pl.weldevo.simpleguitartuner.serialized.Instrument;
import pl.weldevo.simpleguitartuner.serialized.Temperament;

/**
 * Told of each change of the settings that TunerSettings reports.
 */
public interface TunerSettingListener {

    /**
     * Note naming and transposing notation have no callback here, so callers save those
     * themselves.
     */
    void onInstrumentChanged(Instrument instrument);

    void onLongLengthSoundsChanged(boolean longLengthSounds);

    void onTemperamentChanged(Temperament temperament);

    void onConcertPitchChanged(ConcertPitch concertPitch);
}
