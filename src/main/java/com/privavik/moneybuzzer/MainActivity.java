/*
 * Hosts the app's screens as fragments in one container view. onCreate builds a Volley request
 * queue and a SessionManager, then shows Home. Fragments reach the activity's public fields and
 * helpers through a cast to swap screens, check the network, show toasts and share the app.
 */
package com.privavik.moneybuzzer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.privavik.moneybuzzer.fragment_main.Home;
import com.privavik.moneybuzzer.plugins.SessionManager;

public class MainActivity extends AppCompatActivity {
    /**
     * Static and not final, so tests can redirect it to a local server; AppTestBase assigns it
     * before the activity is built.
     */
    public static String API_URL = "https://api.example/php/";
    public RequestQueue requestQueue;
    public SessionManager USER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The queue and the session store are both set before the first fragment is committed, so
        // any fragment that casts its host to MainActivity finds them non-null.
        requestQueue = Volley.newRequestQueue(this);
        USER = new SessionManager(this);
        start_fragment(new Home());
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo counts as offline. On false it has already shown the toast, so callers need not
     * show their own message.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        toast("No internet connection!");
        return false;
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void shareThisApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link is built from getPackageName(), so it follows whatever application id the app
        // is installed under.
        intent.putExtra(Intent.EXTRA_TEXT, "Earn points with me: https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    public void start_fragment(Fragment fragment) {
        // Not added to the back stack, and commit() runs later on the main thread, which is why
        // the tests idle the looper before reading the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
