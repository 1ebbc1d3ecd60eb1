/*
 * Stand-in for JSR-234 (AMMS) EqualizerControl: the phone's equalizer is its sound device,
 * which no registry serves. Only the members that Media Player calls.
 */
package javax.microedition.amms.control.audioeffect;

import javax.microedition.media.Control;

public interface EqualizerControl extends Control
{
    public void setEnabled(boolean enable);

    public int setBass(int level);

    public int setTreble(int level);
}
