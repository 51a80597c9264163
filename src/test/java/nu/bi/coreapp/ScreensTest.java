/*
 * Launches the app against documents written into the served folder and walks its screens. These
 * include content pages with timed and pull refresh, a filtered list, tabs and cards, the
 * developer settings dialog and its actions, and the welcome pages of a first run. start() writes
 * an app document whose default drawer item opens one page and launches without the welcome flow.
 * settings() builds on start() to open the settings dialog from the options menu. Tests that
 * change a page rewrite its file first, then wait for the new text, so each reload is observed
 * only through what appears on screen.
 */
package nu.bi.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import java.util.function.Supplier;

import nu.bi.binuapp.MainActivity;
import nu.bi.binuproxy.BinuProxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.Servers;

/** The screens, from MainActivity's start against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppRun {
    /** Starts the app, its app document opening page (under pages/) first. */
    void start(String page) throws Exception {
        // default="true" makes this drawer item the opening page. false is passed where the
        // welcome tests pass true.
        write("app.xml", "<app title=\"Screens\"><drawer><menuitem clickurl=\"pages/" + page + "\" default=\"true\">Start</menuitem></drawer></app>");
        launch(false);
    }

    @Test
    public void contentPageShowsTitleRefreshesOnTimeAndOpensClickedImage() throws Exception {
        write("pages/next.xml", "<doc title=\"Next\"><button>Next page</button></doc>");
        // refresh="1" asks for a reload after one second. The image's file does not exist, but its
        // clickurl, relative to the page's folder, still works.
        write("pages/page.xml", "<doc title=\"Timed\" refresh=\"1\"><img src=\"none.png\" clickurl=\"next.xml\"/><button>Old</button></doc>");
        start("page.xml");
        shown("Old");
        assertEquals("Timed", activity.getTitle().toString());
        write("pages/page.xml", "<doc title=\"Timed\" refresh=\"1\"><img src=\"none.png\" clickurl=\"next.xml\"/><button>New</button></doc>");
        // Advancing the main looper's clock by one second fires the timed refresh, which reads the
        // file rewritten just above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shown("New");
        ViewGroup content = activity.findViewById(R.id.content_linear);
        // The image is the content column's first child, so this tap follows its clickurl.
        tap(content.getChildAt(0));
        shown("Next page");
    }

    @Test
    public void pullToRefreshLoadsThePageAgain() throws Exception {
        write("pages/pull.xml", "<doc title=\"Pull\"><button>Before</button></doc>");
        start("pull.xml");
        shown("Before");
        // The file is rewritten before the pull, so only a real reload can show "After".
        write("pages/pull.xml", "<doc title=\"Pull\"><button>After</button></doc>");
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh_widget);
        pull(shown("Before"));
        shown("After");
        // Once the reload has finished, the spinner must be stopped.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void listFilterNarrowsRowsAndRowOpensItsTabs() throws Exception {
        write("pages/a.xml", "<doc title=\"A\"><button>Page A</button></doc>");
        // The filter offers "#ALL" and tag "a". The two rows carry tags "a" and "b".
        write("pages/list.xml", "<doc title=\"List\"><list id=\"l1\"><filter id=\"f\" prompt=\"Show\"><option value=\"#ALL\">All</option>"
                + "<option value=\"a\">Only A</option></filter><item href=\"a.xml\" tags=\"a\">Row A</item><item href=\"b.xml\" tags=\"b\">Row B</item></list></doc>");
        start("list.xml");
        RecyclerView list = await(() -> activity.findViewById(R.id.recyclerview_fragment));
        // Two rows give three adapter items, and filtering to tag "a" drops the count to two.
        // Position 1 is therefore row A after filtering.
        await(() -> list.getAdapter().getItemCount() == 3);
        Spinner spinner = shown("Show").getRootView().findViewById(R.id.filter_spinner);
        spinner.setSelection(1);
        await(() -> list.getAdapter().getItemCount() == 2);
        // The chosen option's index, 1, is saved under "filter." plus the filter's id.
        assertEquals(1, activity.getSharedPreferences("MainActivity", 0).getInt("filter.f", 0));
        tap(await(() -> list.findViewHolderForAdapterPosition(1)).itemView);
        shown("Page A");
        TabLayout tabs = activity.findViewById(R.id.tab_content);
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void tabsAndCardsShowTheirPages() throws Exception {
        write("pages/tabs.xml", "<doc title=\"Tabs\"><tabs><menuitem clickurl=\"one.xml\">One</menuitem><menuitem clickurl=\"two.xml\">Two</menuitem></tabs></doc>");
        write("pages/one.xml", "<doc title=\"One\"><cards><item href=\"three.xml\">Card</item><item href=\"two.xml\">Card 2</item></cards></doc>");
        write("pages/three.xml", "<doc title=\"Three\"><button>Third</button></doc>");
        write("pages/two.xml", "<doc title=\"Two\"><button>Second</button></doc>");
        start("tabs.xml");
        shown("Second");
        TabLayout tabs = activity.findViewById(R.id.tab_content);
        assertEquals("One", tabs.getTabAt(0).getText().toString());
        assertEquals("Two", tabs.getTabAt(1).getText().toString());
        RecyclerView cards = activity.findViewById(R.id.recyclerview_fragment);
        // The first tab's page holds two cards.
        assertEquals(2, cards.getAdapter().getItemCount());
        tap(tabs.getTabAt(1).view);
        // Each tab tap must move the pager to that tab's index.
        await(() -> ((ViewPager) activity.findViewById(R.id.viewpager_content)).getCurrentItem() == 1);
        tap(tabs.getTabAt(0).view);
        await(() -> ((ViewPager) activity.findViewById(R.id.viewpager_content)).getCurrentItem() == 0);
        // Card 0 links to three.xml, so its page text "Third" must appear.
        tap(await(() -> cards.findViewHolderForAdapterPosition(0)).itemView);
        shown("Third");
    }

    /** Opens the developer settings from the options menu. */
    Dialog settings() throws Exception {
        write("pages/home.xml", "<doc title=\"Home\"><button>Home</button></doc>");
        start("home.xml");
        shown("Home");
        // The options menu item is chosen by its MenuAction id, and the dialog it opens is the
        // latest one shown.
        shadowOf(activity).clickMenuItem(MenuAction.CONFIG.getId());
        return await(ShadowDialog::getLatestDialog);
    }

    @Test
    public void developerSettingsShowBuildConfigAndSetStartUrl() throws Exception {
        Dialog dialog = settings();
        tap(dialog.findViewById(R.id.sc_build));
        // Polls until a dialog other than the settings one is the latest; returning null keeps the
        // wait going.
        AlertDialog build = (AlertDialog) await(() -> ShadowDialog.getLatestDialog() != dialog ? ShadowDialog.getLatestDialog() : null);
        assertTrue(((TextView) build.findViewById(android.R.id.message)).getText().toString().contains("wsb.wrap.client"));
        build.dismiss();
        ((TextView) dialog.findViewById(R.id.sc_starturl)).setText("http://apps.example/other.xml");
        tap(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://apps.example/other.xml", activity.getSharedPreferences("MainActivity", 0).getString(Constants.PREF_KEY_STARTURL, null));
    }

    @Test
    public void developerSettingsSendLogSharesTheLogFile() throws Exception {
        // Storage permissions are granted so the log can be written out.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // Downloads inside the external storage, as on a device
        File external = Environment.getExternalStorageDirectory();
        new File(external, Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // Public directory lookups resolve under the external storage root, where the Downloads
        // folder was just created.
        ShadowEnvironment.setExternalStoragePublicDirectory(external.toPath());
        tap(settings().findViewById(R.id.sc_sendLog));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the send intent. Its stream is a content URI from the app's provider,
        // not a file path.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://wsb.wrap.client.nu.bi.provider/"));
    }

    @Test
    public void developerSettingsClearCache() throws Exception {
        tap(settings().findViewById(R.id.sc_clearCache));
        assertEquals("cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void welcomePagesStepToTheApp() throws Exception {
        // Two welcome pages. The first page's image links to the home page.
        write("welcome.xml", "<doc title=\"Welcome\"><tabs><menuitem clickurl=\"w1.xml\">W1</menuitem><menuitem clickurl=\"w2.xml\">W2</menuitem></tabs></doc>");
        write("w1.xml", "<doc><img src=\"none.png\" clickurl=\"pages/home.xml\"/></doc>");
        write("w2.xml", "<doc><img src=\"none.png\"/></doc>");
        write("pages/home.xml", "<doc title=\"Home\"><button>Home</button></doc>");
        write("app.xml", "<app title=\"Screens\"><drawer><menuitem clickurl=\"pages/home.xml\" default=\"true\">Start</menuitem></drawer></app>");
        launch(true);
        // The welcome button reads NEXT, and on the last page it turns into FINISH, which the next
        // await waits for.
        TextView next = (TextView) shown("NEXT");
        ViewPager pager = activity.findViewById(R.id.welcome_viewpager);
        tap(next);
        assertEquals(1, pager.getCurrentItem());
        await(() -> "FINISH".contentEquals(next.getText()));
        tap(next);
        // Finishing removes the welcome pager. The first-run flag is then stored as false, and the
        // read defaults to true so a missing flag fails.
        await(() -> activity.findViewById(R.id.welcome_viewpager) == null);
        shown("Home");
        assertFalse(activity.getSharedPreferences("MainActivity", 0).getBoolean(Constants.PREF_KEY_FIRST_RUN, true));
    }

    @Test
    public void pullReloadsTheWelcomePageOnScreenAndSkipOpensTheApp() throws Exception {
        // Three welcome pages, kept under w/.
        write("welcome.xml", "<doc title=\"Welcome\"><tabs><menuitem clickurl=\"w/w1.xml\">W1</menuitem>"
                + "<menuitem clickurl=\"w/w2.xml\">W2</menuitem><menuitem clickurl=\"w/w3.xml\">W3</menuitem></tabs></doc>");
        for (int i = 1; i <= 3; i++) write("w/w" + i + ".xml", "<doc><md>Old " + i + "</md></doc>");
        write("pages/home.xml", "<doc title=\"Home\"><button>Home</button></doc>");
        write("app.xml", "<app title=\"Screens\"><drawer><menuitem clickurl=\"pages/home.xml\" default=\"true\">Start</menuitem></drawer></app>");
        launch(true);
        shown("Old 2");
        write("w/w1.xml", "<doc><md>New 1</md></doc>");
        // A pull on page 1 must reload that page, which now has new content.
        pull(shown("Old 1"));
        shown("New 1");
        tap(shown("NEXT"));
        // After NEXT, one second lets the slide run. The two computeScroll calls complete it, so
        // page 2 is current before the next pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View pager = activity.findViewById(R.id.welcome_viewpager);
        pager.computeScroll(); // the frames that end the pager's slide
        pager.computeScroll();
        // w2 is rewritten only after moving, so "New 2" can come only from a reload of the page
        // now on screen.
        write("w/w2.xml", "<doc><md>New 2</md></doc>");
        pull(shown("Old 2"));
        shown("New 2");
        // SKIP leaves the welcome pages directly for the app's opening page.
        tap(shown("SKIP"));
        shown("Home");
    }
}
