/*
 * Static helpers that let deployment actions find the project's default server and its path
 * mapping for a selection, pick a server from a popup, and upload files to the default server.
 * Most lookups apply the same gate: the default server must exist, need a transfer, and get a null
 * result from validateFast on its transfer settings, and the local path must have a nearest
 * mapping for that server. An upload saves the files' documents and prepares the transfer tool
 * window, then queues a background task whose operation list comes from scanFiles. Callers of the
 * asynchronous methods get an AsyncResult back at once, and it is later set done or rejected.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.popup.list.ListPopupImpl;
import com.intellij.ui.popup.list.PopupListElementRenderer;
import com.jetbrains.plugins.webDeployment.AutoUploadComponent;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;
import com.jetbrains.plugins.webDeployment.ExecutionContext;
import com.jetbrains.plugins.webDeployment.ProjectDeploymentRevisionTracker;
import com.jetbrains.plugins.webDeployment.TransferOperation;
import com.jetbrains.plugins.webDeployment.TransferTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.FileTransferToolWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublishActionUtil {
    /**
     * Holds only static members, so it is never instantiated.
     */
    private PublishActionUtil() {
    }

    @Nullable
    public static WebServerConfig findDefaultServer(AnActionEvent e) {
        Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
        // A missing, disposed or default project gives null before PublishConfig is asked for
        // anything.
        if (project == null || project.isDisposed() || project.isDefault()) return null;
        return PublishConfig.getInstance(project).findDefaultServer();
    }

    @Nullable
    public static Pair<WebServerConfig,DeploymentPathMapping> findMappingForSingleFile(AnActionEvent e) {
        // Passes directory=false, so only a single selected item that is not a folder can qualify.
        return findMappingForSingleFile(e, false);
    }

    @Nullable
    public static Pair<WebServerConfig,DeploymentPathMapping> findMappingForSingleFile(AnActionEvent e, boolean directory) {
        final VirtualFile[] chosenFiles = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
        // Only one selected item of the asked kind (a folder, or a file) qualifies; an empty, multiple or other
        // selection gives null.
        if (chosenFiles == null || chosenFiles.length != 1 || chosenFiles[0] == null || chosenFiles[0].isDirectory() != directory) return null;
        // The project may be null here, and findMappingFor then returns null.
        final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
        return findMappingFor(chosenFiles[0], project);
    }

    @Nullable
    public static Pair<WebServerConfig,DeploymentPathMapping> findMappingFor(@Nullable VirtualFile file, @Nullable Project project) {
        if (file == null || project == null || project.isDisposed() || project.isDefault()) return null;

        final PublishConfig publishConfig = PublishConfig.getInstance(project);
        final WebServerConfig server = publishConfig.findDefaultServer();
        // A non-null result from validateFast rejects the server, just as a missing server or one
        // that needs no transfer does.
        if (server == null || !server.needsTransfer() || server.getFileTransferConfig().validateFast() != null) return null;
        // The three boolean flags match those used in checkMapping and canUploadToDefaultServer,
        // so all three find the same nearest mapping for a path.
        final DeploymentPathMapping mapping = publishConfig.getNearestMappingForLocal(file.getPath(), false, true, false, server);
        // A mapping whose deploy path is null or empty counts as no mapping, so callers never get
        // a pair they cannot map to a remote path.
        return mapping != null && !StringUtil.isEmpty(mapping.getDeployPath())
            ? Pair.create(server, mapping) : null;
    }

    @Nullable
    public static WebServerConfig.RemotePath findDeployPathFor(@NotNull VirtualFile file, @Nullable Project project) {
        final Pair<WebServerConfig,DeploymentPathMapping> mapping = findMappingFor(file, project);
        // The pair's first element is the server and its second is the mapping, which translates
        // the local file path into a remote path on that server.
        return mapping != null ? mapping.second.mapToDeployPath(file.getPath(), mapping.first) : null;
    }

    /**
     * Returns true when the path has a nearest mapping; when seekChild is set, a non-empty result
     * from getChildMappingsForLocal also returns true.
     */
    public static boolean checkMapping(PublishConfig publishConfig, WebServerConfig server, String fileSystemPath, boolean seekChild) {
        return publishConfig.getNearestMappingForLocal(fileSystemPath, false, true, false, server) != null
               || (seekChild && !publishConfig.getChildMappingsForLocal(fileSystemPath, true, false, server).isEmpty());
    }

    /**
     * Each root becomes a local FileObject, and processOutgoing appends its operations to the
     * shared result list and returns error messages, which are pooled. Empty roots give two empty
     * lists. A FileSystemException from any root ends the scan and discards what was collected.
     */
    public static TransferTask.ListBased.ResultWithErrors scanFiles(ExecutionContext context, Collection<VirtualFile> roots) throws FileSystemException {
        final List<TransferOperation> result = new ArrayList<TransferOperation>();
        final Collection<String> errors = new ArrayList<String>();
        for (VirtualFile root : roots) {
            FileObject source = DeploymentPathUtils.getLocalFile(root.getPath());
            final Collection<String> e = DeploymentPathUtils.processOutgoing(source, result, context);
            errors.addAll(e);
        }
        return new TransferTask.ListBased.ResultWithErrors(result, errors);
    }

    /**
     * Returns the AsyncResult before the user picks anything. It is completed by onChosen or
     * rejected by canceled.
     */
    public static AsyncResult<WebServerConfig> chooseServer(final PublishConfig publishConfig, Collection<WebServerConfig> candidates, DataContext dataContext) {
        final AsyncResult<WebServerConfig> result = new AsyncResult<WebServerConfig>();
        List<WebServerConfig> sorted = new ArrayList<WebServerConfig>(candidates);
        // Sorting by name fixes the mnemonic numbering. String.compareTo is case-sensitive, so
        // "Zeta" sorts before "alpha".
        Collections.sort(sorted, new Comparator<WebServerConfig>() {
            public int compare(WebServerConfig o1, WebServerConfig o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        // The default server's id is read once and captured by the renderer, which bolds the
        // matching entry.
        final String defaultServerId = publishConfig.getDefaultServerIdAndName().first;
        BaseListPopupStep<WebServerConfig> popupStep = new ChooseServerStep(sorted) {
            public PopupStep onChosen(WebServerConfig selectedValue, boolean finalChoice) {
                result.setDone(selectedValue);
                // FINAL_CHOICE closes the popup once the result has been set.
                return FINAL_CHOICE;
            }

            public boolean isSpeedSearchEnabled() {
                return true;
            }

            public void canceled() {
                // Rejecting on cancel means a caller waiting on the result is never left pending.
                result.setRejected();
            }
        };

        ListPopup popup = new ListPopupImpl(popupStep) {
            @Override
            protected ListCellRenderer getListElementRenderer() {
                return new PopupListElementRenderer(this) {
                    @Override
                    protected void customizeComponent(JList list, Object value, boolean isSelected) {
                        super.customizeComponent(list, value, isSelected);
                        // Rows are matched by id. With Comparing.equal, a null default id matches
                        // only a server whose id is also null.
                        if (value != null && Comparing.equal(((WebServerConfig) value).getId(), defaultServerId)) {
                            myTextLabel.setText("<html><b>"+ myTextLabel.getText()+"</b></html>");
                        }
                    }
                };
            }
        };
        popup.showInBestPositionFor(dataContext);
        return result;
    }

    public static boolean canUploadToDefaultServer(@NotNull Project project, @NotNull VirtualFile file) {
        final PublishConfig config = PublishConfig.getInstance(project);
        final WebServerConfig server = config.findDefaultServer();
        if (server == null || !server.needsTransfer() || server.getFileTransferConfig().validateFast() != null) return false;
        return config.getNearestMappingForLocal(file.getPath(), false, true, false, server) != null;
    }

    public static AsyncResult<Void> uploadToDefaultServer(@NotNull final Project project, @NotNull final VirtualFile file) {
        return uploadToDefaultServer(project, new VirtualFile[]{file});
    }

    public static AsyncResult<Void> uploadToDefaultServer(@NotNull final Project project, @NotNull final VirtualFile[] files) {
        final AsyncResult<Void> result = new AsyncResult<Void>();
        final PublishConfig config = PublishConfig.getInstance(project);
        final WebServerConfig server = config.findDefaultServer();
        if (server == null || !server.needsTransfer() || server.getFileTransferConfig().validateFast() != null) {
            result.setRejected();
            return result;
        }
        AutoUploadComponent.saveDocumentsSilently(project, Arrays.asList(files));
        FileTransferToolWindow.ensureInitialized(project, server, true, true);
        String title = WDBundle.message("upload.to", server.getName());
        FileTransferToolWindow.printWithTimestamp(project, server, title, ConsoleViewContentType.SYSTEM_OUTPUT, config.getTraceLevel());
        // The background task is built with the default server and this project's revision
        // tracker, and queue() starts it. The method does not wait for it to finish.
        new TransferTask.ListBased(project, true, config, server, title, true, true, true, ProjectDeploymentRevisionTracker.getInstance(project)) {
            @Override
            protected ResultWithErrors buildOperationsList(ExecutionContext context) throws FileSystemException {
                // The operation list is built from the same files captured when the upload was
                // requested.
                return scanFiles(context, Arrays.asList(files));
            }

            public void run(@NotNull ProgressIndicator indicator) {
                // doRun's boolean decides the outcome: true completes the result with null, false
                // rejects it.
                if (doRun(indicator)) {
                    result.setDone(null);
                }
                else {
                    result.setRejected();
                }
            }
        }.queue();
        return result;
    }

    /**
     * A popup step titled by the bundle message. It shows each server's transfer-type icon and a
     * numbered label that can be picked by mnemonic.
     */
    private static class ChooseServerStep extends BaseListPopupStep<WebServerConfig> {
        public ChooseServerStep(List<WebServerConfig> serverList) {
            super(WDBundle.message("choose.server.to.upload.to"), serverList);
        }

        @Override
        public Icon getIconFor(WebServerConfig aValue) {
            return aValue.getFileTransferConfig().getIcon();
        }

        @NotNull
        @Override
        public String getTextFor(WebServerConfig server) {
            // The position comes from indexOf on the step's values, so numbers follow the sorted
            // order that chooseServer supplies.
            String s = numberingText(getValues().indexOf(server), server.getName());
            assert s != null;
            return s;
        }

        @Override
        public boolean isMnemonicsNavigationEnabled() {
            return true;
        }

        /**
         * Worked values: position 0 gives "&1. name", 8 gives "&9. name", 9 gives "&0. name", and
         * 10 gives "&A. name". A position of -1 gives "&0. name".
         */
        private static String numberingText(int position, String name) {
            if (position < 9) {
                name = "&" + (1 + position) + ". " + name;
            }
            else {
                if (position == 9) {
                    name = "&" + 0 + ". " + name;
                }
                else {
                    // Character arithmetic from 'A': position 12 gives 'A' + 2 = 'C'.
                    name = "&" + (char)('A' + position - 10) + ". " + name;
                }
            }
            return name;
        }
    }
}
