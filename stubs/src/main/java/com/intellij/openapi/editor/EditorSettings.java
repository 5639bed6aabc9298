// Stand-in for the IDE host: the display settings of one editor.
package com.intellij.openapi.editor;

public class EditorSettings {
  private boolean myFoldingOutlineShown = true;

  public void setFoldingOutlineShown(boolean shown) {
    myFoldingOutlineShown = shown;
  }

  public void setLineMarkerAreaShown(boolean shown) {
  }

  public void setIndentGuidesShown(boolean shown) {
  }

  public void setLineNumbersShown(boolean shown) {
  }

  public void setAdditionalColumnsCount(int count) {
  }

  public void setAdditionalLinesCount(int count) {
  }
}
