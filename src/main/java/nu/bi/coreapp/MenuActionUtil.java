/*
 * Static helpers behind the app's menu actions; each one shows a dialog, starts an activity, or
 * adds, updates or removes a menu item. The traffic-stats, about and server-config methods inflate
 * a layout, fill it and show it in an AlertDialog. Sending a log takes two steps:
 * ensureLogPermissionThenSend either sends at once or requests storage permission with request
 * code 0, and onRequestPermissionsResult must then be given that code to finish with sendLog. The
 * share and bookmark methods look for an existing item before adding one, so each action keeps at
 * most one item in the given menu, and they remove it when the node is null.
 */
package nu.bi.coreapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.layoutnodes.BookmarkNode;
import nu.bi.coreapp.layoutnodes.ShareIntentNode;
import nu.bi.coreapp.styles.MarkdownStyle;
import nu.bi.coreapp.styles.Stylesheet;

public class MenuActionUtil
{
  public static void mi_trafficStats(Context ctx, MenuItem item, int uid) {
    // elapsedRealtime counts milliseconds since boot, including sleep, so subtracting it from the
    // wall clock gives the boot moment shown after "Since". Each byte count is cut to whole
    // kilobytes by integer division before the sum is turned into megabytes. For example,
    // 3,145,728 received and 1,048,576 sent bytes give (3072 + 1024) / 1024 = 4.00 MBytes, and
    // 90,000,000 ms of uptime gives 1d 1h 0m.
    long elapsedRealtime = SystemClock.elapsedRealtime();

    // Total Traffic Stats
    String ts = String.format(Locale.US, "Data Usage: %.2f MBytes\nSince: %s\n(%dd %dh %dm)",
        ((float) (TrafficStats.getUidRxBytes(uid) / 1024)
            + TrafficStats.getUidTxBytes(uid) / 1024) / 1024,
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis() - elapsedRealtime)),
        elapsedRealtime / DateUtils.DAY_IN_MILLIS, elapsedRealtime / DateUtils.HOUR_IN_MILLIS % 24L, elapsedRealtime / DateUtils.MINUTE_IN_MILLIS % 60L);

    List<String> trafficStatsList = new ArrayList<>();

    trafficStatsList.add(ts);

    // Build Stats
    String build = String.format(Locale.US, ctx.getString(R.string.label) + " Ver. %s  Build: %d",
        BinuProxy.getVersion(), ctx.getResources().getInteger(R.integer.build_id));
    // The second row joins the app label with the proxy version and the build id resource.
    trafficStatsList.add(build);

    @SuppressLint("InflateParams") ViewGroup layout = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.traffic_stats, null);
    TextView title = layout.findViewById(R.id.mi_title);
    title.setText(item.getTitle());
    ListView lv = layout.findViewById(R.id.ts_list);
    // Each string becomes one row of the list, drawn with the platform's single-line list item
    // layout.
    ArrayAdapter adapter = new ArrayAdapter(ctx, android.R.layout.simple_list_item_1, trafficStatsList);
    lv.setAdapter(adapter);
    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    // With a null listener, the OK button only closes the dialog.
    builder.setTitle(null).setCancelable(true).setView(layout)
            .setPositiveButton(R.string.button_ok, null);

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Shows the given text as markdown under the menu item's title, in a dismissable dialog.
   */
  public static void mi_about(Context ctx, MenuItem item, String text, String itemTitle) {

    @SuppressLint("InflateParams") ViewGroup layout = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.mi_message, null);
    TextView title = layout.findViewById(R.id.mi_title);
    title.setText(item.getTitle());
    final MarkdownView tv = layout.findViewById(R.id.mi_text);
    tv.setMovementMethod(new ScrollingMovementMethod());
    // The lookup must return a MarkdownStyle, or the cast throws; the style is set and applied to
    // the view before the text, so the text is rendered with it.
    MarkdownStyle mdStyle = (MarkdownStyle) Stylesheet.getStyle("md", "message", null);
    tv.setStyle(mdStyle);
    tv.getStyle().apply(tv);
    tv.setText(text);

    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    builder.setTitle(null).setCancelable(true).setView(layout)
            .setPositiveButton(R.string.button_ok, null);

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  public static void mi_rateAppDlg(final Context ctx) {

    @SuppressLint("InflateParams") ViewGroup layout = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.mi_message, null);
    TextView title = layout.findViewById(R.id.mi_title);
  }

  /**
   * The market scheme opens the app's store listing; when no installed app handles it, a short
   * toast reports the error instead.
   */
  public static void mi_rateApp(Context ctx) {
    Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    try {
      ctx.startActivity(goToMarket);
      // The flag is written only after startActivity returns without throwing, into the same
      // "MainActivity" preferences file that mi_serverConfigs reads.
      ctx.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putBoolean("rated_app", true).apply();
    } catch (ActivityNotFoundException e) {
      Toast.makeText(ctx,
          ctx.getString(R.string.err_rateApp),
          Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Both storage permissions must be granted before the log is written to shared storage. When
   * either is missing, ctx must be a BinuActivity, because it is cast to one for the request; the
   * request code 0 is the one onRequestPermissionsResult handles.
   */
  public static void ensureLogPermissionThenSend(Context ctx) {

    // Check whether this app has external storage permissions or not.
    int writeExternalStoragePermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    int readExternalPermission = ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE);
    if (writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED && readExternalPermission == PackageManager.PERMISSION_GRANTED) {

      sendLog(ctx);

    } else {
      // Request user to grant external storage permissions.
      ActivityCompat.requestPermissions((BinuActivity) ctx, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
    }
  }

  /**
   * Collects this app's logcat lines into Downloads/<package>.txt and offers that file to an email
   * client through a share chooser.
   */
  public static void sendLog(Context ctx) {

    // The pipe needs a shell; the package name goes to it as an argument ($1), not as script.
    String[] cmd = {"sh", "-c", "logcat -d -v time | grep \"$1\"", "sh", ctx.getPackageName()};

    // Starting from an empty string means that a failed command still leaves an empty log to write
    // and share.
    String logcat = "";
    InputStreamReader reader = null;

    try {
      Process process = Runtime.getRuntime().exec(cmd);

      reader = new InputStreamReader(process.getInputStream());
      // The output is read in chunks of up to 10,000 characters and appended until read returns -1
      // at the end of the stream.
      char[] buffer = new char[10000];
      int len;
      while ((len = reader.read(buffer, 0, (buffer.length))) != -1) {
        logcat = (logcat + String.copyValueOf(buffer, 0, len));
      }
      reader.close();

    } catch (IOException e) {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException ignored) {
        }
      }
      e.printStackTrace();
    }

    // The file name comes from the package name, so each run overwrites the file from the run
    // before.
    File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    File logFile = new File(folder, ctx.getPackageName() + ".txt");

    try {
      // createNewFile does nothing when the file exists; the stream opened with append set to
      // false then truncates it, and the log bytes use the platform default charset.
      logFile.createNewFile();
      try (FileOutputStream fos = new FileOutputStream(logFile, false)) {
        fos.write(logcat.getBytes());
        fos.flush();
      }

      Intent intent = new Intent(Intent.ACTION_SEND);

      intent.putExtra(Intent.EXTRA_SUBJECT, "Log");
      intent.putExtra(Intent.EXTRA_TEXT, "Captured from Logcat");

      // The authority must match a FileProvider registered for the app; otherwise getUriForFile
      // throws, and the catch below handles that.
      final Uri contentUri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".nu.bi.provider", logFile);
      intent.putExtra(Intent.EXTRA_STREAM, contentUri);

      // The message/rfc822 type steers the chooser towards email apps.
      intent.setType("message/rfc822");

      // This grant lets the chosen app read the content URI without any storage permission of its
      // own.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      ctx.startActivity(Intent.createChooser(intent, "Choose an Email client:"));

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Request code 0 is the one used by ensureLogPermissionThenSend, and it leads straight to
   * sendLog; other codes are ignored.
   */
  public static void onRequestPermissionsResult(Context ctx, int requestCode, String permissions[], int[] grantResults) {
    switch(requestCode) {

      case 0:
        sendLog(ctx);
    }
  }

  public static void mi_serverConfigs(final Context ctx) {

    // Without the dev-menu flag in the configuration, nothing is shown.
    if (!Constants.mConfig.mUseDevMenu) { return; }

    @SuppressLint("InflateParams") ViewGroup layout = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.server_configs, null);
    TextView title = layout.findViewById(R.id.mi_title);
    title.setText(MenuAction.CONFIG.getTitle());

    SharedPreferences serverConfigsPrefs = ctx.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    // Defaults apply when a key is absent: the start URL comes from the startUrl resource, images
    // are shown, the cache indicator is off, first run is true and always_free is false.
    String prefsStartURL = serverConfigsPrefs.getString("sc_starturl", ctx.getResources().getString(R.string.startUrl));
    boolean prefsShowImageState = serverConfigsPrefs.getBoolean("sc_showimage", true);
    boolean prefsImageCacheIndicator = serverConfigsPrefs.getBoolean("sc_imagecacheindicator", false);
    boolean prefsWelcomeState = serverConfigsPrefs.getBoolean("sc_firstrun", true);
    boolean alwaysFree = serverConfigsPrefs.getBoolean("always_free", false);

    final TextView sc_proxy = layout.findViewById(R.id.sc_proxy);
    final EditText sc_startURL = layout.findViewById(R.id.sc_starturl);
    final Switch sc_showImageState = layout.findViewById(R.id.sc_showImageState);
    final Switch sc_ImageCacheIndicator = layout.findViewById(R.id.sc_imageCacheIndicator);
    final TextView sc_did = layout.findViewById(R.id.sc_did);
    final TextView sc_app = layout.findViewById(R.id.sc_app);
    final Button sc_build = layout.findViewById(R.id.sc_build);
    final CheckBox sc_welcome_state = layout.findViewById(R.id.sc_welcome_state);
    final CheckBox sc_always_free_state = layout.findViewById(R.id.sc_always_free_state);
    // The neutral button gets a null label, and AlertDialog hides a button that has no text.
    final String neutralButtonString = null;
    final String actionSet = ctx.getString(R.string.button_set);
    final String actionCancel = ctx.getString(R.string.button_cancel);

    final Button sc_clearCache = layout.findViewById(R.id.sc_clearCache);
    Button sc_sendLog = layout.findViewById(R.id.sc_sendLog);

    sc_proxy.setText(ctx.getString(R.string.dlg_sc_proxy_prompt, BinuProxy.getSettings().mDeployment.name()));
    sc_startURL.setText(prefsStartURL);
    sc_showImageState.setChecked(prefsShowImageState);
    sc_ImageCacheIndicator.setChecked(prefsImageCacheIndicator);
    // The app line shows the binu app id, a fixed revision string and the proxy version, on two
    // lines.
    sc_app.setText("binuId=" + BinuProxy.getBinuAppId() + "\nrev=1.3.1 (" + BinuProxy.getVersion() + ")");
    sc_did.setText(SessionManager.getDeviceId());
    // BUILD_TIMESTAMP is treated as epoch milliseconds and formatted in the device time zone, with
    // no zone suffix.
    sc_build.setText("id=" + ctx.getResources().getInteger(R.integer.build_id) + "  date=" + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(BuildConfig.BUILD_TIMESTAMP)));
    sc_always_free_state.setChecked(alwaysFree);

    sc_build.setOnClickListener(new BuildConfigClickListener(ctx));

    sc_welcome_state.setChecked(prefsWelcomeState);

    sc_clearCache.setOnClickListener(new CacheClearListener(ctx));

    sc_sendLog.setOnClickListener(new SendLogClickListener(ctx));

    // The three dialog buttons share this one listener, which receives the same preferences object
    // and the five editable widgets.
    SettingsDialogClickListener settingsListener = new SettingsDialogClickListener(serverConfigsPrefs, sc_startURL, sc_showImageState, sc_ImageCacheIndicator, sc_welcome_state, sc_always_free_state) ;

    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    AlertDialog dialog = builder.setTitle(null).setCancelable(true).setView(layout)
            .setNeutralButton(neutralButtonString, settingsListener)
            .setPositiveButton(actionSet, settingsListener)
            .setNegativeButton(actionCancel, settingsListener)
            .create();

    dialog.show();
  }

  public static void mi_share(Context ctx, Menu menu, ShareIntentNode node) {

    MenuAction action = MenuAction.SHARE_D;
    int menuId = action.getId();

    // nothing to share -> remove the menu item
    if (node == null) {
      menu.removeItem(menuId);
      return;
    }
    MenuItem item = menu.findItem(menuId);
    if (item == null) {
      // Order 32 places the share item after the bookmark item, which uses order 31.
      item = menu.add(Menu.NONE, menuId,
          32,
          node.getTitle());
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      // The action's icon is tinted with the configured app icon tint colour.
      item.setIcon(Util.tintIcon(ctx, action.getIconRes(), Constants.mConfig.mAppIconTintColor));
    }

    // The item is never null here, so the null context is never used; the intent is attached again
    // on every call, so a reused item carries the latest node's intent.
    mi_share(null, item, node);
  }

  public static void mi_share(Context ctx, MenuItem item, ShareIntentNode node) {

    // A null node leaves any existing item and its intent unchanged.
    if (node == null) return;

    Intent share = new Intent(node.getAction());
    // The intent's action comes from the node, and its type is always text/plain.
    share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    share.setType("text/plain");

    HashMap<String, String> extras = node.getExtras();
    // Every extra from the node is copied as a string extra; getExtras must not return null, or
    // the loop throws.
    for (String key : extras.keySet()) {
      share.putExtra(key, extras.get(key));
    }

    // When item is null, ctx must not be null, because the activity is started right away.
    if (item != null) {
      item.setIntent(share);
    } else {
      // no menu item, start the activity directly
      ctx.startActivity(share);
    }
  }


  public static void mi_bookmark_create(Context ctx, Menu menu, BookmarkNode node) {

    MenuAction action = MenuAction.BOOKMARK;
    int menuId = action.getId();

    // nothing to bookmark -> remove the menu item
    if (node == null) {
      menu.removeItem(menuId);
      return;
    }

    // tag the click url with the bookmark's validity unless it is tagged already
    String clickUrl = node.getClickUrl();
    Uri clickUri = Uri.parse(clickUrl).normalizeScheme();
    if (clickUri.getQuery() == null || !clickUri.getQuery().contains("binuTag"))
      clickUrl += (clickUri.getQuery() == null ? "?" : "&") + "binuTag=" + node.getValidDays();

    // The tagged URL is the key in the action's own preferences store, so the same page with a
    // different validity is a different key.
    SharedPreferences bookmarks = ctx.getSharedPreferences(action.getStore(), Context.MODE_PRIVATE);
    boolean bookmarked = bookmarks.contains(clickUrl);


    // An existing item is left as it is, so its icon and listener keep the bookmarked state
    // captured when the item was added.
    if (menu.findItem(menuId) == null) {
      MenuItem item = menu.add(Menu.NONE, menuId, 31, "Bookmark");
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      // A stored key shows the primary icon; otherwise the alternative icon is used.
      item.setIcon(Util.tintIcon(ctx, (bookmarked ? action.getIconRes() : action.getIconResAlt()),
          Constants.mConfig.mAppIconTintColor));
      item.setOnMenuItemClickListener(new BookmarkMenuItemClickListener(bookmarked, bookmarks, clickUrl, ctx, action, node));
    }
  }
}
