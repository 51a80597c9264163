/*
 * Launches MainActivity against app documents written into the served folder and checks what the
 * start produces: the title, the network banner, drawer and options menu entries, the developer
 * settings dialog, a rate prompt driven by a stored navigation count, and the handling of an
 * app.xml that is not an app. Each test writes its XML, calls launch(false), and waits on shown or
 * await before asserting, since loading runs on the main looper.
 */
package nu.bi.coreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import nu.bi.coreapp.layoutnodes.ImageNode;
import nu.bi.coreapp.treebuilder.TagNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, drawer and options menu, developer settings, rate prompt and an invalid app page, from MainActivity's start against the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppTest extends AppRun {
    @Test
    public void startShowsTitleBannerDrawerAndTheRightPages() throws Exception {
        // The bogus action produces no drawer entry, and B, marked default, is the page shown
        // first despite coming after A.
        write("app.xml", "<app title=\"My App\"><drawer><menuitem action=\"bogus\">Odd</menuitem>"
                + "<menuitem clickurl=\"pages/a.xml\">A</menuitem><menuitem clickurl=\"pages/b.xml\" default=\"true\">B</menuitem>"
                + "<menuitem action=\"about\" msg=\"Drawer about\">About</menuitem></drawer>"
                + "<menu><menuitem clickurl=\"pages/a.xml\">Link</menuitem><menuitem action=\"about\" msg=\"Menu about\"/></menu></app>");
        write("pages/a.xml", "<doc title=\"Page A\"><button>In A</button></doc>");
        write("pages/b.xml", "<doc title=\"Page B\"><button>In B</button></doc>");
        launch(false);
        shown("In B");
        assertNull(activity.findViewById(R.id.splash_content));
        assertEquals("Page B", activity.getTitle().toString());
        // The banner reflects the wifi network that launch installs as active.
        assertEquals("Wi-Fi\nConnected over Wi-Fi\n", ((TextView) activity.findViewById(R.id.banner_text)).getText().toString());

        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertEquals("A B About", drawer.getItem(0).getTitle() + " " + drawer.getItem(1).getTitle() + " " + drawer.getItem(2).getTitle());
        // Item 0 is A because the bogus entry was dropped.
        drawer.performIdentifierAction(drawer.getItem(0).getItemId(), 0);
        shown("In A");
        // The drawer and the options menu share the ABOUT id, yet each shows its own msg text.
        drawer.performIdentifierAction(MenuAction.ABOUT.getId(), 0);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mi_text)).getText().toString().contains("Drawer about"));

        shadowOf(activity).clickMenuItem(MenuAction.ABOUT.getId());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mi_text)).getText().toString().contains("Menu about"));
    }

    @Test
    public void singlePageAppWithAStyleUrlKeepsItsImagesBesideTheApp() throws Exception {
        write("css/s.xml", "<style>md { color: #00FF00 }</style>");
        // The image's relative src must resolve against app.xml's folder, not the style file's
        // css/ folder.
        write("app.xml", "<app title=\"One\" styleurl=\"css/s.xml\"><doc title=\"One\"><img src=\"img/i.png\"/></doc></app>");
        launch(false);
        // appNode is null until the app document has loaded, so await polls for it.
        ImageNode img = (ImageNode) await(() -> activity.appNode).getDoc().getElement(TagNode.Label.IMG);
        assertEquals("http://apps.example/img/i.png", img.getUrl());
    }

    @Test
    public void drawerSettingsItemOpensTheDeveloperSettings() throws Exception {
        write("pages/a.xml", "<doc title=\"Page A\"><button>In A</button></doc>");
        write("app.xml", "<app title=\"Conf\"><drawer><menuitem clickurl=\"pages/a.xml\" default=\"true\">A</menuitem><menuitem action=\"config\">Developer</menuitem></drawer></app>");
        launch(false);
        shown("In A");
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so no slide frames have to be
        // driven.
        layout.openDrawer(GravityCompat.START, false);
        await(() -> layout.isDrawerOpen(GravityCompat.START));
        tap(find(activity.findViewById(R.id.nav_view), "Developer"));
        assertTrue(await(ShadowDialog::getLatestDialog).findViewById(R.id.sc_starturl) != null);
    }

    @Test
    public void ratePromptShowsPastTheNavigationCountAndLaterResetsIt() throws Exception {
        write("app.xml", "<app title=\"Rate\"><dialog action=\"rate\" atcount=\"3\">Like it?</dialog>"
                + "<drawer><menuitem clickurl=\"pages/a.xml\" default=\"true\">A</menuitem></drawer></app>");
        write("pages/a.xml", "<doc title=\"Page A\"><button type=\"refresh\">Reload</button></doc>");
        // A stored count of 4 is already past atcount 3, so the prompt appears at start.
        RuntimeEnvironment.getApplication().getSharedPreferences("BinuProxy", 0).edit().putInt("nav_count", 4).commit();
        launch(false);
        android.app.AlertDialog rate = (android.app.AlertDialog) await(ShadowDialog::getLatestDialog);
        assertEquals("Like it?", ((TextView) rate.findViewById(android.R.id.message)).getText().toString());
        // The neutral button resets the stored navigation count to 0.
        tap(rate.getButton(DialogInterface.BUTTON_NEUTRAL));
        await(() -> activity.getSharedPreferences("BinuProxy", 0).getInt("nav_count", -1) == 0);

        // the page's refresh button loads it again
        write("pages/a.xml", "<doc title=\"Page A\"><button type=\"refresh\">Reloaded</button></doc>");
        // The earlier write waited for the cached page to go stale, so the reload returns the new
        // text.
        tap(shown("Reload"));
        shown("Reloaded");
    }

    @Test
    public void invalidAppPageToastsAndOpensTheDeveloperSettings() throws Exception {
        // A doc root instead of app: the activity toasts, opens the developer settings and keeps
        // running.
        write("app.xml", "<doc title=\"Not an app\"/>");
        launch(false);
        Dialog settings = await(ShadowDialog::getLatestDialog);
        assertEquals("Invalid App page", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.sc_starturl) != null);
        assertFalse(activity.isFinishing());
    }
}
