/*
 * Tears down a Swing component tree and strips its listeners. disposeTree walks depth-first: it
 * handles each child before it clears the parent's layout, focus policy and children, then removes
 * the parent's listeners and disposes it if it is a window. Listeners are removed per short type
 * name through reflection. removeListenerType finds a retrieval method and a removal method on the
 * component's class, loads the listener class by trying package prefixes in turn, and passes each
 * listener it gets back to the removal method. The two static arrays are the defaults used when
 * callers pass null, and dispose2 uses both.
 */
package com.brinemex.documents.controls.swing.viewer;

import com.brinemex.documents.dom.ConditionalTableStyle;
import com.brinemex.documents.dom.TableRowProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Method;
import java.util.EventListener;

import javax.swing.JScrollPane;

class ComponentDisposer {

	/**
	 * Package prefixes that removeListenerType tries, in order, when the caller passes none; the
	 * first prefix under which the listener class loads is used.
	 */
	private static final String[] defaultPackagePrefixes = {
			TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString("") };

	/**
	 * Short names used by removeListeners when listenerTypes is null; each entry, blank ones
	 * included, is passed unchanged to removeListenerType.
	 */
	private static final String[] fallbackPackagePrefixes = { "", ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), "", ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), "", "", ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""),
			TableRowProperties.decryptString(""), ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), "", TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString(""), TableRowProperties.decryptString(""),
			ConditionalTableStyle.decodeString("") };

	/*
	 * Removes the listeners of each given type from the component, falling back
	 * to the built-in list of types when none are given.
	 */
	void removeListeners(Component component, String[] listenerTypes, String[] addlPackagePrefixes) {
		String[] actualTypes = listenerTypes;
		if (actualTypes == null) {
			actualTypes = fallbackPackagePrefixes;
		}
		// Each type is handled on its own; a type the component lacks makes removeListenerType
		// return early without stopping the rest.
		for (int i = 0; i < actualTypes.length; i++) {
			removeListenerType(component, actualTypes[i], addlPackagePrefixes);
		}
	}

	/*
	 * Recursively disposes the specified container. Sets layout and focus
	 * traversal policy to null and removes all components before disposing.
	 */
	void disposeTree(Object comp, String[] listenerTypes, String[] addlPackagePrefixes) {
		// A null root or null child ends that branch of the recursion quietly.
		if (comp == null) {
			return;
		}
		if (comp instanceof Container) {
			// Every child is disposed before the parent is cleared, so the recursion still reaches
			// the whole subtree.
			Component[] components = ((Container) comp).getComponents();
			for (int i = 0; i < components.length; i++) {
				disposeTree(components[i], listenerTypes, addlPackagePrefixes);
			}
			((Container) comp).setLayout(null);
			((Container) comp).setFocusTraversalPolicy(null);
			((Container) comp).removeAll();
		}
		// Scroll panes are Containers too, so they have already been cleared above; they also get
		// their viewport view set to null.
		if (comp instanceof JScrollPane) {
			((JScrollPane) comp).setViewportView(null);
		}
		// Listeners are removed after the children, so the subtree below is stripped first.
		if (comp instanceof Component) {
			removeListeners((Component) comp, listenerTypes, addlPackagePrefixes);
		}
		// Windows are disposed last, once their contents and listeners are gone.
		if (comp instanceof Window) {
			((Window) comp).dispose();
		}
	}

	/**
	 * Passing null for both arrays selects fallbackPackagePrefixes as the type names and
	 * defaultPackagePrefixes as the prefixes.
	 */
	void dispose2(Object component) {
		disposeTree((Object) component, (String[]) null, (String[]) null);
	}

	/**
	 * Removes every listener of one type from the component, and returns silently if any
	 * reflective step fails.
	 */
	void removeListenerType(Object component, String listenerTypeShortname, String[] addlPackagePrefixes) {
		Class cls = component.getClass();
		Method getListenersMeth = null;

		try {
			// Looks up a public no-argument method whose name joins a decoded prefix, the short
			// name and a decoded suffix; if getMethod throws, the class has no such method.
			getListenersMeth = cls.getMethod(TableRowProperties.decryptString("") + listenerTypeShortname + ConditionalTableStyle.decodeString(""),
					(java.lang.Class[]) null);
		} catch (Exception e) {
			return; // not registered with component - nothing to do.
		}
		String[] actualPkgPfx = addlPackagePrefixes;
		if (actualPkgPfx == null) {
			actualPkgPfx = defaultPackagePrefixes;
		}
		Class listenerType = null;
		// The loop stops at the first prefix for which Class.forName succeeds; with prefixes A, B,
		// C and the class loading under B, C is never tried.
		for (int i = 0; listenerType == null && i < actualPkgPfx.length; i++) {
			try {
				listenerType = Class.forName(actualPkgPfx[i] + listenerTypeShortname + TableRowProperties.decryptString(""));
			} catch (Exception e) {
				continue;
			}
		}
		// Without a loaded listener class, the removal method's parameter type is unknown, so
		// nothing can be removed.
		if (listenerType == null) {
			return;
		}
		Method removeListenersMeth = null;
		try {
			// The removal method must take the listener class found above as its only parameter.
			removeListenersMeth = cls.getMethod(ConditionalTableStyle.decodeString("") + listenerTypeShortname + TableRowProperties.decryptString(""),
					new Class[] { listenerType });
		} catch (Exception e) {
			return; // not registered with component - nothing to do.
		}

		// call the listener retrieval method
		Object listeners = null;
		try {
			// getListenersMeth is non-null here, because a failed lookup already returned.
			if (getListenersMeth != null) {
				listeners = getListenersMeth.invoke(component, (java.lang.Object[]) null);
			}
		} catch (Exception e) {
			return;
		}

		// call the listener removal method
		try {
			// Only an EventListener array is acted on; any other return value, null included,
			// removes nothing. Removal stops at the first invocation that throws.
			if (listeners instanceof EventListener[]) {
				EventListener[] listenersArr = (EventListener[]) (EventListener[]) listeners;
				for (int j = 0; j < listenersArr.length; j++) {
					removeListenersMeth.invoke(component, new Object[] { listenersArr[j] });
				}
			}
		} catch (Exception e) {
			return;
		}
	}
}
