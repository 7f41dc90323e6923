/*
 * Launches the main screen against the stub server and waits until the grid has laid out cells,
 * then waits three more seconds. It draws the whole window into a PNG under target and prints the
 * tab titles, the first tab's item count, each visible cell's view count and the counter state. It
 * asserts nothing beyond what waitFor checks, so it passes once the grid fills; the printed lines
 * are for a person to read.
 */
package com.elrelin;

import static com.elrelin.TestSupport.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on its host here (`mvn -B -q test -Dtest=Start`): the stub server, MainActivity
 * launched under Robolectric, a screenshot in target/start.png and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // Must run before the activity is created, so that commonVariables already holds the stub
        // server's authority when the activity starts.
        TestSupport.server();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView grid = activity.findViewById(R.id.scroll);
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        // A fixed three-second wait rather than a real condition: waitFor keeps idling the main
        // looper every 10 ms until the clock passes end, so work posted in that time gets to run
        // and draw.
        long end = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > end); // lets the images arrive

        View screen = activity.getWindow().getDecorView();
        // At xhdpi (density 2) the 360x640 dp screen from the qualifiers is 720x1280 pixels; the
        // NATIVE graphics mode is what lets draw put real pixels into the bitmap.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Commas go only between titles, never before the first.
            titles.append(i == 0 ? "" : ", ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Tabs: " + titles);
        System.out.println("First tab holds " + grid.getAdapter().getItemCount() + " wallpapers; view counts of the cells on screen:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Assumes every visible child holds a TextView with id tv_count.
            System.out.println("  cell " + i + ": " + ((TextView) grid.getChildAt(i).findViewById(R.id.tv_count)).getText() + " views");
        }
        TextView counter = activity.findViewById(R.id.tv_count_items);
        // The counter's text is printed only while it is visible; otherwise a placeholder is
        // printed.
        System.out.println("Counter: " + (counter.getVisibility() == View.VISIBLE ? counter.getText() : "(hidden until the grid scrolls)"));
        System.out.println("Screenshot: target/start.png");
    }
}
