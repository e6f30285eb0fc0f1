/*
 * Shows a greeting screen with a countdown copied into two timer labels, plus links to the
 * waitlist request screen and the greeting history. initializeView starts the timer once, and
 * onDestroy cancels it. Clicks are dispatched by view id in onClick.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.utils.Utils;

import java.util.concurrent.TimeUnit;

public class RecordGreetingActivity extends RazrActivity implements View.OnClickListener {

    private  final String TAG = "RecordGreetingActivity";
    private LinearLayout imgDialogClose;
    private Button btn_waitlist, btn_record_greeting;
    Context context;
    private TextView tvTimerGreeting, tvTimerWaitlist, tvCoins_payment, tv_celeb_terms, tvRefundPolicy;
    private ImageView iv_history;
    /**
     * Kept so onDestroy can stop the ticks started by startTimer.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Utils.setStatusBarColor(this);
        setContentView(R.layout.activity_greeting_screen);

        initializeView();

    }

    private void initializeView() {
        btn_waitlist = findViewById(R.id.btn_waitlist);
        btn_record_greeting = findViewById(R.id.btn_record_greeting);
        imgDialogClose = findViewById(R.id.imgDialogClose);
        tvTimerGreeting = findViewById(R.id.tvTimerGreeting);
        tvTimerWaitlist = findViewById(R.id.tvTimerWaitlist);
        iv_history = findViewById(R.id.iv_history);
        tvCoins_payment = findViewById(R.id.tvCoins_payment);
        tv_celeb_terms = findViewById(R.id.tv_celeb_terms);
        tvRefundPolicy = findViewById(R.id.tvRefundPolicy);

        // 20000000 ms is 20,000 seconds, so the first tick shows about "05:33:20" and counts down
        // each second.
        startTimer(20000000);

        imgDialogClose.setOnClickListener(this);
        btn_waitlist.setOnClickListener(this);
        btn_record_greeting.setOnClickListener(this);
        iv_history.setOnClickListener(this);
        tvCoins_payment.setOnClickListener(this);
        tv_celeb_terms.setOnClickListener(this);
        tvRefundPolicy.setOnClickListener(this);

    }

        //Start the timer
        private void startTimer(int time) {
            // The timer ticks every 1000 ms. Each tick writes the remaining time to both labels,
            // and onFinish replaces both with the same end text.
            countDownTimer = new CountDownTimer(time, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // The remaining time is split into hours, the minutes left after whole hours,
                    // and the seconds left after whole minutes. For example, 3,725,000 ms gives 1
                    // hour, 62 − 60 = 2 minutes and 3725 − 3720 = 5 seconds, shown as "01:02:05".
                    String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    tvTimerGreeting.setText("Ends in " + hms);
                    tvTimerWaitlist.setText("Ends in " + hms);
                }

                @Override
                public void onFinish() {

                    tvTimerGreeting.setText("TIME'S UP!!");
                    tvTimerWaitlist.setText("TIME'S UP!!");
                }

            }.start();
        }

        @Override
        protected void onDestroy() {
            // Cancelling here stops further ticks from writing to the labels once the activity is
            // destroyed.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            super.onDestroy();
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgDialogClose:
                    // Pops a fragment off the back stack if there is one; only when the stack is
                    // empty does it finish, which plays RazrActivity's exit slide.
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                        getSupportFragmentManager().popBackStackImmediate();
                    else
                        finish();
                    break;

                case R.id.btn_waitlist:
                    // Goes through RazrActivity.startActivity, so the enter slide is applied.
                    startActivity(new Intent(context, RequestGreetingActivity.class));
                    break;

                case R.id.btn_record_greeting:
                    break;

                case R.id.iv_history:
                    startActivity(new Intent(context, GreetingHistoryActivity.class));
                    break;
                // These three ids fall through to the single break below.
                case R.id.tvCoins_payment:

                case R.id.tv_celeb_terms:

                case R.id.tvRefundPolicy:

                    break;
            }
        }
}
