/*
 * Holds the image enhancement mode, which is NONE by default, and a raw list of enhancement
 * techniques, which is empty by default.
 */
package com.brinemex.core.digitizationengine;

import java.util.ArrayList;
import java.util.List;

/**
 * How images are enhanced before their elements are recognized.
 */
public class ImageEnhancementSettings {
    private ImageEnhancementMode imageEnhancementMode = ImageEnhancementMode.NONE;
    /**
     * The element type is not declared, so readers must cast each entry.
     */
    @SuppressWarnings("rawtypes")
    private List imageEnhancementTechniques = new ArrayList();

    public ImageEnhancementMode getImageEnhancementMode() {
        return imageEnhancementMode;
    }

    public void setImageEnhancementMode(ImageEnhancementMode imageEnhancementMode) {
        this.imageEnhancementMode = imageEnhancementMode;
    }

    @SuppressWarnings("rawtypes")
    public List getImageEnhancementTechniques() {
        return imageEnhancementTechniques;
    }

    @SuppressWarnings("rawtypes")
    public void setImageEnhancementTechniques(List imageEnhancementTechniques) {
        // The list given is stored as is, not copied, so the caller's later changes show here;
        // null is stored too.
        this.imageEnhancementTechniques = imageEnhancementTechniques;
    }
}
