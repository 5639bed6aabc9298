/*
 * Defines everything a file transfer operation can call back into while it runs. This covers
 * publish settings and the project, byte and message counters, console and balloon output,
 * overwrite prompts, revision tracking and per-file progress, on top of the smaller remote-host
 * context.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;

import java.io.IOException;

import org.apache.commons.vfs.FileObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public interface ExecutionContext extends ExecutionContextBase {
	PublishConfig getConfig();

	void incBytesTransmitted(long length);

	void incCounter(@PropertyKey(resourceBundle = "messages.WDBundle") final String fileMessageKey);

	void console(String s, ConsoleViewContentType contentType);

	boolean isMultipleOperations();

	void showBalloon(String text, MessageType type);

	boolean promptForOverwrite(@Nullable FileObject destFile, @NotNull FileObject sourceFile) throws IOException;

	/**
	 * When true, FileTransferUtil names a changed file by its local path in console messages;
	 * otherwise it uses the server's presentable path.
	 */
	boolean isServerSideModification();

	boolean isTolerateSetPermissionsErrors();

	Project getProject();

	boolean isCancellable();

	DeploymentRevisionTracker getRevisionTracker();

	/**
	 * FileTransferUtil.writeContent resets this to 0 when it starts a file, then reports the share
	 * of bytes read so far after each chunk.
	 */
	void setCurrentFileFraction(double fraction);

	void setIgnoreOverwriting(boolean ignore);
}
