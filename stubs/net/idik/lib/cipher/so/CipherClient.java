/*
 * Stand-in for CipherClient, which keeps the app's own strings in a native library that can't be had.
 * Each method returns the setting (Java system property) of its own name: pom.xml and the tests set
 * them, the addresses pointing at the stand-in server on this machine. It holds and decodes nothing.
 */
package net.idik.lib.cipher.so;

public class CipherClient {
    // the config request: the list of recommended apps
    public static String r1() { return System.getProperty("r1"); }

    // the privacy page
    public static String pr() { return System.getProperty("pr"); }

    // the developer's id on the store
    public static String adp() { return System.getProperty("adp"); }

    // the interstitial ad units
    public static String ad1() { return System.getProperty("ad1"); }

    public static String ad2() { return System.getProperty("ad2"); }
}
