package com.brilerel.xboxOneStream;

import androidx.navigation.NavController;

import com.brilerel.xboxOneStream.remote.XboxController;

/**
 * What the screens need from their host activity: the one console link, the purchase state and
 * the navigation.
 */
public interface XboxAPI {
    XboxController getXboxController();

    boolean isAdsFree();

    /**
     * True once the connect screen has tried the saved IP, so it is tried once per start.
     */
    boolean isTriedAutoConnect();

    void setTriedAutoConnect(boolean triedAutoConnect);

    NavController getNavController();
}
