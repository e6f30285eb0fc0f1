/*
 * Shows the screen that follows a live event, with two buttons taken from the shared bucket list
 * in SingletonUserInfo: the bucket whose code is "directline" and the one whose code is
 * "shoutout". onCreate reads the event content from the intent, then initialiseViews fills both
 * buttons through setButton and wires the click listeners. Either button stores its bucket code in
 * Appconstants.DeepLink, opens HomeScreen with it as the "deeplink" extra and finishes. The close
 * icon opens LiveEventFeedbackDialog with this activity as its listener. The activity finishes
 * when clickOnItem runs, or half a second after onTaskCompleted.
 */
package com.lanbera.anveshijain.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.BucketDetails;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.utils.LiveEventFeedbackDialog;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;
import com.bumptech.glide.Glide;

public class ActivityLiveEnded extends RazrActivity implements View.OnClickListener, Utils.Callback, ClickItemPosition {

    /**
     * Parcelable from the "Object" extra. It stays null when the intent has no extras and is then
     * handed to the feedback dialog as null.
     */
    public BucketInnerContent contentDetailsPojo;
    public Context context;
    public ImageView iv_close, iv_dl, iv_cb;

    public LinearLayout layout_dl, layout_cb;

    public TextView tv_dl, tv_cb;

    public String message;
    /**
     * Bucket remembered for each button. It is null when no bucket with that code exists, and the
     * click then sends an empty deep link.
     */
    public BucketDetails dlbucketDetails, cbbucketDetails;

    private void initialiseViews() {
        iv_close = findViewById(R.id.iv_close);
        layout_dl = findViewById(R.id.layout_dl);
        layout_cb = findViewById(R.id.layout_cb);

        iv_dl = findViewById(R.id.iv_dl);
        iv_cb = findViewById(R.id.iv_cb);

        tv_dl = findViewById(R.id.tv_dl);
        tv_cb = findViewById(R.id.tv_cb);


        // Visits every bucket. When several share a code, the last one sets the button and the
        // stored details. An empty list leaves both buttons with their layout defaults.
        for (int i = 0; i <= SingletonUserInfo.getInstance().getBucketDataList().size() - 1; i++) {
            if (SingletonUserInfo.getInstance().getBucketDataList().get(i).code.equals("directline")) {
                setButton(i, tv_dl, iv_dl);
                dlbucketDetails = SingletonUserInfo.getInstance().getBucketDataList().get(i);
            }
            if (SingletonUserInfo.getInstance().getBucketDataList().get(i).code.equals("shoutout")) {
                setButton(i, tv_cb, iv_cb);
                cbbucketDetails = SingletonUserInfo.getInstance().getBucketDataList().get(i);
            }
        }
        setListeners();
    }

    private void setListeners() {
        iv_close.setOnClickListener(this);
        layout_dl.setOnClickListener(this);
        layout_cb.setOnClickListener(this);
    }


    @Override
    public void clickOnItem(int position, int extraType, Object object) {

        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                MoEngageUtil.actionClicked("Live_End_Close_Button");
                new LiveEventFeedbackDialog(this, contentDetailsPojo, this).show();
                break;

            case R.id.layout_dl:

                MoEngageUtil.actionClicked("Live_End_DirectLine_Button");
                // Stored both in the shared static field and as the intent extra. An empty string
                // is used when the bucket is missing or has no code.
                Appconstants.DeepLink = dlbucketDetails != null && !TextUtils.isEmpty(dlbucketDetails.code) ?
                        dlbucketDetails.code : "";

                startActivity(new Intent(context, HomeScreen.class).putExtra("deeplink", Appconstants.DeepLink));
                finish();
                break;

            case R.id.layout_cb:

                MoEngageUtil.actionClicked("Live_End_Celebyte_Button");
                Appconstants.DeepLink = cbbucketDetails != null && !TextUtils.isEmpty(cbbucketDetails.code) ?
                        cbbucketDetails.code : "";

                startActivity(new Intent(context, HomeScreen.class).putExtra("deeplink", Appconstants.DeepLink));
                finish();
                break;

        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_ended);
        // Assigned before initialiseViews because setButton passes this field to Glide.
        context = this;
        message = getString(R.string.str_live_ended).concat(Utils.getEmojiByUnicode(0x1F618)).concat(Utils.getEmojiByUnicode(0x2764));
        if (getIntent() != null && getIntent().getExtras() != null) {

            contentDetailsPojo = getIntent().getExtras().getParcelable("Object");
        }

        Utils.setStatusBarColor(context);

        initialiseViews();

    }


    @Override
    public void onTaskCompleted() {

        // The Handler is bound to the calling thread's looper, and finish runs 500 ms after this
        // callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);

    }

    public void setButton(int n, TextView textView, ImageView imageView) {

        String buttontxt = SingletonUserInfo.getInstance().getBucketDataList().get(n).name;
        String Url = "";
        // Falls back to an empty string when the bucket has no photo or the photo has no thumb, so
        // Glide never receives null.
        Url = SingletonUserInfo.getInstance().getBucketDataList().get(n).photo != null && SingletonUserInfo.getInstance().getBucketDataList().get(n).photo.thumb != null ? SingletonUserInfo.getInstance().getBucketDataList().get(n).photo.thumb : "";
        textView.setText(buttontxt);

        Glide.with(context).load(Url).into(imageView);

    }
}
