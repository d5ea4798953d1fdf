/*
 * Builds the dialog from the launching intent's TITLE, MESSAGE and URLS extras. Buttons are
 * appended in order: one for each URL, then the close button last. PushProcessSelectActivity
 * reuses addButton to fill the same layout.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * A push received while the app is in front, shown as a dialog: title, message, a button for each
 * link in it, and a close button that finishes.
 */
public class PushAlertDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_dialog_activity);

        ((TextView) findViewById(R.id.push_title_tv)).setText(getIntent().getStringExtra("TITLE"));
        ((TextView) findViewById(R.id.push_message_tv)).setText(getIntent().getStringExtra("MESSAGE"));
        LinearLayout buttons = (LinearLayout) findViewById(R.id.push_button_ll);
        // A missing URLS extra leaves only the close button. Each link button shows the raw URL
        // and opens it with ACTION_VIEW, and this dialog stays open behind it.
        String[] urls = getIntent().getStringArrayExtra("URLS");
        if (urls != null) {
            for (final String url : urls) {
                addButton(buttons, url, v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            }
        }
        addButton(buttons, getString(R.string.close), v -> finish());
    }

    /**
     * Appends a plain button to the end of the container; setAllCaps(false) keeps URL text in its
     * own case.
     */
    static void addButton(LinearLayout buttons, String text, View.OnClickListener listener) {
        Button button = new Button(buttons.getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(listener);
        buttons.addView(button);
    }
}
