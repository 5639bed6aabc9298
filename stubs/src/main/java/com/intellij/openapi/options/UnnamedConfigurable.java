// Stand-in for the IDE host: a settings page part without a name of its own.
package com.intellij.openapi.options;

public interface UnnamedConfigurable {
}
