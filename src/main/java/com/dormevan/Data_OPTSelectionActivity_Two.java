/*
 * Reuses DTH_OPTSelectionActivity, setting its inherited type field to "circle" when constructed.
 */
package com.dormevan;

public class Data_OPTSelectionActivity_Two extends DTH_OPTSelectionActivity {

    public Data_OPTSelectionActivity_Two() {
        type = "circle";
    }
}
