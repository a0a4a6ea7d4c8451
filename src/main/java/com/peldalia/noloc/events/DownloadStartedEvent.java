package com.peldalia.noloc.events;

/**
 * Event posted when a download starts.
 */
public class DownloadStartedEvent {
    
    /**
     * The event carries no data; only its type is used.
     */
    public DownloadStartedEvent() {
    }
    
}
