/*
 * Collects free-text feedback and hands it to a mail app through an ACTION_SENDTO intent. onCreate
 * inflates the layout, then builds the input and send button in code and adds them to the first
 * child of the content frame; the send handler rejects blank text, fills subject and body, and
 * finishes only when a mail app accepted the intent.
 */
package com.hd.wallpaper.backgrounds.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hd.wallpaper.backgrounds.R;

/**
 * 意见反馈：写下内容后交给邮件应用发送
 */
public class FeedbackActivity extends AppCompatActivity {
    private static final String MAIL = "feedback@wallpaper.example";

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        // Starting from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setMinLines(5);
        input.setHint(R.string.feedback_hint);
        Button send = new Button(this);
        send.setText(R.string.feedback_send);
        send.setOnClickListener(v -> {
            // Trimming means whitespace-only input counts as empty and shows the empty toast.
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // A mailto URI with ACTION_SENDTO limits the match to email apps.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MAIL));
            mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            mail.putExtra(Intent.EXTRA_TEXT, text);
            try {
                startActivity(mail);
                finish();
            } catch (android.content.ActivityNotFoundException ignored) {
                Toast.makeText(this, R.string.feedback_no_mail_app, Toast.LENGTH_SHORT).show();
            }
        });
        content.addView(input);
        content.addView(send);
        ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).addView(content,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
