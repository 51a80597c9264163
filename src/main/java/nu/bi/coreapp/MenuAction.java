package nu.bi.coreapp;

/**
 * The built-in menu actions, named as the action attribute of a menu item (upper-cased). Their
 * menu ids run from 1 in this order; ids above 32 belong to items that open a URL.
 */
public enum MenuAction {
    ABOUT("About", R.drawable.ic_info_black_24dp, R.drawable.ic_info_outline_black_24dp),
    RATE("Rate App", R.drawable.ic_star_black_24dp, R.drawable.ic_star_border_black_24dp),
    SHARE("Share App", R.drawable.ic_share_black_24dp, R.drawable.ic_share_black_24dp),
    SHARE_D("Share", R.drawable.ic_share_black_24dp, R.drawable.ic_share_black_24dp),
    USAGE("Data Usage", R.drawable.ic_data_usage_black_24dp, R.drawable.ic_data_usage_black_24dp),
    CONFIG("Settings", R.drawable.ic_settings_black_24dp, R.drawable.ic_settings_black_24dp),
    BOOKMARK("Bookmarks", R.drawable.ic_bookmark_black_24dp, R.drawable.ic_bookmark_border_black_24dp),
    UNKNOWN("", R.drawable.ic_feedback_black_24dp, R.drawable.ic_feedback_black_24dp);

    private final String title;
    private final int iconRes;
    private final int iconResAlt;

    MenuAction(String title, int iconRes, int iconResAlt) {
        this.title = title;
        this.iconRes = iconRes;
        this.iconResAlt = iconResAlt;
    }

    public int getId() {
        return ordinal() + 1;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconResAlt() {
        return iconResAlt;
    }

    /** The preferences file of this action's entries (the bookmarks). */
    public String getStore() {
        return name().toLowerCase();
    }

    /** The URL of the page that lists this action's entries. */
    public String getLink() {
        return "action://" + getStore();
    }

    /** UNKNOWN for an id that is no action's. */
    public static MenuAction getName(int id) {
        return id >= 1 && id <= values().length ? values()[id - 1] : UNKNOWN;
    }
}
