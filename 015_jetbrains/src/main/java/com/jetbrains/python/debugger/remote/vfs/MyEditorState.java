/*
 * Immutable line-and-names state of the remote stub editor; any two such states merge, and
 * equality compares the line and the names array element by element.
 */
package com.jetbrains.python.debugger.remote.vfs;

import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;

import java.util.Arrays;

/**
 * The state a remote-debug stub editor is reopened with: a line (-1 for none) and the names it keeps.
 */
public class MyEditorState implements FileEditorState {
  private final int myLine;
  private final String[] myNames;

  public MyEditorState(int line, String[] names) {
    myLine = line;
    myNames = names;
  }

  public int getLine() {
    return myLine;
  }

  public String[] getNames() {
    return myNames;
  }

  @Override
  public boolean canBeMergedWith(FileEditorState otherState, FileEditorStateLevel level) {
    return otherState instanceof MyEditorState;
  }

  @Override
  public boolean equals(Object o) {
    // Arrays.equals compares contents, so two states built from different arrays holding the same
    // names are equal.
    return o instanceof MyEditorState && ((MyEditorState)o).myLine == myLine && Arrays.equals(((MyEditorState)o).myNames, myNames);
  }

  @Override
  public int hashCode() {
    // Matches equals: the content-based array hash is mixed with the line.
    return 31 * myLine + Arrays.hashCode(myNames);
  }
}
