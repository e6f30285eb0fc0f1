package com.lanbera.anveshijain.commonclasses;

/**
 * App-wide constants and the state screens hand to each other through static fields (deep-link
 * targets, the comment count to refresh, the push and segment ids).
 */
public class Appconstants {

    // Push token and analytics segment, refreshed at start.
    public static String FCM_ID;
    public static String SEGMENT_ID;

    // The customer's age ("" if unknown), sent with the content lists to filter by age rating.
    public static String AGE_RATE = "";

    // Deep-link target (a bucket code, "" for none) and the content it points at.
    public static String DeepLink = "";
    public static String Field_Id = "NA";
    public static String AudioContentId;
    public static String Content_Id;
    public static String Bucket_Id;
    public static String Parent_Id;
    public static String AlbumTitle;
    public static String AlbumCaption;
    public static String AlbumDate;
    public static String AlbumCover;
    public static String AlbumCount;
    public static String ShoutoutVideoName = "";
    public static String ShoutoutVideoUrl = "";
    public static String ShoutoutThumbnailUrl = "";

    // The screen comments were opened from and the list position whose comment count changed.
    public static String COMMENTS_OPENED_FROM = "";
    public static int POSITION_COMMENT_ADDED = -1;
    public static boolean showUpfrontStickers = true;

    public static boolean Z_ISLIVE = false;
    public static boolean feedback = false;

    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";

    // Quick reactions offered in the live chat, as Unicode code points.
    public static final int[] emojiList = {0x1F60D, 0x2764, 0x1F618, 0x1F44F, 0x1F525, 0x1F602,
            0x1F44D, 0x1F60E, 0x1F64F, 0x1F389, 0x1F496, 0x1F917};

    // Paytm merchant settings; the callback URL gets the order id appended.
    public static final String MID = "YOUR_PAYTM_MID";
    public static final String INDUSTRY_TYPE_ID = "Retail";
    public static final String CHANNEL_ID = "WAP";
    public static final String WEBSITE = "DEFAULT";
    public static final String varifyurl = "https://post-api.example/api/1.0/paytm/verifychecksum/prod?ORDER_ID=";
}
