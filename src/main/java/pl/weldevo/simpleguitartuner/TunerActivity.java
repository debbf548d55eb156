/*
 * Screen of a note tuner. It builds a Tuner and a NotePlayer that share one TunerHost, wires the
 * views to them, and takes their frequency and note callbacks to update three neighbouring
 * target-note views, the frequency indicator, the instrument view and a hertz readout. Microphone
 * tuning and playing each note exclude each other: starting one stops the other. Recording needs
 * the RECORD_AUDIO permission, is resumed in onStart only after a return from settings or a
 * recreation, and is released in onStop. The ad callbacks resize and show or hide the ad views.
 */
package pl.weldevo.simpleguitartuner;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import audio.FrequencyAnalyzer;
import audio.NotePlayer;
import audio.NotePlayerListener;
import audio.Tuner;
import audio.TunerHost;
import audio.TunerListener;

import config.ActivityConfig;

import core.BaseActivity;
import core.ScreenTracker;

import fonts.FontOverride;

import java.util.Locale;

import kotlin.Unit;

import pl.weldevo.simplebouzoukituner.R;
import pl.weldevo.simpleguitartuner.serialized.Note;

import ui.FirstFragment;
import ui.MenuFragment;
import ui.MoreAppsFragment;
import ui.StartFragment;
import ui.TunerActivityConfig;

import utils.AppUtils;
import utils.BitmapUtils;

public class TunerActivity extends BaseActivity implements TunerListener, NotePlayerListener {

    /**
     * True when the activity was recreated from saved state or opened with the "from settings"
     * extra. onStart uses it to choose between showing the StartFragment and resuming recording.
     */
    private boolean fromSettings;
    public boolean adsVisible;
    private TextView frequencyText;
    private StartTuneView startTuneView;
    private NoteView leftTargetNoteView;
    private NoteView centerTargetNoteView;
    private NoteView rightTargetNoteView;
    private InstrumentView instrumentView;
    private IndicatorView frequencyIndicator;

    private NotePlayer playController;
    /**
     * Set to this in onCreate and cleared in onDestroy. onAdsHidden checks it so that ad callbacks
     * arriving after destruction leave the views alone.
     */
    private TunerActivity activeInstance;

    private ImageView playEachNoteImage;
    private TextView playEachNoteText;
    private Tuner tuner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups find nothing.
        setContentView(R.layout.tuner_layout);

        // Runs before onStart reads fromSettings.
        readSavedState(savedInstanceState);

		/*Initialize whole tunerView*/
        FontOverride fontsOverride = new FontOverride(this);
        fontsOverride.apply(this, "font.ttf", true);

        activeInstance = this;
        frequencyText = findViewById(R.id.frequencyTextView);
        // Assigned before initTunerController, which attaches the click listener to this view.
        startTuneView = findViewById(R.id.startTuneTextView);
        leftTargetNoteView = findViewById(R.id.leftTargetNoteView);
        centerTargetNoteView = findViewById(R.id.centerTargetNoteView);
        rightTargetNoteView = findViewById(R.id.rightTargetNoteView);
        frequencyIndicator = findViewById(R.id.frequencyIndicatorView);

        findViewById(R.id.menuButton).setOnClickListener(this::onMenuClicked);
        findViewById(R.id.rateUsButton).setOnClickListener(this::rateApp);
        findViewById(R.id.moreAppsButton).setOnClickListener(this::onMoreAppsClicked);
        findViewById(R.id.settingsButton).setOnClickListener(this::onSettingsClicked);

        // The order matters. initTunerController creates playController and tuner.
        // initPlayEachNote, initInstrumentView and initDefaultNote all dereference one or both of
        // them.
        setAudioModeNormal();
        initTunerController();
        initPlayEachNote();
        initInstrumentView();
        initDefaultNote();

		/*Check if have to keep screen on*/
        SharedPreferences prefs = getSharedPreferences("PREFERENCES_NAME", MODE_PRIVATE);
        // Keep-screen-on defaults to true when the preference has never been stored.
        if (prefs.getBoolean("SCREEN_ON", true)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * These click handlers take a View so they can be passed as method references to
     * setOnClickListener.
     */
    private void onPlayEachNoteClicked(View view) {
        togglePlayEachNote();
    }

    private void onTunerClicked(View view) {
        toggleTuning();
    }

    private void onMenuClicked(View view) {
        showMenuFragment();
    }

    private void rateApp(View view) {
        AppUtils.openMarket(this, getPackageName());
    }

    private void onMoreAppsClicked(View view) {
        showMoreAppsFragment();
    }

    private void onSettingsClicked(View view) {
        openSettings();
    }

    private void onAdsImageClicked(View view) {
        AppUtils.openMarket(activeInstance, getString(R.string.ads_image_package));
    }

    private void onNoAdsClicked(View view) {
        this.purchaseNoAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activeInstance = null;
    }

    @Override
    public void onAdsShown() {
        adsVisible = true;
        findViewById(R.id.noAdsImageView).setVisibility(View.VISIBLE);
        findViewById(R.id.loopsAdImageView).setVisibility(View.VISIBLE);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        ImageView noAdsView = findViewById(R.id.noAdsImageView);
        RelativeLayout.LayoutParams paramsImage = (RelativeLayout.LayoutParams) noAdsView.getLayoutParams();
        // The button is square and sized as a fraction of screen width. For example, a 1000 px
        // wide screen gives 135 × 135 px.
        paramsImage.height = paramsImage.width = (int) (screenWidth * 0.13518518518f);
        noAdsView.setLayoutParams(paramsImage);
        // The bitmap is decoded for the view's pixel size computed above.
        noAdsView.setImageBitmap(BitmapUtils.decodeSampledBitmap(
                R.drawable.no_ads,
                paramsImage.width,
                paramsImage.height,
                getResources()));
        noAdsView.setOnClickListener(this::onNoAdsClicked);

        View adsLayout = findViewById(R.id.adsLayout);
        adsLayout.setVisibility(View.VISIBLE);
        // Reverses the one-pixel height that onAdsHidden sets.
        adsLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        loadLoopsAd();
    }

    @Override
    public void onAdsHidden() {
        if (activeInstance != null) {
            adsVisible = false;
            findViewById(R.id.noAdsImageView).setVisibility(View.GONE);
            findViewById(R.id.loopsAdImageView).setVisibility(View.GONE);

            RelativeLayout layoutPlayStop = findViewById(R.id.playEachNoteRelativeLayout);
            // Without ads, the play-each-note bar takes the height from the no-ads dimension
            // resource.
            layoutPlayStop.getLayoutParams().height = (getResources().getDimensionPixelSize(R.dimen.tunerLayoutsHeightsNoAdsActive));
            View adsLayout = findViewById(R.id.adsLayout);
            adsLayout.setVisibility(View.INVISIBLE);
            // The layout is made invisible and squeezed to one pixel rather than removed from the
            // hierarchy.
            adsLayout.getLayoutParams().height = 1;
        }

    }

    private void loadLoopsAd() {
        ImageView loopsAdImageView = findViewById(R.id.loopsAdImageView);
        loopsAdImageView.setOnClickListener(this::onAdsImageClicked);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = loopsAdImageView.getLayoutParams();
        // Uses the same width fraction as the no-ads button. Height keeps a fixed ratio: 1000 px
        // of screen gives width 135 and height (int)(135 × 1.5616…) = 210.
        params.width = (int) (dm.widthPixels * 0.13518518518f);
        params.height = (int) (params.width * 1.5616438356164f);
        loopsAdImageView.setLayoutParams(params);
        loopsAdImageView.setImageBitmap(BitmapUtils.decodeSampledBitmap(
                R.drawable.ads_background,
                params.width,
                params.height,
                getResources()));
    }

    private boolean isNoAdsPurchased() {
        tuner.getPreferences();
        return false;
    }

    /**
     * Note taps on the instrument go to playController, so this must run after
     * initTunerController.
     */
    private void initInstrumentView() {
        instrumentView = findViewById(R.id.instrumentView);
        instrumentView.setNoteClickedListener(playController);
        instrumentView.setInstrument(tuner.getPreferences().getInstrument(),
                tuner.getPreferences().getNoteNaming(),
                tuner.getPreferences().isTransposingNotationOn(),
                null);
    }

    private void readSavedState(final Bundle savedInstanceState) {
        // A restored instance counts the same as a return from settings.
        if ((savedInstanceState != null) || (getIntent().getStringExtra("from settings") != null)) {
            fromSettings = true;
        }
    }

    private void toggleTuning() {
        // Decides the branch from the tuner's own state, not from the view.
        if (tuner.isTuning()) {
            stopTuning();
        } else {
            startTunerAndStopPlaying();
        }
    }

    private void togglePlayEachNote() {
        // togglePlaying returns the player's new state. true switches the button to its stop look
        // and stops tuning; false resets the button.
        if (playController.togglePlaying()) {
            startPlayingEachNote();
        } else {
            stopPlayingEachNote();
        }
    }

    private void requestPermissionAndStart() {

        /* Microphone : Requesting permission */
        // If permission is already held, tuning starts now. Otherwise the request is made, and
        // onRequestPermissionsResult re-enters this method once it is granted.
        if (AppUtils.checkAndRequestPermission(this, Manifest.permission.RECORD_AUDIO)) {
            requestMicrophoneAndStart();
        }
    }

    private void requestMicrophoneAndStart() {
        try {
            // If startTuner throws IllegalStateException, the toast is shown and startTuneView is
            // never marked as started, because that call comes after startTuning.
            startTuner();
        } catch (IllegalStateException e) {
            AppUtils.showToast(this, getString(R.string.initialize_microphone_error));
        }
    }

    private void startTuner() {
        // Tuning is prepared before it starts, and the view changes only once startTuning has
        // returned normally.
        tuner.prepareTuning();
        tuner.startTuning(this);
        startTuneView.onTuningStarted();
    }

    private String getPlayButtonText() {
        // Loop mode uses its own label set; getStopButtonText follows the same rule.
        if (tuner.isLoopOn()) {
            return getResources().getString(R.string.playLoopMainActivityButton);
        }
        return getResources().getString(R.string.playMainActivityButton);
    }

    private String getStopButtonText() {
        if (tuner.isLoopOn()) {
            return getResources().getString(R.string.stopLoopMainActivityButton);
        }
        return getResources().getString(R.string.stopMainActivityButton);
    }

    private void initPlayEachNote() {
        playEachNoteText = findViewById(R.id.playEachNoteTextView);
        playEachNoteText.setText(getPlayButtonText());
        playEachNoteImage = findViewById(R.id.playEachNoteImageView);
        findViewById(R.id.playEachNoteRelativeLayout).setOnClickListener(this::onPlayEachNoteClicked);

        // NotePlayer callbacks arrive at this activity's onNoteChanged.
        playController.setListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestPermissionAndStart();
        } else {
            AppUtils.showToast(this, getString(R.string.microphone_permission_not_granted_info));
        }
    }

    public void showFirstFragment() {
        // Skipped when fragments cannot be committed. Each overlay goes on the back stack, so Back
        // removes it.
        if (canCommitFragments()) {
            getSupportFragmentManager().beginTransaction().
                    addToBackStack(null).
                    replace(R.id.fragments_placeholder, new FirstFragment()).
                    commit();
        }
    }

    public void showMoreAppsFragment() {
        if (canCommitFragments()) {
            getSupportFragmentManager().beginTransaction().
                    addToBackStack(null).
                    replace(R.id.fragments_placeholder,
                            new MoreAppsFragment()).commit();
        }
    }

    public void openSettings() {
        final Intent intent = new Intent(TunerActivity.this, SettingsActivity.class);

        ScreenTracker.instance.onScreenChange();
        // The interstitial runs first. Its callback starts SettingsActivity and finishes this
        // activity, ignoring whether an ad was shown. SettingsActivity can then bring the user
        // back with the "from settings" extra.
        getMonetizationManager().getInterstitialAds().showAd(false, isAdsVisible -> startActivityAndFinish(intent, isAdsVisible));
    }

    /**
     * Returns Unit because the callback is a Kotlin function type.
     */
    private Unit startActivityAndFinish(Intent intent, Boolean isAdsVisible) {
        startActivity(intent);
        finish();
        return Unit.INSTANCE;
    }

    protected void startPlayingEachNote() {
        playEachNoteImage.setImageResource(R.drawable.pause);
        playEachNoteText.setText(getStopButtonText());
        // Playback and tuning cannot both run, so tuning stops when playback starts.
        stopTuning();
    }

    protected void startTunerAndStopPlaying() {
        // The permission request may finish later, in onRequestPermissionsResult, but playback
        // stops at once either way.
        requestPermissionAndStart();
        stopPlayingEachNote();
    }

    protected void stopPlayingEachNote() {
        playController.stop();
        playEachNoteImage.setImageResource(R.drawable.play);
        playEachNoteText.setText(getPlayButtonText());
    }

    protected void stopTuning() {
        tuner.stopTuning();
        startTuneView.onTuningStopped();
    }

    /**
     * Initializes tuner
     */
    protected void initTunerController() {
        // Breaks the construction cycle: NotePlayer needs the host, Tuner needs the player, and
        // only then can the host receive the tuner.
        final TunerHost controllerHost = new TunerHost(this);
        playController = new NotePlayer(controllerHost, this);
        tuner = new Tuner(this, new FrequencyAnalyzer(), playController);
        controllerHost.setTuner(tuner);

        startTuneView.setOnClickListener(this::onTunerClicked);
    }

    protected void setAudioModeNormal() {
        // getSystemService may return null, hence the check.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        tuner.onPause();
        // Playback stops and the button returns to play whenever the screen leaves the foreground.
        stopPlayingEachNote();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tuner.onResume();
        playController.onResume();
    }

    public void showMenuFragment() {
        if (canCommitFragments()) {
            getSupportFragmentManager().beginTransaction().
                    addToBackStack(null).
                    replace(R.id.fragments_placeholder, new MenuFragment()).
                    commit();
        }
    }

    @Override
    public void onFrequencyChanged(double frequency) {
        if (instrumentView != null) {
            instrumentView.showFrequency(frequency);
        }

        leftTargetNoteView.showFrequency(frequency);
        centerTargetNoteView.showFrequency(frequency);
        rightTargetNoteView.showFrequency(frequency);
        // Locale.US keeps a dot as decimal separator, so 110.0 shows as "110.00 Hertz" whatever
        // the device locale.
        frequencyText.setText(String.format(Locale.US, "%.2f Hertz", frequency));

        // The indicator's center mark follows whether the instrument view judges the frequency
        // close to its target.
        frequencyIndicator.setTargetCenter(instrumentView.isNearTarget(frequency));
        frequencyIndicator.showFrequency(frequency);
    }

    private void updateTargetNotes(Note centralNote) {
        // The tuner's target changes first, then the three note views and the indicator follow it.
        tuner.setTargetNote(centralNote);
        int midiId = centralNote.getMidiNoteNumber();

        // Neighbours are one MIDI number below and above. For central note 40 they are 39 and 41;
        // a neighbour outside the MIDI range leaves its view cleared.
        int leftId = midiId - 1;
        if (Note.isInMidiRange(leftId)) {
            Note leftNote = Note.createNoteFromMidiId(leftId);
            // Neighbours are created fresh, so they get the tuner's concert shift here. The
            // central note is shown as passed in.
            leftNote.setConcertShiftInCents(tuner.getConcertShiftInCents());
            leftTargetNoteView.setNote(leftNote, tuner.getPreferences().getNoteNaming());
        } else {
            leftTargetNoteView.clear();
        }

        centerTargetNoteView.setNote(centralNote, tuner.getPreferences().getNoteNaming());

        int rightId = midiId + 1;
        if (Note.isInMidiRange(rightId)) {
            Note rightNote = Note.createNoteFromMidiId(rightId);
            rightNote.setConcertShiftInCents(tuner.getConcertShiftInCents());
            rightTargetNoteView.setNote(rightNote, tuner.getPreferences().getNoteNaming());
        } else {
            rightTargetNoteView.clear();
        }

        frequencyIndicator.setTargetNote(centralNote);
    }

    @Override
    public void onNoteChanged(int position, Note currentNote) {
        updateTargetNotes(currentNote);
        // Shows the note's shifted frequency, whereas initDefaultNote shows the base frequency of
        // the first note.
        onFrequencyChanged(currentNote.getShiftedFrequencyInHz());
    }

    private void initDefaultNote() {
        // Starts on the instrument's first note, index 0.
        Note defaultNote = tuner.getPreferences().getInstrument().getNote(0);
        updateTargetNotes(defaultNote);
        onFrequencyChanged(defaultNote.getBaseFrequencyInHz());
    }

    public void purchaseNoAds() {
        getMonetizationManager().purchase(this, "pl.weldevo.simplebouzoukituner.noads");
    }

    public void restorePurchases() {
        getMonetizationManager().restorePurchases();
    }

    @Override
    public ActivityConfig createConfig() {
        return new TunerActivityConfig(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh launch shows the StartFragment, with no back-stack entry. After settings or a
        // recreation, recording is resumed directly.
        if (!fromSettings) {
            getSupportFragmentManager().beginTransaction().
                    replace(R.id.fragments_placeholder, new StartFragment()).
                    commit();
        } else {
            // Without the permission a request is made; a grant then reaches startTuner through
            // onRequestPermissionsResult instead of resumeRecording.
            if (AppUtils.checkAndRequestPermission(this, Manifest.permission.RECORD_AUDIO)) {
                try {
                    tuner.resumeRecording();
                } catch (IllegalStateException e) {
                    AppUtils.showToast(this, getString(R.string.initialize_microphone_error));
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the resume in onStart, so the microphone is released whenever the activity
        // stops.
        tuner.releaseRecording();
    }


    public void hideStartFragment(StartFragment fragment) {
        // The removal is committed without the canCommitFragments check that guards the other
        // transactions.
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        if (canCommitFragments()) {
            isNoAdsPurchased();
        }
    }

    @Override
    public void onNoteDetected(double hz, double deviationHz, double playedHz, String noteName, Note note) {
        // A detected note re-centres the three target views on it, so the neighbours follow the
        // string being played.
        updateTargetNotes(note);
    }
}
