package com.apptimize;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * The lists that the conditions of the metadata name by URL: downloads them (through the
 * {@link ListPrefetcher} that runs before metadata is applied), keeps them by URL and drops those that
 * the metadata no longer names.
 */
public class PropertySource {

    static final String TAG = PropertySource.class.getSimpleName();

    final HttpRequester requester;
    final ExecutorService executor;
    /**
     * Concurrent, so getKeys, recordAppKeys and downloads need no shared lock.
     */
    final Map<String, Set<String>> fetchesByAppKey = new ConcurrentHashMap<String, Set<String>>();
    ConfigProvider elementSource;

    public PropertySource(final HttpRequester requester, final ExecutorService executor) {
        this.requester = requester;
        this.executor = executor;
    }

    public void setListener(final ConfigProvider provider) {
        this.elementSource = provider;
    }

    /**
     * @return the step that downloads the lists before metadata is applied.
     */
    public ActionListener getPurgeTask() {
        return new ListPrefetcher(this);
    }

    /**
     * @return the downloaded lists, by URL.
     */
    public Map<String, Set<String>> getKeys() {
        // A read-only view, not a copy: later downloads and removals show through it.
        return Collections.unmodifiableMap(fetchesByAppKey);
    }

    /**
     * Keeps only the lists of the given URLs.
     */
    void recordAppKeys(final Set<String> appKeys) {
        // retainAll on the key set removes those entries from the map itself; an empty set removes
        // every list.
        fetchesByAppKey.keySet().retainAll(appKeys);
    }

    /**
     * @return the URLs of the lists that the conditions of the metadata name for this context.
     */
    static Set<String> collectAppKeys(final ExperimentData data, final Element element) throws ExperimentException {
        // A set, so a URL named by several conditions is listed once.
        final Set<String> keys = new HashSet<String>();
        // Top-level conditions first, then each rule's and each candidate's; order does not
        // matter, as the result is a set.
        addKeys(keys, data.getConditions(), element);
        for (ActionRule rule : data.getRules()) {
            addKeys(keys, rule.getConditions(), element);
            addKeys(keys, rule.getForceConditions(), element);
        }
        for (Candidate candidate : data.getCandidates()) {
            addKeys(keys, candidate.getSegmentConditions(), element);
            addKeys(keys, candidate.getAudienceConditions(), element);
        }
        return keys;
    }

    private static void addKeys(final Set<String> keys, final List<Condition> conditions, final Element element)
            throws ExperimentException {
        for (Condition condition : conditions) {
            try {
                keys.addAll(condition.getKeys(element));
            } catch (MalformedURLException | UnsupportedEncodingException e) {
                throw new ExperimentException(e.getMessage());
            }
        }
    }
}
