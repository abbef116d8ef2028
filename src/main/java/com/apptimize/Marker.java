/*
 * Empty interface with no members; ActivityTracker is one of its implementers.
 */
package com.apptimize;

public interface Marker {
}
