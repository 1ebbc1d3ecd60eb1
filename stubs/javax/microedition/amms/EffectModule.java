/*
 * Stand-in for JSR-234 (AMMS) EffectModule: the phone's sound effects device, which no
 * registry serves. Only the members that Media Player calls.
 */
package javax.microedition.amms;

import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public interface EffectModule extends Controllable
{
    public void addPlayer(Player player) throws MediaException;
}
