// Stand-in for the sign-in SDK's protocol agreement dialog: agree and disagree buttons.
package com.taobao.login4android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.ali.user.mobile.ui.ext.R;

public class TaobaoRegProtocolDialogFragment extends DialogFragment {

    private String positiveText;
    private String negativeText;
    private View.OnClickListener positive;
    private View.OnClickListener negative;

    public void setPostiveBtnText(String text) {
        positiveText = text;
    }

    public void setNegativeBtnText(String text) {
        negativeText = text;
    }

    public void setPositive(View.OnClickListener listener) {
        positive = listener;
    }

    public void setNagetive(View.OnClickListener listener) {
        negative = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.aliuser_protocol_tips)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (positive != null) {
                            positive.onClick(null);
                        }
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (negative != null) {
                            negative.onClick(null);
                        }
                    }
                })
                .create();
    }
}
