/*
 * Runs the login form and a password-reset flow inside UserLoginActivity. Login validates the
 * fields locally and passes the request to the activity's performApiCall, while sign-up clicks go
 * straight to the activity. Password reset takes two server calls: recoverPassword sends the
 * username, and on success displayNewPasswordDialog collects an OTP and a new password that
 * submitNewPassword sends back. The dialog closes only when the server accepts the update. One
 * non-cancelable progress dialog, created in onViewCreated, is shared by both reset requests, so
 * neither can run before the view exists.
 */
package com.garvetor.realsubscribers.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvetor.realsubscribers.R;
import com.garvetor.realsubscribers.activity.UserLoginActivity;
import com.garvetor.realsubscribers.apicalls.ApiClient;
import com.garvetor.realsubscribers.apicalls.ApiInterface;
import com.garvetor.realsubscribers.helper.AppData;
import com.garvetor.realsubscribers.helper.DataSecurity;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserLoginFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = UserLoginFragment.class.getSimpleName();
    /**
     * Static and public, so every instance shares it: true from any instance's onAttach until the
     * next onDetach.
     */
    public static boolean isLoaded = false;
    private ProgressDialog pd;
    private EditText edtUserName;
    private EditText edtPassword;
    /**
     * Assigned in onCreateView from the host activity. It listens to the sign-up button and
     * receives performApiCall, so this fragment works only inside UserLoginActivity.
     */
    private UserLoginActivity activity;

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
        // The cast throws ClassCastException if any other activity hosts the fragment.
        activity = (UserLoginActivity) getActivity();
        return inflater.inflate(R.layout.fragment_user_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity handles sign-up clicks, so that button never reaches this fragment's
        // onClick.
        view.findViewById(R.id.btn_user_signup).setOnClickListener(activity);
        view.findViewById(R.id.btn_user_login).setOnClickListener(this);
        view.findViewById(R.id.header_forgot_password).setOnClickListener(this);

        edtUserName = view.findViewById(R.id.txt_user_name_login);
        edtPassword = view.findViewById(R.id.txt_password_login);

        pd = new ProgressDialog(getContext());
        pd.setMessage(getString(R.string.loading));
        pd.setCancelable(false);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_user_login:
                AppData.closeKeyboard(getActivity());
                loginClick();
                break;
            case R.id.header_forgot_password:
                // Forgot-password reuses the login username field. After trimming, a field of only
                // spaces counts as empty and shows the toast instead of calling the server.
                String username = edtUserName.getText().toString().trim();
                if (username.isEmpty()) {
                    Toast.makeText(activity, "Please Enter Username!", Toast.LENGTH_SHORT).show();
                } else {
                    recoverPassword(username);
                }
                break;
        }
    }

    /**
     * The rules are checked in order and the first failure wins. The trimmed username must be
     * non-empty and contain no space, so " alice " passes as "alice" but "al ice" is rejected. The
     * password is not trimmed, so a password made of spaces passes.
     */
    private void loginClick() {
        String username = edtUserName.getText().toString().trim();
        String password = edtPassword.getText().toString();
        if (username.isEmpty()) {
            Toast.makeText(activity, "Please Enter Username!", Toast.LENGTH_SHORT).show();
        } else if (username.contains(" ")) {
            Toast.makeText(activity, "Remove Space from Username!", Toast.LENGTH_SHORT).show();
        } else if (password.isEmpty()) {
            Toast.makeText(activity, "Please Enter Password!", Toast.LENGTH_SHORT).show();
        } else {
            // The empty string and "0" fill the two arguments that UserRegisterFragment fills with
            // the referral text and "1".
            activity.performApiCall(username, password, "", "0");
        }
    }

    /**
     * Uses pd, so it can only run after onViewCreated. With no connection it shows a toast and
     * makes no request.
     */
    private void recoverPassword(final String username) {
        if(!AppData.isInternet()) {
            Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();
        } else{
            pd.show();
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // The username is added to DataSecurity before GetData() is called to form the request
            // argument, so this order must stay.
            DataSecurity.AddToList("username", username);
            Call<ResponseBody> call = apiInterface.recoverPassword(DataSecurity.GetData());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pd.cancel();
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        String res = (response.isSuccessful() ? response.body() : response.errorBody()).string();
                        JSONObject result = new JSONObject(res);
                        String api_code = result.optString("api_code");
                        if(api_code.equals("200")) {
                            // api_data must be an integer here; a string or a missing value throws
                            // and ends in the error toast. The number becomes the dialog's
                            // resetCode argument.
                            int reset_code = result.getInt("api_data");
                            displayNewPasswordDialog(String.valueOf(reset_code), username);
                        } else {
                            String error_code = result.getString("error");
                            Toast.makeText(getActivity(), error_code, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    pd.cancel();
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "Unable to connect server, retry in few seconds", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The Set button gets a null listener and is rewired in onShow. This stops a click from
     * closing the dialog automatically, so it stays open for another try until the update
     * succeeds.
     */
    private void displayNewPasswordDialog (final String resetCode, final String username) {
        View pcView = getLayoutInflater().inflate(R.layout.change_password_popup, null);
        final EditText otp = pcView.findViewById(R.id.onetime_otp);
        final EditText edtPassword = pcView.findViewById(R.id.txt_new_password);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Enter OTP & Set New Password")
                .setView(pcView)
                .setPositiveButton("Set", null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // getButton returns a button only once the dialog is shown, which is why the
                // listener is attached here rather than right after create().
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Only the new password is checked; an empty OTP is still sent and left
                        // for the server to accept or reject.
                        String password = edtPassword.getText().toString();
                        if (password.isEmpty()) {
                            Toast.makeText(activity, "Enter Password!", Toast.LENGTH_SHORT).show();
                        } else {
                            String otpText = otp.getText().toString();
                            submitNewPassword(password, username, otpText, dialog);
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * resetCode receives the OTP the user typed and is sent under the "otp" key. The dialog is
     * passed in so it can be dismissed on success.
     */
    private void submitNewPassword(String password, final String username, String resetCode, final AlertDialog dialog) {
        if(!AppData.isInternet()) {
            Toast.makeText(getActivity(), R.string.check_internet, Toast.LENGTH_SHORT).show();
        } else{
            pd.show();
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            // All three entries are added before GetData() supplies the request argument.
            DataSecurity.AddToList("username", username);
            DataSecurity.AddToList("password", password);
            DataSecurity.AddToList("otp", resetCode);

            Call<ResponseBody> call = apiInterface.updatePassword(DataSecurity.GetData());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    pd.cancel();
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        String res = (response.isSuccessful() ? response.body() : response.errorBody()).string();
                        JSONObject result = new JSONObject(res);
                        String api_code = result.optString("api_code");
                        if(api_code.equals("200")) {
                            // On success, api_data is read as a message string. The dismiss call
                            // is the only one, so a server error or exception leaves the dialog
                            // open with the typed values.
                            String msg = result.getString("api_data");
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        } else {
                            String error_code = result.getString("error");
                            Toast.makeText(getActivity(), error_code, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure also leaves the reset dialog open, so the user can press
                    // Set again.
                    pd.cancel();
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "Unable to connect server, retry in few seconds", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
