package com.brinemex.core.digitizationengine;

import com.brinemex.core.DocumentStudioException;
import com.brinemex.core.dom.IDocItem;
import com.brinemex.core.dom.ImageItem;
import com.brinemex.core.enums.DocumentLanguage;

import java.io.IOException;
import java.util.List;

/**
 * An OCR engine that recognizes the elements of an image. The Framework loads the implementing
 * class of an installed add-on; it is created through its no-argument constructor.
 */
public interface IDigitizationEngine {

    IDigitizationEnginePreferences getPreferences();

    /**
     * Recognizes the elements of the image.
     *
     * @return the recognized segments
     */
    List<IDocItem> recognizeElements(ImageItem image, RecognizeElementTypes recognizeElementTypes,
            DocumentLanguage documentLanguage) throws DocumentStudioException, IOException;
}
