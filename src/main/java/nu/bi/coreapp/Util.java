package nu.bi.coreapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import java.util.HashMap;

import nu.bi.binuproxy.BinuProxy;

/**
 * Static helpers of the app. readRawFile and getIntValue come from the proxy library's Util.
 */
public class Util extends nu.bi.binuproxy.Util {
  public static BinuProxy.NetStatus netStatus = BinuProxy.NetStatus.UNKNOWN;
  public static BinuProxy.FreeStatus freeStatus = BinuProxy.FreeStatus.UNKNOWN;
  public static boolean showImage = true;
  /** Cleared when the user ticks the paid alert's checkbox: links then open without asking. */
  public static boolean showPaidAlertDialog = true;
  public static CheckBox checkBox;
  /** Bottom navigation segment id to the id of its menu item. */
  public static final HashMap<String, Integer> bottomNavSegments = new HashMap<>();
  public static int lastId = 0;

  /** Needs Constants.mConfig, which holds the screen density. For example, 8 dp at 2.0 gives 16 px. */
  public static int dpToPixel(int dp) {
    return (int) (dp * Constants.mConfig.mScreenDensity + 0.5f);
  }

  public static int generateViewId() {
    return View.generateViewId();
  }

  public static int generateId() {
    return ++lastId;
  }

  public static Drawable tintIcon(Context context, int resId, int color) {
    Drawable icon = ContextCompat.getDrawable(context, resId).mutate();
    icon.setTint(color);
    return icon;
  }

  public static BinuProxy.NetStatus getNetStatus() {
    return netStatus;
  }

  public static void setNetStatus(BinuProxy.NetStatus status) {
    netStatus = status;
  }

  public static BinuProxy.FreeStatus getFreeStatus() {
    return freeStatus;
  }

  public static void setFreeStatus(BinuProxy.FreeStatus status) {
    freeStatus = status;
  }

  public static void setShowImage(boolean show) {
    showImage = show;
  }

  /** True on a connected network other than mobile data. */
  public static boolean isFastNetwork(Context context) {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_MOBILE;
  }

  /** Everything up to and including the last '/', so that a relative path can be appended. */
  public static String getBaseUrl(String url) {
    return url.substring(0, url.lastIndexOf('/') + 1);
  }

  /** Forgets the list filters chosen in FilterViewHolder ("filter." keys). */
  public static void clearFilterSelections(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    for (String key : prefs.getAll().keySet()) {
      if (key.startsWith("filter.")) editor.remove(key);
    }
    editor.apply();
  }

  public static String jsonPrint(String json) {
    try {
      return new JSONObject(json).toString(2);
    } catch (JSONException e) {
      return json;
    }
  }

  public static void printXMLPullError(XmlPullParserException e, String url) {
    Log.e("Util", "XML error in " + url + " at line " + e.getLineNumber() + ", column " + e.getColumnNumber(), e);
  }

  public static void showInfoDialog(Context ctx, String title, String text, Drawable icon, DialogInterface.OnClickListener listener) {
    new AlertDialog.Builder(ctx).setTitle(title).setMessage(text).setIcon(icon).setCancelable(false)
        .setPositiveButton(R.string.button_ok, listener).show();
  }

  public static void showMessageDialog(Context ctx, String text, DialogInterface.OnClickListener yesAction, DialogInterface.OnClickListener noAction) {
    new AlertDialog.Builder(ctx).setMessage(text).setCancelable(false)
        .setPositiveButton(R.string.button_continue, yesAction)
        .setNegativeButton(R.string.button_cancel, noAction).show();
  }

  /** Warns that an outside link costs data before opening it, until the user ticks "don't ask again". */
  public static void paidAlertDialog(Context ctx, String url) {
    if (!showPaidAlertDialog) {
      ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      return;
    }
    checkBox = new CheckBox(ctx);
    checkBox.setText(R.string.alert_dialog_checkbox_text);
    AlertDialog dialog = new AlertDialog.Builder(ctx).setIcon(R.drawable.alert_dialog_icon)
        .setTitle(R.string.alert_dialog_title).setMessage(R.string.alert_dialog_message).setView(checkBox)
        .setPositiveButton(R.string.alert_dialog_continue, new UrlOpenClickListener(ctx, url))
        .setNegativeButton(R.string.alert_dialog_cancel, new DismissClickListener()).create();
    dialog.setOnShowListener(new ButtonColorizer(dialog, ctx));
    dialog.show();
  }
}
