// Stand-in for the radio framework's message dialog (not served).
package com.thisisaim.framework.controller.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MessageDialogFragment extends DialogFragment {

    public interface MessageDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    private String title;
    private String message;
    private boolean cancelOnTouchOutside;
    private String positiveText;
    private String negativeText;
    private MessageDialogListener listener;

    public void init(String title, String message, boolean cancelOnTouchOutside) {
        this.title = title;
        this.message = message;
        this.cancelOnTouchOutside = cancelOnTouchOutside;
    }

    /** A null text leaves that button out. */
    public void setButtonText(String positiveText, String negativeText) {
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void setListener(MessageDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        if (positiveText != null) builder.setPositiveButton(positiveText, (d, which) -> {
            if (listener != null) listener.onDialogPositiveClick(this);
        });
        if (negativeText != null) builder.setNegativeButton(negativeText, (d, which) -> {
            if (listener != null) listener.onDialogNegativeClick(this);
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }
}
