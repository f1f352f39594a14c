/*
 * Shows the no-connection screen and sends its try-again button to the hosting activity's click
 * handler.
 */
package com.garvetor.realsubscribers.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.activity.UserLoginActivity;

public class OffInternetFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_off_internet, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast means this fragment works only inside UserLoginActivity. Any other host throws
        // ClassCastException when the view is created.
        view.findViewById(R.id.btn_try_again).setOnClickListener((UserLoginActivity) getActivity());
    }
}
