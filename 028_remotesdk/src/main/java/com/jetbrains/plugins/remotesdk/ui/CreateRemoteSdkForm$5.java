/*
 * Reacts to a path picked through a browse dialog: the base listener handles the choice first,
 * then the form hides its Vagrant machine selection.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

class CreateRemoteSdkForm$5 extends TextBrowseFolderListener
{
    final CreateRemoteSdkForm form;

    CreateRemoteSdkForm$5(CreateRemoteSdkForm form, FileChooserDescriptor descriptor) {
        super(descriptor);
        this.form = form;
    }

    @Override
    protected void onFileChosen(@NotNull VirtualFile chosenFile) {
        super.onFileChosen(chosenFile);
        this.form.setVagrantMachineSelectionVisible(false);
        // The form gets the chosen file's path and null as the second argument.
        this.form.vagrantSelected(chosenFile.getPath(), null);
    }
}
