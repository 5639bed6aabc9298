// Stand-in for the IDE host: a button of a toolbar decorator.
package com.intellij.ui;

public abstract class AnActionButton {
}
