package nu.bi.coreapp;

import android.net.Uri;

public enum ShareTarget {

    /** Share via WhatsApp. */
    WHATSAPP("com.whatsapp"),

    /** Share via FaceBook. */
    FB("com.facebook.katana"),

    TWITTER("com.twitter.android");

    /**
     * Enum constants are single instances, so this holds the text from the most recent WHATSAPP
     * toShareUri call.
     */
    public String shareText;

    /**
     * Name of official package for target.
     */
    public final String packageName;

    ShareTarget(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Rewrite the given uri for this share target.
     * @param uri The initial start data of the action.
     * @return Uri to use.
     */
    public final Uri toShareUri(Uri uri) {
        if (this == WHATSAPP) {
            shareText = uri.getQueryParameter("text");
            String whatsappPhoneNo = uri.getQueryParameter("phone");
            if (shareText != null || whatsappPhoneNo != null) {
                Uri.Builder builder = new Uri.Builder()
                        .scheme("https")
                        .authority("api.whatsapp.com")
                        .path("/send");
                if (whatsappPhoneNo != null) {
                    builder.appendQueryParameter("phone", whatsappPhoneNo);
                }
                if (shareText != null) {
                    builder.appendQueryParameter("text", shareText);
                }
                uri = builder.build();
            }
        }
        return uri;
    }
}
