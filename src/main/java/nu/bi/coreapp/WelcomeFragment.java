package nu.bi.coreapp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

import nu.bi.coreapp.layoutnodes.DocNode;
import nu.bi.coreapp.layoutnodes.ImageNode;
import nu.bi.coreapp.layoutnodes.MarkdownNode;
import nu.bi.coreapp.layoutnodes.ShareIntentNode;
import nu.bi.coreapp.layoutnodes.TabNode;
import nu.bi.coreapp.treebuilder.TagNode;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WelcomeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WelcomeFragment extends Fragment {

    /**
     * Bundle keys read back in onCreate and createTabView. The "lastPage" key written by
     * newInstance has no constant here.
     */
    public static final String ARG_CLICK_URL = "clickUrl";
    public static final String ARG_OVERRIDE_TITLE = "overrideTitle";
    public static final String ARG_SHOW_DEFAULT = "showDefault";
    public static final String ARG_POSITION = "position";

    public String clickUrl;

    /** Cached copy of parsed (Doc) tree. */
    public TagNode doc;
    /**
     * When true, WelcomeDocLoader sets the activity title to the loaded doc's title, but only if
     * that title is non-null.
     */
    public boolean overrideTitle = false;
    public String title;

    public SwipeRefreshLayout swipeRefresh;

    public boolean showDefault = false;
    /**
     * -1 means no page has been chosen yet. createTabView applies the node's default position only
     * while this is negative.
     */
    public int currentPosition = -1;

    /**
     * Both buttons are looked up and bound when createTabView finds them anew, i.e. on the first
     * call and for each new view; a second pager in the same view keeps the first listeners.
     */
    public Button skipButton = null;
    public Button nextButton = null;

    public ViewGroup contentGroup = null;

    public View rootView;

    public WelcomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param clickUrl The target doc to load into Tab.
     * @param finalPage True if this is the final page in the welcome.
     * @return A new instance of fragment WelcomeFragment.
     */
    public static WelcomeFragment newInstance(String clickUrl,
                                              boolean finalPage) {

        // newInstance always sets arguments and never sets ARG_POSITION or ARG_SHOW_DEFAULT. So
        // onCreate reads false for showDefault, and createTabView starts at page 0.
        Bundle args = new Bundle();
        args.putString(ARG_CLICK_URL, clickUrl);
        args.putBoolean(ARG_OVERRIDE_TITLE, false);
        args.putBoolean("lastPage", finalPage);

        WelcomeFragment fragment = new WelcomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDoc(TagNode node) {
        this.doc = node;
    }

    /**
     * When creating app or when returning to front, add all views necessary to cover doc content.
     * @param ctx The context (activity) to use.
     * @param doc The doc to fill in layout from.
     * @param cached True if the doc was already loaded.
     */
    public void addViews(Context ctx, DocNode doc, boolean cached) {
        // Needs rootView from onCreateView. onDestroy clears it, so calling this after destroy
        // throws a NullPointerException.
        ViewGroup contentFragment = rootView.findViewById(R.id.content_fragment);
        contentGroup = contentFragment;
        ViewGroup elementGroup = contentFragment;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // Elements of an exclusive doc go straight into content_fragment. Other docs fill the
        // content_linear inside fragment_content2.
        if (! doc.hasExclusive()) {
            // Non-exclusive content goes into content_linear
            if (! cached) {
                // With a non-null parent, View.inflate attaches the layout and returns the parent.
                // The lookup therefore searches all of content_fragment.
                View inf = View.inflate(ctx, R.layout.fragment_content2, contentFragment);
                elementGroup = inf.findViewById(R.id.content_linear);
            } else {
                // On a cached pass, fragment_content2 may already be attached, so it is looked up
                // first; a view made anew by onCreateView lacks it, and it is inflated there.
                elementGroup = contentFragment.findViewById(R.id.content_linear);
                if (elementGroup == null) elementGroup = View.inflate(ctx, R.layout.fragment_content2, contentFragment).findViewById(R.id.content_linear);
            }
        }
        // Null only when fragment_content2 holds no content_linear. In that case no elements are added.
        if (elementGroup == null) {
            return;
        }

        ArrayList<TagNode> elements = doc.getElements();
        int m = elements.size();
        for (int j = 0; j < m; j++) {
            TagNode node = elements.get(j);
            View view = null;
            // Adapt to node type
            switch (node.mLabel) {
                case IMG:
                    // These casts rely on mLabel matching the node's class. Labels other than IMG,
                    // MD and TABS produce no view.
                    view = createImageView(inflater, (ImageNode) node, elementGroup, cached);
                    break;
                case MD:
                    view = createMarkdownView(inflater, (MarkdownNode) node, elementGroup, cached);
                    break;
                case TABS:
                    view = createTabView(inflater, (TabNode) node, elementGroup, cached);
                    break;
            }
            // createTabView inflates with attachToRoot true, which returns the parent group
            // itself. Adding that result would add the group to itself, so TABS results are
            // skipped.
            if (view != null && node.mLabel != TagNode.Label.TABS) {
                elementGroup.addView(view);
            }
        }
    }

    /**
     * Create and initialize a view to display given ImageNode
     * @param inflater The inflater to use.
     * @param node The image node to create a view for. Cannot be null.
     * @param parent The viewgroup to attach to
     * @param cached True if the doc was already loaded.
     * @return The newly created image
     */
    public View createImageView(LayoutInflater inflater, ImageNode node, ViewGroup parent, boolean cached) {
        // The parent is passed only for layout params. addViews attaches the view afterwards.
        ImageView v = (ImageView)
        inflater.inflate(R.layout.item_image, parent, false);

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Post so the image is loaded once the view has been measured
        v.post(new ImageLoadTask(this, v, node));

        String clickUrl = node.getClickUrl();
        // A null click URL leaves the image non-clickable, with no listener.
        v.setClickable(clickUrl != null);
        if (v.isClickable()) {
            v.setOnClickListener(new UrlClickListener(clickUrl));
        };
        return v;
    }

    /**
     * Create a Markdown field based on the markdown node
     * @param inflater The inflater to use
     * @param node The markdown node
     * @param parent The parent (Content layout) viewgroup to create the item under
     * @param fetchFromNetwork Not used.
     * @return Newly created view
     */
    public View createMarkdownView(LayoutInflater inflater, MarkdownNode node,
                                    ViewGroup parent,
                                    boolean fetchFromNetwork) {
        View view = inflater.inflate(R.layout.content_markdown, parent, false);
        MarkdownView mdv = view.findViewById(R.id.markdown_text);
        mdv.setStyle(node.getStyle());
        // Runs after setStyle, so the node's style is in place before it is applied.
        mdv.getStyle().apply(mdv);
        mdv.setText(node.getText());
        return view;
    }

    /**
     * Attaches content_welcome to parent and returns parent. Start page: with arguments,
     * ARG_POSITION or 0. Without arguments, the node default is used only if currentPosition < 0,
     * showDefault is true and the default is > 0.
     */
    public View createTabView(LayoutInflater inflater, TabNode node, ViewGroup parent, boolean cached) {
        View v = inflater.inflate(R.layout.content_welcome, parent, true);

        ViewPager vp = v.findViewById(R.id.welcome_viewpager);
        // The child fragment manager is used because each page is a WelcomeFragment nested in this
        // one.
        WelcomeTabPagerAdapter adapter =
                new WelcomeTabPagerAdapter(getChildFragmentManager(), getContext(), node);
        vp.setAdapter(adapter);

        vp.addOnPageChangeListener(new TabPageChangeListener(this, node, vp));

        int def = node.getDefaultMenuItemPosition();
        Bundle b = getArguments();
        if (b != null) {
            // Arguments take precedence, so a position recorded by onPageSelected is replaced on
            // every call.
            currentPosition = b.getInt(ARG_POSITION, 0);
        } else {
            if (currentPosition < 0 && showDefault && def > 0) {
                currentPosition = def;
            }
        }
        // ViewPager clamps a negative item to 0.
        vp.setCurrentItem(currentPosition);

        // Pass it on to the TabLayout used by ViewPager
        TabLayout tabs = v.findViewById(R.id.welcome_tab_content);
        // The tabs are built from the adapter's pages.
        tabs.setupWithViewPager(vp);

        // Force it (in)visible according to node
        tabs.setVisibility(node.isVisible() ? View.VISIBLE : View.GONE);

        if (skipButton != v.findViewById(R.id.welcome_skip)) {
            skipButton = v.findViewById(R.id.welcome_skip);
            skipButton.setOnClickListener(new SkipClickListener(this));
        }
        if (nextButton != v.findViewById(R.id.welcome_next)) {
            nextButton = v.findViewById(R.id.welcome_next);
            nextButton.setOnClickListener(new NextClickListener(this, vp));
        }
        return v;
    }

    public int getCurrentPos() {
        return currentPosition;
    }

    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);

        // With no doc yet, an asynchronous load is started, and its success calls addViews with
        // cached false. A null or empty clickUrl loads nothing.
        if (doc == null) {
            if (clickUrl != null && !clickUrl.isEmpty()) {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-binu-version", BinuActivity.getBinuVersion());
                new WelcomeDocLoader(this, clickUrl, headers);
            }
        } else {
            // doc must be a DocNode here, although setDoc accepts any TagNode.
            DocNode docNode = (DocNode) doc;
            AppCompatActivity act = (AppCompatActivity) getActivity();

            if (act != null) {
                // Rebuilds the menu so the share item reflects this doc.
                act.invalidateOptionsMenu();
            }
            title = docNode.getTitle();

            Context ctx = getContext();
            addViews(ctx, docNode, true);

        }
        // Replaces the activity-wide refresh listener each time the activity is created. Requires
        // onCreateView to have run.
        swipeRefresh.setOnRefreshListener(new WelcomeRefreshListener(this));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            clickUrl = b.getString(ARG_CLICK_URL);
            showDefault = b.getBoolean(ARG_SHOW_DEFAULT, false);
            overrideTitle = b.getBoolean(ARG_OVERRIDE_TITLE, false);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share menu item is added only for DOC-labelled docs.
        if (doc != null && doc.mLabel == TagNode.Label.DOC) {
            DocNode dn = (DocNode)doc;
            ShareIntentNode shareIntent = dn.getShareIntent();
            MenuActionUtil.mi_share(getContext(), menu, shareIntent);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_content, container, false);

        // The pull-to-refresh widget belongs to the activity layout, so it is looked up through
        // the decor view. Requires an attached activity.
        Window win = getActivity().getWindow();
        View dv = win.getDecorView();
        swipeRefresh = dv.findViewById(R.id.swiperefresh_widget);

        rootView = v;

        return v;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

}
