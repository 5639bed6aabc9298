/*
 * Runs vagrant suspend in the configured instance folder, shown with the pause icon; enablement
 * and errors are handled by the base class.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class VagrantSuspendAction extends VagrantActionBase {
    @Override
    protected String commandName() {
        return "suspend";
    }

    @Nullable
    @Override
    public Icon getIcon() {
        return AllIcons.Actions.Pause;
    }
}
