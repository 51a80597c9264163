package nu.bi.coreapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: the start command of the README. Starts the stand-ins with the folder -Dcontent
 * names (default stubs/sample), starts MainActivity as a user does, prints its first screen and
 * writes target/screenshot.png. Surefire's default includes leave this class out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start extends AppRun {
    static File content = new File(System.getProperty("content", "stubs/sample")).getAbsoluteFile();

    /** Stands for AppRun's: the stand-ins serve the content folder. */
    @BeforeClass
    public static void startServers() throws Exception {
        startServers(content);
    }

    @Test
    public void start() throws Exception {
        System.out.println("content: " + content + "\nstand-ins' log: " + servers.proxy.log);
        // a new user sees the welcome pages first, when the folder has them
        launch(new File(content, "welcome.xml").isFile());
        try {
            await(() -> activity.findViewById(R.id.splash_content) == null
                    && (filled(R.id.content_fragment) || filled(R.id.welcome_viewpager) || filled(R.id.markdown_main)));
        } catch (AssertionError e) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            throw new AssertionError("no page came; the app's toast: " + ShadowToast.getTextOfLatestToast()
                    + "; its dialog: " + (dialog == null ? null : texts(shown(dialog.getWindow().getDecorView(), new ArrayList<>()))));
        }
        // images, list rows and tab pages come after the page: let time pass till what shows stays the same
        List<Object> shown = new ArrayList<>();
        for (int same = 0; same < 50; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            List<Object> now = shown(activity.contentView, new ArrayList<>());
            same = now.equals(shown) ? same + 1 : 0;
            shown = now;
        }
        System.out.println("title: " + activity.getTitle() + (!activity.toolbar.isShown() ? " (toolbar hidden)"
                        : activity.findViewById(R.id.toolbar_image).isShown() ? " (the toolbar shows the logo instead)" : "")
                + "\ndrawer: " + titles(activity.navigationView.getMenu())
                + "\noptions menu: " + titles(activity.toolbar.getMenu())
                + "\npage:\n" + texts(shown));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    boolean filled(int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).length() > 0
                : view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0;
    }

    /** The texts (markdown included) and pictures of the views on screen under view. */
    static List<Object> shown(View view, List<Object> found) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return found;
        if (view instanceof TextView && ((TextView) view).length() > 0) found.add(((TextView) view).getText().toString());
        if (view instanceof ImageView) found.add(((ImageView) view).getDrawable());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    static String texts(List<Object> shown) {
        return shown.stream().filter(String.class::isInstance).map(String.class::cast).collect(Collectors.joining("\n"));
    }

    static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(String.valueOf(menu.getItem(i).getTitle()));
        return titles;
    }
}
