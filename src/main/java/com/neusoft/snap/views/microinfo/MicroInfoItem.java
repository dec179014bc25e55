/*
 * Read-only data holder whose name the service menu list shows as row text.
 */
package com.neusoft.snap.views.microinfo;

public class MicroInfoItem {

    private String name;

    public String getName() {
        return name;
    }
}
