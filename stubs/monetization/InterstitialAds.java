package monetization;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the ad service's full-screen ads, which are outside code: no ad is shown, and the
 * callback is told so at once.
 */
public class InterstitialAds {

    public void showAd(boolean force, Function1<Boolean, Unit> onClosed) {
        onClosed.invoke(false);
    }
}
