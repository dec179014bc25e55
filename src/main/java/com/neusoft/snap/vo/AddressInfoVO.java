/*
 * Serializable name and address, set only through the constructor; the no-argument constructor
 * leaves both null.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class AddressInfoVO implements Serializable {
    private String name;
    private String address;

    public AddressInfoVO() {
    }

    public AddressInfoVO(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
