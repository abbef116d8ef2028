package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

/**
 * The screen side of an editor session: it sends the current activity's view hierarchy with the session info,
 * and numbered frames of its screenshot, JPEG-encoded: whole at first, then only the area that changed.
 */
class SessionSink {
    static final String logTag = SessionSink.class.getSimpleName();

    final ScreenTracker screenTracker;
    final SyncManager sender;
    final Settings settings;
    final ActivityHub hub;
    /** Encodes the frames; a new one starts the next frame whole. */
    ThumbnailEncoder frameEncoder = new ThumbnailEncoder();
    /** Captures the screen again when a frame could not be taken. */
    final Flusher retryTimer;
    /** The editor session's identifier, sent with the hierarchy. */
    String sessionInfo;
    int frameCount;

    SessionSink(final ScreenTracker screenTracker, final SyncManager sender, final Settings settings,
            final ActivityHub hub) {
        this.screenTracker = screenTracker;
        this.sender = sender;
        this.settings = settings;
        this.hub = hub;
        // The retry timer runs on the main looper, so a retried capture draws the views on the
        // thread that owns them.
        this.retryTimer = new Flusher(new SessionObserver(this), Looper.getMainLooper());
    }

    void setIdentifier(final String identifier) {
        this.sessionInfo = identifier;
    }

    /**
     * The screen changed: sends its hierarchy and what changed in it, when the editor is connected.
     */
    void flush() {
        // With no sender, or while it is disconnected, the change is dropped rather than queued.
        if (sender != null && sender.isConnected()) {
            hub.schedule(new ActivityStartCallback(this));
        }
    }

    /**
     * The editor asked for the screen: sends it whole.
     */
    void handleMessage(final JSONObject message) {
        // The message's contents are not read: any request gets the whole screen.
        new SchedulerTask(this, hub).run();
    }

    void handleActivity(final Activity activity) {
        // The hierarchy and bitmap are taken now, on the calling thread, so the posted task sends
        // the screen as it was at this call.
        hub.post(new ScreenshotUploadTask(this, screenTracker.getNodesJson(activity), activity, capture(activity)));
    }

    void attachActivity(final Activity activity) {
        hub.post(new ActivityStartTask(this, activity));
    }

    void startActivityCapture(final Activity activity) {
        // The bitmap may be null while the window has no size; buildFrame rejects a null bitmap
        // with CaptureException.
        hub.post(new ScreenshotTask(this, activity, capture(activity)));
    }

    /**
     * Sends a frame of the screenshot: the whole of it when {@code whole}, else the area changed since the last.
     */
    void sendScreenshot(final Activity activity, final Bitmap bitmap, final JSONArray hierarchy, final boolean whole) {
        // A fresh encoder has no previous frame, so the next frame is encoded whole; keeping the
        // old one would send only the changed area.
        if (whole) {
            frameEncoder = new ThumbnailEncoder();
        }
        new ViewHierarchyTask(this, bitmap, hierarchy).run();
    }

    /**
     * The frame message, or null when nothing changed since the last frame.
     */
    @SneakyThrows
    JSONObject buildFrame(final Bitmap bitmap, final ThumbnailEncoder encoder, final int frame,
            final JSONArray hierarchy) throws CaptureException {
        // A null bitmap means the window had no size yet; throwing lets the retry timer capture
        // again instead of sending an empty frame.
        if (bitmap == null) {
            throw new CaptureException("no screen to capture yet");
        }
        final CaptureState state = encoder.process(bitmap);
        // Callers send nothing for a null result.
        if (state == null) {
            return null;
        }
        // the keys are emptied text, as the editor's other messages
        return new JSONObject()
                .put("", frame)
                .put("", Base64.encodeToString(state.buffer.toByteArray(), Base64.NO_WRAP))
                .put("", new JSONArray().put(state.bounds.left).put(state.bounds.top)
                        .put(state.bounds.right).put(state.bounds.bottom))
                .put("", state.scale)
                .put("", JSONObject.wrap(hierarchy));
    }

    void sendMessage(final JSONObject message) {
        sender.sendOrQueue(message);
    }

    /**
     * A bitmap of the activity's window, or null while it has no size.
     */
    private static Bitmap capture(final Activity activity) {
        final View view = activity.getWindow().getDecorView();
        // A window not yet laid out has zero size, and createBitmap throws on a zero width or
        // height.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes a pixel: a 1080 × 1920 window is 8,294,400 bytes, about 8.3 MB,
        // per capture.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
