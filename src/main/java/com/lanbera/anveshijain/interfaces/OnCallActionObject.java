package com.lanbera.anveshijain.interfaces;

import com.lanbera.anveshijain.models.MsgType;

/**
 * Outcome of an API call together with the data it returned (null on failure).
 */
public interface OnCallActionObject {
    void actionObjectCompleted(MsgType msgType, String message, Object data);
}
