// Stand-in for the IDE host (the Python plug-in): what the new-project wizard hands to a generator.
package com.jetbrains.python.newProject;

public class PyNewProjectSettings {
}
