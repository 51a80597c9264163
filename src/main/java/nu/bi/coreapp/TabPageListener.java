/*
 * Reacts to a tab change in the fragment's ViewPager. It shows the bottom nav and app bar and
 * records the position, then finds the child ContentFragment whose clickUrl equals the tab item's
 * URL. That child is refreshed when the URL carries a non-empty list_id. When the child has a
 * document that should be tracked, the navigation is recorded, a video ad may be shown, and every
 * ANALYSIS element sends its request.
 */
package nu.bi.coreapp;

import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;

import nu.bi.binuproxy.session.SessionManager;
import nu.bi.coreapp.layoutnodes.AnalysisNode;
import nu.bi.coreapp.layoutnodes.DocNode;
import nu.bi.coreapp.layoutnodes.MenuItemNode;
import nu.bi.coreapp.layoutnodes.TabNode;
import nu.bi.coreapp.treebuilder.TagNode;

public final class TabPageListener implements ViewPager.OnPageChangeListener {
    public final ContentFragment fragment;
    public final TabNode tabNode;

    public TabPageListener(ContentFragment fragment, TabNode tabNode) {
        this.fragment = fragment;
        this.tabNode = tabNode;
    }

    @Override
    public void onPageSelected(int position) {
        // translationY(0) brings the bottom nav back to its laid-out position in case scrolling
        // moved it away.
        fragment.bottomNav.animate().translationY(0);
        MenuItemNode item = tabNode.getMenuItemAt(position);
        fragment.tabPosition = position;
        ((AppBarLayout) fragment.getView().getRootView().findViewById(R.id.appBar)).setExpanded(true);

        String url = item.getClickUrl();
        String listId = Uri.parse(url).normalizeScheme().getQueryParameter("list_id");

        if(fragment.getChildFragmentManager().getFragments() != null) {
            for (Fragment frag : fragment.getChildFragmentManager().getFragments()) {
                // Every child fragment is cast to ContentFragment, and URLs are matched ignoring
                // case.
                ContentFragment cFrag = (ContentFragment) frag;
                if (cFrag != null && cFrag.clickUrl.equalsIgnoreCase(url)) {
                    if (listId != null && !listId.isEmpty()) {
                        cFrag.getView().invalidate();
                        cFrag.refresh();
                    }
                    // Tracking happens only when the child has a node and the parent's menu is
                    // visible.
                    if (cFrag.node != null && fragment.isMenuVisible()) {
                        if (ContentFragment.shouldTrackNavigation((DocNode)cFrag.node)) {
                            SessionManager.onNavigate(fragment.getContext(), item.getClickUrl(), ((DocNode)cFrag.node).getTitle());
                            // The query parameter name comes from the binuvid string resource; any
                            // value, even an empty one, shows an ad.
                            String binuId = Uri.parse(cFrag.clickUrl).getQueryParameter(fragment.getActivity().getResources().getString(R.string.binuvid));
                            if (binuId != null) {
                                VideoAds.showAd(fragment.getActivity());
                            }
                            // Every element labelled ANALYSIS in the child's document sends its
                            // request with the child's clickUrl.
                            for (TagNode elem : ((DocNode) cFrag.node).getElements()) {
                                if (elem.mLabel == TagNode.Label.ANALYSIS) {
                                    ((AnalysisNode) elem).sendRequest(fragment.getContext(), cFrag.clickUrl);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    /**
     * Pull-to-refresh is turned off while the pager is being dragged or is settling, so a tab
     * swipe cannot start a refresh.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // enable swipeRefresher only while the pager is idle
        fragment.swipeRefreshLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }
}
