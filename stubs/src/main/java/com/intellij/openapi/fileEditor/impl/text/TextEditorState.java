// Stand-in for the IDE host: the saved state of a text editor (caret and scrolling; none kept here).
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.openapi.fileEditor.FileEditorState;

public class TextEditorState implements FileEditorState {
  @Override
  public boolean canBeMergedWith(FileEditorState otherState, com.intellij.openapi.fileEditor.FileEditorStateLevel level) {
    return otherState instanceof TextEditorState;
  }
}
