/*
 * Holds the options for setup. Each setter returns the same instance, so calls chain as in the
 * example's new ApptimizeOptions().setLogLevel(...). Options left unset keep their defaults: setup
 * in the background, WARNING logging, and null for the metadata timeout and device name.
 */
package com.apptimize;

/**
 * Options that an app hands to {@link Apptimize#setup}.
 */
public class ApptimizeOptions {

    public enum LogLevel {
        VERBOSE("V"),
        DEBUG("D"),
        INFO("I"),
        WARNING("W"),
        ERROR("E");

        /**
         * One letter per level, given to the constructor and returned by getTag.
         */
        private final String tag;

        LogLevel(final String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    private boolean setupInBackground = true;
    /**
     * Boxed so that null can mean no timeout was set; the setter's value is in milliseconds.
     */
    private Long updateMetaDataTimeout;
    private String deviceName;
    private LogLevel logLevel = LogLevel.WARNING;

    public boolean isSetupInBackground() {
        return setupInBackground;
    }

    public ApptimizeOptions setSetupInBackground(final boolean setupInBackground) {
        this.setupInBackground = setupInBackground;
        return this;
    }

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public ApptimizeOptions setUpdateMetaDataTimeout(final Long timeoutMs) {
        this.updateMetaDataTimeout = timeoutMs;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ApptimizeOptions setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public ApptimizeOptions setLogLevel(final LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }
}
