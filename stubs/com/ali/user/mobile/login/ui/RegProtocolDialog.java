// Stand-in for the sign-in SDK's register dialog: asks to open an account for a new number.
package com.ali.user.mobile.login.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ali.user.mobile.ui.ext.R;

public class RegProtocolDialog extends DialogFragment {

    private boolean showInset;
    private int height;
    private String title;
    private String message;
    private Runnable onAgree;

    public void setShowInset(boolean showInset) {
        this.showInset = showInset;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setContent(String title, String message, Runnable onAgree) {
        this.title = title;
        this.message = message;
        this.onAgree = onAgree;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.aliuser_agree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (onAgree != null) {
                            onAgree.run();
                        }
                    }
                })
                .setNegativeButton(R.string.aliuser_protocol_disagree, null)
                .create();
    }
}
