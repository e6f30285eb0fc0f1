/*
 * Keeps messages in a map of lists per account: adds append in arrival order, reads return the
 * stored list, and removal drops an account's whole list at once.
 */
package com.lanbera.anveshijain.rtm;

import io.agora.rtm.RtmMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stores offline messages per peer account.
public class RtmMessagePool {

    public Map<String, List<RtmMessage>> mOfflineMessageMap = new HashMap<String, List<RtmMessage>>();

    public List<RtmMessage> getOfflineMessages(String account){
        // Returns the live stored list, so changes to it show in the pool; an unknown account gets
        // a fresh empty list that is never stored.
        return  (mOfflineMessageMap.containsKey(account)) ? mOfflineMessageMap.get(account) : new ArrayList<RtmMessage>();
    }

    public void addOfflineMessage(RtmMessage rtmMessage, String account){
        boolean existing =  mOfflineMessageMap.containsKey(account);
        List<RtmMessage> messageList = (existing) ? mOfflineMessageMap.get(account) : new ArrayList<RtmMessage>();
        if(messageList!=null)
            messageList.add(rtmMessage);
        if(!existing)
            mOfflineMessageMap.put(account,messageList);
    }

    public void removeOfflineMessages(String account){
            mOfflineMessageMap.remove(account);
    }
}
