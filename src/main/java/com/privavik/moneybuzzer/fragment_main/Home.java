/*
 * Inflates the home layout and wires its two buttons, each of which replaces Home with a new
 * ReferFriend or UltimateSpin instance through MainActivity.start_fragment.
 */
package com.privavik.moneybuzzer.fragment_main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privavik.moneybuzzer.MainActivity;
import com.privavik.moneybuzzer.R;

public class Home extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home,container,false);

        view.findViewById(R.id.btn_refer_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)requireActivity()).start_fragment(new ReferFriend());
            }
        });

        view.findViewById(R.id.btn_ultimate_spin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)requireActivity()).start_fragment(new UltimateSpin());
            }
        });
        return  view;
    }
}
