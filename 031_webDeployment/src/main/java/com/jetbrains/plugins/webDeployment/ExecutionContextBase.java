/*
 * Gives a remote host operation its progress indicator, target server, remote file lookup and
 * deployment mode, plus hooks to record affected roots and a remote path to select afterwards;
 * RemoteHostTask.doRun supplies the implementation.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;

public interface ExecutionContextBase {
	/**
	 * The remote flag routes the name into either the remote or the local root set that
	 * RemoteHostTask refreshes after the operation.
	 */
	void addAffectedRoot(FileName fileName, boolean remote);

	ProgressIndicator getProgressIndicator();

	FileObject findRemoteFile(WebServerConfig.RemotePath path, boolean refreshUpRecursively) throws FileSystemException;

	WebServerConfig getServer();

	void scheduleForSelection(WebServerConfig.RemotePath remotePath, Object requestor);

	DeploymentMode getDeploymentMode();
}
