/*
 * Stores, per local file, the base revision (timestamp plus content bytes) last recorded for each
 * deployment server, in a PersistentHashMap file under the IDE system directory. Each key is a
 * project-relative path, and each value maps a hashed server id to a Revision. The map is opened
 * lazily, and on every open it is pruned of servers that no longer need transfer. Any IOException
 * is treated as corruption: the files are deleted, an empty map is reopened, and a warning balloon
 * is posted later on the UI thread. The public accessors are synchronized around the shared map
 * field.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.application.options.ReplacePathToMacroMap;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.StandardFileSystems;
import com.intellij.openapi.wm.IdeFrame;
import com.intellij.openapi.wm.ex.WindowManagerEx;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.CommonProcessors;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.IOUtil;
import com.intellij.util.io.PersistentHashMap;
import com.intellij.util.io.UnsyncByteArrayOutputStream;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.GroupedServersConfigManager;
import com.jetbrains.plugins.webDeployment.config.Mappable;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeploymentRevisionTrackerBase implements DeploymentRevisionTracker {
  /**
   * Upper bound on revision content, read from a system property and defaulting to 1024 * 1024 =
   * 1048576 bytes; putBaseRevision checks computed content against it with an assertion.
   */
  @NonNls public static final long MAX_FILE_SIZE = Long.getLong("com.jetbrains.plugins.webDeployment.base_revision_max_size", 1024 * 1024);
  private static final Logger LOG = Logger.getInstance(DeploymentRevisionTracker.class);
  @Nullable
  private final Project myProject;
  private final File myMapFile;
  private final ReplacePathToMacroMap myMacros = new ReplacePathToMacroMap();

  /**
   * Null until getMap first opens it and again after closeMap; recreateMap replaces it.
   */
  private PersistentHashMap<String, Map<String, Revision>> myMap;

  public DeploymentRevisionTrackerBase(@Nullable Project project, String projectName, String projectPath) {
    myProject = project;
    // Lets getKey replace the project path with the PROJECT_DIR macro, so stored keys do not
    // depend on where the project lives.
    myMacros.addMacroReplacement(projectPath, "PROJECT_DIR");
    myMapFile = getMapFile(projectName, projectPath);
  }

  private static File getMapFile(String projectName, String projectRoot) {
    File dir = new File(PathManager.getSystemPath(), "deployment");
    // The file name is the project name plus the hex hash of the system-dependent root, so
    // same-named projects in different folders get separate storage.
    return new File(dir, projectName + "." + Integer.toHexString(FileUtil.toSystemDependentName(projectRoot).hashCode()));
  }

  /**
   * With createIfMissing false and no file on disk, returns null instead of creating storage, so
   * plain lookups leave nothing behind; an open failure goes through recreateMap.
   */
  @Nullable
  private PersistentHashMap<String, Map<String, Revision>> getMap(boolean createIfMissing) {
    if (myMap == null) {
      if (!myMapFile.exists()) {
        if (!createIfMissing) return null;
        myMapFile.getParentFile().mkdirs();
      }
      try {
        openMapFromFile();
      }
      catch (IOException e) {
        return recreateMap(e);
      }
    }
    return myMap;
  }

  /**
   * Closes any open map while ignoring close errors, deletes the storage files and reopens an
   * empty map, so every stored revision is lost. A failure to reopen is only logged, and the
   * method returns whatever myMap then holds.
   */
  private PersistentHashMap<String, Map<String, Revision>> recreateMap(IOException e) {
    LOG.warn("Storage corrupted, recreating", e);
    if (myMap != null) {
      try {
        myMap.close();
      }
      catch (IOException ignore) { }
    }

    clearFiles();
    try {
      openMapFromFile();
      // The expiry condition drops the balloon once a non-default project is closed or disposed
      // before the UI thread runs it.
      ApplicationManager.getApplication().invokeLater(() -> {
        Balloon balloon = JBPopupFactory.getInstance()
          .createHtmlTextBalloonBuilder(WDBundle.message("revisions.cache.corrupted.balloon.message"), MessageType.WARNING, null)
          .setShowCallout(false).createBalloon();
        IdeFrame frame = WindowManagerEx.getInstanceEx().findFrameFor(myProject);
        Rectangle rect = frame.getComponent().getBounds();
        // Anchors the balloon 50 px left of the frame's right edge and 30 px below its top.
        Point p = new Point(rect.x + rect.width - 50, rect.y + 30);
        RelativePoint point = new RelativePoint(frame.getComponent(), p);
        balloon.show(point, Balloon.Position.below);
        //noinspection ConstantConditions
        Disposer.register(myProject != null ? myProject : (Disposable)ApplicationManager.getApplication(), balloon);
      }, o -> myProject != null && !myProject.isDefault() ? !myProject.isOpen() || myProject.isDisposed() : false);
    }
    catch (IOException ex) {
      LOG.error("Failed to recreate storage", ex);
    }
    return myMap;
  }

  protected void clearFiles() {
    // Removes the map file together with every file whose name begins with it.
    IOUtil.deleteAllFilesStartingWith(myMapFile);
  }

  /**
   * Pruning runs on each open, so a freshly opened map holds no revisions for servers that were
   * removed or no longer need transfer.
   */
  private void openMapFromFile() throws IOException {
    myMap = new PersistentHashMap<>(myMapFile.toPath(), EnumeratorStringDescriptor.INSTANCE, new MyValueExternaliser());

    // drop stored revisions of servers that no longer exist
    Set<String> existingIds = GroupedServersConfigManager.getInstance(myProject).getFlattenedServers().stream()
      .filter((server) -> server.needsTransfer()).map((s) -> getEntryKey(s))
      .collect(Collectors.toSet());
    // Keys are collected first and changed afterwards, so the map is not modified while its keys
    // are being enumerated.
    List<String> keys = new ArrayList<>();
    myMap.processKeysWithExistingMapping(new CommonProcessors.CollectProcessor<>(keys));
    for (String key : keys) {
      Map<String, Revision> entry = myMap.get(key);
      // retainAll returns true only when some server slot was dropped; an emptied entry is
      // removed, and otherwise the trimmed map is written back with put.
      boolean changed = entry.keySet().retainAll(existingIds);
      if (changed) {
        if (entry.isEmpty()) myMap.remove(key);
        else myMap.put(key, entry);
      }
    }
  }

  /**
   * Uses getMap(false), so a lookup never creates storage. Returns null when there is no storage,
   * no entry for the path, or no revision for this server; a read error wipes the storage and also
   * yields null.
   */
  @Override
  @Nullable
  public synchronized Revision getBaseRevision(String filePath, Deployable server) {
    PersistentHashMap<String, Map<String, Revision>> map = getMap(false);
    if (map == null) return null;

    try {
      Map<String, Revision> entry = map.get(getKey(filePath));
      return entry != null ? entry.get(getEntryKey(server)) : null;
    }
    catch (IOException e) {
      recreateMap(e);
      return null;
    }
  }

  /**
   * Every server slot is keyed by the hex of its id's hashCode; pruning, lookup and store must all
   * use this same form. Ids with equal hashes share one slot.
   */
  private static String getEntryKey(Mappable server) {
    return Integer.toHexString(server.getId().hashCode());
  }

  /**
   * A null computable removes this server's revision; a non-null one is computed only after the
   * entry is loaded. A read failure recreates the storage and continues with a fresh entry, and a
   * write failure recreates it and retries the write once.
   */
  @Override
  public synchronized void putBaseRevision(String localPath, Deployable server, ThrowableComputable<? extends Revision, ? extends IOException> revision)
    throws IOException {
    PersistentHashMap<String, Map<String, Revision>> map = getMap(true);
    if (map == null) return;

    String key = getKey(localPath);
    Map<String, Revision> entry;
    try {
      entry = map.get(key);
      if (entry == null) {
        // Nothing is stored and there is nothing to remove, so the method returns without writing.
        if (revision == null) return;
        entry = new HashMap<>();
      }
    }
    catch (IOException e) {
      map = recreateMap(e);
      if (map == null) return;
      if (revision == null) return;
      entry = new HashMap<>();
    }

    if (revision != null) {
      Revision r = revision.compute();
      LOG.assertTrue(r.content.length <= MAX_FILE_SIZE);
      entry.put(getEntryKey(server), r);
    }
    else {
      entry.remove(getEntryKey(server));
    }

    try {
      if (entry.isEmpty()) {
        map.remove(key);
      }
      else {
        map.put(key, entry);
      }
    }
    catch (IOException e) {
      map = recreateMap(e);
      // A recreated map is empty, so an empty entry needs no removal.
      if (map == null || entry.isEmpty()) return;
      map.put(key, entry);
    }
  }

  /**
   * Converts the path to forward slashes and replaces the project path with the PROJECT_DIR macro,
   * matching case as the local file system does; for example, projectPath/src/a.js becomes the
   * macro followed by /src/a.js.
   */
  private String getKey(String localPath) {
    return myMacros.substitute(FileUtil.toSystemIndependentName(localPath), StandardFileSystems.local().isCaseSensitive());
  }

  public void dispose() {
    closeMap();
  }

  /**
   * Clears the field even when close fails, so the next getMap reopens the map from disk.
   */
  protected synchronized void closeMap() {
    if (myMap == null) return;
    try {
      myMap.close();
    }
    catch (IOException e) {
      LOG.error(e);
    }
    myMap = null;
  }

  /**
   * Record layout: a version byte and an entry count, then for each server its key as UTF, a long
   * timestamp, a zipped flag, the content length and the content bytes. read rejects any other
   * version with an IOException, which callers answer by recreating the storage.
   */
  private static class MyValueExternaliser implements DataExternalizer<Map<String, Revision>> {
    private static final int VERSION = 1;
    /**
     * Content longer than 5 * 1024 = 5120 bytes is gzipped before it is written.
     */
    private static final int MINIMAL_SIZE_TO_ZIP = 5 * 1024;

    @Override
    public void save(@NotNull DataOutput out, Map<String, Revision> value) throws IOException {
      out.writeByte(VERSION);
      out.writeInt(value.size());
      for (Map.Entry<String, Revision> e : value.entrySet()) {
        out.writeUTF(e.getKey());
        out.writeLong(e.getValue().timestamp);
        byte[] content = e.getValue().content;
        if (content.length > MINIMAL_SIZE_TO_ZIP) {
          content = zip(content);
          out.writeBoolean(true);
        }
        else {
          out.writeBoolean(false);
        }
        // The length is written after compression, so read sizes its buffer for the stored bytes
        // and unzips afterwards.
        out.writeInt(content.length);
        out.write(content);
      }
    }

    @Override
    public Map<String, Revision> read(@NotNull DataInput in) throws IOException {
      byte version = in.readByte();
      if (version != VERSION) {
        throw new IOException("Storage version is " + version + " while expected " + VERSION);
      }
      Map<String, Revision> result = new HashMap<>();
      int size = in.readInt();
      for (int i = 0; i < size; i++) {
        String key = in.readUTF();
        long timestamp = in.readLong();
        boolean zipped = in.readBoolean();
        int contentLength = in.readInt();
        byte[] content = new byte[contentLength];
        in.readFully(content);
        if (zipped) {
          content = unzip(content);
        }
        result.put(key, new Revision(timestamp, content));
      }
      return result;
    }

    /**
     * On failure, logs the error and returns an empty array, so the revision is saved with empty
     * content instead of the save failing.
     */
    private static byte[] zip(byte[] bytes) {
      UnsyncByteArrayOutputStream os = new UnsyncByteArrayOutputStream();
      try (DeflaterOutputStream dos = new GZIPOutputStream(os)) {
        dos.write(bytes);
      }
      catch (IOException e) {
        LOG.error(e);
        return new byte[0];
      }
      return os.toByteArray();
    }

    /**
     * On failure, logs the error and returns an empty array, so the Revision is built with empty
     * content.
     */
    private static byte[] unzip(byte[] bytes) {
      try (GZIPInputStream gzipStream = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
        return gzipStream.readAllBytes();
      }
      catch (IOException e) {
        LOG.error(e);
        return new byte[0];
      }
    }
  }
}
