/*
 * Each test gets a new ApiStub server with empty maps and a newly built MainActivity, so refer
 * codes and bonus days recorded in one test don't reach the next. The helpers always look at
 * whatever fragment fills the container after queued main-thread work has run.
 */
package com.privavik.moneybuzzer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import example.api.ApiStub;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app as its launcher does, against a fresh API stand-in.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // This has to run before buildActivity, so nothing created while the activity is set up
        // sees the previous test's server.
        MainActivity.API_URL = ApiStub.start();
        // setup() drives create, start and resume, so the Home transaction is already queued when
        // a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected Fragment screen() {
        // Fragment commits are asynchronous; without idling first, findFragmentById can return the
        // fragment that was just replaced.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected <T extends View> T view(int id) {
        // requireView throws IllegalStateException if the current fragment has not created its
        // view yet.
        return screen().requireView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        // Idling after the click lets the transactions, dialogs and toasts the click posted take
        // effect before a test asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected SharedPreferences prefs() {
        return activity.getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    // Lets the main looper deliver Volley's answers until done holds.
    protected void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries at most 200 times with 25 ms sleeps, about five seconds. Volley posts responses to
        // the main looper, and Robolectric's paused looper only runs them when idled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
