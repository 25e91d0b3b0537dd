/* Stand-in for an internal class of the ad SDK (not served), named as CommonUtils names it. */
package b.e.b.a.e.a;

public class h42 {}
