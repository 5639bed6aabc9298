/*
 * Forwards every action event to the owning form's deploymentSelected method, using the form
 * reference that the constructor stores once.
 */
package com.jetbrains.plugins.remotesdk.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateRemoteSdkForm$3
        implements ActionListener
{
    final CreateRemoteSdkForm form;

    CreateRemoteSdkForm$3(CreateRemoteSdkForm form) {
        this.form = form;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.form.deploymentSelected();
    }
}
