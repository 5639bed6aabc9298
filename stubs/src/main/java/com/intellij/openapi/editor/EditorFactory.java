// Stand-in for the IDE host: makes documents and editors that are not tied to a file (an editor here holds its
// document and an empty component).
package com.intellij.openapi.editor;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public Document createDocument(CharSequence text) {
    return new Document(text.toString());
  }

  public Editor createEditor(final Document document, Project project, FileType fileType, boolean isViewer) {
    final EditorSettings settings = new EditorSettings();
    final JPanel component = new JPanel();
    return new Editor() {
      public Document getDocument() {
        return document;
      }

      public CaretModel getCaretModel() {
        return new CaretModel() {
          public int getOffset() {
            return 0;
          }
        };
      }

      public EditorSettings getSettings() {
        return settings;
      }

      public JComponent getComponent() {
        return component;
      }
    };
  }

  public void releaseEditor(Editor editor) {
  }
}
