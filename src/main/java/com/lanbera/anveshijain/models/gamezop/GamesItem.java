/*
 * The title is read through name.en and the thumbnail through assets.thumb, so either nested
 * object may be null.
 */
package com.lanbera.anveshijain.models.gamezop;

/**
 * One game of the catalogue.
 */
public class GamesItem {
    public String url;
    public Name name;
    public boolean isPortrait;
    public Assets assets;
    public String rating;

    public static class Name {
        public String en;
    }

    public static class Assets {
        public String thumb;
    }
}
