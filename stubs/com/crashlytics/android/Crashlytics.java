// Stand-in for Crashlytics, which no registry here serves: it keeps the user details the app sets
// and reports nothing anywhere.
package com.crashlytics.android;

public class Crashlytics {
    private static String sUserIdentifier, sUserEmail, sUserName;

    public static void setUserIdentifier(String identifier) { sUserIdentifier = identifier; }

    public static void setUserEmail(String email) { sUserEmail = email; }

    public static void setUserName(String name) { sUserName = name; }
}
