// Stand-in for the IDE host: a place that a rename changes.
package com.intellij.refactoring.rename.api;

public interface RenameUsage {
}
