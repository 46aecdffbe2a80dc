/*
 * Same circle picker behaviour under a second class name, adding nothing.
 */
package com.dormevan;

public class CircleSelectionActivity_Two extends CircleSelectionActivity {
}
