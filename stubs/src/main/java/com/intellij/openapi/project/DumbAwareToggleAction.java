// Stand-in for the IDE host: an on/off action that works while indexes are built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.ToggleAction;

public abstract class DumbAwareToggleAction extends ToggleAction implements DumbAware {
}
