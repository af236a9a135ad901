// Stand-in for the diagram framework (package com.elvivan.jgo) that hosts the graduated scales;
// no registry serves it. Written from the scales' calls, it does the work they need and no more.
package com.elvivan.jgo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * Holds, in order, the objects that its views show, and serves as their single layer. Each change
 * that an object in it reports is recorded as an undoable edit; changes made while undoing,
 * redoing or reading a file are not.
 */
public class JGoDocument {
    private final List<JGoObject> objects = new ArrayList<>();
    private final List<JGoView> views = new ArrayList<>();
    private final UndoManager undoManager = new UndoManager();
    boolean undoSuspended = false;

    public void addObjectAtTail(JGoObject obj) {
        obj.layer = this;
        objects.add(obj);
        repaintViews();
    }

    public List<JGoObject> getObjects() {
        return Collections.unmodifiableList(objects);
    }

    void addView(JGoView view) {
        views.add(view);
    }

    private void repaintViews() {
        for (JGoView view : views)
            view.repaint();
    }

    /** Opens an edit that takes in the changes recorded until it is ended, or null when not recording. */
    CompoundEdit startEdit() {
        if (undoSuspended)
            return null;
        CompoundEdit edit = new CompoundEdit();
        undoManager.addEdit(edit);
        return edit;
    }

    void objectChanged(JGoObject obj, int flag, int oldInt, Object oldValue) {
        if (!undoSuspended) {
            JGoDocumentChangedEdit edit = new JGoDocumentChangedEdit(obj, flag, oldInt, oldValue);
            obj.copyNewValueForRedo(edit);
            undoManager.addEdit(edit);
        }
        repaintViews();
    }

    public boolean canUndo() {
        return undoManager.canUndo();
    }

    public boolean canRedo() {
        return undoManager.canRedo();
    }

    public void undo() {
        replay(undoManager::undo);
    }

    public void redo() {
        replay(undoManager::redo);
    }

    // the changes that undoing or redoing makes through the objects' setters are not recorded
    private void replay(Runnable step) {
        undoSuspended = true;
        try {
            step.run();
        } finally {
            undoSuspended = false;
        }
        repaintViews();
    }
}
