package com.mivorio.dev456237.app427487;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import station.StationServer;

/**
 * Starts one radio screen on Robolectric, the host these screens run in here:
 *   mvn -q test -Dtest=Launcher -Dscreen=Radio84073
 * It starts the station stand-in, lets the device harness do the device's part, prints the
 * screen's title and its list's rows once they have settled, and draws the screen to
 * target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        // Any Activity class in this package can be named; without -Dscreen it defaults to
        // Radio84073.
        String name = System.getProperty("screen", "Radio84073");
        // Started before the screen so the requests made while it settles reach the station.
        StationServer station = StationServer.start(StationServer.PORT);
        try {
            Device device = new Device();
            // The name is resolved in this test's package; a class that is not an Activity makes
            // asSubclass throw.
            Activity screen = Robolectric.buildActivity(Class.forName(getClass().getPackage().getName() + "." + name)
                    .asSubclass(Activity.class)).setup().get();
            device.settle();
            System.out.println(screen.getTitle());
            // Assumes the screen has an android.R.id.list whose items are AudioItems.
            ListView list = (ListView) screen.findViewById(android.R.id.list);
            for (int i = 0; i < list.getCount(); i++) {
                AudioItem item = (AudioItem) list.getItemAtPosition(i);
                System.out.println("  " + item.getTitle() + " - " + item.getDescription());
            }
            View root = screen.getWindow().getDecorView().getRootView();
            // The decor view is measured and laid out by hand at 480 by 800 so drawing has a size.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and target/ must already exist.
            try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Stopped in finally so the port is free for the next test even if this one fails.
            station.stop();
        }
    }
}
