/*
 * A launcher search overlay that sits inside a FrameLayout parent and shows either a default panel
 * or live results. The default panel holds a grid of recent apps or four fixed shortcuts, web
 * search history and hot words. Typing into searchInput hides that panel and hands the trimmed
 * text to the shared SearchManager, whose callback is resultListAdapter. Opening runs
 * showSearchPage, which fills the panels, builds a blurred background and parks the page
 * transparent and scrolled up by searchPageDefaultTransY; showFrom, animateTranslation and
 * updateTransition then fade and scroll it in. Closing goes through dismiss and animateHide, or
 * hideImmediately, and each path sets the parent's visibility directly.
 */
package com.zenrinor.launcher.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.InsettableFrameLayout;
import com.zenrinor.launcher.Launcher;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.model.AppInfoModel;
import com.zenrinor.launcher.preference.IconLayoutManager;
import com.zenrinor.launcher.preference.SettingsActivity;
import com.zenrinor.launcher.theme.LoadAdActivity;
import com.zenrinor.launcher.util.FontManager;
import com.zenrinor.launcher.util.JsonUtils;
import com.zenrinor.theme.clash_of_kings.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The constructor runs init first, which adds the inflated page, and onFinishInflate later looks
 * up child views inside it. Every show and hide path casts getParent() to FrameLayout, so the view
 * must be placed in one.
 */
public class SearchPage extends InsettableFrameLayout implements View.OnClickListener {
    private static final String[] searchTypes = {"phone", "contacts", "message", "browser"};
    private int iconSize;
    private Launcher launcher;
    private InputMethodManager inputMethodManager;
    private EditText searchInput;
    private TextView cancelButton;
    private TextView clearButton;
    private TextView refreshButton;
    private TextView webHistoryClear;
    private TextView hotPotTitle;
    private TextView suggestTitle;
    private GridView resultGridView;
    private RecyclerView resultList;
    private RecyclerView hotPotList;
    private RecyclerView webHistoryList;
    private RelativeLayout webHistoryLayout;
    private RelativeLayout resultDefault;
    private RelativeLayout hotWordLayout;
    private LinearLayout resultLayout;
    private ImageView deleteButton;
    private NestedScrollView defaultContainer;

    private SearchResultAdapter resultGridAdapter;
    private ResultListAdapter resultListAdapter;
    private HotWordAdapter hotPotAdapter;
    private WebHistoryAdapter webHistoryAdapter;

    /**
     * screenshot is captured again on each show and recycled when a hide animation ends; wallpaper
     * is drawn on in place and then blurred into blurredBitmap.
     */
    private Bitmap screenshot, blurredBitmap, wallpaper;
    private BitmapDrawable backgroundDrawable;
    private String[] suggestions;
    private int[] suggestIcons;
    /**
     * The full travel distance in pixels: status bar height plus the title and search view
     * heights. It is the initial scroll offset and the reference for alpha and animation timing.
     */
    private float searchPageDefaultTransY;
    /**
     * isShowing is set by showFrom and cleared on hide; it picks the direction in
     * animateTranslation. isHiding stops dismiss from starting a second hide animation.
     */
    private boolean isShowing = false;
    private boolean isHiding = false;
    private FrameLayout contentView;
    /**
     * downX and downY are recorded on ACTION_DOWN and used on ACTION_MOVE. canIntercept holds only
     * for a gesture that began while the default container was scrolled to its bottom.
     */
    private float downX, downY;
    private boolean canIntercept;
    private int touchSlop;
    /**
     * Parsed from stored JSON in refreshRecentApps; the grid adapter and the grid click listener
     * both index it by position when showingRecords is true.
     */
    private ArrayList<AppInfoModel> recentApps;
    private ArrayList<String> historyWords = new ArrayList<>();
    /**
     * Written by keyboardListener from the same height heuristic that isKeyboardShowing uses.
     */
    private boolean keyboardShown;

    @Override
    protected void onFinishInflate() {
        // The lookups below succeed because init, called from the constructor, has already added
        // the inflated search_page as a child.
        super.onFinishInflate();

        defaultContainer = (NestedScrollView) findViewById(R.id.search_default_container);
        resultLayout = (LinearLayout) findViewById(R.id.search_result_layout);
        resultDefault = (RelativeLayout) findViewById(R.id.search_result_default);
        clearButton = (TextView) findViewById(R.id.search_clear);
        suggestTitle = (TextView) findViewById(R.id.search_suggest);
        clearButton.setOnClickListener(this);
        resultGridView = (GridView) findViewById(R.id.search_result_gridview);
        webHistoryLayout = (RelativeLayout) findViewById(R.id.web_search_history);
        webHistoryList = (RecyclerView) findViewById(R.id.web_search_history_list);
        webHistoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        webHistoryAdapter = new WebHistoryAdapter(getContext());
        webHistoryList.setAdapter(webHistoryAdapter);
        webHistoryClear = (TextView) findViewById(R.id.web_search_history_clear);
        webHistoryClear.setOnClickListener(this);
        hotWordLayout = (RelativeLayout) findViewById(R.id.hot_word);
        hotPotTitle = (TextView) findViewById(R.id.hot_pot_title);
        refreshButton = (TextView) findViewById(R.id.refresh_hot_pot);
        refreshButton.setOnClickListener(this);
        hotPotList = (RecyclerView) findViewById(R.id.hot_pot_list);
        hotPotList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        hotPotAdapter = new HotWordAdapter(getContext());
        hotPotList.setAdapter(hotPotAdapter);
        hotPotList.setItemAnimator(new HotWordItemAnimator());
        resultList = (RecyclerView) findViewById(R.id.search_result_listview);

        searchInput = (EditText) findViewById(R.id.search_input);
        // For the search action, trimmed blank text still sends the analytics event but starts no
        // web search. Returning true for every action keeps the editor from applying its own
        // default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String s = searchInput.getText().toString().trim();
                    Analytics.sendEvent("search_category", "search_click", "soft_keyboard");
                    if (!TextUtils.isEmpty(s)) {
                        addSearchHistory(s);
                        ResultListAdapter.startWebSearch(s);
                        BitmapUtils.hideSoftInput(inputMethodManager, searchInput);
                    }
                }
                return true;
            }
        });
        cancelButton = (TextView) findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);
        deleteButton = (ImageView) findViewById(R.id.search_iv_delete);
        deleteButton.setOnClickListener(this);
        initTitleOffset();

        // data
        resultGridAdapter = new SearchResultAdapter();
        resultListAdapter = new ResultListAdapter(this);
        resultList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        resultGridView.setAdapter(resultGridAdapter);
        resultList.setAdapter(resultListAdapter);
        // Any scroll state change, including the return to idle, hides the keyboard so that
        // results can be browsed without it.
        resultList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                BitmapUtils.hideSoftInput(inputMethodManager, searchInput);
            }
        });

        // The result list adapter becomes the callback of the same SearchManager instance whose
        // search method the text watcher and showSearchPage call.
        SearchManager.getInstance().setCallback(resultListAdapter);
        // search box
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The result layout is made visible before each edit; afterTextChanged hides it
                // again when the trimmed text ends up empty.
                resultLayout.setVisibility(View.VISIBLE);
            }

            @Override

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only non-blank trimmed text is searched. For example, typing two spaces sends no
                // query, and afterTextChanged then restores the default content.
                hideDefaultContent();
                String s = String.valueOf(searchInput.getText()).trim();
                if (!TextUtils.isEmpty(s)) {
                    SearchManager.getInstance().search(s);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This final check decides which panel stays visible after the edit, so clearing
                // the box through setText also brings back the default content.
                if (TextUtils.isEmpty(String.valueOf(searchInput.getText()).trim())) {
                    // 关键字被清空的时候，恢复默认显示内容
                    resultLayout.setVisibility(View.GONE);
                    showDefaultContent();
                } else { // 隐藏最近 APP
                    hideDefaultContent();
                }
            }
        });

        resultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The overlay is removed at once, with no animation, before the chosen target is
                // launched.
                SearchPage.this.hideImmediately();
                String label = null;
                // showingRecords with a non-empty list decides whether the position indexes
                // recentApps or the fixed suggestion slots. It must agree with what the adapter drew.
                if (showingRecords && !recentApps.isEmpty()) {
                    // When no installed app matches the stored component, nothing is launched and
                    // no analytics event is sent.
                    final AppInfo info = AppConstants.getInstance().getAllApps().findByComponent(recentApps.get(i).componentName);
                    if (info != null) {
                        info.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        BitmapUtils.startActivitySafely(AppConstants.getInstance().getContext(), info.intent);
                        // 数据统计
                        Analytics.sendEvent("search_category", "search_record");
                    }
                } else {
                    // Positions 0 to 3 match the order of suggestIcons set in init. Any other
                    // position leaves label null, and the event is still sent with a null label.
                    switch (i) {
                        case 0: // setting
                            label = "setting";
                            getContext().startActivity(new Intent(Settings.ACTION_SETTINGS));
                            break;
                        case 1: // wall paper
                            Intent themeIntent = new Intent(getContext(), LoadAdActivity.class);
                            themeIntent.putExtra("start_key", "wallPaper");
                            BitmapUtils.startActivitySafely(getContext(), themeIntent);
                            label = "wallpaper";
                            break;
                        case 2: // theme
                            Intent intent = new Intent(getContext(), LoadAdActivity.class);
                            intent.putExtra("start_key", "theme");
                            BitmapUtils.startActivitySafely(getContext(), intent);
                            label = "theme";
                            break;
                        case 3: //  desk setting
                            label = "deskSetting";
                            getContext().startActivity(new Intent(getContext(), SettingsActivity.class));
                            break;
                        default:
                            break;
                    }
                    // 数据统计
                    Analytics.sendEvent("search_category", "search_click", label);
                }
            }
        });

        FontManager.applyFont(getContext(), this);
    }

    public SearchPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For a view inflated from XML, this setup finishes before onFinishInflate runs.
        init(context);
    }

    private void init(Context context) {
        // The launcher must already be registered in AppConstants when this view is built, because
        // its device profile and window are read right away and again later.
        launcher = AppConstants.getInstance().getLauncher();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        iconSize = launcher.getDeviceProfile().getIconSizePx();
        // The page layout is inflated into contentView and added at full size, so later
        // findViewById calls resolve inside it.
        contentView = (FrameLayout) View.inflate(getContext(), R.layout.search_page, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(contentView, params);
        // The suggestion grid reads suggestions and suggestIcons at the same position and takes
        // its count from suggestions.length, so this array must not hold more than four entries.
        suggestions = AppConstants.getInstance().getContext().getResources().getStringArray(R.array.search_suggests);

        suggestIcons = new int[4];
        suggestIcons[0] = R.drawable.settings;
        suggestIcons[1] = R.drawable.wallpaper;
        suggestIcons[2] = R.drawable.theme;
        suggestIcons[3] = R.drawable.ic_search_suggest_desk_setting;
        // touchSlop is the platform's scaled minimum travel before a move counts as a drag;
        // isSwipeUp uses it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * An upward swipe needs at least touchSlop of upward travel and more vertical than horizontal
     * motion, for example dy=-40 and dx=10 gives a ratio of 4. A dx of 0 gives an infinite ratio
     * and also passes. The gesture must have started at the container's bottom, with the default
     * container on screen.
     */
    private boolean isSwipeUp(float dx, float dy) {
        return dy < -touchSlop
                && (Math.abs(dy / dx) > 1)
                && canIntercept && defaultContainer.isShown();
    }

    /**
     * The root view's drawing cache is shrunk by the factor, so a 1080x1920 root with factor 4
     * becomes a 270x480 thumbnail. OPTIONS_RECYCLE_INPUT recycles the cache bitmap, and the cache
     * is turned off again afterwards.
     */
    private Bitmap captureScreenshot(int downSampleFactor) {
        View decorView = launcher.getWindow().getDecorView();
        View rootView = decorView.getRootView();
        int h = rootView.getHeight() / downSampleFactor;
        int w = rootView.getWidth() / downSampleFactor;
        rootView.setDrawingCacheEnabled(true);
        Bitmap snap = ThumbnailUtils.extractThumbnail(rootView.getDrawingCache(), w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        rootView.setDrawingCacheEnabled(false);
        return snap;
    }

    /**
     * The keyboard counts as open when the hidden part of the window is over a third of the root
     * height. With a 1920 root and a visible frame from 60 to 1100, the hidden part is 880, which
     * is over 640, so the result is true. A frame from 60 to 1920 gives 60, so the result is
     * false.
     */
    private boolean isKeyboardShowing() {
        Rect r = new Rect();
        // r will be populated with the coordinates of your view that area still visible.
        contentView.getWindowVisibleDisplayFrame(r);
        int screenHeight = contentView.getRootView().getHeight();
        // r.bottom is the position above soft keypadIds or device button.
        // if keypadIds is shown, the r.bottom is smaller than that before.
        int keypadHeight = screenHeight - (r.bottom - r.top);
        return keypadHeight > screenHeight / 3;
    }

    private boolean isScrolledToBottom() {
        // A positive direction asks whether the container can scroll further down. False means it
        // is at the bottom, or its content fits without scrolling.
        return !ViewCompat.canScrollVertically(defaultContainer, 2);
    }

    /**
     * refreshRecentApps runs first so that updateResultLayout sizes the grid from the new list.
     * The history RecyclerView inside the scroll view gets an explicit height of 70dp per entry,
     * so 3 entries make it 210dp tall and all rows show.
     */
    private void showDefaultContent() {
        refreshRecentApps();
        defaultContainer.setVisibility(VISIBLE);
        int historyItemHeight = BitmapUtils.dpToPx(launcher, 70.0F);
        int recentTopMargin = BitmapUtils.dpToPx(launcher, 28.0F);
        updateResultLayout();
        if (!HotWordConfig.getInstance().isEnabled(getContext())) {
            hotWordLayout.setVisibility(GONE);
        } else {
            hotWordLayout.setVisibility(VISIBLE);
        }
        int count = WebSearchHistory.getInstance(getContext()).getHistory().size();
        if (count == 0) {
            webHistoryLayout.setVisibility(GONE);
        } else {

            // init recycler view
            RelativeLayout.LayoutParams recyclerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    historyItemHeight * count);
            recyclerParams.setMargins(0, recentTopMargin, 0, 0);
            webHistoryList.setLayoutParams(recyclerParams);
            webHistoryLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides every part of the default panel so that only the result layout remains while a query
     * is typed.
     */
    private void hideDefaultContent() {
        defaultContainer.setVisibility(GONE);
        resultDefault.setVisibility(GONE);
        webHistoryLayout.setVisibility(GONE);
        hotWordLayout.setVisibility(GONE);
    }

    /**
     * The status bar height is taken as the top of the launcher window's visible frame and added
     * to the two dimension resources to give the slide distance.
     */
    private void initTitleOffset() {
        Rect rectangle = new Rect();
        Window window = launcher.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        searchPageDefaultTransY = statusBarHeight
                + launcher.getResources().getDimensionPixelSize(R.dimen.search_title)
                + launcher.getResources().getDimensionPixelSize(R.dimen.search_view);
    }

    /**
     * The layout's visibility follows HotWordConfig, but the adapter reloads its words either way.
     */
    private void refreshHotWords() {
        if (!HotWordConfig.getInstance().isEnabled(getContext())) {
            hotWordLayout.setVisibility(GONE);
        } else {
            hotWordLayout.setVisibility(VISIBLE);
        }
        hotPotAdapter.loadHotWords();
    }

    private long lastInputTime = 0;

    /**
     * Clears the query and searchCache when more than 8 minutes have passed since the previous
     * show. For example, shows 9 minutes apart clear the query and shows 5 minutes apart keep it.
     * Clearing the text fires the TextWatcher, which restores the default panel. The timestamp is
     * updated on every call.
     */
    public void resetIfStale() {

        long now = System.currentTimeMillis();
        // A lastInputTime of 0 means the page has not been shown before, so the first call never
        // clears the input.
        if (now - lastInputTime > 8 * DateUtils.MINUTE_IN_MILLIS && lastInputTime != 0) {
            if (searchInput != null) {
                searchInput.setText(null);
                searchCache.clear();
            }
        }
        lastInputTime = now;
    }

    /**
     * Recomputes the same one-third height test on every global layout pass and keeps the result
     * in keyboardShown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area still visible.
            contentView.getWindowVisibleDisplayFrame(r);
            int screenHeight = contentView.getRootView().getHeight();
            // r.bottom is the position above soft keypadIds or device button.
            // if keypadIds is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - (r.bottom - r.top);
            keyboardShown = keypadHeight > screenHeight / 3;
            Log.d("SearchPage", "onGlobalLayout: keyboard status --->" + keyboardShown);
        }
    };

    /**
     * Leftover query text is searched again; otherwise the default panel is rebuilt. The page then
     * ends up transparent and scrolled by the full offset, which is the start point for showFrom
     * and updateTransition.
     */
    private void showSearchPage() {
        resetIfStale();
        if (searchInput != null) {
            String s = String.valueOf(searchInput.getText()).trim();
            if (!TextUtils.isEmpty(s)) {
                SearchManager.getInstance().search(s);
            } else {
                defaultContainer.setVisibility(VISIBLE);
                refreshRecentApps();
                updateResultLayout();
                refreshWebHistory();
                refreshHotWords();
            }

        }
        try {
            // Any failure while capturing or blurring is ignored, so the page still opens, keeping
            // whatever background the parent already had.
            blurBackground(20);
        } catch (Exception e) {
        }
        BitmapUtils.hideSoftInput(inputMethodManager, searchInput);
        ((FrameLayout) getParent()).setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        setAlpha(0);
        // A positive scroll moves the content up by the full offset; updateTransition brings it
        // back toward 0 as y grows.
        scrollTo(0, (int) searchPageDefaultTransY);
        searchActive = true;
    }

    /**
     * A null or empty history hides the section. Otherwise the list height is set to 70dp per
     * word, with a 28dp top margin, but only once the adapter exists.
     */
    private void refreshWebHistory() {
        historyWords.clear();
        ArrayList words = WebSearchHistory.getInstance(getContext()).getHistory();
        Log.d("SearchPage", "initWebSearchHistoryData: " + words);
        if (words == null || words.size() == 0) {
            webHistoryLayout.setVisibility(GONE);
        } else {
            if (webHistoryAdapter != null) {
                webHistoryAdapter.notifyDataSetChanged();
                int historyItemHeight = BitmapUtils.dpToPx(launcher, 70.0F);
                int recentTopMargin = BitmapUtils.dpToPx(launcher, 28.0F);
                RelativeLayout.LayoutParams recyclerParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        historyItemHeight * words.size());
                recyclerParams.setMargins(0, recentTopMargin, 0, 0);
                webHistoryList.setLayoutParams(recyclerParams);
                webHistoryLayout.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Any non-empty stored JSON switches the grid to record mode and parses the app list. JSON for
     * an empty list leaves showingRecords true with no entries, so the grid's count and the click
     * listener fall back to the four suggestions.
     */
    private void refreshRecentApps() {
        String json = IconLayoutManager.getInstance().getRecordApps();
        if (null != json && !json.equals("")) {
            showingRecords = true;
            clearButton.setVisibility(VISIBLE);
            Log.d("SearchPage", "flushRecordAppInfo: recent--->");
            Drawable drawable = getResources().getDrawable(R.drawable.search_ic_recent);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            suggestTitle.setCompoundDrawables(drawable, null, null, null);
            suggestTitle.setText(R.string.record_apps);
            recentApps = JsonUtils.fromJson(json, new TypeToken<List<AppInfoModel>>() {
            }.getType());
        } else {
            recentApps = new ArrayList<>();
            showingRecords = false;
            clearButton.setVisibility(GONE);
            suggestTitle.setCompoundDrawables(null, null, null, null);
            suggestTitle.setText(R.string.search_suggest);
        }
        // The adapter is null when this runs before onFinishInflate has created it, so the grid is
        // only refreshed once it exists.
        if (resultGridAdapter != null) {
            resultGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Up to four recent apps take one 80dp row and five or more take two, giving 160dp; the height
     * never exceeds two rows. The grid gets a 30dp top margin and the default result area is
     * shown.
     */
    private void updateResultLayout() {
        int gridItemHeight = BitmapUtils.dpToPx(launcher, 80.0F);
        int recentTopMargin = BitmapUtils.dpToPx(launcher, 30.0F);
        int lines = recentApps == null || recentApps.size() <= 4 ? 1 : 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                lines * gridItemHeight);
        params.setMargins(0, recentTopMargin, 0, 0);
        resultGridView.setLayoutParams(params);
        resultDefault.setVisibility(VISIBLE);
    }

    /**
     * Runs when the show animation ends. An empty query restores the grid section, while a query
     * keeps it hidden; either way the parent is visible and searching is marked active.
     */
    private void restoreResultLayout() {
        String s = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            updateResultLayout();
            ((FrameLayout) getParent()).setVisibility(View.VISIBLE);
        } else { // 隐藏最近 APP
            resultDefault.setVisibility(GONE);
            ((FrameLayout) getParent()).setVisibility(VISIBLE);
        }
        searchActive = true;
    }

    /**
     * Unlike showByClick, this does not start the slide-in; the page stays transparent and offset
     * until showFrom or updateTransition moves it. A page already on screen is left alone.
     */
    public void showBySlide() {
        if (!isShown()) {
            Analytics.sendEvent("search_category", "search_show", "slide");
            showSearchPage();
        }
    }

    private HashMap<String, List<Object>> searchCache = new HashMap<>();
    /**
     * Set to true by showSearchPage and restoreResultLayout, set to false by dismiss, and read
     * through isSearchActive.
     */
    private boolean searchActive = false;

    /**
     * The duration scales with the distance left to travel out of 400 ms. When showing with T =
     * 300 and start = 75, the result is 225/300 * 400 = 300 ms. When hiding from start = 75, it is
     * 100 ms.
     */
    public void animateTranslation(float start, final float target) {
        // The time is derived from the page's own offset, so it is 0 when searchPageDefaultTransY
        // is the start while showing.
        float time;
        if (isShowing) {
            time = (searchPageDefaultTransY - start) / searchPageDefaultTransY * 400.0F;
        } else {
            time = start / searchPageDefaultTransY * 400.0F;
        }
        // The static ofFloat call builds a plain value animator with no target; each value is cast
        // to int and applied through updateTransition.
        ValueAnimator va = ObjectAnimator.ofFloat(start, target);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                updateTransition((int) value);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShowing) {
                    restoreResultLayout();
                } else {
                    ((FrameLayout) getParent()).setVisibility(View.INVISIBLE);
                    if (screenshot != null) {
                        screenshot.recycle();
                        screenshot = null;
                    }
                }
            }
        });
        // A start point past the offset while showing gives a negative time, which is clamped to 0
        // so the animator jumps straight to the end.
        va.setDuration((long) (time < 0 ? 0 : time));
        va.start();
    }

    public void showFrom(int startY) {
        isShowing = true;
        // Focus is requested with select-all so that typing replaces any query left from before.
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.setSelectAllOnFocus(true);
        // The keyboard opens after about twice the slide time. With an offset of 300 and startY 0,
        // the half time truncates to 200 and the delay is 400 ms. With startY 150, the delay is
        // 200 ms, and the delay is always even.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BitmapUtils.showSoftInput(inputMethodManager, searchInput);
            }
        }, (int) ((searchPageDefaultTransY - startY) / searchPageDefaultTransY * 400.0F * 0.5) * 2);
        // No animation runs when startY is already at or beyond the offset.
        if (startY < searchPageDefaultTransY) {
            animateTranslation(startY, searchPageDefaultTransY);
        }
        // When the content is on screen, the page and its background are made opaque right away,
        // which is what makes it visible if no animation was started.
        if (contentView.isShown()) {
            if (null != backgroundDrawable) {
                backgroundDrawable.setAlpha(255);
            }
            setAlpha(1.0f);
        }

    }

    /**
     * The history layout's height is recalculated only in showDefaultContent and
     * refreshWebHistory, not here.
     */
    public void addSearchHistory(String key) {
        WebSearchHistory.getInstance(getContext()).add(key);
        webHistoryAdapter.notifyDataSetChanged();
    }

    /**
     * Hides with no animation: the parent becomes GONE and the default panel scrolls back to its
     * top. isHiding and searchActive are not touched.
     */
    public void hideImmediately() {
        isShowing = false;
        BitmapUtils.hideSoftInput(inputMethodManager, searchInput);
        ((FrameLayout) getParent()).setVisibility(View.GONE);
        defaultContainer.scrollTo(0, 0);
    }

    /**
     * Both the screenshot and the wallpaper are taken at a quarter of full size. The screenshot is
     * drawn over the wallpaper, the result is stack-blurred, and the drawable starts fully
     * transparent. It is multiplied with gray to darken it, and updateTransition later raises its
     * alpha. Without a wallpaper the parent is simply painted black.
     */
    public void blurBackground(int blurRadius) {
        screenshot = captureScreenshot(4);
        wallpaper = launcher.getWallpaperBitmap(4);
        if (null == wallpaper) {
            ((FrameLayout) getParent()).setBackgroundColor(Color.BLACK);
        } else {
            // Drawing through a Canvas needs a mutable wallpaper bitmap; an immutable one makes
            // the constructor throw, and showSearchPage catches the exception.
            Canvas canvas = new Canvas(wallpaper);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(wallpaper, 0, 0, paint);
            canvas.drawBitmap(screenshot, 0, 0, paint);
            blurredBitmap = new com.enrique.stackblur.StackBlurManager(wallpaper).process(blurRadius);
            backgroundDrawable = new BitmapDrawable(getResources(), blurredBitmap);
            backgroundDrawable.setAlpha(0);
            backgroundDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            ((FrameLayout) getParent()).setBackground(backgroundDrawable);
        }
    }

    /**
     * Prepares the page and then slides it in from 0, so it gets the full 400 ms and the longest
     * keyboard delay.
     */
    public void showByClick() {
        Analytics.sendEvent("search_category", "search_show", "click");
        showSearchPage();
        showFrom(0);
    }

    /**
     * Maps a position y between 0 and the offset T to alpha y/T and scroll T-y. With T=300 and
     * y=75, alpha is 0.25 and the scroll is 225. Above T the page is opaque at scroll 0. Below 0
     * it is transparent and scrolled to -T.
     */
    public void updateTransition(int y) {
        float alpha;
        int translation;
        if (y > searchPageDefaultTransY) {
            alpha = 1;
            translation = 0;
        } else if (y < 0) {
            alpha = 0;
            translation = (int) -searchPageDefaultTransY;
        } else {
            alpha = 1.0f * y / searchPageDefaultTransY;
            translation = (int) (searchPageDefaultTransY - y);
        }
        if (backgroundDrawable != null) {
            backgroundDrawable.setAlpha((int) (255 * alpha));
        }
        setAlpha(alpha);
        // At exactly y=0 the scroll equals T and is skipped, leaving the earlier scroll in place.
        if (translation < searchPageDefaultTransY) {
            scrollTo(0, translation);
        }
    }

    public void dismiss() {
        // Ignored while a hide is running or when the page is not on screen, so repeated cancel
        // taps or swipe moves start only one animation.
        if (!isHiding && isShown()) {
            BitmapUtils.hideSoftInput(inputMethodManager, searchInput);
            isHiding = true;
            searchActive = false;
            animateHide();
        }
    }

    public void hideSoftInput() {
        BitmapUtils.hideSoftInput(inputMethodManager, searchInput);
    }

    public void animateHide() {
        // Always runs from the full offset to 0 in a fixed 400 ms, whatever the current position,
        // so the page may jump back to opaque at the start.
        ValueAnimator va = ValueAnimator.ofFloat(searchPageDefaultTransY, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                updateTransition((int) value);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears both flags only at the end, so dismiss stays blocked for the whole
                // animation.
                if (screenshot != null) {
                    screenshot.recycle();
                    screenshot = null;
                }
                ((FrameLayout) getParent()).setVisibility(GONE);
                isShowing = false;
                isHiding = false;
                defaultContainer.scrollTo(0, 0);
            }
        });
        va.setDuration(400L);
        va.start();
    }

    public String getKeyWords() {
        return searchInput.getText().toString().trim();
    }

    public float getSearchPageDefaultTransY() {
        return searchPageDefaultTransY;
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    /**
     * Package-visible; it is set by refreshRecentApps and cleared by the clear-records button. It
     * must agree with recentApps for the grid to draw and handle clicks consistently.
     */
    boolean showingRecords = false;

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.search_iv_delete: // delete word
                Analytics.sendEvent("search_category", "search_delete", null);
                // Setting empty text fires the TextWatcher, which hides the results and brings
                // back the default panel.
                searchInput.setText("");
                break;
            case R.id.search_cancel:
                Analytics.sendEvent("search_category", "search_hide", "cancel");
                dismiss();
                break;
            case R.id.search_clear:
                // Storing an empty string makes the next refreshRecentApps, run inside
                // showDefaultContent, switch the grid back to suggestions.
                IconLayoutManager.getInstance().setRecordApps("");
                showingRecords = false;
                showDefaultContent();
                clearButton.setVisibility(GONE);
                suggestTitle.setCompoundDrawables(null, null, null, null);
                suggestTitle.setText(R.string.search_suggest);
                break;
            case R.id.refresh_hot_pot:
                hotPotAdapter.changeHotWords();
                break;
            case R.id.web_search_history_clear:
                webHistoryLayout.setVisibility(GONE);
                // Clearing the history also shows the default result area, which stays visible
                // while the page shows defaults.
                WebSearchHistory.getInstance(getContext()).clear();
                resultDefault.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Backs the default grid. In record mode with a non-empty list it shows recentApps; otherwise
     * it shows the fixed suggestions. Items and ids are just positions.
     */
    class SearchResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With showingRecords true and an empty list, the count falls back to
            // suggestions.length, matching the branch getView takes.
            return showingRecords ? (recentApps.size() == 0 ? suggestions.length : recentApps.size()) : suggestions.length;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            AppItemHolder holder;
            // A new row is inflated only when no view can be reused; its holder is stored in the
            // tag, so the font is applied once per inflated view.
            if (view == null) {
                view = View.inflate(getContext(), R.layout.search_record_item, null);
                FontManager.applyFont(getContext(), view);
                holder = new AppItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (AppItemHolder) view.getTag();
            }
            if (showingRecords && !recentApps.isEmpty()) {
                final AppInfo info = AppConstants.getInstance().getAllApps().findByComponent(recentApps.get(i).componentName);
                if (info != null) {
                    holder.icon.setImageBitmap(info.iconBitmap);
                    holder.label.setText(info.title.toString());
                }
            } else {
                Drawable drawable = getResources().getDrawable(suggestIcons[i]);
                holder.icon.setImageDrawable(drawable);
                holder.label.setText(suggestions[i]);
            }
            // The label's typeface is set again on every bind so that reused rows keep the custom
            // font.
            Typeface face = FontManager.getInstance(getContext()).getTypeface();
            if (face != null) {
                holder.label.setTypeface(face);
            }
            return view;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // canIntercept is reset on every down, so a swipe can dismiss the page only if
                // this gesture began at the bottom of the default panel.
                canIntercept = false;
                // A tap while the keyboard is open only closes the keyboard. The down point is not
                // recorded and canIntercept stays false, so that gesture cannot dismiss the page.
                if (isKeyboardShowing()) {

                    BitmapUtils.hideSoftInput(inputMethodManager, searchInput);
                    break;
                }
                if (isScrolledToBottom()) {
                    canIntercept = true;
                }
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (isSwipeUp(dx, dy)) {
                    dismiss();
                    // Returning true takes the rest of the gesture away from the child views once
                    // the upward swipe has started the hide.
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                canIntercept = false;
                break;
        }
        return intercept;
    }

    /**
     * Caches the icon and label views of a grid row so that getView avoids repeated lookups.
     */
    static class AppItemHolder {
        public ImageView icon;
        public TextView label;

        public AppItemHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.app_ioc);
            label = (TextView) itemView.findViewById(R.id.app_name);
        }
    }
}
