/*
 * Robolectric tests, at xhdpi where one dp is two pixels, of the styles Stylesheet hands out by
 * kind and name. They cover the default sheet's list, card, tab and webview styles, inline sheets
 * read by parseStyleSheet that add or override styles, the external-link span and its confirm
 * dialog, and styles applied with no sheet loaded. setUp builds the Constants config from a
 * BinuActivity, then builds a separate set-up AppCompatActivity that the styled views, dialogs and
 * started intents belong to, and initialises Stylesheet from it. Stylesheet and Util hold static
 * state, so each test starts again from init, and the link test resets the flag it changes.
 */
package nu.bi.coreapp.styles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import nu.bi.binumarkdown.MarkdownElement;
import nu.bi.coreapp.AppRun;
import nu.bi.coreapp.BinuActivity;
import nu.bi.coreapp.Constants;
import nu.bi.coreapp.MarkdownView;
import nu.bi.coreapp.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// Density 2, so every dp value of a style shows doubled in pixels.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class StylesTest {
    AppCompatActivity activity;

    @Before
    public void setUp() {
        Constants.mConfig = new Constants.Config(Robolectric.buildActivity(BinuActivity.class).get());
        // setup() takes the activity through its lifecycle, so it can show dialogs and record the
        // activities it starts.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Stylesheet.init(activity);
    }

    @Test
    public void defaultStylesheetStylesListsCardsTabsAndWebviews() {
        ListStyle list = (ListStyle) Stylesheet.getStyle("list", "default", null);
        RecyclerView recycler = new RecyclerView(activity);
        // On the RecyclerView, the default list style sets a white background and adds one item
        // decoration.
        list.apply(recycler);
        assertEquals(Color.WHITE, ((ColorDrawable) recycler.getBackground()).getColor());
        assertEquals(1, recycler.getItemDecorationCount());
        LinearLayout row = new LinearLayout(activity);
        row.setLayoutParams(new ViewGroup.LayoutParams(-1, 5));
        // On a row, it sets 8 dp padding, which is 16 px, and changes the fixed height of 5 to
        // wrap content (-2).
        list.apply(row);
        assertEquals("16 -2", row.getPaddingLeft() + " " + row.getLayoutParams().height);

        CardStyle cards = (CardStyle) Stylesheet.getStyle("cards", "default", null);
        GridLayoutManager grid = new GridLayoutManager(activity, 1);
        // Cards set a grid of 2 spans, and each card gets a 4 dp, or 8 px, top margin.
        cards.apply(grid);
        CardView card = new CardView(activity);
        cards.apply(card);
        assertEquals("2 8", grid.getSpanCount() + " " + ((LinearLayout.LayoutParams) card.getLayoutParams()).topMargin);

        TabLayout tabs = new TabLayout(activity);
        tabs.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        tabs.addTab(tabs.newTab().setText("A"));
        ((TabStyle) Stylesheet.getStyle("tabs", "default", null)).apply(tabs);
        // A tab height of 48 dp shows as 96 px.
        assertEquals(96, tabs.getLayoutParams().height);

        WebView web = new WebView(activity);
        ((WebviewStyle) Stylesheet.getStyle("webview", "default", null)).apply(web);
        // JavaScript is on by default, and an unknown kind yields null instead of a fallback
        // style.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNull(Stylesheet.getStyle("nokind", "default", null));
    }

    @Test
    public void inlineStyleOverridesTheDefaultsByName() {
        // 'md.note h1' addresses the h1 span of style 'md note'. The rules set text colour and max
        // lines on the view, size and strike-through on level-1 headers, and turn JavaScript off
        // for webview style 'nojs'.
        Stylesheet.parseStyleSheet("md note { color: #00FF00; max-lines: 3 } md.note h1 { font-size: 30; font-style: strike-through } webview nojs { disable-js: 1 }");
        MarkdownStyle note = (MarkdownStyle) Stylesheet.getStyle("md", "note", null);
        // A null or a 'default' third argument returns the same object.
        assertSame(note, Stylesheet.getStyle("md", "note", "default"));
        MarkdownView view = new MarkdownView(activity);
        note.apply(view);
        assertEquals(Color.GREEN, view.getCurrentTextColor());
        // The rule sets no padding, so the 8 dp default shows as 16 px.
        assertEquals("3 16", view.getMaxLines() + " " + view.getPaddingTop());

        MarkdownElement header = new MarkdownElement("H", MarkdownElement.Type.getCode(MarkdownElement.Type.HEADER));
        header.addAttr("level", "1");
        SpannableStringBuilder text = new SpannableStringBuilder("H");
        // A level-1 header gets the h1 rule's size-30 span and a strike-through span.
        note.apply(text, header, null, "http://apps.example/");
        assertEquals(30, text.getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(1, text.getSpans(0, 1, android.text.style.StrikethroughSpan.class).length);
        // h2 is not named in the rule and keeps the default size 22.
        assertEquals(22, ((TagSpanStyle) note.spanStyles.get("h2")).textSize);

        WebView web = new WebView(activity);
        ((WebviewStyle) Stylesheet.getStyle("webview", "nojs", null)).apply(web);
        assertFalse(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void externalLinkAsksBeforeOpeningUntilTicked() {
        MarkdownElement link = new MarkdownElement("x", MarkdownElement.Type.getCode(MarkdownElement.Type.LINK));
        link.addAttr("link", "http://other.example/x");
        SpannableStringBuilder text = new SpannableStringBuilder("x");
        ((MarkdownStyle) Stylesheet.getStyle("md", "default", null)).apply(text, link, null, "http://apps.example/");
        ExternalURLSpan span = text.getSpans(0, 1, ExternalURLSpan.class)[0];
        MarkdownView view = new MarkdownView(activity);

        // The first click shows a confirm dialog. With the checkbox ticked and the positive button
        // pressed, the URL opens once the main looper runs.
        span.onClick(view);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Util.checkBox.setChecked(true);
        AppRun.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://other.example/x", shadowOf(activity).getNextStartedActivity().getDataString());

        // The second click starts an ACTION_VIEW intent at once, and the latest dialog is still
        // the first one, so no new dialog appears.
        span.onClick(view);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://other.example/x", opened.getAction() + " " + opened.getDataString());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // This static flag is set back to true so that later tests see the confirm dialog again.
        Util.showPaidAlertDialog = true;
    }

    @Test
    public void cardPaddingAndBackgroundKeepTheRoundedCard() {
        // Padding 6 dp becomes 12 px of content padding on every side. The colour becomes the
        // card's background colour, not a plain ColorDrawable, so the rounded card shape stays.
        Stylesheet.parseStyleSheet("cards pad { padding: 6; background-color: #00FF00 }");
        CardView card = new CardView(activity);
        ((CardStyle) Stylesheet.getStyle("cards", "pad", null)).apply(card);
        assertEquals("12 12", card.getContentPaddingLeft() + " " + card.getContentPaddingBottom());
        assertEquals(Color.GREEN, card.getCardBackgroundColor().getDefaultColor());
        assertFalse(card.getBackground() instanceof ColorDrawable);
    }

    @Test
    public void stylesWithoutASheetApplyTheirDefaults() {
        // With no root sheet, each style falls back to its own defaults: 8 dp, or 16 px, content
        // padding for cards and row padding for lists.
        Stylesheet.root = null;
        CardView card = new CardView(activity);
        new CardStyle("x").apply(card);
        assertEquals(16, card.getContentPaddingTop());
        LinearLayout row = new LinearLayout(activity);
        row.setLayoutParams(new ViewGroup.LayoutParams(-1, 5));
        new ListStyle("x").apply(row);
        assertEquals(16, row.getPaddingTop());

        MarkdownStyle md = new MarkdownStyle("x");
        SpannableStringBuilder text = new SpannableStringBuilder("p");
        md.apply(text, new MarkdownElement("p", MarkdownElement.Type.getCode(MarkdownElement.Type.PARAGRAPH)), null, "http://apps.example/");
        // A paragraph gets no colour span by default, while a code span is coloured black.
        assertEquals(0, text.getSpans(0, 1, ForegroundColorSpan.class).length);
        text = new SpannableStringBuilder("c");
        md.apply(text, new MarkdownElement("c", MarkdownElement.Type.getCode(MarkdownElement.Type.CODE_SPAN)), null, "http://apps.example/");
        assertEquals(Color.BLACK, text.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }
}
