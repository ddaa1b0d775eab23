/*
 * Stand-in for the awesome-qr library's RenderOption, which no registry here serves: what
 * AwesomeQrRenderer draws. Only the members this app calls.
 */
package com.github.sumimakito.awesomeqr.option;

import com.github.sumimakito.awesomeqr.option.background.StillBackground;
import com.github.sumimakito.awesomeqr.option.color.Color;

public class RenderOption {
    private String content = "";
    private int size = 800;
    private int borderWidth = 20;
    private float patternScale = 0.4f;
    private boolean clearBorder = true;
    private Color color = new Color();
    private StillBackground background;

    public void setContent(String content) {
        this.content = content;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setPatternScale(float patternScale) {
        this.patternScale = patternScale;
    }

    public void setClearBorder(boolean clearBorder) {
        this.clearBorder = clearBorder;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setBackground(StillBackground background) {
        this.background = background;
    }

    public String getContent() {
        return content;
    }

    public int getSize() {
        return size;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public float getPatternScale() {
        return patternScale;
    }

    public boolean getClearBorder() {
        return clearBorder;
    }

    public Color getColor() {
        return color;
    }

    public StillBackground getBackground() {
        return background;
    }
}
