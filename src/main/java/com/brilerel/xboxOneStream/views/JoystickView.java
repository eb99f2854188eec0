/*
 * Draws a base circle and a smaller knob, moves the knob with the finger while keeping it inside
 * the base, and turns each position into an angle and a 0..100 strength for the listener. Layout
 * sets the centre and the radius in onSizeChanged before any touch can use them. The listener, the
 * host and the side must be set before the first touch. A release bypasses the listener: it writes
 * zero to this stick's two axes through the host's console link, then sends them.
 */
package com.brilerel.xboxOneStream.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brilerel.xboxOneStream.XboxAPI;
import com.brilerel.xboxOneStream.common.Utils;
import com.brilerel.xboxOneStream.remote.XboxController;
import com.brilerel.xboxOneStream.remote.nano.enums.NanoGamepadAxis;

/**
 * An on-screen thumb stick: a knob dragged inside a base circle. Each move reports its angle and
 * strength; on release the knob returns to the centre and the stick is sent neutral.
 */
public class JoystickView extends View {

    public interface OnMoveListener {
        /**
         * @param angle    degrees counter-clockwise from right, up being 90
         * @param strength distance from the centre, 0..100 of the base radius
         */
        void onMove(int angle, int strength);
    }

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The knob's centre in view pixels; it equals the base centre at rest.
     */
    private int mPosX;
    private int mPosY;
    private int mCenterX;
    private int mCenterY;
    private float baseRadius;
    private OnMoveListener onMoveListener;
    private int controllerVibrateStrength;
    private XboxAPI xboxAPI;
    private boolean leftJoystick;

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(Color.LTGRAY);
        knobPaint.setColor(Color.DKGRAY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPosX = mCenterX = w / 2;
        mPosY = mCenterY = h / 2;
        // The base spans 75% of half the shorter side: a 200 x 200 view gives a radius of 75, and
        // the knob is drawn at a third of that, 25.
        baseRadius = Math.min(w, h) / 2f * 0.75f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, baseRadius, basePaint);
        canvas.drawCircle(mPosX, mPosY, baseRadius / 3, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break here: a press vibrates and then falls through, so the knob
                // jumps to the touch point as in a drag.
                Utils.vibrateController((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE),
                        controllerVibrateStrength);
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX() - mCenterX, event.getY() - mCenterY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPosX = mCenterX;
                mPosY = mCenterY;
                invalidate();
                // Sends both axes of this stick as 0 in one analog update, without going through
                // the listener.
                XboxController controller = xboxAPI.getXboxController();
                controller.updateAnalog(leftJoystick ? NanoGamepadAxis.LEFT_X : NanoGamepadAxis.RIGHT_X, 0);
                controller.updateAnalog(leftJoystick ? NanoGamepadAxis.LEFT_Y : NanoGamepadAxis.RIGHT_Y, 0);
                controller.sendAnalog();
                break;
        }
        return true;
    }

    private void moveKnob(float dx, float dy) {
        double distance = Math.hypot(dx, dy);
        // Clamps the knob to the rim: with a radius of 75, a drag of 150 px straight up shrinks to
        // 75 px, which gives strength 100.
        if (distance > baseRadius) {
            dx *= baseRadius / distance;
            dy *= baseRadius / distance;
            distance = baseRadius;
        }
        mPosX = mCenterX + Math.round(dx);
        mPosY = mCenterY + Math.round(dy);
        invalidate();

        // y is negated because screen y grows downward. atan2 gives -180..180, so a drag down and
        // to the left at -135 is shifted to 225.
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(-dy, dx)));
        // Strength is truncated: 5 px from the centre with a radius of 75 gives 6.
        onMoveListener.onMove(angle < 0 ? angle + 360 : angle, (int) (100 * distance / baseRadius));
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    public void setControllerVibrateStrength(int controllerVibrateStrength) {
        this.controllerVibrateStrength = controllerVibrateStrength;
    }

    public void setXboxAPI(XboxAPI xboxAPI) {
        this.xboxAPI = xboxAPI;
    }

    public void setLeftJoystick(boolean leftJoystick) {
        this.leftJoystick = leftJoystick;
    }

    public int getmPosX() {
        return mPosX;
    }

    public int getmPosY() {
        return mPosY;
    }

    public int getmCenterX() {
        return mCenterX;
    }

    public int getmCenterY() {
        return mCenterY;
    }
}
