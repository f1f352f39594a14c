/*
 * Runs the sign-up form inside UserLoginActivity. It validates the username and password locally
 * and hands them, along with the referral username field, to the activity's performApiCall. The
 * back-to-login button is handled by the activity itself, so this fragment only reacts to the
 * sign-up button.
 */
package com.garvetor.realsubscribers.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.activity.UserLoginActivity;
import com.garvetor.realsubscribers.helper.AppData;

public class UserRegisterFragment extends Fragment implements View.OnClickListener {
    /**
     * Static and public, so every instance shares it: true from any instance's onAttach until the
     * next onDetach.
     */
    public static boolean isLoaded = false;
    UserLoginActivity activity;
    private EditText edtUserName;
    private EditText edtPassword;
    private EditText referralUsername;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isLoaded = true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isLoaded = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException under any other host. The activity reference serves
        // as the back button's listener and as the target of performApiCall.
        activity = (UserLoginActivity) getActivity();
        return inflater.inflate(R.layout.fragment_user_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity handles back-to-login clicks, so they never reach onClick here.
        view.findViewById(R.id.btn_click_back_to_login).setOnClickListener(activity);
        view.findViewById(R.id.btn_user_sign_up).setOnClickListener(this);

        edtUserName = view.findViewById(R.id.txt_username_register);
        edtPassword = view.findViewById(R.id.txt_password_register);
        referralUsername = view.findViewById(R.id.txt_referral_username);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_user_sign_up:
                AppData.closeKeyboard(getActivity());
                registerClick();
                break;
        }
    }

    /**
     * Uses the same checks as login, in the same order: "bob smith" is rejected for the space,
     * while " bob " passes as "bob". The referral text is neither trimmed nor validated, so an
     * empty referral is passed through as is.
     */
    private void registerClick() {
        String username = edtUserName.getText().toString().trim();
        String password = edtPassword.getText().toString();
        String referralUser = referralUsername.getText().toString();
        if (username.isEmpty()) {
            Toast.makeText(activity, "Please Enter Username!", Toast.LENGTH_SHORT).show();
        } else if (username.contains(" ")) {
            Toast.makeText(activity, "Remove Space from Username!", Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(activity, "Please Enter Password!", Toast.LENGTH_SHORT).show();
        } else {
            // "1" is passed in the argument where the login fragment passes "0", together with the
            // referral text.
            activity.performApiCall(username, password, referralUser, "1");
        }
    }

}
