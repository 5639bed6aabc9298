// Stand-in for the IDE host: the text of a file open in the IDE.
package com.intellij.openapi.editor;

public class Document extends com.intellij.openapi.util.UserDataHolderBase implements com.intellij.openapi.editor.ex.DocumentEx {
  private String myText;
  private final com.intellij.openapi.editor.markup.MarkupModel myMarkupModel = new com.intellij.openapi.editor.ex.MarkupModelEx(this);

  public Document(String text) {
    myText = text;
  }

  public com.intellij.openapi.editor.markup.MarkupModel getMarkupModel(com.intellij.openapi.project.Project project) {
    return myMarkupModel;
  }

  public String getText() {
    return myText;
  }

  public String getText(com.intellij.openapi.util.TextRange range) {
    return myText.substring(range.getStartOffset(), range.getEndOffset());
  }

  /**
   * Edits here need no write action and listeners get no beforeDocumentChanged call, unlike the
   * platform's document.
   */
  public void insertString(int offset, CharSequence text) {
    myText = myText.substring(0, offset) + text + myText.substring(offset);
    fireDocumentChanged(offset, "", text);
  }

  public void replaceString(int startOffset, int endOffset, CharSequence text) {
    String old = myText.substring(startOffset, endOffset);
    myText = myText.substring(0, startOffset) + text + myText.substring(endOffset);
    fireDocumentChanged(startOffset, old, text);
  }

  public void deleteString(int startOffset, int endOffset) {
    String old = myText.substring(startOffset, endOffset);
    myText = myText.substring(0, startOffset) + myText.substring(endOffset);
    fireDocumentChanged(startOffset, old, "");
  }

  public void setText(CharSequence text) {
    String old = myText;
    myText = text.toString();
    fireDocumentChanged(0, old, myText);
  }

  private final java.util.List<com.intellij.openapi.editor.event.DocumentListener> myListeners =
    new java.util.concurrent.CopyOnWriteArrayList<>();

  public void addDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener) {
    myListeners.add(listener);
  }

  /** Documents here are not made read-only. */
  public boolean isWritable() {
    return true;
  }

  public void removeDocumentListener(com.intellij.openapi.editor.event.DocumentListener listener) {
    myListeners.remove(listener);
  }

  /** Tells the listeners, after the change, that oldText at offset became newText. */
  private void fireDocumentChanged(int offset, CharSequence oldText, CharSequence newText) {
    Document document = this;
    com.intellij.openapi.editor.event.DocumentEvent event = new com.intellij.openapi.editor.event.DocumentEvent(this) {
      @Override public Document getDocument() { return document; }
      @Override public int getOffset() { return offset; }
      @Override public int getOldLength() { return oldText.length(); }
      @Override public int getNewLength() { return newText.length(); }
      @Override public CharSequence getOldFragment() { return oldText; }
      @Override public CharSequence getNewFragment() { return newText; }
    };
    for (com.intellij.openapi.editor.event.DocumentListener listener : myListeners) listener.documentChanged(event);
    EditorFactory.getInstance().getEventMulticaster().documentChanged(event);
  }

  /** The stamp of the document's last change; not counted here. */
  public long getModificationStamp() {
    return 0;
  }

  public int getTextLength() {
    return myText.length();
  }

  public CharSequence getCharsSequence() {
    return myText;
  }

  public int getLineCount() {
    int count = 1;
    for (int i = 0; i < myText.length(); i++) if (myText.charAt(i) == '\n') count++;
    return count;
  }

  /** A marker of the range; here it keeps its offsets (edits don't move it). */
  public RangeMarker createRangeMarker(int startOffset, int endOffset) {
    Document document = this;
    return new com.intellij.openapi.editor.ex.RangeMarkerEx() {
      @Override
      public Document getDocument() {
        return document;
      }

      @Override
      public int getStartOffset() {
        return startOffset;
      }

      @Override
      public int getEndOffset() {
        return endOffset;
      }

      @Override
      public boolean isValid() {
        return endOffset <= document.getTextLength();
      }
    };
  }

  /**
   * An offset past the end gives the last line here, where the platform's document rejects it.
   */
  public int getLineNumber(int offset) {
    int line = 0;
    for (int i = 0; i < offset && i < myText.length(); i++) if (myText.charAt(i) == '\n') line++;
    return line;
  }

  public int getLineStartOffset(int line) {
    int offset = 0;
    for (int i = 0; i < line; i++) offset = myText.indexOf('\n', offset) + 1;
    return offset;
  }

  /** The end of the line, before its line break. */
  public int getLineEndOffset(int line) {
    int end = myText.indexOf('\n', getLineStartOffset(line));
    return end < 0 ? myText.length() : end;
  }
}
