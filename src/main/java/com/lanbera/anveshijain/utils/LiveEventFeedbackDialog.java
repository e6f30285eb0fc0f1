/*
 * Full-screen, non-cancelable dialog that collects a star rating and an optional comment and posts
 * them through PostApiClient. onCreate inflates the layout, registers the dialog itself as
 * mCallback, then binds views and listeners. Sending checks that a rating was chosen, checks
 * connectivity and builds a form map. With event details the map goes to the event feedback
 * endpoint with the event id; without them it goes to the general feedback endpoint. A progress
 * bar covers the request, and closing reports back through clickItemPosition.
 */
package com.lanbera.anveshijain.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.interfaces.ClickItemPosition;
import com.lanbera.anveshijain.models.BucketInnerContent;
import com.lanbera.anveshijain.models.HomePageResponse;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;

import java.util.HashMap;

import retrofit2.Response;

/**
 * The dialog implements Utils.Callback so the success message dialog can call back into it through
 * onTaskCompleted.
 */
public class LiveEventFeedbackDialog extends Dialog implements View.OnClickListener, Utils.Callback {
    public String screenName = "LiveEventFeedback";
    public Context context;
    public TextView txt_event_name, txt_send;
    public EditText edt_comment;
    public ImageView iv_back, imageview_event;
    public RatingBar ratingBar;
    public ClickItemPosition clickItemPosition;
    /**
     * Set to this in onCreate and passed to the success message dialog.
     */
    public Utils.Callback mCallback;
    /**
     * The event being rated. When it is null, sending switches to general feedback with no
     * entity_id.
     */
    public BucketInnerContent eventDetailsPojo;
    public CustomProgressBar customProgressBar;

    public LiveEventFeedbackDialog(Context context, BucketInnerContent eventDetailsPojo, ClickItemPosition clickItemPosition) {
        super(context);
        this.context = context;
        this.eventDetailsPojo = eventDetailsPojo;
        // Created up front so both submit paths can show it and cancel it.
        customProgressBar = new CustomProgressBar(context, "");
        this.clickItemPosition = clickItemPosition;
    }

    private void initViews() {
        iv_back = findViewById(R.id.iv_back);
        imageview_event = findViewById(R.id.imageview_event);
        txt_event_name = findViewById(R.id.txt_event_name);
        edt_comment = findViewById(R.id.edt_comment);
        ratingBar = findViewById(R.id.ratingBar);
        txt_send = findViewById(R.id.txt_send);

        // A missing event name shows as blank text rather than "null".
        if (eventDetailsPojo != null) {
            txt_event_name.setText(eventDetailsPojo.name == null ? "" : eventDetailsPojo.name);
        }
    }

    private void setListeners() {
        iv_back.setOnClickListener(this);
        txt_send.setOnClickListener(this);
    }

    /**
     * Posts event feedback with the user's token. Every outcome cancels the progress bar, shows a
     * toast or a message dialog, and sends an analytics event labelled with the entity id.
     */
    private void submitFeedbackToServer(final HashMap<String, String> params) {
        customProgressBar.show();

        PostApiClient.get().postEventFeedBack(SingletonUserInfo.getInstance().getUserToken(), params, "3.0.9").enqueue(
                new RestCallBack<HomePageResponse>() {
                    @Override
                    public void onResponseSuccess(Response<HomePageResponse> response) {
                        customProgressBar.cancel();
                        // A missing body or a status code other than 200 is a failure before the
                        // error flag is checked. Only status 200 with error false counts as
                        // success.
                        if (response.body() == null || response.body().statusCode != 200) {
                            Utils.displayErrorToast(context, null);
                            Utils.sendEventGA(screenName, "postEventFeedback : " + params.get("entity_id"), "Failed : Response Null");
                        } else {
                            if (response.body().error) {
                                // The first server error message is shown when there is one.
                                // Otherwise null is passed to displayErrorToast.
                                String errorMessage = response.body().errorMessages != null && !response.body().errorMessages.isEmpty() ? response.body().errorMessages.get(0) : null;
                                Utils.displayErrorToast(context, errorMessage);
                                Utils.sendEventGA(screenName, "postEventFeedback : " + params.get("entity_id"), "Failed : " + errorMessage);
                            } else {
                                // mCallback is passed so the message dialog can call back into
                                // onTaskCompleted, which closes this dialog.
                                Utils.singleBtnMsgDialog(context, response.body().message, mCallback);
                                Utils.sendEventGA(screenName, "postEventFeedback : " + params.get("entity_id"), "Success : " + response.body().message);
                            }
                        }
                    }

                    @Override
                    public void onResponseFailure(int errorCode, String errorMessage) {
                        customProgressBar.cancel();
                        Utils.displayErrorToast(context, errorMessage);
                        Utils.sendEventGA(screenName, "postEventFeedback : " + params.get("entity_id"), "Failed : " + errorMessage);
                    }
                }
        );
    }

    /**
     * Handles the response the same way as submitFeedbackToServer, but against the general
     * feedback endpoint. The general map has no entity_id, so params.get returns null and every
     * analytics label reads "postEventFeedback : null".
     */
    private void submitGeneralFeedbackToServer(final HashMap<String, String> params) {
        customProgressBar.show();

        PostApiClient.get().postGeneralFeedBack(SingletonUserInfo.getInstance().getUserToken(), params, "3.0.9").enqueue(
                new RestCallBack<HomePageResponse>() {
                    @Override
                    public void onResponseSuccess(Response<HomePageResponse> response) {
                        customProgressBar.cancel();
                        if (response.body() == null || response.body().statusCode != 200) {
                            Utils.displayErrorToast(context, null);
                            Utils.sendEventGA(screenName, "postEventFeedback : " + params.get("entity_id"), "Failed : Response Null");
                        } else {
                            if (response.body().error) {
                                String errorMessage = response.body().errorMessages != null && !response.body().errorMessages.isEmpty() ? response.body().errorMessages.get(0) : null;
                                Utils.displayErrorToast(context, errorMessage);
                                Utils.sendEventGA(screenName, "postEventFeedback : " + params.get("entity_id"), "Failed : " + errorMessage);
                            } else {
                                Utils.singleBtnMsgDialog(context, response.body().message, mCallback);
                                Utils.sendEventGA(screenName, "postEventFeedback : " + params.get("entity_id"), "Success : " + response.body().message);
                            }
                        }
                    }

                    @Override
                    public void onResponseFailure(int errorCode, String errorMessage) {
                        customProgressBar.cancel();
                        Utils.displayErrorToast(context, errorMessage);
                        Utils.sendEventGA(screenName, "postEventFeedback : " + params.get("entity_id"), "Failed : " + errorMessage);
                    }
                }
        );
    }

    private boolean validate() {

        // getRating returns a float. Zero means no star was chosen, and any positive value passes.
        if (ratingBar.getRating() == 0) {
            Utils.displayErrorToast(context, "Please rate between 1 to 5 stars");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        String comment = "";

        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                // Reports the close to the caller with all three arguments 0, the same call
                // onTaskCompleted makes.
                clickItemPosition.clickOnItem(0, 0, 0);
                break;

            case R.id.txt_send:
                if (validate()) {
                    // A null or empty comment becomes "". Otherwise surrounding whitespace is
                    // trimmed, so "  great " is sent as "great".
                    comment = edt_comment.getText() != null ? edt_comment.getText().toString() : "";
                    comment = !TextUtils.isEmpty(comment) ? comment.trim() : "";

                    // With no network nothing is sent and this dialog stays open behind the
                    // message.
                    if (Utils.isNetworkAvailable(context)) {
                        if (eventDetailsPojo != null) {
                            HashMap<String, String> map = new HashMap<>();

                            map.put("entity_id", eventDetailsPojo._id);
                            map.put("feedback", comment);
                            // The rating is sent as the float's text, so three stars goes as
                            // "3.0".
                            map.put("ratings", "" + ratingBar.getRating());
                            map.put("artist_id", "5cda8e156338905d962b9472");
                            map.put("platform", "android");
                            map.put("v", "3.0.9");
                            submitFeedbackToServer(map);
                        } else {
                            HashMap<String, String> map = new HashMap<>();

                            map.put("feedback", comment);
                            map.put("ratings", "" + ratingBar.getRating());
                            map.put("artist_id", "5cda8e156338905d962b9472");
                            map.put("platform", "android");
                            map.put("v", "3.0.9");
                            submitGeneralFeedbackToServer(map);
                        }
                    } else {
                        Utils.singleBtnMsgDialog(context, context.getString(R.string.msg_internet_connection));
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set Status Bar Color
        Utils.setStatusBarColor(context);
        setContentView(R.layout.live_event_feedback_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);
        // This must be set before any send, because both success paths hand it to the message
        // dialog.
        mCallback = this;
        initViews();
        setListeners();
    }

    @Override
    public void onTaskCompleted() {
        dismiss();
        clickItemPosition.clickOnItem(0, 0, 0);
    }
}
