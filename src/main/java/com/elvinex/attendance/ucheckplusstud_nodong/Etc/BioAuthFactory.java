/*
 * Shows a biometric prompt for an activity after a 500 ms delay, with its title, subtitle,
 * description and cancel text taken from string resources. authenticate posts a message to a
 * Handler, and the Handler opens the prompt only while the activity is resumed; otherwise it shows
 * a toast. If opening the prompt throws, a non-cancellable dialog offers a retry that rebuilds the
 * prompt and schedules another attempt. Authentication results reach the caller's callback on one
 * shared background thread.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Etc;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.elvinex.attendance.ucheckplusstud_nodong.R;
import com.elvinex.attendance.ucheckplusstud_nodong.Util.ULog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BioAuthFactory {
    // One thread serves every prompt, so building a factory or retrying adds none.
    private static final ExecutorService BIO_EXECUTOR = Executors.newSingleThreadExecutor();

    private Handler mBioHandler;
    private FragmentActivity mActivity;
    /**
     * Receives results on the BIO_EXECUTOR thread rather than the main thread, so any UI work it
     * does must be posted back to the main thread.
     */
    private BiometricPrompt.AuthenticationCallback mCallback;

    private BiometricPrompt mBiometricPrompt;
    private BiometricPrompt.PromptInfo mPromptInfo;

    public BioAuthFactory(AppCompatActivity activity, BiometricPrompt.AuthenticationCallback callback) {

        // The no-argument Handler binds to the looper of the thread running this constructor, so
        // the factory must be built on a thread with a looper, where the prompt, toast and dialog
        // calls can also run.
        mBioHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Only message 0 is handled; it is the one authenticate sends.
                if (msg.what == 0) {
                    try {
                        if(mActivity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
                            Toast.makeText(mActivity, "IllegalStateException, LifeCycleState is RESUMED", Toast.LENGTH_SHORT).show();
                        } else {
                            mBiometricPrompt.authenticate(mPromptInfo);
                        }
                    } catch (Exception e) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        builder.setTitle(mActivity.getString(R.string.dialog_tag));

                        builder.setMessage("Failed to Bio Authenticate : " + e.getMessage());

                        builder.setCancelable(false);
                        builder.setPositiveButton(mActivity.getString(R.string.retry_btn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                initBioAuth();
                                authenticate();
                            }
                        });
                        builder.show();
                    }
                }
            }
        };
        // mActivity is assigned after the handler is created, which works because the handler
        // reads it only when the delayed message arrives.
        mActivity = activity;
        mCallback = callback;

        // A null activity is only logged here; initBioAuth then reads string resources from it, so
        // callers must pass a non-null activity.
        if(mActivity == null) {
            ULog.e("activity is null");
        } else {
            ULog.e("activity is NOT null");
        }
        initBioAuth();
    }

    private void initBioAuth() {
        mPromptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(mActivity.getString(R.string.fingerprint_bio_title))
                .setSubtitle(mActivity.getString(R.string.fingerprint_bio_subtitle))
                .setDescription(mActivity.getString(R.string.fingerprint_bio_description))
                .setNegativeButtonText(mActivity.getString(R.string.cancel_btn))
                .build();

        // Each call replaces the previous prompt with a new BiometricPrompt, and the retry button
        // relies on this to start from a fresh prompt.
        mBiometricPrompt = new BiometricPrompt(mActivity, BIO_EXECUTOR, mCallback);
    }

    public void authenticate() {
        // Each call queues its own delayed message, so two calls in quick succession lead to two
        // authentication attempts.
        mBioHandler.sendEmptyMessageDelayed(0, 500);
    }
}
