package com.lanbera.anveshijain.interfaces;

import com.lanbera.anveshijain.models.MsgType;

/**
 * Outcome of a background action: its result type and a message to show.
 */
public interface OnActionCompleted {
    void actionCompleted(MsgType msgType, String message);
}
