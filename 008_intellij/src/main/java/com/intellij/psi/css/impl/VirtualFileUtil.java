/*
 * Resolves a file reference found in a CSS or XML file to a PsiFile. getUrl first turns the
 * reference into a java.net.URL: it uses UrlCreator when one is available, and otherwise resolves
 * the reference relative to the original file. findPsiFile then converts that URL to an IDEA URL
 * and asks the virtual file system and the PSI manager for the file.
 */
package com.intellij.psi.css.impl;

import com.intellij.javaee.UriUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.css.resolve.UrlCreator;
import com.intellij.psi.xml.XmlFile;

import java.io.IOException;
import java.net.URL;

import org.jetbrains.annotations.Nullable;

public final class VirtualFileUtil {
  private VirtualFileUtil() {
  }

  @Nullable
  public static PsiFile findPsiFile(final PsiFile currentPsiFile, final String fileRef) {
        VirtualFile virtualFile = null;
    final URL url = getUrl(currentPsiFile, fileRef);
    if (url != null) {
      final String urlS = VfsUtil.fixURLforIDEA(url.toExternalForm());
      virtualFile = VirtualFileManager.getInstance().findFileByUrl(urlS);
    }

    // No URL, or no virtual file at that URL, gives null rather than an error.
    if (virtualFile == null) return null;
    return currentPsiFile.getManager().findFile(virtualFile);
  }

  @Nullable
  private static URL getUrl(PsiFile currentPsiFile, String fileRef) {

    try {
      URL url;
      final UrlCreator uriCreator = UrlCreator.getInstance();
      if (uriCreator == null) {
        // Without a UrlCreator, a non-physical file that is its own original has no on-disk
        // location to resolve against.
        if (!currentPsiFile.isPhysical() && currentPsiFile==currentPsiFile.getOriginalFile()) return null;
        // A non-physical copy resolves relative to its original file.
        currentPsiFile = currentPsiFile.getOriginalFile();
        final VirtualFile relativeFile = UriUtil.findRelative(fileRef, currentPsiFile);
        if (relativeFile != null) {
          url = new URL(fixIdeaUrl(relativeFile.getUrl()));
        }
        else url = null;
      }
      else {
        // XML files pass their document to the creator; other files pass their own VFS URL, which
        // assumes they have a virtual file.
        url = (currentPsiFile instanceof XmlFile) ?
              uriCreator.createUrl(
                fileRef, ((XmlFile)currentPsiFile).getDocument()
              ):
              uriCreator.createUrl(
                fileRef, currentPsiFile.getVirtualFile().getUrl()
              );
      }
      return url;
    }
    catch (IOException e) {
      // IOException, including a malformed URL, is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  // Turns an IDEA VFS url into a form java.net.URL accepts
  private static String fixIdeaUrl(String url) {
    int afterProtocolPrefix = url.indexOf(":///")>=0? 4:3;

    int idx = url.indexOf("://");
    if (idx>=0) {
      url = url.substring(0,idx)+":/"+url.substring(idx+afterProtocolPrefix);
    }

    // Continuing the example, "jar:/x.jar!/c.css" becomes "jar:file:/x.jar!/c.css".
    if (url.startsWith("jar:")) {
      url = "jar:file:"+url.substring("jar:".length());
    }
    return url;
  }
}
