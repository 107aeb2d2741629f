/*
 * Holds up to eight MMAPI players, one per tune id, loaded from resources found through the
 * canvas's owner class. load replaces whatever sits in a slot; if any step fails it frees the slot
 * again, so later play, stop and setVolume calls find null and do nothing. play stops the tune,
 * sets its loop count and volume, then starts it, and it ignores any failure. volumeSupported
 * turns true once any loaded player offers a VolumeControl and never turns back to false.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The game's tunes as MMAPI players; a tune that fails is skipped silently
public final class SoundManager
{

    public SoundManager(GameCanvas gamecanvas)
    {
        canvas = gamecanvas;
        players = new Player[8];
        volumeSupported = false;
    }

    // type 1 is a MIDI file, any other a WAV file; the path comes without its extension
    public final void load(int id, String path, int type)
    {
        // Freeing the slot first closes any tune already loaded there, so reloading an id does not
        // leave the old player open.
        unload(id);
        try
        {
            InputStream stream = canvas.ownerClass.getResourceAsStream(path + (type == 1 ? ".mid" : ".wav"));
            players[id] = Manager.createPlayer(stream, type == 1 ? "audio/midi" : "audio/x-wav");
            // Realizing and prefetching now moves the resource reading and decoding to load time
            // rather than the first play.
            players[id].realize();
            players[id].prefetch();
            if(players[id].getControl("VolumeControl") != null)
            {
                volumeSupported = true;
            }
        }
        catch(Exception exception)
        {
            // If createPlayer succeeded but a later step threw, this closes that player and clears
            // the slot.
            unload(id);
        }
    }

    public final void play(int id, int volume, int loopCount)
    {
        // id must lie in 0..7, the size of the player array; this check sits outside the try.
        if(players[id] == null)
        {
            return;
        }
        try
        {
            // MMAPI refuses setLoopCount on a started player, so the stop must come first.
            players[id].stop();
            players[id].setLoopCount(loopCount);
            setVolume(id, volume);
            players[id].start();
        }
        catch(Exception exception) { }
    }

    public final void stop(int id)
    {
        try
        {
            if(players[id] != null)
            {
                players[id].stop();
            }
        }
        catch(Exception exception) { }
    }

    public final void stopAll()
    {
        for(int i = 0; i < players.length; i++)
        {
            stop(i);
        }

    }

    public final void unload(int id)
    {
        if(players[id] != null)
        {
            stop(id);
            players[id].close();
            players[id] = null;
        }
    }

    public final boolean isPlaying(int id)
    {
        // A player that was loaded but not started, or has reached its end, counts as not playing.
        return players[id] != null && players[id].getState() == Player.STARTED;
    }

    public final boolean anyPlaying()
    {
        for(int i = 0; i < players.length; i++)
        {
            if(isPlaying(i))
            {
                return true;
            }
        }

        return false;
    }

    public final void setVolume(int id, int volume)
    {
        if(players[id] == null)
        {
            return;
        }
        VolumeControl volumecontrol = (VolumeControl)players[id].getControl("VolumeControl");
        if(volumecontrol != null)
        {
            // MMAPI levels run from 0 to 100, so volume is passed as a level in that range.
            volumecontrol.setLevel(volume);
        }
    }

    private GameCanvas canvas;
    private Player players[];
    public boolean volumeSupported;
}
