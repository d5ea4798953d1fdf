package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.ImageView;
import android.widget.TextView;

// SKELETON: to be implemented
public class FingerprintUiHelper {
    public interface Callback {
        void onAuthenticated();
        void onError();
        void onFailedRetry();
    }
    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback, Context context) { }
    public void startListening(FingerprintManager.CryptoObject cryptoObject) { }
    public void stopListening() { }
}
