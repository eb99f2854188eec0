/*
 * Builds a two-button dialog that offers premium. A tap on Buy runs the purchase at once and
 * reports its result in a short toast; "No thanks" only closes the dialog.
 */
package com.brilerel.xboxOneStream.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brilerel.xboxOneStream.R;
import com.brilerel.xboxOneStream.billing.BillingService;

/**
 * Offers the premium purchase, which ends these pop-ups; "Buy" asks the billing service.
 */
public class PurchasePremiumFeaturesDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme)
                .setTitle("Premium features")
                .setMessage("Go premium to use the controller without pop-ups.")
                .setPositiveButton("Buy", (dialog, which) -> {
                    // The purchase call returns its outcome directly. When it returns false, as in
                    // the remote test with premium unset, the not-completed toast shows and ads
                    // stay on.
                    boolean purchased = BillingService.purchasePremium();
                    Toast.makeText(requireContext(), purchased ? "Thank you! Premium is active"
                            : "The purchase was not completed", Toast.LENGTH_SHORT).show();
                })
                .setNegativeButton("No thanks", null)
                .create();
    }
}
