// Stand-in for the Crasheye crash reporter: nothing is reported.
package com.xsj.crasheye;

public class Crasheye {
    public static void leaveBreadcrumb(String breadcrumb) {
    }
}
