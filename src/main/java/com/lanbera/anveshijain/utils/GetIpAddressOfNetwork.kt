package com.lanbera.anveshijain.utils

import android.content.Context
import android.net.ConnectivityManager
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

/**
 * The device's IP address on its current network, sent with orders and terms acceptance.
 */
class GetIpAddressOfNetwork(private val context: Context?) {

    /**
     * IPv4 address of the active network if it has one, else of any non-loopback interface; ""
     * when the device has no address.
     */
    fun getIPaddress(): String {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork = connectivityManager?.activeNetwork
        if (activeNetwork != null) {
            val linkProperties = connectivityManager.getLinkProperties(activeNetwork)
            if (linkProperties != null) {
                val address = pickIpv4(linkProperties.linkAddresses.map { it.address })
                if (address != null) return address
            }
        }
        try {
            val addresses = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
            return pickIpv4(addresses) ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    private fun pickIpv4(addresses: List<InetAddress>): String? =
        addresses.firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress
}
