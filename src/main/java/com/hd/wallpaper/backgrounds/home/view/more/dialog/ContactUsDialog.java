/*
 * Shows a plain Dialog with the service id filled in. Cancel only closes it. Confirm copies the
 * same id to the system clipboard, closes the dialog and then opens a separate success dialog on
 * the same activity.
 */
package com.hd.wallpaper.backgrounds.home.view.more.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.hd.wallpaper.backgrounds.R;

/**
 * 联系我们：显示客服微信号，确定时复制到剪贴板
 */
public class ContactUsDialog {
    private static final String WECHAT_ID = "wallpaper_service";

    private final Activity activity;

    public ContactUsDialog(Activity activity) {
        this.activity = activity;
    }

    public void showDialog() {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_contact_us);
        ((TextView) dialog.findViewById(R.id.textView_wechat_id)).setText(WECHAT_ID);
        dialog.findViewById(R.id.textView_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.textView_confirm).setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip is plain text holding exactly the string shown in the dialog, so what the
            // user sees is what gets pasted.
            clipboard.setPrimaryClip(ClipData.newPlainText("wechat", WECHAT_ID));
            dialog.dismiss();
            // Nothing here closes the success dialog; Dialog's default cancel on back or outside
            // touch applies.
            Dialog copied = new Dialog(activity);
            copied.setContentView(R.layout.dialog_contact_us_copy_success);
            copied.show();
        });
        dialog.show();
    }
}
