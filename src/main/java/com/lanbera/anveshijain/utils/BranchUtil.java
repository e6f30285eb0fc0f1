/*
 * Wraps the Branch SDK for the app: it sets up Branch, reads the parameters of a Branch link that
 * opened the app, creates short links and sends them to share targets, and logs standard Branch
 * events. Each link is built from LinkProperties control parameters plus a BranchUniversalObject.
 * Because generateShortUrl returns asynchronously, its callback then reports the url, starts a
 * share intent chosen by a handle string, or copies the url to the clipboard. The keys written
 * into links (deeplink, content_id, video_name, video_url, thumbnail_url) are the keys initSession
 * reads back, storing them in shared preferences or in static fields of Appconstants. One shared
 * instance is exposed through getInstance, and the class keeps no mutable fields of its own.
 */
package com.lanbera.anveshijain.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.lanbera.anveshijain.R;
import com.lanbera.anveshijain.commonclasses.Appconstants;
import com.lanbera.anveshijain.commonclasses.PPSharedPreference;
import com.lanbera.anveshijain.interfaces.OnDeepLinkedGenerated;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;

import org.json.JSONObject;

/**
 * Apart from constants this class holds no state; every method builds its Branch objects fresh on
 * each call, so calls do not affect each other through this class.
 */
public class BranchUtil {
    public static final String TAG = "BranchUtil";

    /**
     * Share-target handles compared in the switch statements of the share methods; they must stay
     * compile-time constants to serve as case labels, and a handle matching none of them makes the
     * share callback do nothing once the link exists.
     */
    public static final String SHARE_WITH_FACEBOOK = "facebook";
    public static final String SHARE_WITH_WHATSAPP = "whatsapp";
    public static final String SHARE_WITH_EMAIL = "email";
    public static final String SHARE_WITH_SMS = "sms";
    public static final String SHARE_WITH_TWITTER = "twitter";
    public static final String COPY_REFERRAL_LINK = "copy_link";
    public static final String SHARE_WITH_INSTAGRAM ="instagram";
    public static final  String SYSTEM_SHARE="system_share";


    /**
     * Created eagerly; getInstance returns this same object on every call, and the static
     * readValue needs an instance to reach the private getValue.
     */
    public static final BranchUtil ourInstance = new BranchUtil();

    public static BranchUtil getInstance() {
        return ourInstance;
    }

    /**
     * Result channel for generateReferralLink: per request exactly one of these is called, from
     * inside the generateShortUrl callback.
     */
    public interface Callback {
        void onLinkCreated(String linkCreated);
        void error();
    }

    /**
     * Creates a short link whose deeplink and content_id control parameters are the keys
     * initSession reads when the link is later opened; header and messageToShare become the link's
     * title and description. Nothing is returned directly: the url arrives later through
     * callback.onLinkCreated, and on failure callback.error runs first, then a toast is shown on
     * the given activity.
     */
    public void generateReferralLink(Activity context, String deeplink, String field_id, String header, String messageToShare, Callback callback){
        // Control parameters are key-value pairs stored with the link and handed back in the
        // session params when someone opens it.
        LinkProperties linkProperties=new LinkProperties()
                .addControlParameter("deeplink",deeplink)
                .addControlParameter("content_id",field_id);
        BranchUniversalObject branchUniversalObject=new BranchUniversalObject();
        branchUniversalObject.setTitle(header);
        branchUniversalObject.setContentDescription(messageToShare);

        // The application context is used for generation, while the activity itself is kept for
        // the toast in the failure branch.
        branchUniversalObject.generateShortUrl(context.getApplicationContext(), linkProperties, (url, error) -> {
            if (error == null) {
                //after generating the link
                callback.onLinkCreated(url);
            } else {
                callback.error();
                Toast.makeText(context, context.getResources().getString(R.string.txt_something_wrong), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Sets up Branch's automatic instance; login and logout call Branch.getInstance, which depends
     * on the instance created here, so this has to run before them.
     */
    public void init(Context context){
        // Branch object initialization
        Branch.getAutoInstance(context);
    }

    /**
     * Starts a Branch session for the activity, passing the URI of the intent that launched it so
     * the session can resolve a clicked link. The callback sorts the link by its deeplink value:
     * referral stores the referrer, greetings fills the shoutout fields, and any other value,
     * empty included, becomes the pending deep link and content id.
     */
    public void initSession(Activity context){
        Branch.sessionBuilder(context).withCallback((referringParams, error) -> {
            if (error == null) {
                String link = referringParams.toString();
                // params are the deep linked params associated with the link that the user clicked before showing up
                try {
                    // Params without +clicked_branch_link, or with it false, leave every stored
                    // value untouched; getBoolean throws if the value cannot be read as a boolean,
                    // and that lands in the catch below.
                    if (referringParams.has("+clicked_branch_link") && referringParams.getBoolean("+clicked_branch_link")) {
                        // readValue turns a missing key into an empty string, so deepLink is
                        // non-null here, and a link without a deeplink key goes to the final else
                        // with DeepLink set to empty.
                        String deepLink = readValue(this, referringParams, "deeplink");
                        String content_id = readValue(this, referringParams, "content_id");
                        // Example: deeplink referral with content_id 42 stores referrer_id 42 in
                        // preferences and leaves the Appconstants fields as they were.
                        if(deepLink.equals("referral")) {
                            SharedPreferences.Editor editor = PPSharedPreference.getInstance().getSharedPreferences().edit();
                            editor.putString("referrer_id", content_id);
                            // apply writes to disk in the background and reports no failure, while
                            // the in-memory preferences hold the new value at once.
                            editor.apply();
                        }else if(deepLink.equals("greetings")){
                            // Greeting links fill the four shoutout fields from the same keys
                            // shareShoutoutVideo writes; Field_Id is not set on this path, so any
                            // earlier value stays.
                            Appconstants.DeepLink=deepLink;
                            Appconstants.ShoutoutVideoName=readValue(this, referringParams, "video_name");
                            Appconstants.ShoutoutVideoUrl=readValue(this, referringParams, "video_url");
                            Appconstants.ShoutoutThumbnailUrl=readValue(this, referringParams, "thumbnail_url");
                        } else {
                            // Example: deeplink song with content_id 7 sets DeepLink to song and
                            // Field_Id to 7.
                            Appconstants.DeepLink = deepLink;
                            Appconstants.Field_Id = content_id;
                        }
                    }
                } catch (Exception e) {
                    // The failure is only printed; any field assigned before the failing step
                    // keeps its new value.
                    e.printStackTrace();
                }
            } else {
                error.getMessage();
            }
        }).withData(context.getIntent().getData()).init();
    }

    /**
     * Logs a Branch INVITE event carrying one content item whose title is title and whose custom
     * metadata holds referredUsing under the key shown.
     */
    public void logInviteEvent(Context context,String title, String referredUsing){
        BranchUniversalObject buo = new BranchUniversalObject()
                .setTitle(title)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("referrred_using", referredUsing));

        // Each log method builds a new content item per call and sends it with logEvent; nothing
        // is returned or awaited, and the caller gets no result.
        new BranchEvent(BRANCH_STANDARD_EVENT.INVITE)
                .setDescription("Invite a friend")
                .addContentItems(buo)
                .logEvent(context);
    }

    /**
     * Same pattern as the invite event, sent as a LOGIN event with loggedInUsing under
     * logged_in_using.
     */
    public void logLoginEvent(Context context,String title, String loggedInUsing){
        BranchUniversalObject buo = new BranchUniversalObject()
                .setTitle(title)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("logged_in_using", loggedInUsing));

        new BranchEvent(BRANCH_STANDARD_EVENT.LOGIN)
                .setDescription("Logging in")
                .addContentItems(buo)
                .logEvent(context);
    }

    /**
     * Sends a VIEW_ITEM event; field_id and contentType travel only as custom metadata strings,
     * not as the item's own identifier.
     */
    public void logViewContentEvent(Context context,String title, String contentType, String field_id){
        BranchUniversalObject buo = new BranchUniversalObject()
                .setTitle(title)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("content_id", field_id)
                        .addCustomMetadata("content_type", contentType));

        new BranchEvent(BRANCH_STANDARD_EVENT.VIEW_ITEM)
                .setDescription("Content viewed")
                .addContentItems(buo)
                .logEvent(context);

    }

    /**
     * Sends a COMPLETE_REGISTRATION event with registeredUsing as its only custom metadata.
     */
    public void logRegistrationEvent(Context context,String title, String registeredUsing){
        BranchUniversalObject buo = new BranchUniversalObject()
                .setTitle(title)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("registered_using", registeredUsing));

        new BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
                .setDescription("Registration completed")
                .addContentItems(buo)
                .logEvent(context);
    }

    /**
     * Sends a RATE event naming only the rated feature; no rating value is passed in.
     */
    public void logRateEvent(Context context,String title, String ratedFeature){
        BranchUniversalObject buo = new BranchUniversalObject()
                .setTitle(title)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("rated_feature", ratedFeature));
        new BranchEvent(BRANCH_STANDARD_EVENT.RATE)
                .setDescription("Rating given")
                .addContentItems(buo)
                .logEvent(context);
    }

    /**
     * Sends a PURCHASE event in which every value, armsPrice included, is string custom metadata,
     * so this method sets no numeric revenue or currency on the event.
     */
    public void logPurchaseEvent(Context context,String title, String contentId, String contentName, String contentType, String bucketCode, String bucketName, String armsPrice){
        BranchUniversalObject buo = new BranchUniversalObject()
                .setTitle(title)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("content_id", contentId)
                        .addCustomMetadata("content_name", contentName)
                        .addCustomMetadata("content_type", contentType)
                        .addCustomMetadata("bucket_code",bucketCode)
                        .addCustomMetadata("bucket_name",bucketName)
                        .addCustomMetadata("arms_price", armsPrice));
        new BranchEvent(BRANCH_STANDARD_EVENT.PURCHASE)
                .setDescription("Content purchased")
                .addContentItems(buo)
                .logEvent(context);
    }

    /**
     * Sends a SHARE event describing the shared content with the same content and bucket keys used
     * by the purchase event, minus the price.
     */
    public void logShareEvent(Context context,String title, String contentName, String field_id,String bucketCode, String bucketName, String contentType){
        BranchUniversalObject buo = new BranchUniversalObject()
                .setTitle(title)
                .setContentMetadata(new ContentMetadata()
                        .addCustomMetadata("content_name", contentName)
                        .addCustomMetadata("content_id", field_id)
                        .addCustomMetadata("content_type",contentType)
                        .addCustomMetadata("bucket_code",bucketCode)
                        .addCustomMetadata("bucket_name", bucketName));
        new BranchEvent(BRANCH_STANDARD_EVENT.SHARE)
                .setDescription("Content shared")
                .addContentItems(buo)
                .logEvent(context);
    }

    /**
     * Sets user as the Branch identity, so later events and links are tied to that id until logout
     * is called.
     */
    public void login(String user){
        Branch.getInstance().setIdentity(user);
    }

    /**
     * Clears the identity that login set.
     */
    public void logout(){
        Branch.getInstance().logout();
    }


    /**
     * Creates a short link with deeplink and content_id control parameters and shares it on the
     * target named by handle once generation finishes. The shared text is the fixed title, a
     * newline and the url, while SYSTEM_SHARE and COPY_REFERRAL_LINK use the bare url. handle must
     * be non-null, since a switch on a null String throws NullPointerException inside the
     * callback.
     */
    public void shareBranchLink(Context context, String deeplink, String field_id, String handle) {

        // The share intents are later started from this context; starting an activity from a
        // non-Activity context without FLAG_ACTIVITY_NEW_TASK throws, so such a context stops here
        // with a toast and no link is created.
        if(!(context instanceof Activity)){
            Toast.makeText(context,"Something went wrong",Toast.LENGTH_LONG).show();
            return;
        }

        LinkProperties linkProperties=new LinkProperties()
                .addControlParameter("deeplink",deeplink)
                .addControlParameter("content_id",field_id);

        BranchUniversalObject branchUniversalObject=new BranchUniversalObject();
        branchUniversalObject.setTitle("The Sample Artist Official App.");

        // The lambda runs after generation completes, so this method has already returned before
        // any share screen appears.
        branchUniversalObject.generateShortUrl(context.getApplicationContext(), linkProperties, (url, error) -> {
            if (error == null) {
                // Example: for a generated url U the text is the title, a line break, then U.
                String message="The Sample Artist Official App."+"\n"+url;
                switch (handle){
                    // Setting the package targets one app only; when it is not installed
                    // startActivity throws ActivityNotFoundException and the toast asks for the
                    // install, and the second catch shows the same toast for any other failure.
                    case SHARE_WITH_WHATSAPP:
                        Intent shareIntent2 = new Intent();
                        shareIntent2.setAction(Intent.ACTION_SEND);
                        shareIntent2.putExtra(Intent.EXTRA_SUBJECT, "The Sample Artist Official App.");
                        shareIntent2.putExtra(Intent.EXTRA_TEXT, message);
                        shareIntent2.setType("text/plain");
                        shareIntent2.setPackage("com.whatsapp");
                        try {
                            context.startActivity(shareIntent2);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                        break;
                    // Sends just the url, without the title line, to whatever app the user picks
                    // among those accepting text/plain.
                    case SYSTEM_SHARE:
                        try {
                            Intent shareIntent5a = new Intent();
                            shareIntent5a.setAction(Intent.ACTION_SEND);
                            shareIntent5a.putExtra(Intent.EXTRA_SUBJECT, "The Sample Artist Official App.");
                            shareIntent5a.putExtra(Intent.EXTRA_TEXT, url);
                            shareIntent5a.setType("text/plain");
                            context.startActivity(shareIntent5a);
                        }catch (Exception e){
                            Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                    // Utils.getShareIntent builds the intent for the named package; when it
                    // returns null nothing is started and this case shows no message.
                    case SHARE_WITH_FACEBOOK:
                        Intent shareIntent1 = Utils.getShareIntent(context.getApplicationContext(), "com.facebook.katana", "The Sample Artist Official App.", message);
                        if (shareIntent1 != null) {
                            try {
                                context.startActivity(shareIntent1);
                            } catch (Exception e) {
                                String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                                Toast.makeText(context.getApplicationContext(), "Please install facebook app", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // Same flow as the SHARE_WITH_FACEBOOK case with a different package.
                    case SHARE_WITH_TWITTER:
                        Intent shareIntent5=Utils.getShareIntent(context.getApplicationContext(),"com.twitter.android","The Sample Artist Official App.",message);
                        if (shareIntent5!= null) {
                            try {
                                context.startActivity(shareIntent5);
                            } catch (Exception e) {
                                String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                                Toast.makeText(context.getApplicationContext(), "Please install Twitter app", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // No package or sms URI is set, so this text intent is offered to any app that
                    // accepts text/plain, not only to messaging apps.
                    case SHARE_WITH_SMS:
                        Intent smsIntent = new Intent();
                        smsIntent.setAction(Intent.ACTION_SEND);
                        smsIntent.putExtra(Intent.EXTRA_SUBJECT, "The Sample Artist Official App.");
                        smsIntent.putExtra(Intent.EXTRA_TEXT, message);
                        smsIntent.setType("text/plain");
                        try {
                            context.startActivity(smsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // ACTION_SENDTO with a bare mailto: URI limits matches to apps that handle
                    // mail addresses; the chooser lets the user pick one, and any failure to start
                    // it shows the toast.
                    case SHARE_WITH_EMAIL:
                        final Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "The Sample Artist Official App.");
                        intent.putExtra(Intent.EXTRA_TEXT, message);

                        try {
                            context.startActivity(Intent.createChooser(intent, "Choose Email app"));
                        } catch (Exception e) {
                            String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                            Toast.makeText(context.getApplicationContext(), "No Email apps found", Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Copies only the url; the return below leaves the callback, not
                    // shareBranchLink, which has already returned by then.
                    case COPY_REFERRAL_LINK:
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", url);
                        // getSystemService can return null; the clip is built first but used only
                        // when a manager exists.
                        if (clipboard == null) {
                            Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                // Generation failed: only a toast is shown, no share is tried and the caller is
                // not told.
                Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates a link with bucket_code and content_id but no deeplink key, so when opened,
     * initSession reads an empty deeplink and stores it together with content_id in Appconstants.
     * The item also carries a description and image url for the preview, and sharing follows the
     * same handle switch as the first overload with an added SHARE_WITH_INSTAGRAM case.
     */
    public void shareBranchLink(Context context, String bucketCode, String field_id, String descriptionofverticals, String content_img_url, String handle) {

        if(!(context instanceof Activity)){
            Toast.makeText(context,"Something went wrong",Toast.LENGTH_LONG).show();
            return;
        }

        // Only these two keys travel with the link; descriptionofverticals and content_img_url
        // reach only the preview data.
        LinkProperties linkProperties=new LinkProperties()
                .addControlParameter("bucket_code",bucketCode)
                .addControlParameter("content_id",field_id);

        BranchUniversalObject branchUniversalObject=new BranchUniversalObject();
        branchUniversalObject.setTitle("Sample Artist Official App.");
        branchUniversalObject.setContentDescription(descriptionofverticals);
        branchUniversalObject.setContentImageUrl(content_img_url);

        branchUniversalObject.generateShortUrl(context.getApplicationContext(), linkProperties, (url, error) -> {
            if (error == null) {
                // The title differs from the first overload's, but the shape is the same: title,
                // newline, url.
                String message="Sample Artist Official App."+"\n"+url;
               // SHARE_WITH_INSTAGRAM is handled only in this overload; the other share methods
               // ignore it.
               switch (handle){
                   case SHARE_WITH_INSTAGRAM:
                       // A null intent from Utils.getShareIntent means nothing is started and no
                       // message is shown.
                       Intent shareIntent = Utils.getShareIntent(context.getApplicationContext(), "com.instagram.android", "Sample Artist Official App.", message);
                       if (shareIntent != null) {
                           try {
                               context.startActivity(shareIntent);
                           } catch (Exception e) {
                               String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                               Toast.makeText(context.getApplicationContext(), "Please install Instagram app", Toast.LENGTH_SHORT).show();
                           }
                       }
                   break;
                   case SHARE_WITH_FACEBOOK:
                       Intent shareIntent1 = Utils.getShareIntent(context.getApplicationContext(), "com.facebook.katana", "Sample Artist Official App.", message);
                       if (shareIntent1 != null) {
                           try {
                               context.startActivity(shareIntent1);
                           } catch (Exception e) {
                               String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                               Toast.makeText(context.getApplicationContext(), "Please install facebook app", Toast.LENGTH_SHORT).show();
                           }
                       }
                       break;
                   case SHARE_WITH_WHATSAPP:
                       Intent shareIntent2 = new Intent();
                       shareIntent2.setAction(Intent.ACTION_SEND);
                       shareIntent2.putExtra(Intent.EXTRA_SUBJECT, "Sample Artist Official App.");
                       shareIntent2.putExtra(Intent.EXTRA_TEXT, message);
                       shareIntent2.setType("text/plain");
                       shareIntent2.setPackage("com.whatsapp");
                       try {
                           context.startActivity(shareIntent2);
                       } catch (ActivityNotFoundException ex) {
                           Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                           ex.printStackTrace();
                       } catch (Exception ex) {
                           Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                           ex.printStackTrace();
                       }
                       break;
                   case SHARE_WITH_EMAIL:
                       final Intent intent = new Intent(Intent.ACTION_SENDTO);
                       intent.setData(Uri.parse("mailto:"));
                       intent.putExtra(Intent.EXTRA_SUBJECT, "Sample Artist Official App.");
                       intent.putExtra(Intent.EXTRA_TEXT, message);

                       try {
                           context.startActivity(Intent.createChooser(intent, "Choose Email app"));
                       } catch (Exception e) {
                           String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                           Toast.makeText(context.getApplicationContext(), "No Email apps found", Toast.LENGTH_LONG).show();
                       }
                       break;
                   case SHARE_WITH_SMS:
                       Intent smsIntent = new Intent();
                       smsIntent.setAction(Intent.ACTION_SEND);
                       smsIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample Artist Official App.");
                       smsIntent.putExtra(Intent.EXTRA_TEXT, message);
                       smsIntent.setType("text/plain");
                       try {
                           context.startActivity(smsIntent);
                       } catch (Exception e) {
                           e.printStackTrace();
                           Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                       }
                       break;
                   case SHARE_WITH_TWITTER:
                       Intent shareIntent5=Utils.getShareIntent(context.getApplicationContext(),"com.twitter.android","Sample Artist Official App.",message);
                       if (shareIntent5!= null) {
                           try {
                               context.startActivity(shareIntent5);
                           } catch (Exception e) {
                               String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                               Toast.makeText(context.getApplicationContext(), "Please install Twitter app", Toast.LENGTH_SHORT).show();
                           }
                       }
                       break;
                   // As in the first overload, the url alone is copied and the return leaves only
                   // the callback.
                   case COPY_REFERRAL_LINK:
                       ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                       ClipData clip = ClipData.newPlainText("label", url);
                       if (clipboard == null) {
                           Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                           return;
                       }
                       clipboard.setPrimaryClip(clip);
                       Toast.makeText(context, context.getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                       break;
                   // Shares the bare url rather than the titled message, matching the first
                   // overload.
                   case SYSTEM_SHARE:
                       try {
                           Intent shareIntent5a = new Intent();
                           shareIntent5a.setAction(Intent.ACTION_SEND);
                           shareIntent5a.putExtra(Intent.EXTRA_SUBJECT, "Sample Artist Official App.");
                           shareIntent5a.putExtra(Intent.EXTRA_TEXT, url);
                           shareIntent5a.setType("text/plain");
                           context.startActivity(shareIntent5a);
                       }catch (Exception e){
                           Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                           e.printStackTrace();
                       }
                       break;
               }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Static entry into the private getValue; initSession passes this as branchUtil. Returns the
     * string stored under the key named by value, or an empty string when the key is missing or
     * reading it fails.
     */
    public static String readValue(BranchUtil branchUtil, JSONObject params, String value) {
        return  branchUtil.getValue(params,value);
    }

    /**
     * JSONObject.getString throws when the key is absent, and the catch maps that and any other
     * exception to an empty string, so callers can compare the result without a null check.
     */
    private String getValue(JSONObject json,String value){
        String details="";
        try{
            details=json.getString(value);
        }catch (Exception e){
            details="";
            String message=e.getMessage();
        }
        return details;
    }

    /**
     * Creates a greeting link carrying deeplink, video_url, thumbnail_url and video_name, which
     * initSession reads back into the shoutout fields when deeplink is greetings, then shares it
     * on the target named by shareOn. The preview uses a fixed description and the thumbnail.
     */
    public void shareShoutoutVideo(Context context, String deeplink, String url, String thumbnailUrl, String videoName, String shareOn){

        if(!(context instanceof Activity)){
            Toast.makeText(context,"Something went wrong",Toast.LENGTH_LONG).show();
            return;
        }

        // These keys must match the ones initSession reads on the greetings path; renaming one
        // here leaves that field empty when the link is opened.
        LinkProperties linkProperties=new LinkProperties()
                .addControlParameter("deeplink",deeplink)
                .addControlParameter("video_url",url)
                .addControlParameter("thumbnail_url",thumbnailUrl)
                .addControlParameter("video_name",videoName);

        BranchUniversalObject branchUniversalObject=new BranchUniversalObject();
        branchUniversalObject.setTitle("Sample Artist Official App.");
        branchUniversalObject.setContentDescription("Hi! I received a greeting from Sample Artist! Check it out!");
        // Example: a null or empty thumbnailUrl selects the fixed image, while a non-empty one is
        // used as given; the control parameter above still receives thumbnailUrl unchanged.
        branchUniversalObject.setContentImageUrl(thumbnailUrl == null || thumbnailUrl.isEmpty() ? "https://cdn.example/artistprofile/xsmall-1561452610.jpg": thumbnailUrl);

        // The lambda's url parameter is called url1 because a lambda parameter cannot reuse the
        // name of the url method parameter.
        branchUniversalObject.generateShortUrl(context.getApplicationContext(), linkProperties, (url1, error) -> {
            if (error == null) {
                String message="Sample Artist Official App."+"\n"+url1;
                // SHARE_WITH_INSTAGRAM and any unknown value match no case here, so nothing
                // happens after the link is created.
                switch (shareOn){
                    case SHARE_WITH_FACEBOOK:
                        Intent shareIntent1 = Utils.getShareIntent(context.getApplicationContext(), "com.facebook.katana", "Sample Artist Official App.", message);
                        if (shareIntent1 != null) {
                            try {
                                context.startActivity(shareIntent1);
                            } catch (Exception e) {
                                String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                                Toast.makeText(context.getApplicationContext(), "Please install facebook app", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case SHARE_WITH_WHATSAPP:
                        Intent shareIntent2 = new Intent();
                        shareIntent2.setAction(Intent.ACTION_SEND);
                        shareIntent2.putExtra(Intent.EXTRA_SUBJECT, "Sample Artist Official App.");
                        shareIntent2.putExtra(Intent.EXTRA_TEXT, message);
                        shareIntent2.setType("text/plain");
                        shareIntent2.setPackage("com.whatsapp");
                        try {
                            context.startActivity(shareIntent2);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                        break;
                    case SHARE_WITH_EMAIL:
                        final Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Sample Artist Official App.");
                        intent.putExtra(Intent.EXTRA_TEXT, message);

                        try {
                            context.startActivity(Intent.createChooser(intent, "Choose Email app"));
                        } catch (Exception e) {
                            String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                            Toast.makeText(context.getApplicationContext(), "No Email apps found", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case SHARE_WITH_SMS:
                        Intent smsIntent = new Intent();
                        smsIntent.setAction(Intent.ACTION_SEND);
                        smsIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample Artist Official App.");
                        smsIntent.putExtra(Intent.EXTRA_TEXT, message);
                        smsIntent.setType("text/plain");
                        try {
                            context.startActivity(smsIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case SHARE_WITH_TWITTER:
                        Intent shareIntent5=Utils.getShareIntent(context.getApplicationContext(),"com.twitter.android","Sample Artist Official App.",message);
                        if (shareIntent5!= null) {
                            try {
                                context.startActivity(shareIntent5);
                            } catch (Exception e) {
                                String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                                Toast.makeText(context.getApplicationContext(), "Please install Twitter app", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case COPY_REFERRAL_LINK:
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", url1);
                        if (clipboard == null) {
                            Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        break;
                    case SYSTEM_SHARE:
                        try {
                            Intent shareIntent5a = new Intent();
                            shareIntent5a.setAction(Intent.ACTION_SEND);
                            shareIntent5a.putExtra(Intent.EXTRA_SUBJECT, "Sample Artist Official App.");
                            shareIntent5a.putExtra(Intent.EXTRA_TEXT, url1);
                            shareIntent5a.setType("text/plain");
                            context.startActivity(shareIntent5a);
                        }catch (Exception e){
                            Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Takes an Activity directly, so no instance check is needed, and reports generation success
     * or failure through listener before sharing. The link carries deeplink and content_id plus
     * the given title, description and image.
     */
    public void shareBranchLink(Activity context,String deeplink, String field_id, String header, String messageToShare,String content_img_url, OnDeepLinkedGenerated listener, String shareOn) {
        LinkProperties linkProperties=new LinkProperties()
                .addControlParameter("deeplink",deeplink)
                .addControlParameter("content_id",field_id);

        BranchUniversalObject branchUniversalObject=new BranchUniversalObject();
        branchUniversalObject.setTitle(header);
        branchUniversalObject.setContentDescription(messageToShare);
        branchUniversalObject.setContentImageUrl(content_img_url);

        branchUniversalObject.generateShortUrl(context.getApplicationContext(), linkProperties, (url, error) -> {
            // The listener gets true before the share starts, so it is told true even if the
            // chosen app then fails to open; on failure it gets false and a toast follows.
            if (error == null) {
                //Generate short url and share
                listener.onDeepLinkedGenerated(true);
                // Only referral links carry a subject and message; other links are shared empty
                String message = deeplink.equals("referral") ? messageToShare + "\n" + url : "";
                // Example: deeplink referral with messageToShare Join and url U gives text Join,
                // newline, U and subject header; any other deeplink gives two empty strings, while
                // COPY_REFERRAL_LINK still copies url.
                String subject = deeplink.equals("referral")? header : "";
                switch (shareOn){
                    case SHARE_WITH_FACEBOOK:
                        Intent shareIntent = Utils.getShareIntent(context.getApplicationContext(), "com.facebook.katana", subject, message);
                        if (shareIntent != null) {
                            try {
                                context.startActivity(shareIntent);
                            } catch (Exception e) {
                                String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                                Toast.makeText(context.getApplicationContext(), "Please install facebook app", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            // Unlike the other overloads, a null intent from Utils.getShareIntent
                            // here also shows the install toast.
                            Toast.makeText(context.getApplicationContext(), "Please install facebook app", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case SHARE_WITH_WHATSAPP:
                        Intent shareIntent2 = new Intent();
                        shareIntent2.setAction(Intent.ACTION_SEND);
                        shareIntent2.putExtra(Intent.EXTRA_SUBJECT, subject);
                        shareIntent2.putExtra(Intent.EXTRA_TEXT, message);
                        shareIntent2.setType("text/plain");
                        shareIntent2.setPackage("com.whatsapp");
                        try {
                            context.startActivity(shareIntent2);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        } catch (Exception ex) {
                            Toast.makeText(context, "Please install WhatsApp", Toast.LENGTH_SHORT).show();
                            ex.printStackTrace();
                        }
                        break;
                    case SHARE_WITH_EMAIL:
                        final Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, message);

                        try {
                            context.startActivity(Intent.createChooser(intent, "Choose Email app"));
                        } catch (Exception e) {
                            String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                            Toast.makeText(context.getApplicationContext(), "No Email apps found", Toast.LENGTH_LONG).show();
                        }
                        break;
                    // Opens an sms: URI with ACTION_VIEW and puts the text in the sms_body extra,
                    // unlike the ACTION_SEND intent the other methods use for SMS.
                    case SHARE_WITH_SMS:
                        try {
                            final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            smsIntent.setData(Uri.parse("sms:"));
                            smsIntent.putExtra("sms_body", message);
                            context.startActivity(smsIntent);
                        }catch (Exception e){
                            e.printStackTrace();
                            Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case SHARE_WITH_TWITTER:
                        Intent shareIntent5=Utils.getShareIntent(context.getApplicationContext(),"com.twitter.android",subject,message);
                        if (shareIntent5!= null) {
                            try {
                                context.startActivity(shareIntent5);
                            } catch (Exception e) {
                                String TAG = "shareBranchLink: " + e.getLocalizedMessage();
                                Toast.makeText(context.getApplicationContext(), "Please install Twitter application", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(context.getApplicationContext(), "Please install Twitter application", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Copies url rather than message, so the copied value is the same for every
                    // deeplink.
                    case COPY_REFERRAL_LINK:
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", url);
                        if (clipboard == null) {
                            Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, context.getString(R.string.str_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                        break;
                    // Here the system share sends subject and message instead of the bare url, so
                    // for a non-referral link the shared text is empty.
                    case SYSTEM_SHARE:
                        try {
                            Intent shareIntent5a = new Intent();
                            shareIntent5a.setAction(Intent.ACTION_SEND);
                            shareIntent5a.putExtra(Intent.EXTRA_SUBJECT, subject);
                            shareIntent5a.putExtra(Intent.EXTRA_TEXT, message);
                            shareIntent5a.setType("text/plain");
                            context.startActivity(shareIntent5a);
                        }catch (Exception e){
                            Toast.makeText(context,context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                        break;
                }
            } else {
                //In case of error
                listener.onDeepLinkedGenerated(false);
                Toast.makeText(context, context.getResources().getString(R.string.str_something_wrong), Toast.LENGTH_SHORT).show();
            }
        });

    }
}
