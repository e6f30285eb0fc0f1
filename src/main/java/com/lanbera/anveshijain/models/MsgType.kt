/*
 * Names four message kinds; reordering them changes each constant's ordinal and the order
 * compareTo reports.
 */
package com.lanbera.anveshijain.models

enum class MsgType {
    ERROR,
    INFO,
    WARN,
    SUCCESS
}
