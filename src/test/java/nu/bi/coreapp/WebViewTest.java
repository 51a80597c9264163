/*
 * Opens a page holding a <webview> element and checks the web view the app builds from it. The
 * tests call the view's web client, chrome client, download listener and script interface
 * directly, as the platform would. open() restores the JVM properties, writes a page and app
 * document, launches, and keeps the view in web. The other helpers check the latest dialog, press
 * its buttons, make an intent resolve, and build fake permission requests and file chooser
 * parameters. App callbacks land in the shared got list, whose contents and order the tests
 * assert.
 */
package nu.bi.coreapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.PermissionRequest;
import android.webkit.RoboCookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import nu.bi.binuproxy.session.SessionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The web view the app builds from a page's <webview>, driven through its clients and listeners. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends AppRun {
    /**
     * Snapshot of the system properties, taken once after the servers start. Each open() restores
     * it.
     */
    static Properties jvm;
    /**
     * The view from the most recent open(). chrome() and the tests read it.
     */
    BinuWebView web;
    /**
     * Records callback results in arrival order. JUnit makes a new instance for each test, so each
     * test starts with an empty list.
     */
    List<Object> got = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        // After the content folder come key and value pairs. ccl.block and ccl.exit give the
        // dialog messages the tests expect, and ccl.domains lists the two hosts those messages
        // apply to.
        startServers(Files.createTempDirectory("web").toFile(), "ccl.block", "Blocked here", "ccl.exit", "Leave?",
                "ccl.domains", "blocked.example n n, exit.example e y");
        jvm = (Properties) System.getProperties().clone();
    }

    BinuWebView open(String webview) throws Exception {
        // the web view's proxy modes set or clear the JVM's proxy settings, which route the host to the stand-ins
        System.setProperties((Properties) jvm.clone());
        // The file name comes from the element's hash, so different elements get their own page
        // files. Opening the same element again rewrites the same file.
        String page = "pages/w" + webview.hashCode() + ".xml";
        write(page, "<doc title=\"Web\">" + webview + "</doc>");
        write("app.xml", "<app title=\"Web\"><drawer><menuitem clickurl=\"" + page + "\" default=\"true\">Start</menuitem></drawer></app>");
        launch(false);
        return web = await(() -> (BinuWebView) activity.findViewById(R.id.webview_content));
    }

    /**
     * Checks the latest dialog's message text and returns the dialog so the test can press a
     * button.
     */
    AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    void click(AlertDialog dialog, int which) throws Exception {
        tap(dialog.getButton(which));
        // Waits for the dialog to close, so the button's action has run before the test goes on.
        await(() -> !dialog.isShowing());
    }

    /**
     * Registers a fake resolver so the intent has an activity to start. Its package and class name
     * are both "other.app".
     */
    void resolves(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = info.activityInfo.name = "other.app";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    WebChromeClient chrome() {
        return shadowOf(web).getWebChromeClient();
    }

    @Test
    public void webViewLoadsUrlThroughItsProxyModeShowsProgressAndGoesBack() throws Exception {
        open("<webview href=\"http://apps.example/a.html\" proxymode=\"urlproxy\"/>");
        assertEquals("http://apps.example/a.html", shadowOf(web).getLastLoadedUrl());
        // In urlproxy mode the URL is loaded with an X-Binu header holding appId=42, and the view
        // reports NATIVE mode.
        assertTrue(shadowOf(web).getLastAdditionalHttpHeaders().get("X-Binu").contains("appId=42"));
        assertEquals(BinuWebView.ProxyMode.NATIVE, web.getProxyMode());
        ProgressBar bar = activity.findViewById(R.id.progressbar_content);
        // Progress below 100 shows the bar with that value, and 100 hides it as GONE.
        chrome().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        chrome().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        shadowOf(web).setCanGoBack(true);
        // The back key is consumed when the view can go back, and it calls goBack exactly once.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // In inapp mode the CDATA body is loaded as data, with the href as the base URL.
        open("<webview href=\"http://apps.example/\" proxymode=\"inapp\"><![CDATA[<p>Hi</p>]]></webview>");
        assertEquals("<p>Hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("http://apps.example/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // external and direct both start a view intent for the href, and both report EXTERNAL
        // mode.
        for (String mode : new String[] {"external", "direct"}) {
            open("<webview href=\"http://apps.example/" + mode + "\" proxymode=\"" + mode + "\"/>");
            Intent tab = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, tab.getAction());
            assertEquals("http://apps.example/" + mode, tab.getDataString());
            assertEquals(BinuWebView.ProxyMode.EXTERNAL, web.getProxyMode());
            activity.onStart(); // back from the tab: the app goes back, here out of its only page
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void scriptInterfaceResizesAndSavesBlobData() throws Exception {
        open("<webview href=\"http://apps.example/a.html\"/>");
        BinuJsInterface binu = (BinuJsInterface) shadowOf(web).getJavascriptInterface("binu");
        binu.resize(100);
        // resize takes a size in dp. The expected pixel height is density × 100 rounded half up:
        // 1.0 gives 100 and 1.5 gives 150.
        await(() -> web.getLayoutParams().height == (int) (activity.getResources().getDisplayMetrics().density * 100 + 0.5f));
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // The payload arrives as a base64 data URL. The test expects the file directly in
        // Downloads as a.txt, while the toast keeps the name as passed.
        binu.saveBlobData("data:text/plain;base64,SGk=", "../a.txt");
        assertEquals("Hi", Files.readString(new File(downloads, "a.txt").toPath()));
        assertEquals("Downloaded ../a.txt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linksGoToOtherAppsNativePagesOrCclDialogs() throws Exception {
        write("pages/next.xml", "<doc title=\"Next\"><button>Next page</button></doc>");
        open("<webview href=\"http://apps.example/a.html\"/>");
        WebViewClient client = shadowOf(web).getWebViewClient();
        Intent mail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@b.example")).addCategory(Intent.CATEGORY_BROWSABLE);
        resolves(mail);
        // The mailto link is handled because resolves() gave it an activity. Returning true keeps
        // the web view from loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:a@b.example"));
        assertEquals("mailto:a@b.example", shadowOf(activity).getNextStartedActivity().getDataString());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        // With that package installed, the custom-scheme link becomes an https send URL with phone
        // before text, and it is sent only to that package.
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=Read%20this&phone=27820000000"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=27820000000&text=Read%20this", share.getDataString());

        // A link on the app's own host is not overridden, so the web view loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://apps.example/b.html"));
        // A blocked host is overridden and shows the block message.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://blocked.example/"));
        dialog("Blocked here");
        // An exit host asks first, and the positive button opens the URL outside the app.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://exit.example/x"));
        click(dialog("Leave?"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://exit.example/x", shadowOf(activity).getNextStartedActivity().getDataString());
        // A URL with the binuxml query opens as a native page rather than in the web view.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://apps.example/pages/next.xml?binuxml"));
        shown("Next page");
    }

    @Test
    public void alwaysFreeFromTheDeveloperSettingsAsksBeforePaidLinks() throws Exception {
        open("<webview href=\"http://apps.example/a.html\" proxymode=\"external\"/>");
        shadowOf(activity).clickMenuItem(MenuAction.CONFIG.getId());
        AlertDialog settings = (AlertDialog) await(ShadowDialog::getLatestDialog);
        // Switches on always-free in the settings. After that, a host not listed in ccl.domains
        // also gets the exit question.
        tap(settings.findViewById(R.id.sc_always_free_state));
        tap(settings.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://paid.example/"));
        dialog("Leave?");
    }

    @Test
    public void resourcesAuthAndErrorsFollowTheRules() throws Exception {
        open("<webview href=\"http://apps.example/a.html\"/>");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A resource on the blocked host is answered with a status 205 response. One on the exit
        // host gets null, so it loads normally.
        assertEquals(205, client.shouldInterceptRequest(web, "http://blocked.example/x.png").getStatusCode());
        assertNull(client.shouldInterceptRequest(web, "http://exit.example/x.png"));
        // Records the credentials passed to proceed, or "cancel".
        HttpAuthHandler auth = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                got.add(user + ":" + password);
            }

            @Override
            public void cancel() {
                got.add("cancel");
            }
        };
        // the proxy the web view goes through (the app id before the stand-in's host) gets the app's
        // credentials, any other host does not
        client.onReceivedHttpAuthRequest(web, auth, "42.localhost", "realm");
        client.onReceivedHttpAuthRequest(web, auth, "apps.example", "realm");
        // The user name is the app id 42 and the password is the device id. The other host was
        // cancelled.
        assertEquals(List.of("42:" + SessionManager.getDeviceId(), "cancel"), got);
        client.onReceivedError(web, WebViewClient.ERROR_UNKNOWN, "failed", "http://apps.example/a.html");
        // The same error for the same URL twice leads to only one reload.
        client.onReceivedError(web, WebViewClient.ERROR_UNKNOWN, "failed", "http://apps.example/a.html");
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    /**
     * A fake request with a fixed origin and one resource. Granting records the first granted
     * resource, and denying records "deny".
     */
    PermissionRequest request(String resource) {
        return new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("http://apps.example"); }
            public String[] getResources() { return new String[] {resource}; }
            public void grant(String[] resources) { got.add(resources[0]); }
            public void deny() { got.add("deny"); }
        };
    }

    @Test
    public void pagesAskForLocationCameraAndMicrophone() throws Exception {
        open("<webview href=\"http://apps.example/a.html\"/>");
        // the user denies the location first (the page hears it), then grants it
        for (int result : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            // The callback records the origin joined with the allow flag. After the positive
            // button in the app's dialog, a system permission request follows, and its result sets
            // the flag.
            chrome().onGeolocationPermissionsShowPrompt("http://apps.example", (origin, allow, retain) -> got.add(origin + allow));
            click(dialog("Allow http://apps.example to access your location?"), AlertDialog.BUTTON_POSITIVE);
            // Answers the last requested code with the location permissions, giving the same
            // result for both entries.
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, ContentFragment.locationPermissions, new int[] {result, result});
        }
        chrome().onPermissionRequest(request(PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        // The camera allowed in the dialog grants the video resource. The microphone refused with
        // the negative button denies.
        click(dialog("Allow http://apps.example to access Camera?"), AlertDialog.BUTTON_POSITIVE);
        chrome().onPermissionRequest(request(PermissionRequest.RESOURCE_AUDIO_CAPTURE));
        click(dialog("Allow http://apps.example to access Microphone?"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("http://apps.examplefalse", "http://apps.exampletrue", PermissionRequest.RESOURCE_VIDEO_CAPTURE, "deny"), got);
    }

    /**
     * Fake chooser parameters. createIntent gives a GET_CONTENT intent for the first type, which
     * is the picker path.
     */
    WebChromeClient.FileChooserParams params(boolean capture, String... types) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return types; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(types[0]); }
        };
    }

    @Test
    public void fileChooserOffersCameraSoundOrPickerAndReturnsTheFile() throws Exception {
        open("<webview href=\"http://apps.example/a.html\"/>");
        // The audio permissions are granted up front, so only the camera is asked for below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ContentFragment.audioPermissions);
        ValueCallback<Uri[]> callback = uris -> got.add(uris);
        resolves(new Intent(Intent.ACTION_CHOOSER));
        // the camera's permission is asked for: denied, the page hears no file; granted, the chooser opens
        for (int result : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            assertTrue(chrome().onShowFileChooser(web, callback, params(false, "image/*")));
            ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[] {"android.permission.CAMERA"}, ask.requestedPermissions);
            activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {result});
        }
        // The denied round handed the page null.
        assertNull(got.remove(0));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The camera intent is the chooser's first initial intent. Its output is a content URI
        // under pictures with a CAP_ prefix.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(photo.toString().startsWith("content://wsb.wrap.client.fileprovider/pictures/CAP_"));
        // RESULT_OK with no data makes the camera's output URI the returned file.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {photo}, (Uri[]) got.get(0));

        resolves(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
        // With capture on and an audio type, the sound recorder starts directly instead of a
        // chooser.
        chrome().onShowFileChooser(web, callback, params(true, "audio/*"));
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // A type with no capture falls back to the picker, using the type from createIntent.
        chrome().onShowFileChooser(web, callback, params(false, "application/pdf"));
        assertNull(got.get(1)); // the sound recording still open is cancelled
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", picker.getType());
    }

    @Test
    public void downloadsSaveBlobsThroughScriptAndHttpThroughDownloadManager() throws Exception {
        open("<webview href=\"http://apps.example/a.html\"/>");
        // the host's cookie store takes only http(s) URLs; the platform's has no cookies for a blob
        ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", new RoboCookieManager() {
            @Override
            public String getCookie(String url) { return null; }
        });
        android.webkit.DownloadListener listener = shadowOf(web).getDownloadListener();
        // For a blob URL, a script is evaluated that passes the data to saveBlobData, with the
        // file name taken from the content disposition.
        listener.onDownloadStart("blob:http://apps.example/1", "ua", "attachment; filename=b.txt", "text/plain", 2);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("binu.saveBlobData(base64data, 'b.txt')"));
        // The storage permissions are granted first, so the http download is queued instead of
        // being asked about.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ContentFragment.readStoragePermissions);
        // An http URL with no disposition is queued in DownloadManager, and a starting message is
        // shown.
        listener.onDownloadStart("http://apps.example/f.pdf", "ua", null, "application/pdf", 2);
        shown("Download starting...");
        DownloadManager downloads = activity.getSystemService(DownloadManager.class);
        assertEquals(Uri.parse("http://apps.example/f.pdf"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());
        // Any scheme other than these is refused with a message naming the scheme.
        listener.onDownloadStart("ftp://apps.example/f.pdf", "ua", null, "application/pdf", 2);
        shown("Unsupported download scheme [ftp]");
    }
}
