/*
 * Holds one network outcome in mutable fields; the constructor needs a status and a code, but all
 * three fields can later be set to null.
 */
package com.garrebex.models

class NetworkState(status: NetworkStatus, responseCode: Int, message: String?) {
    var status: NetworkStatus? = status
    var responseCode: Int? = responseCode
    var message: String? = message
}
