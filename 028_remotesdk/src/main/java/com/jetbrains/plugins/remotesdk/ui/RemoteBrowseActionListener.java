/*
 * Opens a remote file browser when its button fires. Credentials come asynchronously from a
 * producer and the connection is tested with them. On success, a server browser dialog is shown,
 * and an accepted path is written into the text field. The static helpers attach a new listener
 * either to a text field's own browse button or to a separate button. Call withFoldersOnly before
 * the button fires to limit what the dialog lets the user pick.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.AsyncProducer;
import com.intellij.util.Consumer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class RemoteBrowseActionListener
        implements ActionListener
{
    private JTextField myPathField;
    private String myTitle;
    private AsyncProducer<RemoteCredentials> mySdkDataProducer;
    /**
     * Defaults to false, so the dialog is not limited to folders unless withFoldersOnly sets it.
     */
    private boolean myFoldersOnly = false;

    public RemoteBrowseActionListener(JTextField pathField, String title, AsyncProducer<RemoteCredentials> sdkDataProducer) {
        this.myPathField = pathField;
        this.myTitle = title;
        this.mySdkDataProducer = sdkDataProducer;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        this.mySdkDataProducer.produce(new Consumer<RemoteCredentials>() {
            @Override
            public void consume(RemoteCredentials data) {
                // The connection test is given the path field and false; when it fails, no dialog
                // opens and the field keeps its text.
                if (RemoteSdkUtil.testConnection(RemoteBrowseActionListener.this.myPathField, data, false)) {
                    // The dialog is a Swing component, so it is built on the event dispatch
                    // thread; invokeLaterIfNeeded runs it at once when already there.
                    UIUtil.invokeLaterIfNeeded(new Runnable() {
                        @Override
                        public void run() {
                            ServerBrowserDialog dialog = RemoteSdkUtil.showBrowseRemoteDialog(RemoteBrowseActionListener.this.myTitle, RemoteBrowseActionListener.this.myPathField, RemoteBrowseActionListener.this.myFoldersOnly, RemoteSdkUtil.createWebServer(data));
                            if (dialog.isOK()) {
                                WebServerConfig.RemotePath path = dialog.getPath();
                                // A confirmed dialog with no selected path leaves the field text
                                // unchanged.
                                if (path != null)
                                    RemoteBrowseActionListener.this.myPathField.setText(path.path);
                            }
                        }
                    });
                }
            }
        });
    }

    public RemoteBrowseActionListener withFoldersOnly(boolean foldersOnly)
    {
        this.myFoldersOnly = foldersOnly;
        // Returns this listener so the setting can be chained right after construction.
        return this;
    }

    public static void addShowBrowseRemoteDialogAction(TextFieldWithBrowseButton pathField, String title, AsyncProducer<RemoteCredentials> producer) {
        pathField.addActionListener(new RemoteBrowseActionListener(pathField.getTextField(), title, producer));
    }

    public static void addShowBrowseRemoteDialogAction(JTextField pathField, JButton button, String title, AsyncProducer<RemoteCredentials> producer) {
        button.addActionListener(new RemoteBrowseActionListener(pathField, title, producer));
    }
}
