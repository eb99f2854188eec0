package com.brilerel.xboxOneStream.model;

import android.graphics.Rect;

/**
 * One button of a controller layout: the key code it sends and its rectangle on the controller
 * image.
 */
public class ControllerButton {
    private final String keyCode;
    private final Rect rect;

    public ControllerButton(String keyCode, Rect rect) {
        this.keyCode = keyCode;
        this.rect = rect;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public Rect getRect() {
        return rect;
    }
}
