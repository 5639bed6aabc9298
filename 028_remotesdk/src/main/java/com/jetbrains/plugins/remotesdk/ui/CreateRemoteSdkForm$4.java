/*
 * Renders each list entry as its configuration name, always with the SFTP access-type icon,
 * whatever that entry's own access type is.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.ui.ColoredListCellRenderer;
import com.jetbrains.plugins.webDeployment.config.AccessType;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import javax.swing.JList;

class CreateRemoteSdkForm$4 extends ColoredListCellRenderer
{
    final CreateRemoteSdkForm form;

    CreateRemoteSdkForm$4(CreateRemoteSdkForm form) {
        this.form = form;
    }

    protected void customizeCellRenderer(JList list, Object value, int index, boolean selected, boolean hasFocus) {
        // Every list value must be a WebServerConfig; any other type throws ClassCastException
        // here.
        WebServerConfig config = (WebServerConfig)value;
        append(config.getName()).setIcon(AccessType.SFTP.getIcon());
    }
}
