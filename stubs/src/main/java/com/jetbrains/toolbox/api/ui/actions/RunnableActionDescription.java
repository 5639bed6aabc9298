// Stand-in for the launcher app's plug-in API: an action that runs when chosen
package com.jetbrains.toolbox.api.ui.actions;

public interface RunnableActionDescription extends ActionDescription {
}
