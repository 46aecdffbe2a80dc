/*
 * Reuses DTH_OPTSelectionActivity, setting its inherited type field to "electricity" when
 * constructed.
 */
package com.dormevan;

public class Electricity_OPTSelectionActivity extends DTH_OPTSelectionActivity {

    public Electricity_OPTSelectionActivity() {
        type = "electricity";
    }
}
