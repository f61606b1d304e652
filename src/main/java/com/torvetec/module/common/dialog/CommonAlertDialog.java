/*
 * Shows a title, a message and up to two buttons. Builder collects texts, backgrounds and a type
 * in a Bundle under the KEY_ constants, and show copies it into a new dialog's arguments.
 * onViewCreated reads the Bundle back to fill or hide each view. A button click reads KEY_TYPE and
 * passes it to dispatchClick.
 */
package com.torvetec.module.common.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torvetec.module.common.R;

/**
 * Alert with a title, a message and up to two buttons. Both buttons report to the click listener
 * with the dialog's type; the listener tells them apart by view id (R.id.dialog_positive and
 * R.id.dialog_negative) and closes the dialog.
 */
public class CommonAlertDialog extends CommonDialog {
    /**
     * These keys link Builder to onViewCreated and onButtonClick; renaming one on only one side
     * silently drops that value.
     */
    static final String KEY_TITLE = "title";
    static final String KEY_MESSAGE = "message";
    static final String KEY_POSITIVE = "positive";
    static final String KEY_POSITIVE_BG = "positive_bg";
    static final String KEY_NEGATIVE = "negative";
    static final String KEY_NEGATIVE_BG = "negative_bg";
    static final String KEY_TYPE = "type";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The transparent window background lets only the layout's own shape show, not the default
        // dialog frame.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.common_alert_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments both button texts are null, so the dialog shows the default confirm
        // and cancel pair with no title or message.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        bindText(view.findViewById(R.id.dialog_title), args.getCharSequence(KEY_TITLE));
        bindText(view.findViewById(R.id.dialog_message), args.getCharSequence(KEY_MESSAGE));
        CharSequence positive = args.getCharSequence(KEY_POSITIVE);
        CharSequence negative = args.getCharSequence(KEY_NEGATIVE);
        if (positive == null && negative == null) {
            // An alert built without buttons gets the usual confirm and cancel pair.
            positive = getString(R.string.confirm);
            negative = getString(R.string.cancel);
            // The backgrounds go into args so the two getInt calls below pick them up. They
            // replace any background stored with a null button text.
            args.putInt(KEY_POSITIVE_BG, R.drawable.bg_white_contour_ring);
            args.putInt(KEY_NEGATIVE_BG, R.drawable.bg_yellow_ring);
        }
        // getInt gives 0 for a missing key, and bindButton then keeps the layout's own background.
        bindButton(view.findViewById(R.id.dialog_positive), positive, args.getInt(KEY_POSITIVE_BG));
        bindButton(view.findViewById(R.id.dialog_negative), negative, args.getInt(KEY_NEGATIVE_BG));
    }

    /**
     * Null or empty text sets the view to GONE, so it takes no space. An alert with only a
     * positive text has no negative button.
     */
    private void bindText(TextView textView, CharSequence text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void bindButton(TextView button, CharSequence text, int background) {
        bindText(button, text);
        // 0 means no drawable was given.
        if (background != 0) {
            button.setBackgroundResource(background);
        }
        // Both buttons share this handler; the listener tells them apart by view id.
        button.setOnClickListener(this::onButtonClick);
    }

    private void onButtonClick(View view) {
        // The type is 0 when there are no arguments or setType was never called.
        int type = getArguments() != null ? getArguments().getInt(KEY_TYPE) : 0;
        dispatchClick(view, type);
    }

    public static class Builder {
        /**
         * Values build up here, and a later call for the same key replaces the earlier one.
         */
        private final Bundle args = new Bundle();
        private DialogFragmentInterface.OnDialogClickListener listener;

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(KEY_TITLE, title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(KEY_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, @DrawableRes int background) {
            args.putCharSequence(KEY_POSITIVE, text);
            args.putInt(KEY_POSITIVE_BG, background);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, @DrawableRes int background) {
            args.putCharSequence(KEY_NEGATIVE, text);
            args.putInt(KEY_NEGATIVE_BG, background);
            return this;
        }

        public Builder setType(int type) {
            args.putInt(KEY_TYPE, type);
            return this;
        }

        public Builder setOnButtonClickListener(DialogFragmentInterface.OnDialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        public CommonAlertDialog show(FragmentActivity activity) {
            // A null tag makes show(activity, tag) leave the tag unset, unlike
            // CommonDialog.show(activity), which uses the class's simple name.
            return show(activity, null);
        }

        public CommonAlertDialog show(FragmentActivity activity, String tag) {
            CommonAlertDialog dialog = new CommonAlertDialog();
            // The copy keeps later Builder calls from changing a dialog already shown, so one
            // Builder can show several dialogs.
            dialog.setArguments(new Bundle(args));
            // The listener is set on the instance and is not stored in the arguments Bundle.
            dialog.setOnDialogClickListener(listener);
            dialog.show(activity, tag);
            return dialog;
        }
    }
}
