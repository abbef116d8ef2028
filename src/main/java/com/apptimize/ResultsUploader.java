package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * Uploads the results of the session and the stored events to the results server, on its own thread:
 * soon after something is recorded, and at once when the app goes to the background.
 */
public class ResultsUploader {

    private static final String TAG = ResultsUploader.class.getSimpleName();
    static final long UPLOAD_DELAY_MS = 10000L;

    private final HttpRequester requester;
    private final String url;
    private final ScheduledExecutorService executor;
    private ExperimentManager manager;
    private ScheduledFuture<?> scheduled;

    public ResultsUploader(final HttpRequester requester, final String url, final ScheduledExecutorService executor) {
        this.requester = requester;
        this.url = url;
        this.executor = executor;
    }

    public synchronized void setManager(final ExperimentManager manager) {
        this.manager = manager;
    }

    /**
     * Uploads now.
     */
    public synchronized void upload() {
        cancel();
        executor.execute(new UploadTask(this));
    }

    /**
     * Uploads after a short delay, unless an upload is already waiting.
     */
    public synchronized void scheduleUpload() {
        if (scheduled == null || scheduled.isDone()) {
            scheduled = executor.schedule(new UploadTask(this), UPLOAD_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The app goes to the background: what waits is uploaded now.
     */
    public synchronized void pause() {
        upload();
    }

    public synchronized void stop() {
        cancel();
        executor.shutdown();
    }

    /**
     * Posts the results and the events.
     *
     * @return the connection of a successful post, or null.
     */
    @SneakyThrows
    public HttpURLConnection send(final List<String> tests, final ExperimentContext context, final ResultsV3 results,
                                  final Map<String, Object> initialAttributes, final Map<String, Object> attributes,
                                  final long lastUploadTime, final List<JSONObject> events, final ExperimentConfig snapshot) {
        final JSONObject body = new JSONObject();
        body.put("tests", new JSONArray(tests));
        body.put("metadataVersion", context.getData().getVersion());
        body.put("sessionId", results.getSessionId());
        body.put("sessionStart", results.getStartTime());
        body.put("timestamp", results.getTimestamp());
        body.put("lastUpload", lastUploadTime);
        body.put("metrics", JsonUtils.toJsonObject(results.getMetrics()));
        body.put("initialAttributes", JsonUtils.toJsonObject(initialAttributes));
        body.put("attributes", JsonUtils.toJsonObject(attributes));
        body.put("enrolled", snapshot == null ? new JSONArray() : new JSONArray(snapshot.getIds()));
        body.put("events", new JSONArray(events));
        return requester.post(url, body.toString());
    }

    synchronized ExperimentManager getManager() {
        return manager;
    }

    private void cancel() {
        if (scheduled != null) {
            scheduled.cancel(false);
            scheduled = null;
        }
    }
}
