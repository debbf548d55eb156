package ui;

import config.ActivityConfig;

import pl.weldevo.simpleguitartuner.TunerActivity;

/**
 * The tuner screen's no-ads product: the app's package name with ".noads".
 */
public class TunerActivityConfig extends ActivityConfig {

    public TunerActivityConfig(TunerActivity activity) {
        // Package pl.weldevo.simplebouzoukituner gives product
        // pl.weldevo.simplebouzoukituner.noads.
        super(activity.getPackageName() + ".noads");
    }
}
