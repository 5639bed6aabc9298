/*
 * Checks DeploymentPathMapping with local root /home/me/site, deploy root /var/www and web root
 * /app. A file under the local root maps by its relative part, css/a.css, onto each root.
 * /home/me/site2 is not under /home/me/site even though it shares that text prefix. For a
 * mounted-folder server, the mounted folder goes in front of the deploy path.
 */
package com.jetbrains.plugins.webDeployment.config;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class DeploymentPathMappingTest {
  private static DeploymentPathMapping mapping(String local, String deploy, String web) {
    DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setLocalPath(local);
    mapping.setDeployPath(deploy);
    mapping.setWebPath(web);
    return mapping;
  }

  @Test
  void mapsALocalFileToItsDeployedPathAndUrlPath() {
    WebServerConfig sftp = new WebServerConfig("s");
    sftp.getFileTransferConfig().setAccessType(AccessType.SFTP);
    DeploymentPathMapping mapping = mapping("/home/me/site", "/var/www", "/app");
    assertTrue(mapping.isParentForLocalPath("/home/me/site/css/a.css", true));
    assertFalse(mapping.isParentForLocalPath("/home/me/site2/a.css", false));
    assertEquals("/var/www/css/a.css", mapping.mapToDeployPath("/home/me/site/css/a.css", sftp).path);
    assertEquals("/app/css/a.css", mapping.mapToWebPath("/home/me/site/css/a.css"));

    WebServerConfig mounted = new WebServerConfig("m");
    mounted.getFileTransferConfig().setAccessType(AccessType.MOUNT);
    mounted.getFileTransferConfig().setMountedFolder("/mnt/www");
    // /mnt/www plus /var/www plus /css/a.css.
    assertEquals("/mnt/www/var/www/css/a.css", mapping.mapToDeployPath("/home/me/site/css/a.css", mounted).path);
  }
}
