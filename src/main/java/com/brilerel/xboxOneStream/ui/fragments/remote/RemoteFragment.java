/*
 * Runs the remote-control screen: it draws a controller image with touch regions, turns finger
 * presses into gamepad button commands and joystick drags into analog axis values, and sends both
 * through the controller that the host activity provides as XboxAPI. The host is captured in
 * onAttach, the views and stream are set up in onCreateView, and the controller and touch listener
 * are wired in onViewCreated, in that order. Touch state lives in pressedButtons, keyed by pointer
 * id, so each release reaches the button that finger pressed. After the first button release, a
 * single-thread scheduler may periodically show a premium dialog until the fragment is destroyed.
 */
package com.brilerel.xboxOneStream.ui.fragments.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.brilerel.xboxOneStream.R;
import com.brilerel.xboxOneStream.XboxAPI;
import com.brilerel.xboxOneStream.common.Utils;
import com.brilerel.xboxOneStream.model.ControllerButton;
import com.brilerel.xboxOneStream.remote.nano.enums.NanoGamepadAxis;
import com.brilerel.xboxOneStream.remote.nano.enums.NanoGamepadButton;
import com.brilerel.xboxOneStream.service.ControllerProcessingService;
import com.brilerel.xboxOneStream.service.RateAppService;
import com.brilerel.xboxOneStream.service.stream.MediaCoreConsumer;
import com.brilerel.xboxOneStream.ui.dialogs.PurchasePremiumFeaturesDialog;
import com.brilerel.xboxOneStream.views.ControllerLayoutView;
import com.brilerel.xboxOneStream.views.CustomTextureView;
import com.brilerel.xboxOneStream.views.JoystickView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteFragment extends Fragment {

    public static final int MIN_PRESS_BEFORE_RATING = 6;
    /**
     * Scale for analog axes: a unit cosine or sine is multiplied by this to reach the signed
     * 16-bit range, so full deflection is plus or minus 32767.
     */
    public static final int XBOX_CONTROL_CONST = 32767;
    public static final int MIN_BEFORE_POP_UP = 2;

    private final String TAG = "tag";
    private ImageView controllerImageView;
    private ArrayList<ControllerButton> controllerButtons = new ArrayList<>();
    // The button each finger pressed, by pointer id, so its release reaches that button.
    private final SparseArray<NanoGamepadButton> pressedButtons = new SparseArray<>();

    private XboxAPI xboxAPI;

    private FragmentManager fragManager;
    private Context context;
    private Toast mToast;
    private Random random = new Random();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private boolean adsInitialized = false;
    private long lastInterstitialShow;
    private int controllerVibrateStrength;
    private SharedPreferences sharedpref;
    /**
     * Counts button presses on this screen; the rating prompt fires on a release while this equals
     * MIN_PRESS_BEFORE_RATING.
     */
    private int buttonPressCounter = 0;
    /**
     * Time of the latest touch or joystick move, in milliseconds.
     */
    private long lastControllerPress;

    private PurchasePremiumFeaturesDialog purchasePremiumFeaturesDialog;
    private ControllerLayoutView controllerLayoutViewShrink;

    private CustomTextureView textureView;
    private JoystickView joystickLeftThumb;
    private JoystickView joystickRightThumb;
    private LinearLayout controllerRow;
    private LinearLayout joysticksRow;
    private MediaCoreConsumer gamestreamConsumer;
    private LinearLayout controlsLayout;

    /**
     * Reads the whole display from system resources, not this window, so system bars are included.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.remote_fragment, container, false);
        // The application context outlives the activity, so the toast and vibrator lookups keep
        // working after it.
        context = getActivity().getApplicationContext();
        sharedpref = context.getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);
        controllerVibrateStrength = Utils.getControllerVibrateStrength(sharedpref);

        controllerLayoutViewShrink = root.findViewById(R.id.controller_button_overlay_shrink);
        controllerImageView = root.findViewById(R.id.controllerImage);

        controllerRow = root.findViewById(R.id.controller_linear_layout_row);
        joysticksRow = root.findViewById(R.id.joysticks_linear_layout_row);
        initJoystick(root);

        // Needs controllerRow and joysticksRow, so it must follow their lookups above.
        initLayoutsHeights();

        initStreamLayouts(root);

        return root;
    }

    private void initStreamLayouts(View root) {
        controlsLayout = root.findViewById(R.id.controls_layout);
        textureView = root.findViewById(R.id.textureView);
        gamestreamConsumer = new MediaCoreConsumer();
        // Stored opacity is an integer from 0 to 10; scaling by 0.1 gives alpha, so a stored 7
        // becomes 0.7.
        float controlsOpacityValue = Utils.getControlsOpacityValue(sharedpref) * 0.1f;
        controlsLayout.setAlpha(controlsOpacityValue);

        // xboxAPI is already set because onAttach runs before onCreateView.
        gamestreamConsumer.setXboxAPI(xboxAPI);
        textureView.setGamestreamConsumer(gamestreamConsumer);
        controlsOpacitySettings(root);
        startStream();

        boolean showJoysticks = Utils.isShowJoysticks(sharedpref);
        // Hidden joysticks get a neutral position sent so no stale axis value remains held.
        if (!showJoysticks) {
            joysticksRow.setVisibility(View.GONE);
            resetJoysticks();
        }

        Switch showJoysticksSwitch = root.findViewById(R.id.show_joysticks_switch);
        showJoysticksSwitch.setChecked(showJoysticks);
        // Flipping the switch shows or hides the joystick row and saves the choice; hiding also
        // sends neutral axes for centered sticks.
        showJoysticksSwitch.setOnClickListener(    new View.OnClickListener() {
            public void onClick(View v) {
                if (showJoysticksSwitch.isChecked())
                {
                    joysticksRow.setVisibility(View.VISIBLE);
                    sharedpref.edit().putBoolean("SHOW_JOYSTICKS", true).apply();
                }
                else
                {
                    joysticksRow.setVisibility(View.GONE);
                    sharedpref.edit().putBoolean("SHOW_JOYSTICKS", false).apply();
                    resetJoysticks();
                }
            }
        });


    }

    private void startStream() {
        // Decoding begins only when a controller connection already exists.
        if (xboxAPI.getXboxController().isConnected())
        {
            gamestreamConsumer.startDecoding();
        }
    }

    private void controlsOpacitySettings(View root) {
        final int controlsOpacityValue = Utils.getControlsOpacityValue(sharedpref);
        LinearLayout layoutOpacitySeekbar = root.findViewById(R.id.layout_opacity_seekbar);
        boolean showControlsOpacityFromStream = Utils.isEnableControlsOpacityFromStream(sharedpref);

        // With the in-stream setting off, the seekbar row is hidden and no listener is attached.
        if (!showControlsOpacityFromStream)
        {
            layoutOpacitySeekbar.setVisibility(View.GONE);
            return;
        }

       SeekBar seekBar =  root.findViewById(R.id.controls_opacity_value_seekbar_in_remote);
        seekBar.setProgress(controlsOpacityValue);
        seekBar.setKeyProgressIncrement(1);
        // Range 0 to 10 matches the stored opacity scale, one step per tenth of alpha.
        seekBar.setMax(10);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Alpha updates live while dragging; the value is saved only when the drag ends.
                controlsLayout.setAlpha(progress * 0.1f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                 sharedpref.edit().putInt("CONTROLS_OPACITY_VALUE_KEY", seekBar.getProgress()).apply();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a connection the screen may redirect to the connect screen; with one, a
        // connection counter is incremented, which the rating prompt later checks for a value of
        // 1.
        if (!xboxAPI.getXboxController().isConnected()) {
            connectControllerOnLoad(view);
        } else {
            Utils.updateNumOfControllerConnections(sharedpref);
        }

        xboxAPI.getXboxController().setControllerView(view);

        initController();
    }

    private void initController() {
        ControllerProcessingService service = new ControllerProcessingService();

        // Both the image and the button regions come from the same "rc_01" resource, so the
        // regions match the drawing.
        controllerImageView.setImageResource(Utils.getRemoteDrawable(context, "rc_01"));

        createControllerButtons(service, "rc_01");

        controllerLayoutViewShrink.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                // Shows the rating dialog on the finger lift after exactly the sixth press, only
                // on the first controller connection and only while connected; later presses move
                // the counter past 6, so it does not fire again in this fragment.
                if (buttonPressCounter == MIN_PRESS_BEFORE_RATING && Utils.getNumOfControllerConnections(sharedpref) == 1
                        && motionEvent.getActionMasked() == MotionEvent.ACTION_UP && xboxAPI.getXboxController().isConnected()) {
                    RateAppService.showRateDialog(getActivity(), true);
                }

                return handleTouchEvent(motionEvent);
            }
        });

    }

    /**
     * Computes button regions once the image has been laid out; the listener removes itself on its
     * first call so it runs only once, using the older method name below Jelly Bean.
     */
    private void createControllerButtonsDEBUG(ControllerProcessingService controllerProcessingService, String controller) {
        final ViewTreeObserver viewTreeObserver = controllerImageView.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    controllerImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    controllerImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                int width = controllerImageView.getWidth();
                int height = controllerImageView.getHeight();
                controllerButtons = controllerProcessingService.processButtons(context, controller, width, height);

                makeCanvasOnLayout(controllerLayoutViewShrink);
            }
        });
    }

    private void createControllerButtons(ControllerProcessingService controllerProcessingService, String controllerRawFileName) {
        // Hands the overlay the rectangles held in controllerButtons at this moment.
        makeCanvasOnLayout(controllerLayoutViewShrink);


        // The size is read in a posted runnable so it runs after the pending layout pass, when
        // getWidth and getHeight hold the laid-out size; processButtons scales the regions to it.
        controllerImageView.post(new Runnable() {
            @Override
            public void run() {
                int width = controllerImageView.getWidth();
                int height = controllerImageView.getHeight();
                controllerButtons = controllerProcessingService.processButtons(context, controllerRawFileName, width, height);


            }
        });
    }
    /**
     * The flag makes later calls return at once, so the schedule is set up at most once per
     * fragment.
     */
    protected void initAds() {
        if (adsInitialized) {
            return;
        }

        adsInitialized = true;
            if (!xboxAPI.isAdsFree()) {
            fragManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();

                purchasePremiumFeaturesDialog = new PurchasePremiumFeaturesDialog();

                // First check after 110 seconds, then every 165 seconds, on the scheduler's own
                // thread.
                scheduler.scheduleAtFixedRate(new Runnable() {
                                                  public void run() {
                                                      determineShowInterstitialAd();
                                                  }
                                              },
                        110, 165, TimeUnit.SECONDS
                );
            }


    }

    private void determineShowInterstitialAd() {
        // Each check shows the dialog only when Utils.canShowAds allows it for the ads-free state.
        if (Utils.canShowAds(sharedpref, xboxAPI.isAdsFree())) {
            // nextInt(10) + 1 spans 1..10, and values 6..10 show the ad, so each check has a 5 in
            // 10 chance.
            if (random.nextInt(10) + 1 >= 6) {
                showInterstitialAd();
            } else {
                lastInterstitialShow = System.currentTimeMillis();
            }
        }
    }

    private void showInterstitialAd() {
        // If the dialog is on screen nothing happens; if it is added but not visible it is
        // dismissed; otherwise it is shown, each preceded by a vibration.
        if (purchasePremiumFeaturesDialog.isVisible()) return;

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        Utils.vibrateController(vibrator, controllerVibrateStrength);

        if (purchasePremiumFeaturesDialog.isAdded()) {
            purchasePremiumFeaturesDialog.dismiss();

        } else {
            purchasePremiumFeaturesDialog.show(fragManager, "DialogFragPremiumFeatures");
        }


    }

    private void connectControllerOnLoad(View view) {
        // Auto-connect needs the saved-IP setting, Wi-Fi and no earlier attempt in this session;
        // with a saved address present it sends the user to the connect screen and skips the
        // warning below.
        if (Utils.isEnableSaveLastConnectedIP(sharedpref) && Utils.isWifiConnected(context) && !xboxAPI.isTriedAutoConnect()) {
            if (!"".equals(Utils.getLastConnectedIP(sharedpref))) {

                Snackbar.make(
                        view,
                        "Please wait, Connecting to saved controller...", Snackbar.LENGTH_LONG)
                        .setAction("No action", null)
                        .show();

                xboxAPI.getNavController().navigate(R.id.navigation_connect);
                return;
            }
        }

        Snackbar.make(view, "Controller is not connected!", Snackbar.LENGTH_LONG)
                .setAction("No action", null)
                .show();

    }



    @Override
    public void onDestroy() {
        // The interstitial checks end with this screen.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity must implement XboxAPI; otherwise attaching fails with a message
            // naming the context.
            xboxAPI = (XboxAPI) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement XboxAPI");
        }

    }

    /**
     * Both sticks share one handler and differ only in the axis pair they drive, so a drag on the
     * left stick updates LEFT_X and LEFT_Y.
     */
    private void initJoystick(View view) {

        joystickLeftThumb = view.findViewById(R.id.joystick_left_thumb);
        JoystickView.OnMoveListener onLeftMoveListener = (angle, strength) ->
                handleJoystickMove(strength, angle, NanoGamepadAxis.LEFT_X, NanoGamepadAxis.LEFT_Y);
        joystickLeftThumb.setControllerVibrateStrength(controllerVibrateStrength);
        joystickLeftThumb.setOnMoveListener(onLeftMoveListener);
        joystickLeftThumb.setXboxAPI(xboxAPI);
        joystickLeftThumb.setLeftJoystick(true);


        joystickRightThumb = view.findViewById(R.id.joystick_right_thumb);
        JoystickView.OnMoveListener onRightMoveListener = (angle, strength) ->
                handleJoystickMove(strength, angle, NanoGamepadAxis.RIGHT_X, NanoGamepadAxis.RIGHT_Y);
        joystickRightThumb.setControllerVibrateStrength(controllerVibrateStrength);
        joystickRightThumb.setOnMoveListener(onRightMoveListener);
        joystickRightThumb.setXboxAPI(xboxAPI);
        joystickRightThumb.setLeftJoystick(false);

    }

    private void handleJoystickMove(int strength, int angle, NanoGamepadAxis axisX, NanoGamepadAxis axisY) {

        // The time is recorded even for moves too weak to send.
        lastControllerPress = System.currentTimeMillis();

        // Strength under 20 is ignored, so small drags near the center send nothing.
        if (strength < 20) {
            return;
        }

        // Above the threshold, strength does not scale the output: the angle sets the direction at
        // full magnitude. At 90 degrees, x is cos 90° × 32767 ≈ 0 and y is 32767.
        double radians = Math.toRadians(angle);

        double x_axis_value = Math.cos(radians) * XBOX_CONTROL_CONST;
        double y_axis_value = Math.sin(radians) * XBOX_CONTROL_CONST;

        // Angle 0 sends a neutral 0, 0 rather than full deflection to the right.
        if (angle == 0) {
            moveJoystick(axisX, axisY, 0, 0);
        } else {
            moveJoystick(axisX, axisY, (float) x_axis_value, (float) y_axis_value);
        }

    }

    /**
     * Both axes are updated before one sendAnalog, so the pair goes out together.
     */
    private void moveJoystick(NanoGamepadAxis axis1, NanoGamepadAxis axis2, float value1, float value2) {

        xboxAPI.getXboxController().updateAnalog(axis1, value1);
        xboxAPI.getXboxController().updateAnalog(axis2, value2
        );
        xboxAPI.getXboxController().sendAnalog();
    }

    private void initLayoutsHeights() {

        // Splits screen height two to one: on a 1080-pixel-high display the controller row gets
        // 720 and the joysticks 360.
        int controllerHeight = getScreenHeight() * 2 / 3;
        int joystickHeight = getScreenHeight() / 3;
        LinearLayout.LayoutParams controllerParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, controllerHeight);
        LinearLayout.LayoutParams joystickParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, joystickHeight);
        controllerRow.setLayoutParams(controllerParams);
        joysticksRow.setLayoutParams(joystickParams);
    }

    private boolean handleTouchEvent(MotionEvent motionEvent) {
        lastControllerPress = System.currentTimeMillis();
        // Seeds the ad timestamp on the first touch.
        if (lastInterstitialShow == 0) {
            lastInterstitialShow = lastControllerPress;
        }

        int actionmasked = motionEvent.getActionMasked();
        // getActionIndex names the finger this event is about, so a second finger's press is
        // hit-tested at its own coordinates.
        int pointerIndex = motionEvent.getActionIndex();

        int x = (int) motionEvent.getX(pointerIndex);
        int y = (int) motionEvent.getY(pointerIndex);
        NanoGamepadButton gamepadButton = null;

        // Finds the first button whose rectangle contains the touch point; the list order settles
        // overlaps.
        for (ControllerButton controllerButton :
                controllerButtons) {
            if (controllerButton.getRect().contains(x, y)) {
                String keyCode = controllerButton.getKeyCode();

                // The HOME button leaves the remote and opens the home screen
                if ("HOME".equals(keyCode)) {
                    // Neutral axes and releases for every held button go out before leaving, so
                    // nothing stays pressed.
                    resetAnalog();
                    releasePressedButtons();
                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    Utils.vibrateController(vibrator, controllerVibrateStrength);

                    xboxAPI.getNavController().navigate(R.id.navigation_home);
                    return true;
                }
                gamepadButton = NanoGamepadButton.get(keyCode);
                break;
            }
        }

        int pointerId = motionEvent.getPointerId(pointerIndex);
        if (actionmasked == MotionEvent.ACTION_UP || actionmasked == MotionEvent.ACTION_POINTER_UP) {
            // A finger releases the button it pressed, wherever it lifts.
            gamepadButton = pressedButtons.get(pointerId);
            pressedButtons.remove(pointerId);
        } else if (actionmasked == MotionEvent.ACTION_CANCEL) {
            // Cancel releases every held button, as no matching lift events will follow.
            releasePressedButtons();
            return true;
        }

        if ( gamepadButton == null) {
            // No button was hit, or the lifted finger held none, so the touch is not consumed.
            // Returning false on a down means this view gets no later events of that gesture.
            return false;
        }

        int pointerCount = motionEvent.getPointerCount();
        // With two or more fingers down, a new finger arrives as ACTION_POINTER_DOWN and a lift as
        // ACTION_POINTER_UP; a single finger uses ACTION_DOWN and ACTION_UP. A move over a button
        // matches no branch and sends nothing, but still returns true.
        if (pointerCount > 1) {
            if (actionmasked == MotionEvent.ACTION_POINTER_DOWN) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                Utils.vibrateController(vibrator, controllerVibrateStrength);

                // Each press first sends a neutral position for centered sticks.
                resetAnalog();
                xboxAPI.getXboxController().sendCommand(gamepadButton, true);
                pressedButtons.put(pointerId, gamepadButton);
                buttonPressCounter += 1;
            } else if (actionmasked == MotionEvent.ACTION_POINTER_UP) {
                xboxAPI.getXboxController().sendCommand(gamepadButton, false);
            }
        } else {
            if (actionmasked == MotionEvent.ACTION_DOWN) {
                // The press is still sent when not connected; the toast only warns.
                if (!xboxAPI.getXboxController().isConnected()) {
                    showToast("Controller is not connected");
                }
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                Utils.vibrateController(vibrator, controllerVibrateStrength);
                resetAnalog();

                xboxAPI.getXboxController().sendCommand(gamepadButton, true);
                pressedButtons.put(pointerId, gamepadButton);
                buttonPressCounter += 1;
            } else if (actionmasked == MotionEvent.ACTION_UP) {
                xboxAPI.getXboxController().sendCommand(gamepadButton, false);
                // The first single-finger release starts the ad schedule; later calls return at
                // once.
                initAds();
            }
        }

        return true;
    }

    private void showToast(String str) {
        // Canceling the previous toast keeps repeated warnings from queuing up.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Sends a release for each held button, then empties the map so none is released twice.
     */
    private void releasePressedButtons() {
        for (int i = 0; i < pressedButtons.size(); i++) {
            xboxAPI.getXboxController().sendCommand(pressedButtons.valueAt(i), false);
        }
        pressedButtons.clear();
    }

    private void resetAnalog() {

        resetJoysticks();
    }

    private void resetJoysticks() {
        // Send a neutral position for each joystick resting at its center
        if (joystickLeftThumb.getmPosX() == joystickLeftThumb.getmCenterX()
                && joystickLeftThumb.getmPosY() == joystickLeftThumb.getmCenterY()) {
            moveJoystick(NanoGamepadAxis.LEFT_X, NanoGamepadAxis.LEFT_Y, 0, 0);
        }

        if (joystickRightThumb.getmPosX() == joystickRightThumb.getmCenterX()
                && joystickRightThumb.getmPosY() == joystickRightThumb.getmCenterY()) {
            moveJoystick(NanoGamepadAxis.RIGHT_X, NanoGamepadAxis.RIGHT_Y, 0, 0);
        }
    }

    /**
     * Passes the overlay one rectangle for each entry in controllerButtons.
     */
    private void makeCanvasOnLayout(ControllerLayoutView clayout) {
        ArrayList<Rect> controllerButtonRects = new ArrayList<>();
        for (ControllerButton button : controllerButtons) {
            controllerButtonRects.add(button.getRect());
        }
        clayout.init(controllerButtonRects);
    }


}
