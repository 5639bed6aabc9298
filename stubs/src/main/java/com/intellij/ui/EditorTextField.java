// Stand-in for the IDE host: a one-document editor in a dialog (a text field here).
package com.intellij.ui;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;

public class EditorTextField extends JPanel {
  private final Document myDocument;
  private final Project myProject;
  private final FileType myFileType;
  private final JTextField myField;

  public EditorTextField(Document document, Project project, FileType fileType) {
    super(new BorderLayout());
    myDocument = document;
    myProject = project;
    myFileType = fileType;
    myField = new JTextField(document.getText());
    add(myField, BorderLayout.CENTER);
  }

  public EditorTextField(String text) {
    this(new Document(text), null, null);
  }

  public void setText(String text) {
    myDocument.setText(text == null ? "" : text);
    myField.setText(myDocument.getText());
  }

  public Project getProject() {
    return myProject;
  }

  public Document getDocument() {
    return myDocument;
  }

  /**
   * This reads the field, so typed text never reaches getDocument(), unlike the IDE, where field
   * and document are one.
   */
  public String getText() {
    return myField.getText();
  }

  protected boolean shouldHaveBorder() {
    return true;
  }

  protected EditorEx createEditor() {
    return new EditorEx() {
      @Override public Document getDocument() { return myDocument; }
      @Override public CaretModel getCaretModel() {
        return new CaretModel() {
          @Override public int getOffset() { return myField.getCaretPosition(); }
          @Override public void moveToOffset(int offset) { myField.setCaretPosition(offset); }
        };
      }
      // The highlighter is ignored here.
      @Override public void setHighlighter(EditorHighlighter highlighter) { }
    };
  }
}
