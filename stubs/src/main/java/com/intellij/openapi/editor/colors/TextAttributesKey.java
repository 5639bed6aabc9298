// Stand-in for the IDE host: a key of the colour scheme
package com.intellij.openapi.editor.colors;

public class TextAttributesKey {
}
