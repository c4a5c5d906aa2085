/*
 * Shows one icon pack in detail, with its title, summary, download count and a swipeable pager of
 * preview images, and drives a control button that downloads or applies the pack. onCreate reads
 * the IconPackBean from the arguments and builds the preview ImageViews, which onCreateView then
 * hands to a ThemePreviewAdapter. A download first tries to open the pack's store page. Only when
 * that throws does it use ThemeDownloader: it shows a progress dialog and starts a Timer that
 * polls on a background thread and posts results to a Handler, which updates the dialog and then
 * finishes or fails the download. controlState is shared by the button, the options menu and these
 * callbacks, and onResume recomputes it.
 */
package com.zenrinor.launcher.theme.detail;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.zenrinor.launcher.theme.PagerTransformer;
import com.zenrinor.launcher.theme.ThemeResourceLoader;
import com.zenrinor.launcher.theme.ThemeSettings;
import com.zenrinor.launcher.theme.bean.IconPackBean;
import com.zenrinor.launcher.theme.data.ThemeManager;
import com.zenrinor.launcher.theme.loader.ThemeDownloader;
import com.zenrinor.launcher.theme.view.ThemeViewPager;
import com.zenrinor.launcher.util.FileUtils;
import com.zenrinor.launcher.util.ImageLoaderHelper;
import com.zenrinor.launcher.util.PermissionUtil;
import com.zenrinor.theme.clash_of_kings.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ThemeDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message.what value that the polling timer uses to send progress to the handler.
     */
    private static final int DOWNLOAD_PROGRESS_FLAG = 1001;

    /**
     * postAction values are carried from startDownload through the timer and handler to
     * onDownloadFinished, which decides what happens after a successful download.
     */
    private static final int DOWNLOAD_FINISHED_NOTHING = 0;
    private static final int DOWNLOAD_FINISHED_APPLY_IMMEDIATELY = 1;

    /**
     * Button state: 0 download, 1 downloading, 2 downloaded here, 3 already installed or a
     * theme-type pack, 4 currently in use. handleControlClick and onOptionsItemSelected branch on
     * it.
     */
    private int controlState = 0;

    private IconPackBean iconPack;
    private ImageButton favoriteButton;
    private TextView titleView;
    private ViewPager viewPager;
    private TextView descriptionView;
    private TextView controlButton;
    private ProgressBar downloadProgress;
    private TextView percentView;
    private TextView statusView;
    private TextView retryMessageView;
    private AlertDialog downloadDialog;
    private View downloadView;

    private MenuItem favoriteMenuItem;

    /**
     * Id returned by ThemeDownloader.download. The timer polls it, the cancel button and
     * onDownloadFailed remove it, and saveApk reads the file through it.
     */
    private long downloadId;
    /**
     * Holds the most recent timer so that the cancel button and onDestroy can stop polling.
     */
    private Timer progressTimer;
    private ThemeManager themeManager;
    private ThemeDownloader downloader;

    private SwipeRefreshGlobalLayout swipeRefreshLayout;

    private ArrayList<View> previewViews;
    private ProgressBar previewProgress;

    /**
     * Created when the fragment is constructed, so it runs on that thread's looper. This moves
     * progress updates off the timer thread before any view is touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_PROGRESS_FLAG:
                    // The progress object and postAction travel in the message bundle that the
                    // timer task fills in.
                    ThemeDownloader.DownloadProgress progress = (ThemeDownloader.DownloadProgress) msg.getData().getSerializable("progressInfo");
                    int postAction = msg.getData().getInt("postDownloadAction");
                    updateProgress(progress, postAction);
                    break;
            }
            return false;
        }
    });

    /**
     * Creates a new instance of this fragment showing the given icon pack.
     *
     * @return A new instance of fragment ThemeDetailFragment.
     */
    public static ThemeDetailFragment newInstance(int detailFrom, IconPackBean iconPack) {
        ThemeDetailFragment fragment = new ThemeDetailFragment();
        Bundle args = new Bundle();

        // onCreate reads the bean back under the same "iconPack" key.
        args.putSerializable("iconPack", iconPack);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Polls the download status on a background thread. The first poll runs after period ms, and
     * later polls run every 100 ms. The timer cancels itself once the status is successful, failed
     * or paused; cancelling the download or destroying the fragment cancels it too.
     */
    private void startProgressTimer(long period, final long downloadId, final int postAction) {
        final Timer timer = new Timer();
        // The field is assigned before the task is scheduled, so a cancel can reach this timer
        // even before its first poll.
        progressTimer = timer;
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // This query runs on the timer's own thread, not the main thread.
                ThemeDownloader.DownloadProgress progress = downloader.queryProgress(downloadId);


                Message msg = new Message();
                msg.what = DOWNLOAD_PROGRESS_FLAG;
                Bundle data = new Bundle();
                data.putSerializable("progressInfo", progress);
                data.putInt("postDownloadAction", postAction);
                msg.setData(data);
                handler.sendMessage(msg);

                // The check runs after the message is sent, so the final status still reaches the
                // handler and triggers onDownloadFinished or onDownloadFailed.
                if (progress.status == DownloadManager.STATUS_SUCCESSFUL || progress.status == DownloadManager.STATUS_FAILED || progress.status == DownloadManager.STATUS_PAUSED) {
                    timer.cancel();
                }


            }

        };

        // With period 100, the first poll runs at 100 ms and then again every 100 ms until the
        // task cancels the timer.
        timer.schedule(task, period, 100);
    }

    private void updateProgress(ThemeDownloader.DownloadProgress progress, int postAction) {
        if (progress.status == DownloadManager.STATUS_SUCCESSFUL || progress.status == DownloadManager.STATUS_RUNNING) {
            // The division is done in double before the cast to int. For example, 512000 of
            // 2048000 bytes gives 25.
            int percent = (int) (progress.downloadedBytes * 100.0 / progress.totalBytes);
            downloadProgress.setProgress(percent);
            percentView.setText(percent + "%");
            // Integer division truncates to whole kilobytes, so 1536 bytes shows as 1KB.
            statusView.setText((progress.downloadedBytes / 1024) + "KB/" + (progress.totalBytes / 1024) + "KB");
        }

        // Success is handled after the percent update, so the final numbers are written just
        // before the dialog is dismissed.
        if (progress.status == DownloadManager.STATUS_SUCCESSFUL) {
            Log.d("ThemeDetailFragment", "download success");
            onDownloadFinished(postAction);
        }

        // A paused download is treated the same as a failure, matching the timer, which also stops
        // polling on pause.
        if (progress.status == DownloadManager.STATUS_FAILED || progress.status == DownloadManager.STATUS_PAUSED) {
            onDownloadFailed();
        }
    }

    private void handleControlClick() {
        // Only states 0, 2 and 3 do anything: 0 downloads, while 2 and 3 apply. Taps in state 1
        // (downloading) and state 4 (in use) are ignored.
        switch (controlState) {
            case 0:
                // Request code 10 must match onRequestPermissionsResult. When the permission still
                // has to be requested, the download starts from that callback instead.
                if (PermissionUtil.checkAndRequestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 10)) {
                    startDownload(DOWNLOAD_FINISHED_NOTHING);
                }
                break;

            case 2:
            case 3:
                applyTheme();
                break;
        }
    }

    private void startDownload(int postAction) {
        // openGooglePlay throws on an empty URL, or from startActivity when no activity can handle
        // the store intent, and both cases fall back to a direct download.
        try {
            openGooglePlay(iconPack.gpUrl);
        }catch (Exception e) {
            // Google Play could not be opened, so download the package directly
            boolean downloaderEnabled = downloader.isAvailable();

            // When the downloader is unavailable, it is only enabled, and no download starts on
            // this tap.
            if (!downloaderEnabled) {
                downloader.enable();
            } else {
                setControlState(1);

                showDownloadDialog();

                // File.getName keeps the text after the last path separator, so a plain package
                // name is passed unchanged as the file name.
                downloadId = downloader.download(iconPack.zipUrl, iconPack.title, iconPack.summary, new File(iconPack.pkgName).getName());

                // Polling begins 100 ms after the download is queued.
                startProgressTimer(100, downloadId, postAction);
            }
        }

    }

    private void openGooglePlay(String gpUrl) {
        if (TextUtils.isEmpty(gpUrl)) throw new IllegalArgumentException("gpUrl is null:" + gpUrl);

        Uri uri = Uri.parse(gpUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        // The intent is limited to the store app's package, so if that app is missing,
        // startActivity throws instead of opening a browser.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    private void applyTheme() {
        Analytics.sendEvent("theme_online_detail_page_action", "apply");
        PackageManager manager = getActivity().getPackageManager();
        // Relaunches this app's own launch activity with the pack name in the "theme_apply" extra,
        // then finishes the current activity.
        Intent intent = manager.getLaunchIntentForPackage(getActivity().getPackageName());
        intent.putExtra("theme_apply", iconPack.pkgName);
        startActivity(intent);

        getActivity().finish();


    }

    private void onDownloadFinished(int postAction) {
        // The dialog is closed first, and the downloaded file is then copied and recorded.
        downloadDialog.dismiss();

        // Copies the downloaded file into the icon pack directory as <pkgName>.apk.
        saveApk(iconPack.pkgName);
        themeManager.addDownloaded(iconPack);
        ThemeSettings customSetting = AppConstants.getInstance(getActivity()).getThemeSettings();
        // Thumbnails are saved to both the settings and the ThemeManager only when theme settings
        // exist.
        if (customSetting != null) {
            customSetting.saveThumbnails(iconPack.pkgName, iconPack.thumbnails);
            themeManager.saveThumbnails(iconPack.pkgName, iconPack.thumbnails);
        }

        // NOTHING leaves the user on this screen with the button in state 2. APPLY_IMMEDIATELY
        // applies the pack the same way applyTheme does.
        switch (postAction) {
            case DOWNLOAD_FINISHED_NOTHING:
                setControlState(2);
                break;
            case DOWNLOAD_FINISHED_APPLY_IMMEDIATELY:
                PackageManager manager = getActivity().getPackageManager();
                Intent intent = manager.getLaunchIntentForPackage(getActivity().getPackageName());
                intent.putExtra("theme_apply", iconPack.pkgName);
                startActivity(intent);

                getActivity().finish();
                break;
        }

    }

    private void toggleFavorite() {
        Analytics.sendEvent("theme_online_detail_page_action", "favorite");
        // The selection is flipped first, and its new value then decides whether the pack is added
        // to or removed from favorites. The menu title is set to the opposite action.
        favoriteButton.setSelected(!favoriteButton.isSelected());

        if (favoriteButton.isSelected()) {
            iconPack.isFavorite = true;
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
            ThemeManager.getInstance(getContext()).addFavorite(iconPack);

            // When a pack is favorited, its first remote thumbnail is also fetched and stored.
            loadThumbnail();
        } else {
            iconPack.isFavorite = false;
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
            ThemeManager.getInstance(getContext()).removeFavorite(iconPack, true);
        }
    }

    private void showDownloadDialog() {
        // The dialog views are inflated again for every download, and the fields updateProgress
        // writes to are reassigned to match.
        downloadView = View.inflate(getContext(), R.layout.wallpaper_detail_download, null);
        downloadProgress = (ProgressBar) downloadView.findViewById(R.id.progress);
        percentView = (TextView) downloadView.findViewById(R.id.percent);
        statusView = (TextView) downloadView.findViewById(R.id.status);
        retryMessageView = (TextView) downloadView.findViewById(R.id.retry_message);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.SupportV7Dialog);
        builder.setView(downloadView);


        builder.setNegativeButton(getString(R.string.download_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling stops polling, removes the download and returns the button to state 0.
                progressTimer.cancel();
                downloader.remove(downloadId);

                setControlState(0);

                dialog.dismiss();

            }
        });

        builder.setPositiveButton(getString(R.string.theme_download_dialog_retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog cannot be cancelled by back or outside taps, so it closes only through its
        // buttons, a successful download or onDestroy.
        builder.setCancelable(false);

        downloadDialog = builder.show();

        // The retry button only shows up after a failed download
        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
    }

    private void loadThumbnail() {
        // Volley fetches the first thumbnail, where 0 for the maximum width and height means no
        // downscaling. The error listener does nothing.
        ImageRequest request = new ImageRequest(iconPack.thumbnails.get(0), new Response.Listener() {


            public void saveThumbnail(Bitmap response) {
                try {
                    // Any exception while saving is reported with a toast instead of being thrown.
                    ThemeManager.getInstance(getContext()).saveThumbnail(iconPack, response);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Fail download thumbnail", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(Object response) {
                saveThumbnail((Bitmap) response);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

        });

        ImageLoaderHelper.getInstance(getContext()).addToRequestQueue(request);
    }

    private void onDownloadFailed() {
        // The failed entry is removed from the downloader, and the dialog stays open with the
        // retry message and retry button shown.
        downloader.remove(downloadId);

        retryMessageView.setVisibility(View.VISIBLE);

        downloadDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
        setControlState(0);
    }

    public void refreshControlState() {
        // The pack in use gets state 4. Otherwise a theme-type pack or an installed package gets
        // state 3. In any other case the current state is kept, so a state of 2 set after a
        // download survives onResume.
        if (AppConstants.getInstance(getContext()).getThemeSettings().getCurrentThemePackage().equals(iconPack.pkgName)) {
            setControlState(4);
        } else if (ThemeResourceLoader.isThemeType(getContext(), iconPack.pkgName, "theme_type_icon_pack") || BitmapUtils.isAppInstalled(getContext(), iconPack.pkgName)) {
            setControlState(3);
        }
    }

    /**
     * States 2 and 3 look the same. Only those two set the color and background, while 0, 1 and 4
     * change just the text.
     */
    public void setControlState(int state) {
        controlState = state;

        switch (controlState) {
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

    public void saveApk(String pkgName) {
        // If the downloader returns no stream, nothing is written.
        InputStream inputStream = downloader.openDownloadedFile(downloadId);

        if (inputStream != null) {
            FileUtils.writeToFile(inputStream, LauncherConfig.ThemePaths.ICON_PACK_DIR, pkgName + ".apk");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favorite:

                toggleFavorite();
                break;
            case R.id.controlBtn:
                handleControlClick();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // The arguments must carry the bean under "iconPack", as newInstance sets it, because
        // every later step reads iconPack.
        iconPack = (IconPackBean) bundle.getSerializable("iconPack");
        themeManager = ThemeManager.getInstance(getContext());
        // Each fragment gets its own downloader, and every download and query goes through it.
        downloader = new ThemeDownloader(getContext());

        previewViews = new ArrayList<>();

        // One ImageView per thumbnail is built here, so the previews exist before any view is
        // created and are reused if the view is recreated.
        if (iconPack.thumbnails != null && iconPack.thumbnails.size() > 0) {
            int size = iconPack.thumbnails.size();
            for (int i = 0; i < size; i++) {
                ImageView preview = new ImageView(getContext());
                preview.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.theme_preview_width), (int) getResources().getDimension(R.dimen.theme_preview_height)));
                preview.setScaleType(ImageView.ScaleType.FIT_XY);

                // The index is copied into a final local so the Glide callback can tell whether it
                // is the last preview.
                final int index = i;
                Glide.with(getContext())
                        .load(iconPack.thumbnails.get(i))
                        .into(new GlideDrawableImageViewTarget(preview) {

                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                                super.onResourceReady(resource, transition);

                                // Hide the loading indicator once the last preview is ready
                                if (previewProgress != null && index == size - 1) {
                                    // previewProgress is assigned only in onCreateView, so the
                                    // null check covers a load that finishes earlier. Only the
                                    // last index hides the indicator, even if earlier previews are
                                    // still loading.
                                    previewProgress.setVisibility(View.INVISIBLE);
                                }
                            }
                        });

                previewViews.add(preview);
            }
        }

        // Without this call, onCreateOptionsMenu would not run and favoriteMenuItem would stay
        // null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.iconpack_detail_menu, menu);

        // The favorite entry is the third item in the submenu of the first menu item, so this
        // depends on the order items have in the menu resource.
        favoriteMenuItem = menu.getItem(0).getSubMenu().getItem(2);

        if (iconPack.isFavorite) {
            favoriteMenuItem.setTitle(getString(R.string.action_remove_favorite));
        } else {
            favoriteMenuItem.setTitle(getString(R.string.action_favorite));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.icon_pack_detail_activity_content, null);

        favoriteButton = (ImageButton) view.findViewById(R.id.favorite);
        favoriteButton.setOnClickListener(this);
        favoriteButton.getBackground().setAlpha(0xff);
        // The button's selected state mirrors the bean's favorite flag, which toggleFavorite later
        // flips.
        favoriteButton.setSelected(iconPack.isFavorite);

        viewPager = (ThemeViewPager) view.findViewById(R.id.viewpager);
        titleView = (TextView) view.findViewById(R.id.title);
        previewProgress = (ProgressBar) view.findViewById(R.id.preview_progress);

        titleView.setText(iconPack.title);

        descriptionView = (TextView) view.findViewById(R.id.theme_description);
        ((TextView) view.findViewById(R.id.downloads_count)).setText(iconPack.downloadNum);

        descriptionView.setText(iconPack.summary);

        controlButton = (TextView) view.findViewById(R.id.controlBtn);
        controlButton.setOnClickListener(this);

        viewPager.setPageMargin((int) getResources().getDimension(R.dimen.theme_detail_viewpager_pager_margin));
        viewPager.setAdapter(new ThemePreviewAdapter(previewViews));

        swipeRefreshLayout = (SwipeRefreshGlobalLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshGlobalLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh stops immediately without reloading anything.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        viewPager.setPageTransformer(false, new PagerTransformer());

        // With exactly three previews, the pager starts on the middle page.
        if (previewViews.size() == 3) {
            viewPager.setCurrentItem(1);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Polling stops so no progress reaches the destroyed views.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // Progress messages already queued are dropped so the handler does not update views after
        // the fragment is destroyed.
        handler.removeMessages(DOWNLOAD_PROGRESS_FLAG);
        try {
            // The dismiss is wrapped in a try because it can throw if the window is already gone.
            // The failure is only logged.
            if (downloadDialog != null && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("ThemeDetailFragment", "Fail dismiss dialog");
        }


        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_download:
                // States 2, 3 and 4 show a toast instead of downloading. The other states go
                // through handleControlClick, which ignores state 1.
                if (controlState == 2 || controlState == 3) {
                    Toast.makeText(getContext(), getString(R.string.theme_the_icon_pack_have_done_download), Toast.LENGTH_SHORT).show();
                } else if (controlState == 4) {
                    Toast.makeText(getContext(), getString(R.string.theme_the_icon_pack_have_done_download), Toast.LENGTH_SHORT).show();
                } else {
                    handleControlClick();
                }
                break;

            case R.id.action_apply_theme:
                handleControlClick();
                break;

            case R.id.action_favorite:
                toggleFavorite();
                break;

        }
        // The superclass is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                // The download starts only if the first requested permission was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDownload(DOWNLOAD_FINISHED_NOTHING);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Recomputed on every resume, for example after the user returns from the store.
        refreshControlState();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Pages are the ImageViews built in onCreate. Each view is added to the container when
     * instantiated and removed when destroyed, because a view can have only one parent.
     */
    class ThemePreviewAdapter extends PagerAdapter {

        private ArrayList<View> previews;

        public ThemePreviewAdapter(ArrayList<View> previews) {
            this.previews = previews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(previews.get(position));
        }

        @Override
        public int getCount() {
            return previews == null ? 0 : previews.size();
        }

        @Override
        public float getPageWidth(int position) {
            // Each preview takes the full pager width.
            return 1.0f;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = previews.get(position);
            container.addView(v);

            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the view itself, so identity comparison is
            // enough.
            return view == object;
        }
    }

}
