/*
 * Shows a web page passed in by intent inside a WebView, with a header title, a back arrow, an
 * options popup and an optional accept/decline bar. onCreate reads the title, URL and stored auth
 * token, and initviews wires the WebView before the URL loads. The WebViewClient keeps ordinary
 * links inside the WebView, hands tel: and mailto: links to other apps, and toggles the loader.
 * When a finished page URL carries the recharge success marker, callUpdateCoins refreshes the
 * wallet balance and closes the screen.
 */
package com.lanbera.anveshijain.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.commonclasses.SingletonUserInfo;
import com.lanbera.anveshijain.models.coinpackages.Coins;
import com.lanbera.anveshijain.retrofit.PostApiClient;
import com.lanbera.anveshijain.retrofit.RestCallBack;
import com.lanbera.anveshijain.utils.Utils;
import com.lanbera.anveshijain.widget.progressbar.CustomProgressBar;
import com.razrcorp.customui.blinkprogress.BlinkingLoader;

import java.util.List;

import retrofit2.Response;

/**
 * This screen is to show the web link hit by with the webview
 */
public class WebLinkActivity extends Activity implements View.OnClickListener{

    public Context context;
    public BlinkingLoader dotLoading;
    public ImageView ivBackArrow;
    public WebView mWebview;
    public String webTitle = null;
    public String webUrl;
    public TextView tvHeaderTitle,tvDecline,tvAccept,tvOption;
    public View llTerms;
    public String token;
    public CustomProgressBar customProgressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = WebLinkActivity.this;
        setContentView(R.layout.activity_web_link);
        customProgressBar = new CustomProgressBar(context, "");

        // The token defaults to an empty string when none is stored, and is sent unchanged with
        // the coin refresh call.
        token = PPSharedPreference.getInstance().getSharedPreferences().getString("auth_token", "");

        if (getIntent() != null) {
            webTitle = getIntent().getStringExtra("webTITLE");
            webUrl = getIntent().getStringExtra("webURL");
        }

        // The title is optional; when it is present it also renames the analytics screen, e.g.
        // "Terms" gives "TermsWebView Screen", with no space between the two parts.
        if (webTitle != null && webTitle.length() > 0) {
            tvHeaderTitle = findViewById(R.id.tvHeaderTitle);
            screenName = this.webTitle + "WebView Screen";
            tvHeaderTitle.setText(webTitle);
        }

        // Views are only set up when a URL extra exists, so mWebview stays null otherwise;
        // onBackPressed checks for that.
        if (webUrl != null) {
            initviews();
            if (webUrl.isEmpty()) {
                Toast.makeText(getApplicationContext(), getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
            }
            // initviews must run first, because it creates mWebview and may append the email
            // suffix to webUrl.
            mWebview.loadUrl(webUrl);
        }

    }

    private void initviews() {
        dotLoading = findViewById(R.id.dotLoading);
        ivBackArrow = findViewById(R.id.ivBackArrow);
        llTerms = findViewById(R.id.llTerms);
        tvAccept = findViewById(R.id.tv_accept_btn);
        tvDecline = findViewById(R.id.tv_decline_btn);
        ivBackArrow.setOnClickListener(this);
        mWebview = findViewById(R.id.webView);
        // Clearing cache and history means back navigation starts from this page and no pages are
        // reused from an earlier visit.
        mWebview.clearCache(true);
        mWebview.clearHistory();
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        mWebview.getSettings().setLoadWithOverviewMode(true);
        mWebview.getSettings().setUseWideViewPort(true);

        tvOption = findViewById(R.id.tv_three_dot_option);
        tvOption.setOnClickListener(this);
        // Force links and redirects to open in the WebView instead of in a browser
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // The loader is shown on every resource load, and only while the field still holds
                // a view.
                if (dotLoading != null) {
                    dotLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a finished page whose URL contains this marker refreshes coins, and that
                // call ends the activity.
                if (url.contains("apm_recharge_status=success")) {
                    callUpdateCoins();
                }
                try {
                    // The loader is looked up afresh, hidden, and the field is left null, so later
                    // onLoadResource calls skip showing it.
                    dotLoading = null;
                    dotLoading = findViewById(R.id.dotLoading);
                    dotLoading.setVisibility(View.GONE);
                    dotLoading = null;
                } catch (Exception e) {
                    dotLoading = null;
                    dotLoading = findViewById(R.id.dotLoading);
                    dotLoading.setVisibility(View.GONE);
                    dotLoading = null;
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    dotLoading.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call; the reload then redraws the current page.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    WebLinkActivity.this.startActivity(intent);
                    view.reload();
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Only the To part of the mailto link is passed, as a one-element recipient
                    // array.
                    String[] recipients = new String[]{MailTo.parse(url).getTo()};
                    intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                    intent.setType("text/plain");
                    final PackageManager pm = context.getPackageManager();
                    final List<ResolveInfo> matches = pm.queryIntentActivities(intent, 0);
                    // Prefer a Gmail app when one is installed
                    ResolveInfo best = null;
                    // Each match is checked, so the last matching app wins when several qualify.
                    for (final ResolveInfo info : matches)
                        if (info.activityInfo.packageName.endsWith(".gm") ||
                                info.activityInfo.name.toLowerCase().contains("gmail"))
                            best = info;
                    if (best != null)
                        intent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                    WebLinkActivity.this.startActivity(intent);
                    view.reload();
                    return true;
                }

                // Any other URL loads in the same WebView; returning true stops the system from
                // also handling it.
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }
        });

        tvAccept.setOnClickListener(this);
        tvDecline.setOnClickListener(this);
        // The accept/decline bar is only shown when the caller sets the isFromShoutout extra;
        // otherwise it keeps its layout visibility.
        if(getIntent()!=null && getIntent().getBooleanExtra("isFromShoutout",false))
            llTerms.setVisibility(View.VISIBLE);

        // For URLs containing this host, a non-empty user email is appended as a path segment,
        // giving webUrl ending in "/email=" followed by the email. Since onCreate loads webUrl
        // afterwards, the loaded page and the copy/open menu actions all use the extended URL.
        if(webUrl.contains("recharge.vendor.example")){
            final String email = SingletonUserInfo.getInstance().getUserDetails().email;
            if(!TextUtils.isEmpty(email))
                webUrl = webUrl +"/"+"email="+email;

        }
    }

    /**
     * Fetches the latest coin data and stores it as the wallet balance, then finishes the activity
     * whatever the outcome.
     */
    private void callUpdateCoins() {
        customProgressBar.showProgressBar();
        // The second argument is a fixed string literal sent with every request.
        PostApiClient.get().getCoinsXp(token, "3.0.9").enqueue(new RestCallBack<Coins>() {
            @Override
            public void onResponseFailure(int errorCode, String message) {
                customProgressBar.cancel();
                finish();
            }

            @Override
            public void onResponseSuccess(Response<Coins> response) {
                customProgressBar.cancel();
                if (response.body() != null) {
                    // The balance is only updated when the status code is 200 and coins are
                    // present; any other status code finishes silently without a toast.
                    if (response.body().status_code == 200) {
                        if (response.body().data != null && response.body().data.coins != null) {
                            SingletonUserInfo.getInstance().setUpWalletBalance(response.body().data.coins);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Go back in the WebView history if there is any
        if (mWebview != null && mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBackArrow:
                onBackPressed();
                break;
            // Accept and decline both return RESULT_OK, so callers must read the isAccepted extra
            // to tell them apart.
            case R.id.tv_accept_btn:
                Intent intent = new Intent();
                intent.putExtra("isAccepted",true);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.tv_decline_btn:
                Intent intent1 = new Intent();
                intent1.putExtra("isAccepted",false);
                setResult(RESULT_OK,intent1);
                finish();
                break;

            case R.id.tv_three_dot_option:

                //creating a popup menu
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.PopupMenu);
                PopupMenu popup = new PopupMenu(ctw, tvOption);
                //inflating menu from xml resource
                popup.inflate(R.menu.open_options_menu);
                //adding click listener
                popup.setOnMenuItemClickListener(item -> {
                  switch (item.getItemId()) {
                      case R.id.menu_open_browser:
                          //handle open browser
                          if(webUrl != null && webUrl.length() > 0) {
                              // Opens the current webUrl, including any appended email suffix, in
                              // another app that handles ACTION_VIEW.
                              Intent intentURL = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                              startActivity(intentURL);
                          } else {
                              Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
                          }
                          break;
                      case R.id.menu_copy_link:
                          //handle copy link
                          try {
                              if(webUrl != null && webUrl.length() > 0) {
                                  ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                  ClipData clip = ClipData.newPlainText("text", webUrl);
                                  clipboard.setPrimaryClip(clip);

                                  Toast.makeText(context, "Link Copied!", Toast.LENGTH_SHORT).show();
                              } else{
                                  Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
                              }
                          }  catch (Exception e) {
                              Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
                              e.printStackTrace();
                          }
                  }
                  // Returning false reports the menu click as unhandled; both actions have already
                  // run by then.
                  return false;
                });

                //displaying the popup
                popup.show();
                break;
        }
    }

    /**
     * This default name stays in use unless onCreate receives a title, and it is reported to
     * analytics on each resume.
     */
    public String screenName = "Social Web Link Screen";
    @Override
    public void onResume() {
        super.onResume();
        Utils.setFirebaseAndGA(screenName);
    }

}
