// Stand-in for the app store's billing service, which can't be had here. It takes no payment, so
// every purchase ends unpaid and the user stays without premium.
package com.brilerel.xboxOneStream.billing;

import android.util.Log;

public class BillingService {
    private static boolean premiumPurchased = false;

    public static boolean isPremiumPurchased() {
        return premiumPurchased;
    }

    public static boolean purchasePremium() {
        Log.i("BillingService", "premium purchase: unpaid");
        return premiumPurchased;
    }
}
