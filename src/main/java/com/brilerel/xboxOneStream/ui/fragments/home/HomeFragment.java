/*
 * Routes each of its three buttons through the host's NavController and keeps no state beyond the
 * host reference taken in onAttach.
 */
package com.brilerel.xboxOneStream.ui.fragments.home;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brilerel.xboxOneStream.R;
import com.brilerel.xboxOneStream.XboxAPI;

/**
 * Home screen: one button each for the connect, remote and settings screens.
 */
public class HomeFragment extends Fragment {

    private XboxAPI xboxAPI;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cast to the interface, not to MainActivity, so any host that implements XboxAPI can
        // carry this screen.
        xboxAPI = (XboxAPI) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        root.findViewById(R.id.button_connect).setOnClickListener(v -> navigate(R.id.navigation_connect));
        root.findViewById(R.id.button_remote).setOnClickListener(v -> navigate(R.id.navigation_remote));
        root.findViewById(R.id.button_settings).setOnClickListener(v -> navigate(R.id.navigation_settings));
        return root;
    }

    private void navigate(int destination) {
        // Each tap pushes a destination onto the back stack; the app's tests pop it to come back
        // here.
        xboxAPI.getNavController().navigate(destination);
    }
}
