package de.zenvovo.android.ratemyapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.zenvovo.android.ratemyapp.actions.Action;
import de.zenvovo.android.ratemyapp.listeners.DialogClickListener;
import de.zenvovo.android.tanken.R;

/**
 * The rating dialog: rate in the store, later, or feedback by e-mail; each button runs its actions.
 */
public class RateMyAppDialog extends DialogFragment {

    private PrefManager mPrefManager;

    static RateMyAppDialog newInstance(PrefManager prefManager, String emailAddress) {
        Bundle args = new Bundle();
        args.putString("EMAIL_ADDRESS", emailAddress);
        RateMyAppDialog dialog = new RateMyAppDialog();
        dialog.setArguments(args);
        dialog.mPrefManager = prefManager;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog restored by the system builds its manager anew.
        if (mPrefManager == null) {
            mPrefManager = SharedPrefManager.buildFromContext(getActivity());
        }
        final String emailAddress = getArguments().getString("EMAIL_ADDRESS");

        Action alertOff = new Action() {
            @Override
            public void execute(Context context, FragmentManager fragmentManager) {
                mPrefManager.setAlertEnabled(false);
            }
        };
        Action openStore = new Action() {
            @Override
            public void execute(Context context, FragmentManager fragmentManager) {
                String packageName = context.getPackageName();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        };
        Action later = new Action() {
            @Override
            public void execute(Context context, FragmentManager fragmentManager) {
                mPrefManager.resetFirstLaunchTimestamp();
            }
        };
        Action sendFeedback = new Action() {
            @Override
            public void execute(Context context, FragmentManager fragmentManager) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
                intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.rate_feedback_subject));
                context.startActivity(intent);
            }
        };

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_btn_rate, buttonListener(new ActionsClickListener(openStore, alertOff)))
                .setNeutralButton(R.string.rate_btn_later, buttonListener(new ActionsClickListener(later)))
                .setNegativeButton(R.string.rate_btn_feedback, buttonListener(new ActionsClickListener(sendFeedback, alertOff)))
                .create();
    }

    private DialogInterface.OnClickListener buttonListener(final DialogClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which, getActivity(), getFragmentManager());
            }
        };
    }

    /**
     * Runs its actions in order.
     */
    private static class ActionsClickListener implements DialogClickListener {

        private final Action[] mActions;

        ActionsClickListener(Action... actions) {
            mActions = actions;
        }

        @Override
        public void onClick(DialogInterface dialog, int which, Context context, FragmentManager fragmentManager) {
            for (Action action : mActions) {
                action.execute(context, fragmentManager);
            }
        }
    }
}
