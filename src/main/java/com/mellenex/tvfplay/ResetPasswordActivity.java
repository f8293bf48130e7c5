/*
 * Reads a reset token and a token type from the launch intent and puts either an error screen or a
 * new-password form into the pwd_reset_layer container. The form fragment sends the token and the
 * typed password through the host activity's ApiService, then swaps itself for the success screen
 * or the error screen depending on the reply. Both result screens open UserConnectActivity in a
 * fresh task. The form reaches apiService by casting its attached context, so it only works inside
 * ResetPasswordActivity after onCreate has assigned that field.
 */
package com.mellenex.tvfplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import customobjects.responces.DefaultResponse;

import customview.font.LinearLayoutButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.Telemetry;
import unnamed.HangOnDialog;
import unnamed.BaseActivity;

import utilities.AppUtils;
import utilities.rest.ApiClient;
import utilities.rest.ApiService;

public class ResetPasswordActivity extends BaseActivity {

    /**
     * The backend client the form fragment sends the new password through.
     */
    ApiService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_reset);
        // Built before any fragment is added, so the form fragment finds a non-null client when
        // the user submits.
        apiService = ApiClient.getApiRetrofit(this).create(ApiService.class);

        String verifyToken = getIntent().getStringExtra("com.mellenex.tvfplay.RESET_TOKEN");
        // A missing extra defaults to 0, so only an explicit type of 1 leads to the form; a type
        // of 0, 2 or no extra at all shows the error screen.
        int tokenType = getIntent().getIntExtra("com.mellenex.tvfplay.TOKEN_TYPE", 0);

        // The token is passed on unchecked and may be null if the intent lacks it; the form
        // forwards it as is when submitting.
        Fragment frg = tokenType != 1 ? VerificationErrorFragment.newInstance() : ResetPasswordFormFragment.newInstanceWithToken(verifyToken);

        FragmentTransaction fragmentTransaction;
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Animations must be set before add so they apply to this transaction.
        fragmentTransaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out);
        fragmentTransaction.add(R.id.pwd_reset_layer, frg);
        fragmentTransaction.commit();
    }

    /**
     * Shown when the launch intent does not carry token type 1, or when a submit fails or is
     * rejected; it takes no arguments.
     */
    public static class VerificationErrorFragment extends Fragment {

        public VerificationErrorFragment() {
            // Required empty public constructor
        }

        public static VerificationErrorFragment newInstance() {
            VerificationErrorFragment fragment = new VerificationErrorFragment();
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.layout_pwd_verification_error, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            LinearLayoutButton btnProceedToLogin = (LinearLayoutButton) view.findViewById(R.id.proceed_to_login);
            btnProceedToLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent connectActivity = new Intent(getActivity(), UserConnectActivity.class);
                    // Clearing the task leaves no reset screen on the back stack, so pressing back
                    // from the login screen cannot return here.
                    connectActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(connectActivity);
                    getActivity().finish();
                }

            });
        }

    }

    /**
     * Shown only by the form fragment after the backend answers with status "success"; its button
     * behaves like the error screen's.
     */
    public static class VerificationSuccessFragment extends Fragment {

        public VerificationSuccessFragment() {
            // Required empty public constructor
        }

        public static VerificationSuccessFragment newInstance() {
            VerificationSuccessFragment fragment = new VerificationSuccessFragment();
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.layout_pwd_verification_success, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            LinearLayoutButton btnProceedToLogin = (LinearLayoutButton) view.findViewById(R.id.proceed_to_login);
            btnProceedToLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent connectActivity = new Intent(getActivity(), UserConnectActivity.class);
                    connectActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(connectActivity);
                    getActivity().finish();
                }

            });
        }

    }

    /**
     * Holds the token in its arguments bundle rather than a field, so the value survives the
     * fragment being recreated by the framework.
     */
    public static class ResetPasswordFormFragment extends Fragment {
        private ImageView backIcon;
        private EditText  passwordField;
        private TextView  showHideToggle;
        private LinearLayoutButton updateButton;
        private Context         context;
        private LinearLayout    rootView;
        private HangOnDialog progressDialog;

        public ResetPasswordFormFragment() {
            // Required empty public constructor
        }

        public static ResetPasswordFormFragment newInstanceWithToken(String verifyToken) {
            ResetPasswordFormFragment fragment = new ResetPasswordFormFragment();
            Bundle args = new Bundle();
            // Uses the same key as the intent extra, and submitNewPassword reads it back with this
            // key.
            args.putString("com.mellenex.tvfplay.RESET_TOKEN", verifyToken);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Kept for the casts to Activity and ResetPasswordActivity in the click handlers and
            // in submitNewPassword.
            this.context = context;
        }

        /**
         * Dismisses only a visible dialog, and any exception from dismissing is swallowed, so the
         * network callbacks can call this without further checks.
         */
        private void hideProgress() {
            try {
                if (progressDialog != null && progressDialog.isVisible())
                    progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

        /**
         * The isAdded and isVisible checks keep a second tap during a running request from showing
         * the same dialog instance twice.
         */
        private void showProgress() {
            try {
                if (progressDialog != null && !progressDialog.isAdded() && !progressDialog.isVisible())
                    progressDialog.show(getFragmentManager(), HangOnDialog.class.getName());

            } catch (Exception e) {

            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.layout_pwd_reset, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // bindViews must run first because the listeners use the fields it assigns; it also
            // starts the update button disabled.
            bindViews(view);
            setClickListeners();
            showKeyboard();
        }

        private void bindViews(View view) {
            backIcon = (ImageView) view.findViewById(R.id.iv_back_icon);
            passwordField = (EditText) view.findViewById(R.id.edt_new_password);
            showHideToggle = (TextView) view.findViewById(R.id.txt_hide_show);
            updateButton = (LinearLayoutButton) view.findViewById(R.id.btn_update);
            rootView = (LinearLayout) view.findViewById(R.id.root_view);
            // A new dialog is made for each view creation; making it non-cancelable keeps the user
            // from dismissing it while a request is running.
            progressDialog = HangOnDialog.newInputInstance(-1);
            progressDialog.setCancelable(false);
            disableUpdateButton();
        }

        private void setClickListeners() {
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the result screens, this starts the login screen without clearing the
                    // task, then finishes the host activity; the cast assumes the context is an
                    // Activity.
                    startActivity(new Intent(context, UserConnectActivity.class));
                    ((Activity) context).finish();
                }
            });
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no network no request is sent and the button stays usable, so the user
                    // can retry after reconnecting.
                    if (AppUtils.isNetworkAvailable(context)) {
                        submitNewPassword();
                    } else {
                        AppUtils.showMessage(getActivity(), rootView, getString(R.string.global_no_internet_connection));
                    }
                }
            });

            passwordField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                // Length is counted after trimming, so "  abcde  " counts as 5 and keeps the
                // button disabled, though the text sent on submit is the untrimmed field content.
                @Override
                public void afterTextChanged(Editable editable) {

                    // The update button is only enabled once the password has at least 6 characters
                    if(editable.toString().trim().length() >= 6) {
                        enableUpdateButton();
                    } else {
                        disableUpdateButton();
                    }

                }
            });

            showHideToggle.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The mode switches only when the label reads show or hide, in any
                            // letter case; any other label text falls to the default branch and
                            // changes nothing.
                            String toggle = showHideToggle.getText().toString().trim();
                            // With an empty or all-space field the toggle does nothing, leaving
                            // the label and masking unchanged.
                            if(TextUtils.isEmpty(passwordField.getText().toString().trim())) return;
                            switch (toggle.toLowerCase()) {
                                case "show":
                                    showHideToggle.setText(getString(R.string.global_hide));
                                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                                    break;
                                case "hide":
                                    showHideToggle.setText(getString(R.string.global_show));
                                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    break;
                                default:
                                    break;
                            }
                            // Replacing the transformation method can move the cursor, so it is
                            // put back after the last character.
                            int position = passwordField.getText().toString().length();
                            passwordField.setSelection(position);
                        }
                    }
            );
        }

        /**
         * toggleSoftInput flips the keyboard state, so it opens the keyboard when hidden and would
         * close it if already shown.
         */
        public void showKeyboard() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
            }
        }

        /**
         * Half opacity is the only visual cue of the disabled state; enableUpdateButton restores
         * full opacity.
         */
        private void disableUpdateButton() {
            updateButton.setEnabled(false);
            updateButton.setAlpha(0.5f);
        }

        private void enableUpdateButton() {
            updateButton.setAlpha(1f);
            updateButton.setEnabled(true);
        }

        /**
         * Shows the blocking dialog, sends token and password, and on any outcome replaces this
         * form with a result fragment before hiding the dialog.
         */
        private void submitNewPassword() {
            showProgress();
            // Stays null when the fragment has no arguments; with arguments but no stored key the
            // empty string is sent instead.
            String verifyToken = null;
            if (getArguments() != null) {
                verifyToken = getArguments().getString("com.mellenex.tvfplay.RESET_TOKEN", "");
            }
            ((ResetPasswordActivity) context).apiService.forgotPasswordReset(verifyToken, passwordField.getText().toString()).enqueue(new Callback<DefaultResponse>() {
                // Set when the callback object is created at enqueue time, so each logged duration
                // is the time from sending to the reply.
                long requestStartTime = System.currentTimeMillis();
                @Override
                public void onResponse(Call<DefaultResponse> call, Response<DefaultResponse> response) {
                    // A reply arriving after the fragment is detached is ignored, since
                    // getFragmentManager and getActivity would not be usable then.
                    if (!isAdded()) return;
                    // Only a parsed body whose status equals "success" counts; a non-2xx reply has
                    // no body here and takes the error branch.
                    if (response.body() != null && response.body().getStatus().equals("success")) {
                        Telemetry.logEvent(getActivity(), "RESET_PASSWORD", "RESET_PASSWORD", "", "",
                                (System.currentTimeMillis() - requestStartTime), "success", "");
                        FragmentTransaction fragmentTransaction;
                        fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        fragmentTransaction.replace(R.id.pwd_reset_layer, VerificationSuccessFragment.newInstance());
                        // State loss is allowed because the reply can arrive after the activity
                        // has saved its state, when a plain commit would throw.
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        Telemetry.logEventFailure(getActivity(), "RESET_PASSWORD", "RESET_PASSWORD",
                                "", "", (System.currentTimeMillis() - requestStartTime), "failure", "RESET_PASSWORD",
                                "", response.message(), "", null, 0);
                        FragmentTransaction fragmentTransaction;
                        fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out);
                        fragmentTransaction.replace(R.id.pwd_reset_layer, VerificationErrorFragment.newInstance());
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                    hideProgress();
                    // Non-2xx replies are logged again as an API error with the HTTP code and URL;
                    // a 2xx reply whose status is not "success" gets only the failure event above.
                    if (response != null && !response.isSuccessful()) {
                        String errorMessage = AppUtils.getErrorMessage(getActivity(), response);
                        Telemetry.logApiError(getActivity(), "API_ERROR", "API_ERROR",(System.currentTimeMillis() - requestStartTime),"API_ERROR", errorMessage, response.code(),call.request().url().toString(), "RESET_PASSWORD", "put");
                    }
                }

                @Override
                public void onFailure(Call<DefaultResponse> call, Throwable throwable) {
                    // Reached when no HTTP reply was obtained, so the error screen is shown and -1
                    // is logged in place of a status code.
                    if (!isAdded()) return;
                    FragmentTransaction fragmentTransaction;
                    fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out);
                    fragmentTransaction.replace(R.id.pwd_reset_layer, VerificationErrorFragment.newInstance());
                    fragmentTransaction.commitAllowingStateLoss();
                    hideProgress();
                    Telemetry.logApiError(getActivity(), "API_ERROR", "API_ERROR",(System.currentTimeMillis() - requestStartTime),"API_ERROR", throwable.getMessage(), -1,call.request().url().toString(), "RESET_PASSWORD", "put");
                }
            });
        }
    }
}
