/*
 * Vector of values tagged with a name. toString shows only the name, so a list named "Fit" prints
 * as "[Fit]" whatever its elements are.
 */
package com.brinemex.documents.controls.swing.viewer;

import java.util.Vector;

class NamedList extends Vector {

    private static final long serialVersionUID = 1L;
    String name;

    public NamedList(String name, Object values[]) {
        this.name = name;

        int nValues = values.length;
        for (int i = 0; i < nValues; i++)
            add(values[i]);
    }

    public NamedList(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return '[' + name + ']';
    }
}
