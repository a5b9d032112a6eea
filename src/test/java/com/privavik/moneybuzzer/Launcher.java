package com.privavik.moneybuzzer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

// Starts the app under Robolectric against the API stand-in and prints what its screen shows:
// mvn -B -ntp test -Dtest=Launcher
public class Launcher extends AppTestBase {

    @Test
    public void launch() {
        print(screen().requireView());
    }

    private void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
