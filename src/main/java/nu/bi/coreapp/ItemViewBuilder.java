/*
 * Builds the child views of one list row from an ItemNode's elements and adds them to the holder's
 * container. run waits until the container has a width, because weighted widths are cut from that
 * width. Each markdown, image or webview element is inflated, given a generated id and added in
 * order; inside a RelativeLayout each view is placed to the right of the view built before it.
 * Weighted elements get weight / totalWeight of the container width, and images are downloaded at
 * the width worked out here.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import nu.bi.coreapp.layoutnodes.ImageNode;
import nu.bi.coreapp.layoutnodes.ItemNode;
import nu.bi.coreapp.layoutnodes.MarkdownNode;
import nu.bi.coreapp.layoutnodes.WebviewNode;
import nu.bi.coreapp.treebuilder.TagNode;

public final class ItemViewBuilder implements Runnable {

    public final RecyclerViewAdapter.ItemHolder holder;
    public final ItemNode node;
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * Sum of all element weights; a weighted element gets weight * width / totalWeight pixels, so
     * this must be nonzero whenever any element has a positive weight.
     */
    public final int totalWeight;

    public ItemViewBuilder(RecyclerViewAdapter.ItemHolder holder,
                    ItemNode node,
                    LayoutInflater inflater,
                    Context context, int totalWeight) {
        this.holder = holder;
        this.node = node;
        this.inflater = inflater;
        this.context = context;
        this.totalWeight = totalWeight;
    }

    @Override
    public void run() {
        // Before layout the width is still 0 and every weighted width would come out as 0, so the
        // build is put off by posting holder.pendingLayout again after 10 ms and nothing is added
        // on this pass.
        if (holder.container.getWidth() == 0) {
            new Handler().postDelayed(holder.pendingLayout, 10);
            return;
        }

        // The view of the previous supported element; null for the first view, which therefore
        // gets no RIGHT_OF rule.
        View previousView = null;
        int imgMaxW, imgMaxH, imgActualW, imgActualH;
        RelativeLayout.LayoutParams rlParams;
        View v;
        for (TagNode n : node.getElements()) {
            switch (n.mLabel) {
                case MD:
                    MarkdownNode mdn = (MarkdownNode)n;
                    // Inflating with attachToRoot false still yields layout params of the
                    // container's type, which the cast below needs; the view is attached only by
                    // the addView call.
                    MarkdownView mdv = (MarkdownView) inflater.inflate(R.layout.item_markdown, holder.container, false);
                    v = mdv;
                    mdv.setStyle(mdn.getStyle());
                    mdv.setText(mdn.getText());
                    mdv.getStyle().apply(v);
                    // RIGHT_OF rules refer to views by id, so each built view needs its own id
                    // before the next view can chain to it.
                    v.setId(Util.generateViewId());
                    if (holder.container instanceof RelativeLayout) {
                        rlParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        if(previousView != null) {
                            rlParams.addRule(RelativeLayout.RIGHT_OF, previousView.getId());
                        }
                        if(mdn.getWeight()>0) {
                            RelativeLayout rl = (RelativeLayout) holder.container;
                            int width = rl.getWidth();
                            // The margins come out of the weighted share, e.g. weight 1 of
                            // totalWeight 3 in a 900 px container with 12 px margins on each side
                            // gives 300 - 12 - 12 = 276 px.
                            rlParams.width = ((mdn.getWeight() * width / totalWeight) - rlParams.leftMargin) - rlParams.rightMargin;
                        } else {
                            // An unweighted markdown view keeps its inflated width and only gets a
                            // 12 dp left margin.
                            rlParams.setMargins(Util.dpToPixel(12), 0, 0, 0);
                        }
                    }
                    holder.container.addView(v);

                    break;
                case IMG:
                    ImageNode imageNode = (ImageNode)n;
                    String clickUrl = imageNode.getClickUrl();
                    ImageView iv = (ImageView) (inflater.inflate(R.layout.item_image, holder.container, false));
                    v = iv;
                    v.setId(Util.generateViewId());
                    // Only images whose node has a click URL react to taps; the listener gets this
                    // builder and that URL.
                    v.setClickable(clickUrl != null);
                    if (v.isClickable()) {
                        v.setOnClickListener(new OpenFragmentFromHolderClickListener(this, clickUrl));
                    }
                    DisplayMetrics dm = v.getContext().getResources().getDisplayMetrics();
                    imgMaxW = imgActualW = v.getLayoutParams().width;
                    imgMaxH = imgActualH = v.getLayoutParams().height;

                    if (holder.container instanceof RelativeLayout) {
                        rlParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                        if(previousView != null) {
                            rlParams.addRule(RelativeLayout.RIGHT_OF, previousView.getId());
                        }
                        if (imageNode.getWeight() > 0) {
                            // Reduce actual size to weight
                            RelativeLayout rl = (RelativeLayout) holder.container;
                            int width = rl.getWidth();
                            // E.g. weight 2 of totalWeight 4 in a 1000 px container gives a 500 px
                            // view and download width.
                            imgMaxW = imgActualW = imageNode.getWeight() * width / totalWeight;
                            imgActualH = v.getMeasuredHeight();
                            v.getLayoutParams().width = imgActualW;
                        } else {
                            rlParams.setMargins(0, 0, Util.dpToPixel(6), 0);
                            // The view is measured at exactly its current width and height before
                            // its measured height is read.
                            v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY)
                                    , View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
                            // The larger of the inflated and current width is converted from
                            // pixels to dp, e.g. 300 px at density 2 gives 150.
                            imgMaxW = Math.round(Math.max(imgActualW, v.getWidth()) / dm.density);
                            imgMaxH = v.getMeasuredHeight();
                        }
                    } else if(holder.container instanceof LinearLayout || holder.container instanceof CardView) {
                        // Limit image width to screen width
                        imgMaxW = imgActualW = ViewGroup.LayoutParams.MATCH_PARENT;
                        // MATCH_PARENT makes the view fill the container. The download width
                        // is then set separately on the next line.
                        v.getLayoutParams().width = imgActualW;
                        // The view fills the container, while the download width is the configured
                        // screen width less 10 px.
                        imgMaxW = imgActualW = Constants.mConfig.mScreenWidth - 10;
                    }

                    // Download img
                    new ImageLoader().tag("listImg").download(iv, imageNode, imgActualW, 0);
                    // The view is added right away, while the image download may still be running.
                    holder.container.addView(v);
                    break;
                case WEBVIEW:
                    BinuWebView wv = (BinuWebView) (inflater.inflate(R.layout.item_webview, holder.container, false));
                    v = wv;
                    v.setId(Util.generateViewId());
                    WebviewNode wn = (WebviewNode) n;
                    // The webview node is handed to the view as is; no placement rule or weight
                    // applies to webviews.
                    wv.setData(wn);
                    holder.container.addView(v);
                    break;
                default:
                    // Unsupported element type
                    // continue skips the previousView update, so the next view chains to the last
                    // view that was built.
                    continue;
            }
            previousView = v;
        }
    }

}
