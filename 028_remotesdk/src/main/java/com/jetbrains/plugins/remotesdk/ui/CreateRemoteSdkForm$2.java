/*
 * Passes each action event on to the owning form by calling its radioSelected method with true, so
 * the form treats the radio choice as selected.
 */
package com.jetbrains.plugins.remotesdk.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateRemoteSdkForm$2
        implements ActionListener
{
    final CreateRemoteSdkForm form;

    CreateRemoteSdkForm$2(CreateRemoteSdkForm form) {
        this.form = form;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.form.radioSelected(true);
    }
}
