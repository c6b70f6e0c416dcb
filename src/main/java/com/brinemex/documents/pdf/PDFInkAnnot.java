package com.brinemex.documents.pdf;

import com.brinemex.core.CoreUtils;
import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.ExceptionMessages;
import com.brinemex.documents.dom.SearchElement;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A markup annotation that represents a freehand "scribble" composed of one or
 * more disjoint paths.
 */
public class PDFInkAnnot extends MarkupAnnot {

    float transparency = 1;
    private double[][] vertices;

    /**
     * Overloaded method.
     * 
     * @see #setRect(PDFRect)
     */
    @Override
    public synchronized void setRect(double x, double y, double width,
                                     double height) {
        super.setRect(x, y, width, height);
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            path.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * @param rectColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(double vertices[], String subject, String contents,
                       String title, Color rectColor) throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), subject, contents, title, rectColor);
        this.setVertices(vertices);
        annotType = 4;
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param rect the rectangle that encloses the ink annotation's path vertices.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(PDFRect rect, String subject, String contents,
                       String title, int flags) throws IOException, PDFException {
        super(rect, subject, contents, title, flags);
        annotType = 4;
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            paths.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(double[][] vertices, int flags) throws IOException,
            PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), flags);
        this.setVertices(vertices);
        annotType = 4;
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            path.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(double vertices[], int flags) throws IOException,
            PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), flags);
        this.setVertices(vertices);
        annotType = 4;
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param rect the rectangle that encloses the ink annotation's path vertices.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @param appearanceColor the color of this annotation.
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            paths.
     * @throws IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(PDFRect rect, String subject, String contents,
                       String title, int flags, Color appearanceColor,
                       double[][] vertices) throws IOException, PDFException {
        super(rect, subject, contents, title, flags, appearanceColor);
        this.vertices = vertices;
        annotType = 4;
    }

    /**
     * Sets the coordinates of the vertices that make up the ink annotation's
     * path.
     * 
     * @param vertices the coordinates of the vertices. Each vertex is made up of an x- and
     *            y- coordinate, i.e. each vertex consumes 2 array elements in
     *            the given $vertices array. The coordinates must be expressed
     *            in the default PDF units (points). The points would be taken
     *            with reference to the top of the page.
     * 
     * @see #getVertices()
     */
    public synchronized void setVertices(double[] vertices) {
        this.vertices = new double[1][];
        this.vertices[0] = vertices;
    }

    /**
     * Applies the superclass settings and writes the transparency of this
     * annotation to its annotation dictionary.
     * 
     * @param copyTo the first PDF document passed on to the superclass.
     * @param copyFrom the second PDF document passed on to the superclass.
     * @throws PDFException if the transparency is not between 0 and 1.
     */
    @Override
    protected void set(PDFStdDocument copyTo, PDFStdDocument copyFrom)
            throws IOException, PDFException {
        super.set(copyTo, copyFrom);
        if (transparency < 0 || transparency > 1) {
            throw new PDFException(ExceptionMessages
                    .getString(SearchElement
                            .decodeString("")));
        }
        Map annotDictMap = (HashMap) annotDict.getMap();
        annotDictMap.put(new PDFName(""), new PDFFloat(transparency));
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            paths.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * @param rectColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(double vertices[][], String subject, String contents,
                       String title, Color rectColor) throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), subject, contents, title, rectColor);
        this.setVertices(vertices);
        annotType = 4;
    }

    /**
     * Overloaded constructor.
     * 
     * @param rect the rectangle that encloses the ink annotation's path vertices.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * @param rectColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     * 
     * @see #getVertices()
     */
    public PDFInkAnnot(PDFRect rect, String subject, String contents,
                       String title, Color rectColor) throws IOException, PDFException {
        super(rect, subject, contents, title, rectColor);
        annotType = 4;
    }

    /**
     * Overloaded method.
     * 
     * @see #setRect(PDFRect)
     */
    @Override
    public synchronized void setRect(PDFRect rect) {
        super.setRect(rect);
    }

    /**
     * Overloaded constructor.
     * 
     * @param vertices see {@link #getVertices()}
     * 
     * @see #getVertices()
     */
    public PDFInkAnnot(double vertices[], String subject, String contents,
                       String title) throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), subject, contents, title);
        this.setVertices(vertices);
        annotType = 4;
    }

    /**
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            path.
     * @param appearanceColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     * 
     * @see #getVertices()
     */
    public PDFInkAnnot(double[] vertices, Color appearanceColor)
            throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), appearanceColor);
        setVertices(vertices);
        annotType = 4;
    }

    /**
     * @param rect the rectangle that encloses the ink annotation's path vertices.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @param appearanceColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(PDFRect rect, int flags, Color appearanceColor)
            throws IOException, PDFException {
        super(rect, flags, appearanceColor);
        annotType = 4;
    }

    /**
     * @param rect the rectangle that encloses the ink annotation's path vertices.
     * @param appearanceColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(PDFRect rect, Color appearanceColor)
            throws IOException, PDFException {
        super(rect, appearanceColor);
        annotType = 4;
    }

    /**
     * @param rect the rectangle that encloses the ink annotation's path vertices.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @param appearanceColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(PDFRect rect, String subject, String contents,
                       String title, int flags, Color appearanceColor)
            throws IOException, PDFException {
        super(rect, subject, contents, title, flags, appearanceColor);
        annotType = 4;
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            path.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @param appearanceColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     * 
     * @see #getVertices()
     */
    public PDFInkAnnot(double[] vertices, int flags, Color appearanceColor)
            throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), flags, appearanceColor);
        setVertices(vertices);
        annotType = 4;
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            path.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @param appearanceColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(double[] vertices, String subject, String contents,
                       String title, int flags, Color appearanceColor)
            throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), subject, contents, title, flags,
                appearanceColor);
        setVertices(vertices);
        annotType = 4;
    }

    /**
     * Gets coordinates of the vertices that make up the ink annotation's path.
     * <p>
     * The coordinates are expressed in the default PDF units (points). The
     * points are taken with reference to the top of the page.
     * 
     * @return the coordinates of the vertices that make up this ink
     *         annotation's path.
     * 
     * @see #setVertices(double[])
     */
    public synchronized double[][] getVertices() {
        return vertices;
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            paths.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @param appearanceColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(double[][] vertices, int flags, Color appearanceColor)
            throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), flags, appearanceColor);
        setVertices(vertices);
        annotType = 4;
    }

    /**
     * Reads the properties of this annotation from the given annotation
     * dictionary.
     * <p>
     * Entries that are not handled here are kept for later use.
     * 
     * @param annotDict the PDF dictionary object to read this annotation's values from.
     * @param ffv the context that supplies the source document and the page
     *            height.
     */
    @Override
    void parseAnnotation(PDFDict annotDict, PDFPageContent ffv)
            throws IOException, PDFException {
        super.parseAnnotation(annotDict, ffv);
        Map entries = annotDict.getMap();
        Iterator entriesIter = entries.keySet().iterator();
        PDFObject key;
        PDFObject value;
        PDFObject resolvedValue;
        String keyStr;
        int keyCode = -1;
        while (entriesIter.hasNext()) {
            key = (PDFObject) entriesIter.next();
            value = (PDFObject) entries.get(key);
            resolvedValue = ffv.originDoc.reader.resolveReference(value);
            if (resolvedValue instanceof PDFNull)
                continue;
            keyStr = ((PDFName) key).getString();
            keyCode = PdfKeyTable.codeOf(keyStr);
            switch (keyCode) {
                case 76:
                    extraEntries.remove(key);
                    float opacity = ((PDFNumber) resolvedValue).getFloat();
                    if (opacity < 0 || opacity > 1) {
                        opacity = 1;
                        continue;
                    }
                    setTransparency(opacity);
                    break;
                case 113:
                    if (!(resolvedValue instanceof PDFArray))
                        break;
                    extraEntries.remove(key);
                    ArrayList variousPaths = (ArrayList) ((PDFArray) resolvedValue).getList();
                    PDFObject currentPath = (PDFObject) variousPaths.get(0);
                    int pathsCount = variousPaths.size();
                    double[] inkList;
                    PDFNumber coord;
                    double tmpCoord = 0;
                    if (currentPath instanceof PDFNumber) {
                        inkList = new double[pathsCount];
                        for (int i = 0; i < pathsCount; i++) {
                            coord = (PDFNumber) variousPaths.get(i);
                            tmpCoord = coord.getVal();
                            if (i % 2 == 0)
                                inkList[i] = tmpCoord;
                            else
                                inkList[i] = ffv.pageHeight - tmpCoord;
                        }
                        setVertices(inkList);
                    } else if (currentPath instanceof PDFArray) {
                        double[][] bigInkList = new double[pathsCount][];
                        ArrayList eachVertices;
                        for (int i = 0; i < pathsCount; i++) {
                            eachVertices = (ArrayList) ((PDFArray) variousPaths.get(i))
                                    .getList();
                            int nVert = eachVertices.size();
                            double[] inkVertices = new double[nVert];
                            for (int j = 0; j < nVert; j++) {
                                coord = (PDFNumber) eachVertices.get(j);
                                tmpCoord = coord.getVal();
                                if (j % 2 == 0)
                                    inkVertices[j] = tmpCoord;
                                else
                                    inkVertices[j] = ffv.pageHeight - tmpCoord;
                            }
                            bigInkList[i] = inkVertices;
                        }
                        setVertices(bigInkList);
                    } else
                        break;
                    break;
                default:
                    if (reservedKeys.containsKey(keyStr) == false) {
                        extraEntries.put(key, (resolvedValue.objNumber == 0) ? resolvedValue
                                : value);
                    }
            }
        }
    }

    /**
     * Overloaded method.
     * 
     * @see #setRect(PDFRect)
     */
    @Override
    public synchronized void setRect(Rectangle rect) {
        super.setRect(rect);
    }

    /**
     * Overloaded constructor.
     */
    public PDFInkAnnot(double vertices[][], String subject, String contents,
                       String title) throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), subject, contents, title);
        this.setVertices(vertices);
        annotType = 4;
    }

    /**
     * Creates an "empty" object of this type with a zero-sized rectangle.
     * <p>
     * The object can be configured later by setting values to its properties.
     */
    public PDFInkAnnot() {
        annotType = 4;
        rect = new PDFRect(0.0, 0.0, 0.0, 0.0);
    }

    /**
     * Overloaded method.
     * 
     * @see #setRect(PDFRect)
     */
    @Override
    public synchronized void setRect(double x, double y, double width,
                                     double height, MeasurementUnit mu) {
        super.setRect(x, y, width, height, mu);
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param rect the rectangle that encloses the ink annotation's path vertices.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(PDFRect rect, int flags) throws IOException,
            PDFException {
        super(rect, flags);
        annotType = 4;
    }

    /**
     * Sets the transparency value of this annotation.
     * <p>
     * The value is used for the constant alpha value for drawing of this
     * annotation.
     * 
     * @param transparecyLevel transparency value of this annotation. Specify a value less than 1
     *            to make this annotation semi-transparent.
     * 
     * @see #getTransparency()
     */
    public synchronized void setTransparency(float transparecyLevel) {
        transparency = transparecyLevel;
    }

    /**
     * Returns the transparency value of this annotation. This value is used for
     * the constant alpha value for drawing of this annotation.
     * 
     * @return Transparency value of this annotation.
     * 
     * @see #setTransparency(float)
     */
    public synchronized float getTransparency() {
        return transparency;
    }

    /**
     * Sets coordinates of the vertices that make up the ink annotation's path.
     * <p>
     * This is a covenience method to set vertices using any measurement unit.
     * 
     * @param vertices the coordinates of the vertices. Each vertex is made up of an x- and
     *            y-
     *            coordinate, i.e. each vertex consumes 2 array elements in the
     *            given $vertices array. The coordinates are with reference to
     *            the top of the page.
     * @param measurementUnit the measurement unit used in specifying the values in the given
     *            $vertices parameter. If points is specified, this method's
     *            definition is same as {@link #setVertices(double[])}.
     * 
     * @see #getVertices()
     */
    public synchronized void setVertices(double[] vertices,
                                         MeasurementUnit measurementUnit) {
        this.vertices = new double[1][vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            this.vertices[0][i] = CoreUtils.convertToPoints(measurementUnit,
                    vertices[i]);
        }
    }

    /**
     * Sets coordinates of the vertices that make up the ink annotation's paths,
     * converting them from the given measurement unit to points.
     * 
     * @param vertices the coordinates of the vertices of each path.
     * @param measurementUnit the measurement unit used in specifying the values in the given
     *            $vertices parameter.
     * 
     * @see #getVertices()
     */
    public synchronized void setVertices(double[][] vertices,
                                         MeasurementUnit measurementUnit) throws PDFException {
        this.vertices = new double[vertices.length][];
        for (int i = 0; i < vertices.length; i++) {
            this.vertices[i] = new double[vertices[i].length];
            for (int j = 0; j < vertices[i].length; j++) {
                this.vertices[i][j] = CoreUtils.convertToPoints(measurementUnit,
                        vertices[i][j]);
            }
        }
    }

    /**
     * Returns a copy of this annotation that has its own copy of the vertices.
     */
    @Override
    public Object clone() {
        PDFInkAnnot clone = (PDFInkAnnot) super.clone();
        if (vertices != null) {
            clone.vertices = new double[vertices.length][];
            for (int i = 0; i < vertices.length; i++) {
                clone.vertices[i] = new double[vertices[i].length];
                for (int j = 0; j < vertices[i].length; j++) {
                    clone.vertices[i][j] = vertices[i][j];
                }
            }
        }
        return clone;
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            paths.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @param appearanceColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(double[][] vertices, String subject, String contents,
                       String title, int flags, Color appearanceColor)
            throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), subject, contents, title, flags,
                appearanceColor);
        setVertices(vertices);
        annotType = 4;
    }

    /**
     * Gets PDF's representation of the values of the properties of this class.
     * 
     * @return the PDF's representation of the values of the properties of this class.
     */
    @Override
    protected PDFAnnot encode(PDFPageContent ffv) throws PDFException {
        super.encode(ffv);
        if (vertices != null && vertices.length == 1) {
            if (vertices == null || vertices[0].length % 2 != 0) {
                throw new PDFException(ExceptionMessages
                        .getString(SearchElement
                                .decodeString("")));
            }
        } else if (vertices != null && vertices.length == 2) {
            if (vertices == null || vertices[0].length % 2 != 0
                    || vertices[1].length % 2 != 0) {
                throw new PDFException(ExceptionMessages
                        .getString(PDFPageElement.decodeString("")));
            }
        }
        double[][] origVertices = vertices;
        Map dict = (HashMap) annotDict.getMap();
        dict.put(new PDFName(""), new PDFName(""));
        PDFFloat coord;
        double pageHeight = ffv.pageHeight;
        if (vertices != null) {
            transformVertices(ffv);
            ArrayList pdfPathsList = new ArrayList();
            ArrayList pdfPathList = null;
            if (ffv.rotation % 360 != 0) {
                switch (ffv.rotation) {
                    case 90:
                        for (int i = 0; i < (vertices.length); i++) {
                            pdfPathList = new ArrayList();
                            for (int j = 0; j < (vertices[i].length); j++) {
                                coord = new PDFFloat(vertices[i][j]);
                                pdfPathList.add(coord);
                            }
                            pdfPathsList.add(new PDFArray(pdfPathList));
                        }
                        break;
                }
            } else {
                for (int i = 0; i < (vertices.length); i++) {
                    pdfPathList = new ArrayList();
                    for (int j = 0; j < (vertices[i].length); j++) {
                        if (j % 2 == 0)
                            coord = new PDFFloat(vertices[i][j]);
                        else
                            coord = new PDFFloat(pageHeight - vertices[i][j]);
                        pdfPathList.add(coord);
                    }
                    pdfPathsList.add(new PDFArray(pdfPathList));
                }
            }
            dict.put(new PDFName(""), new PDFArray(pdfPathsList));
        }
        vertices = origVertices;
        return this;
    }

    /**
     * Overloaded constructor.
     */
    public PDFInkAnnot(double vertices[][], String subject, String contents,
                       String title, int flags) throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), subject, contents, title, flags);
        this.setVertices(vertices);
        annotType = 4;
    }

    /**
     * Transforms the vertices for this annot before encoding them to PDF
     * statements, using the page transformation of the given context.
     * <p>
     * On pages rotated by 90 degrees, the x- and y- coordinates of each
     * transformed point are swapped.
     * 
     * @throws PDFException if a path has an odd number of coordinates.
     */
    private void transformVertices(PDFPageContent ffv) throws PDFException {
        double[][] transformedVertices = new double[vertices.length][];
        PDFPoint trPoint = null;
        for (int i = 0; i < vertices.length; i++) {
            if (vertices[i].length % 2 != 0) {
                throw new PDFException(ExceptionMessages
                        .getString(PDFPageElement.decodeString("")));
            }
            transformedVertices[i] = new double[vertices[i].length];
            if (ffv.rotation % 360 != 0) {
                switch (ffv.rotation) {
                    case 90:
                        for (int j = 0; j < vertices[i].length; j += 2) {
                            trPoint = ffv.transformPoint(new PDFPoint(
                                    vertices[i][j], vertices[i][j + 1]), MeasurementUnit.POINTS);
                            transformedVertices[i][j] = trPoint.y;
                            transformedVertices[i][j + 1] = trPoint.x;
                        }
                        break;
                }
            } else {
                for (int j = 0; j < vertices[i].length; j += 2) {
                    trPoint = ffv.transformPoint(new PDFPoint(vertices[i][j],
                            vertices[i][j + 1]), MeasurementUnit.POINTS);
                    transformedVertices[i][j] = trPoint.x;
                    transformedVertices[i][j + 1] = trPoint.y;
                }
            }
        }
        vertices = transformedVertices;
    }

    /**
     * Overloaded constructor.
     * 
     * @param rect the rectangle that encloses the ink annotation's path vertices.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * 
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     * 
     * @see #getVertices()
     */
    public PDFInkAnnot(PDFRect rect, String subject, String contents,
                       String title) throws IOException, PDFException {
        super(rect, subject, contents, title);
        annotType = 4;
    }

    /**
     * Overloaded method.
     * 
     * @see #setRect(PDFRect)
     */
    @Override
    public synchronized void setRect(PDFRect rect, MeasurementUnit mu) {
        super.setRect(rect, mu);
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            paths.
     * @param appearanceColor the color of this annotation.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     * 
     * @see #getVertices()
     */
    public PDFInkAnnot(double[][] vertices, Color appearanceColor)
            throws IOException, PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), appearanceColor);
        setVertices(vertices);
        annotType = 4;
    }

    /**
     * Sets coordinates of the vertices that make up the ink annotation's path.
     * 
     * @param vertices the coordinates of the vertices. Each vertex is made up of an x- and
     *            y- coordinate, i.e. each vertex consumes 2 array elements in
     *            the given $vertices array. The coordinates must be expressed
     *            in the default PDF units (points). The points would be taken
     *            with reference to the top of the page.
     * @see #getVertices()
     */
    public synchronized void setVertices(double[][] vertices) {
        this.vertices = vertices;
    }

    /**
     * Creates an instance of this class with the specified settings.
     * 
     * @param vertices the coordinates of the vertices that make up the ink annotation's
     *            path.
     * @param subject the subject of this annotation.
     * @param contents the textual content of this annotation.
     * @param title the title of this annotation.
     * @param flags annotation flags as defined in the PDF specification, ORed
     *            together.
     * @throws java.io.IOException if an I/O error occurs while creating the object.
     * @throws PDFException if the object cannot be created.
     */
    public PDFInkAnnot(double[] vertices, String subject, String contents,
                       String title, int flags) throws IOException,
            PDFException {
        super(new PDFRect(0.0, 0.0, 0.0, 0.0), subject, contents, title, flags);
        setVertices(vertices);
        annotType = 4;
    }
}
