/*
 * Tears down a Swing component tree so that it keeps no listeners, children or layout.
 * cleanUpObject walks containers depth-first, cleaning each child before clearing the parent's
 * layout, focus policy and children. It also empties scroll pane viewports, strips listeners from
 * every component and finally disposes windows. Listener removal is reflective and done per
 * listener name; any lookup or call failure is swallowed, so names a component does not support
 * are skipped silently.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.office.MainDocumentParser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.EventListener;

import javax.swing.JScrollPane;

class ComponentCleaner {

    /**
     * Package prefixes tried in array order when resolving a listener class; the first prefix
     * whose class loads wins, so order matters if a name exists in more than one package.
     */
    private final static String[] defaultPackagePrefixes = {
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString("")
    };

    /**
     * Listener names tried on every component when the caller passes null; each entry costs
     * several reflective lookups per component.
     */
    private final static String[] defaultListenerNames = {
        "", ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), "",
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""), "", "",
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        "", MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""), ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""),
        MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString(""), MainDocumentParser.decodeString(""),
        ScrollBarInfo.decodeString("")
    };

    /**
     * Passing null for both tables makes the defaults apply throughout the whole tree.
     */
    void cleanUp(Object o) {
        cleanUpObject(o, null, null);
    }

    void cleanUpComponent(
            Component comp, String[] listenerNames, String[] packagePrefixes) {

        // Only listenerNames is resolved here; a null packagePrefixes is passed on and replaced
        // with the defaults inside removeEventListeners.
        String[] names = (listenerNames == null) ? defaultListenerNames : listenerNames;

        for (int i = 0; i < names.length; i++) {
            removeEventListeners(comp, names[i], packagePrefixes);
        }
    }

    void cleanUpObject(
            Object o, String[] listenerNames, String[] packagePrefixes) {

        // Guards the recursion as well as the public entry point.
        if (o == null) {
            return;
        }

        if (o instanceof Container) {
            Container comp = (Container) o;
            // The child array is taken before removeAll, so descendants are still reachable and
            // get their own listeners removed.
            Component[] components = comp.getComponents();

            for (int i = 0; i < components.length; i++) {
                cleanUpObject(components[i], listenerNames, packagePrefixes);
            }

            ((Container) o).setLayout(null);
            ((Container) o).setFocusTraversalPolicy(null);
            ((Container) o).removeAll();
        }

        // A scroll pane is also a Container, so its children were already cleaned above; this
        // additionally detaches its view.
        if (o instanceof JScrollPane) {
            ((JScrollPane) o).setViewportView(null);
        }

        // Containers reach this step too, so a parent's listeners are removed only after all its
        // children are cleaned.
        if (o instanceof Component) {
            cleanUpComponent((Component) o, listenerNames, packagePrefixes);
        }

        // Disposal comes last, after the window's contents and listeners have been stripped.
        if (o instanceof Window) {
            ((Window) o).dispose();
        }
    }

    void removeEventListeners(
            Object eventedClass, String listenerName, String[] packagePrefixes) {

        // Uses the runtime class so that public methods declared by subclasses are found as well.
        Class cls = eventedClass.getClass();

        try {
            // If the component has no such public no-argument method, getMethod throws and the
            // outer catch turns the whole name into a no-op.
            Method listenersMethod = cls.getMethod(
                    MainDocumentParser.decodeString("") 
                    + listenerName + ScrollBarInfo.decodeString(""),
                    (Class[]) null);

            // Find the right package for the listenerClass
            String[] pkgPrefixes = (packagePrefixes == null)
                    ? defaultPackagePrefixes : packagePrefixes;

            Class listenerClass = null;

            // A failed Class.forName is ignored so that the next prefix is tried; the loop stops
            // as soon as one class loads.
            for (int i = 0; ((listenerClass == null) && (i < pkgPrefixes.length)); i++) {
                try {
                    listenerClass = Class.forName(
                            pkgPrefixes[i] + listenerName + MainDocumentParser.decodeString(""));
                } catch (Exception ex) {
                }
            }

            // No prefix produced a loadable class, so nothing can be removed for this name.
            if (listenerClass == null) {
                return;
            }

            // The remove method must take exactly the resolved listener type as its single
            // parameter, or the lookup throws and the name is skipped.
            Method removeListenerMethod = cls.getMethod(
                    ScrollBarInfo.decodeString("") + listenerName + MainDocumentParser.decodeString(""),
                    new Class[]{listenerClass});

            if (listenersMethod != null) {
                Object listeners = listenersMethod.invoke(eventedClass, (Object[]) null);

                // Results that are not an EventListener array are ignored.
                if (listeners instanceof EventListener[]) {
                    EventListener[] listenerArr = (EventListener[]) (EventListener[]) listeners;

                    // Each listener returned by the first method is passed in turn to the matching
                    // remove method on the same component.
                    for (int i = 0; i < listenerArr.length; i++) {
                        removeListenerMethod.invoke(
                                eventedClass, listenerArr[i]);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
