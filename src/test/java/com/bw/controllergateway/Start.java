/*
 * Lays the decor view out at a fixed 1080 x 2280 pixels and walks it depth-first, printing visible
 * text and device cards. It then draws the same tree into an ARGB bitmap and writes it as a PNG
 * under target. Nothing is asserted, so the run only fails if launching, drawing or writing
 * throws.
 */
package com.bw.controllergateway;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The README's start: launches MainActivity as Android would, prints its labels, saves a picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void showMainScreen() throws Exception {
        // visible() attaches the window so that the decor view can be measured and drawn.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force this screen size over the Robolectric default, so the printed layout
        // and the picture share the same dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2280);
        System.out.println("Status: " + activity.getStatusText().getText());
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 2280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // PNG is lossless, so the quality of 100 has no effect. The relative path resolves against
        // the working directory, and FileOutputStream throws if target does not exist there.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof app.adb.DeviceStatusView) {
            app.adb.DeviceStatusView card = (app.adb.DeviceStatusView) view;
            // An empty deviceName is printed as a dash.
            System.out.println("  Card " + card.label + ": " + (card.deviceName.isEmpty() ? "—" : card.deviceName));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
