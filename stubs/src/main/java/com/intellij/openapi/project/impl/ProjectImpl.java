// Stand-in for the IDE host: the kind of the projects the host opens (the start's projects are of it).
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;

public interface ProjectImpl extends Project {
}
