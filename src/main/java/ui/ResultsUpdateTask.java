package ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import app.adb.DiscoveredPc;
import app.adb.ItemClickHandler;
import app.adb.MenuItem;
import app.adb.PairingSession;
import app.adb.ProbeResult;
import com.bw.controllergateway.MainActivity;
import com.bw.controllergateway.R;

/**
 * On the UI thread: kind 2 lists the Fire Sticks found (target is the session), kind 3 the PCs found
 * (target is the activity), kind 4 shows a status message (target is the activity).
 */
public final class ResultsUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public ResultsUpdateTask(int kind, Object target, Object value) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 2: {
                PairingSession session = (PairingSession) target;
                List<ProbeResult> sticks = (List<ProbeResult>) value;
                session.activity.findViewById(R.id.discover).setEnabled(true);
                if (sticks.isEmpty()) {
                    session.activity.getStatusText().setText("No Fire Stick found. Check it's on the same Wi\u2011Fi, or type its IP.");
                    return;
                }
                List<MenuItem> rows = new ArrayList<>();
                for (ProbeResult stick : sticks) {
                    rows.add(new MenuItem(stick.name != null ? stick.name : stick.ip, stick.ip, R.drawable.ic_tv, !stick.adbReachable, stick.adbReachable ? null : "ADB off"));
                }
                session.activity.getStatusText().setText(sticks.size() + " Fire Stick(s) found");
                new GatewayDialog(session.activity, "Pick your Fire Stick", rows, new ItemClickHandler(0, sticks, session)).show();
                return;
            }
            case 3: {
                MainActivity activity = (MainActivity) target;
                List<DiscoveredPc> pcs = (List<DiscoveredPc>) value;
                activity.findViewById(R.id.discover).setEnabled(true);
                if (pcs.isEmpty()) {
                    activity.getStatusText().setText("No PC found. Is the receiver running on the same Wi\u2011Fi?");
                    return;
                }
                List<MenuItem> rows = new ArrayList<>();
                for (DiscoveredPc pc : pcs) {
                    rows.add(new MenuItem(pc.name != null ? pc.name : pc.ip, pc.ip, R.drawable.ic_pc, false, null));
                }
                activity.getStatusText().setText(pcs.size() + " PC(s) found");
                new GatewayDialog(activity, "Pick your PC", rows, new ItemClickHandler(activity, pcs)).show();
                return;
            }
            default:
                ((Activity) target).<android.widget.TextView>findViewById(R.id.status).setText((String) value);
        }
    }
}
