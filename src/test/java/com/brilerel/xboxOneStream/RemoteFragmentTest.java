/*
 * Drives the remote screen through touches, switches and sliders, and checks what reaches the
 * console link by reading its logged frames; it also checks the rating dialog and the scheduled
 * premium offer. Touches are given in the layout units of rc_01.json and scaled to the displayed
 * image, so the points hold whatever size Robolectric gives the image. Reflection swaps private
 * fields of the screen, and the static purchase flag, to control timing, randomness and premium
 * state.
 */
package com.brilerel.xboxOneStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brilerel.xboxOneStream.billing.BillingService;
import com.brilerel.xboxOneStream.ui.fragments.remote.RemoteFragment;
import com.brilerel.xboxOneStream.views.CustomTextureView;
import com.brilerel.xboxOneStream.views.JoystickView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RemoteFragmentTest extends AppTestBase {

    @After
    public void unpaid() throws Exception {
        // The purchase flag is static and outlives each test, so it is cleared after every one.
        setPremiumPurchased(false);
    }

    private void openRemote(boolean connected) {
        start();
        if (connected) {
            // Connects before the remote opens, so the screen already sees a live link when it
            // starts.
            activity.getXboxController().connect("127.0.0.1");
        }
        open(R.id.navigation_remote);
    }

    private View overlay() {
        return view(R.id.controller_button_overlay_shrink);
    }

    /**
     * Touches the overlay at a point of rc_01.json's 360 x 240 layout, scaled to the image.
     */
    private boolean touchAt(int action, float... layoutXY) {
        ImageView image = view(R.id.controllerImage);
        float[] xy = new float[layoutXY.length];
        for (int i = 0; i < xy.length; i += 2) {
            // With the image laid out at 720 x 480, layout point 295,125 lands at 590,250.
            xy[i] = layoutXY[i] * image.getWidth() / 360f;
            xy[i + 1] = layoutXY[i + 1] * image.getHeight() / 240f;
        }
        boolean consumed = overlay().dispatchTouchEvent(touch(action, xy));
        idle();
        return consumed;
    }

    /**
     * A full press and release on A, which counts as one release for the rating and offer logic.
     */
    private void pressA() {
        touchAt(MotionEvent.ACTION_DOWN, 295, 125);
        touchAt(MotionEvent.ACTION_UP, 295, 125);
    }

    @Test
    public void opensWithTheControllerImageRowsTwoToOneAndTheSavedOpacity() {
        prefs().edit().putInt("CONTROLS_OPACITY_VALUE_KEY", 7).apply();
        openRemote(false);
        ImageView image = view(R.id.controllerImage);
        assertEquals(R.drawable.rc_01, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The controller row takes two thirds of the screen height and the joystick row one third,
        // both by integer division.
        assertEquals(RemoteFragment.getScreenHeight() * 2 / 3, view(R.id.controller_linear_layout_row).getHeight());
        assertEquals(RemoteFragment.getScreenHeight() / 3, view(R.id.joysticks_linear_layout_row).getHeight());
        // A saved opacity of 7 becomes an alpha of 0.7.
        assertEquals(0.7f, view(R.id.controls_layout).getAlpha(), 0.001f);
    }

    @Test
    public void pressesAndReleasesOfOneOrTwoFingersReachTheConsole() {
        openRemote(true);
        assertTrue(touchAt(MotionEvent.ACTION_DOWN, 295, 125));
        assertTrue(lastFrame().contains("buttons=[A]"));
        // The app's own 50 ms press vibration, which is on by default.
        assertEquals(50, shadowOf(vibrator()).getMilliseconds());
        // The second pointer, with index 1 packed into the action, lands on B at 325,95 while the
        // first pointer stays on A.
        touchAt(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 295, 125, 325, 95);
        assertTrue(lastFrame().contains("buttons=[A, B]"));
        touchAt(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 295, 125, 325, 95);
        assertTrue(lastFrame().contains("buttons=[A]"));
        touchAt(MotionEvent.ACTION_UP, 295, 125);
        assertTrue(lastFrame().contains("buttons=[]"));
        // No toast appears, since the link is connected.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aButtonIsReleasedWhenItsFingerLiftsOffItOrTheGestureIsCancelled() {
        openRemote(true);
        touchAt(MotionEvent.ACTION_DOWN, 295, 125);
        // Lifting at 5,235, away from A, must still release A.
        touchAt(MotionEvent.ACTION_UP, 5, 235);
        assertTrue(lastFrame().contains("buttons=[]"));
        touchAt(MotionEvent.ACTION_DOWN, 295, 125);
        touchAt(MotionEvent.ACTION_CANCEL, 295, 125);
        assertTrue(lastFrame().contains("buttons=[]"));
    }

    @Test
    public void aTouchOutsideEveryButtonIsNotConsumed() {
        openRemote(true);
        int framesBefore = frames().size();
        // 5,235 hits no button: the overlay returns false and no frame is sent.
        assertFalse(touchAt(MotionEvent.ACTION_DOWN, 5, 235));
        assertEquals(framesBefore, frames().size());
    }

    @Test
    public void aPressWhileNotConnectedShowsAToastAndIsStillSent() {
        openRemote(false);
        touchAt(MotionEvent.ACTION_DOWN, 295, 125);
        assertEquals("Controller is not connected", ShadowToast.getTextOfLatestToast());
        // The frame is still logged even though the toast says the link is not connected.
        assertTrue(lastFrame().contains("buttons=[A]"));
    }

    @Test
    public void theHomeRectangleOpensTheHomeScreen() {
        openRemote(true);
        // Layout point 180,55 is the home rectangle, which leads back to the home screen.
        touchAt(MotionEvent.ACTION_DOWN, 180, 55);
        assertEquals(R.id.navigation_home, destination());
    }

    @Test
    public void aJoystickDragSendsItsAxisPairAndItsReleaseSendsNeutral() {
        openRemote(true);
        JoystickView joystick = view(R.id.joystick_left_thumb);
        int framesBefore = frames().size();
        // 5 px from the centre gives a strength far below 20, which the screen does not send.
        joystick.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, joystick.getmCenterX() + 5, joystick.getmCenterY()));
        assertEquals("strength under 20 sends nothing", framesBefore, frames().size());

        // y 0 lies beyond the rim, so the knob clamps straight up at full strength and LEFT_Y goes
        // to 32767.
        joystick.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, joystick.getmCenterX(), 0));
        assertTrue(lastFrame(), lastFrame().contains("LEFT_Y=32767.0, RIGHT_X=0.0, RIGHT_Y=0.0"));
        // A straight-up drag leaves the knob's x exactly on the centre.
        assertEquals(0, joystick.getmPosX() - joystick.getmCenterX());

        joystick.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, joystick.getmCenterX(), 0));
        // The release zeroes this stick's axes and puts the knob back at the centre.
        assertTrue(lastFrame().contains("axes={LEFT_X=0.0, LEFT_Y=0.0"));
        assertEquals(joystick.getmCenterY(), joystick.getmPosY());
    }

    @Test
    public void theShowJoysticksSwitchHidesTheRowAndSaves() {
        openRemote(false);
        click(R.id.show_joysticks_switch);
        assertEquals(View.GONE, view(R.id.joysticks_linear_layout_row).getVisibility());
        assertFalse(prefs().getBoolean("SHOW_JOYSTICKS", true));
    }

    @Test
    public void theOpacitySliderSetsTheAlphaAndSavesOnlyWithOpacityFromStream() {
        openRemote(false);
        // The slider inside the screen is hidden while opacity from stream is off, which is the
        // default.
        assertEquals(View.GONE, view(R.id.layout_opacity_seekbar).getVisibility());

        prefs().edit().putBoolean("ENABLE_OPACITY_FROM_STREAM", true).apply();
        openRemote(false);
        SeekBar seekBar = view(R.id.controls_opacity_value_seekbar_in_remote);
        seekBar.setProgress(4);
        assertEquals(0.4f, view(R.id.controls_layout).getAlpha(), 0.001f);
        // Called by hand because setProgress does not end a drag; the saved value is checked once
        // tracking has stopped.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(4, prefs().getInt("CONTROLS_OPACITY_VALUE_KEY", 0));
    }

    @Test
    public void theStreamViewHandsOnTextureEventsAndAConnectedRemoteDecodes() {
        openRemote(true);
        // A connected remote has started decoding by the time it opens; this is the first message
        // under the MediaCoreConsumer tag.
        assertTrue(ShadowLog.getLogsForTag("MediaCoreConsumer").get(0).msg.startsWith("decoding"));
        CustomTextureView textureView = view(R.id.textureView);
        textureView.onSurfaceTextureSizeChanged(new SurfaceTexture(0), 640, 360);
        assertEquals("TextureSizeChanged 640x360", ShadowLog.getLogsForTag("MediaCoreConsumer").get(1).msg);
    }

    @Test
    public void theFirstConnectionAsksForARatingOnTheSixthRelease() {
        openRemote(true);
        // Opening the connected remote counted the first connection.
        assertEquals(1, prefs().getInt("NUM_OF_CONTROLLER_CONNECTIONS", 0));
        for (int i = 0; i < 5; i++) {
            pressA();
        }
        assertNull(ShadowDialog.getLatestDialog());
        pressA();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enjoying the controller? Please take a moment to rate it.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Clears the dialog record so the second round starts with no dialog shown.
        ShadowDialog.reset();
        // The second connection raises the count to 2, and six releases bring no rating dialog.
        openRemote(true);
        for (int i = 0; i < 6; i++) {
            pressA();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void afterTheFirstReleaseAnUnpaidUserGetsThePremiumOfferOnSchedule() throws Exception {
        // Preset to 1, so this opening is the second connection, past the first one that is left
        // to the rating.
        prefs().edit().putInt("NUM_OF_CONTROLLER_CONNECTIONS", 1).apply();
        openRemote(true);
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        setField(screen(), "scheduler", scheduler);
        // Always returns the largest allowed value, so the screen schedules its longest delay,
        // which the test expects to be near 110 s.
        setField(screen(), "random", new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1;
            }
        });
        pressA();
        RunnableScheduledFuture<?> check = (RunnableScheduledFuture<?>) scheduler.getQueue().peek();
        assertEquals(110, check.getDelay(TimeUnit.SECONDS), 1);
        // Runs the scheduled check now rather than waiting for it, then stops the executor so
        // nothing else fires.
        check.run();
        scheduler.shutdownNow();
        idle();
        DialogFragment offer = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogFragPremiumFeatures");
        ((AlertDialog) offer.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The purchase flag is false, so Buy reports failure and ads stay on.
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isAdsFree());

        setPremiumPurchased(true);
        openRemote(true);
        scheduler = new ScheduledThreadPoolExecutor(1);
        setField(screen(), "scheduler", scheduler);
        pressA();
        // With premium active, the release schedules nothing.
        assertTrue(scheduler.getQueue().isEmpty());
        activity.getNavController().popBackStack();
        idle();
        assertTrue("the scheduler stops with its remote screen", scheduler.isShutdown());
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        // getDeclaredField sees only the fields declared on the runtime class itself, here
        // RemoteFragment, and not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    private static void setPremiumPurchased(boolean purchased) throws Exception {
        Field field = BillingService.class.getDeclaredField("premiumPurchased");
        field.setAccessible(true);
        // The field is static, so the owner passed is null.
        field.set(null, purchased);
    }
}
