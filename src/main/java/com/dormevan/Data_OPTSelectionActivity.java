/*
 * Reuses DTH_OPTSelectionActivity, setting its inherited type field to "datacard" when
 * constructed.
 */
package com.dormevan;

public class Data_OPTSelectionActivity extends DTH_OPTSelectionActivity {

    public Data_OPTSelectionActivity() {
        type = "datacard";
    }
}
