// Stand-in for the IDE host: a version of a framework offered by the Add Framework Support dialog.
package com.intellij.ide.util.frameworkSupport;

public class FrameworkVersion {
}
