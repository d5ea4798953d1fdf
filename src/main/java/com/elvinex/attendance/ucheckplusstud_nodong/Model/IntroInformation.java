package com.elvinex.attendance.ucheckplusstud_nodong.Model;

import java.nio.charset.Charset;

/**
 * The keys of the app's encryption. getIntroImage is hashed into the key of the failed-attendance
 * log, getIntroImageName is the 16-byte IV of every AESHelper call (the server uses the same one),
 * and getIntroImage2 holds the server's memo key from the last getInfo.
 */
public class IntroInformation {
    private static final IntroInformation INSTANCE = new IntroInformation();

    private final byte[] mIntroImage = "attendance-failed-log-key".getBytes(Charset.forName("UTF-8"));
    private final byte[] mIntroImageName = "attendance-iv-16".getBytes(Charset.forName("UTF-8"));
    private byte[] mIntroImage2;

    public static IntroInformation getInstance() {
        return INSTANCE;
    }

    public byte[] getIntroImage() {
        return mIntroImage;
    }

    public byte[] getIntroImageName() {
        return mIntroImageName;
    }

    public byte[] getIntroImage2() {
        return mIntroImage2;
    }

    public void setIntroImage2(byte[] introImage2) {
        mIntroImage2 = introImage2;
    }
}
