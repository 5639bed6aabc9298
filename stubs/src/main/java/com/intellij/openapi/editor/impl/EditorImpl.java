// Stand-in for the IDE host: the host's editor implementation (the editors the host makes for files are of this class).
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.ex.EditorEx;

public abstract class EditorImpl implements EditorEx {
}
