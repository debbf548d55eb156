package core;

/**
 * Stand-in for the ad service's screen counter, which is outside code: it only counts the screen
 * changes it is told of.
 */
public class ScreenTracker {

    public static final ScreenTracker instance = new ScreenTracker();

    private int screenChanges;

    public void onScreenChange() {
        screenChanges++;
    }
}
