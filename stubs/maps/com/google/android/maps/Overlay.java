/*
 * Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves and which
 * is a map renderer: only the members that the app calls, enough to let its code run.
 */
package com.google.android.maps;

/**
 * Something drawn on top of a {@link MapView}.
 */
public abstract class Overlay {
}
