// Stand-in for the IDE host: the base of a code style page's panel, with a preview of its settings.
package com.intellij.application.options;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public abstract class CodeStyleAbstractPanel {
  private final CodeStyleSettings mySettings;

  protected CodeStyleAbstractPanel(CodeStyleSettings settings) {
    mySettings = settings;
  }

  protected CodeStyleSettings getSettings() {
    return mySettings;
  }

  protected abstract EditorHighlighter createHighlighter(EditorColorsScheme scheme);

  protected abstract int getRightMargin();

  protected abstract FileType getFileType();

  protected abstract String getPreviewText();

  public abstract void apply(CodeStyleSettings settings);

  public abstract boolean isModified(CodeStyleSettings settings);

  public abstract JComponent getPanel();

  protected abstract void resetImpl(CodeStyleSettings settings);

  protected void prepareForReformat(PsiFile psiFile) {
  }

  public final void reset(CodeStyleSettings settings) {
    resetImpl(settings);
  }

  /**
   * Empty in this stub; the IDE platform listens to the given component and refreshes the preview
   * when it changes.
   */
  protected void addPanelToWatch(java.awt.Component component) {
  }

  /**
   * Empty in this stub, so no preview editor is placed in the panel, unlike the IDE platform.
   */
  protected void installPreviewPanel(JPanel previewPanel) {
  }

  /** The text of a resource next to the class; empty when there is none. */
  protected static String readFromFile(Class<?> resourceContainerClass, String fileName) {
    try (InputStream stream = resourceContainerClass.getResourceAsStream(fileName)) {
      return stream == null ? "" : new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      return "";
    }
  }
}
