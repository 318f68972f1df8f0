/*
 * Draws a count badge: a filled circle near the top-right of the bounds, with the count centred in
 * it. The circle and text colours are fixed in the constructor, based on whether the stored
 * preference marks the user as a driver. The shadow is chosen from the same preference on every
 * draw. setText updates the count, toggles visibility and requests a redraw.
 */
package app.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import kz.valtavan.aparupassenger.R;
import kz.valtavan.aparupassenger.splashscreen.ValtavanApplication;

/**
 * Draws a circle with text in the center for an image badge.
 */
public class BadgeDrawable extends Drawable {
    private float textSize;
    private Paint circlePaint;
    private Paint textPaint;

    private Rect textBounds = new Rect();
    private String text = "";
    private boolean visible = false;

    public BadgeDrawable(Context context) {
        // 10 dp is converted to pixels with the display metrics, so the text scales with screen
        // density.
        textSize = dpToPx(context, 10);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint();
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The role preference is read only here for the colours, so a later role change does not
        // recolour an existing badge.
        if (!new PreferenceStore(ValtavanApplication.getContext()).isDriver()) {
            circlePaint.setColor(ValtavanApplication.getContext().getResources().getColor(R.color.white));
            textPaint.setColor(ValtavanApplication.getContext().getResources().getColor(R.color.gray_dark));
        } else {
            circlePaint.setColor(ValtavanApplication.getContext().getResources().getColor(R.color.bonusColor));
            textPaint.setColor(Color.WHITE);
        }
    }

    private float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        this.text = text;
        // The text must not be null. Exactly "0" hides the badge, and any other value shows it.
        this.visible = !text.equalsIgnoreCase("0");
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!visible) {
            return;
        }

        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        // The geometry uses only the bounds width, not bounds.left. For a width of 100, the radius
        // is 15, the centre x is 100 - 15 - 1 + 10 = 94 and y is 15 - 5 = 10.
        float radius = 0.15f * width;

        float centerX = (width - radius - 1) + 10;
        float centerY = radius - 5;

        if (!new PreferenceStore(ValtavanApplication.getContext()).isDriver()) {
            circlePaint.setShadowLayer(9,0,0, ValtavanApplication.getContext().getResources().getColor(R.color.gray_dark_transparent));
        } else {
            circlePaint.setShadowLayer(0,0,0, ValtavanApplication.getContext().getResources().getColor(R.color.gray_dark_transparent));
        }
        if (text.length() <= 2) {
            canvas.drawCircle(centerX, centerY, radius+7, circlePaint);
        } else {
            // Slightly larger circle for the "99+" label.
            canvas.drawCircle(centerX, centerY, radius+8, circlePaint);
        }

        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Horizontal centring comes from the CENTER alignment. The baseline drops by half the
        // measured text height so the glyphs sit around centerY.
        float textY = centerY + (textBounds.bottom - textBounds.top) / 2f;

        // Any text longer than two characters is shown as "99+", whatever its content, while the
        // bounds above are still measured on the real text.
        if (text.length() > 2) {
            canvas.drawText("99+", centerX , textY, textPaint);
        } else {
            canvas.drawText(text, centerX, textY, textPaint);
        }

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
