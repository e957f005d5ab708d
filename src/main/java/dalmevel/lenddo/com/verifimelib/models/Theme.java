/*
 * Holds five color resource ids for the library's look, each defaulting to the library's own color
 * resources. The values are R.color ids, not color values, so readers must resolve them, as
 * DocumentCaptureActivity does with ContextCompat.getColor for the status bar. Background and text
 * colors have no setters and can only be changed through the five-argument constructor.
 */
package dalmevel.lenddo.com.verifimelib.models;

import dalmevel.lenddo.com.verifimelib.R;

public class Theme {
    // Default Colors
    private int colorPrimaryDark = R.color.primary_dark;
    private int colorPrimary = R.color.primary;
    private int colorAccent = R.color.accent;
    private int colorBackground = R.color.verify_me_plain_grey_background;
    private int colorBgTextColor = R.color.black;



    /**
     * Returns the resource id, not a resolved color.
     */
    public int getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public void setColorPrimaryDark(int colorPrimaryDark) {
        this.colorPrimaryDark = colorPrimaryDark;
    }

    public int getColorPrimary() {
        return colorPrimary;
    }

    public void setColorPrimary(int colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public int getColorAccent() {
        return colorAccent;
    }

    public void setColorAccent(int colorAccent) {
        this.colorAccent = colorAccent;
    }

    public int getColorBackground() {
        return colorBackground;
    }

    public int getColorBgTextColor() {
        return colorBgTextColor;
    }

    public Theme(){

    }

    /**
     * Leaves the background and text colors at their defaults.
     */
    public Theme(int colorPrimaryDark, int colorPrimary, int colorAccent) {
        this.colorPrimaryDark = colorPrimaryDark;
        this.colorPrimary = colorPrimary;
        this.colorAccent = colorAccent;
    }

    /**
     * Sets all five ids, the only way to replace the background and text colors.
     */
    public Theme(int colorPrimaryDark, int colorPrimary, int colorAccent, int colorBackground, int colorBgTextColor) {
        this.colorPrimaryDark = colorPrimaryDark;
        this.colorPrimary = colorPrimary;
        this.colorAccent = colorAccent;
        this.colorBackground = colorBackground;
        this.colorBgTextColor = colorBgTextColor;
    }
}
