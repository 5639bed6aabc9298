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

  private final com.intellij.openapi.editor.event.EditorEventMulticaster myEventMulticaster =
    new com.intellij.openapi.editor.event.EditorEventMulticaster();

  /** Hands every document's changes to its listeners. */
  public com.intellij.openapi.editor.event.EditorEventMulticaster getEventMulticaster() {
    return myEventMulticaster;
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
          // Always 0 here; the platform's caret model tracks the caret.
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

      public Project getProject() {
        return project;
      }
    };
  }

  /** A read-only editor of the document; its highlighter is kept and not painted. */
  public Editor createViewer(final Document document) {
    final Editor editor = createEditor(document, null, null, true);
    return new com.intellij.openapi.editor.ex.EditorEx() {
      public Document getDocument() {
        return document;
      }

      public CaretModel getCaretModel() {
        return editor.getCaretModel();
      }

      public EditorSettings getSettings() {
        return editor.getSettings();
      }

      public JComponent getComponent() {
        return editor.getComponent();
      }

      public void setHighlighter(com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter) {
      }
    };
  }

  public Editor createEditor(Document document) {
    return createEditor(document, null, null, false, EditorKind.MAIN_EDITOR);
  }

  /** An editor of the document in a scroll pane (a text area that shows the document's text). */
  public Editor createEditor(final Document document, Project project, com.intellij.openapi.vfs.VirtualFile file, boolean isViewer,
                             EditorKind kind) {
    final EditorSettings settings = new EditorSettings();
    // Typing in the area does not change the document; only document changes reach the area,
    // through the listener below.
    final javax.swing.JTextArea area = new javax.swing.JTextArea(document.getText());
    area.setEditable(!isViewer);
    final javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane(area);
    final JPanel component = new JPanel(new java.awt.BorderLayout());
    component.add(scrollPane, java.awt.BorderLayout.CENTER);
    document.addDocumentListener(new com.intellij.openapi.editor.event.DocumentListener() {
      @Override
      public void documentChanged(com.intellij.openapi.editor.event.DocumentEvent event) {
        area.setText(document.getText());
      }
    });
    return new com.intellij.openapi.editor.ex.EditorEx() {
      public Document getDocument() {
        return document;
      }

      public CaretModel getCaretModel() {
        return new CaretModel() {
          public int getOffset() {
            return area.getCaretPosition();
          }
        };
      }

      public EditorSettings getSettings() {
        return settings;
      }

      public JComponent getComponent() {
        return component;
      }

      public Project getProject() {
        return project;
      }

      public javax.swing.JScrollPane getScrollPane() {
        return scrollPane;
      }

      public void setHighlighter(com.intellij.openapi.editor.highlighter.EditorHighlighter highlighter) {
      }
    };
  }

  /**
   * Does nothing here, whereas the platform's factory disposes the editor it made.
   */
  public void releaseEditor(Editor editor) {
  }
}
