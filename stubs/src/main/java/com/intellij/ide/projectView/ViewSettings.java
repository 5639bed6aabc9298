// Stand-in for the IDE host: the project view's display settings.
package com.intellij.ide.projectView;

public interface ViewSettings {
}
