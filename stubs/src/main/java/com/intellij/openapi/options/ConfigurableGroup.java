// Stand-in for the IDE host: a group of settings pages (the settings tree's top level)
package com.intellij.openapi.options;

public interface ConfigurableGroup {
}
