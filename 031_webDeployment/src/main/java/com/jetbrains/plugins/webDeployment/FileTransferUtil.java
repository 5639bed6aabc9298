/*
 * Copies content between commons-vfs file objects in 1024-byte chunks while reporting per-file
 * progress to the execution context, and reads a whole file into a byte array. copyContent owns
 * the destination stream and hands the reading to writeContent. writeContent notices when the
 * source grows during the copy and either restarts once or cancels by throwing
 * ProcessCanceledException.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.vfs.FileContent;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileUtil;
import org.jetbrains.annotations.Nullable;

public class FileTransferUtil {
	private static final Logger LOG = Logger.getInstance("#" + FileTransferUtil.class.getName());
	private static final int BUFFER_SIZE = 1024;

	private FileTransferUtil() {
	}

	/**
	 * The destination stream is closed in the finally block even when writeContent throws,
	 * cancellation included.
	 */
	public static void copyContent(FileObject srcFile, FileObject destFile, final ExecutionContext context) throws IOException {
		final OutputStream outstr = destFile.getContent().getOutputStream();
		try {
			writeContent(srcFile, outstr, context, false);
		} finally {
			outstr.close();
		}
	}

	private static void writeContent(final FileObject file, final OutputStream outstr, final ExecutionContext context, boolean isSecondAttempt) throws IOException {
		// Remote reads must not run on the Swing event dispatch thread, except in unit test mode.
		LOG.assertTrue(!EventQueue.isDispatchThread() || ApplicationManager.getApplication().isUnitTestMode(), "No remote server interactions in dispatch thread!");
		context.setCurrentFileFraction(0);
		final InputStream instr = file.getContent().getInputStream();
		try {
			// The size is read once and serves both as the progress denominator and as the limit
			// for spotting growth.
			final long size = file.getContent().getSize();
			long read = 0;
			final byte[] buffer = new byte[BUFFER_SIZE];
			while (true) {
				final int nread = instr.read(buffer);
				if (nread < 0) {
					break;
				}
				outstr.write(buffer, 0, nread);
				read += nread;
				// Reading past the initial size means the source changed. Example: with size 2048,
				// two full reads bring read to 2048, which passes; a further chunk pushes it past
				// 2048 and triggers this check.
				if (read > size) {
					final String fileName = context.isServerSideModification() ? DeploymentPathUtils.getLocalPath(file) : context.getServer().getPresentablePath(file);
					final long newSize = file.getContent().getSize();
					// Growth seen on the first attempt prints a notice and makes one recursive
					// call with isSecondAttempt set; growth seen again there cancels, and a size
					// that did not grow cancels at once.
					if (newSize > size) {
						if (isSecondAttempt) {
							context.console(WDBundle.message("file.0.was.changed.on.server.while.retrying.to.copy.from.it.copying.cancelled", fileName), ConsoleViewContentType.ERROR_OUTPUT);
							throw new ProcessCanceledException();
						}
						context.console(WDBundle.message("file.0.was.changed.on.server.while.copying.from.it.copying.restarted", fileName), ConsoleViewContentType.SYSTEM_OUTPUT);
						writeContent(file, outstr, context, true);
						// Returns after the retry so this loop stops reading its own stream; the
						// finally block still closes it.
						return;
					} else {
						context.console(WDBundle.message("file.0.was.changed.on.server.while.trying.to.copy.from.it.copying.cancelled", fileName), ConsoleViewContentType.ERROR_OUTPUT);
						throw new ProcessCanceledException();
					}
				}
				context.setCurrentFileFraction((float) read / size);
			}
		} finally {
			instr.close();
		}
	}

	/**
	 * Without an indicator the read is delegated to commons-vfs FileUtil.getContent; otherwise a
	 * buffer sized from the reported content size is filled by repeated reads until it is full or
	 * the stream ends.
	 */
	public static byte[] getContent(FileObject file, @Nullable final ProgressIndicator pi) throws IOException {
		LOG.assertTrue(!EventQueue.isDispatchThread() || ApplicationManager.getApplication().isUnitTestMode(), "No remote server interactions in dispatch thread!");
		if (pi == null) {
			return FileUtil.getContent(file);
		}
		final FileContent content = file.getContent();
		final int size = (int)content.getSize();
		final byte[] buf = new byte[size];
		final InputStream in = content.getInputStream();
		try {
			int pos = 0;
			int read = 0;
			while (pos < size && read >= 0) {
				read = in.read(buf, pos, size-pos);
				pos += read;
			}
		} finally {
			in.close();
		}
		return buf;
	}
}
