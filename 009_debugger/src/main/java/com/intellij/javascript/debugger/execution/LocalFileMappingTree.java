/*
 * Shows the project's content roots and everything below them as a tree. Each node is labelled
 * with the file name plus " -> url" when the file has a mapped URL. Every change to the mappings,
 * through reset or setValue, rebuilds the whole model from the map. getValues returns a copy, so
 * callers cannot change the map behind the tree.
 */
package com.intellij.javascript.debugger.execution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The project's files as a tree, each shown with the remote URL it is mapped to.
 */
public class LocalFileMappingTree extends JTree {
  private final Project myProject;
  private final Map<VirtualFile, String> myValues = new LinkedHashMap<VirtualFile, String>();

  public LocalFileMappingTree(Project project) {
    myProject = project;
    // Content roots hang under an invisible root, so they show as the top level.
    setRootVisible(false);
    rebuild();
  }

  public Project getProject() {
    return myProject;
  }

  public void reset(Map<VirtualFile, String> values) {
    // Clearing first means reset replaces the mappings rather than merging them.
    myValues.clear();
    myValues.putAll(values);
    rebuild();
  }

  /** Each mapped file with its URL. */
  public Map<VirtualFile, String> getValues() {
    return new LinkedHashMap<VirtualFile, String>(myValues);
  }

  public void setValue(VirtualFile file, String remoteUrl) {
    myValues.put(file, remoteUrl);
    rebuild();
  }

  private void rebuild() {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    for (VirtualFile contentRoot : ProjectRootManager.getInstance(myProject).getContentRoots()) {
      root.add(createNode(contentRoot));
    }
    setModel(new DefaultTreeModel(root));
  }

  private DefaultMutableTreeNode createNode(VirtualFile file) {
    String url = myValues.get(file);
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(url == null ? file.getName() : file.getName() + " -> " + url);
    if (file.isDirectory()) {
      VirtualFile[] children = file.getChildren();
      // Children are sorted by name, so the tree order does not depend on the order getChildren
      // returns.
      java.util.Arrays.sort(children, Comparator.comparing(VirtualFile::getName));
      for (VirtualFile child : children) {
        node.add(createNode(child));
      }
    }
    return node;
  }
}
