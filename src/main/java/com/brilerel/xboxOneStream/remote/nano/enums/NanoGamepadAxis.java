package com.brilerel.xboxOneStream.remote.nano.enums;

/**
 * The controller's analog stick axes.
 */
public enum NanoGamepadAxis {
    LEFT_X, LEFT_Y, RIGHT_X, RIGHT_Y
}
