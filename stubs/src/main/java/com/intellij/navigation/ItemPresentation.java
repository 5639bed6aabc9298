// Stand-in for the IDE host: how an item is shown in lists
package com.intellij.navigation;

public interface ItemPresentation {
}
