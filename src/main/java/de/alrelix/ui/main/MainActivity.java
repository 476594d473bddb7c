/*
 * Main shop screen: it waits for metadata from a retained MetaDataFragment and then sends every
 * URI into one of two stacks kept in MetaData. One is the content pager stack, shown in the main
 * view. The other is the flow dialog stack, shown in a modal ScreenPagerFragment while a flow is
 * active. Launch, notification, view, search and scan intents are held back by
 * executeIntentUponData until onData delivers metadata; after that, handleIntent passes them to
 * load(). load() applies the whitelist and flow rules and updates the stacks, and applyFlow then
 * brings both pagers in line with them. Back presses try the modal pager, then leave the flow,
 * then the content pager, and finally offer to exit.
 */
package de.alrelix.ui.main;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import de.alrelix.R;
import de.alrelix.api.ApiClient;
import de.alrelix.data.flow.FlowAction;
import de.alrelix.data.flow.FlowRule;
import de.alrelix.data.flow.MobileAppFlow;
import de.alrelix.data.meta.MetaData;
import de.alrelix.data.meta.SuggestData;
import de.alrelix.data.order.OrderInfo;
import de.alrelix.gcm.GcmRegistrationIntentService;
import de.alrelix.ui.general.BaseActivity;
import de.alrelix.ui.general.BaseDialogFragment;
import de.alrelix.ui.general.CustomLongPressListener;
import de.alrelix.ui.general.LoadingView;
import de.alrelix.ui.general.MyLeftMenu;
import de.alrelix.ui.log.Logs;
import de.alrelix.ui.preferences.Settings;
import de.alrelix.ui.scan.ScannerActivity;
import de.alrelix.ui.search.SearchActivity;
import de.alrelix.ui.util.UniqueUri;
import de.alrelix.ui.web.MyWebView;
import de.alrelix.ui.web.WebDialogFragment;
import de.alrelix.uris.Emails;
import de.alrelix.uris.ExternalWebsites;
import de.alrelix.uris.Phones;
import de.alrelix.util.Colors;
import de.alrelix.util.LocalizeUtil;
import de.alrelix.util.LocalizedError;
import de.alrelix.util.NetScaleNowUtil;

import java.util.Locale;

/**
 * Implements the callbacks of its loading view, confirm dialogs, metadata fragment and modal
 * pager, so those components report back here rather than changing the stacks themselves.
 */
public class MainActivity extends BaseActivity implements LoadingView.OnRetryListener,
  ConfirmDialogFragment.Listener, MetaDataFragment.MetaDataReceiver,
  ScreenPagerFragment.OnScreenPagerDialogCloseListener, UriActivity
{
  // ================================================================================================== 
  // Constants
  // ================================================================================================== 

  private static final String STATE_LEFT_MENU = "stateLeftMenu";
  /**
   * Saved in onSaveInstanceState so an intent still waiting for metadata is not lost when the
   * activity is recreated before onData runs.
   */
  private static final String STATE_EXECUTE_INTENT_UPON_DATA = "stateExecuteIntentUponData";
  /**
   * Fragment tags are looked up in onCreate so that instances surviving a recreation are reused
   * instead of added a second time.
   */
  private static final String FRAGMENT_STORAGE = "storageFragment";
  private static final String FRAGMENT_META_DATA = "metaDataFragment";
  private static final String FRAGMENT_CONTENT_PAGER = "contentPagerFragment";
  private static final String FRAGMENT_TAG_PASSWORD_DIALOG = "passwordDialogFragment";
  /**
   * Bundle keys shared by the confirm dialogs and onDialogConfirmedWithYes; the flow action
   * travels as its ordinal and is decoded with FlowAction.values(), so the enum order must stay
   * stable.
   */
  private static final String ARGUMENT_FLOW_ACTION = "argumentAction";
  private static final String ARGUMENT_URI = "argumentUri";
  private static final String QUERY_PARAMETER_SUGGEST_PARAM_NAME = "queryParamName";
  /**
   * Request code matched in onActivityResult to pick up the scanner's result.
   */
  private static final int REQUEST_SCAN = 1;
  /**
   * The action, extra key and role values checked in handleIntent; roles are compared ignoring
   * case, and any other role is ignored.
   */
  public static final String INTENT_ACTION_GCM = "gcm_notification";
  public static final String GCM_NOTIFICATION_PARAM = "gcm_navigation";
  public static final String GCM_ROLE_PUSH = "push";
  public static final String GCM_ROLE_RESET = "reset";

  // ================================================================================================== 
  // Views & Data
  // ================================================================================================== 

  private MetaDataFragment metaDataFragment;
  private StorageFragment storageFragment;
  private MetaData metaData;
  private MyLeftMenu leftMenu;
  private ActionBarDrawerToggle drawerToggle;
  private LoadingView loadingView;
  private DrawerLayout drawerLayout;
  private ImageView logo;
  private View searchButton;
  private View swipeHint;
  private ScreenPagerFragment contentPagerFragment;
  private CartView cartView;
  /**
   * True while the current intent still has to run. It is set on a fresh start and whenever
   * handleIntent finds no metadata, and cleared in onData just before the intent runs.
   */
  private boolean executeIntentUponData;

  // ================================================================================================== 
  // Helper Methods
  // ================================================================================================== 

  private FlowAction toFlowAction(UriActivity.UriRole uriRole)
  {
    FlowAction action;
    // Maps a URI role to the flow action of the same name; CORRECT or any other role throws, which
    // is why load() only calls this for non-CORRECT roles.
    switch (uriRole)
    {
      case PUSH:
        action = FlowAction.PUSH;
        break;
      case RESET:
        action = FlowAction.RESET;
        break;
      case REPLACE:
        action = FlowAction.REPLACE;
        break;
      default:
        throw new IllegalArgumentException("unsupported role " + uriRole);
    }
    return action;
  }

  private void showOpenWebsiteConfirmation(Uri uri)
  {
    // The URI goes into the dialog arguments so that a yes answer reaches openWebsiteConfirmed,
    // which launches it outside the app.
    ConfirmDialogFragment.Type type = ConfirmDialogFragment.Type.OPEN_WEBSITE;
    String message = getString(R.string.dialog_open_website_confirmation, uri);
    Bundle arguments = new Bundle();
    arguments.putParcelable(ARGUMENT_URI, uri);
    ConfirmDialogFragment.newInstance(type, message, arguments).show(getSupportFragmentManager(), null);
  }

  private void openUri(Uri uri, FlowAction action)
  {
    // If metadata names a flow for this URI, the flow becomes current and its dialog stack is
    // reset to start here, and the given action is not used; otherwise the action is applied to
    // the content pager stack. Nothing is shown until applyFlow runs.
    MobileAppFlow flow = metaData.findFlowIfNoFlowActive(uri);
    if (flow != null)
    {
      // The URI starts a flow, so it is shown in the flow's dialog stack.
      metaData.setCurrentFlow(flow);
      metaData.loadFlowDialogStack(uri, FlowAction.RESET);
    }
    else
    {
      metaData.loadContentPagerStack(uri, action);
    }
  }

  private void exitFlowConfirmed(Bundle arguments)
  {
    // The old flow is captured before the reset so applyFlow can see the flow changed and dismiss
    // its modal pager. The flag set afterwards lets a following CORRECT load of a CONFIRM rule
    // pass without asking again.
    MobileAppFlow previousFlow = metaData.getCurrentFlow();
    // Restores the action from the ordinal that showExitFlowConfirmation stored.
    resetFlowAndOpen(FlowAction.values()[arguments.getInt(ARGUMENT_FLOW_ACTION)],
      arguments.getParcelable(ARGUMENT_URI));
    applyFlow(previousFlow);
    metaData.setFlowExitJustConfirmedWithYes(true);
  }

  private void resetFlowAndOpen(FlowAction action, Uri uri)
  {
    // The flow is cleared first, so openUri may start a new flow for the URI.
    clearFlow();
    openUri(uri, action);
  }

  private void applyFlow(MobileAppFlow previousFlow)
  {
    // Syncs the pagers with MetaData after the stacks change. If the flow is now different or
    // gone, the top pager is dismissed. If the flow is unchanged, that pager only gets new URIs. A
    // new flow gets a new modal pager. For example, previous flow A and current null dismisses A's
    // pager and shows no new one.
    updateDrawerIndicator();

    // Rebuild the modal screen pager if necessary using a new set of URIs.
    MobileAppFlow currentFlow = metaData.getCurrentFlow();
    ScreenPagerFragment screenPager = getTopScreenPager();
    if (currentFlow == null || !currentFlow.equals(previousFlow))
    {
      if (screenPager != null)
      {
        // dismissAllowingStateLoss lets this run even after the activity state has been saved.
        screenPager.dismissAllowingStateLoss();
      }
    }
    if (currentFlow != null)
    {
      if (currentFlow.equals(previousFlow))
      {
        // The active pager is already the correct one.
        assert screenPager != null;
        screenPager.setUris(metaData.getFlowDialogStack().getUris());
      }
      else
      {
        // Show the content of the current flow modally.
        ScreenPagerFragment modalPager = ScreenPagerFragment.newInstance(metaData.getFlowDialogStack().getUris(),
          currentFlow);
        BaseDialogFragment.showModal(this, modalPager);
      }
    }
    // Always refreshed, because openUri may have changed the content stack even while a flow
    // dialog is shown.
    contentPagerFragment.setUris(metaData.getContentPagerStack().getUris());
  }

  private void showExitFlowConfirmation(String message, FlowAction action, Uri uri)
  {
    // Only records the requested exit; the flow is left in exitFlowConfirmed, and only if the user
    // answers yes.
    ConfirmDialogFragment.Type type = ConfirmDialogFragment.Type.EXIT_FLOW;
    Bundle arguments = new Bundle();
    arguments.putInt(ARGUMENT_FLOW_ACTION, action.ordinal());
    arguments.putParcelable(ARGUMENT_URI, uri);
    ConfirmDialogFragment.newInstance(type, message, arguments).show(getSupportFragmentManager(), null);
  }

  private boolean navigateBackInStack(ScreenPagerFragment pager, UriStack stack)
  {
    // The pager first tries to go back within its current page; only if that fails is its last
    // page removed. MetaData's stack is popped too, so it keeps matching the pages. Returns false
    // when there is no pager or neither step succeeded.
    boolean handled = false;
    if (pager != null)
    {
      if (pager.navigateBack())
      {
        // The pager has handled the back navigation itself.
        handled = true;
      }
      else if (pager.popUri())
      {
        // The pager has removed its last page, so the stack is updated accordingly.
        stack.pop();
        updateDrawerIndicator();
        handled = true;
      }
    }
    return handled;
  }

  private void openWebsiteConfirmed(Bundle arguments)
  {
    Uri uri = arguments.getParcelable(ARGUMENT_URI);
    ExternalWebsites.launch(this, uri);
  }

  private void clearFlow()
  {
    metaData.setCurrentFlow(null);
    metaData.clearFlowDialogStack();
  }

  private ScreenPagerFragment getTopScreenPager()
  {
    // Returns the topmost dialog only if it is a screen pager, so a web dialog on top gives null.
    BaseDialogFragment topDialog = BaseDialogFragment.getTopDialog(this, 1);
    return topDialog instanceof ScreenPagerFragment ? (ScreenPagerFragment)topDialog : null;
  }

  private boolean isDrawerOpen()
  {
    return drawerLayout.isDrawerOpen(Gravity.START);
  }

  private boolean handleBackNavigation()
  {
    // Short-circuit order: go back in the modal flow pager, else leave the whole flow, else go
    // back in the content pager. Only the first step that succeeds runs. Callers must have
    // metadata, as onBackPressed checks.
    return navigateBackInStack(getTopScreenPager(), metaData.getFlowDialogStack())
      || exitActiveFlow()
      || navigateBackInStack(contentPagerFragment, metaData.getContentPagerStack());
  }

  private boolean exitActiveFlow()
  {
    // Returns false without metadata or without an active flow; otherwise it clears the flow, and
    // applyFlow(null) dismisses its pager.
    boolean canceled = false;
    if (metaData != null && metaData.getCurrentFlow() != null)
    {
      clearFlow();
      applyFlow(null);
      canceled = true;
    }
    return canceled;
  }

  private void updateDrawerIndicator()
  {
    // The drawer icon shows only while the content stack holds at most one URI; with two or more
    // it is turned off, so the home button acts as back instead.
    drawerToggle.setDrawerIndicatorEnabled(metaData != null && metaData.getContentPagerStack().getUris().length <= 1);
  }

  private void showNetScaleNowCampaign()
  {
    // The campaign is shown for the page currently on top, which may be null.
    new NetScaleNowUtil(this).showCampaign(getCurrentPagerFragment());
  }

  private void closeDrawer()
  {
    drawerLayout.closeDrawer(Gravity.START);
  }

  private void startGcmService()
  {
    // Registration runs in an IntentService started on every onCreate.
    startService(new Intent(this, GcmRegistrationIntentService.class));
  }

  private void handleIntent()
  {
    // Reads getIntent(), so onNewIntent must call setIntent before calling this. Without metadata
    // it only marks the intent as pending, and onData runs it later. Actions not listed here do
    // nothing.
    if (Logs.isEnabled())
    {
      Logs.i("Executing " + getIntent());
    }
    if (metaData == null)
    {
      // the intent is executed upon arrival of metadata (see onData())
      executeIntentUponData = true;
    }
    else
    {
      Intent intent = getIntent();
      String intentAction = intent.getAction();
      Settings settings = Settings.getInstance();
      switch (intentAction)
      {
        case Intent.ACTION_MAIN:
          showMainScreen();
          break;

        case INTENT_ACTION_GCM:
          // Needs both a data URI and the navigation extra; the extra's role picks PUSH or RESET,
          // and other roles are ignored.
          Uri uri = intent.getData();
          Bundle extras = intent.getExtras();
          if (uri != null && extras != null && extras.containsKey(GCM_NOTIFICATION_PARAM))
          {
            String role = extras.getString(GCM_NOTIFICATION_PARAM, "");
            if (role.equalsIgnoreCase(GCM_ROLE_PUSH))
            {
              load(uri, UriActivity.UriRole.PUSH);
            }
            else if (role.equalsIgnoreCase(GCM_ROLE_RESET))
            {
              load(uri, UriActivity.UriRole.RESET);
            }
          }
          break;

        case Intent.ACTION_VIEW:
          uri = intent.getData();
          // A link whose host matches the metadata info URL opens inside the app. Any other host,
          // except the check host, goes to an outside app, and this activity finishes.
          String deepLinkHost = settings.getMetaInfoUrl().getHost();
          if (uri.getHost().equals(deepLinkHost))
          {
            // Deep link into the shop
            load(uri, UriActivity.UriRole.RESET);
          }
          else if (uri.getHost().equals("check"))
          {
            // Generic check link: open the shop's start page
            load(Uri.parse(LocalizeUtil.getBaseUrl()), UriActivity.UriRole.RESET);            
          }
          else
          {
            ExternalWebsites.launch(this, uri);
            this.finish();
          }
          break;

        case Intent.ACTION_SEARCH:
          // The search query becomes a search URI from metadata and replaces the current content.
          String queryParameterValue = intent.getStringExtra(SearchManager.QUERY);
          uri = metaData.getSearchUri(queryParameterValue);
          load(uri, UriActivity.UriRole.RESET);
          break;

        case "android.intent.action.BARCODE_SCAN":
          // The scanned text comes back through onActivityResult with REQUEST_SCAN.
          startActivityForResult(new Intent(this, ScannerActivity.class), REQUEST_SCAN);
          break;
      }
    }
  }

  private void showMainScreen()
  {
    Settings settings = Settings.getInstance();
    // The root menu is loaded only when nothing is shown yet, so returning to the app keeps its
    // current content.
    if (metaData.getContentPagerStack().getUris().length == 0)
    {
      // Nothing is shown yet, so start with the root of the menu.
      loadRootMenu();
    }

    // The drawer opens by itself until the user has opened it at least once, by swipe or by click,
    // as counted in the drawer toggle and in onOptionsItemSelected.
    if (settings.getMenuOpenBySwipeCount() <= 0 && settings.getMenuOpenByClickCount() <= 0)
    {
      // Open drawer if the user has done this never before. 
      drawerLayout.openDrawer(Gravity.START);
    }
  }

  private void loadRootMenu()
  {
    // The menu is not available when there is no metadata.
    if (metaData != null && leftMenu != null)
    {
      // showRoot resets the menu to its root and returns the URI to show, which replaces the
      // content stack.
      load(leftMenu.showRoot(), UriActivity.UriRole.RESET);
    }
  }

  private void rateApp()
  {
    // Marked as rated before the launch, so reportOrder stops asking even if no store app can
    // handle the intent.
    Settings.getInstance().setRated(true);
    try
    {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=de.alrelix")));
    }
    catch (Exception e)
    {
      // The play store is not installed on this device.
    }
  }

  private UriLoaderFragment getCurrentPagerFragment()
  {
    // Either the fragment in the active screen pager or the fragment managed by the contentPagerFragment.
    ScreenPagerFragment pager = metaData != null && metaData.getCurrentFlow() != null ? getTopScreenPager()
      : contentPagerFragment;
    return pager != null ? pager.accessLastItem() : null;
  }

  // ================================================================================================== 
  // Activity Callbacks
  // ================================================================================================== 

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK)
    {
      // The scanned text is searched like a query; the result is dropped if metadata has not
      // arrived yet.
      String contents = data.getStringExtra("android.intent.extra.CONTENTS");
      if (metaData != null)
      {
        load(metaData.getSearchUri(contents), UriActivity.UriRole.RESET);
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    // An open drawer takes the back press first. Without metadata, or when no stack can go back,
    // the user is asked whether to exit.
    if (isDrawerOpen())
    {
      closeDrawer();
    }
    else
    {
      if (metaData == null || !handleBackNavigation())
      {
        ConfirmDialogFragment
          .newInstance(ConfirmDialogFragment.Type.EXIT_APP, getString(R.string.dialog_exit_confirmation))
          .show(getSupportFragmentManager(), null);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // The toggle must get configuration changes so its icon stays correct after a rotation.
    drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {        
    super.onCreate(savedInstanceState); 
    // The API client and the app language are set before the layout is inflated; the log lines
    // show the default locale before and after setLanguage.
    ApiClient.init(this);

    Log.d("APP-LANG", "Language: "+ Locale.getDefault().getLanguage());

    LocalizeUtil.setLanguage(this);
    Log.d("APP-LANG", "LanguageAfter: "+ Locale.getDefault().getLanguage());

    Log.d("APP-LANG", getResources().getString(R.string.button_sort));

    // FLAG_SECURE makes the window secure content, which blocks screenshots and showing it on
    // non-secure displays.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    setContentView(R.layout.activity_main);
    // With readAgain false, default preference values are written only if they were never applied
    // before.
    PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    startGcmService();
    FragmentManager manager = getSupportFragmentManager();
    // Fragments that already exist are reused; otherwise they are created and added.
    storageFragment = (StorageFragment)manager.findFragmentByTag(FRAGMENT_STORAGE);
    if (storageFragment == null)
    {
      storageFragment = new StorageFragment();
      manager.beginTransaction().add(storageFragment, FRAGMENT_STORAGE).commit();
    }
    metaDataFragment = (MetaDataFragment)manager.findFragmentByTag(FRAGMENT_META_DATA);
    if (metaDataFragment == null)
    {
      metaDataFragment = new MetaDataFragment();
      manager.beginTransaction().add(metaDataFragment, FRAGMENT_META_DATA).commit();
    }
    contentPagerFragment = (ScreenPagerFragment)manager.findFragmentByTag(FRAGMENT_CONTENT_PAGER);
    if (contentPagerFragment == null)
    {
      // The content pager starts with no URIs and no flow; showMainScreen or a deferred intent
      // fills it.
      contentPagerFragment = ScreenPagerFragment.newInstance(new UniqueUri[0], null); 
      getSupportFragmentManager().
        beginTransaction().add(R.id.content_view, contentPagerFragment, FRAGMENT_CONTENT_PAGER).commit();
    }
    loadingView = (LoadingView)findViewById(R.id.loading_view);
    loadingView.setOnRetryListener(this);
    drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close)
    {
      // Set when the drawer is dragged, so that on reaching idle an opening can be counted as a
      // swipe; it is reset on every idle state.
      private boolean wasDragged;

      @Override
      public void onDrawerStateChanged(int newState)
      {
        if (newState == DrawerLayout.STATE_DRAGGING)
        {
          wasDragged = true;
        }
        else if (newState == DrawerLayout.STATE_IDLE)
        {
          if (isDrawerOpen())
          {
            Settings settings = Settings.getInstance();
            if (wasDragged)
            {
              int n = settings.getMenuOpenBySwipeCount() + 1;
              MyApplication.trackEvent("Menu", "Open by Swipe", "Count = " + n);
              settings.setMenuOpenBySwipeCount(n);
            }
          }
          wasDragged = false;
        }
        // The superclass call keeps the toggle's own handling of drawer states working.
        super.onDrawerStateChanged(newState);
      }
    };
    drawerLayout.setDrawerListener(drawerToggle);
    swipeHint = findViewById(R.id.swipe_hint);
    leftMenu = (MyLeftMenu)findViewById(R.id.left_drawer);
    leftMenu.setOnUriSelectedListener(new MyLeftMenu.OnUriSelectedListener()
    {
      @Override
      public void onUriSelected(Uri uri, boolean shouldClose)
      {
        if (shouldClose)
        {
          closeDrawer();
        }
        load(uri, UriActivity.UriRole.RESET);
      }
    });
    View actionBarView = showCustomViewInActionBar(R.layout.view_action_main);
    logo = (ImageView)actionBarView.findViewById(R.id.logo);
    // Centers the logo in the action bar once the buttons beside it have been laid out.
    logo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    {
      @Override
      public void onGlobalLayout()
      {
        int searchButtonWidth = searchButton.getWidth();
        int cartViewWidth = cartView.getWidth();

        if (searchButtonWidth > 0 && cartViewWidth > 0)
        {
          logo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
          int logoWidth = logo.getDrawable().getIntrinsicWidth();
          int predictedPadding = getWindow().getDecorView().getWidth() / 2 - logoWidth / 2 - searchButtonWidth - cartViewWidth;
          int safePadding = Math.max(0, predictedPadding);
          logo.setPadding(0, 0, safePadding, 0);
        }
      }
    });
    searchButton = actionBarView.findViewById(R.id.search);
    searchButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        closeDrawer();
        onSearchRequested();
      }
    });
    cartView = (CartView)actionBarView.findViewById(R.id.cart);
    cartView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        closeDrawer();
        if (metaData != null)
        {
          load(metaData.getCartUrl().getUrl(), UriActivity.UriRole.RESET);
        }
      }
    });
    // After recreation the menu state and the pending-intent flag come back. On a fresh start the
    // drawer is locked closed and its icon hidden until onData unlocks them.
    if (savedInstanceState != null)
    {
      leftMenu.restoreState(savedInstanceState.getBundle(STATE_LEFT_MENU));
      executeIntentUponData = savedInstanceState.getBoolean(STATE_EXECUTE_INTENT_UPON_DATA);
    }
    else
    {
      drawerToggle.setDrawerIndicatorEnabled(false);
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      executeIntentUponData = true;
    }
  }

  @Override
  public void onData(MetaData metaData)
  {
    // Metadata is also published in static fields for code outside this activity. The pending
    // intent runs last, after the flag is cleared, so handleIntent finds metadata and does not
    // defer itself again.
    this.metaData = metaData;
    MetaData.sharedMetaData = metaData;
    Colors.RANDOM_COLORS = this.metaData.getColors();
    Colors.setMainColor(this);
    loadingView.finishLoading();
    leftMenu.setMenuRoot(this.metaData.getMenu());
    drawerToggle.setDrawerIndicatorEnabled(true);
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    if (searchButton != null)
    {
      searchButton.setVisibility(View.VISIBLE);
    }
    if (cartView != null)
    {
      cartView.setVisibility(View.VISIBLE);
      // The cart watches the cookie named by metadata, for the current URI.
      cartView.setCookieName(this.metaData.getCartChangedCookie().getText(), getCurrentUri());
    }
    // Execute an intent that was deferred until the metadata arrived.
    if (executeIntentUponData)
    {
      executeIntentUponData = false;
      handleIntent();
    }
  }

  @Override
  public void onDialogConfirmedWithYes(ConfirmDialogFragment.Type type, Bundle arguments)
  {
    // Each dialog type that can be answered yes has its handler here; any other type is ignored.
    switch (type)
    {
      case EXIT_APP:
        this.finish();
        break;

      case RATE_APP:
        rateApp();
        break;

      case EXIT_FLOW:
        exitFlowConfirmed(arguments);
        break;

      case OPEN_WEBSITE:
        openWebsiteConfirmed(arguments);
        break;
    }
  }

  @Override
  public void onError(VolleyError volleyError, String url)
  {
    // The load failure is shown in the loading view, whose retry calls onRetry.
    loadingView.displayError(LocalizedError.fromVolley(volleyError, url));
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    // Update the intent - this is done so getIntent() returns the correct intent
    setIntent(intent);
    // Handle new intent
    handleIntent();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;
    Settings settings = Settings.getInstance();
    // Read before the toggle handles the item, because handling it changes the drawer state.
    boolean wasDrawerClosed = !isDrawerOpen();
    if (drawerToggle.onOptionsItemSelected(item)) // Home button
    {
      if (wasDrawerClosed)
      {
        int n = settings.getMenuOpenByClickCount() + 1;
        settings.setMenuOpenByClickCount(n);
        MyApplication.trackEvent("Menu", "Open by Click", "Count = " + n);
        // The swipe hint appears on the 3rd, 10th and 25th click opening, and only if the user has
        // never swiped the drawer open and the hint is not already visible; it hides 7000 ms
        // later.
        if (settings.getMenuOpenBySwipeCount() == 0 && swipeHint.getVisibility() != View.VISIBLE
          && (n == 3 || n == 10 || n == 25))
        {
          MyApplication.trackEvent("Menu", "Swipe Hint", "Count = " + n);
          swipeHint.setVisibility(View.VISIBLE);
          swipeHint.postDelayed(new Runnable()
          {
            @Override
            public void run()
            {
              swipeHint.setVisibility(View.INVISIBLE);
            }
          }, 7000);
        }
      }
      handled = true;
    }
    else
    {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    drawerToggle.syncState();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // When loadMetaData returns true, the screen goes into its loading state: menu emptied, search
    // and cart hidden, cart cookie cleared. onData restores them.
    if (metaDataFragment.loadMetaData())
    {
      loadingView.startLoading();
      leftMenu.setMenuRoot(null);
      searchButton.setVisibility(View.INVISIBLE);
      cartView.setVisibility(View.INVISIBLE);
      cartView.setCookieName(null, getCurrentUri());
    }
    else
    {
      searchButton.setVisibility(View.VISIBLE);
      cartView.setVisibility(View.VISIBLE);
    }

    // The touch listener is set here so that it reflects the current developer authorization.
    CustomLongPressListener listener;
    // The listener is chosen again on every resume, so a change in developer authorization takes
    // effect when the user comes back. The two variants pass different values to the constructor.
    // In both, a short press loads the root menu and opens the drawer.
    if (Settings.getInstance().isAuthorizedDeveloper())
    {
      listener = new CustomLongPressListener(300)
      {
        @Override
        protected void onLongPress()
        {
          // Do nothing
        }

        @Override
        protected void onShortPress()
        {
          loadRootMenu();
          drawerLayout.openDrawer(Gravity.START);
        }
      };
    }
    else
    {
      listener = new CustomLongPressListener(5000)
      {
        @Override
        protected void onLongPress()
        {
          FragmentManager manager = getSupportFragmentManager();
          // The tag check stops a second password dialog from opening while one is already
          // showing.
          if (manager.findFragmentByTag(FRAGMENT_TAG_PASSWORD_DIALOG) == null)
          {
            new PasswordDialogFragment().show(manager, FRAGMENT_TAG_PASSWORD_DIALOG);
          }
        }

        @Override
        protected void onShortPress()
        {
          loadRootMenu();
          drawerLayout.openDrawer(Gravity.START);
        }
      };
    }
    logo.setOnTouchListener(listener);
  }

  @Override
  public void onRetry()
  {
    // Asks the metadata fragment to request again; onData or onError follows.
    metaDataFragment.retryRequest();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The menu state and pending flag are saved for onCreate to restore; the stacks are kept in
    // the retained metadata, not here.
    outState.putBundle(STATE_LEFT_MENU, leftMenu.saveState());
    outState.putBoolean(STATE_EXECUTE_INTENT_UPON_DATA, executeIntentUponData);
  }

  @Override
  public void onScreenPagerDialogClose()
  {
    // Closing the modal pager ends the flow; with no current flow, applyFlow dismisses any top
    // pager and refreshes the content pager.
    clearFlow();
    applyFlow(null);
  }

  @Override
  public boolean onSearchRequested()
  {
    boolean handled;
    // Without metadata there is no suggest data, and returning false reports the search as not
    // handled.
    if (metaData != null)
    {
      SuggestData suggest = metaData.getSuggest();
      Intent intent = new Intent(this, SearchActivity.class);
      intent.putExtra("suggestUri", suggest.getUrl());
      intent.putExtra(QUERY_PARAMETER_SUGGEST_PARAM_NAME, suggest.getText());
      startActivity(intent);
      handled = true;
    }
    else
    {
      handled = false;
    }
    return handled;
  }

  // ================================================================================================== 
  // Implements UriActivity
  // ================================================================================================== 

  @Override
  public void destroyRetainedData(int retainedDataId)
  {
    // Destroys the object kept under this id and empties its slot; an id with nothing stored does
    // nothing.
    Destroyable data = storageFragment.get(retainedDataId);
    if (data != null)
    {
      data.destroy();
      storageFragment.put(retainedDataId, null);
    }
  }

  @Override
  public void setRetainedData(int retainedDataId, Destroyable data)
  {
    // Objects live in the storage fragment keyed by id, which keeps them across recreation.
    storageFragment.put(retainedDataId, data);
  }

  @Override
  public Destroyable getRetainedData(int retainedDataId)
  {
    return storageFragment.get(retainedDataId);
  }

  @Override
  public boolean isActiveFragment(UriLoaderFragment fragment)
  {
    // Compares against the page on top of the active pager, as chosen by getCurrentPagerFragment.
    return getCurrentPagerFragment().isFragment(fragment);
  }

  @Override
  public String getFooterHtml()
  {
    return metaData == null ? null : metaData.getFooterHtml();
  }

  @Override
  public boolean handleExternalUri(Uri uri)
  {
    boolean handled;
    // Tried in order: the custom scheme opens in an outside app, paths ending in .pdf (any case)
    // ask for confirmation first, then mail and then phone handlers. Null or anything unmatched
    // returns false, so the caller loads it the usual way.
    if (uri != null)
    {
      if (uri.getScheme().equals("whatsapp")) // Whatsapp (ex.: "whatsapp://send?text=Kaufen.")
      {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
        handled = true;
      }
      else
      {
        String path = uri.getPath();
        if (path != null && path.toLowerCase().endsWith(".pdf"))
        {
          showOpenWebsiteConfirmation(uri);
          handled = true;
        }
        else if (Emails.send(this, uri) || Phones.dial(this, uri))
        {
          handled = true;
        }
        else
        {
          handled = false;
        }
      }
    }
    else
    {
      handled = false;
    }
    return handled;
  }

  @Override
  public void updateCartState()
  {
    // The cart view refreshes for the URI currently shown.
    if (cartView != null)
    {
      cartView.update(getCurrentUri());
    }
  }

  @Override
  public void increaseOrDecreaseCartBadge(Integer value)
  {
    if (cartView != null)
    {
      cartView.increaseOrDecreaseCartBadge(getCurrentUri(), value);
    }
  }

  @Override
  public void reportOrder(OrderInfo info)
  {
    MyApplication.trackOrder(info);
    // Every order is tracked, and the rating prompt repeats after each order until rateApp marks
    // the app as rated.
    if (!Settings.getInstance().hasRated())
    {
      ConfirmDialogFragment.newInstance(ConfirmDialogFragment.Type.RATE_APP,
        getString(R.string.dlg_message_please_rate), null, R.string.dlg_message_please_rate_yes,
        R.string.dlg_message_please_rate_no).show(getSupportFragmentManager(), null);
    }
  }

  @Override
  public void receiveContentDialogResult(int requestCode, Bundle resultData)
  {
    // The result goes to the page currently shown and is dropped when there is none.
    UriLoaderFragment fragment = getCurrentPagerFragment();
    if (fragment != null)
    {
      fragment.receiveDialogResult(requestCode, resultData);
    }
  }

  @Override
  public Uri getCurrentUri()
  {
    UriLoaderFragment fragment = getCurrentPagerFragment();
    // Without a current page it falls back to BaseActivity's answer.
    return fragment != null ? fragment.getUri() : super.getCurrentUri();
  }

  @Override
  public void load(Uri uri)
  {
    // A plain load pushes onto the active stack.
    load(uri, UriActivity.UriRole.PUSH);
  }

  @Override
  public void load(Uri uri, UriActivity.UriRole uriRole)
  {
    // Central router. A null URI does nothing. A host that is neither the base host nor
    // whitelisted is either logged and opened as usual, or shown in a modal web view and no
    // further. Campaign URIs show the campaign. Otherwise a query parameter may override the role,
    // flow rules pick the stack, and applyFlow shows the result.
    Settings settings = Settings.getInstance();
    if (Logs.isEnabled() && settings.getShowUriLog())
    {
      Logs.logUri(uriRole + "ing " + uri);
    }
    if (uri != null)
    {
      if (!uri.getHost().equals(settings.getBaseUrl().getHost()) && !metaData.isWhiteListed(uri))
      {
        if (settings.isTreatAllExternalUrlsAsInternal())
        {
          String message = "Silently opening '" + uri + "'. Consider adding it to the URL whitelist.";
          Logs.message(message, false);
          Logs.w(message);
        }
        else
        {
          // A host unknown to the app is shown in a modal web view.
          MyWebView myWebView = new MyWebView(this);
          BaseDialogFragment.showModal(this, WebDialogFragment.newInstance(myWebView));
          myWebView.loadUrl(uri.toString());
          return;
        }
      }
      if (NetScaleNowUtil.isNetScaleNowUri(uri))
      {
        showNetScaleNowCampaign();
      }
      else
      {
        UriActivity.UriRole role = UriActivity.UriRole.fromQueryParameter(uri, uriRole);
        // The previous flow and the confirm flag are read before anything changes: applyFlow needs
        // the old flow, and the flag is cleared just below for non-CORRECT roles.
        MobileAppFlow previousFlow = metaData.getCurrentFlow();
        boolean confirmed = metaData.isFlowExitJustConfirmedWithYes();
        // CORRECT first runs the recorded undo operations. Any other role is remembered as the
        // last action, which a later CORRECT load outside a flow uses again. Undo operations are
        // cleared in both cases.
        if (role == UriActivity.UriRole.CORRECT)
        {
          metaData.executeUndoOperations();
        }
        else
        {
          metaData.setFlowExitJustConfirmedWithYes(false);
          metaData.setLastNonCorrectingFlowAction(toFlowAction(role));
        }
        metaData.clearUndoOperations();

        MobileAppFlow currentFlow = metaData.getCurrentFlow();
        boolean showExitConfirm = false;
        FlowRule flowRuleLeft = null;
        if (currentFlow != null)
        {
          // During a flow the rule matching this URI decides the exit. CONFIRM asks first. SILENT
          // leaves the flow and opens the URI with the rule's action. NONE stays in the flow and
          // loads into its dialog stack. With no rule the flow is left and the URI pushed.
          flowRuleLeft = currentFlow.getRule(uri);
          if (flowRuleLeft != null)
          {
            switch (flowRuleLeft.getExit())
            {
              case CONFIRM:
                if (role != UriActivity.UriRole.CORRECT || !confirmed)
                {
                  showExitConfirm = true;
                  break;
                }
                // (!), fall through in case of exit CONFIRM & role == UriActivity.UriRole.CORRECT &
                // confirmed == true

              case SILENT:
                resetFlowAndOpen(flowRuleLeft.getAction(), uri);
                break;

              case NONE:
                metaData.loadFlowDialogStack(uri, flowRuleLeft.getAction());
                break;
            }
          }
          else
          {
            resetFlowAndOpen(FlowAction.PUSH, uri);
          }
        }
        else
        {
          // Outside a flow, a CORRECT load reuses the last non-CORRECT action; for example, after
          // a PUSH it pushes again once the undo operations have run.
          openUri(uri, metaData.getLastNonCorrectingFlowAction());
        }
        // Runs after every stack change in this branch, comparing against the flow captured before
        // the changes.
        applyFlow(previousFlow);

        if (showExitConfirm)
        {
          // Show the confirm dialog only after the stacks have been updated.
          showExitFlowConfirmation(flowRuleLeft.getExitConfirmationMessage(), flowRuleLeft.getAction(), uri);
        }
      }
    }
  }
}
