/*
 * Fragment that collects a country code, phone number and received code, and serves as the SmsView
 * that SmsCodePresenter drives. onCreate takes the initial values from the newInstance arguments,
 * and onCreateView binds views by names resolved through ResourceUtils and wires the two buttons
 * to the presenter. The presenter reads input back through the getters and shows progress, toasts
 * and the 60-second button countdown through the show and hide methods. On a verified code it
 * calls back, which forwards to the host activity's listener. The instance is retained, so the
 * presenter and fields survive a configuration change while the views, context and dialog are
 * recreated.
 */
package com.ixvirex.sdk.sms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixvirex.sdk.sms.util.ResourceUtils;

/**
 * 短信发送验证码视图及相关逻辑实现类
 */
public class DroiSmsFragment extends Fragment implements SmsView {
    /**
     * Set to the host activity in onAttach, so a retained fragment follows a recreated activity.
     * Used for resources, toasts and the progress dialog.
     */
    Context context;

    /**
     * Empty means no preset; DroiSms replaces an empty country code with its default before
     * sending.
     */
    private String countryCode = "";
    /**
     * Holds the preset number from the arguments or, later, the text the user typed; an empty
     * value makes getPhoneNum read the field.
     */
    private String phoneNumber = "";
    /**
     * The masked text shown for phoneNumber; it stands for that number, so it never replaces it.
     */
    private String maskedNumber;
    private String code = "";
    private String templateName = "";
    /**
     * When false, the phone and country fields are made non-focusable, so preset values can't be
     * edited.
     */
    private boolean canChange = true;

    private EditText phoneEditText;
    private EditText countryCodeEditText;
    private EditText codeEditText;
    private Button getCodeButton;
    private Button confirmButton;
    private OnDroiSmsFragmentInteractionListener listener;

    /**
     * Created once in onCreate; with the retained instance it outlives recreated views and keeps
     * pointing at this fragment.
     */
    private SmsCodePresenter presenter;
    /**
     * Replaced in every onAttach, so it is tied to the current activity.
     */
    ProgressDialog progressDialog;

    public DroiSmsFragment() {
    }

    /**
     * Every argument is optional for onCreate, which falls back to "" and true.
     */
    public static DroiSmsFragment newInstance(String countryCode, String phoneNum, String templateName, boolean canChange) {
        DroiSmsFragment fragment = new DroiSmsFragment();
        Bundle args = new Bundle();
        args.putString("COUNTRY_CODE", countryCode);
        args.putString("PHONE_NUM", phoneNum);
        args.putBoolean("CAN_CHANGE", canChange);
        args.putString("TEMPLATE_NAME", templateName);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves COUNTRY_CODE unset, so countryCode stays "" and the request uses
     * SmsConstants.countryCode; e.g. a call with "13812345678" goes out with that default.
     */
    public static DroiSmsFragment newInstance(String phoneNum, String templateName, boolean canChange) {
        DroiSmsFragment fragment = new DroiSmsFragment();
        Bundle args = new Bundle();
        args.putString("PHONE_NUM", phoneNum);
        args.putBoolean("CAN_CHANGE", canChange);
        args.putString("TEMPLATE_NAME", templateName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With no preset phone, the field gets focus and stays editable, because CAN_CHANGE defaults
     * to true.
     */
    public static DroiSmsFragment newInstance(String templateName) {
        DroiSmsFragment fragment = new DroiSmsFragment();
        Bundle args = new Bundle();
        args.putString("TEMPLATE_NAME", templateName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the plain constructor, all four fields keep their initial
        // values.
        if (getArguments() != null) {
            countryCode = getArguments().getString("COUNTRY_CODE", "");
            phoneNumber = getArguments().getString("PHONE_NUM", "");
            canChange = getArguments().getBoolean("CAN_CHANGE", true);
            templateName = getArguments().getString("TEMPLATE_NAME", "");
        }
        presenter = new SmsCodePresenter(this);
        // Keeps this instance across activity recreation, so typed values and the presenter
        // survive a rotation.
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
         super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(ResourceUtils.getInstance(context).getLayout("droi_sms_fragment"), container, false);
        // Ids are looked up from resource names at runtime, so the layout must define views named
        // get_code, confirm, phone_number, pin_code and country_code.
        int getCodeId = ResourceUtils.getInstance(context).getId("get_code");
        int confirmId = ResourceUtils.getInstance(context).getId("confirm");
        int phoneEditId = ResourceUtils.getInstance(context).getId("phone_number");
        int codeEditId = ResourceUtils.getInstance(context).getId("pin_code");
        int countryCodeEditId = ResourceUtils.getInstance(context).getId("country_code");


        getCodeButton = (Button) view.findViewById(getCodeId);
        confirmButton = (Button) view.findViewById(confirmId);
        phoneEditText = (EditText) view.findViewById(phoneEditId);
        codeEditText = (EditText) view.findViewById(codeEditId);
        countryCodeEditText = (EditText) view.findViewById(countryCodeEditId);

        // An empty preset leaves the cursor in the phone field, ready for typing.
        if (phoneNumber.equals("")) {
            phoneEditText.requestFocus();
        }
        // setFocusable(false) keeps the view from taking input focus, which is how canChange locks
        // both fields.
        phoneEditText.setFocusable(canChange);
        countryCodeEditText.setFocusable(canChange);
        countryCodeEditText.setText(countryCode);

        if (!phoneNumber.isEmpty()) {
            // Masks characters 5 to 8, e.g. "13812345678" shows as "13812****78"; a shorter number
            // keeps its first five and ends in the mask, e.g. "8123456" shows as "81234****".
            maskedNumber = phoneNumber.substring(0, Math.min(5, phoneNumber.length())) + "****" + phoneNumber.substring(Math.min(9, phoneNumber.length()));
            phoneEditText.setText(maskedNumber);
        }

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEditText != null) {
                    // The presenter reads the country code, number and template back through the
                    // SmsView getters.
                    presenter.sendSmsCode();
                }
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneEditText != null && codeEditText != null) {
                    // Sends whatever code has been typed, even an empty one, in which case
                    // DroiSmsImpl returns SMS_CODE_EMPTY.
                    presenter.verifySmsCode();
                }
            }
        });

        // Keeps phoneNumber in step with user edits. It is added after the masked text is set, and
        // skips the mask when the field restores it after a rotation, so the masking alone doesn't
        // replace the stored number.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(maskedNumber)) {
                    phoneNumber = s.toString();
                }
            }
        });

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the code field, though getCode reads the field again before each
                // verification.
                code = s.toString();
            }
        });

        return view;
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails at attach time with
        // a RuntimeException.
        if (context instanceof OnDroiSmsFragmentInteractionListener) {
            listener = (OnDroiSmsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        this.context = context;
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so back() can't reach a detached activity; back checks for null.
        listener = null;
    }

    @Override
    public String getCountryCode() {
        // Reads the field at call time, so an edit made after onCreate replaces the preset value.
        countryCode = countryCodeEditText.getText().toString();
        return countryCode;
    }

    @Override
    public String getPhoneNum() {
        // A preset number is sent as given, not the masked text shown in the field; the text
        // watcher puts an edit of the field in its place.
        if (phoneNumber.isEmpty()) {
            phoneNumber = phoneEditText.getText().toString();
        }
        return phoneNumber;
    }

    @Override
    public String getCode() {
        code = codeEditText.getText().toString();
        return code;
    }

    @Override
    public void showGetSMSCodeSuccessToast() {
        Toast.makeText(context, ResourceUtils.getInstance(context).getString("droi_sms_get_code_success"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGetCodeProgress() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(null);
        // The ResourceUtils lookup gives a resource id, which context.getString turns into text.
        progressDialog.setMessage(context.getString(ResourceUtils.getInstance(context).getString("droi_sms_getting_code")));
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    @Override
    public void hideGetCodeProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void showInValidationProgress() {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(null);
        progressDialog.setMessage(context.getString(ResourceUtils.getInstance(context).getString("droi_sms_verifying")));
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    @Override
    public void hideInValidationProgress() {
        progressDialog.dismiss();
    }

    @Override
    public void showErrorToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showVerifySMSCodeSuccessToast() {
        Toast.makeText(context, ResourceUtils.getInstance(context).getString("droi_sms_verify_success"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCountdown() {
        // Delegated so the presenter owns the timer; changeCountdownState and showNormalButton are
        // its tick and finish callbacks.
        presenter.startCountdown();
    }

    @Override
    public void changeCountdownState(long millisUntilFinished) {
        // Taps are ignored during the countdown, and seconds come from integer division, e.g.
        // 59400 ms shows "(59)".
        getCodeButton.setClickable(false);
        getCodeButton.setText(this.context.getString(ResourceUtils.getInstance(context).getString("droi_sms_get_code_again")) + "(" + millisUntilFinished / 1000 + ")");
    }

    @Override
    public void showNormalButton() {
        getCodeButton.setText(this.context.getString(ResourceUtils.getInstance(context).getString("droi_sms_get_code")));
        // Restores the label and taps after the 60-second countdown finishes.
        getCodeButton.setClickable(true);
    }

    @Override
    public void back(String countryCode, String phoneNum, boolean isVerified) {
        if (listener != null) {
            listener.onFragmentInteraction(countryCode, phoneNum, isVerified);
        }
    }

    @Override
    public String getStringValue(String name) {
        return context.getString(ResourceUtils.getInstance(context).getString(name));
    }

    @Override
    public String getTemplateName() {
        return this.templateName;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog when the fragment itself is destroyed; a retained instance isn't
        // destroyed on rotation.
        progressDialog.dismiss();
    }
}
