/*
 * Turns a PDF tiling pattern stream into what is needed to paint it. That covers its paint and
 * tiling types, box size, a transform from its matrix, tile steps, resources, and a content stream
 * of prefix text followed by the pattern's own bytes. The constructor does all the parsing. Before
 * render runs, setPatternObjectsList must supply the elements to draw, and graphicsState must be
 * set when uncolored patterns hold text. render draws the elements in list order, recoloring text
 * for paint type 2 from that graphics state.
 */
package com.brinemex.documents.pdf;

import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.PageAlignment;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class TilingPattern extends RenderableElement
{
    TilingPattern(PDFObject tilingPattern, PDFPage currentPage) throws IOException, PDFException
    {

        StringBuffer buffer;
        // Input that is not a PDFStream leaves every field at its default, including a null
        // matrixTransform and contentStream.
        if (tilingPattern instanceof PDFStream)
        {
            PDFStream source = (PDFStream) tilingPattern;
            // Decompressing first makes the buffer readable below; PaintType, TilingType, BBox,
            // XStep and YStep are cast directly, so each must be present.
            source.decompress();
            PDFDict dict = source.streamDict;
            PDFNumber patternType =
                    (PDFNumber) dict.map
                            .get(new PDFName("PaintType"));
            paintType = patternType.getInt();

            PDFNumber tType =
                    (PDFNumber) dict.map.get(new PDFName("TilingType"));
            tilingType = tType.getInt();

            PDFArray arr =
                    (PDFArray) dict.map.get(new PDFName("BBox"));
            List bbox = arr.getList();

            this.bbox = new double[bbox.size()];
            for (int i = 0; i < bbox.size(); i++)
            {
                this.bbox[i] = ((PDFNumber) bbox.get(i)).getVal();
            }

            // this handles -ve values also

            double left = this.bbox[0], bottom = this.bbox[1], right = this.bbox[2], top =
                    this.bbox[3];
            // Negative corners are mirrored, so width and height are sums of absolute values: BBox
            // [-5, 0, 10, 20] gives width 15, height 20, bboxLeft 5 and bboxBottom 0.
            if (left < 0)
                left = -left;
            if (bottom < 0)
                bottom = -bottom;
            if (right < 0)
                right = -right;
            if (top < 0)
                top = -top;

            bboxWidth = left + right;
            bboxHeight = bottom + top;
            bboxBottom = bottom;
            bboxLeft = left;

            // get Matrix
            PDFArray matArr =
                    (PDFArray) dict.map.get(new PDFName("Matrix"));
            if (matArr != null)
            {
                List matrix = matArr.getList();
                this.matrix = new double[matrix.size()];
                for (int i = 0; i < matrix.size(); i++)
                {
                    this.matrix[i] =
                            ((PDFNumber) matrix.get(i)).getVal();
                }

                // width and height is multiplied with the matrix scaling
                // factor, since the pattern cell depends on its matrix
                // a,b,c,d,e,f
                // originally the matrix is
                /*
                 * a b 0 c d 0 e f 1
                 */
                bboxWidth = Math.abs(this.matrix[0]) * bboxWidth;
                // The Matrix needs at least four entries. With a = 2, d = 3 and a box height of
                // 10, bboxHeight becomes 30 and the vertical translation 30 * 3 = 90.
                bboxHeight = Math.abs(this.matrix[3]) * bboxHeight;

                // b and c are negated and the height is used as vertical
                // translation since the y axis is flipped
                matrixTransform =
                        new AffineTransform(this.matrix[0], -this.matrix[1],
                                -this.matrix[2], this.matrix[3], 0, bboxHeight
                                        * Math.abs(this.matrix[3]));

            }
            else
            {
                // Without a Matrix the identity is stored and the translation is the unscaled box
                // height.
                this.matrix =
                        new double[] {1, 0, 0, 1, 0, 0};
                matrixTransform = new AffineTransform(1, 0, 0, 1, 0, bboxHeight);
            }

            PDFNumber x = (PDFNumber) dict.map.get(new PDFName("XStep"));
            xStep = x.getVal();
            x =
                    (PDFNumber) dict.map
                            .get(new PDFName("YStep"));
            yStep = x.getVal();
            // resources of the pattern
            PDFObject resObj =
                    (PDFObject) dict.map
                            .get(new PDFName("Resources"));
            if (resObj instanceof PDFIndirectReference)
            {
                // References are resolved one after another until a direct object is reached;
                // resources stay null unless that object is a dictionary.
                while (resObj instanceof PDFIndirectReference)
                {
                    resObj = currentPage.originDoc.reader.resolveReference(resObj);
                }
            }
            if (resObj instanceof PDFDict)
            {
                this.resources = (PDFDict) resObj;
            }

            byte[] tempStreamContent = null;
            // exit if the stream buffer is null
            if (source.streamBuffer == null)
            {
                // Returning here leaves contentStream null while the numeric fields are already
                // set.
                return;
            }
            if (source.streamDict.map.containsKey("Filter"))
            {
                source.decompress();
            }
            // The copy takes limit() bytes from the buffer's current position.
            tempStreamContent = new byte[(int) source.streamBuffer.limit()];
            source.streamBuffer.get(tempStreamContent, 0,
                    tempStreamContent.length);
            contentStream = new ByteArrayOutputStream();
            // The prefix text is built from decoded strings around the four raw BBox values and is
            // encoded with a decoded charset name, ahead of the pattern's content.
            String info = DocumentEvent.decodeString("")
                    + String.valueOf(this.bbox[0]) + PageAlignment.decodeString("")
                    + String.valueOf(this.bbox[1]) + DocumentEvent.decodeString("")
                    + String.valueOf(this.bbox[2]) + PageAlignment.decodeString("")
                    + String.valueOf(this.bbox[3]) + DocumentEvent.decodeString("")
                    + PageAlignment.decodeString("");

            contentStream.write(info.getBytes(DocumentEvent.decodeString("")));

            if (paintType == 1) // check if the paint type is 1
            {
                // Paint type 1 adds a second prefix built from decoded strings and six zeros.
                String mat =
                        PageAlignment.decodeString("") + String.valueOf(0)
                                + DocumentEvent.decodeString("") + String.valueOf(0)
                                + PageAlignment.decodeString("")
                                + String.valueOf(0)
                                + DocumentEvent.decodeString("") + PageAlignment.decodeString("")
                                + String.valueOf(0)
                                + DocumentEvent.decodeString("") + String.valueOf(0)
                                + PageAlignment.decodeString("")
                                + String.valueOf(0)
                                + DocumentEvent.decodeString("") + PageAlignment.decodeString("");
                contentStream.write(mat.getBytes(DocumentEvent.decodeString("")));
            }
            buffer = new StringBuffer();
            contentStream.write(buffer.toString().getBytes(PageAlignment.decodeString("")));
            // The pattern's content bytes follow the prefixes unchanged.
            contentStream.write(tempStreamContent, 0,
                    tempStreamContent.length);

            contentStream.flush();

        }

    }


    // returns the translation of the pattern matrix moved by the given offset
    public Point2D getTranslatedPoint(double x1, double y1)
    {
        // Works on a copy so matrixTransform keeps its value. translate concatenates, so the
        // matrix scales the offset first: with a = 2, d = 3 and translation (0, 90), the offset
        // (5, 5) yields (10, 105).
        AffineTransform cloned = new AffineTransform(matrixTransform);
        cloned.translate(x1, y1);

        return new Point2D.Double(cloned.getTranslateX(), cloned.getTranslateY());

    }

    public void setPatternObjectsList(ArrayList patternObjects)
    {
        this.patternObjects = patternObjects;
    }

    @Override
    protected void render(Graphics2D g, PageRenderer renderer)
    {
        RenderableElement rEle = null;
        // patternObjects must already be set through setPatternObjectsList; elements draw in list
        // order, so later ones paint over earlier ones.
        for (int i = 0; i < patternObjects.size(); i++)
        {
            rEle = (RenderableElement) patternObjects.get(i);
            // set stroke or fill colors for graphics
            if (rEle instanceof TextElement)
            {
                TextElement text = (TextElement) rEle;
                // For uncolored patterns, text takes one color for both stroke and fill: the fill
                // color when colorPatternFill is set, otherwise the stroke color. Other element
                // types keep their own colors.
                if (paintType == 2) // this is for uncolored
                {
                    if (graphicsState.colorPatternFill)
                    {
                        text.strokeState.strokeColor = graphicsState.patternFillColor;
                        text.fillState.fillColor = graphicsState.patternFillColor;
                    }
                    else
                    {
                        text.strokeState.strokeColor = graphicsState.patternStrokeColor;
                        text.fillState.fillColor = graphicsState.patternStrokeColor;
                    }
                }
            }
            rEle.render(g, renderer);
        }
    }

    /**
     * Built by the constructor from the Matrix and box height; getTranslatedPoint reads it.
     */
    AffineTransform matrixTransform;

    /**
     * Elements drawn by render, supplied through setPatternObjectsList.
     */
    ArrayList patternObjects;

    /**
     * Read by render for paint type 2 text; not assigned in this class.
     */
    PDFPatternGraphicsState graphicsState;

    // Paint type
    // 1 is a colored tiling pattern
    // 2 is an uncolored tiling pattern
    int paintType;

    // A code that controls adjustments to the spacing of tiles relative to the
    // device pixel grid:
    // 1- constant spacing
    // 2 no distortion between accuracy/spacing(slower file)
    // 3- faster file, larger size
    int tilingType;

    /**
     * Raw BBox values as read, signs kept; the size fields below use their absolute values.
     */
    double[] bbox;

    double bboxWidth, bboxHeight, bboxLeft, bboxBottom;

    // rotation, skewing and scaling
    double[] matrix;

    // xStep and yStep are distance between horizontal and vertical tiles
    double xStep, yStep;

    // resources of the tiling pattern cell
    PDFDict resources;

    AffineTransform transform;

    AffineTransform shiftTransform;

    /**
     * Prefix text followed by the pattern's content bytes; null when the stream had no buffer.
     */
    ByteArrayOutputStream contentStream;

    public boolean clipShape;
}
