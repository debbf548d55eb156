package pl.weldevo.simpleguitartuner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import pl.weldevo.simpleguitartuner.serialized.Note;

/**
 * Draws how many cents, from -50 to +50, the shown frequency is off the target note: a mark at
 * the centre and a needle left of it when flat, right when sharp.
 */
public class IndicatorView extends View {

    private static final double MAX_SHIFT_IN_CENTS = 50;

    private final Paint paint = new Paint();
    private Note targetNote;
    private double shiftInCents;
    private boolean targetCenter;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6);
    }

    public void setTargetNote(Note targetNote) {
        this.targetNote = targetNote;
    }

    public void setTargetCenter(boolean targetCenter) {
        this.targetCenter = targetCenter;
        invalidate();
    }

    public void showFrequency(double frequency) {
        // With no target the needle rests at the centre.
        double shift = targetNote == null ? 0 : targetNote.getShiftInCents(frequency);
        // Clamped, so a note 70 cents sharp shows +50 at the right edge.
        shiftInCents = Math.max(-MAX_SHIFT_IN_CENTS, Math.min(MAX_SHIFT_IN_CENTS, shift));
        invalidate();
    }

    /**
     * The cents shown, negative when flat.
     */
    public double getShiftInCents() {
        return shiftInCents;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getWidth() / 2f;
        paint.setColor(Color.GRAY);
        // The centre mark covers the top third only.
        canvas.drawLine(middle, 0, middle, getHeight() / 3f, paint);
        // -50 maps to x = 0 and +50 to the full width. With width 400, +25 cents puts the needle
        // at 300.
        float needle = middle + (float) (shiftInCents / MAX_SHIFT_IN_CENTS) * middle;
        // The colour changes only through setTargetCenter.
        paint.setColor(targetCenter ? Color.GREEN : Color.RED);
        canvas.drawLine(needle, 0, needle, getHeight(), paint);
    }
}
