// Stand-in for the IDE host: the file indexes
package com.intellij.util.indexing;

public class FileBasedIndex {
  public static FileBasedIndex getInstance() { return new FileBasedIndex(); }
  public void ensureUpToDate(Object indexId, com.intellij.openapi.project.Project project, Object filter) { }

  /** The keys of the index in the project's files; no files are indexed here. */
  public <K> java.util.Collection<K> getAllKeys(ID<K, ?> indexId, com.intellij.openapi.project.Project project) {
    return java.util.Collections.emptyList();
  }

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

  public interface InputFilter {
    boolean acceptInput(com.intellij.openapi.vfs.VirtualFile file);
  }

  public interface ValueProcessor<V> {
    boolean process(com.intellij.openapi.vfs.VirtualFile file, V value);
  }
}
