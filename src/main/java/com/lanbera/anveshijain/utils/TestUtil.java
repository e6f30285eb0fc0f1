/*
 * Hands out increasing test mobile numbers from a shared static string; the first call returns
 * 12345100002.
 */
package com.lanbera.anveshijain.utils;

public class TestUtil {

    public static String mobileNo = "12345100001";

    public static String generateTestMobileNo(){
        return mobileNo = String.valueOf(Long.parseLong(mobileNo)+1);
    }
}
