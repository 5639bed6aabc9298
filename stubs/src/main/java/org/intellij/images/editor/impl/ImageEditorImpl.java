// Stand-in for the Images plug-in of the IDE host: the image viewer (no renderer here: an empty panel).
package org.intellij.images.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ImageEditorImpl implements Disposable {
  private final JPanel myComponent = new JPanel();

  public ImageEditorImpl(Project project, Disposable imageContent) {
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public void dispose() {
  }
}
