/*
 * Shows the item nodes of a list or card root as RecyclerView rows, with an optional filter
 * spinner as row 0 when a list root has a filter. getItemViewType returns each item's layout
 * resource id, and onCreateViewHolder inflates that id directly, so the view type and the layout
 * are the same number. ItemHolder.bind then fills the row in one of three ways chosen by that id.
 * While hasFilter is true, every adapter position is one more than its index in visibleItems, and
 * getItem, onBindViewHolder and onItemRemoved all subtract that offset.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Set;

import nu.bi.coreapp.layoutnodes.CardNode;
import nu.bi.coreapp.layoutnodes.DocNode;
import nu.bi.coreapp.layoutnodes.FilterNode;
import nu.bi.coreapp.layoutnodes.ImageNode;
import nu.bi.coreapp.layoutnodes.ItemNode;
import nu.bi.coreapp.layoutnodes.ListNode;
import nu.bi.coreapp.layoutnodes.MarkdownNode;
import nu.bi.coreapp.layoutnodes.OptionNode;
import nu.bi.coreapp.layoutnodes.TabNode;
import nu.bi.coreapp.layoutnodes.WebviewNode;
import nu.bi.coreapp.treebuilder.TagNode;

/**
 * Rows are drawn from visibleItems, and items holds the root's full list. The two start out as the
 * same list object.
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public LayoutInflater inflater;
    public ArrayList items;
    public ArrayList visibleItems;
    public FilterNode filterNode;
    /**
     * Set only in onCreateViewHolder: true when the filter holder is first created, and false when
     * the existing one is handed out again.
     */
    public boolean showFilter;
    /*
     * The root node. Just a container for all the items: a ListNode, or a
     * CardNode when showing cards.
     */
    public final TagNode node;
    public RecyclerViewFilter filter;
    /**
     * Shifts every item row down by one position to make room for the filter row.
     */
    public boolean hasFilter = false;
    /**
     * Only one filter holder is ever created, and it is reused for position 0.
     */
    public FilterViewHolder filterHolder;

    /**
     * Row holder for item layouts. Its node is the adapter's root, not the bound item, and onClick
     * uses it to decide how the page opens.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TagNode node;
        public final ViewGroup container;
        public String clickUrl;
        public int position;
        public ItemViewBuilder pendingLayout;

        public ItemHolder(View itemView, TagNode node) {
            super(itemView);
            container = (ViewGroup) itemView;
            this.node = node;
            container.setOnClickListener(this);
        }

        /**
         * Adds the child to a horizontal constraint chain. The first child is pinned to the parent
         * start with an 8dp margin and sets the chain style. Each later child is linked both ways
         * to the previous one, and that two-way link is what makes ConstraintLayout treat the
         * views as a chain. A weight of -1 leaves the child unweighted. The child is returned so
         * the caller can pass it back as the next last.
         */
        public final View addChainedView(View child, View last, ConstraintSet cset, int weight) {
            final int id = child.getId();
            cset.constrainWidth(id, ConstraintSet.MATCH_CONSTRAINT);
            cset.constrainHeight(id, ConstraintSet.WRAP_CONTENT);
            // Centres vertically in the parent.
            cset.centerVertically(id, ConstraintSet.PARENT_ID);

            if (last == null) {
                cset.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, Util.dpToPixel(8));
                cset.setHorizontalChainStyle(id, ConstraintSet.CHAIN_SPREAD_INSIDE);
            } else {
                final int lastId = last.getId();
                cset.connect(id, ConstraintSet.START, lastId, ConstraintSet.END, Util.dpToPixel(8));
                cset.connect(lastId, ConstraintSet.END, id, ConstraintSet.START);
            }
            if (weight > -1) cset.setHorizontalWeight(id, weight);
            container.addView(child);
            return child;
        }

        /**
         * Holders are reused, so each bind first clears the views left by an earlier bind, then
         * builds them again for the layout chosen by node.getLayoutId(). The position is the item
         * index, without the filter offset.
         */
        public final void bind(final ItemNode node, final int position,
                          final SharedPreferences prefs) {
            clickUrl = node.getClickUrl();
            this.position = position;
            final Context ctx = container.getContext();
            final LayoutInflater inflater = LayoutInflater.from(ctx);
            node.getStyle().apply(container);

            final int id = node.getLayoutId();
            if (id == R.layout.recyclerview_list_item) {
                // the plain list item layout needs no child views
            } else if (id == R.layout.item_fav_r) {
                // Keeps only the first two children from the inflated layout and drops the views
                // that earlier binds added after them.
                container.removeViews(2, container.getChildCount() - 2);
                final ConstraintSet cset = new ConstraintSet();
                // Starts from the constraints declared in the layout resource, so the new children
                // are laid out against a fresh set each time.
                cset.clone(ctx, id);

                final CheckBox favToggle = container.findViewById(R.id.fav_toggle);
                final Guideline guide = container.findViewById(R.id.guide_vertical);

                final String itemId = node.getItemId();
                if (node.getAction() == ItemNode.Action.FAV && itemId != null && prefs != null) {
                    // An item counts as bookmarked when any string set is stored under its item
                    // id.
                    final Set<String> bookmark = prefs.getStringSet(itemId, null);
                    // The listener is removed before setChecked so that restoring the saved state
                    // does not fire it and write to the preferences again.
                    favToggle.setOnCheckedChangeListener(null);
                    favToggle.setChecked(bookmark != null);
                    favToggle.setOnCheckedChangeListener(new CheckedChangeListener(this, prefs, favToggle, ctx, node));

                } else {
                    // Without a favourite action, the toggle is hidden and the guideline moves to
                    // 16dp from the end, giving the content that space.
                    cset.setVisibility(R.id.fav_toggle, View.GONE);
                    cset.setGuidelineEnd(R.id.guide_vertical, Util.dpToPixel(16));
                }

                View last = null;
                for (TagNode child : node.getElements()) {
                    // ConstraintSet addresses views by id, so every added child needs its own id.
                    int idChild = Util.generateViewId();
                    switch (child.mLabel) {
                        case IMG:
                            ImageNode imgNode = (ImageNode) child;
                            ImageView imgView = (ImageView) inflater.inflate(R.layout.item_image, container, false);
                            imgView.setId(idChild);
                            String imgUrl = imgNode.getClickUrl();
                            imgView.setClickable(imgUrl != null);
                            if (imgView.isClickable()) imgView.setOnClickListener(new OpenFragmentClickListener(ctx, imgUrl));

                            // The inflated layout's width is passed as the download width, with 0
                            // as the height.
                            ViewGroup.LayoutParams params = imgView.getLayoutParams();
                            new ImageLoader()
                                    .tag("listImg")
                                    .download(imgView, imgNode, params.width, 0);
                            last = addChainedView(imgView, last, cset, imgNode.getWeight());
                            break;
                        case WEBVIEW:
                            WebviewNode webNode = (WebviewNode) child;
                            BinuWebView binuWebView = (BinuWebView) inflater.inflate(R.layout.item_webview, container, false);
                            binuWebView.setId(Util.generateViewId());
                            binuWebView.setData(webNode);
                            last = addChainedView(binuWebView, last, cset, webNode.getWeight());
                            break;
                        case MD:
                            MarkdownNode mdNode = (MarkdownNode) child;
                            MarkdownView mdView = (MarkdownView) inflater.inflate(R.layout.item_markdown, container, false);
                            mdView.setId(Util.generateViewId());
                            mdView.setStyle(mdNode.getStyle());
                            mdView.setText(mdNode.getText());
                            mdView.getStyle().apply(mdView);
                            last = addChainedView(mdView, last, cset, mdNode.getWeight());
                            break;
                        default:
                    }
                }
                if (last != null) {
                    // Ties the last chained view's end to the guideline, closing the chain on the
                    // right.
                    cset.connect(last.getId(), ConstraintSet.END, guide.getId(), ConstraintSet.END);
                }
                cset.applyTo((ConstraintLayout) container);

            } else {
                // For any other layout, all children are removed. Then the weights are summed:
                // image and markdown children use their own weight and every other child counts as
                // 1. For example, an image of weight 2 plus a webview gives a total of 3.
                container.removeAllViewsInLayout();
                int total = 0;
                for (TagNode child : node.getElements()) {
                    total += child instanceof ImageNode ?
                            ((ImageNode) child).getWeight() :
                            child instanceof MarkdownNode ?
                                    ((MarkdownNode) child).getWeight() : 1;
                }

                // Build the child views in a later pass on the main thread
                pendingLayout = new ItemViewBuilder(this, node, inflater, ctx, total);
                // The pending builder is kept on the holder and posted to a Handler on the calling
                // thread's looper, so the views are built after bind returns.
                new Handler().post(pendingLayout);
            }
        }

        @Override
        public void onClick(View view) {
            final Context ctx = container.getContext();
            if (clickUrl != null && !clickUrl.isEmpty()) {
                // Pauses list image downloads while a page opens; the next list's adapter resumes them.
                ImageLoader.pauseTag("listImg");
                // When click row, open url in fragment
                final ContentFragment content = ContentFragment.newInstance(clickUrl);
                final BaseBundle bundle = content.getArguments();
                int position = this.position;
                // Under a list root, the page either gets a tab document, where position becomes
                // the tab index matching clickUrl, or shows its default page with position -1.
                // Under a card root, the row position is passed on as it is.
                if (node.mLabel == TagNode.Label.LIST) {
                    //  check if tab should be showing
                    final ListNode.AutoTab autoTab = ((ListNode) node).getAutoTab();
                    if (autoTab != ListNode.AutoTab.OFF) {
                        final ListNode list = (ListNode) node;
                        // SHOW always shows the tabs. Any other non-OFF value defers to the list's
                        // own showTab flag.
                        boolean showTab = autoTab == ListNode.AutoTab.SHOW ||
                                list.isShowTab();
                        final TabNode tabs = new TabNode(list, showTab);
                        position =  tabs.getPosition(clickUrl);
                        content.setDoc(new DocNode(tabs));
                    } else {
                        bundle.putBoolean("showDefault", true);
                        position = -1;
                    }
                }
                bundle.putInt("position", position);
                final BinuAppAttributes attrs =
                        BinuActivity.getAppAttributes();
                final boolean overrideTitle =
                        attrs != null && attrs.overrideTitle;
                bundle.putBoolean("overrideTitle", overrideTitle);

                final FragmentManager fm =
                        (((AppCompatActivity) ctx).getSupportFragmentManager());
                // Adding to the back stack lets Back return to this list.
                fm.beginTransaction()
                        .replace(R.id.main_content, content)
                        .addToBackStack(null).commit();
            }
        }
    }

    /**
     * List-root constructor. Filter state comes from the root, and selections left on the filter
     * are cleared unless the list is a favourites list.
     */
    public RecyclerViewAdapter(LayoutInflater inflater, ListNode root, SharedPreferences prefs) {
        node = root;

        filterNode = root.getFilter();
        hasFilter = filterNode != null;

        items = root.getItems();
        visibleItems = items;

        this.inflater = inflater;
        preferences = prefs;
        if (hasFilter) {
            if (root.getAction() != ItemNode.Action.FAV) {
                filterNode.removeSelected();
            }
        }
        // Resumes the list image downloads that a row click paused.
        ImageLoader.resumeTag("listImg");
    }

    /**
     * Card-root constructor. It leaves items, inflater, filterNode and preferences null, and
     * hasFilter false, so there is no filter row and bind skips the bookmark lookup.
     */
    public RecyclerViewAdapter(CardNode root) {
        node = root;
        visibleItems = root.getItems();
    }

    public Filter getFilter() {
        // Created lazily, once per adapter.
        if (filter == null) {
            filter = new RecyclerViewFilter(this);
        }
        return filter;
    }

    /**
     * Get ItemNode for given position. Adjust if first row is used for filter
     *
     * @param position position in view
     * @return the item node shown at that position
     */
    public ItemNode getItem(int position) {
        // With a filter, position 1 maps to index 0.
        return (ItemNode) visibleItems.get(position - (hasFilter ? 1 : 0));
    }

    @Override

    public int getItemCount() {
        // Three visible items plus a filter row give a count of 4.
        return visibleItems.size() + (hasFilter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        final int ret;

        // Check if filter is used for first item
        if (node instanceof ListNode && hasFilter && position == 0) {
            // A negative type that no layout resource id takes, so it cannot be mistaken for an
            // item layout.
            ret = RecyclerViewAdapter.SPINNER_FILTER_VIEW;
        } else {
            ItemNode item = getItem(position);
            ret = item.getLayoutId();

        }
        return ret;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FilterViewHolder) {
            // Only a newly created filter holder gets its spinner adapter and listener set up. A
            // reused holder keeps the ones it already has.
            if (showFilter) {
                final FilterViewHolder fholder = (FilterViewHolder) holder;
                final Spinner spinner =
                        fholder.container.findViewById(R.id.filter_spinner);
                // Create adapter with list provided in Node instance
                final ArrayAdapter<OptionNode> adapter = new ArrayAdapter<>(
                        fholder.container.getContext(),
                        android.R.layout.simple_spinner_item,
                        fholder.node.getOptions());

                // Select layout for dropdown
                adapter.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // use callbacks defined in viewholder
                spinner.setOnItemSelectedListener(fholder);
                // set default selection
                spinner.setSelection(fholder.selectedPosition, false);
                final String prompt = fholder.node.getPrompt();
                spinner.setPrompt(prompt);
                final TextView label =
                        fholder.container.findViewById(R.id.filter_prompt);
                label.setText(prompt);
            }
        } else {
            final ItemHolder rholder = (ItemHolder) holder;
            final ItemNode node = getItem(position);
            // Passes the item index, so ItemHolder.position matches visibleItems.
            rholder.bind(node, position - (hasFilter ? 1 : 0), preferences);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder ret;
        if (viewType == RecyclerViewAdapter.SPINNER_FILTER_VIEW) {
            if (filterHolder == null) {
                showFilter = true;
                filterHolder = new FilterViewHolder(inflater.inflate(
                        R.layout.spinner_filter, parent, false),
                        getFilter(), filterNode);
            } else {
                showFilter = false;
            }
            ret = filterHolder;
        } else {
            // The card-root constructor takes no inflater, and a card root's style has no row style.
            final View view = (inflater != null ? inflater : LayoutInflater.from(parent.getContext())).inflate(viewType, parent, false);
            // Applies a list root's style to each new row view.
            if (this.node instanceof ListNode) ((ListNode) this.node).getStyle().apply(view);
            ret = new ItemHolder(view, this.node);
        }
        return ret;
    }

    /** pos is the adapter position, one past the item's index when row 0 is the filter. */
    public void onItemRemoved(int pos) {
        // Removes by position from visibleItems, then removes that same object from items. With a
        // filter row, position 3 removes visibleItems index 2.
        items.remove(visibleItems.remove(pos - (hasFilter ? 1 : 0)));
        notifyItemRemoved(pos);
    }

    private static final int SPINNER_FILTER_VIEW = -2;
    // used to look up bookmark state of items
    public SharedPreferences preferences;
}
