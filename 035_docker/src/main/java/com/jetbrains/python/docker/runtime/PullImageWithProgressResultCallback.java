/*
 * Follows a Docker image pull stream, mirrors it on a ProgressIndicator, and then lets the caller
 * wait for and check the outcome. onNext sorts each item by status and layer id into a download
 * map or an extraction map. A UI-thread task then sums those maps into an overall fraction and
 * text. Byte counts are read from ProgressDetail through reflection. awaitSuccess, called from the
 * waiting thread, polls until the stream completes or the indicator is cancelled, then judges
 * success from the last item received.
 */
package com.jetbrains.python.docker.runtime;

import com.github.dockerjava.api.DockerClientException;
import com.github.dockerjava.api.model.PullResponseItem;
import com.github.dockerjava.api.model.ResponseItem.ProgressDetail;
import com.github.dockerjava.core.async.ResultCallbackTemplate;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ReflectionUtil;
import com.intellij.util.containers.ContainerUtil;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullImageWithProgressResultCallback extends ResultCallbackTemplate<PullImageWithProgressResultCallback, PullResponseItem> {

  private static final Logger LOG = Logger.getInstance(PullImageWithProgressResultCallback.class);

  /**
   * Last item received; awaitSuccess decides success or failure from this item alone.
   */
  private PullResponseItem latestItem = null;

  private static final String CURRENT_FIELD_NAME = "current";

  private static final String TOTAL_FIELD_NAME = "total";

  /**
   * Reflected handles to ProgressDetail's current and total fields; if either lookup gave null, no
   * byte progress is recorded.
   */
  private final Field myCurrentField;

  private final Field myTotalField;

  @NotNull
  private final ProgressIndicator myIndicator;

  @NotNull
  private final String myImageName;

  private static final String DOWNLOADING_STATUS = "Downloading";
  private static final String DOWNLOAD_COMPLETE_STATUS = "Download complete";
  private static final String EXTRACTING_STATUS = "Extracting";
  private static final String PULL_COMPLETE_STATUS = "Pull complete";
  private static final String DOWNLOADING_INDICATOR_TEXT = "Downloading ";
  private static final String EXTRACTING_INDICATOR_TEXT = "Extracting ";

  /**
   * Per-layer progress keyed by status and layer id; concurrent maps, since onNext writes while
   * the UI task reads.
   */
  @NotNull
  private final Map<ProgressKey, ProgressInfo> myDownloads = ContainerUtil.newConcurrentMap();


  @NotNull
  private final Map<ProgressKey, ProgressInfo> myExtractions = ContainerUtil.newConcurrentMap();

  /**
   * Set by onComplete; awaitSuccess stops waiting once it turns true.
   */
  private final AtomicBoolean myCompleted = new AtomicBoolean(false);

  public PullImageWithProgressResultCallback(@NotNull ProgressIndicator indicator, @NotNull String imageName) {
    myCurrentField = ReflectionUtil.getDeclaredField(ProgressDetail.class, CURRENT_FIELD_NAME);
    myTotalField = ReflectionUtil.getDeclaredField(ProgressDetail.class, TOTAL_FIELD_NAME);
    myIndicator = indicator;
    myImageName = imageName;
  }

  @Override
  public void onNext(PullResponseItem item) {
    latestItem = item;
    LOG.debug("", latestItem);
    String status = item.getStatus();
    ProgressDetail progressDetail = item.getProgressDetail();
    String id = item.getId();
    if (id != null && status != null) {
      ProgressKey progressKey = new ProgressKey(status, id);
      // progress entries are stored under the status they were reported with
      ProgressKey downloadKey = new ProgressKey(DOWNLOADING_STATUS, id);
      ProgressKey extractKey = new ProgressKey(EXTRACTING_STATUS, id);
      // Example for layer a1: Downloading with current 200 and total 1000 stores (200, 1000) in
      // myDownloads, and Download complete then replaces it with (1000, 1000).
      if (DOWNLOADING_STATUS.equals(status)) {
        updateProgress(progressKey, progressDetail, myDownloads);
      }
      else if (DOWNLOAD_COMPLETE_STATUS.equals(status)) {
        completeProgress(downloadKey, myDownloads);
      }
      else if (EXTRACTING_STATUS.equals(status)) {
        updateProgress(progressKey, progressDetail, myExtractions);
      }
      else if (PULL_COMPLETE_STATUS.equals(status)) {
        // Pull complete marks both the download and the extraction entry of the layer as finished;
        // an entry that was never recorded stays absent.
        completeProgress(downloadKey, myDownloads);
        completeProgress(extractKey, myExtractions);
      }
    }
    // The indicator is updated on the UI thread; ModalityState.any lets the update run even while
    // a modal dialog is showing.
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        updateIndicator(item);
      }
    }, ModalityState.any());
  }

  @Override
  public void onComplete() {
    super.onComplete();
    myCompleted.set(true);
  }

  public boolean isCompleted() {
    return myCompleted.get();
  }

  public void awaitSuccess() {
    try {
      // Waits in one-second steps, so a cancelled indicator is noticed within about a second even
      // if the stream never completes.
      while (!myIndicator.isCanceled() && !isCompleted()) {
        awaitCompletion(1, TimeUnit.SECONDS);
      }
    }
    catch (InterruptedException e) {
      throw new DockerClientException("", e);
    }
    // A pull that completed just as the user cancelled is not treated as cancelled and is checked
    // normally below.
    if (myIndicator.isCanceled() && !isCompleted()) {
      throw new DockerClientException("Pull image \"" + myImageName + "\" cancelled");
    }
    // No item at all means nothing was received from the pull.
    if (latestItem == null) {
      throw new DockerClientException("Could not pull image");
    }
    if (!isPullSuccessIndicated(latestItem)) {
      if (StringUtil.isNotEmpty(latestItem.getError())) {
        throw new DockerClientException("Could not pull image: " + latestItem.getError());
      }

      throw new DockerClientException("Could not pull image");
    }
  }

  private static boolean isPullSuccessIndicated(@NotNull PullResponseItem item) {
    // A status saying another client is already pulling the same image also counts as success.
    return item.isPullSuccessIndicated() || wasBeingPulledByAnotherClient(item);
  }

  private static boolean wasBeingPulledByAnotherClient(@NotNull PullResponseItem item) {
    return item.getStatus() != null && item.getStatus().contains(" already being pulled by another client. Waiting.");
  }

  private static void completeProgress(@NotNull ProgressKey progressKey, @NotNull Map<ProgressKey, ProgressInfo> map) {
    ProgressInfo previousProgressInfo = map.get(progressKey);
    if (previousProgressInfo != null) {
      // Completion copies total into current so the entry counts as done; a key never seen is not
      // created.
      map.put(progressKey, ProgressInfo.complete(previousProgressInfo));
    }
  }

  private void updateProgress(@NotNull ProgressKey progressKey,
                              @Nullable ProgressDetail progressDetail,
                              @NotNull Map<ProgressKey, ProgressInfo> map) {
    if (progressDetail != null && myCurrentField != null && myTotalField != null) {
      try {
        // Both values are read by reflection and replace any earlier entry for this key; an
        // IllegalAccessException leaves the previous entry unchanged.
        int current = myCurrentField.getInt(progressDetail);
        int total = myTotalField.getInt(progressDetail);
        map.put(progressKey, new ProgressInfo(current, total));
      }
      catch (IllegalAccessException e) {
        //Skip setting progress
      }
    }
  }

  private void updateIndicator(@NotNull PullResponseItem item) {
    myIndicator.setText("Pulling \"" + myImageName + "\" image...");
    ProgressDetail progressDetail = item.getProgressDetail();
    boolean detailsSet = false;
    // Details are recomputed only when the current item carries a ProgressDetail; otherwise the
    // status text is shown.
    if (progressDetail != null) {
      ProgressInfo downloadProgress = computeOverallProgress(myDownloads);
      ProgressInfo extractProgress = computeOverallProgress(myExtractions);
      if (downloadProgress != null) {
        // Download progress wins while it is unfinished or while there is no extraction data yet;
        // for example, 3 MB of 10 MB gives fraction 0.3 and "Downloading 3.0 MB of 10.0 MB".
        if (!downloadProgress.isCompleted() || (extractProgress == null)) {
          myIndicator.setFraction(downloadProgress.getFraction());
          myIndicator.setText2(DOWNLOADING_INDICATOR_TEXT + formatFraction(downloadProgress));
          detailsSet = true;
        }

      }
      // Once downloads are done, unfinished extraction takes over the fraction and the second
      // line.
      if (!detailsSet && extractProgress != null && !extractProgress.isCompleted()) {
        myIndicator.setFraction(extractProgress.getFraction());
        myIndicator.setText2(EXTRACTING_INDICATOR_TEXT + formatFraction(extractProgress));
        detailsSet = true;
      }
    }
    // Fallback to the item's raw status string, for example when all tracked work is complete.
    if (!detailsSet) {
      myIndicator.setText2(item.getStatus());
    }
  }

  @Nullable
  private static ProgressInfo computeOverallProgress(@NotNull Map<ProgressKey, ProgressInfo> map) {
    int current = 0;
    int total = 0;
    // Sums all layers, so the fraction is bytes across the whole image rather than per layer.
    for (ProgressInfo info : map.values()) {
      current += info.getCurrent();
      total += info.getTotal();
    }
    // A zero total, from an empty map or from entries without sizes, gives null, so getFraction
    // never divides by zero.
    if (total > 0) return new ProgressInfo(current, total);
    else return null;
  }

  @NotNull
  private static String formatFraction(@NotNull ProgressInfo progressInfo) {
    return formatFraction(progressInfo.getCurrent(), progressInfo.getTotal());
  }

  @NotNull
  private static String formatFraction(int current, int total) {
    return formatSize(current) + " of " + formatSize(total);
  }

  @NotNull
  private static String formatSize(int size) {
    int kilo = 1024;
    int mega = kilo * kilo;
    // Binary units: 1023 stays "1023 bytes", 1536 gives "1.5 kB" and 3145728 gives "3.0 MB";
    // Locale.US keeps the decimal separator a dot.
    if (size < kilo) {
      return size + " bytes";
    }
    else if (size < mega) {
      return String.format(Locale.US, "%.1f kB", size / (double)kilo);
    }
    else {
      return String.format(Locale.US, "%.1f MB", size / (double)mega);
    }
  }

  /**
   * Map key pairing a status with a layer id; equality and hash use both, so the same layer under
   * Downloading and under Extracting gives two keys.
   */
  private static class ProgressKey {

    @NotNull
    private final String myStatus;

    @NotNull
    private final String myId;

    private ProgressKey(@NotNull String status, @NotNull String id) {
      myStatus = status;
      myId = id;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ProgressKey key = (ProgressKey)o;

      if (!myStatus.equals(key.myStatus)) return false;
      if (!myId.equals(key.myId)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myStatus.hashCode();
      result = 31 * result + myId.hashCode();
      return result;
    }
  }

  /**
   * Immutable pair of byte counts for one layer or for a sum of layers.
   */
  private static class ProgressInfo {
    private final int myCurrent;

    private final int myTotal;

    private ProgressInfo(int current, int total) {
      myCurrent = current;
      myTotal = total;
    }

    public int getCurrent() {
      return myCurrent;
    }

    public int getTotal() {
      return myTotal;
    }

    public double getFraction() {
      return (double)myCurrent / (double)myTotal;
    }

    public boolean isCompleted() {
      // Complete exactly when current equals total, which completeProgress forces.
      return myCurrent == myTotal;
    }

    @NotNull
    public static ProgressInfo complete(@NotNull ProgressInfo progressInfo) {
      return new ProgressInfo(progressInfo.getTotal(), progressInfo.getTotal());
    }
  }
}
