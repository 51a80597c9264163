/*
 * Shows a status banner in the activity's app bar, with an icon and two lines of text that reflect
 * the network and free-data state. The static fields are shared by all methods, so init must run
 * first: it stores the context, reads the app's showBanner attribute into enabled, finds the
 * banner through showBanner and hides it. update picks an icon and strings from the net and free
 * status, then redraws through showBanner. setVisibility shows or hides the banner only while it
 * is enabled.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

import nu.bi.binuproxy.BinuProxy;

public class Banner {
    public static Context context;
    public static RelativeLayout bannerView;
    public static boolean enabled;

    public static void showBanner(Context context, Drawable icon, String title, String text) {
        Banner.context = context;

        // The cast requires the context to be a BinuActivity, or it throws ClassCastException.
        final AppBarLayout appBar = ((BinuActivity)context).findViewById(R.id.appBar);
        bannerView = appBar.findViewById(R.id.banner);

        // When disabled, the banner is taken out of the app bar and no text or icon is set.
        if (!enabled) {
            appBar.removeView(bannerView);
            return;
        }

        TextView bannerText = bannerView.findViewById(R.id.banner_text);

        // Decide what to show
        if (title == null) title = context.getString(R.string.banner_title_lowdata);
        // A null title or text falls back to the low-data strings, which is what init's all-null
        // call shows.
        if (text == null) text = context.getString(R.string.banner_subtitle_lowdata);

        // Banner text formatting
        SpannableString bannerSplit = new SpannableString(title + "\n" + text + "\n");

        // Title and text get separate spans that skip the newline between them. For title "Hi" and
        // text "abc", the string is "Hi\nabc\n": the title spans 0–2 and the text spans 3–6.
        bannerSplit.setSpan(new AbsoluteSizeSpan(Util.dpToPixel(14)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bannerSplit.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bannerSplit.setSpan(new AbsoluteSizeSpan(Util.dpToPixel(12)), title.length() + 1, title.length() + text.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bannerSplit.setSpan(new ForegroundColorSpan(Color.BLACK), title.length() + 1, title.length() + text.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bannerText.setText(bannerSplit);
        bannerText.setGravity(Gravity.CENTER_VERTICAL);

        // A null icon leaves whatever icon the view already shows.
        if (icon != null) {
            ImageView iv = bannerView.findViewById(R.id.banner_icon);
            iv.setBackground(icon);
        }
    }

    public static void init(Context appContext) {
        context = appContext;
        BinuAppAttributes appAttributes = BinuActivity.getAppAttributes();
        enabled = appAttributes != null && appAttributes.showBanner;

        showBanner(context, null, null, null);
        // After init the banner stays hidden until setVisibility makes it visible.
        bannerView.setVisibility(View.GONE);
    }

    public static void setVisibility(int v) {
        // While disabled, bannerView is never touched here.
        if (!enabled)
            return;

        bannerView.setVisibility(v);
    }

    public static void update() {
        BinuProxy.FreeStatus fs = Util.getFreeStatus();
        BinuProxy.NetStatus ns = Util.getNetStatus();

        // WIFI and ONLINE with FREE use the free-data icon, while OFFLINE and ONLINE with PAID or
        // UNKNOWN use the low-data icon. Any state not matched here leaves the banner as it was.
        if (ns == BinuProxy.NetStatus.WIFI) {
            showBanner(context, context.getResources().getDrawable(R.drawable.banner_icon_freedata),
                    context.getString(R.string.banner_title_wifi), context.getString(R.string.banner_subtitle_wifi));
        } else if (ns == BinuProxy.NetStatus.OFFLINE) {
            showBanner(context, context.getResources().getDrawable(R.drawable.banner_icon_lowdata),
                    context.getString(R.string.banner_title_offline), context.getString(R.string.banner_subtitle_offline));
        } else if (ns == BinuProxy.NetStatus.ONLINE) {
            if (fs == BinuProxy.FreeStatus.FREE) {
                showBanner(context, context.getResources().getDrawable(R.drawable.banner_icon_freedata),
                        context.getString(R.string.banner_title_freedata), context.getString(R.string.banner_subtitle_freedata));
            } else if (fs == BinuProxy.FreeStatus.PAID || fs == BinuProxy.FreeStatus.UNKNOWN) {
                showBanner(context, context.getResources().getDrawable(R.drawable.banner_icon_lowdata),
                        context.getString(R.string.banner_title_lowdata), context.getString(R.string.banner_subtitle_lowdata));
            }
        }
    }
}
