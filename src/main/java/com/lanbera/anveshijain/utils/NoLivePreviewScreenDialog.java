/*
 * Full-screen dialog that shows either the preview of a scheduled live event or, when no content
 * with an id is given, a no-broadcast screen. onCreate sets up the window and calls
 * initialiseViews, which picks the branch from contentDetailsPojo. In the event branch it fills
 * the artist details, the pay or enter button, the disclaimer links, the cast list and a countdown
 * (MyCount) to the scheduled time. The countdown is stored in counter so dismiss can cancel it.
 * For a paid event the dialog passes itself to Utils.purchaseLiveEvent as the
 * ContentPurchaseResponse, and its callback notifies the caller's listener and closes the dialog.
 */
package com.lanbera.anveshijain.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.activity.ActivityGoLiveAgora;
import com.lanbera.anveshijain.commonclasses.DynamicUrl;
import com.lanbera.anveshijain.interfaces.ContentPurchaseResponse;
import com.lanbera.anveshijain.livestreaming.activity.LiveRoomActivity;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.sqlite.BucketContentsData;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import pl.droidsonroids.gif.GifImageView;

public class NoLivePreviewScreenDialog extends Dialog implements View.OnClickListener, ContentPurchaseResponse {
    /**
     * Reported to Firebase and analytics each time show() runs.
     */
    public String screenName = "No Broadcast Screen";
    public Handler handler = new Handler();
    public AdView adView;
    // core activity context
    public Context context;
    /**
     * Null, or an object whose _id is null, selects the no-broadcast screen. Cast names on this
     * shared object are rewritten in place when the preview opens.
     */
    public BucketInnerContent contentDetailsPojo;

    /**
     * Kept as a field so dismiss can clear its drawable. It is set only in the no-broadcast branch
     * on Lollipop and later.
     */
    public GifImageView iv_no_signal_tv;
    /**
     * The caller's listener, notified from contentPurchaseResponse after a purchase result
     * arrives.
     */
    public ContentPurchaseResponse contentPurchaseResponse;
    public TextView tvDisclaimer;
    public CustomProgressBar customProgressBar;
    /**
     * Set to this dialog in the constructor and handed to the purchase call, so the result comes
     * back here before it reaches the caller.
     */
    public ContentPurchaseResponse currentContentPurchaseResponse;
    /**
     * Hidden by MyCount.onFinish once the countdown ends.
     */
    public TextView tv_duration;
    /**
     * Created and started in initialiseViews and cancelled in dismiss. It stays null if the
     * schedule date fails to parse.
     */
    public MyCount counter;
    /**
     * Unboxed in initialiseViews, so it must not be null when the dialog is created.
     */
    public Boolean isLive;


    public NoLivePreviewScreenDialog(@NonNull Context context, BucketInnerContent contentDetailsPojo, ContentPurchaseResponse contentPurchaseResponse, Boolean isLive) {
        super(context);
        this.context=context;
        this.contentDetailsPojo=contentDetailsPojo;
        this.contentPurchaseResponse = contentPurchaseResponse;
        this.currentContentPurchaseResponse = this;
        this.isLive=isLive;
        // The progress bar is built here so it already exists when the pay button hands it to the
        // purchase call.
        customProgressBar = new CustomProgressBar(context, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(context);
        setContentView(R.layout.layout_no_live_preview);
        // A transparent background and MATCH_PARENT size let the layout cover the whole screen
        // instead of a default dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initialiseViews();


    }

    private void initialiseViews() {
        if(contentDetailsPojo!=null && contentDetailsPojo._id!=null){
            ((ConstraintLayout)findViewById(R.id.constraint_paid_live)).setVisibility(View.VISIBLE);

            ImageView imageView_close=findViewById(R.id.img_close);
            ImageView imageView_artist =findViewById(R.id.imageview_artist);
            TextView txt_artist_name=findViewById(R.id.txt_artist_name);
             tvDisclaimer=findViewById(R.id.tvDisclaimer);
            TextView txt_date=findViewById(R.id.txt_event_date);
            TextView txt_time=findViewById(R.id.txt_event_time);
            TextView txt_pay_now=findViewById(R.id.txt_paynow);

             TextView txt_days=findViewById(R.id.txt_days);
            TextView txt_hours=findViewById(R.id.txt_hours);
            TextView txt_min=findViewById(R.id.txt_min);
            TextView txt_sec=findViewById(R.id.txt_sec);
            TextView txt_description=findViewById(R.id.tv_description);
             tv_duration=findViewById(R.id.tv_duration);
            LinearLayout linearLayout=findViewById(R.id.linearLayoutTime);
            RelativeLayout relativeLayout=findViewById(R.id.relative_cast_view);
            RelativeLayout relativeLayout_login=findViewById(R.id.relative_log_in);
            LinearLayout linearLayout_cast=findViewById(R.id.linear_cast);

            /*Set image of artist thumbnail*/
            ImageUtils.loadImage(imageView_artist,contentDetailsPojo.photo != null && contentDetailsPojo.photo.medium != null ?   contentDetailsPojo.photo.medium: "");


            txt_artist_name.setText(contentDetailsPojo.name);
            setTermsAndConditionsListener();
            // Coins that are null, empty or "0" mark the event as free: the button loses its icon
            // and reads "Enter room". For example, coins "50" gives "Pay 50 coins now".
            if (contentDetailsPojo.coins == null || contentDetailsPojo.coins.isEmpty() || contentDetailsPojo.coins.equals("0")) {
                txt_pay_now.setCompoundDrawables(null, null, null, null);
                txt_pay_now.setText("Enter room");
            } else {

            txt_pay_now.setText(contentDetailsPojo.coins != null ? "Pay " + contentDetailsPojo.coins + " coins now" : "");
            }

            ViewUtils.setText(txt_description, contentDetailsPojo.desc != null && contentDetailsPojo.desc.length() > 0 ? contentDetailsPojo.desc : "");

            // The pay or enter button and the disclaimer appear only for live events. The
            // disclaimer text and its links are set earlier either way.
            if(isLive){
                relativeLayout_login.setVisibility(View.VISIBLE);
                tvDisclaimer.setVisibility(View.VISIBLE);
                relativeLayout_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Free entry closes the dialog first. The remote config flag
                        // "redirectToLiveRoom" then chooses between LiveRoomActivity and
                        // ActivityGoLiveAgora, and a missing config falls back to
                        // ActivityGoLiveAgora. Paid entry builds a BucketContentsData for the
                        // event and starts the purchase.
                        if (contentDetailsPojo.coins == null || contentDetailsPojo.coins.isEmpty() || contentDetailsPojo.coins.equals("0")) {
                            dismiss();
                            FirebaseRemoteConfig mFirebaseRemoteConfig = RazrApplication.mFirebaseRemoteConfig;

                            if (mFirebaseRemoteConfig != null && mFirebaseRemoteConfig.getBoolean("redirectToLiveRoom")) {
                                LiveRoomActivity.Launch(getHostContext(NoLivePreviewScreenDialog.this), contentDetailsPojo);
                            } else {
                                getHostContext(NoLivePreviewScreenDialog.this).startActivity(new Intent(getHostContext(NoLivePreviewScreenDialog.this), ActivityGoLiveAgora.class));
                            }
                        } else {
                            BucketContentsData contentsData = Utils.getBucketWiseDataObject(getHostContext(NoLivePreviewScreenDialog.this), "", "", contentDetailsPojo._id, contentDetailsPojo);
                            Utils.purchaseLiveEvent(getHostContext(NoLivePreviewScreenDialog.this), contentsData, getCustomProgressBar(NoLivePreviewScreenDialog.this), getCurrentContentPurchaseResponse(NoLivePreviewScreenDialog.this));
                        }
                    }
                });

            }
            else {
                relativeLayout_login.setVisibility(View.GONE);
                tvDisclaimer.setVisibility(View.GONE);
            }




            try {

                // schedule_at must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default
                // time zone. A ParseException skips the date, the countdown and the cast
                // visibility below.
                String open_date = contentDetailsPojo.schedule_at;

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date open = dateFormat.parse(open_date);

                Calendar calander_Start = Calendar.getInstance();
                calander_Start.setTime(open);


                 // Gives the date an ordinal day, e.g. "23rd", and the time is shown after it as "
                 // at 07:30 PM".
                 SimpleDateFormat readformat = getDateFormat(calander_Start);

                SimpleDateFormat dateformat_Time = new SimpleDateFormat("hh:mm a");
                txt_date.setText(readformat.format(calander_Start.getTime()));
                txt_time.setText(" at " + dateformat_Time.format(calander_Start.getTime()));

                // The current time is formatted and parsed back with the same pattern, which drops
                // its milliseconds so both times are in whole seconds. For example, a schedule of
                // 10:00:00 and a current time of 09:58:30 give diff 90000 ms.
                String current_date = dateFormat.format(Calendar.getInstance().getTime());
                Date today = dateFormat.parse(current_date);

                long diff = open.getTime() - today.getTime();

                // A diff of zero or less makes CountDownTimer finish right away, which hides the
                // countdown row.
                counter = new MyCount(diff, 1000, txt_days, txt_hours, txt_min, txt_sec, linearLayout);
                counter.start();



            // The cast section appears only for a non-empty list. It sits inside the try, so a
            // parse failure leaves it as the layout defines it.
            if(contentDetailsPojo.casts!=null && contentDetailsPojo.casts.size()>0){
            relativeLayout.setVisibility(View.VISIBLE);
        }else{
            relativeLayout.setVisibility(View.GONE);
        }

        } catch(ParseException e){
            e.printStackTrace();
        }

        imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() on a Dialog goes through dismiss(), so the countdown is stopped on this
                // path too.
                cancel();
            }
        });
        /*Show Cast Preview*/
        if(contentDetailsPojo.casts !=null){
            // Joins first and last name into firstName on the shared model and clears lastName, so
            // opening the preview again for the same object does not repeat the last name. A
            // missing part leaves a stray space, e.g. "Ann ", which the cast layout trims.
            for (int i=0;i<contentDetailsPojo.casts.size();i++){
                String name = (contentDetailsPojo.casts.get(i).firstName != null ? contentDetailsPojo.casts.get(i).firstName : "") + " " +
                        (contentDetailsPojo.casts.get(i).lastName != null ? contentDetailsPojo.casts.get(i).lastName : "");
                contentDetailsPojo.casts.get(i).firstName=name;
                contentDetailsPojo.casts.get(i).lastName=null;
            }

            // Builds one view per cast member into linear_cast from the joined names.
            Utils.addDynamicViewsToCastLayout(context, contentDetailsPojo.casts, linearLayout_cast);
        }

            
        }else {
            // No-broadcast branch: a static image is shown before Lollipop, and the offline GIF is
            // shown from Lollipop on.
            RelativeLayout noBroadCastLayout = (RelativeLayout) findViewById(R.id.relative_no_broadcast);
            noBroadCastLayout.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ImageView iv_no_signal_img = (ImageView) findViewById(R.id.iv_no_signal_img);
                    iv_no_signal_img.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    iv_no_signal_tv = (GifImageView) findViewById(R.id.iv_no_signal);
                    iv_no_signal_tv.setImageResource(R.drawable.offline_screen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Every poll option row is deleted from the local database whenever this screen is
            // shown.
            SqliteDBHandler.getInstance().deleteAllData(SqliteDBHandler.TABLE_POLL_OPTIONS);
            findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On a Dialog, onBackPressed cancels it when it is cancelable, which also
                    // reaches dismiss().
                    onBackPressed();
                }
            });
        }



    }

    /**
     * Picks the ordinal suffix from the day's last digit, with 11, 12 and 13 treated as "th". For
     * example, 21 gives "21st", 12 gives "12th", 22 gives "22nd" and 13 gives "13th".
     */
    private SimpleDateFormat getDateFormat(final Calendar calender) {
        final String day = new SimpleDateFormat("d").format(calender.getTime());
        if (day.endsWith("1") && !day.endsWith("11"))
            return new SimpleDateFormat("d'st' MMMM, yyyy");
        else if (day.endsWith("2") && !day.endsWith("12"))
            return new SimpleDateFormat("d'nd' MMMM, yyyy");
        else if (day.endsWith("3") && !day.endsWith("13"))
            return new SimpleDateFormat("d'rd' MMMM, yyyy");
        else
            return new SimpleDateFormat("d'th' MMMM, yyyy");
    }


    /**
     * Makes two parts of the disclaimer text clickable, each opening a WebViewDialog on the host
     * context.
     */
    private void setTermsAndConditionsListener() {
        SpannableString spannableString;

        String value = context.getResources().getString(R.string.str_disclaimer_live);

        spannableString = new SpannableString(value);


        ClickableSpan myClickableSpan4 =  new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                new WebViewDialog(getHostContext(NoLivePreviewScreenDialog.this), DynamicUrl.getInstance().termsAndConditionsUrl()).show();

            }

        };
        // The links are placed by offsets from the end of str_disclaimer_live: characters from
        // length-37 to length-19 open the terms, and the last 14 characters open the privacy
        // policy. Changing or translating the string moves these ranges, and a string shorter than
        // 37 characters makes setSpan throw.
        spannableString.setSpan(myClickableSpan4, value.length()-37, value.length()-19,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan myClickableSpan5 =  new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {

                new WebViewDialog(getHostContext(NoLivePreviewScreenDialog.this), DynamicUrl.getInstance().privacyPolicyUrl()).show();
            }

        };
        spannableString.setSpan(myClickableSpan5, value.length()-14, value.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvDisclaimer.setText(spannableString);
        // Without LinkMovementMethod the TextView would not send touches to the ClickableSpans.
        tvDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
    }


    @Override
    public void onClick(View v) {


    }



    /**
     * Called back by the purchase flow. It notifies the caller's listener and then closes this
     * dialog.
     */
    @Override
    public void contentPurchaseResponse(boolean success, int balance) {
        contentPurchaseResponse.contentPurchaseResponse(true, 0);
        dismiss();

    }



    @Override
    public void show() {
        super.show();
        // Logs the screen view only after the dialog is on screen.
        Utils.setFirebaseAndGA(screenName);
    }


    @Override
    public void dismiss() {
        // Cancelling the timer stops onTick from updating views after the dialog closes. Clearing
        // the GIF lets its drawable be released. Errors are caught so super.dismiss() still runs.
        try {
            if (counter != null)
                counter.cancel();
            if (iv_no_signal_tv != null)
                iv_no_signal_tv.setImageDrawable(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.dismiss();
    }
    /**
     * Countdown that updates the day, hour, minute and second fields on each interval. The dialog
     * creates it with a one-second interval.
     */
    public class MyCount extends CountDownTimer {
        public TextView txt_days, txt_hours, txt_min, txt_sec;
        public LinearLayout linearLayout;
        public MyCount(long millisInFuture, long countDownInterval, TextView txt_days, TextView txt_hours, TextView txt_min, TextView txt_sec, LinearLayout linearLayout) {
            super(millisInFuture, countDownInterval);

            this.txt_days = txt_days;
            this.txt_hours = txt_hours;
            this.txt_min = txt_min;
            this.txt_sec = txt_sec;
            this.linearLayout = linearLayout;

        }

        @Override
        public void onFinish() {
            // When time runs out, both the countdown row and the duration label are hidden.
            if (linearLayout != null)
                linearLayout.setVisibility(View.GONE);
            if (getDurationView(NoLivePreviewScreenDialog.this) != null)
                getDurationView(NoLivePreviewScreenDialog.this).setVisibility(View.GONE);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onTick(long millisUntilFinished) {

            // Splits the remaining time into units by subtracting the whole larger unit from each
            // total. For example, 90061000 ms gives 1 day, 25-24=1 hour, 1501-1500=1 minute and
            // 90061-90060=1 second. Values are not zero-padded.
            txt_days.setText("" + TimeUnit.MILLISECONDS.toDays(millisUntilFinished));
            txt_hours.setText(""+(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) -
                    TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));
            txt_min.setText(""+   (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
            txt_sec.setText(""+ (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));




        }
    }
    /**
     * These static accessors let the anonymous listeners and MyCount read the dialog's fields
     * through an explicit dialog reference.
     */
    public static Context getHostContext(NoLivePreviewScreenDialog dialog) {
        return dialog.context;
    }

    public static TextView getDurationView(NoLivePreviewScreenDialog dialog) {
        return dialog.tv_duration;
    }
    public static BucketInnerContent getContentDetailsPojo(NoLivePreviewScreenDialog dialog) {
        return dialog.contentDetailsPojo;
    }
    public static CustomProgressBar getCustomProgressBar(NoLivePreviewScreenDialog dialog) {
        return dialog.customProgressBar;
    }
    public static ContentPurchaseResponse getCurrentContentPurchaseResponse(NoLivePreviewScreenDialog dialog) {
        return dialog.currentContentPurchaseResponse;
    }

}
