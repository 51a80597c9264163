/*
 * Drives the app through Robolectric from launch to user actions: each test writes its app.xml,
 * and usually the page files, into the served folder, launches an activity, waits with shown or
 * await until content renders, then acts through taps, drags, menu actions or back presses and
 * checks views, intents, toasts, dialogs, shared preferences or the proxy's log. Host is a
 * BinuActivity subclass whose static attributes bundle is applied before creation, which the
 * embedded tests use. Host.attributes is static, so each host test assigns it before launching.
 */
package nu.bi.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

import nu.bi.binuapp.BuildConfig;
import nu.bi.coreapp.layoutnodes.DocNode;
import nu.bi.coreapp.layoutnodes.MarkdownNode;
import nu.bi.coreapp.treebuilder.TagNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Bottom navigation, drawer actions, bookmarks, back, the installed-apps upload and host apps, from the app's start against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppActionsTest extends AppRun {
    /** A host app's activity: it sets the attributes before onCreate. */
    public static class Host extends BinuActivity {
        /**
         * Static because Robolectric constructs the activity itself; a test assigns it before
         * launch and it stays set for any later Host launch.
         */
        static Bundle attributes;

        @Override
        public void onCreate(Bundle state) {
            // Applied before super.onCreate, so the base activity's setup already sees the host's
            // attributes.
            setAppAttributes(attributes);
            super.onCreate(state);
        }
    }

    static final String PAGES = "<menuitem clickurl=\"pages/a.xml\" default=\"true\">A</menuitem><menuitem clickurl=\"pages/b.xml\">B</menuitem>";

    /**
     * Page A holds a bookmark element whose title, "Saved A", is what the bookmarks list later
     * shows; the buttons' texts are what shown() waits for.
     */
    void pages() throws Exception {
        write("pages/a.xml", "<doc title=\"Page A\"><bookmark title=\"Saved A\"/><button>In A</button></doc>");
        write("pages/b.xml", "<doc title=\"Page B\"><button>In B</button></doc>");
    }

    /**
     * Drawer menuitems land in this menu, and performIdentifierAction runs them without opening
     * the drawer.
     */
    Menu drawer() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void bottomNavigationSwitchesPagesAndHidesOnScroll() throws Exception {
        pages();
        write("app.xml", "<app title=\"Bottom\"><bottom_nav bnid=\"default\">" + PAGES + "</bottom_nav></app>");
        launch(false);
        shown("In A");
        BottomNavigationView bottom = activity.findViewById(R.id.bottom_nav);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        tap(find(bottom, "B"));
        shown("In B");
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        // Starts 2 px from the left edge and moves 300 px right; with bottom navigation in place
        // this edge swipe must not bring out a drawer.
        drag(layout, 2, layout.getHeight() / 2f, 300, 0); // a swipe from the left edge opens no drawer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(layout.isDrawerVisible(GravityCompat.START));
        SwipeRefreshLayout scrolled = activity.findViewById(R.id.swiperefresh_widget);
        // A nested pre-scroll of 40 px (content moving up) slides the bottom bar out by its full
        // height; the 400 ms idle lets that animation finish.
        scrolled.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
        scrolled.dispatchNestedPreScroll(0, 40, new int[2], null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Guards the next check: with a zero height, a translation of 0 would pass as "hidden".
        assertTrue(bottom.getHeight() > 0);
        assertEquals(bottom.getHeight(), bottom.getTranslationY(), 0);
        // Scrolling back by -40 px slides the bar back to a translation of 0.
        scrolled.dispatchNestedPreScroll(0, -40, new int[2], null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, bottom.getTranslationY(), 0);
    }

    @Test
    public void drawerSharesRatesAndShowsUsage() throws Exception {
        pages();
        write("app.xml", "<app title=\"Acts\"><share action=\"send\" text=\"Try it\">Tell</share><drawer>" + PAGES
                + "<menuitem action=\"share\"/><menuitem action=\"rate\"/><menuitem action=\"usage\"/></drawer></app>");
        launch(false);
        shown("In A");
        // The share menuitem builds an ACTION_SEND whose text comes from the share element's text
        // attribute.
        drawer().performIdentifierAction(MenuAction.SHARE.getId(), 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Try it", share.getStringExtra(Intent.EXTRA_TEXT));

        drawer().performIdentifierAction(MenuAction.RATE.getId(), 0);
        // The rate action opens the store link for the app's id and records rated_app in the
        // MainActivity preferences.
        assertEquals("market://details?id=wsb.wrap.client", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.getSharedPreferences("MainActivity", 0).getBoolean("rated_app", false));
        // With checkActivities on, starting an activity that nothing resolves fails, so the second
        // rate falls back to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store app answers
        drawer().performIdentifierAction(MenuAction.RATE.getId(), 0);
        assertEquals("No app store found to rate this app", ShadowToast.getTextOfLatestToast());

        // 93784000 ms is 93784 s: 86400 s (1 day) plus 7200 s (2 h) plus 180 s (3 min) plus 4 s,
        // which the usage line shows as (1d 2h 3m), the seconds dropped.
        ShadowSystemClock.advanceBy(Duration.ofMillis(93784000));
        drawer().performIdentifierAction(MenuAction.USAGE.getId(), 0);
        ListView stats = ShadowDialog.getLatestDialog().findViewById(R.id.ts_list);
        // The date after "Since:" can be any text; only the elapsed part and the zero usage are
        // pinned.
        assertTrue(stats.getAdapter().getItem(0).toString().matches("Data Usage: 0\\.00 MBytes\nSince: .+\n\\(1d 2h 3m\\)"));
        assertTrue(stats.getAdapter().getItem(1).toString().matches("Wrap Client Ver\\. \\S+  Build: 1"));
    }

    @Test
    public void shareAfterTheTextOfAMarkdownIsKept() throws Exception {
        write("pages/a.xml", "<doc title=\"Page A\"><md>Welcome home<share text=\"x\"/></md></doc>");
        write("app.xml", "<app title=\"Md\"><drawer>" + PAGES + "</drawer></app>");
        launch(false);
        shown("Welcome home");
        ContentFragment page = (ContentFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The share element follows the markdown's text; the test reaches the MarkdownNode through
        // the fragment's node to check its intent kept the text while "Welcome home" still
        // renders.
        MarkdownNode md = (MarkdownNode) ((DocNode) page.node).getElement(TagNode.Label.MD);
        assertEquals("x", md.getShareIntent().getExtras().get(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookmarksToggleLimitListAndSwipeAway() throws Exception {
        pages();
        write("app.xml", "<app title=\"Marks\"><drawer>" + PAGES + "</drawer></app>");
        launch(false);
        shown("In A");
        Menu bar = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The toolbar's bookmark item only exists once the page has loaded and the options menu is
        // built.
        await(() -> bar.findItem(MenuAction.BOOKMARK.getId()));
        android.content.SharedPreferences marks = activity.getSharedPreferences("bookmark", 0);
        // Filling the store with 20 entries directly makes the next toggle hit the limit and toast
        // instead of adding.
        for (int i = 0; i < 20; i++) marks.edit().putStringSet("k" + i, Set.of("title=K")).commit();
        bar.performIdentifierAction(MenuAction.BOOKMARK.getId(), 0);
        assertEquals("Bookmark limit reached (20)", ShadowToast.getTextOfLatestToast());
        marks.edit().clear().commit();
        // Before each toggle the store holds 0, 1, then 0 entries (i % 2); after the third toggle
        // one entry remains.
        for (int i = 0; i < 3; i++) { // on, off, on: the menu is built again after each toggle
            assertEquals(i % 2, marks.getAll().size());
            bar.performIdentifierAction(MenuAction.BOOKMARK.getId(), 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The key is the page's absolute URL with a binuTag query appended.
        assertEquals(Set.of("http://apps.example/pages/a.xml?binuTag=2"), marks.getAll().keySet());

        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        // The toolbar's navigation button is only reachable through its private field; tapping it
        // opens the drawer.
        tap(ReflectionHelpers.<View>getField(activity.findViewById(R.id.toolbar), "mNavButtonView"));
        await(() -> {
            layout.computeScroll(); // the frames of the drawer's slide
            return layout.isDrawerOpen(GravityCompat.START);
        });
        tap(shown("Bookmarks"));
        shown("Saved A");
        RecyclerView list = activity.findViewById(R.id.recyclerview_fragment);
        // The swipe handler is the last item decoration; calling its callback's onSwiped removes
        // the first row without animating a drag.
        ItemTouchHelper swiper = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        ReflectionHelpers.<ItemTouchHelper.Callback>getField(swiper, "mCallback").onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        assertTrue(marks.getAll().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void backOpensTheDrawerThenExits() throws Exception {
        pages();
        write("app.xml", "<app title=\"Back\"><drawer>" + PAGES + "</drawer></app>");
        launch(false);
        shown("In A");
        // On the app's first page the first back only toasts and opens the drawer.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric does not draw, so this call finishes the drawer's slide before isDrawerOpen
        // can be true.
        layout.computeScroll(); // the frame that ends the drawer's slide
        await(() -> layout.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        // The second back, with the drawer open, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunUploadsTheInstalledApps() throws Exception {
        // With no previous version code recorded, the launch counts as a first run, which triggers
        // the installed-apps upload that sendapps="true" enables.
        BinuActivity.previousVersionCode = -1; // a fresh process
        pages();
        write("app.xml", "<app title=\"Apps\" sendapps=\"true\"><drawer>" + PAGES + "</drawer></app>");
        launch(false);
        // Polls the proxy's log file until it mentions PUT /other; a read failure is rethrown
        // unchecked because a Supplier cannot throw checked exceptions.
        String log = await(() -> {
            try {
                String text = Files.readString(servers.proxy.log.toPath());
                return text.contains("PUT /other") ? text : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // (?s) lets .* cross line breaks; the body must be a JSON array containing the app's own
        // id, the same one the rate link uses.
        assertTrue(log.matches("(?s).*PUT /other -> 200 OK.*body: \\[.*\"wsb\\.wrap\\.client\".*"));
    }

    /** The attributes a host app sets for the app document at app.xml. */
    static Bundle hostAttributes() {
        // App id 42 matches the "apps" setting the servers are started with, and appNodeUrl points
        // at the app.xml the tests write.
        Bundle attributes = new Bundle();
        attributes.putInt("binuAppId", 42);
        attributes.putString("appNodeUrl", "http://apps.example/app.xml");
        attributes.putString("deployment", BuildConfig.PROXY_NAME);
        attributes.putString("configUrl", BuildConfig.CONFIG_URL);
        return attributes;
    }

    @Test
    public void hostAppRunsEmbeddedFullScreenAndFinishesOnBack() throws Exception {
        pages();
        write("app.xml", "<app title=\"Hosted\"><drawer>" + PAGES + "</drawer></app>");
        Bundle attributes = hostAttributes();
        attributes.putBoolean("fullscreen", true);
        Host.attributes = attributes;
        BinuActivity host = launch(false, Host.class);
        // Attributes supplied by a host activity put it in EMBEDDED deploy mode.
        assertEquals(BinuAppAttributes.DeployMode.EMBEDDED, BinuActivity.getAppAttributes().deployMode);
        assertEquals("1.3.1", BinuActivity.getBinuVersion());
        await(() -> AppRun.find(host.getWindow().getDecorView(), "In A"));
        // The fullscreen flags are applied when the window gains focus, so the test delivers that
        // event by hand.
        host.onWindowFocusChanged(true);
        assertTrue((host.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertFalse(host.getSupportActionBar().isShowing());

        host.showContentFragment("http://apps.example/pages/b.xml");
        await(() -> AppRun.find(host.getWindow().getDecorView(), "In B"));
        // app.xml already exists, so write waits long enough for the cached copy to go stale;
        // loadRemoteContent(null) then fetches the new title.
        write("app.xml", "<app title=\"Hosted again\"><drawer>" + PAGES + "</drawer></app>");
        host.loadRemoteContent(null);
        await(() -> "Hosted again".contentEquals(host.getTitle()));
        // Unlike MainActivity, an embedded host finishes on the first back, with no toast and no
        // drawer.
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void embeddedDrawerWithoutADefaultShowsItsFirstPage() throws Exception {
        pages();
        // With the default attribute stripped, the drawer's first page, A, is the one shown.
        write("app.xml", "<app title=\"Hosted\"><drawer>" + PAGES.replace(" default=\"true\"", "") + "</drawer></app>");
        Host.attributes = hostAttributes();
        BinuActivity host = launch(false, Host.class);
        await(() -> AppRun.find(host.getWindow().getDecorView(), "In A"));
    }

    @Test
    public void bookmarksEntryIsShownAgainWhenTheActivityIsRecreated() throws Exception {
        pages();
        write("app.xml", "<app title=\"Marks\"><drawer>" + PAGES + "</drawer></app>");
        // Entries are sets of key=value strings; this one is stored before launch so the list has
        // it from the start.
        RuntimeEnvironment.getApplication().getSharedPreferences("bookmark", 0).edit().putStringSet("http://apps.example/pages/b.xml", Set.of("thumbUrl=null", "title=Saved B", "days=2")).commit();
        launch(false);
        shown("In A");
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        tap(ReflectionHelpers.<View>getField(activity.findViewById(R.id.toolbar), "mNavButtonView"));
        await(() -> {
            layout.computeScroll();
            return layout.isDrawerOpen(GravityCompat.START);
        });
        tap(shown("Bookmarks"));
        shown("Saved B");
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        // recreate builds a new activity instance, so the field is reassigned; the old one is
        // destroyed.
        controller.recreate();
        activity = (nu.bi.binuapp.MainActivity) controller.get();
        shown("Saved B");
    }

    @Test
    public void rowWithoutALinkLeavesTheListImagesLoading() throws Exception {
        pages();
        // The first row has no href; rows 1 to 19 link to a.xml and each has its own image.
        StringBuilder rows = new StringBuilder("<item><img src=\"p0.png\"/></item>");
        for (int i = 1; i < 20; i++) {
            Files.copy(new java.io.File("stubs/sample/img/logo.png").toPath(), new java.io.File(folder, "pages/p" + i + ".png").toPath());
            rows.append("<item href=\"a.xml\"><img src=\"p").append(i).append(".png\"/></item>");
        }
        write("pages/list.xml", "<doc title=\"List\"><list>" + rows + "</list></doc>");
        write("app.xml", "<app title=\"List\"><drawer><menuitem clickurl=\"pages/list.xml\" default=\"true\">L</menuitem></drawer></app>");
        launch(false);
        RecyclerView list = await(() -> activity.findViewById(R.id.recyclerview_fragment));
        tap(await(() -> list.findViewHolderForAdapterPosition(0)).itemView);
        // Five upward drags of 70% of the list's height scroll down to the last rows.
        for (int i = 0; i < 5; i++) drag(list, list.getWidth() / 2f, list.getHeight() * 0.9f, 0, -list.getHeight() * 0.7f);
        // Waits until the proxy has served p19.png, so images keep loading after the linkless row
        // was tapped.
        await(() -> {
            try {
                return Files.readString(servers.proxy.log.toPath()).contains("p19.png");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
