// Stand-in for the IDE host: the launcher. Usage: Main <project folder> [action <id> <files...> | toolwindow <id> | settings <name> | open <file> | run <configuration> [executor]]
package com.intellij.idea;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ultimate.PluginVerifier;
import com.jetbrains.python.run.PyRunConfigurationFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.swing.*;
import javax.xml.parsers.DocumentBuilderFactory;
import java.awt.*;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Main {
  static final String DESCRIPTORS = "META-INF/plugins/";
  /** Extensions the host creates per project (given the project) though their names do not say so. */
  static final Set<String> PROJECT_EXTENSIONS = Set.of("com.intellij.treeStructureProvider");
  /** Each registration that could not load, with why. */
  public static final List<String> ourFailures = new ArrayList<>();
  private static PrintStream out = System.out;

  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("usage: start <project folder> [action <id> <files...> | toolwindow <id> | settings <name> | open <file> | run <configuration> [executor]]");
      System.exit(2);
    }
    Project project = start(Path.of(args[0]), System.out);
    boolean window = args.length > 1 && run(project, Arrays.copyOfRange(args, 1, args.length));
    if (!window) System.exit(0);
  }

  /** The start's output, where the consoles of runs print. */
  public static PrintStream output() {
    return out;
  }

  /** The project the last start opened. */
  private static ProjectImpl ourProject;

  /** Reads every descriptor, creates the application and the project and all they register, runs the startup activities. */
  public static synchronized Project start(Path folder, PrintStream output) throws Exception {
    out = output;
    ourFailures.clear();
    Registry.ourEntries.clear();
    for (String descriptor : descriptors()) read(descriptor);

    // one project open at a time: the one opened before is closed, and what it registered for its lifetime goes with it
    if (ourProject != null) com.intellij.openapi.util.Disposer.dispose(ourProject);
    ApplicationImpl application = new ApplicationImpl();
    ApplicationManager.setApplication(application);
    ProjectImpl project = new ProjectImpl(folder.toAbsolutePath().normalize());
    ourProject = project;
    for (Registry.Entry entry : Registry.entries("com.intellij.applicationService")) register(application, entry);
    for (Registry.Entry entry : Registry.entries("com.intellij.projectService")) register(project, entry);
    ModifiableRootModel model = ModuleRootManager.getInstance(ModuleManager.getInstance(project).newModule(project.getName())).getModifiableModel();
    model.addContentEntry(project.getBaseDir());
    model.commit();

    for (Registry.Entry entry : Registry.entries("com.intellij.applicationService")) create(application, entry, true);
    // the application services' stored state, from the config folder (-Didea.config.path)
    List<Object> applicationServices = new ArrayList<>();
    for (Registry.Entry entry : Registry.entries("com.intellij.applicationService")) applicationServices.add(entry.instance);
    StateLoader.load(applicationServices);
    for (Registry.Entry entry : Registry.entries("com.intellij.projectService")) create(project, entry, true);
    // module services: each module's own, made with the module (its stored state loaded)
    for (Registry.Entry entry : Registry.entries("com.intellij.moduleService")) {
      try {
        for (com.intellij.openapi.module.Module module : ModuleManager.getInstance(project).getModules()) {
          entry.instance = module.getService(Class.forName(entry.className(), true, Main.class.getClassLoader()));
        }
        out.println("  " + entry.kind + ": " + entry.className());
      }
      catch (Throwable t) {
        fail(entry, t);
      }
    }
    for (Map.Entry<String, List<Registry.Entry>> kind : Registry.ourEntries.entrySet()) {
      if (kind.getKey().equals("com.intellij.applicationService") || kind.getKey().equals("com.intellij.projectService")
          || kind.getKey().equals("com.intellij.moduleService")) continue;
      for (Registry.Entry entry : kind.getValue()) create(kind.getKey().startsWith("project") || kind.getKey().startsWith("com.intellij.project")
                                          || PROJECT_EXTENSIONS.contains(kind.getKey()) ? project : application, entry, false);
    }
    for (Registry.Entry entry : Registry.entries("action")) {
      if (entry.attributes.get("children") != null && entry.instance instanceof com.intellij.openapi.actionSystem.DefaultActionGroup group) {
        for (String id : entry.attributes.get("children").split(",")) if (Registry.action(id) != null) group.add(Registry.action(id));
      }
    }
    for (String kind : List.of("applicationComponent", "projectComponent")) {
      for (Registry.Entry entry : Registry.entries(kind)) {
        try {
          if (entry.instance instanceof ApplicationComponent component) component.initComponent();
          if (entry.instance instanceof ProjectComponent component) component.initComponent();
        }
        catch (Throwable t) {
          fail(entry, t);
        }
      }
    }
    // the application is initialized: its registered listeners run (suspend functions, run to their end here)
    for (Registry.Entry entry : Registry.entries("com.intellij.applicationInitializedListener")) {
      try {
        if (entry.instance instanceof com.intellij.ide.ApplicationInitializedListener listener) {
          kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, (scope, continuation) -> listener.execute(continuation));
        }
      }
      catch (Throwable t) {
        fail(entry, t);
      }
    }
    for (Registry.Entry entry : Registry.entries("applicationListener")) subscribe(application, entry);
    for (Registry.Entry entry : Registry.entries("projectListener")) subscribe(project, entry);
    // a project opened from a folder: the registered configurators set it up (facets, run configurations)
    for (Registry.Entry entry : Registry.entries("com.intellij.directoryProjectConfigurator")) {
      try {
        if (entry.instance instanceof com.intellij.platform.DirectoryProjectConfigurator configurator) {
          configurator.configureProject(project, project.getBaseDir(), new com.intellij.openapi.util.Ref<>(ModuleManager.getInstance(project).getModules()[0]));
        }
      }
      catch (Throwable t) {
        fail(entry, t);
      }
    }
    // then the frameworks found in the modules' files get their facets
    try {
      StartFrameworks.detect(project, out);
    }
    catch (Throwable t) {
      out.println("could not detect frameworks: " + t);
    }
    project.myInitialized = true;
    for (String kind : List.of("com.intellij.startupActivity", "com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity")) {
      for (Registry.Entry entry : Registry.entries(kind)) {
        try {
          if (entry.instance instanceof StartupActivity) ((StartupActivity)entry.instance).runActivity(project);
          if (entry.instance instanceof com.intellij.openapi.startup.ProjectActivity) {
            com.intellij.openapi.startup.ProjectActivity.runBlocking((com.intellij.openapi.startup.ProjectActivity)entry.instance, project);
          }
        }
        catch (Throwable t) {
          fail(entry, t);
        }
      }
    }
    StartupManager.getInstance(project).projectOpened();
    for (Registry.Entry entry : Registry.entries("projectComponent")) {
      try {
        if (entry.instance instanceof ProjectComponent component) component.projectOpened();
      }
      catch (Throwable t) {
        fail(entry, t);
      }
    }
    com.intellij.openapi.project.ProjectManager.setOpenedProject(project);
    out.println("opened " + project + " at " + project.getBasePath());
    return project;
  }

  static List<String> descriptors() throws Exception {
    Set<String> names = new TreeSet<>();
    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      Path path = Path.of(entry);
      if (Files.isDirectory(path.resolve(DESCRIPTORS))) {
        try (Stream<Path> files = Files.list(path.resolve(DESCRIPTORS))) {
          files.forEach(f -> names.add(DESCRIPTORS + f.getFileName()));
        }
      }
      else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
        try (JarFile jar = new JarFile(entry)) {
          jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(DESCRIPTORS) && n.endsWith(".xml")).forEach(names::add);
        }
      }
    }
    return new ArrayList<>(names);
  }

  private static void read(String descriptor) throws Exception {
    URL url = Main.class.getClassLoader().getResource(descriptor);
    Element root;
    try (InputStream stream = url.openStream()) {
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
    }
    String part = descriptor.substring(DESCRIPTORS.length(), descriptor.length() - ".xml".length());
    out.println("part " + part + ": " + text(root, "name"));
    for (Element section : children(root)) {
      switch (section.getTagName()) {
        case "extensions" -> {
          String ns = section.getAttribute("defaultExtensionNs");
          for (Element extension : children(section)) Registry.add(part, ns + "." + extension.getTagName(), extensionAttributes(extension));
        }
        case "actions" -> readActions(part, section);
        case "application-components", "project-components" -> {
          // old components: <component><implementation-class>...</implementation-class></component>
          String kind = section.getTagName().startsWith("project") ? "projectComponent" : "applicationComponent";
          for (Element component : children(section)) Registry.add(part, kind, Map.of("implementation", text(component, "implementation-class")));
        }
        case "applicationListeners", "projectListeners" -> {
          for (Element listener : children(section)) Registry.add(part, section.getTagName().replace("Listeners", "Listener"), attributes(listener));
        }
        default -> { }
      }
    }
  }

  private static void readActions(String part, Element parent) {
    for (Element element : children(parent)) {
      if (element.getTagName().equals("action")) Registry.add(part, "action", attributes(element));
      else if (element.getTagName().equals("group")) {
        readActions(part, element);
        Map<String, String> attributes = attributes(element);
        if (attributes.containsKey("id") && !attributes.containsKey("class")) {
          // a group the descriptor makes of its actions (and of other registered ones by reference)
          List<String> ids = new ArrayList<>();
          for (Element child : children(element)) {
            String id = child.getTagName().equals("reference") ? child.getAttribute("ref") : child.getAttribute("id");
            if (!id.isEmpty()) ids.add(id);
          }
          attributes.put("class", com.intellij.openapi.actionSystem.DefaultActionGroup.class.getName());
          attributes.put("children", String.join(",", ids));
          Registry.add(part, "action", attributes);
        }
      }
    }
  }

  private static void register(ComponentManagerImpl container, Registry.Entry entry) {
    if (isRemoteClientService(entry)) return;
    String implementation = entry.attributes.get("serviceImplementation");
    container.registerService(entry.attributes.getOrDefault("serviceInterface", implementation), implementation);
  }

  private static void create(ComponentManagerImpl container, Registry.Entry entry, boolean service) {
    String className = entry.className();
    if (className == null) return;
    if (service && isRemoteClientService(entry)) {
      out.println("  " + entry.kind + ": " + className + " (a service of each remote client's session; no client connects here)");
      return;
    }
    try {
      ClassLoader loader = Main.class.getClassLoader();
      entry.instance = service
                       ? container.getService(Class.forName(entry.attributes.getOrDefault("serviceInterface", className), true, loader))
                       : container.instantiate(Class.forName(className, true, loader));
      out.println("  " + entry.kind + ": " + className);
    }
    catch (Throwable t) {
      // an extension whose constructor says it does not apply here is dropped, as no failure
      for (Throwable cause = t; cause != null; cause = cause.getCause()) {
        if (cause instanceof com.intellij.openapi.extensions.ExtensionNotApplicableException) {
          out.println("  " + entry.kind + ": " + className + " (not applicable here)");
          return;
        }
      }
      fail(entry, t);
    }
  }

  /** A service registered with client="remote": each remote client's session has its own, made with the session. */
  private static boolean isRemoteClientService(Registry.Entry entry) {
    return "remote".equals(entry.attributes.get("client"));
  }

  private static void subscribe(ComponentManagerImpl container, Registry.Entry entry) {
    try {
      container.getMessageBus().subscribe(Class.forName(entry.attributes.get("topic")), entry.instance);
    }
    catch (Throwable t) {
      fail(entry, t);
    }
  }

  private static void fail(Registry.Entry entry, Throwable t) {
    Throwable cause = t;
    while (cause.getCause() != null && !(cause instanceof PluginVerifier.LicenceRefusedException)) cause = cause.getCause();
    String why = cause instanceof PluginVerifier.LicenceRefusedException ? "licence check: " + cause.getMessage() : cause.toString();
    String line = "could not load: " + entry.part + ": " + entry.kind + " " + entry.className() + ": " + why;
    ourFailures.add(line);
    out.println(line);
  }

  /**
   * The file at that path of the project folder; a path given as <protocol>://<path> is found in the file system of
   * that protocol (e.g. notebook://a.ipynb, the editable cell text of a notebook, as its editor shows it).
   */
  static VirtualFile findFile(Project project, String path) {
    int separator = path.indexOf("://");
    if (separator > 0) {
      String protocol = path.substring(0, separator);
      return com.intellij.openapi.vfs.VirtualFileManager.getInstance()
        .findFileByUrl(protocol + "://" + Path.of(project.getBasePath()).resolve(path.substring(separator + 3)));
    }
    return LocalFileSystem.getInstance().findFileByPath(Path.of(project.getBasePath()).resolve(path).toString());
  }

  /** Does what the command asks; true when it left a window open. */
  public static boolean run(Project project, String[] command) throws Exception {
    switch (command[0]) {
      case "action" -> {
        AnAction action = ActionManager.getInstance().getAction(command[1]);
        if (action == null && StartIntentions.perform(project, command, out)) return false;
        if (action == null && StartFrameworks.addSupport(project, command, out)) return false;
        if (action == null && StartFrameworks.makeModule(project, command, out)) return false;
        if (action == null) throw new IllegalArgumentException("no action " + command[1]);
        List<VirtualFile> files = new ArrayList<>();
        // a file given as <file>:<offset> is open in an editor with the caret at that offset
        int caret = -1;
        for (int i = 2; i < command.length; i++) {
          String path = command[i];
          if (i == 2) {
            caret = offsetIn(project, path);
            if (caret >= 0) path = path.substring(0, path.lastIndexOf(':'));
          }
          files.add(findFile(project, path));
        }
        Map<String, Object> data = new HashMap<>();
        data.put(CommonDataKeys.PROJECT.getName(), project);
        if (!files.isEmpty()) data.put(CommonDataKeys.VIRTUAL_FILE.getName(), files.get(0));
        // as the host's data context does, the module of the selected file
        if (!files.isEmpty() && files.get(0) != null) {
          com.intellij.openapi.module.Module module = com.intellij.openapi.module.ModuleUtilCore.findModuleForFile(files.get(0), project);
          if (module != null) data.put(com.intellij.openapi.actionSystem.LangDataKeys.MODULE.getName(), module);
        }
        data.put(CommonDataKeys.VIRTUAL_FILE_ARRAY.getName(), files.toArray(VirtualFile.EMPTY_ARRAY));
        // as the project view does for the files selected in it: the nodes that show them, where its tree has them
        List<com.intellij.pom.Navigatable> nodes = ProjectViewNodes.find(project, files);
        if (!nodes.isEmpty()) data.put(CommonDataKeys.NAVIGATABLE.getName(), nodes.get(0));
        if (!nodes.isEmpty()) data.put(CommonDataKeys.NAVIGATABLE_ARRAY.getName(), nodes.toArray(new com.intellij.pom.Navigatable[0]));
        com.intellij.openapi.editor.Document document = caret < 0 ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(files.get(0));
        if (document != null) data.put(CommonDataKeys.EDITOR.getName(), new StartEditor(project, document, caret));
        if (document != null) data.put(CommonDataKeys.PSI_FILE.getName(), com.intellij.psi.PsiManager.getInstance(project).findFile(files.get(0)));
        FileChooser.setChoice(files.toArray(VirtualFile.EMPTY_ARRAY));
        // as the host's data context does for a file open in an editor: its file editor (opened by the registered providers
        // when an action asks for it), with the caret at the offset
        int editorCaret = caret;
        DataContext context = dataId -> {
          if (dataId.equals(PlatformCoreDataKeys.FILE_EDITOR.getName()) && editorCaret >= 0 && !data.containsKey(dataId)) {
            FileEditor[] editors = FileEditorManager.getInstance(project).openFile(files.get(0), true);
            FileEditor fileEditor = editors.length == 0 ? null : editors[0];
            // the editor's own start-up work that it queued (such as placing the caret on its first cell) comes first
            if (!SwingUtilities.isEventDispatchThread()) {
              try {
                SwingUtilities.invokeAndWait(() -> { });
              }
              catch (Exception e) {
                throw new IllegalStateException(e);
              }
            }
            if (fileEditor instanceof com.intellij.openapi.fileEditor.TextEditor textEditor) textEditor.getEditor().getCaretModel().moveToOffset(editorCaret);
            data.put(dataId, fileEditor);
          }
          return data.get(dataId);
        };
        AnActionEvent event = new AnActionEvent(context, action.getTemplatePresentation().clone(), "start");
        action.update(event);
        if (!event.getPresentation().isEnabled()) {
          out.println("action " + command[1] + " is disabled here");
          return false;
        }
        int opened = FileEditorManager.getInstance(project).getOpenFiles().length;
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ApplicationManager.getApplication().invokeAndWait(() -> action.actionPerformed(event));
        out.println("performed action " + command[1]);
        // the work the action left running (threads it started, pooled tasks, UI events) ends before its file is saved
        waitForWork(before, 60_000);
        // as the host commits the documents an action changed (on the UI thread), the trees parsed from them take the changes
        ApplicationManager.getApplication().invokeAndWait(() -> com.intellij.psi.PsiDocumentManager.getInstance(project).commitAllDocuments());
        if (document != null) {
          com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveDocument(document);
          out.println("saved " + files.get(0).getPath() + ":");
          out.println(document.getText());
        }
        // what the action left selected in the editor
        if (data.get(CommonDataKeys.EDITOR.getName()) instanceof StartEditor editor && editor.getSelectionModel().hasSelection()) {
          int start = editor.getSelectionModel().getSelectionStart(), end = editor.getSelectionModel().getSelectionEnd();
          out.println("selected " + start + "-" + end + ": " + document.getText().substring(start, end));
        }
        return showEditorsOpenedAfter(project, opened, Set.of());
      }
      case "toolwindow" -> {
        ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow(command[1]);
        if (window == null) throw new IllegalArgumentException("no tool window " + command[1]);
        // the work the window started (loading its data) ends before it is shown
        showEditorsOpenedAfter(project, FileEditorManager.getInstance(project).getOpenFiles().length, Set.of());
        JComponent component = window.getComponent();
        com.intellij.ui.content.Content[] contents = window.getContentManager().getContents();
        if (component.getComponentCount() == 0 && contents.length > 0) {
          // the host shows a window's tabs
          JTabbedPane tabs = new JTabbedPane();
          for (com.intellij.ui.content.Content content : contents) tabs.addTab(content.getDisplayName(), content.getComponent());
          component = tabs;
        }
        return show(command[1], component);
      }
      case "settings" -> {
        for (String kind : List.of("com.intellij.applicationConfigurable", "com.intellij.projectConfigurable")) {
          for (Registry.Entry entry : Registry.entries(kind)) {
            if (entry.instance instanceof Configurable configurable
                && (command[1].equals(entry.attributes.get("id")) || command[1].equals(configurable.getDisplayName()))) {
              // as the settings dialog does: the page's component first, then its values
              JComponent component = configurable.createComponent();
              configurable.reset();
              return show(configurable.getDisplayName(), component);
            }
          }
        }
        throw new IllegalArgumentException("no settings page " + command[1]);
      }
      case "open" -> {
        new Opener(project, out).open(command[1]);
        return false;
      }
      case "run" -> {
        int opened = FileEditorManager.getInstance(project).getOpenFiles().length;
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        runConfiguration(project, command[1], command.length > 2 ? command[2] : DefaultRunExecutor.EXECUTOR_ID);
        return showEditorsOpenedAfter(project, opened, before);
      }
      default -> throw new IllegalArgumentException("unknown command " + command[0]);
    }
  }

  /**
   * Runs the run configuration of that name (for a file of the folder without one, <file> or <file>:<offset>, a registered
   * producer makes one from that context, else for a Python script the Python plug-in makes one)
   * with the executor of that id or action name, by the runner that can, and waits for its process to end.
   */
  public static RunContentDescriptor runConfiguration(Project project, String name, String executorId) throws ExecutionException {
    RunConfiguration configuration = RunManager.getInstance(project).findConfigurationByName(name);
    Path script = Path.of(project.getBasePath()).resolve(name);
    if (configuration == null) configuration = fromContext(project, name);
    if (configuration == null && name.endsWith(".py") && Files.isRegularFile(script)) {
      configuration = PyRunConfigurationFactory.getInstance()
        .createPythonScriptRunConfiguration(ModuleManager.getInstance(project).getModules()[0], script.toString());
    }
    if (configuration == null) throw new IllegalArgumentException("no run configuration " + name);
    Executor executor = DefaultRunExecutor.getRunExecutorInstance();
    for (Executor registered : Executor.EXECUTOR_EXTENSION_NAME.getExtensionList()) {
      if (executorId.equals(registered.getId()) || executorId.equals(registered.getActionName())) executor = registered;
    }
    if (!executorId.equals(executor.getId()) && !executorId.equals(executor.getActionName())) throw new IllegalArgumentException("no executor " + executorId);
    ProgramRunner<?> runner = ProgramRunner.getRunner(executor.getId(), configuration);
    if (runner == null) throw new IllegalArgumentException("no runner for " + name + " with " + executor.getId());
    out.println("run " + configuration.getName() + " with " + executor.getId() + " by " + runner.getRunnerId());
    ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, configuration, project);
    runner.execute(environment);
    RunContentDescriptor descriptor = environment.getContentToReuse();
    if (descriptor != null && descriptor.getProcessHandler() != null) descriptor.getProcessHandler().waitFor();
    return descriptor;
  }

  /** The offset of an argument given as <file>:<offset> (unless a file of the folder has that very name), else -1. */
  private static int offsetIn(Project project, String argument) {
    return argument.matches(".*:\\d+") && !Files.exists(Path.of(project.getBasePath()).resolve(argument))
           ? Integer.parseInt(argument.substring(argument.lastIndexOf(':') + 1)) : -1;
  }

  /**
   * As the run-context action does: the configuration that the first registered producer (the newer generation's first)
   * makes from the context of a file
   * of the folder given as <file> or <file>:<offset> (the element there), added to the project; null when none applies.
   */
  public static RunConfiguration fromContext(Project project, String name) {
    int offset = offsetIn(project, name);
    String path = offset < 0 ? name : name.substring(0, name.lastIndexOf(':'));
    if (!Files.isRegularFile(Path.of(project.getBasePath()).resolve(path))) return null;
    com.intellij.psi.PsiFile file = com.intellij.psi.PsiManager.getInstance(project).findFile(findFile(project, path));
    if (file == null) return null;
    com.intellij.psi.PsiElement element = offset < 0 ? file : file.findElementAt(offset);
    com.intellij.execution.actions.ConfigurationContext context = new com.intellij.execution.actions.ConfigurationContext(element == null ? file : element);
    // the newer generation's producers first, then the older generation's (configurationProducer extensions)
    List<Object> producers = new ArrayList<>(com.intellij.execution.actions.RunConfigurationProducer.EP_NAME.getExtensionList());
    producers.addAll(com.intellij.execution.junit.RuntimeConfigurationProducer.RUNTIME_CONFIGURATION_PRODUCER.getExtensionList());
    for (Object producer : producers) {
      com.intellij.execution.RunnerAndConfigurationSettings settings = producer instanceof com.intellij.execution.actions.RunConfigurationProducer<?> newer
        ? newer.createConfigurationFromContext(context)
        : ((com.intellij.execution.junit.RuntimeConfigurationProducer)producer).createConfigurationFromContext(context);
      if (settings == null) continue;
      RunManager.getInstance(project).addConfiguration(settings, false);
      out.println("made run configuration " + settings.getConfiguration().getName() + " from the context of " + name + " by " + producer.getClass().getName());
      return settings.getConfiguration();
    }
    return null;
  }

  /**
   * Waits for the work the command left running (threads it started, pooled tasks, UI events), then shows the editors
   * that it opened; true when it left a window open.
   */
  static boolean showEditorsOpenedAfter(Project project, int opened, Set<Thread> before) throws Exception {
    waitForWork(before, 600_000);
    VirtualFile[] files = FileEditorManager.getInstance(project).getOpenFiles();
    boolean window = false;
    for (int i = opened; i < files.length; i++) {
      for (FileEditor editor : FileEditorManager.getInstance(project).getEditors(files[i])) {
        out.println("editor " + editor.getName() + " of " + files[i].getPath());
        window |= show(editor.getName(), editor.getComponent());
      }
    }
    return window;
  }

  /** Waits, at most that long in all, for the non-daemon threads started since {@code before} (none if it is empty) to end, then until no pooled task runs or waits to run and the UI events queued so far are done. */
  static void waitForWork(Set<Thread> before, long timeoutMillis) throws Exception {
    ApplicationImpl application = (ApplicationImpl)ApplicationManager.getApplication();
    long deadline = System.currentTimeMillis() + timeoutMillis;
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (!before.isEmpty() && !before.contains(thread) && !thread.isDaemon() && thread != Thread.currentThread() && !thread.getName().startsWith("AWT-")) {
        thread.join(Math.max(1, deadline - System.currentTimeMillis()));
      }
    }
    do {
      while (application.hasPooledTasks() && System.currentTimeMillis() < deadline) Thread.sleep(20);
      SwingUtilities.invokeAndWait(() -> { });
    }
    while (application.hasPooledTasks() && System.currentTimeMillis() < deadline);
  }

  /** Shows a component in a window, or where there is no display prints what it holds. */
  static boolean show(String title, Component component) {
    if (GraphicsEnvironment.isHeadless()) {
      print(component, "");
      return false;
    }
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame(title);
      frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
      frame.add(component);
      frame.pack();
      frame.setVisible(true);
    });
    return true;
  }

  private static void print(Component component, String indent) {
    // a toolbar shows its actions as their update leaves them
    if (component instanceof JComponent jc && jc.getClientProperty(com.intellij.openapi.actionSystem.ActionToolbar.class)
      instanceof com.intellij.openapi.actionSystem.ActionToolbar toolbar) {
      toolbar.updateActionsImmediately();
    }
    String text = component instanceof JLabel label ? label.getText() : component instanceof javax.swing.text.JTextComponent field ? field.getText()
      : component instanceof AbstractButton button ? button.getText() : null;
    out.println(indent + component.getClass().getName() + (text == null || text.isEmpty() ? "" : " \"" + text + "\"")
                + (component instanceof AbstractButton && !component.isEnabled() ? " (disabled)" : ""));
    if (component instanceof JTree tree) print(tree, indent + "  ");
    if (component instanceof JTabbedPane tabs) for (int i = 0; i < tabs.getTabCount(); i++) out.println(indent + "  tab " + tabs.getTitleAt(i));
    if (component instanceof JTable table) print(table, indent + "  ");
    if (component instanceof Container container) for (Component child : container.getComponents()) print(child, indent + "  ");
  }

  /** A tree's nodes, each as its model shows it, or the tree's empty text. */
  private static void print(JTree tree, String indent) {
    javax.swing.tree.TreeModel model = tree.getModel();
    Object root = model.getRoot();
    if (root == null || model.getChildCount(root) == 0) {
      if (tree instanceof com.intellij.ui.treeStructure.Tree ideTree) out.println(indent + "empty: " + ideTree.getEmptyText());
      if (root == null || !tree.isRootVisible()) return;
    }
    if (tree.isRootVisible()) print(model, root, indent, 0);
    else for (int i = 0; i < model.getChildCount(root); i++) print(model, model.getChild(root, i), indent, 0);
  }

  private static void print(javax.swing.tree.TreeModel model, Object node, String indent, int depth) {
    out.println(indent + "node " + String.valueOf(node).trim());
    if (depth < 20) for (int i = 0; i < model.getChildCount(node); i++) print(model, model.getChild(node, i), indent + "  ", depth + 1);
  }

  /** A table's column names and rows, each cell as its renderer shows it (a label's or text pieces' text, else its value). */
  private static void print(JTable table, String indent) {
    List<String> names = new ArrayList<>();
    for (int c = 0; c < table.getColumnCount(); c++) names.add(table.getColumnName(c));
    out.println(indent + "columns: " + String.join(" | ", names));
    for (int r = 0; r < table.getRowCount(); r++) {
      List<String> cells = new ArrayList<>();
      for (int c = 0; c < table.getColumnCount(); c++) {
        Component cell = table.prepareRenderer(table.getCellRenderer(r, c), r, c);
        cells.add(cell instanceof JLabel label ? label.getText()
                  : cell instanceof com.intellij.ui.SimpleColoredComponent ? cell.toString() : String.valueOf(table.getValueAt(r, c)));
      }
      out.println(indent + "row " + r + ": " + String.join(" | ", cells));
    }
  }

  private static List<Element> children(Element element) {
    List<Element> result = new ArrayList<>();
    for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) if (node instanceof Element e) result.add(e);
    return result;
  }

  private static Map<String, String> attributes(Element element) {
    Map<String, String> result = new LinkedHashMap<>();
    for (int i = 0; i < element.getAttributes().getLength(); i++) {
      Node attribute = element.getAttributes().item(i);
      result.put(attribute.getNodeName(), attribute.getNodeValue());
    }
    return result;
  }

  /** An extension's attributes, with the text of its plain child elements (e.g. an intention's <className>) as more of them. */
  private static Map<String, String> extensionAttributes(Element element) {
    Map<String, String> result = attributes(element);
    for (Element child : children(element)) {
      if (children(child).isEmpty() && !child.getTextContent().isBlank()) result.putIfAbsent(child.getTagName(), child.getTextContent().trim());
    }
    return result;
  }

  private static String text(Element element, String tag) {
    for (Element child : children(element)) if (child.getTagName().equals(tag)) return child.getTextContent().trim();
    return "";
  }
}
