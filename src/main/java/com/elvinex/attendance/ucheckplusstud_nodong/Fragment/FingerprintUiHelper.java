/*
 * Wraps one fingerprint authentication and its on-screen feedback. startListening begins it with a
 * new cancellation signal and resets the icon and text, and the system then calls this object
 * back. Success, a rejected finger and a hard error each set the icon and text and call the
 * matching Callback method, while help hints only change the text. stopListening clears and
 * cancels the signal, and while it is null any error is ignored.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_nodong.R;

/**
 * Listens for a fingerprint, shows the progress in the given icon and text, and tells the callback
 * the outcome.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * What the owner is told: a match, an error that ends the attempt, or an unrecognised finger
     * after which the sensor keeps listening.
     */
    public interface Callback {
        void onAuthenticated();

        void onError();

        void onFailedRetry();
    }

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    private final Context mContext;
    private CancellationSignal mCancellationSignal;

    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback, Context context) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
        mContext = context;
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        mCancellationSignal = new CancellationSignal();
        // Flags 0 and a null handler take the defaults; every result comes back to this object.
        mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
        mIcon.setImageResource(R.drawable.check_gray);
        mErrorTextView.setText(mContext.getString(R.string.fingerprint_bio_description));
    }

    public void stopListening() {
        if (mCancellationSignal != null) {
            // Cleared first, so the cancel error that follows is not reported as a failure.
            CancellationSignal signal = mCancellationSignal;
            mCancellationSignal = null;
            signal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        if (mCancellationSignal == null) {
            return;
        }
        showError(errString);
        mCallback.onError();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help is a recoverable hint, so the callback is not told.
        showError(helpString);
    }

    /**
     * The attempt goes on after a rejected finger, so onFailedRetry may be called many times
     * before success or an error.
     */
    @Override
    public void onAuthenticationFailed() {
        showError(mContext.getString(R.string.fingerprint_not_recognized));
        mCallback.onFailedRetry();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        mIcon.setImageResource(R.drawable.check_green);
        mErrorTextView.setText(mContext.getString(R.string.fingerprint_success));
        mCallback.onAuthenticated();
    }

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.x_red);
        mErrorTextView.setText(error);
    }
}
