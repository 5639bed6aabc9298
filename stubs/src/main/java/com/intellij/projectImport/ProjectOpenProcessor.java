// Stand-in for the IDE host: a way of opening a folder as a project.
package com.intellij.projectImport;

public abstract class ProjectOpenProcessor {
}
