package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bw.controllergateway.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import app.adb.DismissAndInvokeListener;
import app.adb.MenuItem;
import kotlin.jvm.functions.Function1;

/** A list dialog of MenuItem rows; tapping a row dismisses it and hands the row's index on. */
public final class GatewayDialog {
    public final AlertDialog dialog;

    public GatewayDialog(Context context, String title, List<MenuItem> items, Function1 callback) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        dialog = new MaterialAlertDialogBuilder(context).setTitle(title).setView(list).setNegativeButton(android.R.string.cancel, null).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = items.get(i);
            View row = inflater.inflate(R.layout.item_menu, list, false);
            ((ImageView) row.findViewById(R.id.icon)).setImageResource(item.iconRes);
            ((TextView) row.findViewById(R.id.title)).setText(item.title);
            ((TextView) row.findViewById(R.id.subtitle)).setText(item.subtitle);
            TextView badge = row.findViewById(R.id.badge);
            badge.setText(item.badge);
            badge.setVisibility(item.badge == null ? View.GONE : View.VISIBLE);
            row.setAlpha(item.muted ? 0.6f : 1f);
            row.setOnClickListener(new DismissAndInvokeListener(this, callback, i));
            list.addView(row);
        }
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
