package com.brilerel.xboxOneStream.remote.nano.enums;

/**
 * The controller's buttons. A layout's key code is the name of one of them.
 */
public enum NanoGamepadButton {
    A, B, X, Y,
    LEFT_SHOULDER, RIGHT_SHOULDER,
    VIEW, MENU,
    DPAD_UP, DPAD_DOWN, DPAD_LEFT, DPAD_RIGHT,
    LEFT_THUMBSTICK, RIGHT_THUMBSTICK;

    /**
     * The button named by the key code, or null when no button has that name.
     */
    public static NanoGamepadButton get(String keyCode) {
        for (NanoGamepadButton button : values()) {
            if (button.name().equals(keyCode)) {
                return button;
            }
        }
        return null;
    }
}
