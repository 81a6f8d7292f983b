/*
 * Callback that TagEditor fires whenever its tag table model changes.
 */
package pl.kl.tools.podcast.gui.editor.tag;

public interface TagEditorListener {
    void editorChanged();
}
