// Stand-in for the IDE host: a panel showing an editor's component, which releases the editor when disposed.
package com.intellij.openapi.editor;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class DisposableEditorPanel extends JPanel implements Disposable {
  private final Editor myEditor;

  public DisposableEditorPanel(Editor editor) {
    super(new BorderLayout());
    myEditor = editor;
    JComponent component = editor.getComponent();
    if (component != null) add(component, BorderLayout.CENTER);
  }

  @Override
  public void dispose() {
    EditorFactory.getInstance().releaseEditor(myEditor);
  }
}
