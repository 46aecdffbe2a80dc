/*
 * Holds one operator code string, exposed read-only through its getter.
 */
package com.dormevan;

public class OperatorCode {
    private String operatorcode;

    public String getOperatorcode() {
        return operatorcode;
    }
}
