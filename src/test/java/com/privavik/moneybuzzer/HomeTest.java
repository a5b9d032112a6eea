/*
 * Checks that the app opens on Home and that each Home button brings up its own screen.
 */
package com.privavik.moneybuzzer;

import static org.junit.Assert.assertTrue;

import com.privavik.moneybuzzer.fragment_main.Home;
import com.privavik.moneybuzzer.fragment_main.ReferFriend;
import com.privavik.moneybuzzer.fragment_main.UltimateSpin;

import org.junit.Test;

public class HomeTest extends AppTestBase {

    @Test
    public void opensOnHomeWhoseButtonsOpenBothScreens() {
        assertTrue(screen() instanceof Home);
        click(R.id.btn_refer_friend);
        assertTrue(screen() instanceof ReferFriend);
        // Home is restored through start_fragment rather than the back button, so this check does
        // not depend on ReferFriend's back handling.
        activity.start_fragment(new Home());
        click(R.id.btn_ultimate_spin);
        assertTrue(screen() instanceof UltimateSpin);
    }
}
