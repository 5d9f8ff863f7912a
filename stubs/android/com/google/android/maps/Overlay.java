// Plain stand-in for the map renderer's Overlay (com.google.android.maps): draws nothing.
package com.google.android.maps;

/**
 * Something shown over a MapView.
 */
public abstract class Overlay {
}
