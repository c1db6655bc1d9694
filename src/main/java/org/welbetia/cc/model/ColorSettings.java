/*
 * Holds a profile's five colour values and turns them into the three ARGB colours of the overlay
 * layers. It also writes them to a Bundle under fixed keys and reads them back. Schedule.toBundle
 * starts from this Bundle, so these keys share one flat Bundle with the schedule's own.
 */
package org.welbetia.cc.model;

import android.graphics.Color;
import android.os.Bundle;

/**
 * Red, green and blue run from 0 to 255, brightness and contrast from 0 to 100. Each layer colour
 * is fully transparent at 0 and grows more opaque with its value.
 */
public class ColorSettings {
    private int red;
    private int green;
    private int blue;
    private int brightness;
    private int contrast;

    /**
     * All five values start at 0, which gives fully transparent layers.
     */
    public ColorSettings() {
    }

    public ColorSettings(int red, int green, int blue, int brightness, int contrast) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.brightness = brightness;
        this.contrast = contrast;
    }

    public static ColorSettings fromBundle(Bundle bundle) {
        // Missing keys read as 0.
        return new ColorSettings(bundle.getInt("red"), bundle.getInt("green"), bundle.getInt("blue"),
                bundle.getInt("brightness"), bundle.getInt("contrast"));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("red", red);
        bundle.putInt("green", green);
        bundle.putInt("blue", blue);
        bundle.putInt("brightness", brightness);
        bundle.putInt("contrast", contrast);
        return bundle;
    }

    /**
     * The tint, at half the strongest channel's opacity.
     */
    public int getColorLayerColor() {
        // Alpha is half the largest channel: red 200, green 100, blue 50 gives alpha 100, and
        // black (0, 0, 0) gives no tint at all.
        return Color.argb(Math.max(red, Math.max(green, blue)) / 2, red, green, blue);
    }

    /**
     * Black dimming, up to 200 of 255 opacity at brightness 100.
     */
    public int getBrightnessLayerColor() {
        // For example, brightness 30 gives alpha 60.
        return Color.argb(brightness * 2, 0, 0, 0);
    }

    /**
     * Mid grey, up to 100 of 255 opacity at contrast 100.
     */
    public int getContrastLayerColor() {
        // Contrast is used directly as the alpha: contrast 40 gives alpha 40 over grey 128, 128,
        // 128.
        return Color.argb(contrast, 128, 128, 128);
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getContrast() {
        return contrast;
    }

    public void setContrast(int contrast) {
        this.contrast = contrast;
    }
}
