/*
 * Provides the name of the image that runs docker-compose and builds that image on demand. The
 * image comes from a gzipped tar of the bundled "docker-compose" resources. A static lock
 * serializes builds across all managers. An image already carrying the full tag is reused;
 * otherwise every image tagged under the same repository name is removed before a fresh build.
 */
package com.jetbrains.python.docker.compose.commands;

import com.github.dockerjava.api.DockerClient;
import com.github.dockerjava.api.async.ResultCallback;
import com.github.dockerjava.api.model.Image;
import com.github.dockerjava.core.command.BuildImageResultCallback;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;

class DockerComposeImageManager {
  private static final String DOCKER_COMPOSE_IMAGE_NAME = "docker/compose";
  private static final String DOCKER_COMPOSE_TAG_NAME = "1.6.2_02";

  private static final String PYCHARM_DOCKER_COMPOSE_IMAGE_NAME = "pycharm/docker/compose";

  /**
   * Resolves to "pycharm/docker/compose:1.6.2_02"; changing the tag makes older tagged images
   * count as outdated.
   */
  private static final String PYCHARM_DOCKER_COMPOSE_IMAGE_FULL_NAME = PYCHARM_DOCKER_COMPOSE_IMAGE_NAME + ":" + DOCKER_COMPOSE_TAG_NAME;

  @NotNull private final DockerClient myDockerClient;
  /**
   * Static, so two executors holding different managers still cannot list and build at the same
   * time.
   */
  private static final Lock ourLock = new ReentrantLock();

  public DockerComposeImageManager(@NotNull DockerClient client) {
    myDockerClient = client;
  }

  public String getImageName() {
    return PYCHARM_DOCKER_COMPOSE_IMAGE_FULL_NAME;
  }

  public String buildImage() throws IOException {
    ourLock.lock(); // reentrant lock
    try {
      List<Image> images = myDockerClient.listImagesCmd().exec();
      // Images can report null repo tags, so those are skipped rather than searched.
      Image image = ContainerUtil.find(images, input -> input.getRepoTags() != null && ArrayUtil.contains(getImageName(), input.getRepoTags()));
      if (image != null) {
        return image.getId();
      }
      // Reached only when the exact tag is absent, so any image left under another tag of this
      // repository is dropped before building.
      removeIrrelevantComposeImages(images);

      InputStream inputStream = buildDockerImageInputStream();
      BuildImageResultCallback exec = myDockerClient
        .buildImageCmd()
        .withTag(getImageName())
        .withTarInputStream(inputStream)
        .exec(new BuildImageResultCallback());
      // Blocks until the build callback reports the new image id.
      return exec.awaitImageId();
    }
    finally {
      ourLock.unlock();
    }
  }

  /**
   * Removal failures are swallowed per image, so one image that is in use does not stop the rest
   * or the build.
   */
  private void removeIrrelevantComposeImages(@NotNull List<Image> images) {
    images.stream()
      .filter(image -> image.getRepoTags() != null  &&
        Arrays.stream(image.getRepoTags()).anyMatch(tag -> tag.startsWith(PYCHARM_DOCKER_COMPOSE_IMAGE_NAME + ":")))
      .forEach(image -> {
        try {
          myDockerClient.removeImageCmd(image.getId()).exec();
        }
        catch (RuntimeException e) {
          // ignore
        }
      });
  }

  @NotNull
  private static InputStream buildDockerImageInputStream() throws IOException {
    File tarFile = FileUtil.createTempFile("pycharm-docker-compose", ".tar");
    TarArchiveOutputStream tarStream = new TarArchiveOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(tarFile))));
    try {
      // GNU mode lets entry names longer than the 100-character tar header limit be stored.
      tarStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);
      ResourceUtil.traverseResources(DockerComposeImageManager.class, "docker-compose", new ResourceUtil.Callback() {
        @Override
        public void handleDirectory(@NotNull String resourcePathname) throws IOException {
          // The trailing slash makes the entry a directory entry.
          TarArchiveEntry tarEntry = new TarArchiveEntry(resourcePathname + "/");
          tarStream.putArchiveEntry(tarEntry);
          tarStream.closeArchiveEntry();
        }

        @Override
        public void handleFile(@NotNull String resourcePathname, @NotNull InputStream inputStream, long size) throws IOException {
          TarArchiveEntry tarEntry = new TarArchiveEntry(resourcePathname);
          // The size must be set before the entry is put, because the header written then records
          // it.
          tarEntry.setSize(size);
          tarStream.putArchiveEntry(tarEntry);
          IOUtils.copy(inputStream, tarStream);
          tarStream.closeArchiveEntry();
        }
      });
    }
    finally {
      // Closing writes the tar end blocks and the gzip trailer, which must be done before the file
      // is reopened for reading.
      tarStream.close();
    }
    return new FileInputStream(tarFile);
  }
}
