/*
 * Searches for Fire Sticks in up to rounds rounds. Each round reports its index to retryCallback,
 * starts a PcDiscovery browse, sleeps roundMs, stops the browse and reads the result. The loop
 * ends at the first non-empty result, and listCallback always receives the final list, possibly
 * empty.
 */
package androidx.emoji2.text;

import com.bw.controllergateway.MainActivity;

import java.util.List;

import app.adb.PcDiscovery;
import app.adb.ResultDispatcher;

/**
 * Kind 4: the Fire Stick search. Each round browses NSD for a while, then probes the hosts found;
 * the first round that finds any posts the list, and each later round first posts its number.
 */
public final class BackgroundTask implements Runnable {
    /**
     * With the defaults, a network with no Fire Sticks costs three rounds of 4000 ms, about 12 s,
     * before the empty list is posted.
     */
    public static int rounds = 3;
    public static long roundMs = 4000L;
    public final MainActivity activity;
    public final ResultDispatcher listCallback;
    public final ResultDispatcher retryCallback;
    public final int kind;

    public BackgroundTask(MainActivity activity, ResultDispatcher listCallback, ResultDispatcher retryCallback, int kind) {
        this.activity = activity;
        this.listCallback = listCallback;
        this.retryCallback = retryCallback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PcDiscovery discovery = new PcDiscovery(activity);
        List found = java.util.Collections.emptyList();
        // found starts empty, so round 0 always runs, and retryCallback is invoked for round 0
        // too, not only for later rounds.
        for (int round = 0; round < rounds && found.isEmpty(); round++) {
            retryCallback.invoke(round);
            discovery.start();
            try {
                Thread.sleep(roundMs);
            } catch (InterruptedException e) {
                // An interrupt ends the search early: finally still stops the browse, this round's
                // result is never read, and the previous (empty) list is posted.
                break;
            } finally {
                discovery.stop();
            }
            found = discovery.result();
        }
        listCallback.invoke(found);
    }
}
