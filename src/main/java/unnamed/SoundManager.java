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
    public final void load(int i, String s, int type)
    {
        unload(i);
        try
        {
            InputStream inputstream = canvas.ownerClass.getResourceAsStream(s + (type == 1 ? ".mid" : ".wav"));
            players[i] = Manager.createPlayer(inputstream, type == 1 ? "audio/midi" : "audio/x-wav");
            players[i].realize();
            players[i].prefetch();
            if(players[i].getControl("VolumeControl") != null)
            {
                volumeSupported = true;
            }
        }
        catch(Exception exception)
        {
            unload(i);
        }
    }

    public final void play(int i, int volume, int loopCount)
    {
        if(players[i] == null)
        {
            return;
        }
        try
        {
            players[i].stop();
            players[i].setLoopCount(loopCount);
            setVolume(i, volume);
            players[i].start();
        }
        catch(Exception exception) { }
    }

    public final void stop(int i)
    {
        try
        {
            if(players[i] != null)
            {
                players[i].stop();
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

    public final void unload(int i)
    {
        if(players[i] != null)
        {
            stop(i);
            players[i].close();
            players[i] = null;
        }
    }

    public final boolean isPlaying(int i)
    {
        return players[i] != null && players[i].getState() == Player.STARTED;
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

    public final void setVolume(int i, int volume)
    {
        if(players[i] == null)
        {
            return;
        }
        VolumeControl volumecontrol = (VolumeControl)players[i].getControl("VolumeControl");
        if(volumecontrol != null)
        {
            volumecontrol.setLevel(volume);
        }
    }

    private GameCanvas canvas;
    private Player players[];
    public boolean volumeSupported;
}
