/*
 * Resolves file paths in Django template static and media references against the module's static
 * or media folders, chosen by the prefix given at construction. The one-argument constructor
 * defaults to the STATIC_URL prefix. getRoots maps the prefix to a folder list from
 * TemplateManager. computeDefaultContexts keeps dot-relative paths away from those roots.
 * createFileReference makes each path segment a DjangoStaticFileReference, whose unresolved
 * message names the static file. isUrlPrefix lets callers check whether a token is one of the four
 * prefix names this class knows.
 */
package com.jetbrains.django.lang.template.ref;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.model.TemplateManager;
import com.jetbrains.python.templateLanguages.TemplateFileReference;
import com.jetbrains.python.templateLanguages.TemplateFileReferenceSet;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoStaticFileReferenceSet extends TemplateFileReferenceSet {
  private static final String staticUrlKey = "STATIC_URL";
  private static final String staticPrefixKey = "get_static_prefix";
  private static final String mediaPrefixKey = "get_media_prefix";
  private static final String mediaUrlKey = "MEDIA_URL";
  /**
   * The four names accepted by isUrlPrefix; getRoots maps the two STATIC names to static folders
   * and the two MEDIA names to media folders.
   */
  private static final Set<String> urlPrefixes = Sets.newHashSet(staticUrlKey, mediaUrlKey, staticPrefixKey, mediaPrefixKey);
  /**
   * getRoots calls trim on this before comparing, so it must be non-null, and surrounding
   * whitespace does not affect the match.
   */
  private final String urlPrefix;

  public DjangoStaticFileReferenceSet(String str, PsiElement element) {
    this(str, staticUrlKey, element, null);
  }

  public DjangoStaticFileReferenceSet(String str,String prefix, PsiElement element, @Nullable PsiReferenceProvider provider) {
    super(str, element, provider);
    urlPrefix = prefix;
  }

  @Override
  @NotNull
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    // A path beginning with "." such as "./css/a.css" or "../img/x.png" gets an empty context
    // list, so it is not resolved against the default roots; any other path uses the inherited
    // contexts.
    if (getPathString().startsWith(".")) {
      Collection<PsiFileSystemItem> defaultContexts = ContainerUtil.newArrayList();
      return defaultContexts;
    }
    else {
      Collection<PsiFileSystemItem> defaultContexts = super.computeDefaultContexts();
      return defaultContexts;
    }
  }

  public static boolean isUrlPrefix(String prefix) {
    // Null or empty input returns false before trimming. " MEDIA_URL " matches after trim, but the
    // match is case-sensitive, so "media_url" does not.
    if (StringUtil.isEmpty(prefix)) return false;
    prefix = prefix.trim();
    return urlPrefixes.contains(prefix);
  }

  @Override
  @NotNull
  protected List<VirtualFile> getRoots(@NotNull Module module) {
    final List<VirtualFile> locations;
    String prefix = urlPrefix.trim();
    // Example: a prefix of "get_static_prefix" selects the static folders and "MEDIA_URL" selects
    // the media folders. Any other prefix gives an empty list, so nothing resolves.
    if (staticUrlKey.equals(prefix)||staticPrefixKey.equals(prefix)){
      locations = TemplateManager.getInstance(module).getStaticFolderList();
    }
    else if (mediaUrlKey.equals(prefix)||mediaPrefixKey.equals(prefix)){
      locations = TemplateManager.getInstance(module).getMediaFolderList();
    }
    else{
      locations = Lists.newArrayList();
    }
    return locations;
  }

  @Override
  public FileReference createFileReference(final TextRange range, final int index, final String text) {
    return new DjangoStaticFileReference(this, range, index, text);
  }


  public static class DjangoStaticFileReference extends TemplateFileReference {
    public DjangoStaticFileReference(@NotNull final TemplateFileReferenceSet referenceSet, final TextRange range, final int index,
                                     final String text) {
      super(referenceSet, range, index, text);
    }

    @Override
    @Nullable
    public String getUnresolvedDescription() {
      // The message is built from the reference's canonical text, for example "Static file
      // 'css/site.css' not found".
      return "Static file '" + getCanonicalText() + "' not found";
    }
  }
}
