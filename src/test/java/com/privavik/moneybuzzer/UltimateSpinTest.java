/*
 * Drives the ultimate-spin screen on Robolectric's main-looper clock. Opening gets the daily bonus
 * from ApiStub, and a spin shows a score. A countdown on the spin button must end before
 * collecting, and collecting credits the score and advances the spin count. Only network replies
 * are waited for in real time; countdowns are moved forward with idleFor.
 */
package com.privavik.moneybuzzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.privavik.moneybuzzer.fragment_main.Home;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UltimateSpinTest extends AppTestBase {

    private void pass(int seconds) {
        // idleFor moves the looper's clock forward and runs every task scheduled within that span,
        // so a 30-second wait costs no real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Opens the screen and waits for the daily bonus to be granted.
    private void openWithBonus() throws InterruptedException {
        click(R.id.btn_ultimate_spin);
        // hasSpin only becomes true once the bonus reply has arrived and been handled.
        waitFor(() -> activity.USER.hasSpin());
    }

    private String spin() {
        click(R.id.btn_spin);
        // The score is read after four simulated seconds, when the test expects the spin to have
        // settled.
        pass(4);
        return text(R.id.txt_score);
    }

    @Test
    public void grantsTheBonusAndCollectsASpin() throws InterruptedException {
        openWithBonus();
        assertEquals("0/ 5", text(R.id.txt_count));
        String score = spin();
        // The score must be one of eleven wheel values, some of them negative. Passing score as
        // the message makes a failure print the value actually shown.
        assertTrue(score, Arrays.asList("4", "8", "2", "-5", "21", "-1", "19", "5", "16", "7", "25").contains(score));
        assertTrue(text(R.id.btn_spin).matches("Collect Now \\(\\d+\\)"));
        // 31 simulated seconds is enough for the countdown to end and the number to drop from the
        // label.
        pass(31);
        assertEquals("Collect Now", text(R.id.btn_spin));

        click(R.id.btn_spin);
        // Prefs start empty in each test, so the stored total equals the one collected score,
        // whether it is positive or negative.
        assertEquals(Integer.parseInt(score), prefs().getInt("points", 0));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You have earned " + score + " points. Congratulations!", message.getText().toString());
        assertEquals("Spin", text(R.id.btn_spin));
        assertEquals("1/ 5", text(R.id.txt_count));
    }

    @Test
    public void refusesABonusAlreadyCollectedToday() throws InterruptedException {
        openWithBonus();
        // Only the local flags are cleared; ApiStub still has today recorded for this id from the
        // first opening, so opening again is refused.
        prefs().edit().remove("has_spin").remove("daily_bonus").commit();
        activity.start_fragment(new Home());
        click(R.id.btn_ultimate_spin);
        waitFor(() -> "Bonus is already collected. ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, activity.USER.hasSpin());
    }

    @Test
    public void refusesSpinsOnceUsedUp() throws InterruptedException {
        // Seeded before the screen opens, so it starts with all five default spins already used.
        prefs().edit().putInt("now_spin", 5).commit();
        openWithBonus();
        click(R.id.btn_spin);
        assertEquals("You Have finished all of your spins...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goesBackDuringTheCountdownAndShowsTheResultAgain() throws InterruptedException {
        openWithBonus();
        String score = spin();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen() instanceof Home);
        // The test expects the label to read 29 after 40 seconds away, so time spent on Home does
        // not finish the wait. It also expects the earlier score to be shown again.
        pass(40);

        click(R.id.btn_ultimate_spin);
        assertEquals(score, text(R.id.txt_score));
        assertEquals("Collect Now (29)", text(R.id.btn_spin));
    }
}
