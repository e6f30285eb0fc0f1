/*
 * Declares the backend's endpoints for Retrofit, which builds an implementation of this interface
 * at run time. Each method only describes a request and returns a Call, which does nothing until
 * the caller runs execute or enqueue, for example with a RestCallBack that splits success from
 * failure. Endpoints are grouped by feature: artist setup, bucket contents, comments and likes,
 * live events, the customer account, coins, greetings and calls, wardrobe, direct line, and help.
 * Lists are paged through page, often with per_page. Calls made on the customer's behalf take the
 * token, while public reads identify the artist and platform instead.
 */
package com.lanbera.anveshijain.retrofit;

import com.lanbera.anveshijain.adapter.AskPojo;
import com.lanbera.anveshijain.models.Comment;
import com.lanbera.anveshijain.models.GetLikes;
import com.lanbera.anveshijain.models.GreetingsList;
import com.lanbera.anveshijain.models.GreetingsQuota;
import com.lanbera.anveshijain.models.HelpSupport.CaptureConfigData;
import com.lanbera.anveshijain.models.HelpSupport.HelpSupport;
import com.lanbera.anveshijain.models.HomeModel;
import com.lanbera.anveshijain.models.HomePageResponse;
import com.lanbera.anveshijain.models.Likes;
import com.lanbera.anveshijain.models.Login;
import com.lanbera.anveshijain.models.MenuBucket;
import com.lanbera.anveshijain.models.MenuBucket2;
import com.lanbera.anveshijain.models.MobileVerify;
import com.lanbera.anveshijain.models.Notification;
import com.lanbera.anveshijain.models.PrivateCallListModel;
import com.lanbera.anveshijain.models.PurchaseContentHistory;
import com.lanbera.anveshijain.models.PurchaseRewardHistory;
import com.lanbera.anveshijain.models.RequestGreeting;
import com.lanbera.anveshijain.models.RequestPrivateCallModel;
import com.lanbera.anveshijain.models.ResponseBean;
import com.lanbera.anveshijain.models.TopFanBean;
import com.lanbera.anveshijain.models.WardrobeResponse;
import com.lanbera.anveshijain.models.agoramodel.AgoraMain;
import com.lanbera.anveshijain.models.coinpackages.Coins;
import com.lanbera.anveshijain.models.coinpackages.CoinsAllPackages;
import com.lanbera.anveshijain.models.coinpackages.InAppOrderStatus;
import com.lanbera.anveshijain.models.gamezop.GamesResponse;
import com.lanbera.anveshijain.models.gifts.GiftsAllPackages;
import com.lanbera.anveshijain.models.ledger.Ledger;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The app's REST backend. Paths are relative to the clients' base URLs (".../api/1.0/"). The
 * customer's token travels in the Authorization header; "v" is the app version. Reads are GET
 * with query parameters; writes POST a JSON body, a form or a multipart body.
 */
public interface API {

    String AUTH = "Authorization";

    // Artist, menu and home

    @GET("artist/config")
    Call<Login> getConfig(@Query("artist_id") String artistId, @Query("platform") String platform,
                          @Query("v") String version);

    /**
     * Like the other artist reads here, this needs no token. The three query values name the
     * artist, the client platform and the app version, and a null value is dropped from the URL
     * rather than sent empty.
     */
    @GET("artist/buckets")
    Call<MenuBucket2> getMenuBuckets(@Query("artist_id") String artistId, @Query("platform") String platform,
                                     @Query("v") String version);

    @GET("artist/top-fans")
    Call<TopFanBean> getFansClassification(@Query("artist_id") String artistId, @Query("platform") String platform,
                                           @Query("v") String version);

    /**
     * page is a primitive int, so it always appears in the URL, while a null age_rating or
     * artist_id is left out.
     */
    @GET("home")
    Call<HomeModel> callHomePageApiV1(@Query("age_rating") String ageRating, @Query("page") int page,
                                      @Query("platform") String platform, @Query("v") String version,
                                      @Query("artist_id") String artistId);

    /**
     * artist_id is placed into the path itself, so it must not be null or Retrofit throws. Every
     * other filter comes from the map, and each entry is sent as a query pair; a null map or a
     * null value in it also throws.
     */
    @GET("artist/{artist_id}/events/upcoming")
    Call<HomePageResponse> upcomingEventsV2(@Path("artist_id") String artistId, @QueryMap Map<String, String> query);

    // Bucket contents

    @GET("bucket/contents")
    Call<MenuBucket> getBucketContents(@Query("artist_id") String artistId, @Query("platform") String platform,
                                       @Query("bucket_id") String bucketId, @Query("page") int page,
                                       @Query("per_page") int perPage, @Query("v") String version);

    /**
     * Takes the same parameters as getBucketContents plus an age_rating filter, at a separate v1
     * path; both decode into MenuBucket.
     */
    @GET("bucket/contents/v1")
    Call<MenuBucket> getBucketContentsV1(@Query("age_rating") String ageRating, @Query("artist_id") String artistId,
                                         @Query("platform") String platform, @Query("bucket_id") String bucketId,
                                         @Query("page") int page, @Query("per_page") int perPage,
                                         @Query("v") String version);

    /**
     * Lists the contents beneath parent_id within bucket_id, paged the same way as
     * getBucketContentsV1.
     */
    @GET("bucket/contents/children")
    Call<MenuBucket> getSecondLevelBucketContentsV1(@Query("age_rating") String ageRating,
                                                    @Query("artist_id") String artistId,
                                                    @Query("platform") String platform,
                                                    @Query("bucket_id") String bucketId,
                                                    @Query("parent_id") String parentId, @Query("page") int page,
                                                    @Query("per_page") int perPage, @Query("v") String version);

    /**
     * active is a primitive boolean, so it is always sent, as true or false.
     */
    @GET("bucket/stories")
    Call<MenuBucket> getStories(@Query("artist_id") String artistId, @Query("platform") String platform,
                                @Query("v") String version, @Query("bucket_id") String bucketId,
                                @Query("active") boolean active);

    @GET("content/detail")
    Call<Notification> getNotificationDetail(@Query("content_id") String contentId, @Query("artist_id") String artistId,
                                             @Query("platform") String platform, @Query("v") String version);

    /**
     * Takes the same four parameters as getNotificationDetail at the v1 path; both decode into a
     * Notification.
     */
    @GET("content/detail/v1")
    Call<Notification> getNotificationDetailV1(@Query("content_id") String contentId,
                                               @Query("artist_id") String artistId,
                                               @Query("platform") String platform, @Query("v") String version);

    /**
     * Sent as a form, not JSON. content_id and option_id go in the body as fields and a null field
     * is skipped, while v stays in the query string.
     */
    @FormUrlEncoded
    @POST("content/poll/vote")
    Call<ResponseBean> submitPollVote(@Header(AUTH) String token, @Field("content_id") String pollContentId,
                                      @Field("option_id") String optionId, @Query("v") String version);

    /**
     * The map becomes the JSON body as it stands, so its keys must be the names the server reads;
     * a null map throws before sending. The reply is decoded as a Notification.
     */
    @POST("content/purchase")
    Call<Notification> purchaseContent(@Header(AUTH) String token, @Body Map<String, String> params);

    @POST("content/report")
    Call<ResponseBean> reportContent(@Header(AUTH) String token, @Body Map<String, String> params);

    // Comments, likes, stickers and gifts

    @GET("content/comments")
    Call<Comment> getCommentsForNode(@Query("artist_id") String artistId, @Query("platform") String platform,
                                     @Query("content_id") String contentId, @Query("page") int page,
                                     @Query("per_page") int perPage, @Query("v") String version);

    /**
     * Posting and reading comments share the content/comments path and differ only by HTTP method;
     * posting adds the token and a JSON body.
     */
    @POST("content/comments")
    Call<ResponseBean> postComment(@Header(AUTH) String token, @Body Map<String, String> params,
                                   @Query("v") String version);

    /**
     * Sticker comments decode into GiftsAllPackages, the same type as the gift list and live
     * gifts, rather than into ResponseBean.
     */
    @POST("content/comments/sticker")
    Call<GiftsAllPackages> postSendGiftComment(@Header(AUTH) String token, @Body Map<String, String> params);

    /**
     * Replies are paged under the parent comment's id, the same way comments are paged under
     * content_id.
     */
    @GET("comment/replies")
    Call<Comment> getReplyForNode(@Query("artist_id") String artistId, @Query("platform") String platform,
                                  @Query("parent_id") String parentId, @Query("page") int page,
                                  @Query("per_page") int perPage, @Query("v") String version);

    /**
     * Writes to the same comment/replies path that getReplyForNode reads, as a POST with a JSON
     * body.
     */
    @POST("comment/replies")
    Call<ResponseBean> replyComment(@Header(AUTH) String token, @Body Map<String, String> params,
                                    @Query("v") String version);

    @POST("comment/replies/sticker")
    Call<GiftsAllPackages> postSendGiftReplyComment(@Header(AUTH) String token, @Body Map<String, String> params,
                                                    @Query("v") String version);

    /**
     * Likes are read and written at the same content/likes path; this read needs no token.
     */
    @GET("content/likes")
    Call<GetLikes> getLikes(@Query("artist_id") String artistId, @Query("platform") String platform,
                            @Query("content_id") String contentId, @Query("page") int page,
                            @Query("per_page") int perPage, @Query("v") String version);

    @POST("content/likes")
    Call<ResponseBean> likeContent(@Header(AUTH) String token, @Body Map<String, String> params);

    /**
     * This is a GET that needs no token; commercial_type and type narrow the list, and a null one
     * is left out.
     */
    @GET("gifts")
    Call<GiftsAllPackages> postGiftData(@Query("artist_id") String artistId, @Query("platform") String platform,
                                        @Query("commercial_type") String commercialType, @Query("type") String type,
                                        @Query("v") String version);

    @POST("stickers/subscribe")
    Call<ResponseBean> purchaseStickers(@Header(AUTH) String token, @Body Map<String, String> params);

    // Live events

    @GET("live/keys")
    Call<AgoraMain> getDynamicLiveKeys(@Header(AUTH) String token, @Query("event_id") String eventId,
                                       @Query("customer_id") String customerId, @Query("artist_id") String artistId,
                                       @Query("platform") String platform, @Query("v") String version);

    /**
     * The live token reads send the customer's token as well as their ids in the query, and decode
     * into the same AgoraMain type as getDynamicLiveKeys.
     */
    @GET("live/rtm-token")
    Call<AgoraMain> getRTMAuthToken(@Header(AUTH) String token, @Query("channel") String channel,
                                    @Query("customer_id") String customerId, @Query("artist_id") String artistId,
                                    @Query("platform") String platform, @Query("v") String version);

    /**
     * The parameter order differs from getRTMAuthToken (uid first, channel last). Retrofit matches
     * values by annotation, so the order only matters to callers passing several positional
     * strings.
     */
    @GET("live/agora-token")
    Call<AgoraMain> getAgoraAuthToken(@Header(AUTH) String token, @Query("uid") String uid,
                                      @Query("artist_id") String artistId, @Query("platform") String platform,
                                      @Query("v") String version, @Query("channel") String channel);

    /**
     * All filters come from the map; a null map throws before any request is made.
     */
    @GET("live/block-status")
    Call<ResponseBean> getUserBlockStatus(@Header(AUTH) String token, @QueryMap Map<String, String> query);

    /**
     * Live gifts decode into GiftsAllPackages like sticker comments do, and pass v as a query
     * value beside the JSON body.
     */
    @POST("live/gifts")
    Call<GiftsAllPackages> postSendGift(@Header(AUTH) String token, @Body Map<String, String> params,
                                        @Query("v") String version);

    /**
     * Event feedback and general feedback differ only in path; both send a JSON map and decode
     * into HomePageResponse.
     */
    @POST("live/feedback")
    Call<HomePageResponse> postEventFeedBack(@Header(AUTH) String token, @Body Map<String, String> params,
                                             @Query("v") String version);

    @POST("feedback")
    Call<HomePageResponse> postGeneralFeedBack(@Header(AUTH) String token, @Body Map<String, String> params,
                                               @Query("v") String version);

    // Customer account

    @POST("customer/login")
    Call<Login> login(@Body Map<String, String> params, @Query("v") String version);

    /**
     * Like login and createNewUser, this takes no Authorization header, only a JSON body and v.
     */
    @POST("customer/login/social")
    Call<Login> socialLogin(@Body Map<String, String> params, @Query("v") String version);

    @POST("customer/register")
    Call<Login> createNewUser(@Body Map<String, String> params, @Query("v") String version);

    /**
     * Sending an OTP takes a token even though login does not; a null token is simply left off the
     * header.
     */
    @POST("customer/otp/send")
    Call<Login> sendOtpToUser(@Header(AUTH) String token, @Body Map<String, String> params);

    /**
     * The verify calls send a MobileVerify object as the JSON body rather than a map, so its
     * fields, as serialized by the client's converter, set the JSON keys.
     */
    @POST("customer/otp/verify")
    Call<Login> verifyMobileOtp(@Header(AUTH) String token, @Body MobileVerify mobileVerify);

    /**
     * Sends the same body as verifyMobileOtp to the otp/login path; both decode into Login.
     */
    @POST("customer/otp/login")
    Call<Login> verifyMobileOtpV2(@Header(AUTH) String token, @Body MobileVerify mobileVerify);

    /**
     * Reading and updating the profile share customer/profile: a GET here, and a multipart POST in
     * the two updateUserV2 overloads.
     */
    @GET("customer/profile")
    Call<Login> getUserProfileV2(@Header(AUTH) String token, @Query("v") String version);

    /**
     * Each text field is its own part, named by its annotation. A null RequestBody or a null photo
     * part is skipped, so fields and the photo can be left out of the request.
     */
    @Multipart
    @POST("customer/profile")
    Call<Login> updateUserV2(@Header(AUTH) String token, @Part("first_name") RequestBody firstName,
                             @Part("last_name") RequestBody lastName, @Part("platform") RequestBody platform,
                             @Part("mobile") RequestBody mobile, @Part("email") RequestBody email,
                             @Part("gender") RequestBody gender, @Part MultipartBody.Part photo,
                             @Query("v") String version);

    /**
     * This overload sends no v. Part names come from the map keys rather than from annotations; a
     * null photo is left out, while a null map throws.
     */
    @Multipart
    @POST("customer/profile")
    Call<Login> updateUserV2(@Header(AUTH) String token, @PartMap Map<String, RequestBody> fields,
                             @Part MultipartBody.Part photo);

    /**
     * Form-encoded like submitPollVote, so the old and new passwords travel as fields in the body
     * rather than in the URL.
     */
    @FormUrlEncoded
    @POST("customer/password")
    Call<ResponseBean> resetPassword(@Header(AUTH) String token, @Field("email") String email,
                                     @Field("old_password") String oldPassword, @Field("password") String newPassword,
                                     @Query("v") String version);

    /**
     * The reply decodes into Likes, not ResponseBean, so callers reading the result need that
     * type.
     */
    @POST("customer/device")
    Call<Likes> updateDeviceToken(@Header(AUTH) String token, @Body Map<String, String> params,
                                  @Query("v") String version);

    @POST("customer/terms")
    Call<ResponseBean> acceptTerms(@Header(AUTH) String token, @Body Map<String, String> params);

    @POST("customer/deactivate")
    Call<ResponseBean> deactivateAccount(@Header(AUTH) String token, @Body Map<String, String> params);

    // Coins

    @GET("customer/coins")
    Call<Coins> getCoinsXp(@Header(AUTH) String token, @Query("v") String version);

    /**
     * Package lists need no token. This one is keyed by artist_id, while the next method is keyed
     * by module_id instead.
     */
    @GET("coins/packages")
    Call<CoinsAllPackages> getCoinsPackage(@Query("artist_id") String artistId, @Query("platform") String platform,
                                           @Query("v") String version);

    @GET("coins/packages/paytm")
    Call<CoinsAllPackages> getPaytmCoinsPackage(@Query("module_id") String moduleId, @Query("platform") String platform,
                                                @Query("v") String version);

    /**
     * The body is a Map<String, Object>, so its values may be numbers, booleans or nested objects.
     * The converter writes each in its own JSON type rather than as a string.
     */
    @POST("coins/purchase")
    Call<InAppOrderStatus> purchaseInAppPackage(@Header(AUTH) String token, @Body Map<String, Object> params,
                                                @Query("v") String version);

    /**
     * Same body type and reply type as purchaseInAppPackage, at its own path.
     */
    @POST("coins/purchase/paytm")
    Call<InAppOrderStatus> purchasePaytmPackage(@Header(AUTH) String token, @Body Map<String, Object> params,
                                                @Query("v") String version);

    /**
     * The three history reads share paging by page and per_page and differ only in path and reply
     * type; this one decodes into Coins.
     */
    @GET("customer/history/coins")
    Call<Coins> getPurchaseHistory(@Header(AUTH) String token, @Query("page") int page,
                                   @Query("per_page") int perPage, @Query("v") String version);

    @GET("customer/history/contents")
    Call<PurchaseContentHistory> getPurchaseContentHistory(@Header(AUTH) String token, @Query("page") int page,
                                                           @Query("per_page") int perPage,
                                                           @Query("v") String version);

    @GET("customer/history/rewards")
    Call<PurchaseRewardHistory> getPurchaseRewardHistory(@Header(AUTH) String token, @Query("page") int page,
                                                         @Query("per_page") int perPage,
                                                         @Query("v") String version);

    /**
     * The passbook is paged by page alone, with no per_page; txn_type narrows it and is omitted
     * when null.
     */
    @GET("customer/passbook")
    Call<Ledger> getLedgerPassbook(@Header(AUTH) String token, @Query("artist_id") String artistId,
                                   @Query("page") int page, @Query("platform") String platform,
                                   @Query("v") String version, @Query("txn_type") String txnType);

    // Greetings and private video calls

    @GET("greetings/quota")
    Call<GreetingsQuota> getGreetingsQuota(@Query("artist_id") String artistId, @Query("platform") String platform,
                                           @Query("v") String version);

    /**
     * Public greetings need no token; the customer's own list below adds the token and a status
     * filter.
     */
    @GET("greetings/public")
    Call<GreetingsList> getPublicGreetingsList(@Query("artist_id") String artistId, @Query("platform") String platform,
                                               @Query("v") String version, @Query("page") int page);

    @GET("customer/greetings")
    Call<GreetingsList> getGreetingsList(@Header(AUTH) String token, @Query("artist_id") String artistId,
                                         @Query("platform") String platform, @Query("v") String version,
                                         @Query("status") String status, @Query("page") int page);

    /**
     * Greeting and private-call requests send a Map<String, Object> body like the coin purchases,
     * so non-string values keep their JSON types.
     */
    @POST("greetings")
    Call<RequestGreeting> requestGreeting(@Header(AUTH) String token, @Body Map<String, Object> params);

    /**
     * Unlike the greetings list, this takes no artist_id, platform or v; only status and page go
     * in the query.
     */
    @GET("customer/private-calls")
    Call<PrivateCallListModel> getPrivateCallList(@Header(AUTH) String token, @Query("status") String status,
                                                  @Query("page") int page);

    @POST("private-calls")
    Call<RequestPrivateCallModel> requestPrivateCall(@Header(AUTH) String token, @Body Map<String, Object> params);

    // Wardrobe

    @GET("wardrobe/items")
    Call<WardrobeResponse> getWardrobeItems(@Query("artist_id") String artistId, @Query("platform") String platform,
                                            @Query("v") String version, @Query("page") int page,
                                            @Query("type") String type);

    /**
     * v is declared before the body here, but it still goes to the query string, because Retrofit
     * places each value by its annotation, not by its position.
     */
    @POST("wardrobe/orders")
    Call<WardrobeResponse> purchaseWardrobeItem(@Header(AUTH) String token, @Query("v") String version,
                                                @Body Map<String, String> params);

    @GET("customer/wardrobe/orders")
    Call<WardrobeResponse> getWardrobeOrders(@Header(AUTH) String token, @Query("artist_id") String artistId,
                                             @Query("platform") String platform, @Query("v") String version,
                                             @Query("page") int page);

    // Direct line

    @POST("directline/subscribe")
    Call<HomePageResponse> subscribeToDirectLine(@Header(AUTH) String token, @Query("v") String version);

    /**
     * Reads a room's messages with no Authorization header. room_id fills the path and must not be
     * null, and every other query value comes from the map.
     */
    @GET("directline/{room_id}/messages")
    Call<HomePageResponse> getChatHistory(@Path("room_id") String roomId, @QueryMap Map<String, String> query);

    @POST("directline/messages")
    Call<HomePageResponse> postDirectLineMessage(@Header(AUTH) String token, @Query("v") String version,
                                                 @Body Map<String, String> params);

    /**
     * Multipart like the second updateUserV2: text fields take their names from the map keys, and
     * the photo part is left out when null.
     */
    @Multipart
    @POST("directline/photos")
    Call<HomePageResponse> sendDirectLineImage(@Header(AUTH) String token, @Query("v") String version,
                                               @PartMap Map<String, RequestBody> fields,
                                               @Part MultipartBody.Part photo);

    // Ask, help and games

    @GET("ask/questions")
    Call<AskPojo> getQandAList(@Query("artist_id") String artistId, @Query("platform") String platform,
                               @Query("page") int page, @Query("v") String version);

    /**
     * Asking a question posts to the same path the list is read from, and the reply decodes into
     * Comment rather than AskPojo.
     */
    @POST("ask/questions")
    Call<Comment> postAskComment(@Header(AUTH) String token, @Body Map<String, String> params,
                                 @Query("v") String version);

    /**
     * The help endpoints take only v and no token; capture types decode into CaptureConfigData.
     */
    @GET("help/capture-types")
    Call<CaptureConfigData> getCaptureType(@Query("v") String version);

    @POST("help/tickets")
    Call<HelpSupport> postHelpSupport(@Body Map<String, String> params, @Query("v") String version);

    @GET
    Call<GamesResponse> getGamesList(@Url String url, @Query("id") String publisherId);
}
