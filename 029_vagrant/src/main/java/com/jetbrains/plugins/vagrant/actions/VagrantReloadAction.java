/*
 * Runs vagrant reload in the configured instance folder with no extra arguments, shown with the
 * refresh icon.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public class VagrantReloadAction extends VagrantActionBase {
    @Override
    protected String commandName() {
        return "reload";
    }

    @Nullable
    @Override
    public Icon getIcon() {
        return AllIcons.Actions.Refresh;
    }
}
