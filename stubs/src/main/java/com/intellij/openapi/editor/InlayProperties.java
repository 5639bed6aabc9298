// Stand-in for the IDE host: the placement options of an editor inlay.
package com.intellij.openapi.editor;

public class InlayProperties {
}
