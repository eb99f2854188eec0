/*
 * Checks the app-level flows through the real screens: home navigation, connecting to a typed
 * address with and without saving, the error for an empty address, the remote screen with no link,
 * and the single auto-connect with a saved address on Wi-Fi.
 */
package com.brilerel.xboxOneStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startsOnHomeAndItsButtonsOpenTheirScreens() {
        start();
        assertEquals(R.id.navigation_home, destination());

        click(R.id.button_connect);
        assertEquals(R.id.navigation_connect, destination());
        // Pops back to home so the next button is on screen.
        activity.getNavController().popBackStack();
        idle();
        click(R.id.button_remote);
        assertEquals(R.id.navigation_remote, destination());
        activity.getNavController().popBackStack();
        idle();
        click(R.id.button_settings);
        assertEquals(R.id.navigation_settings, destination());
    }

    @Test
    public void connectOpensTheRemoteAndSavesTheAddressOnlyWhenSaveLastIpIsOn() {
        start();
        open(R.id.navigation_settings);
        // Saving is on by default, so this click turns it off and the address must not be stored.
        click(R.id.save_xbox_ip_switch);
        connectTo("127.0.0.1");
        assertEquals(R.id.navigation_remote, destination());
        assertTrue(activity.getXboxController().isConnected());
        assertFalse(prefs().contains("LAST_CONNECTED_IP"));

        // This is a new activity, but the switch state is kept in the preferences, so this second
        // click turns saving back on.
        start();
        open(R.id.navigation_settings);
        click(R.id.save_xbox_ip_switch);
        connectTo("127.0.0.1");
        assertEquals("127.0.0.1", prefs().getString("LAST_CONNECTED_IP", ""));
    }

    @Test
    public void anEmptyAddressShowsAnErrorAndConnectsNothing() {
        start();
        connectTo("");
        assertEquals(R.id.navigation_connect, destination());
        // setError leaves a non-null error on the field; apart from staying on this screen, it is
        // the only sign that the connect was refused.
        assertTrue(((EditText) view(R.id.ip_address_edit_text)).getError() != null);
        assertFalse(activity.getXboxController().isConnected());
    }

    @Test
    public void theRemoteWithoutAConnectionSaysSo() {
        start();
        open(R.id.navigation_remote);
        assertEquals("Controller is not connected!", snackbarText());
    }

    @Test
    public void withASavedIpTheRemoteLeadsToOneAutoConnect() {
        // The saved address and a connected Wi-Fi network are set up before start, so the app
        // finds both from its first screen.
        prefs().edit().putString("LAST_CONNECTED_IP", "127.0.0.1").apply();
        ConnectivityManager connectivityManager =
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start();

        open(R.id.navigation_remote);
        assertEquals("Please wait, Connecting to saved controller...", snackbarText());
        assertEquals(R.id.navigation_remote, destination());
        // The flag is set on the host, so the later visit to the connect screen below stays there
        // and does not jump to the remote again.
        assertTrue(activity.getXboxController().isConnected());
        assertTrue(activity.isTriedAutoConnect());

        open(R.id.navigation_connect);
        assertEquals(R.id.navigation_connect, destination());
    }

    private void connectTo(String ip) {
        open(R.id.navigation_connect);
        ((EditText) view(R.id.ip_address_edit_text)).setText(ip);
        click(R.id.connect_button);
    }
}
