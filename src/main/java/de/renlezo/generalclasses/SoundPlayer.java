package de.renlezo.generalclasses;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javazoom.jlgui.basicplayer.a;
import javazoom.jlgui.basicplayer.c;
import javazoom.jlgui.basicplayer.d;

/**
 * Holds one player. Each play stops the current track first. Listeners may be called from the
 * thread started in startPlayback, not the caller's thread.
 */
public final class SoundPlayer
{
    private javazoom.jlgui.basicplayer.e player = null;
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
    
    public SoundPlayer()
    {
        player = new javazoom.jlgui.basicplayer.e();
        player.a(new d()
        {
            @Override
            public void a(int frame, long elapsed)
            {
                // Listeners receive elapsed divided by 1000, e.g. 2,000,000 arrives as 2000.
                notifyProgress(frame, elapsed / 1000);
            }

            @Override
            public void a(a event)
            {
                handleEvent(event);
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
            player.a(f);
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
                try
                {
                    player.o();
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
     * cleared only on success.
     */
    public final void stop() throws Exception
    {
        try
        {
            state = PlayerState.STOPPED;
            player.p();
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
            player.q();
        } catch (c e)
        {
            throw new Exception("Could not pause player", e);
        }
    }

    public final void resume() throws Exception
    {
        try
        {
            state = PlayerState.PLAYING;
            player.r();
            System.out.println("<DB>EasySoundPlayer.java.resume:1");
        } catch (c e)
        {
            throw new Exception("Could not pause player", e);
        }
    }

    private void handleEvent(a event)
    {
        // event code 8 means playback has ended
        if (event.a() == 8)
        {
            state = PlayerState.STOPPED;
            for (Iterator it = listeners.iterator(); it.hasNext();)
            {
                PlayerListener pl = (PlayerListener) it.next();
                pl.onStopped();
            }
        }
    }

    private void notifyProgress(int frame, long microseconds)
    {
        for (Iterator it = listeners.iterator(); it.hasNext();)
        {
            PlayerListener pl = (PlayerListener) it.next();
            pl.onProgress(frame, microseconds);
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
                player.a(0.0);
            } catch (c e)
            {
                throw new Exception("Could not mute", e);
            }
        } else
        {
            try
            {
                player.a(volume);
            } catch (c e)
            {
                throw new Exception("Could not unmute", e);
            }
        }

    }

}
