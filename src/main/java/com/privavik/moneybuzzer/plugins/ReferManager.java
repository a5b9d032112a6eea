/*
 * Keeps the Context passed to its constructor and nothing more.
 */
package com.privavik.moneybuzzer.plugins;

import android.content.Context;

public class ReferManager {
    Context context;

    public ReferManager(Context context) {
        this.context = context;
    }
}
