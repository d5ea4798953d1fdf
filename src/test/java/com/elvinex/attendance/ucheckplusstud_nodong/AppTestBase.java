/*
 * Gives each Robolectric test a fresh app state, a stub attendance server seeded from a JSON file,
 * and helpers that drive the app the way a user would. startServer clears the model singletons
 * before pointing the university URL at the new server, so every model is rebuilt for the test.
 * Volley replies land on the main looper, so tests wait with waitFor, which idles that looper
 * between checks. The view helpers read rows through the list's adapter and dialogs through
 * Robolectric's latest-dialog shadow, so they see only what was created most recently.
 */
package com.elvinex.attendance.ucheckplusstud_nodong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_nodong.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.IntroInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.Setting;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UniversityInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.Model.UserInformation;
import com.elvinex.attendance.ucheckplusstud_nodong.VO_LectureList.AttendanceLectureItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.AttendanceServer;

/**
 * Runs the app in Robolectric against the server replacement from stubs/, started for each test
 * on a free loopback port that the university URL setting points at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ko-rKR")
public abstract class AppTestBase {
    protected AttendanceServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // Each model keeps a static sInstance; nulling it makes getInstance build a new one, so
        // tokens, settings and the university URL from an earlier test do not carry over.
        for (Class<?> model : new Class<?>[]{Setting.class, UserInformation.class, UniversityInformation.class}) {
            ReflectionHelpers.setStaticField(model, "sInstance", null);
        }
        IntroInformation.getInstance().setIntroImage2(null);
        // Port 0 lets the system pick a free port; server.url() reports the one taken.
        server = AttendanceServer.start(0, Paths.get("stubs/server/seed.json"));
        context = RuntimeEnvironment.getApplication();
        // Has to come after the singleton reset, or the URL would be stored in an instance that
        // the reset then drops.
        UniversityInformation.getInstance(context).setUniversityUrl(server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before each idle, so a condition already true returns at once;
        // the 10 ms sleep gives work off the main thread time to finish.
        while (!condition.getAsBoolean()) {
            idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app from its launcher and follows it to the screen it lands on. */
    protected Activity startApp() {
        return follow(Robolectric.buildActivity(IntroActivity.class).setup().get());
    }

    /** Starts the activities that the given one started, one after another, and returns the last. */
    protected static Activity follow(Activity activity) {
        Intent next;
        // An activity set up here may start yet another, so the loop runs until one starts nothing
        // and returns that last one.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = (Activity) Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Logs in at the server from this device and stores the user the way the login screen does. */
    protected void logIn(String id, String password) throws Exception {
        // Posts to getToken.do with the Android ID the app itself reports; the reply's value
        // object fills the same user fields the login screen saves.
        JSONObject value = new JSONObject(post("getToken.do", "account_id=" + enc(id) + "&account_pwd=" + enc(password)
                + "&android_id=" + enc(Setting.getInstance(context).getAndroidID()) + "&locale=ko")).getJSONObject("value");
        UserInformation user = UserInformation.getInstance(context);
        user.setToken(value.getString("token"));
        user.setUserID(value.getString("account_id"));
        user.setStudentName(value.getString("account_nm"));
        user.setsNumber(value.getString("student_no"));
        user.setUserDeptCd(value.getString("dept_cd"));
        user.setUserDeptNm(value.getString("dept_nm"));
        user.setCarrierCheck(value.getString("carrier_check"));
    }

    /** Posts the form to the server's endpoint, as another client would, and returns the reply. */
    protected String post(String endpoint, String form) throws Exception {
        // Goes straight to the server over the JDK HTTP client, outside Volley and the main
        // looper, so it returns without any idling.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.url() + "/sacApp2/" + endpoint))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    protected static View row(Activity activity, int lectureNo) {
        ListView list = activity.findViewById(R.id.attendance_check_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AttendanceLectureItem) list.getAdapter().getItem(i)).lecture_no == lectureNo) {
                // A null convertView makes the adapter build a new row, so the view reflects the
                // adapter's data at this moment; it is not attached to the list.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for lecture " + lectureNo);
    }

    protected static String stateOf(View row) {
        return ((TextView) row.findViewById(R.id.attendance_row_state_tv)).getText().toString();
    }

    /** A picture as a picker returns it: the uri of a small PNG file. */
    protected Uri pickedPicture() throws IOException {
        // A 20 by 30 pixel bitmap written to the cache directory; Uri.fromFile gives a file: uri,
        // whose path RealPathUtil returns as it is.
        File picture = new File(context.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(picture);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the positive button of the latest alert dialog. */
    protected static void confirm() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button's listener posted to the main thread before the test reads
        // the result.
        idle();
    }

    protected static String dialogText() {
        return texts(latestDialog().getWindow().getDecorView());
    }

    /** Every text shown in the view tree, joined by new lines. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // Hidden and gone views add nothing, and neither do their children, so only what a user
        // could see is collected; buttons and edit texts are TextViews too and are included.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
