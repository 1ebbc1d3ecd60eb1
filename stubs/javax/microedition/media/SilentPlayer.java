/*
 * Stand-in for the phone's media player device: a player that makes no sound. It reads the
 * real duration (and an MP3's ID3 tags) from the content, runs a clock while started and
 * ends the media when the clock reaches the duration. WAV, AU and AIFF are read through
 * javax.sound.sampled, MIDI through javax.sound.midi and MP3 through mp3spi.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Vector;

import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

final class SilentPlayer implements Player, Runnable, VolumeControl, MetaDataControl
{
    private static final String[] TAGS = { "title", "author", "date", "copyright" };

    private final Vector listeners = new Vector();
    private final Vector keys = new Vector();
    private final Vector values = new Vector();
    private long duration;
    private long mediaTime;
    private long startedAt;
    private Thread clock;
    private int state = UNREALIZED;
    private int level = 100;
    private boolean muted;

    SilentPlayer(InputStream stream) throws IOException, MediaException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = stream.read(buffer)) > 0)
        {
            bytes.write(buffer, 0, n);
        }
        byte[] data = bytes.toByteArray();
        String head = new String(data, 0, Math.min(4, data.length), "ISO-8859-1");
        try
        {
            if (head.equals("MThd"))
            {
                duration = MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
                return;
            }
            AudioFileFormat format;
            if (head.equals("RIFF") || head.equals("FORM") || head.equals(".snd"))
            {
                format = AudioSystem.getAudioFileFormat(new ByteArrayInputStream(data));
                duration = (long) (format.getFrameLength() * 1000000.0 / format.getFormat().getFrameRate());
            }
            else
            {
                // mp3spi reads the ID3v1 tag at the end of the stream only from a FileInputStream
                File copy = File.createTempFile("player", ".mp3");
                FileOutputStream out = new FileOutputStream(copy);
                out.write(data);
                out.close();
                FileInputStream in = new FileInputStream(copy);
                try
                {
                    format = new MpegAudioFileReader().getAudioFileFormat(in, data.length);
                }
                finally
                {
                    in.close();
                    copy.delete();
                }
                duration = ((Long) format.properties().get("duration")).longValue();
            }
            Map tags = format.properties();
            for (int i = 0; i < TAGS.length; i++)
            {
                if (tags.get(TAGS[i]) != null)
                {
                    keys.addElement(TAGS[i]);
                    values.addElement(tags.get(TAGS[i]).toString());
                }
            }
        }
        catch (Exception e)
        {
            throw new MediaException("Unsupported content: " + e);
        }
    }

    /**
     * Unlike the JSR-135 player, which throws IllegalStateException when closed, neither realize
     * nor prefetch checks for a closed player here.
     */
    public final void realize()
    {
        if (state == UNREALIZED)
        {
            state = REALIZED;
        }
    }

    public final void prefetch()
    {
        if (state < PREFETCHED)
        {
            state = PREFETCHED;
        }
    }

    public final void start() throws MediaException
    {
        synchronized (this)
        {
            if (state == CLOSED)
            {
                throw new IllegalStateException("closed");
            }
            if (state == STARTED)
            {
                return;
            }
            state = STARTED;
            startedAt = System.currentTimeMillis();
            clock = new Thread(this);
            clock.start();
        }
        send(PlayerListener.STARTED, new Long(mediaTime));
    }

    /**
     * The JSR-135 player sends a STOPPED event to its listeners when it stops; this stop sends
     * none.
     */
    public final synchronized void stop()
    {
        if (state == STARTED)
        {
            mediaTime = getMediaTime();
            state = PREFETCHED;
            clock = null;
            notifyAll();
        }
    }

    public final void deallocate()
    {
        stop();
    }

    /**
     * The JSR-135 player sends CLOSED to its listeners on close; this one sends nothing.
     */
    public final synchronized void close()
    {
        state = CLOSED;
        clock = null;
        notifyAll();
    }

    public final synchronized long setMediaTime(long now)
    {
        mediaTime = Math.max(0, Math.min(duration, now));
        startedAt = System.currentTimeMillis();
        notifyAll();
        return mediaTime;
    }

    public final synchronized long getMediaTime()
    {
        if (state != STARTED)
        {
            return mediaTime;
        }
        return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000);
    }

    /** The clock of one start: waits for the end of the media, unless the player stops first. */
    public final void run()
    {
        synchronized (this)
        {
            while (clock == Thread.currentThread() && getMediaTime() < duration)
            {
                try
                {
                    wait(Math.max(1, (duration - getMediaTime()) / 1000));
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
            if (clock != Thread.currentThread())
            {
                return;
            }
            clock = null;
            mediaTime = duration;
            state = PREFETCHED;
        }
        send(PlayerListener.END_OF_MEDIA, new Long(duration));
    }

    private void send(String event, Object data)
    {
        for (int i = 0; i < listeners.size(); i++)
        {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }

    public final int getState()
    {
        return state;
    }

    public final long getDuration()
    {
        return duration;
    }

    /**
     * Gives null in this stub, where the JSR-135 player reports the content's MIME type.
     */
    public final String getContentType()
    {
        return null;
    }

    /**
     * Ignored here, so the media ends once; the JSR-135 player plays it the given number of times.
     */
    public final void setLoopCount(int count)
    {
    }

    public final void addPlayerListener(PlayerListener listener)
    {
        listeners.addElement(listener);
    }

    public final void removePlayerListener(PlayerListener listener)
    {
        listeners.removeElement(listener);
    }

    /**
     * Only the short names match here, whereas JSR-135 also accepts fully qualified names such as
     * javax.microedition.media.control.VolumeControl.
     */
    public final Control getControl(String name)
    {
        if (name.equals("VolumeControl") || name.equals("MetaDataControl"))
        {
            return this;
        }
        return null;
    }

    public final Control[] getControls()
    {
        return new Control[] { this };
    }

    /**
     * No VOLUME_CHANGED event is sent here, unlike the JSR-135 VolumeControl, which sends one to
     * the player's listeners when the level changes.
     */
    public final int setLevel(int newLevel)
    {
        level = Math.max(0, Math.min(100, newLevel));
        return level;
    }

    public final int getLevel()
    {
        return level;
    }

    public final void setMute(boolean mute)
    {
        muted = mute;
    }

    public final boolean isMuted()
    {
        return muted;
    }

    public final String[] getKeys()
    {
        String[] result = new String[keys.size()];
        keys.copyInto(result);
        return result;
    }

    public final String getKeyValue(String key)
    {
        int i = keys.indexOf(key);
        return i < 0 ? null : (String) values.elementAt(i);
    }
}
