package com.apptimize;

/**
 * The device description that {@link HttpRequester} puts in the user-agent header of each request.
 */
class DeviceInfo {
    final String model;

    /**
     * The model is kept as given, and null is not rejected.
     */
    DeviceInfo(String model) {
        this.model = model;
    }
}
