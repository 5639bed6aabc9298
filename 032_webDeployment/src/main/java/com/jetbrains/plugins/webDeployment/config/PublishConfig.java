/*
 * Holds a project's deployment settings, stored in the workspace file: global upload flags in
 * State and, for each server id, a ServerData with its path mappings and excluded paths. loadState
 * adopts a read State, converts older attribute forms, drops data for servers that no longer exist
 * and creates data for servers that lack it. The lookup methods scan one server's mappings and
 * pick the deepest one that covers a local, web or deploy path. The exclude mask is compiled into
 * Perl5 patterns that isExcluded matches against each path segment, and the collection getters
 * hand out cloned lists rather than the live ones.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ultimate.PluginVerifier;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.ArrayUtil;
import com.intellij.util.xmlb.annotations.AbstractCollection;
import com.intellij.util.xmlb.annotations.Attribute;
import com.intellij.util.xmlb.annotations.MapAnnotation;
import com.intellij.util.xmlb.annotations.Tag;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.vfs.FileName;
import org.apache.commons.vfs.FileObject;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@com.intellij.openapi.components.State(name = "PublishConfig", storages = {@Storage(id = "other", file = "$WORKSPACE_FILE$")})
public class PublishConfig implements PersistentStateComponent<PublishConfig.State>, Cloneable {
  // Each level lists the console content types it lets through, and each higher level adds one
  // type to the level below, so DETAILS enables all three.
  public enum TraceLevel {
    ERRORS(
      ConsoleViewContentType.ERROR_OUTPUT
    ),
    BRIEF(
      ConsoleViewContentType.ERROR_OUTPUT,
      ConsoleViewContentType.SYSTEM_OUTPUT
    ),
    DETAILS(
      ConsoleViewContentType.ERROR_OUTPUT,
      ConsoleViewContentType.SYSTEM_OUTPUT,
      ConsoleViewContentType.NORMAL_OUTPUT
    );

    private final ConsoleViewContentType[] myEnabledTypes;

    private TraceLevel(ConsoleViewContentType... enabledTypes) {
      myEnabledTypes = enabledTypes;
    }

    /**
     * True only when the type is one of this level's listed types; for example, BRIEF returns
     * false for NORMAL_OUTPUT.
     */
    public boolean enabled(ConsoleViewContentType type) {
      return ArrayUtil.contains(type, myEnabledTypes);
    }
  }

  // Starting trace level of every new State.
  public final static TraceLevel DEFAULT_TRACE_LEVEL = TraceLevel.BRIEF;


  public static enum PromptOnRemoteOverwrite { NONE, CHECK_TIMESTAMP, CHECK_CONTENT }


  private static final Logger LOG = Logger.getInstance(PublishConfig.class.getName());

  // Separates wildcards in the exclude mask; it is used both to join the defaults and to split the
  // mask in updatePatterns.
  public static final String EXCLUDE_DELIM = ";";

  // Joined with EXCLUDE_DELIM, these give the default mask ".svn;.cvs;.idea;.DS_Store;.git".
  public final static String[] DEFAULT_EXCLUDES = {".svn", ".cvs", ".idea", ".DS_Store", ".git"};

  // Octal literals: 0644 is 420 in decimal and 0755 is 493.
  public final static int DEFAULT_FILE_PERMISSIONS = 0644;
  public final static int DEFAULT_FOLDER_PERMISSIONS = 0755;

  // Starting value of both permission fields in State; it is negative, so it lies outside the
  // range of any octal mode such as the two defaults above.
  public final static int PRESERVE_PERMISSIONS = -1;


  // May be null; addDefaultMappings then adds nothing.
  @Nullable
  private final Project myProject;
  // Volatile because loadState swaps the whole object; every accessor reads or changes whichever
  // instance is current.
  private volatile State myState;

  // Per-server settings, written inside a "serverdata" tag with both lists emitted without wrapper
  // tags.
  @Tag("serverdata")
  public static class ServerData implements Cloneable {
    @Tag("mappings")
    @AbstractCollection(surroundWithTag = false)
    public List<DeploymentPathMapping> myPathMappings = new ArrayList<DeploymentPathMapping>();

    @Tag("excludedPaths")
    @AbstractCollection(surroundWithTag = false)
    public List<ExcludedPath> myExcludedPaths = new ArrayList<ExcludedPath>();

    /**
     * Gives the copy new lists of cloned mappings and excluded paths. The catch returns null, but
     * that branch cannot run because the class implements Cloneable.
     */
    protected ServerData clone() {
      try {
        ServerData clone = (ServerData)super.clone();
        clone.myPathMappings = PublishConfig.clone(myPathMappings, false);
        clone.myExcludedPaths = cloneExcludedPaths(myExcludedPaths);
        return clone;
      }
      catch (CloneNotSupportedException e) {
        return null;
      }
    }
  }

  // Serialized settings bean. The dummy accessors only accept older attribute and tag forms, and
  // loadState moves their values into the current fields.
  public static class State implements Cloneable {
    @Attribute("serverName")
    public String myDefaultServerName;

    @Attribute("serverId")
    public String myDefaultServerId;

    /**
     * The getter always yields null, while a value read through the setter becomes the default
     * server name.
     */
    @Attribute("server")
    public String getServerDummy() { return null; }

    public void setServerDummy(String server) { myDefaultServerName = server; }

    /**
     * Mappings read from a top-level "mappings" tag; loadState hands them to the default server
     * and then clears this list.
     */
    private List<DeploymentPathMapping> myPathMappingsDummy = new ArrayList<DeploymentPathMapping>();

    @Tag("mappings")
    @AbstractCollection(surroundWithTag = false)
    public List<DeploymentPathMapping> getPathMappingsDummy() { return myPathMappingsDummy; }

    public void setPathMappingsDummy(List<DeploymentPathMapping> pathMappings) { myPathMappingsDummy = pathMappings; }

    /**
     * Keyed by server id; each entry is written as a "server" element carrying the id as an
     * attribute.
     */
    @Tag("servers")
    @MapAnnotation(surroundWithTag = false, surroundKeyWithTag = false, keyAttributeName = "id", surroundValueWithTag = false, entryTagName = "server")
    public Map<String, ServerData> myServerData = new HashMap<String, ServerData>();


    @Attribute("stopOnFirstError")
    public boolean myStopOnFirstError = false;

    @Attribute("overwriteAll")
    public boolean myOverwriteAll = true;

    @Attribute("preserveTimestamps")
    public boolean myPreserveTimestamps = true;

    @Attribute("deleteMissingItems")
    public boolean myDeleteMissingItems = false;

    @Attribute("createEmptyFolders")
    public boolean myCreateEmptyDirectories = false;

    /**
     * The getter always returns false. The setter turns true into DETAILS and false into BRIEF, so
     * a read value survives only as the trace level.
     */
    @Attribute("detailedLogs")
    public boolean isDetailedLogs() { return false; }

    public void setDetailedLogs(boolean value) {
      myTraceLevel = value ? TraceLevel.DETAILS : TraceLevel.BRIEF;
    }

    @Attribute("traceLevel")
    public TraceLevel myTraceLevel = DEFAULT_TRACE_LEVEL;

    @Attribute("promptOnLocalOverwrite")
    public boolean myPromptOnLocalOverwrite = true;

    /**
     * getUploadOnCheckin returns a pair only while this id is non-null, and setUploadOnCheckin
     * always sets it together with the name below.
     */
    @Attribute("uploadOnCheckin")
    public String myUploadOnCheckinId;
    public String myUploadOnCheckinName;

    @Attribute("exclude")
    public String myExcludeMask = StringUtil.join(DEFAULT_EXCLUDES, EXCLUDE_DELIM);

    @Attribute("filePermissions")
    public int myFilePermissions = PRESERVE_PERMISSIONS;

    @Attribute("folderPermissions")
    public int myFolderPermissions = PRESERVE_PERMISSIONS;

    @Attribute("autoUpload")
    public boolean myAutoUpload = false;

    @Attribute("autoUploadExternalChanges")
    public boolean myAutoUploadExternalChanges = false;

    @Attribute("notifyRemoteChanges")
    public boolean myNotifyRemoteChanges = false;

    /**
     * Kept as an enum, but persisted through the string getter and setter below.
     */
    private PromptOnRemoteOverwrite myPromptOnRemoteOverwrite = PromptOnRemoteOverwrite.NONE;

    @Attribute("promptOnRemoteOverwrite")
    public String getPromptOnRemoteOverwrite() {
      return myPromptOnRemoteOverwrite.name();
    }

    /**
     * Names that are not constants of the enum fall back to NONE; for example, "CHECK_SIZE" yields
     * NONE.
     */
    public void setPromptOnRemoteOverwrite(String promptOnRemoteOverwrite) {
      try {
        myPromptOnRemoteOverwrite = PromptOnRemoteOverwrite.valueOf(promptOnRemoteOverwrite);
      }
      catch (IllegalArgumentException e) {
        myPromptOnRemoteOverwrite = PromptOnRemoteOverwrite.NONE;
      }
    }

    /**
     * Copies the server map and clones each ServerData in it, while Object.clone copies the other
     * fields; the myPathMappingsDummy list stays shared with the copy.
     */
    protected State clone() {
      try {
        State clone = (State)super.clone();
        clone.myServerData = new HashMap<String, ServerData>(myServerData.size());
        for (Map.Entry<String, ServerData> entry : myServerData.entrySet()) {
          clone.myServerData.put(entry.getKey(), entry.getValue().clone());
        }
        return clone;
      }
      catch (CloneNotSupportedException e) {
        return null;
      }
    }
  }

  // Compiled form of the exclude mask. updatePatterns rebuilds it and isExcluded reads it.
  private final Collection<Pattern> myExcludePatterns = new ArrayList<Pattern>();

  public static PublishConfig getInstance(Project project) {
    return ServiceManager.getService(project, PublishConfig.class);
  }

  // Starts from a State with default values and compiles the default mask, so isExcluded works
  // before any loadState.
  public PublishConfig(final Project project, final UltimateVerifier verifier) {
    PluginVerifier.verifyUltimatePlugin(verifier);
    myProject = project;
    myState = new State();
    updatePatterns();
  }

  // Returns a clone, so later edits to this config's server map or ServerData lists do not reach
  // the returned snapshot.
  @Override
  public State getState() {
    return myState.clone();
  }

  // Adopts the given object itself, not a copy. The steps then run in order: compile patterns,
  // resolve the default server id, move legacy mappings, convert the upload-on-checkin value,
  // prune unknown servers, fill in missing servers, and normalise local paths.
  @Override
  public void loadState(State state) {
    myState = state;
    updatePatterns();

    final WebServersConfigManager serversManager = WebServersConfigManager.getInstance();
    // Older data may hold only a server name; the id of the first server with that exact name is
    // filled in.
    if (StringUtil.isEmpty(myState.myDefaultServerId) && StringUtil.isNotEmpty(myState.myDefaultServerName)) {
      for (WebServerConfig server : serversManager.getServers(false)) {
        if (myState.myDefaultServerName.equals(server.getName())) {
          myState.myDefaultServerId = server.getId();
          break;
        }
      }
    }

    // Legacy mappings go to the default server only when it has an id and no ServerData yet, and
    // degenerate ones are dropped on the way. The list is cleared in every case, even with no
    // default id.
    if (!myState.myPathMappingsDummy.isEmpty()) {
      if (StringUtil.isNotEmpty(myState.myDefaultServerId)) {
        ServerData defaultServerData = myState.myServerData.get(myState.myDefaultServerId);
        if (defaultServerData == null) {
          defaultServerData = new ServerData();
          myState.myServerData.put(myState.myDefaultServerId, defaultServerData);
          defaultServerData.myPathMappings = clone(myState.myPathMappingsDummy, true);
        }
      }

      myState.myPathMappingsDummy.clear();
    }

    // Boolean.valueOf is true only for "true" in any letter case. Such a value is replaced by the
    // default server's id and name, while a real id such as "s1" stays unchanged.
    if (Boolean.valueOf(myState.myUploadOnCheckinId)) {
      myState.myUploadOnCheckinId = myState.myDefaultServerId;
      myState.myUploadOnCheckinName = myState.myDefaultServerName;
    }

    // Removes ServerData for ids that findServer no longer resolves; this runs before the
    // default-server step above could add it back.
    for (Iterator<String> iterator = myState.myServerData.keySet().iterator(); iterator.hasNext();) {
      final String serverId = iterator.next();

      if (serversManager.findServer(serverId) == null) {
        iterator.remove();
      }
    }

    // getServerData creates missing entries, so after this loop every listed server has data, with
    // one default mapping per content root for new ones.
    for (WebServerConfig server : serversManager.getServers(false)) {
      getServerData(server.getId());
    }

    // Resets each local path to its presentable form, so the stored value always takes the
    // presentable form.
    for (ServerData serverData : myState.myServerData.values()) {
      for (DeploymentPathMapping mapping : serverData.myPathMappings) {
        mapping.setLocalPath(mapping.getPresentableLocalPath());
      }
    }
  }

  // Creates and stores an entry on demand. Even a read-only lookup with an unknown id therefore
  // adds that id to the map, and getState will then include it.
  private ServerData getServerData(String serverId) {
    ServerData result = myState.myServerData.get(serverId);

    if (result == null) {
      result = new ServerData();
      myState.myServerData.put(serverId, result);
      addDefaultMappings(myProject, result.myPathMappings);
    }

    return result;
  }

  // Adds one mapping per content root with only its local path set. Nothing is added for a null or
  // default project.
  public static void addDefaultMappings(Project project, List<DeploymentPathMapping> result) {
    if (project == null || project.isDefault()) {
      return;
    }

    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      final DeploymentPathMapping mapping = new DeploymentPathMapping();
      mapping.setSerializedLocalPath(root.getPresentableUrl());
      result.add(mapping);
    }
  }

  // Clones every server's list without dropping degenerate mappings.
  public Map<String, List<DeploymentPathMapping>> getAllPathMappings() {
    final Map<String, List<DeploymentPathMapping>> result = new HashMap<String, List<DeploymentPathMapping>>();
    for (Map.Entry<String, ServerData> entry : myState.myServerData.entrySet()) {
      result.put(entry.getKey(), clone(entry.getValue().myPathMappings, false));
    }
    return result;
  }

  public List<DeploymentPathMapping> getPathMappings(String serverId) {
    return clone(getServerData(serverId).myPathMappings, false);
  }

  // Servers missing from the given map lose their whole ServerData, excluded paths included,
  // before each listed server's mappings are replaced.
  public void setPathMappings(Map<String, List<DeploymentPathMapping>> mappings) {
    myState.myServerData.keySet().retainAll(mappings.keySet());
    for (Map.Entry<String, List<DeploymentPathMapping>> entry : mappings.entrySet()) {
      setPathMappings(entry.getKey(), entry.getValue());
    }
  }

  // An absent ServerData is first created with default mappings, which this assignment then
  // replaces with clones of the given ones.
  public void setPathMappings(String serverId, List<DeploymentPathMapping> mappings) {
    getServerData(serverId).myPathMappings = clone(mappings, false);
  }

  // Returns clones, so changes by the caller need setExcludedPaths to take effect.
  public List<ExcludedPath> getExcludedPaths(String serverId) {
    return cloneExcludedPaths(getServerData(serverId).myExcludedPaths);
  }

  public void setExcludedPaths(String serverId, List<ExcludedPath> excludedPaths) {
    getServerData(serverId).myExcludedPaths = cloneExcludedPaths(excludedPaths);
  }

  // Clones each element into a new list of the same size.
  private static List<ExcludedPath> cloneExcludedPaths(List<ExcludedPath> excludedPaths) {
    List<ExcludedPath> result = new ArrayList<ExcludedPath>(excludedPaths.size());
    for (ExcludedPath excludedPath : excludedPaths) {
      result.add(excludedPath.clone());
    }
    return result;
  }

  // A remote path is excluded for the server when one of the server's remote excluded paths is at or above it.
  public static boolean isRemotePathExcluded(WebServerConfig.RemotePath remotePath, WebServerConfig server, PublishConfig config) {
    for (ExcludedPath excludedPath : config.getServerData(server.getId()).myExcludedPaths) {
      if (excludedPath.isParentForRemotePath(remotePath, server)) {
        return true;
      }
    }
    return false;
  }

  // A local path is excluded for the server when one of the server's local excluded paths is at or above it.
  public static boolean isLocalPathExcluded(String localPath, WebServerConfig server, PublishConfig config) {
    for (ExcludedPath excludedPath : config.getServerData(server.getId()).myExcludedPaths) {
      if (excludedPath.isParentForLocalPath(localPath)) {
        return true;
      }
    }
    return false;
  }

  // Clones each mapping into a new list; with filterEmpty set, mappings whose isDegenerate is true
  // are left out.
  public static List<DeploymentPathMapping> clone(List<DeploymentPathMapping> pathMappings, boolean filterEmpty) {
    List<DeploymentPathMapping> result = new ArrayList<DeploymentPathMapping>(pathMappings.size());
    for (DeploymentPathMapping pathMapping : pathMappings) {
      if (filterEmpty && pathMapping.isDegenerate()) {
        continue;
      }
      result.add(pathMapping.clone());
    }
    return result;
  }

  @Nullable
  public DeploymentPathMapping getNearestMappingForLocal(final FileObject local,
                                                         boolean strict,
                                                         final boolean checkDeployPath,
                                                         boolean checkWebPath,
                                                         WebServerConfig server) {
    // Converts the file to its local path string and delegates to the String overload.
    return getNearestMappingForLocal(DeploymentPathUtils.getLocalPath(local), strict, checkDeployPath, checkWebPath, server);
  }

  @Nullable
  public DeploymentPathMapping getNearestMappingForLocal(final String localPath,
                                                         boolean strict,
                                                         final boolean checkDeployPath,
                                                         final boolean checkWebPath, WebServerConfig server) {
    // A null or excluded path maps to nothing.
    if (localPath == null || isExcluded(localPath)) {
      return null;
    }

    // Keeps the deepest covering mapping. For local paths /p and /p/web and the path
    // /p/web/a.html, /p is replaced because it is a strict parent of /p/web. With equal local
    // paths the first mapping stays.
    DeploymentPathMapping result = null;

    for (DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (!mapping.isParentForLocalPath(localPath, strict)) {
        continue;
      }

      // && binds tighter than ||, so a mapping is skipped when a requested check finds its deploy
      // path or its web path invalid.
      if (checkDeployPath && !mapping.isDeployPathValid(server.getFileTransferConfig().getAccessType().isProtocolBased()) || checkWebPath && !mapping.isWebPathValid()) {
        continue;
      }

      if (result == null || result.isParentForLocalPath(mapping.getLocalPath(), true)) {
        result = mapping;
      }
    }

    return result;
  }

  @Nullable
  public DeploymentPathMapping getNearestMappingForWeb(final String webPath,
                                                       boolean strict,
                                                       final boolean checkLocalPath,
                                                       final boolean checkDeployPath,
                                                       WebServerConfig server) {
    // Has no exclusion check. Among covering mappings it keeps the one whose web path lies
    // deepest, using isParentByWebPath.
    DeploymentPathMapping result = null;

    for (DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (!mapping.isParentForWebPath(webPath, strict)) {
        continue;
      }

      if (checkLocalPath && !mapping.isLocalPathValid() || checkDeployPath && !mapping.isDeployPathValid(server.getFileTransferConfig().getAccessType().isProtocolBased())) {
        continue;
      }

      if (result == null || result.isParentByWebPath(mapping)) {
        result = mapping;
      }
    }

    return result;
  }

  @Nullable
  public DeploymentPathMapping getNearestMappingDeploy2Local(final FileObject deploy, boolean strict, WebServerConfig server) {
    return getNearestMappingDeploy2Local(deploy.getName(), strict, server);
  }

  @Nullable
  public DeploymentPathMapping getNearestMappingDeploy2Local(final FileName deploy, boolean strict, WebServerConfig server) {
    // The remote path is checked against the exclude mask in its presentable form.
    if (isExcluded(server.getPresentablePath(deploy))) {
      return null;
    }

    DeploymentPathMapping result = null;

    for (DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      // Only mappings with a valid local path count, since the result is used to map back to a
      // local file.
      if (!mapping.isLocalPathValid() || !mapping.isParentForDeployPath(deploy, strict, server)) {
        continue;
      }

      // A candidate replaces the current result when it lies deeper by deploy path, compared with
      // the server's case sensitivity.
      if (result == null || result.isParentByDeployPath(mapping, server.isCaseSensitive())) {
        result = mapping;
      }
    }

    return result;
  }

  @Nullable
  public DeploymentPathMapping getNearestMappingDeploy2Local(final WebServerConfig.RemotePath deploy, boolean strict, WebServerConfig server) {
    // Same selection as the FileName overload, for a RemotePath.
    if (isExcluded(server.getPresentablePath(deploy))) {
      return null;
    }

    DeploymentPathMapping result = null;

    for (DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (!mapping.isLocalPathValid() || !mapping.isParentForDeployPath(deploy, strict, server)) {
        continue;
      }

      if (result == null || result.isParentByDeployPath(mapping, server.isCaseSensitive())) {
        result = mapping;
      }
    }

    return result;
  }

  public Collection<DeploymentPathMapping> getChildMappingsDeploy2Local(final FileObject deploy, WebServerConfig server) {
    return getChildMappingsDeploy2Local(deploy.getName(), server);
  }

  public Collection<DeploymentPathMapping> getChildMappingsDeploy2Local(final FileName deployPath, WebServerConfig server) {
    // For an excluded deploy path this returns an empty, immutable list.
    if (isExcluded(server.getPresentablePath(deployPath))) {
      return Collections.emptyList();
    }

    // Collects every mapping with a valid local path whose deploy path lies under the given one,
    // tested with strict set to true.
    Collection<DeploymentPathMapping> result = new ArrayList<DeploymentPathMapping>();

    for (DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (!mapping.isLocalPathValid() || !mapping.isChildForDeployPath(deployPath, true, server)) {
        continue;
      }

      result.add(mapping);
    }

    return result;
  }

  public Collection<DeploymentPathMapping> getChildMappingsForLocal(final FileObject local,
                                                                    boolean checkDeployPath,
                                                                    boolean checkWebPath,
                                                                    WebServerConfig server) {
    return getChildMappingsForLocal(DeploymentPathUtils.getLocalPath(local), checkDeployPath, checkWebPath, server);
  }

  public Collection<DeploymentPathMapping> getChildMappingsForLocal(final String localPath,
                                                                    boolean checkDeployPath,
                                                                    boolean checkWebPath, WebServerConfig server) {
    // Unlike getNearestMappingForLocal, this has no separate null check before isExcluded.
    if (isExcluded(localPath)) {
      return Collections.emptyList();
    }

    Collection<DeploymentPathMapping> result = new ArrayList<DeploymentPathMapping>();

    // Gathers mappings whose local path lies under the given path, filtered by the same optional
    // deploy and web checks used in getNearestMappingForLocal.
    for (DeploymentPathMapping mapping : getServerData(server.getId()).myPathMappings) {
      if (!mapping.isChildForLocalPath(localPath, true)) {
        continue;
      }

      if (checkDeployPath && !mapping.isDeployPathValid(server.getFileTransferConfig().getAccessType().isProtocolBased()) || checkWebPath && !mapping.isWebPathValid()) {
        continue;
      }

      result.add(mapping);
    }

    return result;
  }

  public Pair<String, String> getDefaultServerIdAndName() {
    // Either element may be null.
    return Pair.create(myState.myDefaultServerId, myState.myDefaultServerName);
  }

  // The name is stored as given, not read from the server.
  public void setDefaultServer(@Nullable WebServerConfig server, @Nullable String serverName) {
    myState.myDefaultServerName = serverName;
    myState.myDefaultServerId = server != null ? server.getId() : null;
  }

  public void setDefaultServerIdAndName(@Nullable String serverId, @Nullable String serverName) {
    myState.myDefaultServerName = serverName;
    myState.myDefaultServerId = serverId;
  }

  @Nullable
  public WebServerConfig findDefaultServer() {
    WebServerConfig result;

    // Without an id, the stored name is passed to findServer. On a hit, the id and the server's
    // own name are saved, so later calls take the id branch.
    if (StringUtil.isEmpty(myState.myDefaultServerId)) {
      result = WebServersConfigManager.getInstance().findServer(myState.myDefaultServerName);
      if (result != null) {
        setDefaultServer(result, result.getName());
      }
    }
    else {
      result = WebServersConfigManager.getInstance().findServer(myState.myDefaultServerId);
    }

    return result;
  }

  @Nullable
  public String mapToWebPath(final String localPath, @Nullable WebServerConfig server) {
    // Null when there is no server or validateUrl reports a problem, which it does by returning a
    // non-null value.
    if (server == null || server.validateUrl() != null) {
      return null;
    }

    // Non-strict lookup that requires a valid web path but not a valid deploy path.
    final DeploymentPathMapping mapping = getNearestMappingForLocal(localPath, false, false, true, server);
    if (mapping == null) {
      return null;
    }

    final String webPath = mapping.mapToWebPath(localPath);
    if (webPath == null) {
      return null;
    }

    // For example, a server URL plus a mapped path "css/a.css" gives the joined URL built by
    // joinWebPath.
    return DeploymentPathUtils.joinWebPath(server.getUrl(), webPath);
  }

  // Splits the path on "/" after converting separators, then tests each segment from last to first
  // against every pattern. Perl5Matcher.matches needs the whole segment to match, so ".svn"
  // excludes "src/.svn/x" but not "a.svn". A pattern that throws is logged, and the next one is
  // tried.
  public boolean isExcluded(final String path) {
    final String[] names = FileUtil.toSystemIndependentName(path).split("/");
    for (int i = names.length - 1; i >= 0; --i) {
      final String name = names[i];
      for (Pattern pattern : myExcludePatterns) {
        try {
          if ((new Perl5Matcher()).matches(name, pattern)) {
            return true;
          }
        }
        catch (Throwable t) {
          LOG.error("Failed to check name \"" + name + "\" against pattern \"" + pattern.getPattern() + "\"", t);
        }
      }
    }

    return false;
  }

  // The exclude mask's check (isExcluded) under the name the later callers use.
  public boolean isExcludedByName(final String path) {
    return isExcluded(path);
  }

  public boolean isStopOnFirstError() {
    return myState.myStopOnFirstError;
  }

  public void setStopOnFirstError(boolean stopOnFirstError) {
    myState.myStopOnFirstError = stopOnFirstError;
  }

  public boolean isOverwriteAll() {
    return myState.myOverwriteAll;
  }

  public void setOverwriteAll(boolean overwriteAll) {
    myState.myOverwriteAll = overwriteAll;
  }

  public boolean isPreserveTimestamps() {
    return myState.myPreserveTimestamps;
  }

  public void setPreserveTimestamps(boolean preserveTimestamps) {
    myState.myPreserveTimestamps = preserveTimestamps;
  }

  // Builds a new instance and passes a clone of the state to loadState, so the copy goes through
  // the same pruning and conversion.
  public PublishConfig clone() {
    PublishConfig result = new PublishConfig(myProject, UltimateVerifier.getInstance());
    result.loadState(myState.clone());
    return result;
  }

  public boolean isDeleteMissingItems() {
    return myState.myDeleteMissingItems;
  }

  public void setDeleteMissingItems(boolean value) {
    myState.myDeleteMissingItems = value;
  }

  public boolean isCreateEmptyDirectories() {
    return myState.myCreateEmptyDirectories;
  }

  public void setCreateEmptyDirectories(boolean value) {
    myState.myCreateEmptyDirectories = value;
  }

  public boolean isPromptOnLocalOverwrite() {
    return myState.myPromptOnLocalOverwrite;
  }

  public void setPromptOnLocalOverwrite(boolean value) {
    myState.myPromptOnLocalOverwrite = value;
  }

  @Nullable
  public Pair<String, String> getUploadOnCheckin() {
    return myState.myUploadOnCheckinId != null ? Pair.create(myState.myUploadOnCheckinId, myState.myUploadOnCheckinName) : null;
  }

  public void setUploadOnCheckin(@Nullable WebServerConfig server) {
    myState.myUploadOnCheckinId = server != null ? server.getId() : null;
    myState.myUploadOnCheckinName = server != null ? server.getName() : null;
  }

  public String getExcludeMask() {
    return myState.myExcludeMask;
  }

  // Recompiles the patterns at once, so isExcluded reflects the new mask.
  public void setExcludeMask(String value) {
    myState.myExcludeMask = value;
    updatePatterns();
  }

  public int getFilePermissions() {
    return myState.myFilePermissions;
  }

  public void setFilePermissions(int value) {
    myState.myFilePermissions = value;
  }

  public int getFolderPermissions() {
    return myState.myFolderPermissions;
  }

  public void setFolderPermissions(int value) {
    myState.myFolderPermissions = value;
  }

  // ALWAYS maps to auto upload on, and NEVER to off.
  public enum AutoUploadState { NEVER, ALWAYS }

  public void setAutoUploadState(AutoUploadState state) {
    setAutoUpload(state == AutoUploadState.ALWAYS);
  }

  public boolean isAutoUpload() {
    return myState.myAutoUpload;
  }

  public void setAutoUpload(boolean value) {
    myState.myAutoUpload = value;
  }

  public boolean isAutoUploadExternalChanges() {
    return myState.myAutoUploadExternalChanges;
  }

  public void setAutoUploadExternalChanges(boolean value) {
    myState.myAutoUploadExternalChanges = value;
  }

  public boolean isNotifyRemoteChanges() {
    return myState.myNotifyRemoteChanges;
  }

  public TraceLevel getTraceLevel() {
    return myState.myTraceLevel;
  }

  public void setTraceLevel(TraceLevel value) {
    myState.myTraceLevel = value;
  }

  // Clears first, so an empty or null mask leaves no patterns and nothing is excluded.
  // StringTokenizer skips empty pieces, so "a;;b" yields "a" and "b". Each piece is trimmed,
  // turned into a regex, collapsed and compiled, and malformed pieces are skipped silently.
  private void updatePatterns() {
    myExcludePatterns.clear();

    if (StringUtil.isEmpty(getExcludeMask())) {
      return;
    }

    final StringTokenizer tokenizer = new StringTokenizer(myState.myExcludeMask.trim(), EXCLUDE_DELIM);

    while (tokenizer.hasMoreTokens()) {
      String wildcard = tokenizer.nextToken().trim();
      wildcard = normalizeWildcards(wildcard);
      wildcard = optimize(wildcard);

      try {
        myExcludePatterns.add(compilePattern(wildcard));
      }
      catch (MalformedPatternException ignored) {
      }
    }
  }

  // Order matters. Dots are escaped before "*" becomes ".*", so the dots that step inserts stay
  // unescaped, and "*?" and "?*" become ".+" before the single-character rules run. For example,
  // "*.log" becomes ".*\.log" and "?*.tmp" becomes ".+\.tmp". Other regex characters pass through
  // unchanged.
  private static String normalizeWildcards(String wildcardPattern) {
    wildcardPattern = StringUtil.replace(wildcardPattern, "\\!", "!");
    wildcardPattern = StringUtil.replace(wildcardPattern, ".", "\\.");
    wildcardPattern = StringUtil.replace(wildcardPattern, "*?", ".+");
    wildcardPattern = StringUtil.replace(wildcardPattern, "?*", ".+");
    wildcardPattern = StringUtil.replace(wildcardPattern, "*", ".*");
    wildcardPattern = StringUtil.replace(wildcardPattern, "?", ".");
    return wildcardPattern;
  }

  // Collapses runs of literal ".*"; for example, "**" first becomes ".*.*" and then ".*".
  private static String optimize(String wildcardPattern) {
    return wildcardPattern.replaceAll("(?:\\.\\*)+", ".*");
  }

  // On file systems that ignore case, patterns are compiled case-insensitively, so ".svn" also
  // matches ".SVN".
  private static Pattern compilePattern(@NonNls String s) throws MalformedPatternException {
    final PatternCompiler compiler = new Perl5Compiler();
    return (SystemInfo.isFileSystemCaseSensitive) ? compiler.compile(s) : compiler.compile(s, Perl5Compiler.CASE_INSENSITIVE_MASK);
  }

  // The target gets a clone of this state and runs it through its own loadState.
  public void copyTo(PublishConfig config) {
    config.loadState(getState());
  }

  // The default server is tested first, then the other servers. A server is added once per
  // matching local path, so with several paths the same server can appear more than once. An empty
  // localPaths gives an empty result.
  public Collection<WebServerConfig> findSuitableServers(Collection<String> localPaths, boolean checkDeployPaths, boolean checkWebPaths, boolean returnAll) {
    final Collection<WebServerConfig> result = new ArrayList<WebServerConfig>();

    final WebServerConfig defaultServer = findDefaultServer();
    if (defaultServer != null) {
      for (String localPath : localPaths) {
        // A default server that needs no transfer is added for every path, with or without a
        // mapping.
        if (!defaultServer.needsTransfer() || getNearestMappingForLocal(localPath, false, checkDeployPaths, checkWebPaths, defaultServer) != null) {
          result.add(defaultServer);
        }
      }
    }

    // Without returnAll, a match on the default server ends the search.
    if (!result.isEmpty() && !returnAll) {
      return result;
    }

    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(false)) {
      // Identity comparison against the object that findDefaultServer returned.
      if (server == defaultServer) {
        continue;
      }

      for (String localPath : localPaths) {
        // The deploy-path check applies only to servers that need transfer, and without returnAll
        // the first match is returned at once.
        if (getNearestMappingForLocal(localPath, false, checkDeployPaths && server.needsTransfer(), checkWebPaths, server) != null) {
          result.add(server);
          if (!returnAll) {
            return result;
          }
        }
      }
    }

    return result;
  }

  // Typed counterpart of the string accessors in State, which is what gets persisted.
  public PromptOnRemoteOverwrite getPromptOnRemoteOverwrite() {
    return myState.myPromptOnRemoteOverwrite;
  }

  public void setPromptOnRemoteOverwrite(PromptOnRemoteOverwrite value) {
    myState.myPromptOnRemoteOverwrite = value;
  }
}
