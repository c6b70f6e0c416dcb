/*
 * Lets a JTree show nodes whose user object is a JPanel by returning that panel itself as both the
 * renderer and the editor component. Every other node falls back to a shared
 * DefaultTreeCellRenderer. Any cell is reported editable, so the tree can put a panel node into
 * editing and let the user work with its controls directly. Listener registration and cancel do
 * nothing, stopCellEditing reports that editing did not stop, and the editor value is always null.
 */
package com.brinemex.documents.controls.swing.viewer;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

public class SettingsCellEditor implements TreeCellEditor, TreeCellRenderer {
    /**
     * Shared by the editor and renderer paths for every node that is not a JPanel node.
     */
    DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

    @Override // javax.swing.tree.TreeCellEditor
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        Component component = null;
        // Only DefaultMutableTreeNode values are inspected; any other value type goes straight to
        // the default renderer.
        if (value != null && (value instanceof DefaultMutableTreeNode)) {
            Object nodeInfo = ((DefaultMutableTreeNode) value).getUserObject();
            if (nodeInfo instanceof JPanel) {
                component = (JPanel) nodeInfo;
            }
        }
        if (component == null) {
            // The editor API has no focus flag, so the fallback renders the cell as focused.
            component = this.defaultRenderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, true);
        }
        return component;
    }

    @Override // javax.swing.CellEditor
    public void addCellEditorListener(CellEditorListener l) {
    }

    @Override // javax.swing.CellEditor
    public boolean shouldSelectCell(EventObject anEvent) {
        // False keeps the tree from changing the selection when editing starts.
        return false;
    }

    @Override // javax.swing.CellEditor
    public void removeCellEditorListener(CellEditorListener l) {
    }

    @Override // javax.swing.CellEditor
    public void cancelCellEditing() {
    }

    @Override // javax.swing.CellEditor
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    @Override // javax.swing.CellEditor
    public boolean stopCellEditing() {
        // Returning false tells the tree that editing did not stop.
        return false;
    }

    @Override // javax.swing.CellEditor
    public Object getCellEditorValue() {
        // No value is produced, because the panel's controls hold their own state.
        return null;
    }

    @Override // javax.swing.tree.TreeCellRenderer
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component component = null;
        if (value != null && (value instanceof DefaultMutableTreeNode)) {
            Object nodeInfo = ((DefaultMutableTreeNode) value).getUserObject();
            if (nodeInfo instanceof JPanel) {
                component = (JPanel) nodeInfo;
            }
        }
        if (component == null) {
            component = this.defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }
        return component;
    }
}
