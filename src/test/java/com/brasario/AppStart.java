/*
 * Launches MainActivity under Robolectric with native graphics, waits until a shown RecyclerView
 * inside the fragment container has items, then draws the whole window into a bitmap saved as a
 * PNG and prints every visible non-empty text. hasFilledList decides when the screen is ready to
 * capture, and collectTexts reads the texts once the screen is drawn. Both walk the view tree
 * depth first. The @After hook passes teardown to AppHost.endActivities.
 */
package com.brasario;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasario.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start (README): launches the app against the stand-in servers, writes target/screen.png and
 * prints the texts on the first screen. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void end() {
        AppHost.endActivities();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.launchMain(MainActivity.class);
        View root = activity.getWindow().getDecorView();
        // The first tab's list loads from the stand-in servers after launch.
        View content = activity.findViewById(R.id.fragment_container);
        // The search starts at the fragment container, not the decor view, so a list elsewhere in
        // the window does not count as loaded.
        AppHost.waitFor("the first list", 30000, () -> hasFilledList(content));
        // Lets the frames that lay the list out pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha. The class's NATIVE graphics mode is what makes draw produce real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path comes from the screen system property, for example -Dscreen=out.png, and falls
        // back to target/screen.png. Try-with-resources closes the stream even if compress throws.
        try (OutputStream out = new FileOutputStream(System.getProperty("screen", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen texts:" + texts);
    }

    /**
     * Returns true as soon as any RecyclerView in the subtree is shown and has an adapter with at
     * least one item. A null or empty adapter makes that branch false, and the children of a
     * RecyclerView are not searched.
     */
    private static boolean hasFilledList(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return view.isShown() && adapter != null && adapter.getItemCount() > 0;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasFilledList(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not shown is skipped together with its subtree. Each text is appended on
        // its own indented line, in tree order.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
