package com.brinemex.core.dom;

import java.util.List;

/**
 * A region of an image recognized by the digitization engine, as returned among its recognized
 * elements: the paragraphs found in it and the skew angle of the image.
 */
public interface IDigitizedSegment extends IDocItem
{
    List<DocItem> getElements();

    double getSkewAngle();
}
