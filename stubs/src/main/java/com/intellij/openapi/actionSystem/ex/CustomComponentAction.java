// Stand-in for the IDE host: an action that draws its own component on a toolbar.
package com.intellij.openapi.actionSystem.ex;

public interface CustomComponentAction {
}
