package com.lanbera.anveshijain.models;

import java.io.Serializable;
import java.util.List;

/**
 * Ids of what the customer has liked and bought, sent with a login.
 */
public class MetaIds implements Serializable {
    public List<String> like_content_ids;
    public List<String> purchase_content_ids;
    public String purchase_stickers;
    public String directline_room_id;
}
