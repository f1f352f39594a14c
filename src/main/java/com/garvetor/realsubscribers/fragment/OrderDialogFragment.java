/*
 * Reads the LinkData passed as the "data" argument and lists its packages through CreditAdapter.
 * The adapter is given this dialog, whose closeDialog shows a message and then dismisses it.
 */
package com.garvetor.realsubscribers.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.adapter.CreditAdapter;
import com.garvetor.realsubscribers.model.LinkData;

/**
 * Lists the packages that can be ordered for one link (argument "data")
 */
public class OrderDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_order, container, false);
        // The dialog must be created with arguments. Without them getArguments() is null and this
        // line throws.
        LinkData data = (LinkData) getArguments().getSerializable("data");
        RecyclerView rvCredit = view.findViewById(R.id.rv_credit);
        rvCredit.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCredit.setAdapter(new CreditAdapter(data, this));
        return view;
    }

    public void closeDialog(String msg) {
        // The toast is shown through the context rather than the dialog, so it stays on screen
        // after dismiss() removes the dialog.
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        dismiss();
    }
}
