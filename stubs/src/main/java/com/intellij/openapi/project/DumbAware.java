// Stand-in for the IDE host: marks what stays available while the IDE indexes.
package com.intellij.openapi.project;

public interface DumbAware {
}
