/*
 * Adds nothing to MainActivity_Desh; it is the same dashboard under another name.
 */
package com.dormevan;

public class DriverList extends MainActivity_Desh {
}
