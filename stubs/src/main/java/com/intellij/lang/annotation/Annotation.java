// Stand-in for the IDE host: a message an annotator puts on a range of a file.
package com.intellij.lang.annotation;

public class Annotation {
  private final int myStartOffset;
  private final int myEndOffset;
  private final HighlightSeverity mySeverity;
  private final String myMessage;

  /**
   * The tooltip argument is dropped here, whereas the host's annotation keeps it and returns it
   * from getTooltip.
   */
  public Annotation(int startOffset, int endOffset, HighlightSeverity severity, String message, String tooltip) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
    mySeverity = severity;
    myMessage = message;
  }

  public int getStartOffset() { return myStartOffset; }
  public int getEndOffset() { return myEndOffset; }
  public HighlightSeverity getSeverity() { return mySeverity; }
  public String getMessage() { return myMessage; }

  private com.intellij.openapi.editor.markup.GutterIconRenderer myGutterIconRenderer;

  public com.intellij.openapi.editor.markup.GutterIconRenderer getGutterIconRenderer() { return myGutterIconRenderer; }
  public void setGutterIconRenderer(com.intellij.openapi.editor.markup.GutterIconRenderer renderer) { myGutterIconRenderer = renderer; }

  private final java.util.List<com.intellij.codeInsight.intention.IntentionAction> myFixes = new java.util.ArrayList<>();

  private com.intellij.openapi.editor.colors.TextAttributesKey myTextAttributes;

  /** The colours the range is shown in (a silent annotation gives no message, only these). */
  public void setTextAttributes(com.intellij.openapi.editor.colors.TextAttributesKey key) { myTextAttributes = key; }
  public com.intellij.openapi.editor.colors.TextAttributesKey getTextAttributes() { return myTextAttributes; }

  public void registerFix(com.intellij.codeInsight.intention.IntentionAction fix) { myFixes.add(fix); }
  public java.util.List<com.intellij.codeInsight.intention.IntentionAction> getFixes() { return myFixes; }
}
