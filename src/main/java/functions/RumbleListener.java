package functions;

import java.io.Serializable;

/** Told when the receiver asks for rumble on a slot; weak and strong are motor levels 0..255. */
public interface RumbleListener {
    void onRumble(Serializable slot, Integer weak, Integer strong);
}
