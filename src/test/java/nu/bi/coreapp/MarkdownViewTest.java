package nu.bi.coreapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import nu.bi.coreapp.styles.ExternalURLSpan;
import nu.bi.coreapp.styles.HorizontalLineSpan;
import nu.bi.coreapp.styles.InternalURLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job A19: markdown on a content page, from MainActivity's start against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MarkdownViewTest extends AppRun {
    static MarkdownView markdown(View root) {
        if (root instanceof MarkdownView && ((MarkdownView) root).getText().length() > 0) return (MarkdownView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            MarkdownView found = markdown(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The innermost span of a kind over the first place the piece of text stands. */
    static <T> T span(Spanned text, String piece, Class<T> kind) {
        int at = text.toString().indexOf(piece);
        T[] spans = text.getSpans(at, at + piece.length(), kind);
        return spans[spans.length - 1];
    }

    @Test
    public void contentPageRendersMarkdownAndItsLinkOpensThePage() throws Exception {
        Files.copy(new File("stubs/sample/img/logo.png").toPath(), new File(folder, "logo.png").toPath());
        write("pages/next.xml", "<doc title=\"Next\"><button>Next page</button></doc>");
        write("pages/md.xml", "<doc title=\"Md\"><md># Head\n\n*em* **strong** ~~gone~~ [next](pages/next.xml) [out](http://other.example/)\n\n"
                + "1. one\n   - sub\n2. two\n\n- dot\n\n- dash\n\n![pic](logo.png)\n\n---\n\nend &lt;me@mail.example&gt;</md></doc>");
        write("app.xml", "<app title=\"Md\"><drawer><menuitem clickurl=\"pages/md.xml\" default=\"true\">Start</menuitem></drawer></app>");
        launch(false);
        MarkdownView view = await(() -> markdown(activity.getWindow().getDecorView()));
        Spanned text = (Spanned) view.getText();
        assertEquals("Head\n\nem strong gone next\n out\n\n 1.  one\n •  sub\n 2.  two\n •  dot\n •  dash\n\uFFFC\n-\n\nend me@mail.example", text.toString());
        assertEquals(26, span(text, "Head", AbsoluteSizeSpan.class).getSize());
        assertEquals(Typeface.BOLD, span(text, "Head", StyleSpan.class).getStyle());
        assertEquals(Typeface.ITALIC, span(text, "em", StyleSpan.class).getStyle());
        assertEquals(Typeface.BOLD, span(text, "strong", StyleSpan.class).getStyle());
        span(text, "gone", StrikethroughSpan.class);
        assertEquals("http://apps.example/pages/next.xml", span(text, "next", InternalURLSpan.class).url);
        assertEquals("http://other.example/", span(text, "out", ExternalURLSpan.class).url);
        span(text, "-", HorizontalLineSpan.class);
        assertEquals("mailto:me@mail.example", span(text, "me@", URLSpan.class).getURL());
        // the placeholder gives way to the image that the optimizer serves
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return span((Spanned) view.getText(), "\uFFFC", ImageSpan.class).getDrawable() instanceof BitmapDrawable;
        });
        span(text, "next", InternalURLSpan.class).onClick(view);
        shown("Next page");
    }
}
