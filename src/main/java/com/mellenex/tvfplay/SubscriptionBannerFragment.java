/*
 * Shows a two-action dialog whose clicks are reported through SubscriptionDialogListener, after
 * which the dialog closes. The listener is taken from the context in onAttach, which runs before
 * onCreateView wires the clicks. A host that does not implement the interface gets an error log,
 * and its clicks only dismiss the dialog.
 */
package com.mellenex.tvfplay;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog offering to cancel the subscription or change the plan; the choice is passed to the host.
 */
public class SubscriptionBannerFragment extends DialogFragment {
    SubscriptionDialogListener listener;
    TextView cancelSubsView, changePlanView;


    interface SubscriptionDialogListener {
        void onCancelSubscription();

        void onChangePlan();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context that implements the interface is kept; otherwise listener stays null and
        // the click handlers skip the callback.
        if (context instanceof SubscriptionDialogListener)
            listener = (SubscriptionDialogListener) context;
        else {
            Log.e(SubscriptionBannerFragment.class.getSimpleName(), "parent class doesnt implements Subscriptiondialoglistener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banner_more, container);
        cancelSubsView = view.findViewById(R.id.tvCancelSubs);
        changePlanView = view.findViewById(R.id.tvChangePlan);
        cancelSubsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onCancelSubscription();
                // dismissAllowingStateLoss closes the dialog even after the host has saved its
                // state, a case where dismiss would throw.
                dismissAllowingStateLoss();
            }
        });

        changePlanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onChangePlan();
                }
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
