/*
 * Supplies JavaBeans introspection data for the PDF bean: an icon, a bean descriptor with a
 * display name, and fifteen property descriptors. Every property name, display name and attribute
 * key that is not an empty literal is produced at run time by decodeString in DocumentEvent or
 * BinaryReader. Several descriptors carry option arrays laid out as triples for builder-tool
 * editors. An IntrospectionException, which PropertyDescriptor raises when it cannot find a
 * property's accessors on PDF, is rethrown as an Error.
 */
package com.brinemex.documents.pdf;

import com.brinemex.core.enums.MeasurementUnit;
import com.brinemex.documents.DocumentEvent;
import com.brinemex.documents.olessroot.BinaryReader;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * This class contains informations about this component and its properties,
 * events, and methods. Visual builder tools use this information.
 */
class PDFBeanInfo extends SimpleBeanInfo {

    /**
     * This class object is the target of every PropertyDescriptor below, so each property needs
     * matching accessors on PDF.
     */
    private static final Class<PDF> beanClass = PDF.class; // classobj of bean

    /**
     * Get the icon of the component
     *
     * @param iconKind - the icon type
     * @return the icon image
     */
    @Override
    public Image getIcon(int iconKind) {
        // iconKind is ignored, so the same image is returned for every icon kind;
        // SimpleBeanInfo.loadImage resolves the name as a resource relative to this class.
        return loadImage(DocumentEvent.decodeString(""));
    }

    /**
     * Descriptor of this bean
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        // The descriptor binds to PDF.class and has no customizer class.
        BeanDescriptor beanDescriptor = new BeanDescriptor(beanClass);
        beanDescriptor.setDisplayName(BinaryReader.decodeString(""));
        return beanDescriptor;
    }

    /**
     * Descriptor of properties of this bean
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            PropertyDescriptor box;
            PropertyDescriptor pos;
            PropertyDescriptor delDelay;
            PropertyDescriptor appDelay;
            PropertyDescriptor thirdTagged;
            PropertyDescriptor fourthTagged;
            PropertyDescriptor fifthTagged;
            PropertyDescriptor firstPlain;
            PropertyDescriptor secondPlain;
            PropertyDescriptor thirdPlain;

            PropertyDescriptor units;
            PropertyDescriptor pageLayout;
            PropertyDescriptor pageMode;
            PropertyDescriptor fourthPlain;
            PropertyDescriptor stringChoice;

            // Five unit choices are stored as triples of a decoded string, a MeasurementUnit
            // constant and a decoded string, making fifteen entries.
            Object[] unitOptions = {
              DocumentEvent.decodeString(""), MeasurementUnit.PIXELS,
              BinaryReader.decodeString(""),
              DocumentEvent.decodeString(""), MeasurementUnit.POINTS,
              BinaryReader.decodeString(""),
              DocumentEvent.decodeString(""), MeasurementUnit.TWIPS,
              BinaryReader.decodeString(""),
              DocumentEvent.decodeString(""), MeasurementUnit.INCHES,
              BinaryReader.decodeString(""),
              DocumentEvent.decodeString(""), MeasurementUnit.MILLIMETERS,
              BinaryReader.decodeString("")
            };

            // Six layout choices are stored as triples whose first element is an empty literal,
            // then a PDFPageLayout constant and a decoded string.
            Object[] pageLayouts = {
                    "", PDFPageLayout.SINGLE_PAGE,
                    DocumentEvent.decodeString(""),
                    "", PDFPageLayout.ONE_COLUMN,
                    BinaryReader.decodeString(""),
                    "", PDFPageLayout.TWO_COLUMN_LEFT,
                    DocumentEvent.decodeString(""),
                    "", PDFPageLayout.TWO_COLUMN_RIGHT,
                    BinaryReader.decodeString(""),
                    "", PDFPageLayout.TWO_PAGE_LEFT,
                    DocumentEvent.decodeString(""),
                    "", PDFPageLayout.TWO_PAGE_RIGHT,
                    BinaryReader.decodeString("")
            };

            // Six page mode choices use the same triple layout, with PDFPageMode constants in the
            // middle.
            Object[] pageModes = {
                    "", PDFPageMode.USENONE,
                    DocumentEvent.decodeString(""),
                    "", PDFPageMode.USEOUTLINES,
                    BinaryReader.decodeString(""),
                    "", PDFPageMode.USETHUMBS,
                    DocumentEvent.decodeString(""),
                    "", PDFPageMode.FULLSCREEN,
                    BinaryReader.decodeString(""),
                    "", PDFPageMode.USEOC,
                    DocumentEvent.decodeString(""),
                    "", PDFPageMode.USEATTACHMENTS,
                    BinaryReader.decodeString("")
            };

            // Three string choices are stored as triples whose middle value is a new String
            // instance.
            Object[] stringChoices = {
              DocumentEvent.decodeString(""), new String(""),
              BinaryReader.decodeString(""),
              DocumentEvent.decodeString(""), new String(""),
              BinaryReader.decodeString(""),
              DocumentEvent.decodeString(""), new String(""),
              BinaryReader.decodeString("")
            };

            // The constructor looks up the getter and setter on PDF by the decoded name and throws
            // IntrospectionException if it cannot find them.
            box = new PropertyDescriptor(
              DocumentEvent.decodeString(""), beanClass);
            box.setDisplayName(BinaryReader.decodeString(""));
            // box and pos get Integer attribute values 0 and 1 under decoded keys.
            box.setValue(DocumentEvent.decodeString(""), new Integer(0));

            pos = new PropertyDescriptor(
              BinaryReader.decodeString(""), beanClass);
            pos.setDisplayName(DocumentEvent.decodeString(""));
            pos.setValue(BinaryReader.decodeString(""), new Integer(1));

            delDelay = new PropertyDescriptor(
              DocumentEvent.decodeString(""), beanClass);
            delDelay.setDisplayName(BinaryReader.decodeString(""));
            // From delDelay through fifthTagged, each descriptor gets a decoded string attribute
            // value.
            delDelay.setValue("", DocumentEvent.decodeString(""));

            appDelay = new PropertyDescriptor(
              "", beanClass);
            appDelay.setDisplayName(BinaryReader.decodeString(""));
            appDelay.setValue("", DocumentEvent.decodeString(""));

            thirdTagged = new PropertyDescriptor(
              "", beanClass);
            thirdTagged.setDisplayName(BinaryReader.decodeString(""));
            thirdTagged.setValue("", DocumentEvent.decodeString(""));

            fourthTagged = new PropertyDescriptor(
              "", beanClass);
            fourthTagged.setDisplayName(BinaryReader.decodeString(""));
            fourthTagged.setValue("", DocumentEvent.decodeString(""));

            fifthTagged = new PropertyDescriptor(
              "", beanClass);
            fifthTagged.setDisplayName(BinaryReader.decodeString(""));
            fifthTagged.setValue("", DocumentEvent.decodeString(""));

            // firstPlain through thirdPlain get only a name and display name, with no attributes.
            firstPlain = new PropertyDescriptor(
              BinaryReader.decodeString(""), beanClass);
            firstPlain.setDisplayName(DocumentEvent.decodeString(""));

            secondPlain = new PropertyDescriptor(
              BinaryReader.decodeString(""), beanClass);
            secondPlain.setDisplayName(DocumentEvent.decodeString(""));

            thirdPlain = new PropertyDescriptor(
              BinaryReader.decodeString(""), beanClass);
            thirdPlain.setDisplayName(DocumentEvent.decodeString(""));

            units = new PropertyDescriptor(
              BinaryReader.decodeString(""), beanClass);
            units.setDisplayName(DocumentEvent.decodeString(""));
            // The unit triples are attached under a decoded attribute key, and pageLayout,
            // pageMode and stringChoice attach their arrays the same way.
            units.setValue(
              BinaryReader.decodeString(""),
              unitOptions);

            pageLayout = new PropertyDescriptor(
              DocumentEvent.decodeString(""), beanClass);
            pageLayout.setDisplayName("");
            pageLayout.setValue(
                    BinaryReader.decodeString(""),
                    pageLayouts);

            pageMode = new PropertyDescriptor(
                DocumentEvent.decodeString(""), beanClass);
            pageMode.setDisplayName("");
            pageMode.setValue(
                    BinaryReader.decodeString(""),
                    pageModes);

            fourthPlain = new PropertyDescriptor(
              DocumentEvent.decodeString(""), beanClass);
            fourthPlain.setDisplayName(BinaryReader.decodeString(""));

            stringChoice = new PropertyDescriptor(
              "", beanClass);
            stringChoice.setDisplayName(DocumentEvent.decodeString(""));
            stringChoice.setValue(BinaryReader.decodeString(""),
              stringChoices);

              // Tools receive the descriptors in this array order.
              PropertyDescriptor[] rtn = {
                  box, pos, delDelay, appDelay, thirdTagged, fourthTagged, fifthTagged,
                  firstPlain, secondPlain, thirdPlain,
                  units, pageLayout, pageMode, fourthPlain, stringChoice
              };
            return rtn;
        } catch (IntrospectionException ex) {
            // Only the exception's text is carried into the Error, which callers are not required
            // to catch.
            throw new Error(ex.toString());
        }
    }
}
