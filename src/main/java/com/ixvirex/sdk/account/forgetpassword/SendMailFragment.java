package com.ixvirex.sdk.account.forgetpassword;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvirex.sdk.account.request.GetMailTask;
import com.ixvirex.sdk.account.util.ResourceUtil;
import com.ixvirex.sdk.core.DroiAccountSDKCoreHelper;

/** The "mail sent" page of an email account's password reset; the mail can be sent again after 60 s. */
public class SendMailFragment extends Fragment {
    String email;
    Context appContext;
    TextView resendButton;
    ResendTimer timer;

    /**
     * The email travels in the arguments, so it survives the fragment being recreated.
     */
    public static SendMailFragment newInstance(String email) {
        SendMailFragment fragment = new SendMailFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appContext = getActivity().getApplicationContext();
        email = getArguments().getString("email");
        View view = inflater.inflate(ResourceUtil.getLayoutId(appContext, "layout_droi_account_sdk_send_mail"), container, false);
        view.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_back_arrow")).setOnClickListener(new BackButtonListener(this));
        ((TextView) view.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_send_mail_tip")))
                .setText(getString(ResourceUtil.getStringId(appContext, "droi_account_sdk_send_mail_tip"), email));
        resendButton = (TextView) view.findViewById(ResourceUtil.getViewId(appContext, "droi_account_sdk_send_mail_again"));
        // A 60 s countdown ticking every second; the same timer object is restarted by each resend
        // click.
        timer = new ResendTimer(this, 60000, 1000);
        resendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The countdown restarts before the request is sent and does not depend on the
                // request's outcome.
                timer.start();
                new GetMailTask(email, "findpasswd", DroiAccountSDKCoreHelper.getAppId(), appContext.getPackageName(), null).execute();
            }
        });
        // The countdown starts as soon as the view exists, so the first resend is possible only
        // after 60 s.
        timer.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown writes to this view through getString, which fails once the page is gone.
        timer.cancel();
    }
}
