package lorrario;

import evletec.basic.DialogUtil;
import evletec.basic.MediaManager;
import evletec.basic.UidCounter;

import java.awt.Dimension;

import javax.swing.JComponent;

import melrotro.Slide;

/**
 * The interface for an editor plugin.
 */
public interface EditorPluginInterface {
    /**
     * Obtain this JComponent.
     * @return this JComponent.
     */
    JComponent getComponent();
    /**
     * Set the size of this Panel as Dimension.
     * @param d The new Dimension to be set.
     */
    void setSize(Dimension d);
    /**
     * @param dialogUtil the dialogUtil to set
     */
    void setDialogUtil(DialogUtil dialogUtil);
    /**
     * @param manager the manager to set
     */
    void setManager(MediaManager manager);
    /**
     * @param uidCounter the uidCounter to set
     */
    void setUidCounter(UidCounter uidCounter);
    /**
     * @param editor the editor to set
     */
    void setEditor(Editor editor);
    /**
     * Sets the slide this plugin edits.
     */
    void setSlide(Slide slide);
    /**
     * Returns the slide this plugin currently edits.
     */
    Slide getSlide();
}
