/*
 * Holds a country's name and code as a plain mutable pair; the setters take any value, null
 * included, without checks.
 */
package com.dormevan;

public class WorldPopulation {
    private String countryName;
    private String countryCode;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
