package de.renlezo.generalclasses;

/**
 * Methods may be called from the playback thread, not the thread that called play.
 */
public abstract interface PlayerListener
{
    /**
     * Called when the player reports that playback has ended.
     */
    public abstract void onStopped();
    
    
    /**
     * Called when starting playback or applying the volume fails.
     */
    public abstract void onError(Exception exception);

    /**
     * Called with the bytes read and the position in milliseconds reported by the player.
     */
    public abstract void onProgress(int bytesRead, long milliseconds);

}
