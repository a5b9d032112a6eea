/*
 * Runs a timed prize wheel: each spin turns the wheel image to a random 30-degree segment, reads
 * that segment's value from points, then holds the reward behind a countdown before it can be
 * collected. The button label acts as the state. "Spin" starts a spin, "Collect Now (n)" shows
 * while the timer runs, and plain "Collect Now" lets the user claim. Spin counters, the pending
 * timer value and the last result are kept in session stores, so request_ultimate_bonus can resume
 * a countdown when the view is rebuilt; otherwise it calls bonus_handler to arm the button. When
 * no spin is available, a daily_bonus.php call decides first whether to grant one.
 */
package com.privavik.moneybuzzer.fragment_main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.privavik.moneybuzzer.plugins.SessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UltimateSpin extends Fragment {
    ImageView wheel_hourly;
    SessionManager USER;
    Button btn_spin;
    CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds; onCreateView replaces this default with the session's sleep
     * value before any timer starts.
     */
    int count_down_time = 30;

    TextView txt_score,txt_count;


    /**
     * degree is the last target angle; degree_old is its remainder mod 360 and becomes the start
     * angle of the next spin.
     */
    int degree_old = 0,degree = 0;
    /**
     * Twelve values, one per 30-degree segment; per getCurrentNum, index k covers angles from
     * 15*(2k+1) up to 30 degrees more.
     */
    int points[] = {4, 8, 2, -5, 21, -1, 19, 5, 16, 2, 7, 25 };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ultimate_spin,container,false);
        USER = new SessionManager(requireContext());

        wheel_hourly  = view.findViewById(R.id.wheel_hour);

        txt_score = view.findViewById(R.id.txt_score);
        txt_count = view.findViewById(R.id.txt_count);

        btn_spin = view.findViewById(R.id.btn_spin);

        // Must be read before any start_count_down call, because both the timer length and the ad
        // ticks derive from it.
        count_down_time = USER.getUltimateSpinSleep();
        // Shows spins used over spins allowed.
        txt_count.setText(USER.getNowSpin()+"/ "+USER.getSpin());


        // If the device is offline or the activity's session reports no spin, the server is asked
        // whether a daily bonus spin is due.
        if(((MainActivity)requireActivity()).isOnline() && ((MainActivity)requireActivity()).USER.hasSpin()){
            btn_spin.setText("Spin");
            request_ultimate_bonus();
        }else{
            ((MainActivity)requireActivity()).isOnline();
            Map<String,String> call = new HashMap<>();
            call.put("id",USER.getId());
            // The request body is {"id": user id, "update": "true"}.
            call.put("update","true");
            JSONObject jsonObject = new JSONObject(call);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MainActivity.API_URL + "daily_bonus.php", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A "yes" from the server or a bonus already flagged locally both unlock a
                        // spin; the flags are stored before request_ultimate_bonus reads the
                        // pending state.
                        if(response.getString("msg").equals("yes") || USER.hasDailyBonus()){
                            USER.setHasDailyBonus(true);
                            USER.hasSpin(true);
                            request_ultimate_bonus();
                        }else{
                            Toast.makeText(getContext(), "Bonus is already collected. ", Toast.LENGTH_LONG).show();
                        }
                        // Runs in both branches, so the button gets a listener after any parsed
                        // reply; on a network error no listener is attached.
                        bonus_handler();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_LONG).show();
                }
            });
            ((MainActivity)requireActivity()).requestQueue.add(jsonObjectRequest);
        }


        OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(
                true
        ) {
            @Override
            public void handleOnBackPressed() {
                ((MainActivity)requireActivity()).start_fragment(new Home());
            }

        };
        requireActivity()
                .getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(),backPressedCallback);
        return  view;
    }



    private  void request_ultimate_bonus(){
        ((MainActivity)requireActivity()).isOnline();

        // A stored value of 0 means no countdown is pending, so the button is armed for a spin.
        // Any other value means a result is still unclaimed, so the saved result is shown and a
        // full new countdown of count_down_time runs.
        if(((MainActivity)requireActivity()).USER.getUltimateSpin() ==0){
            bonus_handler();
        }else{
            txt_score.setText(((MainActivity)requireActivity()).USER.getUltimateSpinResult());
            start_count_down();
        }
    }
    private void bonus_handler() {
        btn_spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is compared exactly, so while it reads "Collect Now (n)" neither of
                // the first two branches matches. A spin also needs the used count to be below the
                // allowance.
                if(btn_spin.getText().equals("Spin") && USER.getSpin() > USER.getNowSpin()){
                    // The spin is counted before the animation, so leaving during it still uses it
                    // up.
                    USER.setNowSpin(USER.getNowSpin()+1);
                    ((MainActivity)requireActivity()).USER.setUltimateSpin(count_down_time);
                    degree_old = degree % 360;
                    // One whole segment at random plus four full turns: if nextInt returns 3, the
                    // target is 90 + 1440 = 1530 degrees.
                    degree = new Random().nextInt(12) * 30 + 1440;
                    // Pivots on the image's centre; because setFillAfter keeps the previous end
                    // angle, starting at degree_old continues from where the wheel stopped.
                    RotateAnimation rotateAnimation = new RotateAnimation(degree_old,degree,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
                    rotateAnimation.setDuration(3600);
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setInterpolator(new LinearInterpolator());
                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            txt_score.setText("Spinning...");
                            ((MainActivity)requireActivity()).USER.setUltimateSpin(60);

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Subtracts the resting remainder from 360 to get the angle that is
                            // looked up: for 1530, 1530 % 360 = 90, so the angle is 270, which
                            // lies in 255..285, index 8, giving 16.
                            txt_score.setText(getCurrentNum(360 - degree % 360));
                            ((MainActivity)requireActivity()).USER.setUltimateSpinResult(getCurrentNum(360 - degree % 360));

                            start_count_down();

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    wheel_hourly.startAnimation(rotateAnimation);
                }else if(btn_spin.getText().equals("Collect Now")){
                    txt_count.setText(USER.getNowSpin()+"/ "+USER.getSpin());
                    ((MainActivity)requireActivity()).USER.addPoints(txt_score.getText().toString());
                    AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
                    alert.setIcon(R.drawable.imoji_party);
                    alert.setTitle("Congratulations!");
                    alert.setMessage("You have earned "+txt_score.getText().toString()+" points. Congratulations!");
                    alert.setNeutralButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.create().show();
                    // Re-arms the button for the next spin; the allowance check happens again on
                    // the next click.
                    btn_spin.setText("Spin");

                }else{
                    ((MainActivity)requireActivity()).toast("You Have finished all of your spins...");
                }
            }
        });
    }

    // Each wheel segment spans 30 degrees, starting at 15 degrees.
    private String getCurrentNum(int ang){
        // The loop stops at the first matching segment. Spin angles are multiples of 30 from 30 to
        // 360, and each lands in one segment; for example, 360 falls in the last one, 345..375.
        String score = null;
        ((MainActivity)requireActivity()).isOnline();
        int cur_point = 0;
        do {
            int segment_start = (15 * (2 * cur_point + 1));
            int segment_end = (15 * (2 * cur_point + 1)) + 30;
            if (ang >= segment_start && ang < segment_end) {
                score = String.valueOf(points[cur_point]);
            }
            cur_point = cur_point + 1;
        } while (score == null && cur_point < points.length);
        return score;

    }

    private void  start_count_down(){
        // A one-element array, because the anonymous timer must change it and captured locals must
        // be effectively final.
        final int[] count = {count_down_time};
        btn_spin.setText("Collect Now ("+count[0]+")");
        // Runs for count_down_time seconds with one tick per second; count tracks the remaining
        // seconds shown on the button.
        countDownTimer = new CountDownTimer(count_down_time*1000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                count[0] = count[0] -1;
                btn_spin.setText("Collect Now ("+count[0]+")");
                try{
                    // An ad is shown when count reaches count_down_time minus 5, 20, 35 and so on
                    // up to 125. With 30 seconds, the first two checks fall at counts 25 and 10;
                    // the rest only matter for longer sleep values.
                    if(count[0] == count_down_time -5){
                        StartAppAd.showAd(requireContext());
                    }

                    if(count[0] == count_down_time -20){
                        StartAppAd.showAd(requireContext());
                    }
                    if(count[0] == count_down_time -35){
                        StartAppAd.showAd(requireContext());
                    }
                    if(count[0] == count_down_time -50){
                        StartAppAd.showAd(requireContext());
                    }
                    if(count[0] == count_down_time -65){
                        StartAppAd.showAd(requireContext());
                    }
                    if(count[0] == count_down_time -80){
                        StartAppAd.showAd(requireContext());
                    }
                    if(count[0] == count_down_time -95){
                        StartAppAd.showAd(requireContext());
                    }
                    if(count[0] == count_down_time -110){
                        StartAppAd.showAd(requireContext());
                    }
                    if(count[0] == count_down_time -125){
                        StartAppAd.showAd(requireContext());
                    }

                }catch (Exception e){
                    // Exceptions from the ad calls, including requireContext once the fragment is
                    // detached, are logged so that a tick does not crash.
                    Log.d("ZEDAPP",e.toString());
                }
            }

            @Override
            public void onFinish() {
                // Plain "Collect Now" enables the collect branch, and resetting the pending value
                // to 0 makes request_ultimate_bonus reattach the listener through bonus_handler.
                btn_spin.setText("Collect Now");
                ((MainActivity)requireActivity()).USER.setUltimateSpin(0);
                request_ultimate_bonus();
            }
        }.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelled so ticks stop writing to this view's button after it is destroyed; the field
        // is null if no countdown ever started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
