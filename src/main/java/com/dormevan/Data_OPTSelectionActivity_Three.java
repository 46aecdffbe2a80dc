/*
 * Adds nothing to Data_OPTSelectionActivity_Two, so it keeps the "circle" type.
 */
package com.dormevan;

public class Data_OPTSelectionActivity_Three extends Data_OPTSelectionActivity_Two {
}
