/*
 * Stand-in for the awesome-qr library's Color option, which no registry here serves: the colours
 * AwesomeQrRenderer draws with. Only the members this app calls.
 */
package com.github.sumimakito.awesomeqr.option.color;

public class Color {
    private int light = 0xFFFFFFFF;
    private int dark = 0xFF000000;
    private int background = 0xFFFFFFFF;

    public void setLight(int light) {
        this.light = light;
    }

    public void setDark(int dark) {
        this.dark = dark;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    /** Kept for the callers, who always turn it off; the renderer draws the colours as given. */
    public void setAuto(boolean auto) {
    }

    public int getLight() {
        return light;
    }

    public int getDark() {
        return dark;
    }

    public int getBackground() {
        return background;
    }
}
