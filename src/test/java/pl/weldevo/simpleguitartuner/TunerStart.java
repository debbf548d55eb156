/*
 * Runs the app's launch activity under Robolectric and holds the helpers the activity tests share.
 * launch grants the microphone, installs an AudioRecord source that returns a sine tone, and
 * builds the launch activity. tap presses a named view, list row, back or wait, advances the
 * looper, then follows an in-app activity or records an outside intent. screen walks the shown
 * view tree into readable lines. The static activity and startedIntent fields carry state between
 * calls, so each helper but launch needs a prior launch.
 */
package pl.weldevo.simpleguitartuner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Android would, with Robolectric as the host:
 * mvn -q test -Dtest=TunerStart -Dhz=147 -Dtap=startTuneTextView
 * It grants the microphone as a user tapping Allow, feeds it a sine tone at -Dhz, taps the views
 * named in -Dtap in order (an id; id=N picks item N of a list or picker; back; wait lets a second
 * pass), follows the screens the app starts, and prints what the screen shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerStart {

    /**
     * The activity every helper reads from; start replaces it whenever an in-app screen opens.
     */
    static Activity activity;
    /**
     * Holds the action and data of the last intent without a component, cleared on each tap so it
     * tells only what that tap opened.
     */
    static String startedIntent;

    @Test
    public void start() throws Exception {
        // Without properties, the tone is 0 Hz (all zeros) and only the start screen is printed.
        launch(Double.parseDouble(System.getProperty("hz", "0")));
        print("start");
        for (String name : System.getProperty("tap", "").split(",")) {
            if (!name.isEmpty()) {
                tap(name);
                print(name);
            }
        }
    }

    static Activity launch(double hz) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity is built, so its permission check passes
        // at once.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every AudioRecord made after this reads the tone, and sample keeps counting across
        // reads, so successive buffers continue one wave without a jump.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, sample++) {
                    // For example, 150 Hz at a 44100 Hz record rate repeats every 294 samples,
                    // with peaks of 8000.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * hz * sample / record.getSampleRate()));
                }
                return size;
            }
        });
        return start(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
    }

    static Activity start(Intent intent) throws Exception {
        // The class comes from the intent's component, and setup brings the activity up to resumed
        // and visible.
        activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        run(Duration.ZERO);
        return activity;
    }

    /**
     * Lets the main looper run for a moment of real time, and the clock move on by the given time.
     */
    static void run(Duration time) throws InterruptedException {
        // Ten 20 ms sleeps give other threads real time, and in each round the main looper runs
        // tasks due within a tenth of the requested time; Duration.ZERO runs only what is already
        // due.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(time.dividedBy(10));
        }
    }

    static void tap(String name) throws Exception {
        // id=N splits into the id and a position, while back, wait and a plain id give one part.
        String[] parts = name.split("=");
        startedIntent = null;
        if (name.equals("back")) {
            activity.onBackPressed();
        } else if (!name.equals("wait")) {
            View view = activity.findViewById(id(parts[0]));
            if (parts.length > 1) {
                AdapterView<?> list = (AdapterView<?>) view;
                int position = Integer.parseInt(parts[1]);
                // setSelection runs first so that a spinner shows the item, and the position also
                // serves as the row id.
                list.setSelection(position);
                list.performItemClick(list.getChildAt(position), position, position);
            } else {
                view.performClick();
            }
        }
        // wait moves the clock a full second, so delayed work up to that length runs.
        run(Duration.ofSeconds(name.equals("wait") ? 1 : 0));
        // An intent with a component is an in-app screen and becomes the activity; one without a
        // component, such as a store link, keeps only its action and data.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            start(next);
        } else if (next != null) {
            startedIntent = next.getAction() + " " + next.getData();
        }
    }

    static int id(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // Falls back to framework ids such as list, which the ListFragment view uses.
        return id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android");
    }

    static List<String> screen() {
        List<String> lines = new ArrayList<>();
        boolean screenOn = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        lines.add(activity.getClass().getSimpleName() + (activity.isFinishing() ? ", finished" : "")
                + (screenOn ? ", keeps the screen on" : ""));
        describe(activity.getWindow().getDecorView(), lines);
        lines.add("toast: " + ShadowToast.getTextOfLatestToast());
        lines.add("started: " + startedIntent);
        return lines;
    }

    private static void describe(View view, List<String> lines) {
        // A view that is not shown is skipped along with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Ids above 0xffffff print by resource entry name; others, including View.NO_ID, print the
        // class name.
        String name = view.getId() > 0xffffff ? view.getResources().getResourceEntryName(view.getId()) : view.getClass().getSimpleName();
        String state = view.isActivated() ? " (highlighted)" : "";
        if (view instanceof CompoundButton) {
            state += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
        }
        // Returns before the children, so a spinner's inner item views are not listed twice.
        if (view instanceof Spinner) {
            lines.add(name + ": " + ((Spinner) view).getSelectedItem());
            return;
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(name + ": " + ((TextView) view).getText() + state);
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int resId = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // A drawable not made from a resource reports 0 and prints as bitmap.
            lines.add(name + ": image " + (resId > 0 ? view.getResources().getResourceEntryName(resId) : "bitmap"));
        } else if (view instanceof IndicatorView) {
            // Prints signed with one decimal, using Locale.US so the decimal mark is a dot.
            lines.add(name + String.format(Locale.US, ": %+.1f cents", ((IndicatorView) view).getShiftInCents()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    private static void print(String step) {
        System.out.println("== after " + step);
        for (String line : screen()) {
            System.out.println("  " + line);
        }
    }
}
