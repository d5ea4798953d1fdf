/*
 * Reuses the push dialog layout with fixed texts and one button per URL from the URLS extra. Every
 * button goes through open, so any choice also closes this screen. The app choice starts
 * IntroActivity, which fills in the settings before the attendance screen opens.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * Opened from a push notification: the user opens one of the push's links in the browser, or the
 * app at its start.
 */
public class PushProcessSelectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_dialog_activity);

        ((TextView) findViewById(R.id.push_title_tv)).setText(R.string.notification);
        ((TextView) findViewById(R.id.push_message_tv)).setText(R.string.push_select_message);
        LinearLayout buttons = (LinearLayout) findViewById(R.id.push_button_ll);
        String[] urls = getIntent().getStringArrayExtra("URLS");
        if (urls != null) {
            for (final String url : urls) {
                PushAlertDialogActivity.addButton(buttons, url, v -> open(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
            }
        }
        PushAlertDialogActivity.addButton(buttons, getString(R.string.push_open_app), v -> open(new Intent(this, IntroActivity.class)));
    }

    /**
     * Starts the target first and then finishes, so Back from the target does not lead here again.
     */
    private void open(Intent intent) {
        startActivity(intent);
        finish();
    }
}
