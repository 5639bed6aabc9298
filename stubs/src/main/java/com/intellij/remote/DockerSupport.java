// Stand-in for the IDE host: the Docker connection facts.
package com.intellij.remote;

public class DockerSupport {
  public static class ConnectionInfo {
    private final String myApiUrl;
    private final String myCertificatesPath;

    public ConnectionInfo(String apiUrl, String certificatesPath) {
      myApiUrl = apiUrl;
      myCertificatesPath = certificatesPath;
    }

    public String getApiUrl() {
      return myApiUrl;
    }

    public String getCertificatesPath() {
      return myCertificatesPath;
    }
  }
}
