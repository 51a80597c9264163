/*
 * Drives the app from launch to a page whose content is markdown, then checks the rendered result:
 * its plain string, the style, size, link, rule and image spans over each piece, and what clicks
 * and taps on the links do. markdown() finds the rendered view in the window's tree. span() picks
 * a span over a piece of the text. tapText() turns a piece's place in the text layout into view
 * coordinates for a tap. Each test writes its page and app documents, launches, and waits for a
 * non-empty view before reading it.
 */
package nu.bi.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import nu.bi.coreapp.styles.ExternalURLSpan;
import nu.bi.coreapp.styles.HorizontalLineSpan;
import nu.bi.coreapp.styles.InternalURLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Markdown on a content page, from MainActivity's start against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so a tap finds its link
public class MarkdownViewTest extends AppRun {
    /**
     * Depth-first search for the first MarkdownView that already holds text. An empty one is
     * passed over, so a wait built on this keeps polling until content has been rendered. Null
     * means none was found yet.
     */
    static MarkdownView markdown(View root) {
        if (root instanceof MarkdownView && ((MarkdownView) root).getText().length() > 0) return (MarkdownView) root;
        // For a view that is not a ViewGroup the condition fails at once, so leaves never enter
        // the loop.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            MarkdownView found = markdown(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The innermost span of a kind over the first place the piece of text stands. */
    static <T> T span(Spanned text, String piece, Class<T> kind) {
        // indexOf finds only the first occurrence, so each piece the tests look up must first
        // appear where the intended span is.
        int at = text.toString().indexOf(piece);
        T[] spans = text.getSpans(at, at + piece.length(), kind);
        // The last element is taken as the innermost span. When no span of the kind covers the
        // piece, indexing the empty array throws, so a bare call with its result ignored works as
        // an assertion that the span exists.
        return spans[spans.length - 1];
    }

    @Test
    public void contentPageRendersMarkdownAndItsLinkOpensThePage() throws Exception {
        // A real image file is copied in so the markdown's image reference can later load as a
        // bitmap.
        Files.copy(new File("stubs/sample/img/logo.png").toPath(), new File(folder, "logo.png").toPath());
        write("pages/next.xml", "<doc title=\"Next\"><button>Next page</button></doc>");
        // The escaped angle brackets reach the markdown as literal brackets around the mail
        // address, which the rendered text below shows as a link without the brackets.
        write("pages/md.xml", "<doc title=\"Md\"><md># Head\n\n*em* **strong** ~~gone~~ [next](pages/next.xml) [out](http://other.example/)\n\n"
                + "1. one\n   - sub\n2. two\n\n- dot\n\n- dash\n\n![pic](logo.png)\n\n---\n\nend &lt;me@mail.example&gt;</md></doc>");
        write("app.xml", "<app title=\"Md\"><drawer><menuitem clickurl=\"pages/md.xml\" default=\"true\">Start</menuitem></drawer></app>");
        launch(false);
        MarkdownView view = await(() -> markdown(activity.getWindow().getDecorView()));
        Spanned text = (Spanned) view.getText();
        // The markup characters are gone. Ordered items get a " 1.  " style prefix and bullets get
        // " •  ". The image stands as the object replacement character U+FFFC, and the rule stands
        // as a single "-".
        assertEquals("Head\n\nem strong gone next\n out\n\n 1.  one\n •  sub\n 2.  two\n •  dot\n •  dash\n\uFFFC\n-\n\nend me@mail.example", text.toString());
        assertEquals(26, span(text, "Head", AbsoluteSizeSpan.class).getSize());
        assertEquals(Typeface.BOLD, span(text, "Head", StyleSpan.class).getStyle());
        assertEquals(Typeface.ITALIC, span(text, "em", StyleSpan.class).getStyle());
        assertEquals(Typeface.BOLD, span(text, "strong", StyleSpan.class).getStyle());
        span(text, "gone", StrikethroughSpan.class);
        // The relative link is resolved against the app's base address before it is stored in the
        // internal link span.
        assertEquals("http://apps.example/pages/next.xml", span(text, "next", InternalURLSpan.class).url);
        assertEquals("http://other.example/", span(text, "out", ExternalURLSpan.class).url);
        // The first "-" in the text is the rule's own character, since no hyphen comes before it.
        span(text, "-", HorizontalLineSpan.class);
        // The bare mail address becomes a plain URLSpan with a mailto: URL.
        assertEquals("mailto:me@mail.example", span(text, "me@", URLSpan.class).getURL());
        // the placeholder gives way to the image that the optimizer serves
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Reads the view's current text rather than the one captured above, so a text object
            // replaced while the image loads is still seen.
            return span((Spanned) view.getText(), "\uFFFC", ImageSpan.class).getDrawable() instanceof BitmapDrawable;
        });
        // Calling onClick directly, with no touch, is enough to navigate to the linked page.
        span(text, "next", InternalURLSpan.class).onClick(view);
        shown("Next page");
    }

    /** A finger's tap on the piece of text where the view shows it. */
    static void tapText(TextView view, String piece) {
        // The +1 aims past the piece's first character edge, so the tap lands inside the piece
        // rather than on its boundary with the text before it.
        int at = view.getText().toString().indexOf(piece) + 1;
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(at);
        // Layout coordinates become view coordinates by adding the total padding. The y value is
        // the line's vertical middle; for example, a line from 0 to 40 with top padding 8 gives 8
        // + 20 = 28.
        tap(view, view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(at), view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
    }

    @Test
    public void linksAnswerATapOnContentAndMarkdownOnlyPages() throws Exception {
        write("pages/next.xml", "<doc title=\"Next\"><button>Next page</button></doc>");
        // The same markdown serves as a content page's body in the first pass and as the app
        // document's own content in the second.
        String md = "<md>Go [inside](pages/next.xml) or [outside](http://far.example/x)\n\nmail me@mail.example</md>";
        write("pages/links.xml", "<doc title=\"Links\">" + md + "</doc>");
        String page = "<drawer><menuitem clickurl=\"pages/links.xml\" default=\"true\">Links</menuitem></drawer>";
        // Each pass rewrites app.xml and relaunches, so the same three taps are checked in both
        // setups.
        for (String app : new String[] {page, md}) { // a content page, a markdown-only app page
            write("app.xml", "<app title=\"Links\">" + app + "</app>");
            launch(false);
            MarkdownView view = await(() -> markdown(activity.getWindow().getDecorView()));
            tapText(view, "outside");
            // An external link asks for confirmation first. Only after the positive button does a
            // view intent with the link's URL start.
            AlertDialog alert = (AlertDialog) await(ShadowDialog::getLatestDialog);
            assertTrue(alert.isShowing());
            tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals("http://far.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
            // The mail link starts its intent directly, with no dialog.
            tapText(view, "me@");
            assertEquals("mailto:me@mail.example", shadowOf(activity).getNextStartedActivity().getDataString());
            // The internal link is tapped last because it navigates away from the view.
            tapText(view, "inside");
            shown("Next page");
        }
    }

    @Test
    public void imageAfterOneThatFailsStillLoads() throws Exception {
        Files.copy(new File("stubs/sample/img/logo.png").toPath(), new File(folder, "two.png").toPath());
        // The first image names a file that does not exist, and the second names the copied file.
        write("pages/imgs.xml", "<doc title=\"Imgs\"><md>![one](missing.png)\n\n![two](two.png)</md></doc>");
        write("app.xml", "<app title=\"Imgs\"><drawer><menuitem clickurl=\"pages/imgs.xml\" default=\"true\">Start</menuitem></drawer></app>");
        launch(false);
        MarkdownView view = await(() -> markdown(activity.getWindow().getDecorView()));
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Spanned text = (Spanned) view.getText();
            // lastIndexOf picks the second image's placeholder. [0] throws if no image span covers
            // it, so the wait fails rather than passing.
            int at = text.toString().lastIndexOf('\uFFFC');
            return text.getSpans(at, at + 1, ImageSpan.class)[0].getDrawable() instanceof BitmapDrawable;
        });
    }
}
