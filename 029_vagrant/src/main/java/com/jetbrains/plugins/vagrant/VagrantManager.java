/*
 * Project service that locates the Vagrant project folder and the vagrant executable, preferring
 * values saved in VagrantSettings and falling back to detection. The folder comes from settings or
 * from the first content root holding a Vagrantfile, so listInstances yields at most one instance.
 * getVagrantExecutable takes the path from settings, then from well-known locations. When asked to
 * prompt, it keeps showing a file chooser until a path passes the version check or the user
 * cancels. The last version found is kept in myVagrantVersion, which each getVagrantExecutable
 * call clears before checking again.
 */
package com.jetbrains.plugins.vagrant;

import com.google.common.collect.Lists;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.PatternUtil;
import com.intellij.util.ui.UIUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VagrantManager {
  private final Project myProject;
  /**
   * Keeps "Vagrant version" and the next non-space token and drops the rest: the line "Vagrant
   * version abc extra" gives "Vagrant version abc".
   */
  private static final Pattern VERSION_PATTERN = Pattern.compile("(Vagrant version \\S+).*");
  private String myVersion;

  private String myVagrantVersion;

  public VagrantManager(@NotNull Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  public static VagrantManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, VagrantManager.class);
  }

  @NotNull
  public List<VagrantInstance> listInstances() {
    List<VagrantInstance> result = Lists.newArrayList();
    String instanceFolder = getInstanceFolder();
    if (!StringUtil.isEmpty(instanceFolder)) {
      result.add(fromFolder(instanceFolder));
    }
    return result;
  }

  private VagrantInstance fromFolder(String folder) {
    return new VagrantInstance(this, folder);
  }

  public static String execVagrantVersion(String executable) {
    try {
      // Runs the executable with --version and no custom environment or working directory; a
      // non-zero exit, or an IOException such as a missing file, gives null.
      Process process = Runtime.getRuntime().exec(new String[] {executable, "--version"}, null, null);
      CapturingProcessHandler processHandler = new CapturingProcessHandler(process);
      final ProcessOutput output = processHandler.runProcess();
      if (output.getExitCode() != 0) {
        return null;
      }
      return PatternUtil.getFirstMatch(output.getStdoutLines(), VERSION_PATTERN);
    }
    catch (IOException e) {
      return null;
    }
  }

  public String getVagrantExecutable(boolean askIfNotSet) {
    final VagrantSettings settings = VagrantSettings.getInstance(myProject);
    // Cleared so that checkVersion below always queries the version for the path resolved in this
    // call.
    myVagrantVersion = null;

    String vagrantPath = settings.getVagrantExecutable();
    if (StringUtil.isEmpty(vagrantPath)) {
      vagrantPath = detectVagrantExecutable();
    }

    // Without prompting, the path is returned and saved as found, with no version check.
    if (askIfNotSet) {
      vagrantPath = checkVersion(vagrantPath);
      while (StringUtil.isEmpty(vagrantPath)) {
        vagrantPath = askVagrantExecutablePath();
        // The user cancelled the chooser, so null is returned and the settings stay untouched.
        if (vagrantPath == null) return null;
        vagrantPath = checkVersion(vagrantPath);
      }
    }
    // Stores whatever was resolved, including a detected default, so later calls read it from
    // settings.
    settings.setVagrantExecutable(vagrantPath);
    return vagrantPath;
  }

  private String checkVersion(String vagrantPath) {
    // The check runs only while no version is known. A failed check turns the path into null,
    // which keeps the loop in getVagrantExecutable asking.
    if (StringUtil.isEmpty(getVagrantVersion())) {
      myVagrantVersion = VagrantUtil.getVagrantVersion(vagrantPath);
      if (StringUtil.isEmpty(myVagrantVersion)) {
        vagrantPath = null;
      }
    }
    return vagrantPath;
  }

  @Nullable
  private String askVagrantExecutablePath() {
    final Ref<String> path = Ref.create();

    // Blocks until the chooser closes, running it on the UI thread when called from elsewhere;
    // path stays null if nothing was chosen.
    UIUtil.invokeAndWaitIfNeeded(new Runnable() {
      @Override
      public void run() {
        FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false);

        descriptor.setTitle("Select Vagrant Executable");
        FileChooser.chooseFiles(descriptor, myProject, null, new Consumer<List<VirtualFile>>() {
          @Override
          public void consume(List<VirtualFile> files) {
            VirtualFile file = files.get(0);
            if (file != null) {
              path.set(file.getPath());
            }
          }
        });
      }
    });
    return path.get();
  }

  public String detectVagrantExecutable() {
    for (String path : suggestPaths()) {
      File f = new File(path);
      if (f.exists()) {
        return f.getPath();
      }
    }

    // When no listed file exists, a bare command name is returned for the process launcher to
    // resolve; other systems get null.
    if (SystemInfo.isUnix) {
      return "vagrant";
    }
    if (SystemInfo.isWindows) {
      return "vagrant.bat";
    }
    return null;
  }

  private static List<String> suggestPaths() {
    return Lists.newArrayList("/usr/bin/vagrant", "/usr/local/bin/vagrant");
  }

  public boolean haveInstance() {
    String instanceFolder = getInstanceFolder();
    return !StringUtil.isEmpty(instanceFolder);
  }

  public String getInstanceFolder() {
    VagrantSettings settings = VagrantSettings.getInstance(myProject);
    String instanceFolder = settings.getInstanceFolder();
    if (StringUtil.isEmpty(instanceFolder)) {
      instanceFolder = detectInstanceInCurrentProject();
    }

    return instanceFolder;
  }

  @Nullable
  public String detectInstanceInCurrentProject() {
    ProjectRootManager rootManager = ProjectRootManager.getInstance(myProject);
    // The first content root that directly holds a Vagrantfile wins; subfolders are not searched.
    for (VirtualFile root : rootManager.getContentRoots()) {
      if (isVagrantInstance(root)) {
        return root.getPath();
      }
    }
    return null;
  }

  private boolean isVagrantInstance(VirtualFile folder) {
    VirtualFile vagrantFile = folder.findChild(VagrantFileConfig.VAGRANTFILE);
    return vagrantFile != null;
  }

  public String getVagrantVersion() {
    return myVagrantVersion;
  }
}
