// Stand-in for the IDE host: a text editor.
package com.intellij.openapi.editor;

public interface Editor {
}
