// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * One recorded change of an object. The old value comes from update's arguments: int and boolean
 * (1/0) values from the int, doubles boxed and other values as the object; the new value is set by
 * the object's copyNewValueForRedo. Undo and redo hand the edit to the object's changeValue.
 */
public class JGoDocumentChangedEdit extends AbstractUndoableEdit {
    private final JGoObject object;
    private final int flags;
    private final int oldInt;
    private final Object oldValue;
    private int newInt;
    private double newDouble;
    private Object newValue;

    JGoDocumentChangedEdit(JGoObject object, int flags, int oldInt, Object oldValue) {
        this.object = object;
        this.flags = flags;
        this.oldInt = oldInt;
        this.oldValue = oldValue;
    }

    public int getFlags() {
        return flags;
    }

    /** The new value when redo is true, else the old one; likewise the other getters. */
    public Object getValue(boolean redo) {
        return redo ? newValue : oldValue;
    }

    public int getValueInt(boolean redo) {
        return redo ? newInt : oldInt;
    }

    public double getValueDouble(boolean redo) {
        return redo ? newDouble : ((Number)oldValue).doubleValue();
    }

    public boolean getValueBoolean(boolean redo) {
        return getValueInt(redo) != 0;
    }

    public void setNewValue(Object value) {
        newValue = value;
    }

    public void setNewValueInt(int value) {
        newInt = value;
    }

    public void setNewValueDouble(double value) {
        newDouble = value;
    }

    public void setNewValueBoolean(boolean value) {
        newInt = value ? 1 : 0;
    }

    public void undo() {
        super.undo();
        object.changeValue(this, false);
    }

    public void redo() {
        super.redo();
        object.changeValue(this, true);
    }
}
