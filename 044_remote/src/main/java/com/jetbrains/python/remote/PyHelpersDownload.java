/*
 * Copies files and folders from the remote host to local disk over one SFTP channel per call,
 * walking folders recursively. downloadFromRemote goes mapping by mapping and only logs failures.
 * transferSources stops at the first failure and rethrows it wrapped in a FileSystemException.
 * Both close the channel through try-with-resources.
 */
package com.jetbrains.python.remote;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.util.PathMappingSettings;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpException;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Vector;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PyHelpersDownload {
  private static final Logger LOG = Logger.getInstance(PyHelpersDownload.class);

  private PyHelpersDownload() {
  }

  /**
   * Copies each mapping's remote folder or file (e.g. what a remote run wrote) to its local path over SFTP; a mapping
   * that fails is logged and the others go on.
   */
  public static void downloadFromRemote(@NotNull Project project, @Nullable Component ownerComponent, @NotNull RemoteSdkCredentials data,
                                        @NotNull List<PathMappingSettings.PathMapping> mappings) {
    try (ConnectionBuilder.SshConnection.SftpChannel channel = RemoteCredentialsUtil.connectionBuilder(data, project).openSftpChannel(60)) {
      for (PathMappingSettings.PathMapping mapping : mappings) {
        try {
          download(channel.getChannel(), mapping.getRemoteRoot(), new File(mapping.getLocalRoot()));
        }
        catch (SftpException e) {
          // An SFTP failure skips just this mapping; any other exception leaves the loop for the
          // outer catch, so the remaining mappings are dropped.
          LOG.warn("Failed to copy " + mapping.getRemoteRoot(), e);
        }
      }
    }
    catch (Exception e) {
      LOG.warn("Failed to copy from " + data.getHost(), e);
    }
  }

  private static void download(ChannelSftp channel, String remote, File local) throws SftpException {
    // lstat describes a symbolic link itself, so a link is fetched as a file rather than walked.
    if (!channel.lstat(remote).isDir()) {
      // Parent folders are made first so that get can write the file.
      local.getParentFile().mkdirs();
      channel.get(remote, local.getPath());
      return;
    }
    local.mkdirs();
    // The listing includes "." and "..", which are skipped below so the walk never revisits the
    // folder or climbs out of it.
    for (Object o : (Vector<?>)channel.ls(remote)) {
      final String name = ((ChannelSftp.LsEntry)o).getFilename();
      // Children are joined with "/": "/srv/out" and "log.txt" give "/srv/out/log.txt", copied to
      // log.txt inside the local folder.
      if (!name.equals(".") && !name.equals("..")) download(channel, remote + "/" + name, new File(local, name));
    }
  }

  /**
   * Copies each remote source to its local file below the folder (see PyRemoteSourceItem.getLocalFile) over SFTP; the first that
   * fails stops the copy.
   */
  public static void transferSources(@NotNull com.intellij.openapi.projectRoots.Sdk sdk, @Nullable Project project, @Nullable Component ownerComponent,
                                     @NotNull RemoteSdkCredentials data, @NotNull java.util.Collection<PyRemoteSourceItem> sources,
                                     @NotNull String localFolder) throws org.apache.commons.vfs2.FileSystemException {
    try (ConnectionBuilder.SshConnection.SftpChannel channel = RemoteCredentialsUtil.connectionBuilder(data, project).openSftpChannel(60)) {
      for (PyRemoteSourceItem source : sources) {
        download(channel.getChannel(), source.getPath(), source.getLocalFile(localFolder));
      }
    }
    catch (Exception e) {
      // Any failure, including one from opening or closing the channel, ends the copy here.
      throw new org.apache.commons.vfs2.FileSystemException(e);
    }
  }
}
