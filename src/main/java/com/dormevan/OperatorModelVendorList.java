/*
 * Plain holder for one vendor's name, mobile, address and city, with a getter and setter for each.
 * VendorAdapter displays and filters these values, and each field stays null until it is set.
 */
package com.dormevan;

public class OperatorModelVendorList {
    private String name;
    private String mobile;
    private String address;
    private String city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
