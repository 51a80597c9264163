/*
 * Hosts a configurable app whose screens are defined by a remotely loaded app description.
 * onCreate checks the shared static attributes, applies the theme and toolbar, and hands proxy
 * settings to BinuProxy with a listener that gets the saved state. initAppNode builds appNode from
 * a parsed tag tree. setupNavigation then turns appNode into either a markdown page, a side
 * drawer, a bottom navigation bar or a single embedded page. Content pages are shown through
 * showContentFragment, which keeps exactly one back-stack entry. onBackPressed and
 * onSaveInstanceState rely on that single entry and on the saved drawer position.
 */
package nu.bi.coreapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.core.view.WindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import nu.bi.binuproxy.BinuProxy;
import nu.bi.binuproxy.Deployment;
import nu.bi.binuproxy.ImageOptimizer;
import nu.bi.binuproxy.ProxySettings;
import nu.bi.binuproxy.http.Http;
import nu.bi.coreapp.BinuAppAttributes.DeployMode;
import nu.bi.coreapp.layoutnodes.AnalysisNode;
import nu.bi.coreapp.layoutnodes.AppNode;
import nu.bi.coreapp.layoutnodes.BottomNavNode;
import nu.bi.coreapp.layoutnodes.DocNode;
import nu.bi.coreapp.layoutnodes.DrawerNode;
import nu.bi.coreapp.layoutnodes.MarkdownNode;
import nu.bi.coreapp.layoutnodes.MenuItemNode;
import nu.bi.coreapp.layoutnodes.MenuNode;
import nu.bi.coreapp.styles.Stylesheet;
import nu.bi.coreapp.treebuilder.TagNode;

public class BinuActivity extends AppCompatActivity
{
    /**
     * Cached stored version code; -1 means isNewVersion has not read the preferences yet in this
     * process.
     */
    public static int previousVersionCode = -1;
    private static final String binuCoreappVersion = "1.3.1";

    public Toolbar       toolbar;
    public DrawerLayout  drawerLayout;
    public AppNode       appNode;
    public ViewGroup     contentView;

    /**
     * Static and shared by every instance; setAppAttributes fills it, and onCreate finishes the
     * activity while it is still null.
     */
    public static BinuAppAttributes appAttributes;
    public ApplicationInfo          applicationInfo;

    public AppBarLayout             appBarLayout;

    public NavigationView            navigationView;
    public MenuNode                  menuNode;
    public BottomNavigationView      bottomNavigationView;
    public BottomNavNode             bottomNav;
    /**
     * Order value of the last drawer item selected; onSaveInstanceState saves it so
     * setupNavigation can reselect that item after recreation.
     */
    public int                       menuItemPosition;

    /**
     * Keeps every icon loader created for drawer and bottom-navigation items referenced by the
     * activity for as long as it lives.
     */
    public final ArrayList<MenuItemIconLoader>
                                     iconLoaders = new ArrayList<>();

    /**
     * Shows a long snackbar on the given view whose action button has no click listener.
     */
    public static void showActionSnackbar( View view )
    {
        Snackbar.make( view, "Replace with your own action", Snackbar.LENGTH_LONG )
                .setAction( "Action", null )
                .show();
    }

    /**
     * Runs once when the class loads, before any instance inflates layouts, so AppCompat can load
     * vector drawables from resources.
     */
    static
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true );
    }

    @Nullable
    public static BinuAppAttributes getAppAttributes()
    {
        return appAttributes;
    }

    public static String getBinuVersion()
    {
        return binuCoreappVersion;
    }

    /**
     * Needs appNode, toolbar, navigationView and contentView to be set already; each is
     * dereferenced without a null check.
     */
    public final void setupNavigation( final Bundle savedInstanceState )
    {
        drawerLayout = findViewById( R.id.drawer_layout );

        toolbar.setVisibility( View.VISIBLE );

        // The free-status banner shows only when the app node asks for it.
        Banner.setVisibility(appNode.showFreeStatus() ? View.VISIBLE : View.GONE );

        DrawerNode   drawerNode = appNode.getDrawer();

    // Apps without a drawer, and all embedded apps, first go through this branch; a doc node gives
    // them a one-item drawer, and a markdown node ends the setup here.
    if( ! appNode.hasDrawer() || appAttributes.deployMode == DeployMode.EMBEDDED )
    {
        if( appAttributes.deployMode == DeployMode.STANDALONE )
        {
            // A standalone app with no drawer keeps the drawer shut, and drops the toolbar's
            // navigation icon when an options menu exists.
            drawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
            if( appNode.hasMenu() )
            {
                toolbar.setNavigationIcon( null );
            }
        }

        if(appAttributes.includeDevMenu )
        {
            // With the developer menu enabled, the whole toolbar container is hidden rather than
            // the toolbar alone.
            View toolbarParent = (View) toolbar.getParent();
            toolbarParent.setVisibility( View.GONE );
        }

        DocNode       docNode = appNode.getDoc();
        MarkdownNode  markdownNode = appNode.getMarkdown();
        if( docNode != null )
        {
            ArrayList<MenuItemNode> menuItems = new ArrayList<>();
            // The doc page becomes the single default drawer item, replacing whatever drawer the
            // node had, and the checks below then handle the new drawer.
            MenuItemNode item = new MenuItemNode( docNode );
            item.setIsDefault( true );
            menuItems.add( item );
            drawerNode = new DrawerNode( menuItems,null);
            appNode.setDrawer( drawerNode );
        }
        else if( markdownNode != null )
        {
            // A markdown app has no fragments: its text is styled and shown in the fixed markdown
            // view, and the method returns before any drawer or bottom-nav setup.
            MarkdownView markdownView = contentView.findViewById( R.id.markdown_main);
            markdownView.setStyle( markdownNode.getStyle() );
            markdownView.getStyle().apply(markdownView );
            markdownView.setText( markdownNode.getText() );
            markdownView.setMovementMethod( LinkMovementMethod.getInstance() );
            final SwipeRefreshLayout swipeRefreshView = findViewById( R.id.swiperefresh_widget);
            // Pull-to-refresh is given the saved state so that a refresh can reload with it.
            SwipeRefreshLayout.OnRefreshListener listener = new BinuRefreshListener(this, savedInstanceState, swipeRefreshView);
            swipeRefreshView.setOnRefreshListener( listener );
            return;
        }
    }

        if( appNode.hasDrawer() && appAttributes.deployMode == DeployMode.STANDALONE)
        {
            // A null tint list keeps the loaded and resource icons in their own colours instead of
            // tinting them.
            navigationView.setItemIconTintList( null);
            final Menu   nm = navigationView.getMenu();

            // The menu is cleared first so that running setup again does not duplicate items.
            nm.clear();

            ArrayList<MenuItemNode>  menuItems = drawerNode.getMenuItems();
            // Counts every item added, action or not, and serves as both the menu order and the
            // base of ids for page items.
            int nativeItemIndex = 0;

            for( MenuItemNode menuItem : menuItems )
            {
                MenuAction action = menuItem.getAction();

                if( action == MenuAction.UNKNOWN )
                {
                    continue;               // skip
                }

                // items without an action get ids above 32
                int id = (action != null) ? action.getId() : nativeItemIndex + 33;

                MenuItem nmi = nm.add(menuItem.getGroupId(), id, nativeItemIndex, menuItem.getText());
                nmi.setCheckable(true);

                // Page items fetch their icon from a URL asynchronously; action items use a
                // bundled drawable resource.
                if( action == null )
                {
                    String iconUrl = menuItem.getIconUrl();
                    MenuItemIconLoader iconLoader = new MenuItemIconLoader(this, nmi, iconUrl);
                    iconLoaders.add( iconLoader );
                    iconLoader.loadIcon();
                }
                else
                {
                    int resId = action.getIconRes();
                    nmi.setIcon( resId );
                }
                nativeItemIndex += 1;
            }

            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                                                                           toolbar, R.string.nav_drawer_open, R.string.nav_drawer_close);

            // The toggle ties the toolbar's hamburger icon to the drawer's open and close state;
            // syncState draws the icon to match the current state.
            drawerLayout.setDrawerListener( drawerToggle );
            drawerToggle.syncState();

            // Only a drawer with two or more entries stays usable and gets the bookmark entry;
            // with one entry the hamburger is removed and the drawer locked shut.
            if(nm.size() > 1 )
            {
                MenuAction defAction;

                defAction = MenuAction.BOOKMARK;
                // The bookmark entry shows and is enabled only while its preference store holds at
                // least one saved entry.
                SharedPreferences prefStore = getSharedPreferences( defAction.getStore(), MODE_PRIVATE);

                int id = defAction.getId();
                // The near-maximum group id and the secondary category order keep the bookmark
                // entry apart from, and after, the regular items.
                nm.add(Integer.MAX_VALUE - 1, id, Menu.CATEGORY_SECONDARY, R.string.menu_bookmark_title ).
                  setIcon( defAction.getIconRes() ).
                  setCheckable( true ).
                  setEnabled(prefStore.getAll().size() > 0).
                  setVisible(prefStore.getAll().size() > 0);

            }
            else
            {
                drawerToggle.setDrawerIndicatorEnabled( false );
                toolbar.setNavigationIcon( null );
                drawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            final BinuActivity activity = this;

            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
            {
                @Override
                public boolean onNavigationItemSelected( MenuItem item)
                {
                    // The menu order is used as the index into the drawer node's item list.
                    menuItemPosition = item.getOrder();
                    MenuItemNode menuItem =  appNode.getDrawer().getMenuItemAt(item.getOrder() );
                    int itemId = item.getItemId();

                    boolean handled = true;
                    int binuMenuItemCount = 32;

                    // Page items and the bookmark entry load content in the fragment area; every
                    // other id is dispatched as a menu action.
                    if( itemId > binuMenuItemCount || itemId == MenuAction.BOOKMARK.getId() )
                    {
                        // The bottom bar is built lazily the first time a page item is chosen,
                        // using that item's bottom-nav segment.
                        if( appNode.getBottomNavCount() > 0 && bottomNavigationView == null )
                        {
                            setupBottomNav( menuItem.getBottomNavId() );
                        }

                        // Only the bookmark entry has an id of 32 or less on this path, so it
                        // loads its fixed link instead of an item URL.
                        String clickUrl = ( itemId > binuMenuItemCount) ? menuItem.getClickUrl() :
                                                                           MenuAction.BOOKMARK.getLink();
                        showContentFragment( clickUrl );
                        appBarLayout.setExpanded( true );
                    }
                    else
                    {
                        // Action ids are turned back into MenuAction values to pick the handler.
                        MenuAction action = MenuAction.getName( itemId );

                        switch( action )
                        {
                            case ABOUT:
                                MenuActionUtil.mi_about(activity, item, menuItem.getMessage(), menuItem.getTitle());
                                break;

                            case CONFIG:
                                MenuActionUtil.mi_serverConfigs( activity );
                                break;

                            case RATE:
                                MenuActionUtil.mi_rateApp( activity );
                                break;

                            case SHARE:
                                MenuActionUtil.mi_share( activity, item, appNode.getShareIntent() );
                                break;

                            case USAGE:
                                MenuActionUtil.mi_trafficStats( activity, item, applicationInfo.uid );
                                break;

                        }
                        // Returning false keeps action items from staying shown as the selected
                        // drawer entry; page items return true and stay checked.
                        handled = false;
                    }

                    drawerLayout.closeDrawer( GravityCompat.START );
                    return handled;
                }
            });

            // A negative default position means no item is preselected, and the drawer is opened
            // instead below.
            int menuItemPos = drawerNode.getDefaultMenuItemPosition();

            if( savedInstanceState != null)
            {
                // A restored position overrides the node's default. It is the order value written
                // by onSaveInstanceState(); the bookmark entry's order (CATEGORY_SECONDARY) puts it last.
                menuItemPos = Math.min(savedInstanceState.getInt("menuItemId"), nm.size() - 1);
            }

            //fire onNavigationItemSelected() to load content

            int numHomeScreens = appNode.getBottomNavCount();

            // This listener is added next to the toggle set earlier, so both receive drawer
            // events.
            drawerLayout.addDrawerListener( new BookmarkDrawerListener(this ) );

            // With no bottom-nav home screens, the chosen drawer item is checked and its action
            // performed, which calls the listener above and loads its content.
            if( numHomeScreens < 1)
            {
                if (menuItemPos >= 0) {
                    MenuItem mi = nm.getItem(menuItemPos);

                    int id = mi.getItemId();
                    navigationView.setCheckedItem(id);

                    Menu navMenu = navigationView.getMenu();
                    navMenu.performIdentifierAction(id, 0);
                }
                else {
                    drawerLayout.openDrawer(GravityCompat.START, true);
                }
            }
            else
            {
                // With bottom-nav home screens, the "default" segment decides the first screen
                // instead of the drawer.
                setupBottomNav( "default" );
            }
        }
        else
        {
            // Embedded apps, or apps still without a drawer here, keep the drawer locked shut.
            drawerLayout.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );

            if( appNode.getBottomNavCount() > 0)
            {
                setupBottomNav( "default" );
            }
            else
            {
                if( appNode.hasDrawer() && appAttributes.deployMode == DeployMode.EMBEDDED)
                {
                    int pos = drawerNode.getDefaultMenuItemPosition();
                    MenuItemNode defaultItem = drawerNode.getMenuItemAt( Math.max( pos, 0 ) );

                    // An embedded app with a drawer shows the default item's page directly, with
                    // no drawer UI; without a default item, the first item's page.
                    showContentFragment( defaultItem.getClickUrl() );
                    appBarLayout.setExpanded( true );
                }
            }
        }
    }

    /**
     * Treats a back stack of fewer than two entries as the root page, since showContentFragment
     * leaves at most one. At the root an embedded app exits, and a standalone app with a usable
     * drawer opens the drawer first and exits only when back is pressed again with the drawer
     * open.
     */
    @Override
    public void onBackPressed()
    {
        FragmentManager fm = getSupportFragmentManager();

        int count = fm.getBackStackEntryCount();

        if( count < 2)
        {
            if( appAttributes.deployMode == BinuAppAttributes.DeployMode.EMBEDDED )
            {
                finish();
                return;
            }

            // A null drawerLayout means setupNavigation never ran, so back just finishes.
            if (drawerLayout != null &&
                !drawerLayout.isDrawerOpen(GravityCompat.START) &&
                 navigationView.getMenu().size() >= 2)
            {
                if (navigationView.getMenu().size() > 1)
                {
                    drawerLayout.openDrawer(GravityCompat.START, true);
                    Toast.makeText(this, R.string.nav_drawer_exit, Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                finish();
            }
        }
        else
        {
            super.onBackPressed();              // will pop an entry off the current stack
        }
    }

    /**
     * Exits at once with a message if the shared attributes are missing; otherwise prepares the
     * shell and starts the proxy, whose listener receives the saved state.
     */
    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        if( savedInstanceState != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            WindowCompat.setDecorFitsSystemWindows( getWindow(), false );
        }

        EdgeToEdge.enable( BinuActivity.this );

        if( appAttributes == null)
        {
            Toast.makeText(getApplicationContext(), R.string.invalid_app, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Portrait is fixed before any layout is set.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Constants.mConfig = new Constants.Config(this);

            int theme;

            // The theme is chosen from the action bar icon flag and set before setContentView, so
            // the inflated layout uses it.
            if( appAttributes.darkActionBarIcon)
            {
                theme = R.style.AppTheme;
            }
            else
            {
                theme = R.style.AppTheme_Dark;
            }

            setTheme( theme );

        setContentView( R.layout.binuactivity_main );

        appBarLayout = findViewById( R.id.appBar );

        toolbar = findViewById( R.id.toolbar );
        // The toolbar takes the app's action bar colour as a solid background.
        ColorDrawable colorDrawable = new ColorDrawable( appAttributes.actionBarColor );
        toolbar.setBackground( colorDrawable );

        setSupportActionBar( toolbar );

        ActionBar actionBar = getSupportActionBar();

        if( actionBar != null)
        {
            actionBar.setDisplayShowCustomEnabled( true );
            actionBar.setDisplayShowTitleEnabled( true );
            actionBar.setDisplayHomeAsUpEnabled( true );
            actionBar.setDisplayShowHomeEnabled( true );
        }

        // The toolbar stays hidden until setupNavigation makes it visible once content is known.
        toolbar.setVisibility( View.GONE );

        Util.clearFilterSelections( this);
        Stylesheet.init(this);
        Banner.init( this );

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new BinuClickListener());
        // The floating action button is wired but hidden.
        fab.hide();

        navigationView = findViewById( R.id.nav_view);

        contentView = findViewById(R.id.main_content);
        applicationInfo = getApplicationInfo();

        System.out.printf("%s %s\n", "binuCoreapp", BinuActivity.binuCoreappVersion);

        if( appAttributes.showSplash)
        {
            LayoutInflater inflater = getLayoutInflater();

            // The splash layout is inflated into the content area, where later content fragments
            // take its place.
            inflater.inflate( R.layout.splash_screen, contentView);
        }

        Deployment deployment = appAttributes.deployment;

        System.out.println("Deploying to "+deployment);

        // These properties are passed with the deployment to the proxy settings; the numeric ids
        // are turned to strings.
        HashMap<String, String>  appProperties = new HashMap<>();

        appProperties.put( "binuConfigUrl",    appAttributes.configUrl );
        appProperties.put( "proxyProtocol",    appAttributes.proxyProtocol);
        appProperties.put( "imageServerProtocol", appAttributes.imageServerProtocol );

        appProperties.put( "binuAppId",        Integer.toString(appAttributes.appId));
        appProperties.put( "binuToken",        "YOUR_BINU_TOKEN");
        appProperties.put( "versionTag",       BinuActivity.getBinuVersion() );
        appProperties.put( "buildId",          Integer.toString( appAttributes.buildId ));
        appProperties.put( "channel",          appAttributes.channel );
        appProperties.put( "productCode",      appAttributes.productCode);

        ProxySettings proxySettings = new ProxySettings( deployment, appProperties );

        proxySettings.setConnectTimeout( 10 );
        proxySettings.setReadTimeout( 10 );

        proxySettings.setUseHttpInterceptor(Constants.mConfig.mUseHttpInterceptor);
        proxySettings.disableNotification( getApplicationContext() );

        // The listener is given this activity and the saved state for use once the proxy is ready.
        BinuProxy.getInstance( this, proxySettings, new InitFinishedListener(this, savedInstanceState, this));
        BinuProxy.setOnNetworkChangeListener( new NetworkChangeListener() );
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        if( appNode != null)
        {
            menuNode = appNode.getMenu();

            // The check on the drawer's own menu avoids filling the drawer with options items.
            if( menuNode != null && navigationView.getMenu() != menu )
            {
                ArrayList<MenuItemNode> menuItems = menuNode.getMenuItems();

                int groupId = 0;
                int menuItemId = 0;

                for( MenuItemNode menuItem : menuItems)
                {
                    MenuAction action = menuItem.getAction();

                    // Only items with a known action go in the options menu; their order counts
                    // the items added, so skipped items leave no gaps.
                    if( action == null || action == MenuAction.UNKNOWN )
                    {
                        continue;
                    }
                    int order = menuItemId;
                    int actionId = action.getId();

                    MenuItem mi = menu.add(groupId, actionId, order, menuItem.getText());

                    int res = action.getIconRes();
                    mi.setIcon( res );

                    menuItemId += 1;
                }
            }
        }

        final int devMenuId = 0;

        if( appAttributes.includeDevMenu )
        {
            MenuAction action = MenuAction.CONFIG;

            // The developer CONFIG entry uses order 33 so it sorts after the app's own options
            // items.
            menu.add(devMenuId, action.getId(), 33, action.getTitle());
        }

        return( true );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item)
    {
        int id = item.getItemId();
        final int navHamburgerId = android.R.id.home;

        // In embedded mode the toolbar's home button closes the activity instead of acting as the
        // drawer toggle.
        if( appAttributes.deployMode == DeployMode.EMBEDDED && id == navHamburgerId )
        {
            finish();
            return( true );
        }

        MenuAction action = MenuAction.getName(id );

        switch( action )
        {
            case ABOUT:
                // The ABOUT item's order is used as the index into the options menu node to find
                // its message and title.
                MenuItemNode menuItem = menuNode.getMenuItemAt(item.getOrder() );
                MenuActionUtil.mi_about( this, item, menuItem.getMessage(), menuItem.getTitle());
                break;

            case CONFIG:
                MenuActionUtil.mi_serverConfigs(this );
                break;

            case RATE:
                MenuActionUtil.mi_rateApp( this );
                break;

            case SHARE:
                MenuActionUtil.mi_share( this, item, appNode.getShareIntent() );
                break;

            case USAGE:
                MenuActionUtil.mi_trafficStats( this, item, applicationInfo.uid );
                break;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
    {
        MenuActionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    @Override
    public void onSaveInstanceState( Bundle save )
    {
        save.putInt("menuItemId", menuItemPosition);      // restored in setupNavigation()

        super.onSaveInstanceState( save );
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Banner.update();

        // The flag is cleared before onBackPressed so the simulated back press happens only once
        // per set.
        if( BinuWebView.externalProxyActive )
        {
            // respond as if the back key had been pressed

            BinuWebView.externalProxyActive = false;

            onBackPressed();
        }
    }

    //  Goes full screen and hides the action bar when the app asks for it.

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged( hasFocus );

        // The immersive flags are applied again on every regain of focus, and the action bar is
        // hidden each time.
        if( hasFocus )
        {
            if( appAttributes.fullScreen )
            {
                View decorView = getWindow().getDecorView();

                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                decorView.setSystemUiVisibility(flags );
                ActionBar actionBar = getSupportActionBar();

                if (actionBar != null) {
                    actionBar.hide();
                }
            }
        }
    }

    /**
     * A constructor failure with IllegalArgumentException leaves the shared attributes null, which
     * onCreate then treats as an invalid app.
     */
    public void setAppAttributes( @Nullable final Bundle savedInstanceState )
    {
        try
        {
            appAttributes = new BinuAppAttributes( this, savedInstanceState );
        }
        catch(IllegalArgumentException e)
        {
            appAttributes = null;
        }
    }

    public final void loadRemoteContent( Bundle savedInstanceState )
    {
        String appNodeUrl = appAttributes.appNodeUrl;
        // On a new version the HTTP cache is cleared before the app page is requested.
        boolean  newVersion = isNewVersion();

        if( newVersion )
        {
            Http.clearCache();
        }

        HashMap<String, String> headers = new HashMap<>();

        // Each device id header is sent only when its flag is set and the id is non-empty; the
        // version header is always sent.
        if( appAttributes.useGaid && ! appAttributes.gaid.isEmpty() )
        {
            headers.put("x-binu-gaid", appAttributes.gaid );
        }

        if( appAttributes.useDid && ! appAttributes.did.isEmpty() )
        {
            headers.put("x-binu-did", appAttributes.did );
        }

        headers.put("x-binu-version", getBinuVersion() );

        // The callback is given the URL, headers, this activity and the saved state to load the
        // app page.
        new AppPageCallback(this, appAttributes.appNodeUrl, headers, this, savedInstanceState );
    }

    public final void setupBottomNav( String segmentId )
    {
        // The view's layout params must be CoordinatorLayout params, or the cast to set the scroll
        // behaviour fails.
        bottomNavigationView = findViewById( R.id.bottom_nav);

        int homeScreensPerMenu = bottomNavigationView.getMaxItemCount();
        ViewGroup.LayoutParams layoutParams = bottomNavigationView.getLayoutParams();
        ((CoordinatorLayout.LayoutParams) layoutParams).setBehavior( new BottomNavigationViewBehavior() );

        // Menu items and the segment map are rebuilt from scratch for the given segment.
        bottomNav = appNode.getBottomNav( segmentId );
        Menu menu = bottomNavigationView.getMenu();
        int menuItemId = 0;

        menu.clear();
        Util.bottomNavSegments.clear();

        for( MenuItemNode menuItem : bottomNav.getMenuItems() )
        {
            int groupId = 1;

            int order = 0;
            // Item ids run 0, 1, 2 in add order, all with order 0, so an item's id equals its
            // position.
            MenuItem bottomItem = menu.add( groupId, menuItemId++, order, menuItem.getText());

            String segmentIndex = menuItem.getBottomNavSegmentId();

            if( segmentIndex != null)
            {
                // Maps each item's segment id to its menu id so segments can be found by id later.
                Util.bottomNavSegments.put( segmentIndex, bottomItem.getItemId());
            }

            String iconUrl = menuItem.getIconUrl();
            MenuItemIconLoader iconLoader = new MenuItemIconLoader(this, bottomItem, iconUrl);
            iconLoaders.add( iconLoader );
            iconLoader.loadIcon();

            // Stops once the bar is full: with a maximum of 5 and 7 nodes, ids 0 to 4 are added
            // and the loop ends after the fifth.
            if( menuItemId >= homeScreensPerMenu )
            {
                break;                              // the bottom nav holds no more items
            }
        }

        bottomNavigationView.setVisibility( View.VISIBLE );

        BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener =
                new BottomNavListener(this );

        bottomNavigationView.setOnNavigationItemSelectedListener( onNavigationItemSelectedListener );

        // A negative default is clamped to 0; because ids equal positions, the position also works
        // as the id to select.
        int defaultItemPos = bottomNav.getDefaultMenuItemPosition();
        defaultItemPos = Math.max( defaultItemPos, 0 );
        bottomNavigationView.getMenu().getItem(  defaultItemPos ).setChecked( true );
        bottomNavigationView.setSelectedItemId( defaultItemPos );
    }

    /**
     * First install in a process reads a missing key as 0, stores 1 and returns true. The cached
     * value stays 0, so later calls in the same process also return true, and only a later process
     * that reads the stored 1 gets false.
     */
    public final boolean isNewVersion()
    {
        if( previousVersionCode < 0 )                   // not read from the preferences yet
        {
            SharedPreferences sharedPreferences = getPreferences( MODE_PRIVATE );
            String key  = "versionCode";

            previousVersionCode = sharedPreferences.getInt( key, 0 );
            int currVersionCode = 1;

            if( previousVersionCode < 1)
            {
                sharedPreferences.edit().putInt( key, currVersionCode ).apply();
            }
        }

        return( previousVersionCode < 1 );
    }

    public final void initAppNode( TagNode tagNode, String locationUrl)
    {
        // Builds the app node and applies its logo, tracking and installed-apps options.
        appNode = new AppNode( tagNode, locationUrl );
        String logoUrl = appNode.getLogo();
        final ImageView imageView = toolbar.findViewById( R.id.toolbar_image );

        // With a logo the title text is hidden and the logo is loaded into the toolbar image; with
        // none the image view is hidden.
        if( logoUrl != null && ! logoUrl.isEmpty() )
        {
            ActionBar actionBar = getSupportActionBar();

            if( actionBar != null )
            {
                actionBar.setDisplayShowTitleEnabled(false );
            }

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            HashMap<String, Integer> sizeMap = new HashMap<>();

            // The optimizer is given the image view's layout width and returns the width to use
            // under "dw" in sizeMap.
            String optLogoUrl = ImageOptimizer.optimize( layoutParams.width, 0, logoUrl, sizeMap);
            int dw = sizeMap.get("dw");
            ImageLoader imageLoader = new ImageLoader();
            Picasso.Priority priority = Picasso.Priority.LOW;

            // A height of 0 lets Picasso keep the logo's aspect ratio at the chosen width.
            imageLoader.load( optLogoUrl )
                       .resize( dw, 0)
                       .priority( priority )
                       .into( imageView );
        }
        else
        {
            imageView.setVisibility( View.GONE );
        }

        // Tracking is enabled once for each analysis node, using its platform value, id and
        // navigation flag.
        for( AnalysisNode trackingNode : appNode.getAnalysisNodes().values() )
        {
            Context context = getApplicationContext();
            int trackingPlatform = trackingNode.getPlatform().value();
            String trackingId = trackingNode.getId();
            boolean trackNavigation = trackingNode.trackNavigation();

            BinuProxy.getSettings().enableTracking( context, trackingPlatform, trackingId, trackNavigation );
        }

        // The installed-apps task runs only for a new version when the node asks for it.
        if ( isNewVersion() && appNode.sendApps() )
        {
            new InstalledAppsTask().execute(getApplicationContext());
        }
    }

    public final void showContentFragment( String clickUrl )
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment newFragment = ContentFragment.newInstance( clickUrl);
        // The arguments are changed in place, so the flags reach the fragment only if newInstance
        // set up an arguments bundle.
        Bundle bundle = newFragment.getArguments();

        if( bundle != null)
        {
            bundle.putBoolean("showDefault", true);
            bundle.putBoolean("overrideTitle", appAttributes.overrideTitle );
        }

        // Once state is saved, the manager is destroyed or the activity is finishing, no
        // transaction is made and the new fragment is dropped.
        if( fragmentManager.isStateSaved() || fragmentManager.isDestroyed() || isFinishing() )
        {
            return;
        }

        int fmCount = fragmentManager.getBackStackEntryCount();

        FragmentManager.BackStackEntry  backStackEntry;

        // Popping from the first entry inclusive empties the back stack, so after the commit
        // exactly one entry remains, the one onBackPressed treats as the root.
        if( fmCount > 0 )
        {
            backStackEntry = fragmentManager.getBackStackEntryAt( 0 );
            fragmentManager.popBackStack( backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE );
        }

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_content, newFragment);
        fragmentTransaction.addToBackStack( null );
        fragmentTransaction.setReorderingAllowed( true );

        // The pop and this commit are queued in that order, and state loss is allowed so the
        // commit never throws after state is saved.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
