/*
 * Turns a clicked list position into an action chosen by mode: a probe result goes to the pairing
 * session, a device address is handed to a DeviceRunnable on the UI thread, or a discovered PC is
 * applied to the main activity.
 */
package app.adb;

import androidx.annotation.NonNull;

import com.bw.controllergateway.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ui.DeviceRunnable;

/**
 * Handles a click on the item at the given position.
 */
public final class ItemClickHandler implements Function1<Integer, Unit> {
    /** 0 = pick a probe result, 1 = act on a device address, otherwise apply the chosen entry. */
    public final int mode;
    public final Object items;
    public final Object target;

    public ItemClickHandler(int mode, @NonNull Object items, @NonNull Object target) {
        this.mode = mode;
        this.items = items;
        this.target = target;
    }

    /**
     * List-only constructor for the apply path; mode 2 falls through to the default branch.
     */
    public ItemClickHandler(@NonNull MainActivity target, @NonNull List items) {
        this.mode = 2;
        this.target = target;
        this.items = items;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke(Integer pos) {
        // Unboxing means a null position throws before any branch runs.
        int position = pos;
        switch (mode) {
            case 0: {
                ProbeResult r = ((List<ProbeResult>) items).get(position);
                PairingSession c = (PairingSession) target;
                // Probes whose ADB port answered are used at once; the rest are only remembered.
                if (r.adbReachable) {
                    c.useProbe(r);
                } else {
                    c.rememberProbe(r);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                // In this mode the fields swap roles: target carries the address string and items
                // carries the MainActivity.
                final String addr = (String) target;
                MainActivity a = (MainActivity) items;
                a.runOnUiThread(new DeviceRunnable(a, addr, position));
                return Unit.INSTANCE;
            }
            default:
                ((MainActivity) target).applyConfig(((List<DiscoveredPc>) items).get(position));
                return Unit.INSTANCE;
        }
    }
}
