package com.lanbera.anveshijain.models.agoramodel;

import java.io.Serializable;

/**
 * Agora keys of a live event: the RTC token and uid of the viewer and the RTM login.
 */
public class AgoraData implements Serializable {
    public String token;
    public int uid;
    public String access_token;
    public String rtm_token;
    public String customer_id;
    public int customer_uid;
}
