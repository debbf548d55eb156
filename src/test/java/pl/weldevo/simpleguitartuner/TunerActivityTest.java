/*
 * Drives the tuner screen through TunerStart's launch, tap and run helpers, which keep the current
 * activity and the last outside intent in static fields, so views are read only after launch. The
 * private helpers read a TextView's text, the fragment in the placeholder container, the resource
 * an ImageView was made from, and the indicator's shift in cents. The tests cover the start cover,
 * tuning from a fed tone, a denied microphone, playback with and without looping, kept settings,
 * the menu and store links, and dropping ads once no-ads is owned.
 */
package pl.weldevo.simpleguitartuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.weldevo.simpleguitartuner.TunerStart.activity;
import static pl.weldevo.simpleguitartuner.TunerStart.launch;
import static pl.weldevo.simpleguitartuner.TunerStart.run;
import static pl.weldevo.simpleguitartuner.TunerStart.startedIntent;
import static pl.weldevo.simpleguitartuner.TunerStart.tap;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import audio.Tuner;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.weldevo.simplebouzoukituner.R;
import pl.weldevo.simpleguitartuner.serialized.TunerSettings;

import ui.FirstFragment;
import ui.StartFragment;

@RunWith(RobolectricTestRunner.class)
public class TunerActivityTest {

    private static String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment fragment() {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragments_placeholder);
    }

    private static int image(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static double indicator() {
        return ((IndicatorView) activity.findViewById(R.id.frequencyIndicatorView)).getShiftInCents();
    }

    @Test
    public void startsUnderStartFragmentWithTheFirstNoteInTheCentre() throws Exception {
        // A 0 Hz tone is all zeros, so nothing is detected and the first note shows.
        launch(0);
        assertEquals("G2", text(R.id.centerTargetNoteView));
        assertEquals("98.00 Hertz", text(R.id.frequencyTextView));
        assertTrue(fragment() instanceof StartFragment);
        // Tapping the cover's own text view removes it and leaves the placeholder empty.
        tap("fragmentTextView");
        assertNull(fragment());
    }

    @Test
    public void tuningShowsTheNearestNoteAndHowSharpItIs() throws Exception {
        // 150 Hz sits about 37 cents above D3 (146.83 Hz), since 1200·log2(150/146.83) ≈ 36.98.
        launch(150);
        tap("startTuneTextView");
        // The reading can take several looper passes to replace the 98 Hz default, and 50 bounds
        // the wait.
        for (int i = 0; i < 50 && text(R.id.frequencyTextView).startsWith("98"); i++) {
            run(Duration.ZERO);
        }
        // Only the first five characters are compared, since later digits of a measured value can
        // vary.
        assertEquals("150.0", text(R.id.frequencyTextView).substring(0, 5));
        assertEquals("C#3 D3 D#3", text(R.id.leftTargetNoteView) + " " + text(R.id.centerTargetNoteView)
                + " " + text(R.id.rightTargetNoteView));
        assertEquals(37.0, indicator(), 1);
        tap("startTuneTextView");
        assertEquals("Tap to tune", text(R.id.startTuneTextView));
    }

    @Test
    public void aDeniedMicrophoneIsTold() throws Exception {
        launch(0);
        // Denied after launch granted it, so the next tap meets a refused check.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tap("startTuneTextView");
        // No toast is shown yet, because the tap only requests the permission; the answer arrives
        // through onRequestPermissionsResult, called below with request code 0.
        assertNull(ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.microphone_permission_not_granted_info), ShadowToast.getTextOfLatestToast());
        assertEquals("Tap to tune", text(R.id.startTuneTextView));
    }

    @Test
    public void playRowStepsThroughTheNotesUntilTappedAgain() throws Exception {
        launch(0);
        tap("playEachNoteRelativeLayout");
        // Playback centres the note being played and switches the row's label to its stop text.
        assertEquals("G2 Stop playing", text(R.id.centerTargetNoteView) + " " + text(R.id.playEachNoteTextView));
        assertEquals(R.drawable.pause, image(R.id.playEachNoteImageView));
        // 1500 ms later, playback has moved on to the next note.
        run(Duration.ofMillis(1500));
        assertEquals("D3 146.83 Hertz", text(R.id.centerTargetNoteView) + " " + text(R.id.frequencyTextView));
        tap("playEachNoteRelativeLayout");
        assertEquals("Play each note", text(R.id.playEachNoteTextView));
        assertEquals(R.drawable.play, image(R.id.playEachNoteImageView));
        ((InstrumentView) activity.findViewById(R.id.instrumentView)).getChildAt(3).performClick();
        assertEquals("D4", text(R.id.centerTargetNoteView));
    }

    @Test
    public void withTheLoopSettingTheNotesStartOver() throws Exception {
        // The loop flag is written before launch so that the tuner reads it at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean(Tuner.LOOP_KEY, true).commit();
        launch(0);
        tap("playEachNoteRelativeLayout");
        assertEquals("Stop the loop", text(R.id.playEachNoteTextView));
        // Four 1500 ms steps bring looping playback back round to the first note.
        run(Duration.ofMillis(4 * 1500));
        assertEquals("G2", text(R.id.centerTargetNoteView));
    }

    @Test
    public void settingsAreKeptAndUsedByTheTuner() throws Exception {
        launch(0);
        // Each entry is one tap: open settings, pick instrument 3 and note naming 1, press plus
        // twice, then tap the screen-on box.
        for (String name : "settingsButton,instrumentSpinner=3,noteNamingSpinner=1,concertPitchPlusButton,concertPitchPlusButton,screenOnCheckBox".split(",")) {
            tap(name);
        }
        assertEquals("442.00 Hz", text(R.id.concertPitchTextView));
        tap("back");
        // Instrument 3 is Greek bouzouki CFAD, and naming 1 prints the note below C3 as H2.
        assertEquals("H2 C3", text(R.id.leftTargetNoteView) + " " + text(R.id.centerTargetNoteView));
        assertNull(fragment());
        // After the checkbox tap, the tuner window does not carry FLAG_KEEP_SCREEN_ON.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        tap("playEachNoteRelativeLayout");
        // This is C3 at a 442 Hz concert pitch: 442 × 2^(−21/12) ≈ 131.41.
        assertEquals("131.41 Hertz", text(R.id.frequencyTextView));
        // A fresh launch shows the same notes, so the settings were saved.
        launch(0);
        assertEquals("H2 C3", text(R.id.leftTargetNoteView) + " " + text(R.id.centerTargetNoteView));
    }

    @Test
    public void savedSettingsComeBackAndABrokenValueGivesTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        TunerSettings settings = Tuner.loadPreferences(context);
        settings.setInstrument(Tuner.loadInstruments(context).get(3));
        // setFrequency after shiftByHz sets the pitch outright, so 442 is what the load must
        // return.
        settings.getConcertPitch().shiftByHz(2);
        settings.getConcertPitch().setFrequency(442);
        settings.save(context);
        TunerSettings loaded = TunerSettings.loadSettings(context);
        assertEquals("Greek bouzouki CFAD", loaded.getInstrument().getName());
        assertEquals(442, loaded.getConcertPitch().getFrequency(), 0.01);
        // An unparsable value under TunerSettings makes loadSettings return null, and
        // loadPreferences then falls back to the default instrument.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("TunerSettings", "{broken").commit();
        assertNull(TunerSettings.loadSettings(context));
        assertEquals("Irish bouzouki GDAD", Tuner.loadPreferences(context).getInstrument().getName());
    }

    @Test
    public void menuHowToMoreAppsAndRating() throws Exception {
        launch(0);
        tap("menuButton");
        tap("list=0");
        assertTrue(fragment() instanceof FirstFragment);
        // The first back leaves the how-to screen and the second leaves the menu, uncovering the
        // start cover.
        tap("back");
        tap("back");
        assertTrue(fragment() instanceof StartFragment);
        tap("moreAppsButton");
        // Row 1 of the more-apps list opens the store page for the second entry of
        // moreAppsPackages.
        tap("list=1");
        assertEquals("android.intent.action.VIEW market://details?id=pl.weldevo.placeholder.app2", startedIntent);
        tap("rateUsButton");
        assertEquals("android.intent.action.VIEW market://details?id=pl.weldevo.simplebouzoukituner", startedIntent);
    }

    @Test
    public void adsStayUnpaidAndGoOnceNoAdsIsOwned() throws Exception {
        launch(0);
        // The purchase never completes here, so the no-ads image stays visible.
        tap("noAdsImageView");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noAdsImageView).getVisibility());
        tap("loopsAdImageView");
        assertEquals("android.intent.action.VIEW market://details?id=pl.weldevo.placeholder.loops", startedIntent);
        ((TunerActivity) activity).getMonetizationManager().markOwnedForTest("pl.weldevo.simplebouzoukituner.noads");
        tap("menuButton");
        // Row 4 restores purchases; with no-ads owned, the screen hides the no-ads image and the
        // ad area and uses the no-ads row height.
        tap("list=4");
        assertEquals(View.GONE, activity.findViewById(R.id.noAdsImageView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adsLayout).getVisibility());
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.tunerLayoutsHeightsNoAdsActive),
                activity.findViewById(R.id.playEachNoteRelativeLayout).getLayoutParams().height);
    }
}
