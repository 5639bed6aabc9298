/*
 * Mirrors a remote interpreter's source roots and skeletons into local folders.
 * refreshGeneratedSkeletons lists the remote items, records their local paths, and splits them
 * into non-skeleton source roots and skeleton roots. It adds a path mapping for each source root
 * to the SDK data, then downloads each group into its own local folder. Subclasses supply the
 * actual transfer through downloadSourcesToLocalFolder.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonSdkType;
import com.jetbrains.python.sdk.PythonSdkUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PyRemoteSkeletonGeneratorWithRemoteSources extends PyRemoteSkeletonGeneratorBase {
  @Nullable
  protected final Project myProject;
  @NotNull
  protected final Sdk mySdk;

  protected PyRemoteSkeletonGeneratorWithRemoteSources(@NotNull String skeletonPath, @NotNull Sdk sdk, @Nullable String currentFolder,
                                                       @Nullable Project project) {
    super(skeletonPath, sdk, currentFolder);
    this.myProject = project;
    mySdk = sdk;
  }

  /**
   * Casts the SDK's additional data, so the SDK must carry PyRemoteSdkAdditionalData.
   */
  protected PyRemoteSdkAdditionalData getRemoteSdkAdditionalData() {
    return (PyRemoteSdkAdditionalData)mySdk.getSdkAdditionalData();
  }

  /**
   * Download the remote skeletons and sources
   */
  @Override
  public final void refreshGeneratedSkeletons() {
    final long started = System.currentTimeMillis();
    try {
      // copy binary skeletons and sources
      final List<PyRemoteSourceItem> allSources = listSources(mySdk, Collections.singletonList(getRemoteSkeletonsPath()));

      // Recorded before any download, so deleteOrLog keeps these local paths from being removed.
      storeListedLocalPaths(allSources);

      final String skeletonsLocalPath = getSkeletonsPath();
      final String sourcesLocalPath = PythonSdkUtil.getRemoteSourcesLocalPath(mySdk.getHomePath());

      Collection<PyRemoteSourceItem> sourcesToDownload = FluentIterable.from(allSources)
        .transform(new Function<PyRemoteSourceItem, PyRemoteSourceItem>() {
          @Override
          public PyRemoteSourceItem apply(PyRemoteSourceItem input) {
            // Non-skeleton items are copied and given a local prefix from their root folder name,
            // which leaves the items in allSources unchanged; skeleton items map to null and are
            // dropped by the notNull filter.
            if (!PythonSdkType.isSkeletonsPath(input.getRootPath())) {
              final PyRemoteSourceItem item = new PyRemoteSourceItem(input.getPath(), input.getRootPath(), input.getSize());
              item.setLocalPrefix(input.generateRootFolderName());
              return item;
            }
            return null;
          }
        }).filter(Predicates.notNull()).toList();

      // A live Guava filter view over allSources, holding only items whose root is a skeletons
      // path.
      final Collection<PyRemoteSourceItem> skeletonsToDownload = Collections2.filter(allSources, new Predicate<PyRemoteSourceItem>() {
        @Override
        public boolean apply(PyRemoteSourceItem input) {
          return PythonSdkType.isSkeletonsPath(input.getRootPath());
        }
      });

      final PathMappingSettings mappingSettings = getRemoteSdkAdditionalData().getPathMappings();

      for (PyRemoteSourceItem item: sourcesToDownload) {
        item.addRootMappingTo(mappingSettings, sourcesLocalPath);
      }

      // The mappings are written back to the SDK data after each source root has added its own
      // mapping.
      getRemoteSdkAdditionalData().setPathMappings(mappingSettings);

      downloadSources(sourcesToDownload, sourcesLocalPath);
      downloadSources(skeletonsToDownload, skeletonsLocalPath);
    }
    catch (ExecutionException e) {
      LOG.info(e);
    }
    final long time = doneIn(started);
    LOG.info("Sources and skeletons are loaded in " + time + " millis.");
  }

  /**
   * Only items whose shouldCopy accepts the target folder are passed on; when none are, neither
   * the download nor the VFS refresh runs.
   */
  private void downloadSources(@NotNull Collection<PyRemoteSourceItem> allSources, @NotNull final String localPath) throws InvalidSdkException {
    final Collection<PyRemoteSourceItem> sourcesToDownload = Collections2.filter(allSources, new Predicate<PyRemoteSourceItem>() {
      @Override
      public boolean apply(PyRemoteSourceItem input) {
        return input.shouldCopy(localPath);
      }
    });

    if (sourcesToDownload.isEmpty()) return;

    downloadSourcesToLocalFolder(localPath, sourcesToDownload);

    // refresh the downloaded files in the VFS
    final VirtualFile localSourcesFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(localPath);
    assert localSourcesFile != null;
    VfsUtil.markDirtyAndRefresh(true, true, true, localSourcesFile);
  }

  protected abstract void downloadSourcesToLocalFolder(@NotNull String localPath, @NotNull Collection<PyRemoteSourceItem> allSources)
    throws InvalidSdkException;
}
