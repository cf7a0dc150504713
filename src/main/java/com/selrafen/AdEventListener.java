package com.selrafen;

/**
 * Marks the activity that hosts the banner (AdView.setListener); it asks nothing of it.
 */
public interface AdEventListener {
}
