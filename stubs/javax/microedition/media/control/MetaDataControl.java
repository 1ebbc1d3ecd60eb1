/*
 * Stand-in for JSR-135's MetaDataControl, which MicroEmulator's MIDP media subset lacks.
 * Only the members that Media Player calls.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MetaDataControl extends Control
{
    public String[] getKeys();

    public String getKeyValue(String key);
}
