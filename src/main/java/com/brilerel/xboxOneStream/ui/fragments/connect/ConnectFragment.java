/*
 * Sends the typed or saved address to the shared console link, stores it when saving is on, and
 * moves on to the remote screen. The text field starts out holding the saved address. The
 * once-per-activity flag on the host keeps the automatic connect from firing again when the user
 * comes back to this screen.
 */
package com.brilerel.xboxOneStream.ui.fragments.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.brilerel.xboxOneStream.R;
import com.brilerel.xboxOneStream.XboxAPI;
import com.brilerel.xboxOneStream.common.Utils;

/**
 * Connect screen: connects the console link to the typed address, then opens the remote. On the
 * first arrival with a saved address it connects to that address at once.
 */
public class ConnectFragment extends Fragment {

    private XboxAPI xboxAPI;
    private SharedPreferences sharedpref;
    private EditText ipAddressEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement XboxAPI, as MainActivity does, or this cast throws.
        xboxAPI = (XboxAPI) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_connect, container, false);
        sharedpref = requireContext().getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);
        ipAddressEditText = root.findViewById(R.id.ip_address_edit_text);
        ipAddressEditText.setText(Utils.getLastConnectedIP(sharedpref));
        root.findViewById(R.id.connect_button).setOnClickListener(
                v -> connect(ipAddressEditText.getText().toString().trim()));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String lastConnectedIP = Utils.getLastConnectedIP(sharedpref);
        // The flag is set before connecting, because connect navigates away and coming back here
        // must not fire the auto-connect again.
        if (!xboxAPI.isTriedAutoConnect() && !"".equals(lastConnectedIP)) {
            xboxAPI.setTriedAutoConnect(true);
            connect(lastConnectedIP);
        }
    }

    private void connect(String ip) {
        // The input is trimmed first, so spaces alone also count as empty and keep the user on
        // this screen.
        if ("".equals(ip)) {
            ipAddressEditText.setError("Enter the console's IP address");
            return;
        }
        xboxAPI.getXboxController().connect(ip);
        if (Utils.isEnableSaveLastConnectedIP(sharedpref)) {
            // Saved after connect has been called, so the stored value is the last address tried.
            sharedpref.edit().putString(Utils.LAST_CONNECTED_IP_KEY, ip).apply();
        }
        xboxAPI.getNavController().navigate(R.id.navigation_remote);
    }
}
