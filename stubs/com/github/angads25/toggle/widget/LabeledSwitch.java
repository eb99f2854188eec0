// Stand-in for the com.github.angads25:toggle library, which no registry here serves.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

/**
 * A switch drawn as one solid rounded shape, green with the word ON or grey with the word OFF.
 */
public class LabeledSwitch extends ToggleableView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        paint.setColor(isOn ? Color.rgb(0x2E, 0x7D, 0x32) : Color.rgb(0x61, 0x61, 0x61));
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius);
        canvas.drawText(isOn ? "ON" : "OFF", getWidth() / 2f, radius + radius / 3, paint);
    }
}
