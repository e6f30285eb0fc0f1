/*
 * Runs a help-and-support form. onCreate reads optional order and subject extras, fills the views,
 * wires the listeners, and then records the screen height used to slide the subject list. The
 * subject choices are held in list_subject, an ordered key-to-label map. It is loaded from the
 * capture-type API when a network is available and from a fixed three-entry map otherwise;
 * ListSubjectAdapter shows the labels and the item listener copies the chosen key into
 * captureType. A submit requires a logged-in user and passing isFieldsEmpty, then builds
 * requestParams and posts them, and a successful post clears the subject, description and id.
 */
package com.lanbera.anveshijain.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.RazrApplication;
import com.lanbera.anveshijain.commonclasses.DynamicUrl;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.HelpSupport.CaptureConfigData;
import com.lanbera.anveshijain.models.HelpSupport.HelpSupport;
import com.lanbera.anveshijain.retrofit.ApiClient;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.MoEngageUtil;
import com.lanbera.anveshijain.utils.Utils;
import com.razrcorp.customui.MontSerratTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import retrofit2.Response;

public class HelpSupportActivity extends RazrActivity implements View.OnClickListener
{
    public EditText et_name, et_email, et_description, et_txnId;
    public TextView tv_subject, tv_submit, tv_cancel, tvContactNumber, tvContactEmail;
    /**
     * Order ids come from intent extras, and whichever is non-null also decides which id keys a
     * transaction submit sends.
     */
    public String VENDOR_ORDER_ID, ORDER_ID;
    public ListView listView;
    public RelativeLayout relative_list;
    public ImageView iv_back_arrow;
    /**
     * Display size in pixels, filled at the end of onCreate. hideList and showList use rootHeight
     * as the bottom edge the list slides to and from.
     */
    public int rootHeight, rootWidth;
    public Context context;
    public View contactNumberLayout, contactEmailLayout;
    public MontSerratTextView tvPrivacyPolicy;
    public String TAG = HelpSupportActivity.class.getSimpleName();
    /**
     * Holds the selected subject key, not its label. An empty or null value means no subject,
     * which isFieldsEmpty rejects.
     */
    public String captureType = "";
    /**
     * Insertion order matters here, because list positions map to entries by index through
     * getMapKeyByIndex and getMapValueByIndex.
     */
    public LinkedHashMap<String, String> list_subject = new LinkedHashMap<String, String>();

    public String screenName = "Help & Support Screen";
    /**
     * One map is reused across submits. Each submit overwrites the four base keys and, for
     * transactions, the id keys.
     */
    public HashMap<String, String> requestParams = new HashMap<>();

    /**
     * The intent is built on the application context, so callers need no Context. It carries no
     * extras, so all three values read in onCreate come back null.
     */
    public static Intent makeIntent()
    {
        return new Intent(RazrApplication.getAppContext(), HelpSupportActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;

        Utils.setStatusBarColor(this);

        setContentView(R.layout.activity_help_support);

        // Absent extras come back as null from getStringExtra, so captureType can be null after
        // this; later checks treat null the same as empty.
        if (getIntent() != null)
        {
            ORDER_ID = getIntent().getStringExtra("ORDER_ID");
            VENDOR_ORDER_ID = getIntent().getStringExtra("VENDOR_ORDER_ID");
            captureType = getIntent().getStringExtra("CAPTURE_TYPE");
        }


        // Views are bound before listeners because setClickListeners also starts loading the
        // subject list into listView.
        initialisViews();
        setClickListeners();


        // The height is read after the listener setup, but before any tap can run, because clicks
        // are delivered only after onCreate returns.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        rootHeight = metrics.heightPixels;
        rootWidth = metrics.widthPixels;

    }

    @SuppressLint("NewApi")
    private void initialisViews()
    {
        tvPrivacyPolicy = findViewById(R.id.textPrivacyPolicy);
        et_name = (EditText) findViewById(R.id.et_name);
        et_email = (EditText) findViewById(R.id.et_email);
        et_txnId = (EditText) findViewById(R.id.et_txnId);
        et_description = (EditText) findViewById(R.id.et_description);
        listView = (ListView) findViewById(R.id.list_subject);
        tv_subject = (TextView) findViewById(R.id.tv_subject);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
        relative_list = (RelativeLayout) findViewById(R.id.relative_list);
        relative_list.setVisibility(View.INVISIBLE);
        tvContactNumber = (TextView) findViewById(R.id.tv_contact_number);
        contactNumberLayout = findViewById(R.id.ll_contact_number);
        tvContactEmail = (TextView) findViewById(R.id.tv_contact_email);
        contactEmailLayout = findViewById(R.id.ll_contact_email);

        // Prefill happens only for logged-in users with stored details, and the two fields are
        // then made non-focusable. For example, first_name "X" and last_name "Y" give "X Y", while
        // a null last_name leaves just "X".
        if (SingletonUserInfo.getInstance().isUserLoggedIn())
        {
            if (SingletonUserInfo.getInstance().getUserDetails() != null)
            {

                et_email.setText(SingletonUserInfo.getInstance().getUserDetails().email != null ? SingletonUserInfo.getInstance().getUserDetails().email : "");
                if (SingletonUserInfo.getInstance().getUserDetails().first_name != null && SingletonUserInfo.getInstance().getUserDetails().first_name.length() > 0)
                {
                    et_name.setText(SingletonUserInfo.getInstance().getUserDetails().first_name.concat(SingletonUserInfo.getInstance().getUserDetails().last_name != null ? " " + SingletonUserInfo.getInstance().getUserDetails().last_name : ""));
                }
                et_email.setFocusable(false);
                et_name.setFocusable(false);
            }
            else
            {
                et_email.setFocusable(true);
                et_name.setFocusable(true);
            }
        }

        if (ORDER_ID != null)
        {
            et_txnId.setVisibility(View.VISIBLE);
            et_txnId.setText(ORDER_ID);
        }

        // When both ids are passed, the vendor id is written second and is what the field shows.
        if (VENDOR_ORDER_ID != null)
        {
            et_txnId.setVisibility(View.VISIBLE);
            et_txnId.setText(VENDOR_ORDER_ID);
        }

        // An explicit CAPTURE_TYPE wins. Otherwise any order id implies the Transaction subject,
        // and with neither the subject stays unset.
        if (captureType != null && !captureType.isEmpty())
            tv_subject.setText(captureType);
        else if (ORDER_ID != null || VENDOR_ORDER_ID != null)
        {
            tv_subject.setText("Transaction");
            captureType = "Transaction";
        }

        // The dialer and the email composer take their target from the visible text of the contact
        // views.
        contactNumberLayout.setOnClickListener(view -> {
            Utils.openDialer(getApplicationContext(), tvContactNumber.getText().toString());
        });

        contactEmailLayout.setOnClickListener(view -> {
            String subject = "Contact Support for " + getApplicationContext().getResources().getString(R.string.app_name) + " Official App";
            Utils.openEmail(getApplicationContext(), subject, tvContactEmail.getText().toString());
        });
    }

    private void setClickListeners()
    {
        tv_submit.setOnClickListener(this);
        tv_subject.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        relative_list.setOnClickListener(this);
        iv_back_arrow.setOnClickListener(this);

        // Selecting an item copies the label to tv_subject and the key to captureType. Transaction
        // and Greetings reveal the id field, and any other key hides it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                hideList(relative_list);

                // Both lookups index list_subject by position. This matches the adapter because
                // each replacement of list_subject is paired with a new adapter on the same map.
                tv_subject.setText(getMapValueByIndex(list_subject, position));
                captureType = getMapKeyByIndex(list_subject, position);

                if (captureType.equalsIgnoreCase("Transaction"))
                {
                    MoEngageUtil.actionClicked("Subject_Transaction");
                    et_txnId.setVisibility(View.VISIBLE);
                }
                else if (captureType.equalsIgnoreCase("Greetings"))
                {
                    MoEngageUtil.actionClicked("Subject_Greetings");
                    et_txnId.setVisibility(View.VISIBLE);
                }
                else
                {
                    MoEngageUtil.actionClicked("Subject_General");
                    et_txnId.setVisibility(View.GONE);
                }
            }
        });

        setPrivacyPolicyListener();

        // Connectivity is checked once, at setup. With a network the server list is fetched
        // asynchronously and the list has no adapter until it arrives; without one the fixed list
        // is used at once.
        if (Utils.isNetworkAvailable(context))
            callHelpCaptureType();
        else
            setHardCodeCaptureType();

    }

    private void setFAQsListener()
    {

        // The whole text becomes one clickable span, and LinkMovementMethod is what lets the
        // TextView pass taps to it.
        SpannableString spannableString = new SpannableString("FAQ's");

        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                String url = DynamicUrl.getInstance().faqUrl();
                // The URL is fetched at tap time. An empty one shows a generic error toast instead
                // of opening the web view.
                if (!url.isEmpty())
                {
                    MoEngageUtil.actionClicked("Help_Support_Screen_FAQ");
                    Utils.openWebView(getApplicationContext(), url, "FAQ's");
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                // Overriding updateDrawState replaces the default link styling with the primary
                // dark color plus an underline.
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = findViewById(R.id.tvFAQ);
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a colored box from appearing over the span while it is
        // pressed.
        textView.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Fallback subjects, used offline and whenever the capture-type request fails or returns no
     * body. The keys are lowercase and the labels capitalized.
     */
    private void setHardCodeCaptureType()
    {
        list_subject = new LinkedHashMap<>();
        list_subject.put("general", "General");
        list_subject.put("transaction", "Transaction");
        list_subject.put("greetings", "Greetings");
        listView.setAdapter(new ListSubjectAdapter(list_subject, context));
    }

    private void setPrivacyPolicyListener()
    {

        SpannableString spannableString = new SpannableString("Terms & conditions");

        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                String url = DynamicUrl.getInstance().termsAndConditionsUrl();
                if (!url.isEmpty())
                {
                    MoEngageUtil.actionClicked("Help_Support_Terms_And_Condition");
                    Utils.openWebView(context, url, "Terms & Conditions");
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                ds.setColor(ContextCompat.getColor(HelpSupportActivity.this, R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrivacyPolicy.setText(spannableString);
        tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyPolicy.setHighlightColor(Color.TRANSPARENT);

        // The FAQ link is wired from here, so one call from setClickListeners sets up both spans.
        setFAQsListener();
    }

    private void callHelpCaptureType()
    {
        ApiClient.get().getCaptureType("3.0.9").enqueue(new RestCallBack<CaptureConfigData>()
        {
            @Override
            public void onResponseSuccess(Response<CaptureConfigData> response)
            {
                //Response Success Handling Here
                if (response.body() != null)
                {
                    // The server map replaces list_subject wholesale, so its keys become the
                    // capture types sent on submit.
                    list_subject = response.body().data.capture_types;
                    listView.setAdapter(new ListSubjectAdapter(list_subject, context));
                }
                else
                {
                    setHardCodeCaptureType();
                }
            }

            @Override
            public void onResponseFailure(int statusCode, String response)
            {
                //Failure handling here
                setHardCodeCaptureType();
                // A failure falls back to the fixed subjects and also shows the failure text from
                // the callback.
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void callHelpSupportApi(HashMap<String, String> requestParams)
    {
        // The post is asynchronous. Each callback branch reads capture_type from the passed map to
        // label its analytics event.
        PostApiClient.get().postHelpSupport(requestParams, "3.0.9").enqueue(new RestCallBack<HelpSupport>()
        {
            @Override
            public void onResponseSuccess(Response<HelpSupport> response)
            {
                //Response Success Handling Here
                if (response.body() != null)
                {
                    Utils.sendEventGA(screenName, "Query : " + requestParams.get("capture_type"), "Success : " + response.body().message);

                    // After a success the subject, description and id are reset, so another submit
                    // needs a new subject; name and email stay filled.
                    tv_subject.setText("Select Subject");
                    captureType = "";
                    tv_subject.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    et_description.setText("");
                    et_txnId.setText("");
                    et_txnId.setVisibility(View.GONE);

                    Utils.singleDialog(context, response.body().message);

                }
                else
                {
                    Utils.sendEventGA(screenName, "Query : " + requestParams.get("capture_type"), "Success Error : Response Null");
                    Toast.makeText(context, R.string.txt_something_wrong, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseFailure(int statusCode, String response)
            {
                //Failure handling here
                Utils.sendEventGA(screenName, "Query : " + requestParams.get("capture_type"), "Failed : " + response);
                Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes an open subject list, and only a later back leaves the screen.
        if (relative_list.getVisibility() == View.VISIBLE)
        {
            hideList(relative_list);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view)
    {

        switch (view.getId())
        {

            case R.id.tv_subject:
                // The keyboard is hidden before the list slides up, so it does not cover the list.
                hideKeyboard();
                showList(relative_list);
                break;

            case R.id.tv_submit:
                onSubmitClicked();
                break;

            case R.id.tv_cancel:
                hideList(relative_list);
                break;

            case R.id.relative_list:
                hideList(relative_list);
                break;

            case R.id.iv_back_arrow:
                onBackPressed();
                break;
        }

    }

    private void onSubmitClicked()
    {
        // Checks run in order: login, then required fields, then the transaction id rule, then
        // connectivity. Each failure stops with a dialog or toast, and nothing is sent.
        if (!SingletonUserInfo.getInstance().isUserLoggedIn())
        {
            Utils.showNotLoggedInDialog(context);
            return;
        }

        if (isFieldsEmpty())
        {
            MoEngageUtil.actionClicked("Help_Support_Submit: FieldEmpty");
        }
        else
        {
            MoEngageUtil.actionClicked("Help_Support_Submit: Txn id FieldEmpty");
            // This rule tests the displayed subject label rather than captureType, so it applies
            // only when the label reads Transaction, in any letter case.
            if (tv_subject.getText().toString().equalsIgnoreCase("Transaction") && et_txnId.getText().toString().trim().length() == 0)
            {
                Toast.makeText(context, "Transaction Id field is empty", Toast.LENGTH_SHORT).show();
                et_txnId.setText("");
            }
            else
            {
                // captureType is lowercased, so "Transaction" set from an order extra is sent as
                // "transaction", matching the fixed keys.
                requestParams.put("capture_type", captureType.toLowerCase());
                requestParams.put("name", et_name.getText().toString().trim());
                requestParams.put("email", et_email.getText().toString().trim());
                requestParams.put("description", et_description.getText().toString().trim());

                // For a transaction, order_id is sent when ORDER_ID was passed or the id field is
                // non-empty. vendor_order_id is added only when VENDOR_ORDER_ID was passed, and
                // both take the same field text.
                if (tv_subject.getText().toString().equalsIgnoreCase("Transaction"))
                {
                    if (VENDOR_ORDER_ID != null)
                        requestParams.put("vendor_order_id", et_txnId.getText().toString() + "");
                    if (ORDER_ID != null)
                    {
                        requestParams.put("order_id", et_txnId.getText().toString() + "");
                    }
                    else if (et_txnId.getText().toString().length() > 0)
                    {
                        requestParams.put("order_id", et_txnId.getText().toString() + "");
                    }
                }

                if (Utils.isNetworkAvailable(context))
                {
                    MoEngageUtil.actionClicked("Help_Support_Submit");
                    callHelpSupportApi(requestParams);
                }
                else
                {
                    MoEngageUtil.actionClicked("Help_Support_Submit: No internet");
                    Utils.sendEventGA(screenName, "Query : " + requestParams.get("capture_type"), "No Internet");
                    Toast.makeText(context, "Please check your Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private boolean isFieldsEmpty()
    {
        // Returns true if any check fails, and shows a single toast. The message is built by
        // prefixing field names in check order, so an empty name and description give "Description
        // Name field should not be empty!". An invalid email replaces the text built up to that
        // point.
        boolean flag = false;
        String msg = "field should not be empty!";
        if (et_name.getText().toString().trim().equals(""))
        {
            msg = "Name " + msg;
            flag = true;
        }
        if (et_email.getText().toString().trim().equals(""))
        {
            msg = "Email " + msg;
            flag = true;
        }
        if (!Utils.isValidEmail(et_email.getText().toString().trim()))
        {
            msg = context.getResources().getString(R.string.msg_invalid_email);
            flag = true;
        }

        if (et_description.getText().toString().trim().equals(""))
        {
            msg = "Description " + msg;
            flag = true;
        }
        if (TextUtils.isEmpty(captureType))
        {
            msg = "Subject " + msg;
            flag = true;
        }
        if (flag)
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

        return flag;
    }

    public String getMapKeyByIndex(LinkedHashMap<String, String> hashMap, int index)
    {
        // The keys are copied into a new list on every call. An index outside 0 to size minus 1
        // throws IndexOutOfBoundsException.
        return new ArrayList<>(hashMap.keySet()).get(index);
    }

    public String getMapValueByIndex(LinkedHashMap<String, String> hashMap, int index)
    {
        return new ArrayList<>(hashMap.values()).get(index);
    }

    private void hideList(final View view)
    {
        // Moves the view's top to the screen bottom over 300 ms and only then makes it INVISIBLE,
        // so it still takes taps during the slide.
        view.animate()
                .y(rootHeight)
                .setDuration(300)
                .withEndAction(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.setVisibility(View.INVISIBLE);
                    }
                }).start();
    }

    private void showList(View view)
    {
        view.setVisibility(View.VISIBLE);
        // The list is INVISIBLE rather than GONE, so it keeps its laid-out height, and subtracting
        // that height seats its bottom at rootHeight.
        view.animate().y(rootHeight - view.getHeight()).setDuration(300).start();
    }

    public void hideKeyboard()
    {
        // Without a focused view there is no window token to pass, so nothing is done.
        if (getCurrentFocus() != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(HelpSupportActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * An inner class, so getView can use the activity's layout inflater and index helpers. It
     * keeps its own reference to the map it was given.
     */
    public class ListSubjectAdapter extends BaseAdapter
    {
        public LinkedHashMap<String, String> list;
        public Context context;

        public ListSubjectAdapter(LinkedHashMap<String, String> list, Context context)
        {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Items are the display labels, and the item listener reads keys separately.
            return getMapValueByIndex(list, position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {

            // A new row is inflated on every call and the recycled view argument is ignored.
            View v = getLayoutInflater().inflate(R.layout.item_subject_list, null, false);
            TextView tv_subject = v.findViewById(R.id.tv_item_subject);
            tv_subject.setText(getMapValueByIndex(list, position));
            return v;
        }
    }

}
