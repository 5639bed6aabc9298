/*
 * IDE action that runs vagrant halt in the configured instance folder with no extra arguments,
 * shown with the suspend icon.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class VagrantHaltAction extends VagrantActionBase {
    @Override
    protected String commandName() {
        return "halt";
    }

    @Nullable
    @Override
    public Icon getIcon() {
        return AllIcons.Actions.Suspend;
    }
}
