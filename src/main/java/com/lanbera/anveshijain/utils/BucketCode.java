/*
 * Collects bucket code strings as public static fields, each a lowercase slug with hyphens between
 * words. Some codes, such as "videos", "photos" and "travel", are in the allow-list in
 * BucketHelper.isDisplayableBucket. Others, such as "news", "diy" and "live", are not, so buckets
 * with those codes are never displayed.
 */
package com.lanbera.anveshijain.utils;

public class BucketCode {


    public static String VIDEOS = "videos";
    public static String LIVE = "live";
    public static String FAVOURITE = "favourite";
    public static String PHOTOS = "photos";
    public static String BEHIND_THE_SCENES = "behind-the-scenes";
    public static String TRAVEL = "travel";
    public static String TOP_10 = "top-10";
    public static String NEWS = "news";
    public static String EVENTS = "events";
    public static String MOVIES = "movies";
    public static String DIY = "diy";
    public static String FITNESS_STUDIO = "fitness-studio";
    public static String FOODGASM = "foodgasm";
    public static String ABOUT_ME = "about-me";
    public static String SHUTTER_UP = "shutter-up";
    public static String SOCIAL_LIFE = "social-life";
    public static String SOCIAL_LINKS = "social-links";

}
