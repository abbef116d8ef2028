/*
 * Before a counter task runs for an experiment node, gathers the node's app keys from the
 * dispatcher's current settings and records them on the dispatcher. It then submits one Fetcher to
 * the dispatcher's executor for each key that fetchesByAppKey does not yet hold. All of these
 * Fetchers share one CountdownCallback counter. Start and finish events take the same path and
 * differ only when gathering the keys fails. Nodes that are not ExperimentData, and nodes with
 * nothing left to fetch, run the counter at once on the calling thread.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Resolves the app keys of an experiment node and fetches the missing ones before running its counter.
 */
class ListPrefetcher implements ActionListener {
    /**
     * The dispatcher instance.
     */
    final PropertySource dispatcher;

    /**
     * Constructor that initializes the dispatcher instance.
     *
     * @param dispatcher The dispatcher instance.
     */
    ListPrefetcher(final PropertySource dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onStarted(final StateNode node, final SdkTask counter) {
        dispatch(node, counter, DeliveryMode.ON_START);
    }

    @Override
    public void onFinished(final StateNode node, final SdkTask counter) {
        dispatch(node, counter, DeliveryMode.ON_FINISH);
    }

    private Element resolveSnapshot(StateNode mNode) {
        // Always reads the dispatcher's current settings from its element source, whatever node is
        // passed in.
        return dispatcher.elementSource.getSettings();
    }

    private void runOnExecutor(final String appKey, final ListResultListener callback) {
        dispatcher.executor.submit(new Fetcher(this, appKey, callback));
    }

    private void dispatch(final StateNode mNode, final SdkTask counter, final DeliveryMode mode) {
        // Nodes that are not experiments have no app keys to resolve, so their counter runs
        // synchronously.
        if (!(mNode instanceof ExperimentData)) {
            counter.run();
            return;
        }

        final Set<String> appKeys;
        try {
            appKeys = PropertySource.collectAppKeys((ExperimentData) mNode, resolveSnapshot(mNode));
        } catch (ExperimentException e) {
            AppLogger.logWarningTaggedWithThrowable(PropertySource.TAG, LOG_TAG, e);
            // If key collection throws, a finish event still runs its counter, but a start event
            // drops it after logging the warning.
            if (mode == DeliveryMode.ON_FINISH) {
                counter.run();
            }
            return;
        }

        // All collected keys are recorded, including ones already being fetched, before any
        // filtering happens.
        dispatcher.recordAppKeys(appKeys);

        // Only app keys the dispatcher does not know yet are fetched.
        Set<String> uniqueMissing = new HashSet<>(appKeys);
        uniqueMissing.removeAll(dispatcher.fetchesByAppKey.keySet());

        if (uniqueMissing.isEmpty()) {
            counter.run();
            return;
        }

        // One shared countdown, initialised to the number of distinct missing keys; for example,
        // keys {a, b, c} with a already known gives 2 Fetchers and a starting value of 2.
        final AtomicInteger callbackOutstanding = new AtomicInteger(uniqueMissing.size());
        for (final String appKey : uniqueMissing) {
            runOnExecutor(appKey, new CountdownCallback(this, callbackOutstanding, counter, mode));
        }
    }

    private static final String LOG_TAG = decode("");

    private static String decode(String encoded) {
        // Each character is XORed with a mask picked by its position modulo 5, and the result is
        // interned.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 67;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 64;
                    break;
                default:
                    mask = 45;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }
}
