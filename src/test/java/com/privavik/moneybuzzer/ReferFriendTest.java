/*
 * Tests the refer-friend screen against the local ApiStub server: showing, copying and sharing the
 * refer code, rejecting malformed codes without a request, crediting points once, and showing a
 * Volley error. A queue listener counts requests in sent, and add() uses that count to decide
 * whether to wait for a reply.
 */
package com.privavik.moneybuzzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.privavik.moneybuzzer.fragment_main.Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReferFriendTest extends AppTestBase {
    /**
     * An array, so the listener lambda can increment it; JUnit builds a new test instance per
     * method, so each test starts at 0.
     */
    final int[] sent = {0};

    private EditText open() {
        click(R.id.btn_refer_friend);
        // Registered only after the screen opens, so only requests made from the refer screen are
        // counted.
        activity.requestQueue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent[0]++;
        });
        return view(R.id.referCodeMain);
    }

    private CharSequence add(EditText field, String code) throws InterruptedException {
        // When the count has not grown after the click, the code was refused locally and the
        // field's error is returned at once. When it has grown, add() waits for a new error or a
        // new dialog.
        int before = sent[0];
        Dialog shown = ShadowDialog.getLatestDialog();
        // Clearing the old error matters: otherwise an error left from an earlier call would end
        // the wait at once.
        field.setError(null);
        field.setText(code);
        click(R.id.btn_refer);
        if (sent[0] > before) waitFor(() -> field.getError() != null || ShadowDialog.getLatestDialog() != shown);
        return field.getError();
    }

    @Test
    public void showsCopiesAndSharesTheCodeThenGoesBack() {
        open();
        String id = activity.USER.getId();
        // 50 and 25 match SessionManager's defaults, since no test writes refered_by_points or
        // refered_for_points.
        assertEquals("If you refer someone, you will get 50 points. If someone refer you, you will get 25 points.",
                text(R.id.refer_heading));
        // The screen shows the user's id from getId() as the refer code.
        assertEquals(id, text(R.id.refer_code));

        click(R.id.refer_code_copy);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Refer Code Copied", ShadowToast.getTextOfLatestToast());

        click(R.id.refer_code_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The started activity is the chooser, and the ACTION_SEND intent sits inside it under
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen() instanceof Home);
    }

    @Test
    public void sendsOnlyValidCodesAndAddsOneOnce() throws InterruptedException {
        EditText field = open();
        // A 4-digit and a 12-digit code get the local error, and sent staying at 0 proves no
        // request went out for either.
        assertEquals("Invalid Code!", add(field, "1234"));
        assertEquals("Invalid Code!", add(field, "123456789012"));
        assertEquals(0, sent[0]);

        // getId() is always six digits, so "12345" can never match the user's id and ApiStub
        // answers "added". The dialog then reports 25 points, and 25 is stored.
        assertEquals(null, add(field, "12345"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Refer Code added successfully. You earned 25 Points.", message.getText().toString());
        assertEquals(25, prefs().getInt("points", 0));

        // ApiStub already has a refer code stored for this id, so it answers this message, the
        // screen shows it as the field error, and points stay at 25.
        assertEquals("You have already added a refer code!", add(field, "54321"));
        assertEquals(25, prefs().getInt("points", 0));
    }

    @Test
    public void showsTheErrorOfAFailedRequest() throws InterruptedException {
        EditText field = open();
        // Set after the screen is open so it is built normally; loopback port 1 is expected to
        // refuse the connection, and the field error begins with Volley's exception class name.
        MainActivity.API_URL = "http://127.0.0.1:1/php/";
        assertTrue(add(field, "12345").toString().startsWith("com.android.volley.NoConnectionError"));
    }
}
