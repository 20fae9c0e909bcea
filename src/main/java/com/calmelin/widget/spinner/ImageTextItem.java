package com.calmelin.widget.spinner;

/**
 * One row of an ImageTextSpinner: an image and a text.
 */
public class ImageTextItem {
    public int imageId;
    public String text;

    public ImageTextItem(int imageId, String text) {
        this.imageId = imageId;
        this.text = text;
    }
}
