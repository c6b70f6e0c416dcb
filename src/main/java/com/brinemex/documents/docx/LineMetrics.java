/*
 * Holds ascent and descent values, their maximums, a maximum height and an image flag as plain
 * fields; each setter stores its value unchanged and each getter returns it, with nothing derived
 * or checked.
 */
package com.brinemex.documents.docx;

class LineMetrics {

    public void setMaxDescent(float maxDescent) {
        this.maxDescent = maxDescent;
    }

    public void setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
    }

    public float getMaxAscent() {
        return maxAscent;
    }

    public void setMaxAscent(float maxAscent) {
        this.maxAscent = maxAscent;
    }

    public float getMaxDescent() {
        return maxDescent;
    }

    public boolean isImage() {
        return image;
    }

    public void setDescent(float descent) {
        this.descent = descent;
    }

    public void setAscent(float ascent) {
        this.ascent = ascent;
    }

    public float getDescent() {
        return descent;
    }

    public float getAscent() {
        return ascent;
    }

    public float getMaxHeight() {
        return maxHeight;
    }

    public void setImage(boolean isImage) {
        this.image = isImage;
    }
    /**
     * Unset fields keep Java defaults: false here and 0.0f for each float.
     */
    private boolean image;
    private float ascent;
    private float descent;
    private float maxHeight;
    private float maxDescent;
    private float maxAscent;
}
