/*
 * Checks three fixed rules: the controller layout "rc_01" scaled to a 720 by 120 image, which key
 * names map to gamepad buttons, and when pop-up ads may show, counted from saved controller
 * connections.
 */
package com.brilerel.xboxOneStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Rect;

import com.brilerel.xboxOneStream.common.Utils;
import com.brilerel.xboxOneStream.model.ControllerButton;
import com.brilerel.xboxOneStream.remote.nano.enums.NanoGamepadButton;
import com.brilerel.xboxOneStream.service.ControllerProcessingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class RulesTest extends AppTestBase {

    @Test
    public void processButtonsScalesEachRectangleToTheImage() {
        List<ControllerButton> buttons = new ControllerProcessingService()
                .processButtons(RuntimeEnvironment.getApplication(), "rc_01", 720, 120);
        // The layout yields 15 buttons; the sixth is A, and its rectangle in the scaled image is
        // 560,55 to 620,70.
        assertEquals(15, buttons.size());
        ControllerButton a = buttons.get(5);
        assertEquals("A", a.getKeyCode());
        assertEquals(new Rect(560, 55, 620, 70), a.getRect());
    }

    @Test
    public void keyCodesNameButtonsButHomeAndUnknownCodesNone() {
        assertEquals(NanoGamepadButton.DPAD_LEFT, NanoGamepadButton.get("DPAD_LEFT"));
        // HOME has no gamepad button here, and names are case-sensitive, so lowercase "a" gives
        // null as well.
        assertNull(NanoGamepadButton.get("HOME"));
        assertNull(NanoGamepadButton.get("a"));
    }

    @Test
    public void popUpsComeFromTheSecondConnectionAndNeverWhenAdsFree() {
        SharedPreferences prefs = prefs();
        Utils.updateNumOfControllerConnections(prefs);
        // One connection is not yet enough to show ads.
        assertFalse(Utils.canShowAds(prefs, false));
        Utils.updateNumOfControllerConnections(prefs);
        assertTrue(Utils.canShowAds(prefs, false));
        // With the same two connections, the ads-free flag alone turns ads off.
        assertFalse(Utils.canShowAds(prefs, true));
    }
}
