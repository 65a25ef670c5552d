package de.renlezo.generalclasses;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javazoom.jlgui.basicplayer.BasicController;
import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerEvent;
import javazoom.jlgui.basicplayer.BasicPlayerEventLauncher;
import javazoom.jlgui.basicplayer.BasicPlayerException;
import javazoom.jlgui.basicplayer.BasicPlayerListener;

/**
 * Holds one player. Each play stops the current track first. Listeners may be called from the
 * thread started in startPlayback, not the caller's thread.
 */
public final class SoundPlayer
{
    private BasicPlayer player = null;
    private Thread playbackThread = null;
    /**
     * Raw, unsynchronized list that the playback thread iterates, so listeners should be added
     * before play.
     */
    private List listeners = new ArrayList();
    private PlayerState state = PlayerState.STOPPED;
    /**
     * Level sent to the player while not muted. Muting sends 0.0 but keeps this value for
     * unmuting.
     */
    private double volume = 0.5;
    private boolean muted = false;
    /**
     * Set by a stop until the next play.
     */
    private volatile boolean stopped = false;
    
    public SoundPlayer()
    {
        player = new BasicPlayer()
        {
            /**
             * The playback thread of the song before closes the line and stream it leaves behind and
             * marks the player stopped when it ends, so it must have ended before a new file opens.
             */
            public void open(File file) throws BasicPlayerException
            {
                if (m_thread != null)
                {
                    try
                    {
                        m_thread.join();
                    } catch (InterruptedException ex)
                    {
                    }
                }
                super.open(file);
            }

            /**
             * State events reach the listeners through BasicPlayerEventLauncher; end of media only
             * once the playback thread has ended, so a listener may open the next song at once, and
             * not at all after a stop, whose closing of the stream can end the playback thread the
             * same way.
             */
            protected void notifyEvent(final int code, final int position, final double value, final Object description)
            {
                final Thread sender = Thread.currentThread();
                final List listeners = new ArrayList(getListeners());
                if (code == BasicPlayerEvent.EOM && stopped)
                {
                    return;
                }
                new Thread()
                {
                    public void run()
                    {
                        if (code == BasicPlayerEvent.EOM)
                        {
                            try
                            {
                                sender.join();
                            } catch (InterruptedException ex)
                            {
                            }
                        }
                        new BasicPlayerEventLauncher(code, position, value, description, listeners, SoundPlayer.this).run();
                    }
                }.start();
            }
        };
        player.addBasicPlayerListener(new BasicPlayerListener()
        {
            @Override
            public void progress(int bytesRead, long elapsed, byte[] pcmData, Map properties)
            {
                // Listeners receive elapsed divided by 1000, e.g. 2,000,000 arrives as 2000.
                notifyProgress(bytesRead, elapsed / 1000);
            }

            @Override
            public void stateUpdated(BasicPlayerEvent event)
            {
                handleEvent(event);
            }

            @Override
            public void opened(Object stream, Map properties)
            {
            }

            @Override
            public void setController(BasicController controller)
            {
            }
        });
    }

    public final void addListener(PlayerListener pl)
    {
        listeners.add(pl);
    }

    /**
     * stop is called even when nothing is playing. If opening fails, the exception names the file
     * and no playback thread is started.
     */
    public final void play(File f) throws Exception
    {
        stop();
        try
        {
            player.open(f);
        } catch (Exception e)
        {
            throw new Exception("Could not open file '" + f.getAbsolutePath() + "'", e);
        }
        startPlayback();
    }

    /**
     * state becomes PLAYING inside the new thread, so getState can still report STOPPED right
     * after play returns. applyVolume comes after that assignment because it does nothing while
     * STOPPED.
     */
    private void startPlayback()
    {
        playbackThread = new Thread()
        {
            public final void run()
            {
                state = PlayerState.PLAYING;
                stopped = false;
                try
                {
                    player.play();
                } catch (Exception e)
                {
                    for (Iterator it = listeners.iterator(); it.hasNext();)
                    {
                        PlayerListener pl = (PlayerListener) it.next();
                        pl.onError(new Exception("Could not start player", e));
                    }
                    // Errors go to listeners rather than the caller, because play has already
                    // returned by now.
                    return;
                }
                try
                {
                    applyVolume();
                } catch (Exception e)
                {
                    for (Iterator it = listeners.iterator(); it.hasNext();)
                    {
                        PlayerListener pl = (PlayerListener) it.next();
                        pl.onError(new Exception("Could not update volume", e));
                    }
                    return;
                }

            }
        };
        playbackThread.start();

    }

    /**
     * state is set before the call, so it reads STOPPED even if the call throws. playbackThread is
     * cleared only on success. A start still under way is waited for, so that its song is stopped
     * too.
     */
    public final void stop() throws Exception
    {
        try
        {
            if (playbackThread != null)
            {
                playbackThread.join();
            }
            state = PlayerState.STOPPED;
            stopped = true;
            player.stop();
        } catch (NullPointerException e)
        {
            // BasicPlayer's stop reads the line twice, and at the very end of a song its playback
            // thread may close the line in between; the song is over then.
        } catch (Exception e)
        {
            throw new Exception("Could not stop player", e);
        }
        playbackThread = null;
    }

    public final void pause() throws Exception
    {
        try
        {
            state = PlayerState.PAUSED;
            player.pause();
        } catch (BasicPlayerException e)
        {
            throw new Exception("Could not pause player", e);
        }
    }

    public final void resume() throws Exception
    {
        try
        {
            state = PlayerState.PLAYING;
            player.resume();
            System.out.println("<DB>EasySoundPlayer.java.resume:1");
        } catch (BasicPlayerException e)
        {
            throw new Exception("Could not pause player", e);
        }
    }

    private void handleEvent(BasicPlayerEvent event)
    {
        // end of media means playback has ended
        if (event.getCode() == BasicPlayerEvent.EOM)
        {
            state = PlayerState.STOPPED;
            for (Iterator it = listeners.iterator(); it.hasNext();)
            {
                PlayerListener pl = (PlayerListener) it.next();
                pl.onStopped();
            }
        }
    }

    private void notifyProgress(int bytesRead, long milliseconds)
    {
        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            PlayerListener pl = (PlayerListener) it.next();
            pl.onProgress(bytesRead, milliseconds);
        }
    }

    /**
     * No range check; the value is stored as given and applied only if playback is running.
     */
    public final void setVolume(double vol) throws Exception
    {
        this.volume = vol;
        try
        {
            applyVolume();
        } catch (Exception e)
        {
            throw new Exception("Could not update volume.", e);
        }
    }

    public final PlayerState getState()
    {
        return state;
    }

    public final void setMuted(boolean mute) throws Exception
    {
        this.muted = mute;
        try
        {
            applyVolume();
        } catch (Exception e)
        {
            throw new Exception("Could not update volume.", e);
        }
    }

    public final boolean isMuted()
    {
        return muted;
    }

    /**
     * While STOPPED this only keeps the stored values, and the playback thread applies them once
     * started.
     */
    private void applyVolume() throws Exception
    {
        if (state == PlayerState.STOPPED)
            return;

        if (muted)
        {
            try
            {
                player.setGain(0.0);
            } catch (BasicPlayerException e)
            {
                throw new Exception("Could not mute", e);
            }
        } else
        {
            try
            {
                player.setGain(volume);
            } catch (BasicPlayerException e)
            {
                throw new Exception("Could not unmute", e);
            }
        }

    }

}
