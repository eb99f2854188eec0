/*
 * Hosts every screen in one navigation graph and holds what they share across screen changes: one
 * console link, and the flag that limits the saved-address auto-connect to a single try. Screens
 * reach both through XboxAPI by casting this activity. Each navigation call looks the controller
 * up again from the nav host fragment.
 */
package com.brilerel.xboxOneStream;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.brilerel.xboxOneStream.billing.BillingService;
import com.brilerel.xboxOneStream.remote.XboxController;

/**
 * The one activity: hosts the navigation graph of home, connect, remote and settings, and the
 * console link that they share.
 */
public class MainActivity extends AppCompatActivity implements XboxAPI {

    /**
     * Created with the activity, so every screen of this activity talks to the same link; a new
     * activity starts with a fresh one.
     */
    private final XboxController xboxController = new XboxController();
    /**
     * Lives as long as the activity, so leaving and reopening the connect screen does not try the
     * saved address again.
     */
    private boolean triedAutoConnect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NavigationUI.setupActionBarWithNavController(this, getNavController());
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Lets the graph pop back first; the default up handling runs only when the graph has
        // nothing to pop.
        return getNavController().navigateUp() || super.onSupportNavigateUp();
    }

    @Override
    public XboxController getXboxController() {
        return xboxController;
    }

    @Override
    public boolean isAdsFree() {
        return BillingService.isPremiumPurchased();
    }

    @Override
    public boolean isTriedAutoConnect() {
        return triedAutoConnect;
    }

    @Override
    public void setTriedAutoConnect(boolean triedAutoConnect) {
        this.triedAutoConnect = triedAutoConnect;
    }

    @Override
    public NavController getNavController() {
        NavHostFragment navHostFragment =
                (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return navHostFragment.getNavController();
    }
}
