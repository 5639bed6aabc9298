// Stand-in for the IDE host: paints an inlay of an editor.
package com.intellij.openapi.editor;

public interface EditorCustomElementRenderer {
}
