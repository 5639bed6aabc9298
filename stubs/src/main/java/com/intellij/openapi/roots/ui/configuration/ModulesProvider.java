// Stand-in for the IDE host: the modules that a wizard or settings page sees.
package com.intellij.openapi.roots.ui.configuration;

public interface ModulesProvider {
}
