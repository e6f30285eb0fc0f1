/*
 * Lists the four states that a NetworkState keeps in its status field.
 */
package com.garrebex.models

enum class NetworkStatus {
    ERROR,
    FAILED,
    SUCCESS,
    LOADING
}
