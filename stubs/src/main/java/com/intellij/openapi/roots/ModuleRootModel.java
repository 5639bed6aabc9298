// Stand-in for the IDE host: a module's roots as read.
package com.intellij.openapi.roots;

public interface ModuleRootModel {
}
