package com.torvetec.module.common.dialog.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.torvetec.module.common.R;
import com.torvetec.module.common.dialog.CommonDialog;

/**
 * Asks for a store rating once per key. Five stars open the app's store page; any answer keeps
 * the dialog from coming back for that key.
 */
public class FiveStarDialog extends CommonDialog {
    private static final String KEY_RATE_KEY = "rate_key";

    /**
     * Shows the dialog for scene type {@code type} unless it was answered for {@code key} or the
     * remote config turns the scene off.
     *
     * @return the dialog shown, or null
     */
    public static FiveStarDialog showIfNeeded(FragmentActivity activity, String key, String type) {
        RateModel model = RateModel.getInstance(activity);
        if (model.isDone(key) || !model.isSceneEnabled(type)) {
            return null;
        }
        FiveStarDialog dialog = new FiveStarDialog();
        Bundle args = new Bundle();
        args.putString(KEY_RATE_KEY, key);
        dialog.setArguments(args);
        dialog.show(activity, key);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_rate_us, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RatingBar ratingBar = view.findViewById(R.id.rate_us_rating);
        view.findViewById(R.id.rate_us_submit).setOnClickListener(v -> {
            if (ratingBar.getRating() >= 5) {
                openStore(v.getContext());
            }
            answer();
        });
        view.findViewById(R.id.rate_us_later).setOnClickListener(v -> answer());
    }

    private void answer() {
        if (getArguments() != null && getContext() != null) {
            RateModel.getInstance(getContext()).markDone(getArguments().getString(KEY_RATE_KEY));
        }
        dismissDialog();
    }

    private static void openStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No store app on the device.
        }
    }
}
