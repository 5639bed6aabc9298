// Stand-in for the IDE host: the display settings of one editor.
package com.intellij.openapi.editor;

public class EditorSettings {
  private boolean myFoldingOutlineShown = true;

  public void setFoldingOutlineShown(boolean shown) {
    myFoldingOutlineShown = shown;
  }

  public boolean isFoldingOutlineShown() {
    return myFoldingOutlineShown;
  }

  private boolean myAutoCodeFoldingEnabled = true;
  private boolean myGutterIconsShown = true;
  private int myAdditionalLinesCount;
  private int myAdditionalColumnsCount;

  public boolean isAutoCodeFoldingEnabled() {
    return myAutoCodeFoldingEnabled;
  }

  public void setAutoCodeFoldingEnabled(boolean enabled) {
    myAutoCodeFoldingEnabled = enabled;
  }

  public boolean isGutterIconsShown() {
    return myGutterIconsShown;
  }

  public void setGutterIconsShown(boolean shown) {
    myGutterIconsShown = shown;
  }

  public int getAdditionalLinesCount() {
    return myAdditionalLinesCount;
  }

  public int getAdditionalColumnsCount() {
    return myAdditionalColumnsCount;
  }

  /**
   * These three setters keep nothing in this stub, unlike the IntelliJ Platform, which stores and
   * applies each setting.
   */
  public void setLineMarkerAreaShown(boolean shown) {
  }

  public void setIndentGuidesShown(boolean shown) {
  }

  public void setLineNumbersShown(boolean shown) {
  }

  public void setAdditionalColumnsCount(int count) {
    myAdditionalColumnsCount = count;
  }

  public void setAdditionalLinesCount(int count) {
    myAdditionalLinesCount = count;
  }
}
