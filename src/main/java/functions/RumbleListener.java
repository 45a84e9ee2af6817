package functions;

/** Told when the receiver asks for rumble on a slot; weak and strong are motor levels 0..255. */
public interface RumbleListener {
    void onRumble(int slot, int weak, int strong);
}
