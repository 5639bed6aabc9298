// Stand-in for the IDE host: the id of a plug-in's content module.
package com.intellij.ide.plugins;

public record PluginModuleId(String id) {
}
