/*
 * Starts the real app in Robolectric and gives each test small helpers: navigate, find the views
 * of the current screen, click, read the snackbar, read what the console link logged, and build
 * touches with several pointers. Every action ends by running the main looper, so posted
 * navigation and UI work has finished before the test checks anything.
 */
package com.brilerel.xboxOneStream;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Starts MainActivity as the app does and drives its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    protected static SharedPreferences prefs() {
        // Opens the same preferences file as the screens, so tests can seed settings before
        // start() and read back what the screens saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);
    }

    protected static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    protected static void idle() {
        // Runs every task queued on the main looper; without this step, the results of navigation
        // and clicks may not show yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void start() {
        // Each call builds a new activity, and with it a new console link and a new auto-connect
        // flag; preferences carry over within the test.
        activity = Robolectric.setupActivity(MainActivity.class);
        idle();
    }

    protected void open(int destination) {
        activity.getNavController().navigate(destination);
        idle();
    }

    protected int destination() {
        return activity.getNavController().getCurrentDestination().getId();
    }

    protected Fragment screen() {
        // The nav host's primary navigation fragment is the screen now shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) screen().requireView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected String snackbarText() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text.getText().toString();
    }

    /**
     * The frames the console link logged, oldest first.
     */
    protected static List<ShadowLog.LogItem> frames() {
        // Each call reads the log again, so a count taken before an action can be compared with
        // one taken after it.
        return ShadowLog.getLogsForTag("XboxController");
    }

    protected static String lastFrame() {
        List<ShadowLog.LogItem> frames = frames();
        // Throws when nothing has been logged yet.
        return frames.get(frames.size() - 1).msg;
    }

    /**
     * A touch with one pointer at each x, y pair.
     */
    protected static MotionEvent touch(int action, float... xy) {
        // Values are read as x, y pairs; the integer division drops an odd trailing value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, with no meta or button state, a precision of 1, and device, edge
        // flags, source and flags all 0. For pointer actions, the caller packs the pointer index
        // into the action.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
