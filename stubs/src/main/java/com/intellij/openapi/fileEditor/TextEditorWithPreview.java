// Stand-in for the IDE host: a split editor showing a text editor and a preview editor of one file side by side.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.*;
import java.awt.*;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the text and preview editors side by side in a plain grid, with no splitter or toolbars,
 * and the layout cannot be switched, unlike the platform.
 */
public class TextEditorWithPreview implements TextEditor {
  public enum Layout {
    SHOW_EDITOR,
    SHOW_PREVIEW,
    SHOW_EDITOR_AND_PREVIEW
  }

  protected final TextEditor myEditor;
  protected final FileEditor myPreview;
  private final String myName;
  private final Layout myLayout;
  private final Map<Key<?>, Object> myUserData = new HashMap<>();
  private JComponent myComponent;

  public TextEditorWithPreview(TextEditor editor, FileEditor preview, String editorName, Layout defaultLayout) {
    myEditor = editor;
    myPreview = preview;
    myName = editorName;
    myLayout = defaultLayout;
  }

  public TextEditorWithPreview(TextEditor editor, FileEditor preview, String editorName) {
    this(editor, preview, editorName, Layout.SHOW_EDITOR_AND_PREVIEW);
  }

  public TextEditorWithPreview(TextEditor editor, FileEditor preview) {
    this(editor, preview, "TextEditorWithPreview");
  }

  /** The split editor holding that editor, or null. */
  public static TextEditorWithPreview getParentSplitEditor(FileEditor editor) {
    // Only the split editor itself is found; the platform also finds it from its text or preview
    // editor.
    return editor instanceof TextEditorWithPreview ? (TextEditorWithPreview)editor : null;
  }

  public TextEditor getTextEditor() {
    return myEditor;
  }

  public FileEditor getPreviewEditor() {
    return myPreview;
  }

  public Layout getLayout() {
    return myLayout;
  }

  protected ActionGroup createLeftToolbarActionGroup() {
    return null;
  }

  protected ActionGroup createRightToolbarActionGroup() {
    return null;
  }

  @Override
  public Editor getEditor() {
    return myEditor.getEditor();
  }

  @Override
  public VirtualFile getFile() {
    return myEditor.getFile();
  }

  @Override
  public JComponent getComponent() {
    if (myComponent == null) {
      JPanel panel = new JPanel(new GridLayout(1, 0));
      if (myLayout != Layout.SHOW_PREVIEW) panel.add(myEditor.getComponent());
      if (myLayout != Layout.SHOW_EDITOR) panel.add(myPreview.getComponent());
      myComponent = panel;
    }
    return myComponent;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return myEditor.getPreferredFocusedComponent();
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void dispose() {
    Disposer.dispose(myEditor);
    Disposer.dispose(myPreview);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    myUserData.put(key, value);
  }
}
