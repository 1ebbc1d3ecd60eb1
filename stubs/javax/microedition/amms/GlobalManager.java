/*
 * Stand-in for JSR-234 (AMMS) GlobalManager: the phone's sound effects device, which no
 * registry serves. Its effect module keeps the players that it is given and an equalizer
 * that keeps its enabled flag and its bass and treble levels (0..100); no sound is changed.
 */
package javax.microedition.amms;

import java.util.Vector;

import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.media.Control;
import javax.microedition.media.Player;

public final class GlobalManager
{
    private static final String EQUALIZER = "javax.microedition.amms.control.audioeffect.EqualizerControl";

    public static EffectModule createEffectModule()
    {
        return new Equalizer();
    }

    private static final class Equalizer implements EffectModule, EqualizerControl
    {
        private final Vector players = new Vector();
        private boolean enabled;
        private int bass = 50;
        private int treble = 50;

        public final void addPlayer(Player player)
        {
            players.addElement(player);
        }

        public final Control getControl(String name)
        {
            return EQUALIZER.equals(name) ? this : null;
        }

        public final Control[] getControls()
        {
            return new Control[] { this };
        }

        public final void setEnabled(boolean enable)
        {
            enabled = enable;
        }

        public final int setBass(int level)
        {
            bass = Math.max(0, Math.min(100, level));
            return bass;
        }

        public final int setTreble(int level)
        {
            treble = Math.max(0, Math.min(100, level));
            return treble;
        }
    }
}
