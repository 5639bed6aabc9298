// Stand-in for the IDE host (the Python plug-in): new-project settings of a framework with templates.
package com.jetbrains.python.templateLanguages;

import com.jetbrains.python.newProject.PyNewProjectSettings;

public class TemplateSettingsHolder extends PyNewProjectSettings {
}
