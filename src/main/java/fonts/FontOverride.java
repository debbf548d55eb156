package fonts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sets a font from the assets on the TextViews of an activity's content.
 */
public class FontOverride {

    private final Context context;

    public FontOverride(Context context) {
        this.context = context;
    }

    /**
     * @param recursive true to reach the TextViews of nested layouts too, false for the content's
     *                  own children only
     */
    public void apply(Activity activity, String assetName, boolean recursive) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetName);
        // android.R.id.content is the parent of the layout given to setContentView.
        apply((ViewGroup) activity.findViewById(android.R.id.content), typeface, recursive);
    }

    private void apply(ViewGroup group, Typeface typeface, boolean recursive) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Buttons and other TextView subclasses get the font too; their children are not
            // searched.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            } else if (recursive && child instanceof ViewGroup) {
                // Below the first level the search always recurses.
                apply((ViewGroup) child, typeface, true);
            }
        }
    }
}
