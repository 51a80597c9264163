/*
 * Renders one page of server-driven content inside a fragment and handles what its web views ask
 * of the host app. A page comes either from a document handed in through setDoc or from loadUrl.
 * loadUrl builds the bookmark list locally or starts a ContentRequest for the URL. loadDoc then
 * stores the document, schedules an optional timed refresh and calls addViews, which turns each
 * element into a tab pager, list, card grid, markdown text, image, web view or button. File
 * choosing, geolocation, camera, microphone and downloads share fields that hold a pending
 * callback, intent or download until the permission or activity result with the matching request
 * code arrives.
 */
package nu.bi.coreapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.layoutnodes.BookmarkNode;
import nu.bi.coreapp.layoutnodes.ButtonNode;
import nu.bi.coreapp.layoutnodes.CardNode;
import nu.bi.coreapp.layoutnodes.DocNode;
import nu.bi.coreapp.layoutnodes.ImageNode;
import nu.bi.coreapp.layoutnodes.ListNode;
import nu.bi.coreapp.layoutnodes.MarkdownNode;
import nu.bi.coreapp.layoutnodes.ShareIntentNode;
import nu.bi.coreapp.layoutnodes.TabNode;
import nu.bi.coreapp.layoutnodes.WebviewNode;
import nu.bi.coreapp.styles.ListStyle;
import nu.bi.coreapp.treebuilder.TagNode;

// Add views to the layout.
public class ContentFragment extends Fragment implements OnWebkitListener {

    /**
     * Keys of the argument bundle read in onCreate, createTabView and navigateTo. MILLIS_IN_SECOND
     * turns the document's refresh interval, given in seconds, into the handler delay in
     * milliseconds.
     */
    public static final String ARG_CLICK_URL = "clickUrl";
    public static final String ARG_SHOW_DEFAULT = "showDefault";
    public static final String ARG_OVERRIDE_TITLE = "overrideTitle";
    public static final String ARG_POSITION = "position";
    public static final long MILLIS_IN_SECOND = 1000L;

    /**
     * Runtime permission groups checked with missingPermissions before geolocation, sound
     * recording, camera capture and downloads; the audio and sound-record groups hold the same two
     * entries.
     */
    public static final String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    public static final String[] audioPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };
    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA
    };
    public static final String[] soundRecordPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS
    };
    /**
     * Before Android Q downloads ask for both storage permissions; from Q on, only the read-only
     * group below is asked for.
     */
    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public static final String[] readStoragePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    /**
     * URL of this page, set from the arguments in onCreate and used by loadUrl, refreshPage and as
     * the document's reference URL.
     */
    public String clickUrl;
    /**
     * Activity-level views found in onCreateView through the window's decor view, so every content
     * fragment of the activity works on the same instances.
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public BottomNavigationView bottomNav;
    public AppBarLayout appBarLayout;
    public boolean overrideTitle = false;
    public boolean showDefault = false;
    /**
     * Document currently shown; null means the next onViewCreated fetches it from clickUrl, which
     * is how refresh forces a reload.
     */
    public TagNode node;
    public String pageTitle;
    /**
     * Bound to the looper of the thread that creates the fragment; it runs the timed page refresh.
     */
    public final Handler handler = new Handler();
    // single instance so that pending refreshes can be removed again
    private final Runnable refreshRunnable = new androidx.activity.PageRefreshRunnable(18, this);
    /**
     * True when the last web view built used the native proxy mode, so onDestroy resets the proxy
     * through mainExecutor.
     */
    public boolean usingNativeProxy;
    public Executor mainExecutor;
    /**
     * Pager page to open; -1 means no page was requested.
     */
    public int tabPosition = -1;
    public View rootView;
    /**
     * Origin and callback of a geolocation request, held between the Allow button and the answer
     * to request code 2001.
     */
    public String geoOrigin;
    public GeolocationPermissions.Callback geoCallback;
    /**
     * Web view file chooser callback still waiting for a result; at most one is held, and it is
     * answered and cleared in onActivityResult or when a permission is denied.
     */
    public ValueCallback fileCallback;
    /**
     * Output URI of a camera capture, returned when the capture activity reports success without
     * data.
     */
    public Uri photoUri;
    /**
     * Chooser or capture intent held until the camera or audio permission request (2002, 2003 or
     * 2005) is answered.
     */
    public Intent pendingIntent;
    /**
     * Download held until the storage permission request 2004 is answered.
     */
    public PendingDownload pendingDownload;

    public ContentFragment() {
        // Required empty public constructor
    }

    public static void doNothing(String s) {

    }

    /**
     * Creates a fragment for the URL with the title override off; showDefault and position are
     * left unset, so onCreate reads false and createTabView reads -1.
     */
    public static ContentFragment newInstance(String clickUrl) {
        final Bundle args = new Bundle();
        args.putString(ARG_CLICK_URL, clickUrl);
        args.putBoolean(ARG_OVERRIDE_TITLE, false);

        final ContentFragment fragment = new ContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the page from scratch: every child of the content view is removed, then each
     * document element is mapped by its label to a view, in document order. The first flag is
     * passed on to tabs, images and cards. ADVIEW and labels with no case here yield no view and
     * are skipped. Needs rootView, which onCreateView sets and onDestroy clears.
     */
    public void addViews(final Context context, final DocNode doc, final boolean first) {
        ViewGroup content = rootView.findViewById(R.id.content_fragment);
        final LayoutInflater inflater = LayoutInflater.from(context);
        content.removeAllViewsInLayout();

        // analytics if this is in main view
        if (this.isMenuVisible()) {
            if (shouldTrackNavigation(doc)) {
                SessionManager.onNavigate(getContext(), clickUrl, doc.getTitle());

                // if there is a video passed in URL then show an ad
                final Uri uri = Uri.parse(clickUrl);
                // The query parameter name comes from a string resource; a video ad is shown only
                // when the click URL carries a value for that parameter.
                final String id = getActivity().getResources().getString(R.string.binuvid);
                final String vid = uri.getQueryParameter(id);

                if (vid != null) {
                    VideoAds.showAd(getActivity());
                }
            }
        }

        // In exclusive mode elements go straight into the fragment's content view; otherwise they
        // go into the linear layout of the inflated scroll template.
        if (doc.hasExclusive()) {
            // no template view for exclusive mode
        } else {
            // add template view
            final View root = inflater.inflate(R.layout.fragment_scroll, content);
            // find linear child, and set content as parent
            content = root.findViewById(R.id.content_linear);
        }

        final ArrayList<TagNode> elements = doc.getElements();

        for (final TagNode node : elements) {
            View view = null;

            switch (node.mLabel) {
                case TABS: {
                    final TabNode tabNode = (TabNode) node;

                    view = createTabView(inflater, tabNode, content, first);
                    break;
                }
                case LIST: {
                    final ListNode listNode = (ListNode) node;
                    view = createListView(inflater, listNode, content);
                    break;
                }
                case MD: {
                    final MarkdownNode markdownNode = (MarkdownNode) node;
                    view = createMarkdownView(inflater, markdownNode, content);
                    break;
                }
                case IMG: {
                    final ImageNode imageNode = (ImageNode) node;
                    view = createImageView(inflater, imageNode, content, first);
                    break;
                }
                case WEBVIEW:
                    // disable toolbar scroll flags while showing a web view
                    final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                    final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
                    params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
                    toolbar.requestLayout();
                    view = createWebView(inflater, (WebviewNode) node, content);
                    break;
                case ADVIEW:
                    break;
                case CARDS:
                    final CardNode cardlistNode = (CardNode) node;
                    view = createCardView(inflater, cardlistNode, content, first);
                    break;
                case BUTTON:
                    view = createButton(inflater, (ButtonNode) node, content);
                    break;
            }

            if (view != null) {
                // tab views are already attached by the inflater
                if (node.mLabel != TagNode.Label.TABS) {
                    content.addView(view);
                }
            }
        }
    }

    public final void refreshPage() {
        try {
            final View content = getView();
            if (content != null && content.getParent() instanceof ViewPager) {
                final ViewPager viewPager = (ViewPager) content.getParent();
                final PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                loadUrl(clickUrl, true);
            }
        } catch (final Exception ex) {
            Log.e("ContentFragment", "refreshPage: ", ex);
        }
    }

    /**
     * Builds a single button. A NAV button opens its click URL in a new fragment that replaces the
     * main content and goes on the back stack, so Back returns here; any other button type reloads
     * this page through refresh.
     */
    public View createButton(final LayoutInflater inflater, final ButtonNode node, final ViewGroup parent) {
        final View root = inflater.inflate(R.layout.button_single, parent, false);
        final Button btn = root.findViewById(R.id.button1);
        btn.setText(node.getText());
        boolean isNav = node.getButtonType() == ButtonNode.ButtonType.NAV;

        String clickUrl = node.getClickUrl();
        btn.setOnClickListener(v -> {
            if (isNav) {
                final ContentFragment newFragment = ContentFragment.newInstance(clickUrl);
                final Context context = v.getContext();
                // Assumes the button's context is the activity itself.
                final AppCompatActivity activity = (AppCompatActivity) context;
                activity.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_content, newFragment) // newInstance() is a static factory method.
                        .addToBackStack(null)
                        .commit();
            } else {
                refresh();
            }
        });

        return root;
    }

    /**
     * Shows the card list in a vertical staggered grid that starts with one span; the node's style
     * may change the layout manager before it is attached. The node is passed to the adapter as
     * both arguments.
     */
    public View createCardView(final LayoutInflater inflater, final CardNode cardlistNode, final ViewGroup parent, final boolean first) {
        final View root = inflater.inflate(R.layout.content_list, parent, false);
        final RecyclerView recyclerLayout = root.findViewById(R.id.recyclerview_fragment);

        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        cardlistNode.getStyle().apply(layoutManager);
        recyclerLayout.setLayoutManager(layoutManager);

        final CardAdapter adapter = new CardAdapter(cardlistNode, cardlistNode);
        recyclerLayout.setAdapter(adapter);

        // On the first build the recycler is invalidated to force a redraw.
        if (first) {
            recyclerLayout.invalidate();
        }

        return root;
    }

    /**
     * Image views get two click listeners in turn. The one set below is in place at once. Once the
     * view is laid out with a width above zero, a FragmentOpenListener replaces it and the image
     * is downloaded at that width. If the width is still zero when the posted callback runs,
     * nothing is downloaded and the first listener stays.
     */
    public View createImageView(final LayoutInflater inflater, final ImageNode imgNode, final ViewGroup parent, final boolean first) {
        final ImageView imageView = (ImageView) inflater.inflate(R.layout.item_image, parent, false);
        imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The width is only known after layout, so this work waits for a posted callback.
        imageView.post(() -> {
            final int imgWidth = imageView.getWidth();

            if (imgWidth > 0) {
                final String clickUrl = imgNode.getClickUrl();

                // make clickable
                imageView.setClickable(clickUrl != null);

                if (imageView.isClickable()) {
                    final View.OnClickListener listener = new FragmentOpenListener(clickUrl, parent);
                    imageView.setOnClickListener(listener);
                }

                new ImageLoader()
                        .tag("imageView")
                        .download(imageView, imgNode, imgWidth, 0);
            }
        });

        String clickUrl = imgNode.getClickUrl();
        imageView.setClickable(clickUrl != null);

        if (imageView.isClickable()) {
            final View.OnClickListener imageClickListener = new com.google.android.material.snackbar.ImageClickListener(1, this, clickUrl);
            imageView.setOnClickListener(imageClickListener);
        }

        return imageView;
    }

    /**
     * Decides whether a document counts as a navigation for analytics. Null documents and a
     * document made of a single tab element are not tracked. A document with no markdown is
     * tracked, and one whose markdown text is null is not. Otherwise it is tracked unless its text
     * matches the configured error or restricted template.
     */
    public static boolean shouldTrackNavigation(final DocNode doc) {
        final boolean track;

        // defensive
        if (doc == null) {
            return false;
        }

        // only one element of type TABS => no nav
        if (doc.getElements().size() == 1 && doc.getElementAt(0).mLabel == TagNode.Label.TABS) {
            return false;
        }

        // if no markdown element then track
        final MarkdownNode markdownNode = (MarkdownNode) doc.getElement(TagNode.Label.MD);

        if (markdownNode == null) {
            return true;
        }

        // no text inside markdown then don't track
        final String text = markdownNode.getText();

        if (text == null) {
            return false;
        }

        // do not track if markdown is error or restricted message
        final String errorText = text.replaceAll("\\`\\[.*\\]\\`", "\\`\\[%s\\]\\`");
        if (Constants.mConfig.mErrorTextTemplate.contains(errorText)
                || Constants.mConfig.mRestrictedTextTemplate.contains(errorText)) {
            track = false;
        } else {
            track = true;
        }

        return track;
    }

    /**
     * Builds a vertical list whose style configures both the layout manager and the recycler, and
     * an untitled list takes the page title. A list with an id keeps its selections in shared
     * preferences named by that id, which loadUrl reads back into the list_val parameter. Without
     * an id the adapter gets null preferences.
     */
    public View createListView(final LayoutInflater inflater, final ListNode listNode, final ViewGroup parent) {
        final View root = inflater.inflate(R.layout.content_list, parent, false);
        final RecyclerView recyclerLayout = root.findViewById(R.id.recyclerview_fragment);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        ListStyle style = listNode.getStyle();
        style.apply(layoutManager);
        style.apply(recyclerLayout);

        final String title = listNode.getTitle();
        if (title == null || title.isEmpty()) {
            listNode.setTitle(pageTitle);
        }

        final SharedPreferences preferences;
        final String id = listNode.getId();
        if (id != null) {
            preferences = getContext().getSharedPreferences(id, Context.MODE_PRIVATE);
        } else {
            preferences = null;
        }

        recyclerLayout.setLayoutManager(layoutManager);

        final RecyclerViewAdapter adapter = new RecyclerViewAdapter(inflater, listNode, preferences);
        recyclerLayout.setAdapter(adapter);

        // update decorator style
        final int dividerHeight = listNode.getDividerHeight();

        // -1 keeps the style's own divider; any other height replaces it with a simple divider of
        // that height.
        if (dividerHeight != -1) {
            final RecyclerView.ItemDecoration identityDecoration = new ListStyle.SimpleDividerItemDecoration(recyclerLayout.getContext(), dividerHeight);
            recyclerLayout.removeItemDecoration(style.mItemDecoration);
            recyclerLayout.addItemDecoration(identityDecoration);

        }

        // if view is bookmark list to then add swiper for deletion
        TagNode node = this.node;
        // Casts the current document, so loadDoc or setDoc must have stored a DocNode before views
        // are built. Only the bookmark page gets swipe-to-delete.
        if (((DocNode) node).getRefUrl().equals(MenuAction.BOOKMARK.getLink())) {

            ItemTouchHelper.Callback callback = new BookmarkSwipeCallback(this, recyclerLayout);
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(recyclerLayout);
        }

        return root;
    }

    /**
     * Applies the node's style to the markdown view, sets its text and makes links in it respond
     * to taps through LinkMovementMethod.
     */
    public View createMarkdownView(final LayoutInflater inflater, final MarkdownNode markdownNode, final ViewGroup parent) {
        final View root = inflater.inflate(R.layout.content_markdown, parent, false);
        final MarkdownView markdownView = root.findViewById(R.id.markdown_text);

        markdownView.setStyle(markdownNode.getStyle());

        markdownView.getStyle().apply(markdownView);

        markdownView.setText(markdownNode.getText());
        markdownView.setMovementMethod(LinkMovementMethod.getInstance());

        return root;
    }

    /**
     * Builds a pager of child fragments, one per tab, with a tab strip bound to it. The page comes
     * from the position argument. When showDefault is set and no position was given, it falls back
     * to the node's default item, and the result is then clamped to zero. Example: position -1,
     * showDefault true and default 2 open page 2; with showDefault false the same inputs open page
     * 0.
     */
    public View createTabView(final LayoutInflater inflater, final TabNode tabNode, final ViewGroup parent, final boolean init) {
        // Attached to the parent at once, which is why addViews does not add the returned view.
        final View root = inflater.inflate(R.layout.content_tab, parent, true);

        final ViewPager viewPager = root.findViewById(R.id.viewpager_content);
        // The child fragment manager makes the tab fragments belong to this fragment.
        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), getContext(), tabNode);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new TabPageListener(this, tabNode));

        int defaultMenuItemPosition = tabNode.getDefaultMenuItemPosition();

        BaseBundle arguments = getArguments();
        if (arguments != null) {
            tabPosition = arguments.getInt(ARG_POSITION, -1);
        }
        if (tabPosition < 0 && showDefault && defaultMenuItemPosition >= 0) {
            tabPosition = defaultMenuItemPosition;
        }

        viewPager.setCurrentItem(Math.max(0, tabPosition));

        final TabLayout tabLayout = root.findViewById(R.id.tab_content);
        tabLayout.setupWithViewPager(viewPager);
        // Only the strip is hidden; the pager and its pages stay.
        final int visibility = tabNode.isVisible() ? View.VISIBLE : View.GONE;
        tabLayout.setVisibility(visibility);

        tabNode.getStyle().apply(tabLayout);

        return root;
    }

    /**
     * Builds the web view page. Pull-to-refresh is turned off while it is shown and turned on
     * again in onViewCreated. The chrome client gets this fragment, which receives the file
     * chooser and permission callbacks, plus the progress bar, which starts hidden. Downloads are
     * routed to onDownloadStart.
     */
    public View createWebView(final LayoutInflater inflater, final WebviewNode webviewNode, final ViewGroup parent) {
        swipeRefreshLayout.setEnabled(false);

        final View root = inflater.inflate(R.layout.content_webview, parent, false);
        final BinuWebView webView = root.findViewById(R.id.webview_content);

        final ProgressBar progressView = root.findViewById(R.id.progressbar_content);
        BinuChromeClient binuChromeClient = new BinuChromeClient(this);

        if (progressView != null) {
            binuChromeClient.progressBar = progressView;
            progressView.setVisibility(View.GONE);
        }

        webView.setWebChromeClient(binuChromeClient);

        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            onDownloadStart(webView, url, userAgent, contentDisposition, mimetype, contentLength);
        });

        webView.setData(webviewNode);

        // Recorded so onDestroy can reset the proxy when this fragment goes away.
        usingNativeProxy = webView.getProxyMode() == BinuWebView.ProxyMode.NATIVE;
        return root;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 1001: file chooser
        if (requestCode == 1001 && fileCallback != null) {
            Uri[] result = null;

            if (resultCode == Activity.RESULT_OK) {
                if (data == null || data.getData() == null) {
                    result = new Uri[]{photoUri};
                } else {
                    result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                }
            }

            fileCallback.onReceiveValue(result);
            fileCallback = null;
            photoUri = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseBundle arguments = getArguments();
        if (arguments != null) {
            clickUrl = arguments.getString(ARG_CLICK_URL);
            showDefault = arguments.getBoolean(ARG_SHOW_DEFAULT, false);
            overrideTitle = arguments.getBoolean(ARG_OVERRIDE_TITLE, false);
        }

        this.setHasOptionsMenu(true);

        getResources().getBoolean(R.bool.disableEMT);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        TagNode docNode = this.node;
        if (docNode != null && docNode.mLabel == TagNode.Label.DOC) {
            final DocNode doc = (DocNode) docNode;
            final ShareIntentNode shareIntentNode = doc.getShareIntent();
            final Context context = getContext();
            MenuActionUtil.mi_share(context, menu, shareIntentNode);
            MenuActionUtil.mi_bookmark_create(context, menu, doc.getBookmark());
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View root = inflater.inflate(R.layout.fragment_content, container, false);

        final Window window = getActivity().getWindow();
        final View decorView = window.getDecorView();
        appBarLayout = decorView.findViewById(R.id.appBar);
        swipeRefreshLayout = decorView.findViewById(R.id.swiperefresh_widget);
        bottomNav = decorView.findViewById(R.id.bottom_nav);

        bottomNav.animate().translationY(0);
        rootView = root;

        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        final AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        toolbar.requestLayout();

        final AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity != null && appBarLayout != null) {
            appBarLayout.setEnabled(true);
            appBarLayout.setActivated(true);
            appBarLayout.setExpanded(true);
        }

        usingNativeProxy = false;
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (usingNativeProxy) {
            BinuWebView.resetProxy(mainExecutor);
        }

        rootView = null;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(refreshRunnable);
        super.onDestroyView();
    }

    @SuppressLint("QueryPermissionsNeeded")
    @Override
    public void onFileChooserActivity(final ValueCallback<Uri[]> filePathCallback, final Intent intent, final WebChromeClient.FileChooserParams params) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }

        fileCallback = filePathCallback;
        final String action = intent.getAction();

        if (intent.resolveActivity(rootView.getContext().getPackageManager()) != null) {
            // Camera capture puts its target in MediaStore's output extra; other intents carry it
            // under PHOTO_URI or not at all, which leaves photoUri null.
            final String extra = MediaStore.ACTION_IMAGE_CAPTURE.equals(action) ? MediaStore.EXTRA_OUTPUT : "PHOTO_URI";
            photoUri = intent.getParcelableExtra(extra);

            switch (action) {
                case MediaStore.Audio.Media.RECORD_SOUND_ACTION: {

                    final ArrayList<String> missing = missingPermissions(soundRecordPermissions);

                    if (missing.size() > 0) {

                        pendingIntent = intent;
                        this.requestPermissions(missing.toArray(new String[0]), 2003);

                        return;
                    }
                    break;
                }
                case MediaStore.ACTION_IMAGE_CAPTURE: {

                    final ArrayList<String> missing = missingPermissions(cameraPermissions);

                    if (missing.size() > 0) {

                        pendingIntent = intent;
                        this.requestPermissions(missing.toArray(new String[0]), 2002);

                        return;
                    }
                    break;
                }
                // check permissions for chooser types (camera, audio)
                case Intent.ACTION_CHOOSER: {

                    // Each initial intent adds the permissions its action needs; the list may hold
                    // duplicates, e.g. two sound-recording intents add RECORD_AUDIO twice.
                    final Intent[] intents = (Intent[]) intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
                    final ArrayList<String> missing = new ArrayList<>();

                    for (Intent initialIntent : intents == null ? new Intent[]{} : intents) {
                        String initialAction = initialIntent.getAction();
                        initialAction = initialAction == null ? "" : initialAction;

                        switch (initialAction) {
                            case MediaStore.Audio.Media.RECORD_SOUND_ACTION: {
                                missing.addAll(missingPermissions(soundRecordPermissions));
                                break;
                            }
                            case MediaStore.ACTION_IMAGE_CAPTURE: {
                                missing.addAll(missingPermissions(cameraPermissions));
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }

                    if (missing.size() > 0) {
                        pendingIntent = intent;
                        this.requestPermissions(missing.toArray(new String[0]), 2005);

                        return;
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            // All needed permissions are present here; if no activity can be started, a short
            // snackbar is shown.
            try {
                startActivityForResult(intent, 1001);
            } catch (final Exception ex) {
                ex.printStackTrace();
                Snackbar.make(rootView, "Feature currently unavailable", Snackbar.LENGTH_SHORT).show();
            }

        } else {
            // no handler: use the intent of the chooser params
            final Intent legacy = params.createIntent();

            try {
                startActivityForResult(legacy, 1001);
            } catch (final Exception ax) {
                ax.printStackTrace();
                Snackbar.make(rootView, "Unsupported", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(final boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // a denial still answers the page, which else waits for its location or file
                if (requestCode == 2001 && geoCallback != null) {
                    geoCallback.invoke(geoOrigin, false, false);
                    geoOrigin = null;
                    geoCallback = null;
                } else if ((requestCode == 2002 || requestCode == 2003 || requestCode == 2005) && fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                    pendingIntent = null;
                }
                return;
            }
        }

        switch (requestCode) {
            // location
            case 2001: {
                // Grants location and lets the web view remember the choice for this origin.
                geoCallback.invoke(geoOrigin, true, true);
                geoOrigin = null;
                geoCallback = null;
                break;
            }
            // camera, audio, chooser
            case 2002:
            case 2003:
            case 2005: {
                // The held intent is started now, and its result arrives in onActivityResult.
                try {
                    this.startActivityForResult(pendingIntent, 1001);
                } catch (final Exception ex) {
                    ex.printStackTrace();
                    Snackbar.make(rootView, "Feature currently unavailable", Snackbar.LENGTH_SHORT).show();
                }
                pendingIntent = null;
                break;
            }
            // storage
            case 2004: {
                // Resumes the download saved by onDownloadStart.
                startDownloadManager(pendingDownload.uri, pendingDownload.mimeType, pendingDownload.cookie, pendingDownload.userAgent, pendingDownload.fileName);
                pendingDownload = null;
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) this.getActivity();

        if (activity != null && appBarLayout != null) {
            appBarLayout.setEnabled(true);
            appBarLayout.setExpanded(true);
            appBarLayout.requestLayout();
        }

        swipeRefreshLayout.setEnabled(true);

        TagNode docNode = this.node;
        if (docNode == null) {
            loadUrl(clickUrl, false);
        } else {
            final DocNode externalDoc = (DocNode) docNode;

            if (activity != null) {
                activity.invalidateOptionsMenu();
                pageTitle = externalDoc.getTitle();

                if (overrideTitle && pageTitle != null && !pageTitle.isEmpty()) {
                    activity.setTitle(pageTitle);
                }
            }

            addViews(getContext(), externalDoc, true);
        }

        swipeRefreshLayout.setOnRefreshListener(new androidx.browser.trusted.PullToRefreshListener(11, this));
        final Context applicationContext = getActivity().getApplicationContext();
        mainExecutor = ContextCompat.getMainExecutor(applicationContext);
    }

    @Override
    public void onWebkitGeolocationPermissionRequested(final String origin, final GeolocationPermissions.Callback callback) {
        new AlertDialog.Builder(rootView.getContext(), R.style.RoundedCornersDialog)
                .setMessage("Allow " + origin + " to access your location?")
                .setPositiveButton("Allow", (dialog, which) -> {
                    geoOrigin = origin;
                    geoCallback = callback;
                    requestPermissions(locationPermissions, 2001);
                })
                .setNegativeButton("Block", new PermissionDialogListener(callback, origin, 2))
                .create()
                .show();
    }

    @Override
    public void onWebkitPermissionRequested(final PermissionRequest permissionRequest) {
        final List<String> resources = Arrays.asList(permissionRequest.getResources());

        if (resources.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)) {
            askPermissionDialog(permissionRequest, new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, String.format("Allow %s to access Camera?", permissionRequest.getOrigin()));
        } else if (resources.contains(PermissionRequest.RESOURCE_AUDIO_CAPTURE)) {
            askPermissionDialog(permissionRequest, new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, String.format("Allow %s to access Microphone?", permissionRequest.getOrigin()));
        }
    }

    /**
     * Forces a fresh load: clearing node makes onViewCreated fetch clickUrl again instead of
     * reusing the held document.
     */
    public void refresh() {
        node = null;
        onViewCreated(requireView(), null);
    }

    /**
     * Lets a caller hand over a ready document before the view is created, so onViewCreated
     * renders it without a request.
     */
    public void setDoc(final TagNode doc) {
        this.node = doc;
    }

    @Override
    public void setMenuVisibility(final boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
    }

    /**
     * Ends a pull-to-refresh: reloads the page, then stops the spinner.
     */
    public final void finishRefresh() {
        refreshPage();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Starts loading a page, cancelling any pending timed refresh first so repeated loads do not
     * stack timers. Null or empty URLs do nothing. The bookmark link is built locally from stored
     * bookmarks. Any other URL goes to ContentRequest, which receives this fragment and the first
     * flag.
     */
    public final void loadUrl(final String clickUrl, final boolean first) {
        handler.removeCallbacks(refreshRunnable);

        if (clickUrl != null && !clickUrl.isEmpty()) {
            if (clickUrl.equals(MenuAction.BOOKMARK.getLink())) {
                // bookmark list: pick up from storage and pass as list items
                final SharedPreferences sharedPreferences = getContext().getSharedPreferences(MenuAction.BOOKMARK.getStore(), Context.MODE_PRIVATE);
                final Map<String, ?> allEntries = sharedPreferences.getAll();
                final Set<String> keys = allEntries.keySet();

                // Each stored key becomes one item built from its string set; when no bookmarks
                // are stored nothing is loaded and the previous views stay.
                final ArrayList<TagNode> list = new ArrayList<TagNode>();
                for (String key : keys) {
                    Set<String> strings = sharedPreferences.getStringSet(key, null);

                    TagNode dn = new BookmarkNode(key, strings).toItemNode();
                    list.add(dn);
                }

                if (!list.isEmpty()) {
                    final ListNode bookmarkNode = new ListNode(getString(R.string.menu_bookmark_title), list, null, null);
                    final DocNode doc = new DocNode(bookmarkNode);

                    loadDoc(doc, false);
                }
            } else {

                final Context context = getContext();
                // update list parameter if preference exist
                Uri intermediate = Uri.parse(clickUrl);
                intermediate = intermediate.normalizeScheme();
                final String listId = intermediate.getQueryParameter(URL_PARAM_LIST_ID);

                String selectedIds = "";
                if (listId != null && !listId.isEmpty()) {
                    final SharedPreferences sharedPreferences = context.getSharedPreferences(listId, Context.MODE_PRIVATE);
                    final Map<String, ?> all = sharedPreferences.getAll();
                    final Set<String> keys = all.keySet();
                    for (final String key : keys) {
                        if (!selectedIds.isEmpty()) {
                            selectedIds = selectedIds.concat("," + key);
                        } else {
                            selectedIds = key;
                        }
                    }
                }

                // build a new uri with text added to the appropriate list param
                if (!selectedIds.isEmpty()) {
                    final Uri.Builder builder = intermediate.buildUpon();
                    intermediate = builder.appendQueryParameter(URL_PARAM_LIST_VAL, selectedIds).build();
                }

                // Every content request carries the app version header.
                final HashMap<String, String> headers = new HashMap<>();
                headers.put("x-binu-version", BinuActivity.getBinuVersion());

                new ContentRequest(this, intermediate.toString(), headers, first);

            }
        }
    }

    /**
     * Query parameter names: list_id names the stored selection, list_val carries its joined keys.
     */
    public static final String URL_PARAM_LIST_ID = "list_id";
    public static final String URL_PARAM_LIST_VAL = "list_val";

    /**
     * Makes the document current and tags it with clickUrl as its reference URL, which
     * createListView compares with the bookmark link. With no activity attached, nothing is drawn
     * or scheduled. A refresh interval of zero or more seconds schedules refreshRunnable, e.g. 30
     * gives 30 * 1000 = 30000 ms; a negative interval turns timed refresh off.
     */
    public final void loadDoc(final DocNode externalDoc, final boolean first) {
        node = externalDoc;
        externalDoc.setRefUrl(clickUrl);

        pageTitle = externalDoc.getTitle();

        final AppCompatActivity activity = (AppCompatActivity) this.getActivity();
        if (activity != null) {
            final int refresh = externalDoc.getRefreshInterval();
            if (refresh >= 0) {
                handler.postDelayed(refreshRunnable, refresh * MILLIS_IN_SECOND);
            }

            activity.invalidateOptionsMenu();

            if (overrideTitle && pageTitle != null && !pageTitle.isEmpty()) {
                activity.setTitle(pageTitle);
            }

            addViews(getContext(), externalDoc, first);
        }
    }

    /**
     * Routes a web view download by scheme. Blob URLs exist only inside the page, so a script
     * fetches the blob, turns it into a data URL and hands it with the guessed file name to the
     * page's binu bridge. http and https go to the system DownloadManager once storage permissions
     * are present, or wait in pendingDownload for request 2004. Other schemes only show a snackbar
     * naming the scheme.
     */
    public final void onDownloadStart(final BinuWebView webView, final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
        final Uri uri = Uri.parse(url);
        final CookieManager cookieManager = CookieManager.getInstance();
        final String cookie = cookieManager.getCookie(url);
        final String scheme = uri.getScheme();
        final String fileName = URLUtil.guessFileName(url, contentDisposition, null);

        // js download with reference to blob
        if (scheme != null && scheme.equals("blob")) {
            String js = "var xhr = new XMLHttpRequest();\n"
                    + "xhr.open('GET', '" + url + "');\n"
                    + "xhr.setRequestHeader('Content-type', '" + mimetype + "');\n"
                    + "xhr.responseType = 'blob';\n"
                    + "xhr.onload = function() {\n"
                    + "    binu.jsLog('status='+this.status);\n"
                    + "    var blobData = this.response;\n"
                    + "    var reader = new FileReader();\n"
                    + "    reader.readAsDataURL(blobData);\n"
                    + "    reader.onloadend = function() {\n"
                    + "        var base64data = reader.result;\n"
                    + "        binu.saveBlobData(base64data, '" + fileName + "');\n"
                    + "    };\n"
                    + "};\n"
                    + "binu.jsLog('download the blob');\n"
                    + "xhr.send();\n";

            webView.evaluateJavascript(js, new JsResultCallback());
        } else if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
            String[] storagePermissionsToAsk;

            // from Android Q on only the read permission is asked for
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                storagePermissionsToAsk = readStoragePermissions;
            } else {
                storagePermissionsToAsk = storagePermissions;
            }

            final String[] permissions = missingPermissions(storagePermissionsToAsk)
                    .toArray(new String[0]);
            if (permissions.length > 0) {
                pendingDownload = new PendingDownload(uri, mimetype, cookie, userAgent, fileName);
                requestPermissions(permissions, 2004);
            } else {
                startDownloadManager(uri, mimetype, cookie, userAgent, fileName);
            }
        } else {
            Snackbar.make(rootView, "Unsupported download scheme [" + scheme + "]", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the permissions not yet granted, in input order; the list is empty when all are
     * granted.
     */
    public final ArrayList<String> missingPermissions(String[] permissions) {
        final ArrayList<String> missing = new ArrayList<>();

        for (String permission : permissions) {
            final int granted = ContextCompat.checkSelfPermission(getContext(), permission);

            if (granted != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * Opens a URL in a new fragment on the back stack. Unlike newInstance alone, the new page
     * shows its default tab, requests no position and inherits this fragment's title override. The
     * parent view's context must be the activity.
     */
    public final void navigateTo(final String clickUrl, final View parent) {
        final ContentFragment newFragment = ContentFragment.newInstance(clickUrl);
        final BaseBundle containerArguments = newFragment.getArguments();
        containerArguments.putBoolean(ARG_SHOW_DEFAULT, true);
        containerArguments.putInt(ARG_POSITION, -1);
        containerArguments.putBoolean(ARG_OVERRIDE_TITLE, overrideTitle);

        final Context context = parent.getContext();
        final AppCompatActivity activity = (AppCompatActivity) context;
        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, newFragment) // newInstance() is a static factory method.
                .addToBackStack(null)
                .commit();
    }

    /**
     * Shows an Allow/Deny dialog; Allow grants only the resources passed in, not everything the
     * page asked for.
     */
    public final void askPermissionDialog(final PermissionRequest permissionRequest, final String[] resources, final String message) {
        new AlertDialog.Builder(rootView.getContext(), R.style.RoundedCornersDialog)
                .setMessage(message)
                .setPositiveButton(R.string.web_confirmation_allow, new PermissionDialogListener(permissionRequest, resources, 0))
                .setNegativeButton(R.string.web_confirmation_deny, new PermissionDialogListener(permissionRequest, resources, 1))
                .create()
                .show();
    }

    /**
     * Static helpers for permission dialog buttons: the two deny helpers answer the request and
     * dismiss the dialog, while grantPermission only grants.
     */
    public static void denyGeolocation(final GeolocationPermissions.Callback callback, final String origin, final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int which) {
        // Location is refused and the choice is not remembered.
        callback.invoke(origin, false, false);
        dialog.dismiss();
    }

    public static void denyPermission(final PermissionRequest permissionRequest, final String[] resources, final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int which) {
        permissionRequest.deny();
        dialog.dismiss();
    }

    public static void grantPermission(final PermissionRequest permissionRequest, final String[] resources, @SuppressWarnings("UnusedParameters") final DialogInterface dialog, @SuppressWarnings("UnusedParameters") final int which) {
        permissionRequest.grant(resources);
    }

    /**
     * Queues a download with the system DownloadManager. The web view's cookie and user agent are
     * sent along so the server sees the same session. The file is saved under the given name in
     * the public Downloads folder, with a notification shown on completion.
     */
    public final void startDownloadManager(final Uri uri, final String mimetype, final String cookies, final String userAgent, final String fileName) {
        final DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setMimeType(mimetype)
                .addRequestHeader("Cookie", cookies)
                .addRequestHeader("User-Agent", userAgent)
                .setDescription("Download starting")
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // media scanning is only requested before Android Q
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            request.allowScanningByMediaScanner();
        }

        Snackbar.make(rootView, "Download starting...", Snackbar.LENGTH_SHORT).show();

        final DownloadManager service = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        service.enqueue(request);
    }
}
