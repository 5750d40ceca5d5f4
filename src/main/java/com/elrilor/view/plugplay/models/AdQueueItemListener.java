/*
 * Receives an AdQueueItem's outcome: ready once a master creative is queued, or failed.
 */
package com.elrilor.view.plugplay.models;

import com.elrilor.view.plugplay.errors.AdError;

public interface AdQueueItemListener {
    public void adQueueItemIsReady(AdQueueItem adQueueItem);

    public void adQueueItemFailedToLoad(AdError error, AdQueueItem adQueueItem);
}
