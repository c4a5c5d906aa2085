/*
 * Displays one online theme and lets the user download, apply, favourite and share it, with three
 * recommended themes underneath. onCreate builds the preview image views from the argument bean,
 * onCreateView wires them into a pager and binds every control to onClick, and onResume sets the
 * control state and fetches the recommended list once. A download either hands off to Google Play
 * or, when that throws, goes through ThemeDownloader. A Timer thread then polls progress every 100
 * ms and relays it through progressHandler to the dialog. downloadState drives both the control
 * button and the menu actions, and the recommended slots index into the shared themes list.
 */
package com.zenrinor.launcher.theme.detail;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.BitmapUtils;
import com.zenrinor.launcher.LauncherConfig;
import com.zenrinor.launcher.base.BaseFragment;
import com.zenrinor.launcher.customview.refreshview.SwipeRefreshGlobalLayout;
import com.zenrinor.launcher.preference.IconLayoutManager;
import com.zenrinor.launcher.share.ShareAppManager;
import com.zenrinor.launcher.share.ShareDialog;
import com.zenrinor.launcher.share.ShareTarget;
import com.zenrinor.launcher.share.task.ShareHandle;
import com.zenrinor.launcher.theme.PagerTransformer;
import com.zenrinor.launcher.theme.ThemeDetailActivity;
import com.zenrinor.launcher.theme.ThemeManager;
import com.zenrinor.launcher.theme.ThemeResourceLoader;
import com.zenrinor.launcher.theme.ThemeResources;
import com.zenrinor.launcher.theme.bean.ThemeBean;
import com.zenrinor.launcher.theme.bean.WallpaperBean;
import com.zenrinor.launcher.theme.manager.FavoriteManager;
import com.zenrinor.launcher.theme.data.ThemeDataManager;
import com.zenrinor.launcher.theme.loader.RandomUtil;
import com.zenrinor.launcher.theme.loader.ThemeDownloader;
import com.zenrinor.launcher.theme.view.ThemeViewPager;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.launcher.util.PermissionUtil;
import com.zenrinor.theme.clash_of_kings.R;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an online theme: preview pages, download/apply control, sharing and recommended themes.
 */
public class ThemeDetailFragment2 extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView controlButton;
    private ArrayList<View> previews;
    private ProgressBar previewProgress;
    private ProgressBar downloadProgress;
    private ThemeBean theme;
    private MenuItem favoriteMenuItem;
    private TextView titleView;
    private ImageButton favoriteButton;
    private FrameLayout shareBottomLayout;
    private Button shareButton;
    private CheckBox showShareCheck;
    private Button cancelShareButton;
    private LinearLayout shareLine1;
    private LinearLayout shareLine2;
    private LinearLayout shareLine3;
    private ImageView recommendedOne;
    private ImageView recommendedTwo;
    private ImageView recommendedThree;
    private TextView descriptionView;
    private TextView[] recommendedTitles = new TextView[3];
    private ArrayList<ThemeBean> themes = new ArrayList<>();
    private TextView[] recommendedDownloads = new TextView[3];
    private ShareAppManager shareManager;
    private List<ShareTarget> shareTargets;
    private TextView percentView;
    private TextView statusView;
    private AlertDialog downloadDialog;
    private SwipeRefreshGlobalLayout swipeRefreshLayout;
    private View downloadView;
    /**
     * Written by startDownload. showRetry, the dialog's cancel button and saveApk later read it,
     * so it always refers to the most recent download.
     */
    private long downloadId;
    /**
     * Replaced on each scheduleProgressPoll call. Only the latest timer can be cancelled from the
     * dialog or from onDestroy.
     */
    private Timer progressTimer;
    // 0 not downloaded, 1 downloading, 2 downloaded, 3 installed, 4 in use
    private int downloadState = 0;
    /**
     * Created in onCreate. It owns the enqueue, query, remove and open calls for the single
     * download tracked in downloadId.
     */
    private ThemeDownloader downloader;
    /**
     * Fetches and caches the recommended list, stores download and favourite flags, and supplies
     * isFavorite for each parsed bean.
     */
    private ThemeDataManager themeStore;
    private View recommendedContainer;
    private View recommendedDes;
    private TextView retryMessageView;
    /**
     * Toggled by messages 1 and 2 on progressHandler. onClick ORs it with the share panel's
     * visibility to decide which buttons respond.
     */
    private boolean shareShowing = false;
    private ImageView[] recommendedImages = new ImageView[3];

    ShareHandle shareHandle;
    /**
     * Holds the random draw from RandomUtil. pickRecommended overwrites it and may remove the
     * current theme from it.
     */
    private ArrayList<Integer> randomIndexes = new ArrayList<>();
    /**
     * Four slots so that a draw of four with no match can be copied in full. Only slots 0 to 2 are
     * shown or clicked.
     */
    private int[] recommendedIndexes = new int[4];
    private ThemeManager themeManager;
    private String tag;
    /**
     * Static, so entries stay across instances. newInstance keys the promote endpoint by theme
     * tag, and loadThemes looks it up by this.tag.
     */
    public static HashMap<String, String> promoteUrls = new HashMap<>();
    private static String promoteUrl = "http://api.themes.example:3001/promote";

    /**
     * Created without an explicit Looper, so it posts to the Looper of the thread that constructed
     * the fragment. Returning false lets normal Handler dispatch continue after the callback.
     */
    private Handler progressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 1001 comes from the polling TimerTask. The status is applied here rather
            // than on the timer thread because updateProgress touches views.
            if (message.what == 1001) {
                ThemeDownloader.DownloadProgress info = (ThemeDownloader.DownloadProgress) message.getData().getSerializable("progressInfo");
                int action = message.getData().getInt("postDownloadAction");
                updateProgress(info, action);
            }
            // Messages 1 and 2 mark a share as started or ended. progressHandler is handed to
            // shareManager.share in onClick.
            if (message.what == 1) {
                shareShowing = true;
            }
            if (message.what == 2) {
                shareShowing = false;
            }
            return false;
        }
    });

    /**
     * Only the bean goes into the arguments. The promote URL is registered in the static map as a
     * side effect, so a bean with a null tag maps the endpoint under null. detailFrom is accepted
     * but never stored.
     */
    public static ThemeDetailFragment2 newInstance(int detailFrom, ThemeBean themeBean) {
        ThemeDetailFragment2 fragment = new ThemeDetailFragment2();
        Bundle args = new Bundle();
        args.putSerializable("theme", themeBean);
        fragment.setArguments(args);
        promoteUrls.put(themeBean.tag, promoteUrl);
        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 10 is the request code that handleControl passes when it asks for storage
        // permission. On a grant the deferred download starts in download-only mode (postAction
        // 0). A denial or an empty result array does nothing.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(0);
                }
                break;
        }
    }

    /**
     * Every key is read with getString or getJSONArray, which throw JSONException when a key is
     * missing. One incomplete entry therefore aborts the whole list, and loadThemes then hides the
     * recommended section.
     */
    private ArrayList<ThemeBean> parseThemes(JSONObject response) throws JSONException {
        JSONArray data = response.getJSONArray("data");
        int size = data.length();
        ArrayList<ThemeBean> tmpThemes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ThemeBean themeBean = new ThemeBean();
            JSONObject object = data.getJSONObject(i);
            themeBean.title = object.getString("title");
            themeBean.themeCover = object.getString("promoteImg");
            themeBean.pkgName = object.getString("pname");
            themeBean.author = object.getString("author");
            themeBean.summary = object.getString("summary");
            themeBean.logo = object.getString("logo");
            themeBean.img = object.getString("timg");
            themeBean.gpUrl = object.getString("gpurl");
            themeBean.zipUrl = object.getString("zipurl");
            themeBean.downloadNum = object.getString("dcount");
            JSONArray dimgs = object.getJSONArray("dimg");
            themeBean.tag = object.getString("tag");
            ArrayList<String> thumbnails = new ArrayList<>();
            for (int j = 0; j < dimgs.length(); j++) {
                // Swaps the "original.jpg" part of each preview URL for the other file name in the
                // literal. A URL without that text is kept unchanged.
                thumbnails.add(dimgs.getString(j).replace("original.jpg","360x640x100x0x0x1.jpg"));
            }
            themeBean.thumbnails = thumbnails;
            themeBean.isFavorite = themeStore.isFavorite(themeBean.pkgName);
            tmpThemes.add(themeBean);
        }
        return tmpThemes;
    }

    /**
     * TimerTask runs on the Timer's own background thread, so the blocking queryProgress call
     * stays off the UI thread and the result is forwarded through progressHandler. It repeats
     * every 100 ms after initialDelay.
     */
    private void scheduleProgressPoll(long initialDelay, final long downloadId, final int postAction) {

        final Timer timer = new Timer();
        progressTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ThemeDownloader.DownloadProgress progress = downloader.queryProgress(downloadId);
                Message message = new Message();
                message.what = 1001;
                Bundle bundle = new Bundle();
                bundle.putSerializable("progressInfo", progress);
                bundle.putInt("postDownloadAction", postAction);
                message.setData(bundle);
                progressHandler.sendMessage(message);

                // The message is sent before this check, so the terminal status still reaches
                // updateProgress. The timer then cancels itself on success, failure or pause.
                // Pending and running keep it polling.
                if (progress.status == DownloadManager.STATUS_SUCCESSFUL || progress.status == DownloadManager.STATUS_FAILED || progress.status == DownloadManager.STATUS_PAUSED) {
                    timer.cancel();
                }
            }
        }, initialDelay, 100);
    }

    private void updateProgress(ThemeDownloader.DownloadProgress progress, int action) {
        if (progress.status == DownloadManager.STATUS_SUCCESSFUL
                || progress.status == DownloadManager.STATUS_RUNNING) {
            // The division is done in double before the cast. For example, 512000 of 2048000 bytes
            // gives 25, and the status text reads "500KB/2000KB". With totalBytes 0 the quotient
            // is NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE).
            int percent = (int)(progress.downloadedBytes * 100.0 / progress.totalBytes);
            downloadProgress.setProgress(percent);
            percentView.setText(percent + "%");
            statusView.setText(progress.downloadedBytes / 1024 + "KB/" + progress.totalBytes / 1024 + "KB");
        }
        // Success first updates the bar to its final figure in the block above and then finishes
        // the download. Pause and failure skip the figures and go straight to the retry UI.
        if (progress.status == DownloadManager.STATUS_SUCCESSFUL) {
            onDownloadFinished(action);
        }
        if (progress.status == DownloadManager.STATUS_PAUSED
                || progress.status == DownloadManager.STATUS_FAILED) {
            showRetry();
        }
    }

    /**
     * Called on every resume. The root view must be focusable and focused to receive key events.
     * Only ACTION_UP of the back key is consumed, and only while the share panel is visible.
     * Otherwise false lets the activity handle back.
     */
    private void setupBackKey() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back closes the share panel instead of leaving the page
                    if (shareBottomLayout.getVisibility() == View.VISIBLE) {
                        shareBottomLayout.setVisibility(View.INVISIBLE);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Needs a list of at least one entry, since pickRecommended must leave three valid indexes.
     * Uses the cover image when present and the first thumbnail otherwise, so a bean with neither
     * cover nor thumbnails would throw.
     */
    private void showRecommended(int size) {
        pickRecommended(size);
        for (int i = 0; i < recommendedImages.length; i++) {
            ThemeBean recommended = themes.get(recommendedIndexes[i]);
            if (!TextUtils.isEmpty(recommended.themeCover)) {
                // The network response can arrive after the fragment has detached, and Glide.with
                // needs a live context.
                if (getContext() != null) {
                    Glide.with(getContext()).load(recommended.themeCover).into(recommendedImages[i]);
                }
            } else {
                if (getContext() != null) {
                    Glide.with(getContext()).load(recommended.thumbnails.get(0)).into(recommendedImages[i]);
                }
            }
            recommendedDownloads[i].setText(recommended.downloadNum);
            recommendedTitles[i].setText(recommended.title);
        }
    }

    /**
     * Throws on an empty URL instead of returning. startDownload relies on that exception, and on
     * any failure from startActivity, to fall back to the direct download.
     */
    private void openGooglePlay(String gpUrl) {
        if (TextUtils.isEmpty(gpUrl)) {
            throw new IllegalArgumentException("gpUrl is null:" + gpUrl);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(gpUrl));
        // Restricting the intent to the Play Store package means startActivity throws instead of
        // offering a chooser when that app is absent.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    /**
     * Posts the buildParams body to the promote URL registered for this tag. The first request
     * argument is the activity's simple class name.
     */
    private void loadThemes() {
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    ArrayList<ThemeBean> tempThemes = parseThemes(response);
                    // An empty list leaves the current themes and views untouched. Only a
                    // non-empty list is cached under the current theme's package name and replaces
                    // themes before drawing.
                    if (tempThemes.size() > 0) {
                        themeStore.saveThemes(theme.pkgName, tempThemes);
                        themes.clear();
                        themes.addAll(tempThemes);
                        Log.d("ThemeDetailFragment", "onResponse: size---->" + themes.size());
                        showRecommended(tempThemes.size());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    recommendedContainer.setVisibility(View.GONE);
                    recommendedDes.setVisibility(View.GONE);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                recommendedContainer.setVisibility(View.GONE);
                recommendedDes.setVisibility(View.GONE);

                Log.e("ThemeDetailFragment", "fail get themes:" + error.getMessage());
            }
        };
        JSONObject urlParams = buildParams();

        themeStore.requestThemes(Request.Method.POST,this.getActivity().getClass().getSimpleName(), promoteUrls.get(this.tag), urlParams, listener, errorListener);
    }

    /**
     * Draws one more index than there are slots, so removing the current theme still leaves three.
     * For example, with size 10 a draw of [7, 2, 5, 9] where index 2 is the current theme becomes
     * [7, 5, 9]. With no match all four are copied and the fourth is never shown.
     */
    private void pickRecommended(int size) {
        randomIndexes = RandomUtil.randomSubset(size, recommendedImages.length+1);
        int index = -1;
        for (int i = 0; i < randomIndexes.size(); i++) {
            // If several drawn entries share the current package name, only the last match is
            // remembered and removed.
            if (themes.get(randomIndexes.get(i)).pkgName.equals(theme.pkgName)){
                index = i;
            }
        }
        if (index!=-1) {
            // index is a primitive int, so ArrayList.remove(int) removes by position rather than
            // by value.
            randomIndexes.remove(index);
        }
        for (int i = 0; i < randomIndexes.size(); i++) {
            recommendedIndexes[i] = randomIndexes.get(i);
        }
        Log.d("ThemeDetailFragment", "RandomUtil: "+ recommendedIndexes[0] +"----"+ recommendedIndexes[1]+"------"+ recommendedIndexes[2]);
    }

    /**
     * Sends the device locale's language code, the theme tag, and a fixed request for 10 themes as
     * a JSON body.
     */
    private JSONObject buildParams() {
        HashMap<String, Object> params = new HashMap<>();
        String language = getResources().getConfiguration().locale.getLanguage();
        params.put("language", language);
        params.put("tag", this.tag);
        params.put("num", 10);

        JSONObject jsonObject = new JSONObject(params);
        Log.d("ThemeDetailFragment", "getUrlParams: "+params);
        return jsonObject;
    }

    // postAction: 0 download only, 1 download and apply
    private void startDownload(int postAction) {
        // The analytics event fires before the handoff, so it counts both the Play Store path and
        // the direct download path.
        Analytics.sendEvent("theme_online_detail_page_action", "download");
        try {
            openGooglePlay(theme.gpUrl);
        } catch (Exception e) {
            // The direct download starts only when the Play Store launch has thrown. The space
            // check comes first so that a full device never changes state or opens the dialog.
            if (!downloader.hasEnoughSpace()) {
                downloader.showStorageWarning();
                return;
            }
            setState(1);
            // The dialog must exist before polling begins, because updateProgress and showRetry
            // write to the views it creates.
            showDownloadDialog();
            // File(pkgName).getName() keeps only the text after the last slash. A plain package
            // name is used whole.
            downloadId = downloader.download(theme.zipUrl, theme.title, theme.summary, new File(theme.pkgName).getName());
            // The first poll runs after 100 ms, then every 100 ms after that, until a terminal
            // status arrives.
            scheduleProgressPoll(100, downloadId, postAction);
        }
    }

    /**
     * Only states 0, 2 and 3 act. While downloading (1) or in use (4) a tap is ignored.
     */
    private void handleControl() {
        switch (downloadState) {
            case 0:
                // When permission is not yet granted, the system prompt is raised with request
                // code 10. The download then resumes from onRequestPermissionsResult instead of
                // here.
                if (!PermissionUtil.checkAndRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10)) {
                    return;
                }
                startDownload(0);
                break;
            case 2:
            case 3:
                applyTheme();
                break;
        }
    }

    /**
     * Runs on the handler thread once the poll reports success. The dialog closes and the file is
     * copied out and recorded before the post action is applied.
     */
    private void onDownloadFinished(int action) {
        downloadDialog.dismiss();
        saveApk(theme.pkgName);
        themeStore.markDownloaded(theme);
        saveWallpaperForTheme();
        // Action 0 only switches the button to apply. Action 1 relaunches this package's launcher
        // activity with the theme to apply and closes the current activity.
        switch (action) {
            case 0:
                setState(2);
                break;
            case 1:
                Intent intent = this.getActivity().getPackageManager().getLaunchIntentForPackage(this
                        .getActivity().getPackageName());
                intent.putExtra("theme_apply", theme.pkgName);
                startActivity(intent);
                this.getActivity().finish();
                break;
        }
    }

    /**
     * Same relaunch as download action 1. The receiving launcher activity is expected to read the
     * theme_apply extra.
     */
    private void applyTheme() {
        Analytics.sendEvent("theme_online_detail_page_action", "apply");

        Intent intent = this.getActivity().getPackageManager().getLaunchIntentForPackage(this.getActivity().getPackageName());
        intent.putExtra("theme_apply", theme.pkgName);
        startActivity(intent);
        this.getActivity().finish();
    }

    /**
     * The button's selection is flipped first, and its new state then decides whether to add or
     * remove. favoriteMenuItem must already have been set by onCreateOptionsMenu.
     */
    private void toggleFavorite() {
        Analytics.sendEvent("theme_online_detail_page_action", "favorite");

        favoriteButton.setSelected(!favoriteButton.isSelected());
        if (favoriteButton.isSelected()) {
            theme.isFavorite = true;

            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            ThemeDataManager.getInstance(getContext()).addFavorite(theme);
            // 保存文件
            saveThumbnail();

            // The share guide panel appears only when a favourite is added and the guide
            // preference is still on. The panel's checkbox can switch that preference off.
            if (IconLayoutManager.getInstance().isShareGuideEnabled() == true) {
                shareBottomLayout.setVisibility(View.VISIBLE);
            }
        } else {
            theme.isFavorite = false;
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
            ThemeDataManager.getInstance(getContext()).removeFavorite(theme, true);
        }
    }
    /**
     * Each download inflates a new view and reassigns the progress fields to it, so earlier
     * dialogs' views are no longer updated.
     */
    private void showDownloadDialog() {
        downloadView = View.inflate(getContext(), R.layout.wallpaper_detail_download, null);
        downloadProgress = (ProgressBar) downloadView.findViewById(R.id.progress);
        percentView = (TextView) downloadView.findViewById(R.id.percent);
        statusView = (TextView) downloadView.findViewById(R.id.status);
        retryMessageView = (TextView)downloadView.findViewById(R.id.retry_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        builder.setView(downloadView);
        builder.setNegativeButton(getString(R.string.download_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling stops polling, removes the download from DownloadManager, and returns
                // the control to its not-downloaded state.
                progressTimer.cancel();
                downloader.remove(downloadId);
                setState(0);
                dialog.dismiss();
            }
        });
        // The positive button only closes the dialog. By the time it is visible, showRetry has
        // already removed the download and reset the state, so the user retries from the control
        // button.
        builder.setPositiveButton(getString(R.string.theme_download_dialog_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // A non-cancellable dialog can only be closed through its buttons or by onDownloadFinished
        // and onDestroy.
        builder.setCancelable(false);
        downloadDialog = builder.show();
        // Buttons exist only after show(), so the retry button can be hidden only here. It stays
        // hidden until showRetry.
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    private void saveThumbnail() {
        // The same cover-or-first-thumbnail choice as the recommended slots. A bean with an empty
        // cover needs at least one thumbnail.
        final String thumbUrl = !TextUtils.isEmpty(theme.themeCover) ? theme.themeCover : theme.thumbnails.get(0);
        ImageRequest request = new ImageRequest(thumbUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    ThemeDataManager.getInstance(getContext()).saveThumbnail(theme, response);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Fail download thumbnail", Toast.LENGTH_SHORT).show();
                }
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        ImageLoaderHelper.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Runs once, on the first paused or failed status, because the polling timer has cancelled
     * itself. Removing the download means a retry starts a fresh download id.
     */
    private void showRetry() {
        downloader.remove(downloadId);
        retryMessageView.setVisibility(View.VISIBLE);
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        setState(0);
    }

    private void saveWallpaperForTheme() {
        FavoriteManager favoriteManager = FavoriteManager.getInstance(this.getActivity());
        // A theme the manager cannot load yields null, and then no wallpaper is saved.
        ThemeResources resources = (ThemeResources) themeManager.loadTheme(theme.pkgName);
        if (resources != null) {
            WallpaperBean wallpaperBean = new WallpaperBean();
            int id = resources.getWallpaperId();
            InputStream stream = resources.getThemeResources().openRawResource(id);
            // Integer.decode also accepts hex and octal prefixes, so "010" becomes 8. A
            // non-numeric count throws NumberFormatException here.
            wallpaperBean.downloadCount = Integer.decode(theme.downloadNum);
            wallpaperBean.title = theme.title;
            wallpaperBean.id = theme.pkgName;
            wallpaperBean.isThemeWallpaper = true;
            favoriteManager.saveWallpaper(stream, wallpaperBean);
        }
    }

    /**
     * States 4 and 3 are detected from the system. Otherwise the current state is left alone, so a
     * download in progress (1) or a finished but unapplied one (2) survives onResume.
     */
    public void refreshState() {
        if(AppConstants.getInstance(getContext()).getThemeManager().getCurrentTheme().equals(theme.pkgName)) {
            setState(4);
        } else if(ThemeResourceLoader.isThemeType(getContext(), theme.pkgName, "theme_type_common") || BitmapUtils.isAppInstalled(getContext(), theme.pkgName)) {
            setState(3);
        }

    }

    /**
     * Each case sets only what it needs. After a state 2 or 3, the white text and apply background
     * stay when the state later returns to 0, 1 or 4.
     */
    public void setState(int state) {
        downloadState = state;
        switch (downloadState) {
            case 0:
                controlButton.setText(R.string.theme_control_download);
                break;
            case 1:
                controlButton.setText(R.string.theme_control_downloading);
                break;
            case 2:
                controlButton.setText(R.string.theme_control_apply);
                controlButton.setTextColor(Color.WHITE);
                controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;
            case 3:
                controlButton.setText(R.string.theme_control_apply);
                controlButton.setTextColor(Color.WHITE);
                controlButton.setBackgroundResource(R.drawable.theme_detail_page_set_wallpaper_btn_selector);
                break;
            case 4:
                controlButton.setText(R.string.theme_control_using);
                break;
        }

    }

    /**
     * Reads the file for the current downloadId, so it must run after that download has succeeded.
     * A null stream writes nothing. The copy is named after the last path segment of pkgName plus
     * ".apk".
     */
    public void saveApk(String pkgName) {
        InputStream stream = downloader.openDownloadedFile(downloadId);
        if (stream != null) {
            FileUtils.writeToFile(stream, LauncherConfig.ThemePaths.THEME_DIR, new File(pkgName).getName() + ".apk");
        }
    }

    @Override
    public void onClick(View v) {
        // While the share panel is visible or a share is running, only the panel's controls
        // respond and the page's favourite, control and share rows are ignored. Outside that, the
        // reverse applies.
        boolean shareShow = shareBottomLayout.isShown() || shareShowing;
        String shareUrl;
        // The share URL is the cover image when it is non-null, otherwise the first preview
        // thumbnail.
        if (theme.themeCover != null) {
            shareUrl = theme.themeCover;
        } else {
            shareUrl = theme.thumbnails.get(0);
        }
        Log.d("ThemeDetailFragment", "onClick:isShareShow "+shareShow);
        switch (v.getId()) {
            case R.id.favorite:
                if (!shareShow) {
                    toggleFavorite();
                }
                break;
            case R.id.controlBtn:
                if (!shareShow) {
                    handleControl();
                }
                break;
            case R.id.show_share_check:
                if (shareShow) {
                    boolean checked = ((CheckBox) v).isChecked();
                    showShareCheck.setChecked(checked);
                }
                break;
            case R.id.btn_share:
                if (shareShow) {
                    // A ticked checkbox switches the share guide off for good, so toggleFavorite
                    // will no longer raise the panel.
                    if (showShareCheck.isChecked() == true) {
                        IconLayoutManager.getInstance().setShareGuideEnabled(false);
                    }
                    shareBottomLayout.setVisibility(View.GONE);
                    new ShareDialog(shareUrl, getContext(),ShareDialog.TYPE_THEME,theme.pkgName,theme.title).show();
                }
                break;
            case R.id.btn_cancel_share:
                if (shareShow) {
                    if (showShareCheck.isChecked() == true) {
                        IconLayoutManager.getInstance().setShareGuideEnabled(false);
                    }
                    shareBottomLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.line_share1:
                if (!shareShow) {
                    // The first two rows share directly with the first and second resolved share
                    // targets. progressHandler receives the share's start and end messages.
                    shareHandle = shareManager.share(shareTargets.get(0), theme.title, ShareDialog.TYPE_THEME,theme.pkgName,shareUrl,progressHandler);
                }
                break;
            case R.id.line_share2:
                if (!shareShow) {
                    shareHandle = shareManager.share(shareTargets.get(1), theme.title, ShareDialog.TYPE_THEME,theme.pkgName,shareUrl,progressHandler);
                }
                break;
            case R.id.line_share3:
                if (!shareShow) {
                    new ShareDialog(shareUrl, getContext(),ShareDialog.TYPE_THEME,theme.pkgName,theme.title).show();
                }

                break;

            // Recommended taps ignore shareShow. Each opens a new detail activity with detailFrom
            // 3, the current package name as tag, and the package picked for that slot.
            case R.id.theme_recommended_one:{
                Analytics.sendEvent("theme_online_detail_page_action", "promote",themes.get(recommendedIndexes[0]).pkgName);
                Intent intent = new Intent(getContext(), ThemeDetailActivity.class);
                intent.putExtra("detailFrom",3);
                intent.putExtra("tag",theme.pkgName);
                intent.putExtra("pkgName", themes.get(recommendedIndexes[0]).pkgName);
                getContext().startActivity(intent);
                break;
            }
            case R.id.theme_recommended_two: {
                Intent intent = new Intent(getContext(), ThemeDetailActivity.class);
                intent.putExtra("detailFrom",3);
                intent.putExtra("tag",theme.pkgName);
                intent.putExtra("pkgName", themes.get(recommendedIndexes[1]).pkgName);
                Analytics.sendEvent("theme_online_detail_page_action", "promote", themes.get(recommendedIndexes[1]).pkgName);
                getContext().startActivity(intent);
                break;
            }
            case R.id.theme_recommended_three: {
                Intent intent = new Intent(getContext(), ThemeDetailActivity.class);
                intent.putExtra("detailFrom",3);
                intent.putExtra("tag",theme.pkgName);
                intent.putExtra("pkgName", themes.get(recommendedIndexes[2]).pkgName);
                Analytics.sendEvent("theme_online_detail_page_action", "promote", themes.get(recommendedIndexes[2]).pkgName);
                getContext().startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme argument is required. Every later step dereferences it, and its tag selects
        // the promote URL.
        theme = (ThemeBean) getArguments().getSerializable("theme");
        this.tag = theme.tag;
        themeStore = ThemeDataManager.getInstance(getContext());
        downloader = new ThemeDownloader(getContext());
        previews = new ArrayList<>();
        themeManager = AppConstants.getInstance().getThemeManager();
        if (theme.thumbnails != null && theme.thumbnails.size() > 0) {
            final int count = theme.thumbnails.size();
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int)getResources().getDimension(R.dimen.theme_preview_width), (int) getResources().getDimension(R.dimen.theme_preview_height));
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                final int position = i;
                // previewProgress is still null when onCreate runs, because onCreateView has not
                // assigned it yet. The spinner is hidden once the last page's image is ready,
                // whether or not earlier pages have loaded.
                Glide.with(getContext()).load(theme.thumbnails.get(i)).into(new GlideDrawableImageViewTarget(imageView){
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                        super.onResourceReady(resource, transition);
                        if (previewProgress != null && position == count - 1) {
                            previewProgress.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                previews.add(imageView);
            }
        } else {
            // With no thumbnails, the previews come from the locally loaded theme instead. Each
            // wallpaper is scaled to a 320 dp height and keeps its own width, and wallpapers that
            // fail to load are skipped.
            ThemeResources themeResources = (ThemeResources)themeManager.loadTheme(theme.pkgName);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            for(int i = 0 ; i < themeResources.getWallpaperIds().size() ; i ++ ) {
                ImageView previewImage = new ImageView(getContext());
                Drawable previewDrawable = themeResources.loadScaledDrawable(themeResources.getWallpaperIds().get(i), 0 , BitmapUtils.dpToPx(320f,displayMetrics));
                if(previewDrawable!=null) {
                    previewImage.setLayoutParams(new LinearLayout.LayoutParams(previewDrawable.getIntrinsicWidth(), BitmapUtils.dpToPx(320f, displayMetrics)));
                    previewImage.setImageDrawable(previewDrawable);
                    previews.add(previewImage);
                }
            }

        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.theme_detail_menu, menu);
        // Depends on the menu layout: the favourite entry is the third item of the first item's
        // submenu.
        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(2);
        if (theme.isFavorite) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        } else {
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view to the
        // container.
        View rootView = inflater.inflate(R.layout.theme_detail_activity_content, null);

        favoriteButton = (ImageButton) rootView.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        favoriteButton.getBackground().setAlpha(255);
        favoriteButton.setSelected(theme.isFavorite);

        shareBottomLayout = (FrameLayout) rootView.findViewById(R.id.share_bottom_layout);
        showShareCheck = (CheckBox) shareBottomLayout.findViewById(R.id.show_share_check);
        cancelShareButton = (Button) shareBottomLayout.findViewById(R.id.btn_cancel_share);
        shareButton = (Button) shareBottomLayout.findViewById(R.id.btn_share);

        showShareCheck.setOnClickListener(this);
        cancelShareButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        shareManager = new ShareAppManager(getContext());
        // The first two resolved targets feed the two direct share rows. The third row always
        // opens the full share dialog.
        shareTargets = shareManager.buildTargets(shareManager.queryApps());
        shareLine1 = (LinearLayout) rootView.findViewById(R.id.line_share1);
        ImageView shareIcon1 = (ImageView) rootView.findViewById(R.id.share_app1);
        TextView shareLabel1 = (TextView) rootView.findViewById(R.id.share_text1);
        if (shareTargets.get(0) != null) {
            shareIcon1.setImageDrawable(shareTargets.get(0).getIcon());
            shareLabel1.setText(shareTargets.get(0).getLabel());
        }

        shareLine2 = (LinearLayout) rootView.findViewById(R.id.line_share2);
        ImageView shareIcon2 = (ImageView) rootView.findViewById(R.id.share_app2);
        TextView shareLabel2 = (TextView) rootView.findViewById(R.id.share_text2);
        if (shareTargets.get(1).getIcon() != null) {
            shareIcon2.setImageDrawable(shareTargets.get(1).getIcon());
            shareLabel2.setText(shareTargets.get(1).getLabel());
        }
        shareLine3 = (LinearLayout) rootView.findViewById(R.id.line_share3);

        shareLine1.setOnClickListener(this);
        shareLine2.setOnClickListener(this);
        shareLine3.setOnClickListener(this);

        recommendedDes = rootView.findViewById(R.id.recommended_des);
        recommendedOne = (ImageView) rootView.findViewById(R.id.theme_recommended_one);
        recommendedTwo = (ImageView) rootView.findViewById(R.id.theme_recommended_two);
        recommendedThree = (ImageView) rootView.findViewById(R.id.theme_recommended_three);
        recommendedTitles[0] = (TextView) rootView.findViewById(R.id.title_one);
        recommendedTitles[1] = (TextView) rootView.findViewById(R.id.title_two);
        recommendedTitles[2] = (TextView) rootView.findViewById(R.id.title_three);
        recommendedDownloads[0] = (TextView) rootView.findViewById(R.id.download_one);
        recommendedDownloads[1] = (TextView) rootView.findViewById(R.id.download_two);
        recommendedDownloads[2] = (TextView) rootView.findViewById(R.id.download_three);
        recommendedContainer = rootView.findViewById(R.id.recommended_container);
        recommendedOne.setOnClickListener(this);
        recommendedTwo.setOnClickListener(this);
        recommendedThree.setOnClickListener(this);
        recommendedImages[0] = recommendedOne;
        recommendedImages[1] = recommendedTwo;
        recommendedImages[2] = recommendedThree;

        viewPager = (ThemeViewPager) rootView.findViewById(R.id.viewpager);
        titleView = (TextView) rootView.findViewById(R.id.title);
        previewProgress = (ProgressBar) rootView.findViewById(R.id.preview_progress);

        titleView.setText(theme.title);

        descriptionView = (TextView) rootView.findViewById(R.id.theme_description);
        TextView downloadCountView = (TextView) rootView.findViewById(R.id.downloads_count);
        downloadCountView.setText(theme.downloadNum);
        descriptionView.setText(theme.summary);

        controlButton = (TextView) rootView.findViewById(R.id.controlBtn);
        controlButton.setOnClickListener(this);

        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin));
        // The adapter holds the same previews list that onCreate filled, so the pager shows those
        // view instances directly.
        viewPager.setAdapter(new PreviewPagerAdapter(previews));
        swipeRefreshLayout = (SwipeRefreshGlobalLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh stops the spinner immediately. No content is reloaded.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        viewPager.setPageTransformer(false, new PagerTransformer());
        // With exactly three previews the pager opens on the middle page. Any other count starts
        // at the first page.
        if (previews.size() == 3) {
            viewPager.setCurrentItem(1);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops polling and drops queued progress messages, so updateProgress cannot touch views
        // or the dialog after destruction. Share messages 1 and 2 are not removed.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        progressHandler.removeMessages(1001);
        try {
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("ThemeDetailFragment", "Fail dismiss dialog");
        }
        if (shareHandle != null) {
            shareHandle.cancel("cancel share");
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_download:
                // The download entry only shows a toast once the theme is downloaded, installed or
                // in use. In state 0 it starts the download, and in state 1 handleControl ignores
                // it.
                if (downloadState == 2 || downloadState == 3) {
                    Toast.makeText(getContext(), getString(R.string.theme_the_theme_have_done_download), Toast.LENGTH_SHORT).show();
                } else if (downloadState == 4) {
                    Toast.makeText(getContext(), getString(R.string.theme_the_theme_have_done_download), Toast.LENGTH_SHORT).show();
                } else {
                    handleControl();
                }
                break;
            case R.id.action_apply_theme:
                // The apply entry goes straight to handleControl, so in state 0 it starts a
                // download rather than applying.
                handleControl();
                break;
            case R.id.action_favorite:
                toggleFavorite();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
        // The recommended list is requested only while none is held. A failed or empty response is
        // retried on the next resume.
        if (themes.size() == 0) {
            loadThemes();
        }
        Log.d("ThemeDetailFragment", "onResume: " + themes.size());
        setupBackKey();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Pages are fixed views that are added and removed by position, never recreated. Each page
     * fills the pager's full width.
     */
    class PreviewPagerAdapter extends PagerAdapter {
        private ArrayList<View> pages;

        public PreviewPagerAdapter(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages == null ? 0 : pages.size();
        }

        @Override
        public float getPageWidth(int position) {
            return 1.0f;
        }
    }
}
