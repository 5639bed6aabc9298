// Stand-in for the IDE host: a point relative to a component.
package com.intellij.ui.awt;

public class RelativePoint {
}
