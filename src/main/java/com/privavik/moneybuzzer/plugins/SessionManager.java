/*
 * Every read falls back to a fixed default when its key was never written, and every write goes
 * through apply(). getSpin, getReferedByPoints, getReferedForPoints and getUltimateSpinSleep have
 * no setter here, so they give their defaults unless another writer sets those keys.
 */
package com.privavik.moneybuzzer.plugins;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

// The user's session, kept in SharedPreferences.
public class SessionManager {
    SharedPreferences pref;

    public SessionManager(Context context) {
        // The file name "USER" must match AppTestBase.prefs(), which seeds and inspects the same
        // values.
        pref = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
    }

    // There is no sign-up: the first call stores a random 6-digit id.
    public String getId() {
        if (!pref.contains("id")) {
            // 100000 plus nextInt(900000) lies in 100000..999999, so the id always has six digits:
            // 0 gives 100000 and 899999 gives 999999. apply() updates the in-memory map at once,
            // so the read below already sees the new value.
            pref.edit().putString("id", String.valueOf(100000 + new Random().nextInt(900000))).apply();
        }
        return pref.getString("id", null);
    }

    public int getReferedByPoints() { return pref.getInt("refered_by_points", 50); }

    public int getReferedForPoints() { return pref.getInt("refered_for_points", 25); }

    public void addPoints(String points) {
        // The text is parsed with Integer.parseInt, which throws NumberFormatException on null or
        // non-numeric input. A negative value such as "-5" lowers the total, and a missing total
        // starts from 0, so "25" on an empty file stores 25.
        pref.edit().putInt("points", pref.getInt("points", 0) + Integer.parseInt(points)).apply();
    }

    public int getSpin() { return pref.getInt("spin", 5); }

    public int getNowSpin() { return pref.getInt("now_spin", 0); }

    public void setNowSpin(int now_spin) { pref.edit().putInt("now_spin", now_spin).apply(); }

    public boolean hasSpin() { return pref.getBoolean("has_spin", false); }

    /**
     * The overloaded name writes the flag, while the no-argument form above reads it; the flag
     * defaults to false.
     */
    public void hasSpin(boolean has_spin) { pref.edit().putBoolean("has_spin", has_spin).apply(); }

    public boolean hasDailyBonus() { return pref.getBoolean("daily_bonus", false); }

    public void setHasDailyBonus(boolean daily_bonus) { pref.edit().putBoolean("daily_bonus", daily_bonus).apply(); }

    public int getUltimateSpin() { return pref.getInt("ultimate_spin", 0); }

    public void setUltimateSpin(int ultimate_spin) { pref.edit().putInt("ultimate_spin", ultimate_spin).apply(); }

    public String getUltimateSpinResult() { return pref.getString("ultimate_spin_result", null); }

    public void setUltimateSpinResult(String result) { pref.edit().putString("ultimate_spin_result", result).apply(); }

    public int getUltimateSpinSleep() { return pref.getInt("ultimate_spin_sleep", 30); }
}
