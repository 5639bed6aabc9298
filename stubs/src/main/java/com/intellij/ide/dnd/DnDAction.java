// Stand-in for the IDE host: a drag-and-drop action (move, copy, link).
package com.intellij.ide.dnd;

public enum DnDAction {
  ADD, COPY, MOVE, LINK
}
