// Stand-in for the IDE host: the file indexes
package com.intellij.util.indexing;

/**
 * Holds no index data here: getInstance makes a new object on each call, ensureUpToDate does
 * nothing, and only getContainingFiles looks at files, running the index's filter and indexer over
 * them on every call instead of reading stored entries.
 */
public class FileBasedIndex {
  public static FileBasedIndex getInstance() { return new FileBasedIndex(); }
  public void ensureUpToDate(Object indexId, com.intellij.openapi.project.Project project, Object filter) { }

  /** The keys of the index in the project's files; no files are indexed here. */
  public <K> java.util.Collection<K> getAllKeys(ID<K, ?> indexId, com.intellij.openapi.project.Project project) {
    return java.util.Collections.emptyList();
  }

  /**
   * Returns true without calling the processor; processFilesContainingAnyKey below does the same.
   */
  public <K, V> boolean processValues(ID<K, V> indexId, K dataKey, com.intellij.openapi.vfs.VirtualFile restrictToFile, ValueProcessor<V> processor,
                                      com.intellij.psi.search.GlobalSearchScope filter) {
    return true;
  }

  /** Hands each key of the index to the processor while it says go on; no files are indexed here. */
  public <K> boolean processAllKeys(ID<K, ?> indexId, com.intellij.util.Processor<? super K> processor, com.intellij.openapi.project.Project project) {
    for (K key : getAllKeys(indexId, project)) if (!processor.process(key)) return false;
    return true;
  }

  public <K> boolean processFilesContainingAnyKey(ID<K, ?> indexId, java.util.Collection<? extends K> dataKeys, com.intellij.psi.search.GlobalSearchScope filter,
                                                  Object idFilter, Object valueChecker, com.intellij.util.Processor<? super com.intellij.openapi.vfs.VirtualFile> processor) {
    return true;
  }

  /**
   * The files in the scope whose index entries hold the key: the registered index's input filter and indexer run over
   * the content files of the open project (nothing is kept between calls).
   */
  public <K> java.util.Collection<com.intellij.openapi.vfs.VirtualFile> getContainingFiles(ID<K, ?> indexId, K dataKey,
                                                                                           com.intellij.psi.search.GlobalSearchScope filter) {
    java.util.Set<com.intellij.openapi.vfs.VirtualFile> result = new java.util.LinkedHashSet<>();
    for (Object extension : com.intellij.idea.Registry.extensions("com.intellij.fileBasedIndex")) {
      FileBasedIndexExtension<?, ?> index = (FileBasedIndexExtension<?, ?>)extension;
      if (index.getName() != indexId) continue;
      for (com.intellij.openapi.project.Project project : com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()) {
        for (com.intellij.openapi.module.Module module : com.intellij.openapi.module.ModuleManager.getInstance(project).getModules()) {
          for (com.intellij.openapi.vfs.VirtualFile root : com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getContentRoots()) {
            collectContaining(project, root, index, dataKey, filter, result);
          }
        }
      }
    }
    return result;
  }

  private static void collectContaining(com.intellij.openapi.project.Project project, com.intellij.openapi.vfs.VirtualFile file,
                                        FileBasedIndexExtension<?, ?> index, Object dataKey, com.intellij.psi.search.GlobalSearchScope filter,
                                        java.util.Set<com.intellij.openapi.vfs.VirtualFile> result) {
    if (file.isDirectory()) {
      for (com.intellij.openapi.vfs.VirtualFile child : file.getChildren()) collectContaining(project, child, index, dataKey, filter, result);
    }
    else if ((filter == null || filter.contains(file)) && index.getInputFilter().acceptInput(file)) {
      FileContent content = new FileContent() {
        @Override public com.intellij.openapi.vfs.VirtualFile getFile() { return file; }
        @Override public com.intellij.openapi.fileTypes.FileType getFileType() { return file.getFileType(); }
        @Override public com.intellij.openapi.fileTypes.FileType getFileTypeWithoutSubstitution() { return file.getFileType(); }
        @Override public CharSequence getContentAsText() {
          try {
            return com.intellij.openapi.vfs.VfsUtilCore.loadText(file);
          }
          catch (java.io.IOException e) {
            // A file that fails to load is indexed as empty text.
            return "";
          }
        }
        @Override public com.intellij.psi.PsiFile getPsiFile() { return com.intellij.psi.PsiManager.getInstance(project).findFile(file); }
      };
      @SuppressWarnings("unchecked") DataIndexer<Object, ?, FileContent> indexer = (DataIndexer<Object, ?, FileContent>)index.getIndexer();
      if (indexer.map(content).containsKey(dataKey)) result.add(file);
    }
  }

  public interface InputFilter {
    boolean acceptInput(com.intellij.openapi.vfs.VirtualFile file);
  }

  public interface ValueProcessor<V> {
    boolean process(com.intellij.openapi.vfs.VirtualFile file, V value);
  }
}
