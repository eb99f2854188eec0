// Stand-in for the console link: the console's own connection and input protocol, which no served
// package speaks. It keeps the controller state and logs each input frame that it would send.
package com.brilerel.xboxOneStream.remote;

import android.util.Log;
import android.view.View;

import com.brilerel.xboxOneStream.remote.nano.enums.NanoGamepadAxis;
import com.brilerel.xboxOneStream.remote.nano.enums.NanoGamepadButton;

import java.util.EnumMap;
import java.util.EnumSet;

public class XboxController {
    private static final String TAG = "XboxController";

    private final EnumSet<NanoGamepadButton> heldButtons = EnumSet.noneOf(NanoGamepadButton.class);
    private final EnumMap<NanoGamepadAxis, Float> axes = new EnumMap<>(NanoGamepadAxis.class);
    private String ip;
    private View controllerView;

    public XboxController() {
        for (NanoGamepadAxis axis : NanoGamepadAxis.values()) {
            axes.put(axis, 0f);
        }
    }

    public void connect(String ip) {
        this.ip = ip;
        Log.i(TAG, "connected to " + ip);
    }

    public boolean isConnected() {
        return ip != null;
    }

    /**
     * The remote screen's view, which the link would tell of its state.
     */
    public void setControllerView(View controllerView) {
        this.controllerView = controllerView;
    }

    public void sendCommand(NanoGamepadButton button, boolean pressed) {
        if (pressed) {
            heldButtons.add(button);
        } else {
            heldButtons.remove(button);
        }
        sendFrame();
    }

    public void updateAnalog(NanoGamepadAxis axis, float value) {
        axes.put(axis, value);
    }

    public void sendAnalog() {
        sendFrame();
    }

    private void sendFrame() {
        Log.d(TAG, "frame to " + ip + ": buttons=" + heldButtons + " axes=" + axes);
    }
}
