// Stand-in for the IDE host: the stored options of a run configuration that runs in a module.
package com.intellij.execution.configurations;

import com.intellij.openapi.components.BaseState;

public class ModuleBasedConfigurationOptions extends BaseState {
}
