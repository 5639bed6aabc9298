/*
 * Runs vagrant up in the configured instance folder, shown with the run icon; enabled only when
 * the project has an instance.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class VagrantUpAction extends VagrantActionBase {
    @Override
    protected String commandName() {
        return "up";
    }

    @Nullable
    @Override
    public Icon getIcon() {
        return AllIcons.General.Run;
    }
}
