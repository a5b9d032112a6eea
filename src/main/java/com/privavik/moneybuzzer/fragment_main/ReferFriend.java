/*
 * Shows the referral screen: the user's own id is displayed as their code to copy or share, and a
 * code the user types is posted to the server to claim a referral bonus. onCreateView builds
 * everything at once. It shows an interstitial ad, fills the heading with the two point amounts
 * from the session, and wires three click listeners and a back handler. Claims go through the
 * activity's shared Volley queue. Only a reply whose msg is "added" credits points locally; any
 * other msg, or a network error, is shown as an error on the code field.
 */
package com.privavik.moneybuzzer.fragment_main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.startapp.sdk.adsbase.StartAppAd;
import com.privavik.moneybuzzer.MainActivity;
import com.privavik.moneybuzzer.R;
import com.privavik.moneybuzzer.plugins.ReferManager;
import com.privavik.moneybuzzer.plugins.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferFriend extends Fragment {
    /**
     * Submits the typed code; its listener is set again each time the view is created.
     */
    Button btn_refer;
    /**
     * Session store that supplies the id and point amounts and is credited when a claim succeeds.
     */
    SessionManager USER;
    ReferManager REFER;
    EditText  refer_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refer_friend,container,false);
        USER = new  SessionManager(requireContext());
        REFER = new ReferManager(requireContext());

        StartAppAd.showAd(requireContext());

        ((MainActivity)requireActivity()).isOnline();

        TextView refer_text = view.findViewById(R.id.refer_heading);
        // Both amounts are read from the session as stored; nothing here fetches them from the
        // server.
        refer_text.setText("If you refer someone, you will get "+USER.getReferedByPoints() +" points. If someone refer you, you will get " +USER.getReferedForPoints()+" points.");


        TextView refer_code_text = view.findViewById(R.id.refer_code);
        // The user's own id doubles as the referral code that other users enter.
        refer_code_text.setText(USER.getId());

        ImageView refer_code_copy_btn = view.findViewById(R.id.refer_code_copy);
        ImageView refer_code_share_btn = view.findViewById(R.id.refer_code_share);

        refer_code_copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The first argument is only the clip's label; the copied text is the same id
                // shown in refer_code_text.
                ClipData clip = ClipData.newPlainText("Refer Code Copied",USER.getId());
                ((MainActivity)requireActivity()).toast("Refer Code Copied");
                clipboard.setPrimaryClip(clip);
            }
        });

        refer_code_share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)requireActivity()).shareThisApp();
            }
        });

        btn_refer = view.findViewById(R.id.btn_refer);
        refer_code = view.findViewById(R.id.referCodeMain);
        btn_refer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = refer_code.getText().toString();
                // Length is the only local check, 5 to 11 characters inclusive: "ABCD" gets
                // "Invalid Code!" with no request, while "ABCDE" is sent and the server decides if
                // it is valid.
                if(code.length() >= 5 && code.length() <=11){
                    // Clears any earlier error before sending, so a stale message is not left on
                    // the field while the request is pending.
                    refer_code.setError(null);
                    Map<String,String> call = new HashMap<>();
                    call.put("id",USER.getId());
                    call.put("refered_id",code);
                    // The request body becomes {"id": own id, "refered_id": typed code}.
                    JSONObject jsonObject = new JSONObject(call);
                    JsonObjectRequest jsonObjectRequest =  new  JsonObjectRequest(Request.Method.POST, MainActivity.API_URL + "add_refer_friend.php", jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only the exact string "added" counts as success; a reply without
                                // a msg key throws JSONException, which is only logged, so the
                                // user sees nothing.
                                if(response.getString("msg").equals("added")){
                                    AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                                    alert.setIcon(R.drawable.imoji_party);
                                    alert.setTitle("Congratulations!");
                                    alert.setMessage("Refer Code added successfully. You earned "+ USER.getReferedForPoints()+" Points.");
                                    alert.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    alert.create().show();
                                    // Credits the referred-for amount to the local session after
                                    // the dialog is shown; it is converted to text because
                                    // addPoints takes a String.
                                    USER.addPoints(String.valueOf(USER.getReferedForPoints()));
                                }else{
                                    // Any other msg is taken as the server's reason and shown on
                                    // the input field.
                                    refer_code.setError(response.getString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d("ZED",e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures appear as the VolleyError's text on the
                            // same field.
                            refer_code.setError(error.toString());
                        }
                    });
                    ((MainActivity)requireActivity()).requestQueue.add(jsonObjectRequest);
                }else{
                    refer_code.setError("Invalid Code!");
                }
            }
        });

        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(
                true
        ) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity)requireActivity()).start_fragment(new Home());
            }

        };
        // Registered against the view lifecycle owner, so the callback is removed when this view
        // is destroyed and does not pile up across recreations; back always opens Home.
        requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(),backPressedCallback);
        return  view;
    }
}
