// Stand-in for the launcher app's plug-in API: an action a plug-in offers
package com.jetbrains.toolbox.api.ui.actions;

public interface ActionDescription {
}
