/*
 * Makes sure the helper image that runs docker-compose exists on a Docker runtime. getImageName
 * returns a fixed repository and tag. buildImage works under a lock shared by all instances. It
 * looks up that image and, if it is missing, removes every image in the same repository. It then
 * packs the bundled docker-compose resources into a gzipped tar and asks the runtime to build the
 * image from it. Executors pass buildImage as the image initializer when they create the compose
 * container.
 */
package com.jetbrains.python.docker.compose.commands;

import com.intellij.docker.agent.DockerAgentApplication;
import com.intellij.docker.remote.run.runtime.DockerAgentBuildImageConfig;
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime;
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.utils.IOUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Holds the docker image used to execute Docker Compose commands.
 */
class DockerComposeImageManager {
  private static final String DOCKER_COMPOSE_IMAGE_NAME = "docker/compose";
  private static final String DOCKER_COMPOSE_TAG_NAME = "1.6.2_02";

  private static final String PYCHARM_DOCKER_COMPOSE_IMAGE_NAME = "pycharm/docker/compose";
  /**
   * This full name has the form repository:tag; any other tag in the same repository counts as
   * irrelevant and is removed on the next build.
   */
  private static final String PYCHARM_DOCKER_COMPOSE_IMAGE_FULL_NAME = PYCHARM_DOCKER_COMPOSE_IMAGE_NAME + ":" + DOCKER_COMPOSE_TAG_NAME;

  @NotNull
  private final RemoteDockerRuntime myDockerRuntime;

  /**
   * The lock is static, so builds from every instance and every runtime run one at a time; without
   * it, two callers could both find the image missing and build it twice.
   */
  private static final Lock ourLock = new ReentrantLock();

  /**
   * Constructs and Docker Compose Image Handle for specified <b>docker-compose</b> image.
   *
   * @param dockerRuntime underlying remote Docker Runtime.
   */
  public DockerComposeImageManager(@NotNull final RemoteDockerRuntime dockerRuntime) {
    this.myDockerRuntime = dockerRuntime;
  }

  /**
   * @return Docker Compose image name
   */
  public String getImageName() {
    return PYCHARM_DOCKER_COMPOSE_IMAGE_FULL_NAME;
  }

  public void buildImage() throws IOException, ServerRuntimeException {
    ourLock.lock();
    try {
      // Because the lookup runs inside the lock, a second caller waiting on the lock finds the
      // image the first caller built and returns.
      final DockerAgentApplication image = myDockerRuntime.findImageByName(getImageName());
      if (image != null) return; // already exists

      // Old images in the repository are removed before the new one is built.
      removeIrrelevantComposeImages(myDockerRuntime);

      // The archive is built fresh on every call that gets this far.
      final File scriptFile = buildDockerImageArchive();
      final DockerAgentBuildImageConfig imageConfig = new DockerAgentBuildImageConfig(getImageName(), scriptFile, true);
      RemoteDockerApplicationRuntime.create(myDockerRuntime, imageConfig);
    }
    finally {
      ourLock.unlock();
    }
  }

  /**
   * Removes all images not relevant for current docker-compose docker container
   */
  private static void removeIrrelevantComposeImages(@NotNull final RemoteDockerRuntime dockerRuntime) {
    try {
      // This keeps images with any tag that starts with the repository name and a colon. The
      // current full name would also match, but this only runs after the lookup found no such
      // image.
      Arrays.asList(dockerRuntime.getImages()).stream()
        .filter(image -> Arrays.stream(image.getImageRepoTags())
          .anyMatch(tag -> tag.startsWith(PYCHARM_DOCKER_COMPOSE_IMAGE_NAME + ":")))
        .forEach(image -> {
          // Each matching image is wrapped as an application runtime only so it can be removed.
          RemoteDockerApplicationRuntime.create(dockerRuntime, image).removeImage();
        });
    }
    catch (ServerRuntimeException ex) {
      // ignored
    }
  }

  @NotNull
  private static File buildDockerImageArchive() throws IOException {
    final File tarFile = FileUtil.createTempFile("pycharm-docker-compose", ".tar");

    // The streams are layered, so closing out in the finally block also finishes the gzip trailer
    // and closes the file.
    final TarArchiveOutputStream out =
      new TarArchiveOutputStream(new GZIPOutputStream(new BufferedOutputStream(new FileOutputStream(tarFile))));
    try {
      // GNU long-name mode stores entry names longer than the classic 100-character tar limit
      // instead of failing on them.
      out.setLongFileMode(TarArchiveOutputStream.LONGFILE_GNU);

      ResourceUtil.traverseResources(DockerComposeImageManager.class,
                                     "docker-compose",
                                     new ResourceUtil.Callback() {
                                       @Override
                                       public void handleDirectory(@NotNull final String resourcePathname) throws IOException {
                                         // The trailing slash marks the tar entry as a directory;
                                         // it has no content, so it is closed at once.
                                         final TarArchiveEntry tarEntry = new TarArchiveEntry(resourcePathname + "/");
                                         out.putArchiveEntry(tarEntry);
                                         out.closeArchiveEntry();
                                       }

                                       @Override
                                       public void handleFile(@NotNull final String resourcePathname,
                                                              @NotNull final InputStream inputStream,
                                                              final long size) throws IOException {
                                         final TarArchiveEntry tarEntry = new TarArchiveEntry(resourcePathname);
                                         // The size goes into the tar header before the entry
                                         // opens, and the copy must write exactly that many bytes.
                                         tarEntry.setSize(size);
                                         out.putArchiveEntry(tarEntry);
                                         IOUtils.copy(inputStream, out);
                                         out.closeArchiveEntry();
                                       }
                                     });
    } finally {
      out.close();
    }

    return tarFile;
  }
}
