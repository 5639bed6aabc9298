/*
 * Supplies a browser URL for a PSI element by mapping its containing file's local path to a web
 * path on the project's default server. canHandleElement and the public getUrl share one private
 * lookup, so an element is offered only when a URL exists, and the public method asserts non-null
 * on that basis.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.ide.browsers.WebBrowserUrlProvider;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PublishedFileBrowserUrlProvider extends WebBrowserUrlProvider {
    @NotNull
    public String getUrl(@NotNull PsiElement element, boolean shiftDown) throws Exception {
        // The assert only fires when assertions are enabled. It relies on canHandleElement having
        // accepted the same element.
        String url = getUrl(element);
        assert url != null;
        return url;
    }

    @Nullable
    private static String getUrl(@NotNull PsiElement element) {
        PsiFile file = element.getContainingFile();
        if (file == null) {
            return null;
        }
        VirtualFile vFile = file.getVirtualFile();
        if (vFile == null) {
            return null;
        }

        // The default server may be null, and it is passed to mapToWebPath as is.
        WebServerConfig defaultServer = PublishConfig.getInstance(element.getProject()).findDefaultServer();
        return PublishConfig.getInstance(element.getProject()).mapToWebPath(vFile.getPath(), defaultServer);
    }

    public boolean canHandleElement(@NotNull PsiElement element) {
        return getUrl(element) != null;
    }

    public String getOpenInBrowserActionText(@NotNull PsiFile file) {
        Pair<String, String> serverInfo = PublishConfig.getInstance(file.getProject()).getDefaultServerIdAndName();
        // With no id-and-name pair for a default server, the action text is null.
        return serverInfo != null ? WDBundle.message("open.in.browser.text", file.getName(), serverInfo.second) : null;
    }
}
