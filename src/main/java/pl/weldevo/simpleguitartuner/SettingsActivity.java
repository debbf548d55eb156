/*
 * Edits the saved tuner settings and a few plain preference flags, saving each change as it is
 * made. Spinners and check boxes are filled from the current values and then hand each choice to a
 * setter. Changes that TunerSettings reports arrive at the listener methods, which save. Note
 * naming and transposing notation save in their own setters. Back starts the tuner screen again
 * and finishes this one.
 */
package pl.weldevo.simpleguitartuner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import audio.Tuner;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import pl.weldevo.simplebouzoukituner.R;
import pl.weldevo.simpleguitartuner.serialized.ConcertPitch;
import pl.weldevo.simpleguitartuner.serialized.Instrument;
import pl.weldevo.simpleguitartuner.serialized.Note;
import pl.weldevo.simpleguitartuner.serialized.Temperament;
import pl.weldevo.simpleguitartuner.serialized.TunerSettings;

import settings.TunerSettingListener;

/**
 * The settings screen. Each change is saved at once; back returns to the tuner, which reads them.
 */
public class SettingsActivity extends Activity implements TunerSettingListener {

    /**
     * Loaded raw through Tuner.loadPreferences, so no temperament or concert pitch has been
     * applied to its notes here.
     */
    private TunerSettings settings;
    private SharedPreferences preferences;
    private TextView concertPitchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        settings = Tuner.loadPreferences(this);
        // Registering this activity routes the changes TunerSettings reports to the listener
        // methods below, each of which saves.
        settings.setTunerSettingListener(this);
        // The same preferences file that Tuner.isLoopOn reads.
        preferences = getSharedPreferences("PREFERENCES_NAME", MODE_PRIVATE);

        initSpinner(R.id.instrumentSpinner, Tuner.loadInstruments(this), settings.getInstrument(), settings::setInstrument);
        initSpinner(R.id.temperamentSpinner, Tuner.loadTemperaments(this), settings.getTemperament(), settings::setTemperament);
        // Note naming has no listener callback, so setNoteNaming saves it itself.
        initSpinner(R.id.noteNamingSpinner, Arrays.asList(Note.NoteNaming.values()), settings.getNoteNaming(),
                this::setNoteNaming);

        concertPitchText = findViewById(R.id.concertPitchTextView);
        showConcertPitch();
        // Each tap asks shiftByHz for one hertz down or up, then refreshes the text and saves.
        findViewById(R.id.concertPitchMinusButton).setOnClickListener(view -> shiftConcertPitch(-1));
        findViewById(R.id.concertPitchPlusButton).setOnClickListener(view -> shiftConcertPitch(1));

        initCheckBox(R.id.longSoundsCheckBox, settings.isLongLengthSounds(), settings::setLongLengthSounds);
        initCheckBox(R.id.transposingCheckBox, settings.isTransposingNotationOn(), this::setTransposingNotationOn);
        // The defaults here should match the readers' own: the loop default of false is the same
        // one Tuner.isLoopOn uses.
        initCheckBox(R.id.screenOnCheckBox, preferences.getBoolean("SCREEN_ON", true),
                on -> preferences.edit().putBoolean("SCREEN_ON", on).apply());
        initCheckBox(R.id.loopCheckBox, preferences.getBoolean(Tuner.LOOP_KEY, false),
                on -> preferences.edit().putBoolean(Tuner.LOOP_KEY, on).apply());
        findViewById(R.id.doneButton).setOnClickListener(view -> onBackPressed());
    }

    /**
     * Lists the items, selects the one named as the current value, and hands on each choice.
     */
    private <T> void initSpinner(int id, final List<T> items, Object current, final Consumer<T> onSelected) {
        Spinner spinner = findViewById(id);
        ArrayAdapter<T> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        for (int i = 0; i < items.size(); i++) {
            // Matched by toString because the freshly loaded lists hold different objects from
            // those in settings. When several items match, the last one is selected; when none
            // does, the spinner stays on its first item.
            if (items.get(i).toString().equals(current.toString())) {
                spinner.setSelection(i);
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // A Spinner can also report its initial selection, which hands the current value
                // back and saves it unchanged.
                onSelected.accept(items.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void initCheckBox(int id, boolean checked, Consumer<Boolean> onChanged) {
        CheckBox checkBox = findViewById(id);
        // Set before the listener is attached, so the initial value is not reported back as a
        // change.
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener((view, isChecked) -> onChanged.accept(isChecked));
    }

    private void setNoteNaming(Note.NoteNaming noteNaming) {
        settings.setNoteNaming(noteNaming);
        settings.save(this);
    }

    /**
     * The first time transposing notation is turned on, a dialog tells what it does.
     */
    private void setTransposingNotationOn(boolean on) {
        settings.setTransposingNotationOn(on);
        settings.save(this);
        // The dialog appears only while the shown flag is false, and the flag is set right after
        // showing it.
        if (on && !settings.isTransposingInfoShowed()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.transposingInfo)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            settings.setTransposingInfoShowed(true, this);
        }
    }

    private void shiftConcertPitch(double hz) {
        settings.getConcertPitch().shiftByHz(hz);
        // Called directly so the text and the saved settings follow the new pitch.
        onConcertPitchChanged(settings.getConcertPitch());
    }

    private void showConcertPitch() {
        // Locale.US keeps the decimal point a dot on every device, as in "440.00 Hz".
        concertPitchText.setText(String.format(Locale.US, "%.2f Hz", settings.getConcertPitch().getFrequency()));
    }

    @Override
    public void onInstrumentChanged(Instrument instrument) {
        settings.save(this);
    }

    @Override
    public void onLongLengthSoundsChanged(boolean longLengthSounds) {
        settings.save(this);
    }

    @Override
    public void onTemperamentChanged(Temperament temperament) {
        settings.save(this);
    }

    @Override
    public void onConcertPitchChanged(ConcertPitch concertPitch) {
        showConcertPitch();
        settings.save(this);
    }

    /**
     * Starts the tuner again, marked as coming from the settings, and leaves this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, TunerActivity.class);
        // The extra is the string "true", not a boolean.
        intent.putExtra("from settings", "true");
        startActivity(intent);
        // Finishing keeps this screen from staying under the new tuner screen.
        finish();
    }
}
