/*
 * Two-button dialog built from one layout: the constructor inflates it and caches the title,
 * content and button text views, and fluent setters fill them and return the dialog for chaining.
 * Each button setter makes its button visible and wraps the caller's listener so the dialog
 * dismisses after every click.
 */
package com.brilevan.treasure.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilevan.treasure.R;

public class CommonDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private TextView positiveView;
    private TextView negativeView;

    public CommonDialog(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with no parent, so the root's own layout params are not applied before
        // setContentView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.dt_uikit_layout_common_dialog, null);
        setContentView(view);
        // The view fields are set only here, during construction, so every setter depends on these
        // ids existing in the layout.
        titleView = (TextView) view.findViewById(R.id.title);
        contentView = (TextView) view.findViewById(R.id.content);
        positiveView = (TextView) view.findViewById(R.id.positive);
        negativeView = (TextView) view.findViewById(R.id.negative);
    }

    public CommonDialog setTitleText(String title) {
        titleView.setText(title);
        return this;
    }

    public CommonDialog setContentText(String content) {
        contentView.setText(content);
        return this;
    }

    public CommonDialog setPositiveButton(String text, final View.OnClickListener onClickListener) {
        positiveView.setVisibility(View.VISIBLE);
        positiveView.setText(text);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed and the click then only dismisses; the caller's code
                // runs before dismiss, so it still sees the dialog showing.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }

    public CommonDialog setNegativeButton(String text, final View.OnClickListener onClickListener) {
        negativeView.setVisibility(View.VISIBLE);
        negativeView.setText(text);
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same contract as the positive button: optional listener first, then dismiss.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
                dismiss();
            }
        });
        return this;
    }
}
