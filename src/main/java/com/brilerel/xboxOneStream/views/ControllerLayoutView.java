/*
 * Custom view that draws a list of rectangles with a single transparent paint, so the rectangles
 * themselves add nothing visible. A caller passes the rectangles to init, which copies the list
 * and requests a redraw; onDraw then draws each one in order. The string constants name keys of a
 * JSON layout description with button names, key codes and rectangle corners, but this class only
 * defines them.
 */
package com.brilerel.xboxOneStream.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ControllerLayoutView extends View {
    public static final String JSON_META_DATA_TITLE = "metaData";
    public static final String JSON_BUTTONS_TITLE = "rButtons";
    public static final String JSON_SCREEN_SIZE_TITLE = "screenSizeDP";
    public static final String JSON_CHANGE_TO_DP = "changeToDP";

    public static final String FIELD_NAME_NAME = "name";
    public static final String FIELD_NAME_KEY_CODE = "keyCode";
    public static final String FIELD_NAME_RECT_START_X = "rectStartX";
    public static final String FIELD_NAME_RECT_START_Y = "rectStartY";
    public static final String FIELD_NAME_RECT_END_X = "rectEndX";
    public static final String FIELD_NAME_RECT_END_Y = "rectEndY";
    public static final String FIELD_NAME_HEIGHT_DP = "h";
    public static final String FIELD_NAME_WIDTH_DP = "w";

    public static final String RAW = "raw";

    public static final int DEFAULT_COLOR = Color.TRANSPARENT;

    private ArrayList<Rect> controllerRectButtons;

    private Paint mPaint = new Paint();

    public ControllerLayoutView(Context context) {
        this(context, null);
    }

    public ControllerLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(DEFAULT_COLOR);
    }

    /**
     * Must run before the first draw, since drawButtons iterates the list without a null check;
     * the list is copied, but the Rect objects are shared with the caller.
     */
    public void init(ArrayList<Rect> rects) {
        controllerRectButtons = new ArrayList<>(rects);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        drawButtons(canvas);

        canvas.restore();

        canvas.getClipBounds();
    }

    private void drawButtons(Canvas c) {
        for (Rect rect : controllerRectButtons) {
            c.drawRect(rect, mPaint);
        }
    }
}
