// Stand-in for the IDE host: a ProjectManagerListener with empty methods.
package com.intellij.openapi.project;

public abstract class ProjectManagerAdapter implements ProjectManagerListener {
}
