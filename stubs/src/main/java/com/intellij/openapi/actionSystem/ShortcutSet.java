// Stand-in for the IDE host: the keyboard and mouse shortcuts of an action.
package com.intellij.openapi.actionSystem;

public interface ShortcutSet {
}
