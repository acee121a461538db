package stubserver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennonor.reddit.MyActivity;
import com.fennonor.reddit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, and no more: starts the stub server, points the app at it, starts the app's
 * MyActivity under Robolectric (with a deep link from -Ddeeplink=/r/NAME when given), runs the
 * main looper until the first screen shows rows, prints the toolbar title and the rows and writes
 * target/start.png. Run: mvn -q test -Dtest=StartApp [-Ddeeplink=/r/pics]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test public void start() throws Exception {
        StubServer.get();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String link = System.getProperty("deeplink");
        if (link != null && !link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.reddit.com" + link));
        }
        MyActivity activity = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
        RecyclerView list = null;
        for (int i = 0; i < 200 && (list == null || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            list = (RecyclerView) activity.findViewById(R.id.content_frame).findViewById(android.R.id.list);
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Title: " + texts(activity.mToolbar, new StringBuilder()));
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            System.out.println("Row " + i + ": " + texts(list.getChildAt(i), new StringBuilder()));
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
    }

    /** Every visible text in the view, joined with " | ". */
    private static StringBuilder texts(View view, StringBuilder builder) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0) {
            builder.append(builder.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), builder);
        }
        return builder;
    }
}
