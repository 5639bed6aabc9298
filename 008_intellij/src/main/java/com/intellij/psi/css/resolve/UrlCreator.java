package com.intellij.psi.css.resolve;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.psi.xml.XmlDocument;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the URL a stylesheet reference stands for; a registered service, or none (then references resolve
 * relative to the file that holds them).
 */
public abstract class UrlCreator {
  public static UrlCreator getInstance() {
    return ServiceManager.getService(UrlCreator.class);
  }

  /** The URL of fileRef as seen from the page document. */
  public abstract URL createUrl(String fileRef, XmlDocument document) throws MalformedURLException;

  /** The URL of fileRef as seen from the file at baseUrl. */
  public abstract URL createUrl(String fileRef, String baseUrl) throws MalformedURLException;
}
