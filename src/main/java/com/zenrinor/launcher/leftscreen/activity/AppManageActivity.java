/*
 * Shows the launcher's non-excluded apps as a checkable list between a storage header and a
 * footer, and starts the system uninstall screen for each checked app. A package-removed receiver
 * moves matching apps from appList to removedApps and sets needsRefresh. onResume then drops those
 * apps from the list and sums their sizes. One second later it shows a dialog with the freed space
 * and the count, but only if a native ad has loaded by then. The sizes summed are the APK lengths
 * that bindApp writes into each AppInfo when its row is bound.
 */
package com.zenrinor.launcher.leftscreen.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrinor.analytics.Analytics;
import com.zenrinor.launcher.AppConstants;
import com.zenrinor.launcher.AppInfo;
import com.zenrinor.launcher.AppInfoList;
import com.zenrinor.launcher.UninstallDropTarget;
import com.zenrinor.launcher.user.UserHandleWrapper;
import com.zenrinor.launcher.leftscreen.info.MemoryStats;
import com.zenrinor.launcher.leftscreen.view.HorizontalProgress;
import com.zenrinor.launcher.leftscreen.view.UninstallDialog;
import com.zenrinor.launcher.theme.bean.FacebookNativeAdBean;
import com.zenrinor.launcher.theme.loader.AdLoader;
import com.zenrinor.launcher.theme.loader.NativeAdListener;
import com.zenrinor.theme.clash_of_kings.R;
import com.facebook.ads.NativeAd;
import com.facebook.ads.Ad;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class AppManageActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar ;
    private RecyclerView recyclerView ;
    private AppManageAdapter adapter ;
    /**
     * Adapter rows 1 to size() map to indexes 0 to size()-1 here; loadApps fills it and only
     * onResume shrinks it.
     */
    private ArrayList<AppInfo> appList = new ArrayList<>() ;
    /**
     * Checked apps: bindApp reads it to restore each recycled row's checkbox, and the removal
     * receiver drops apps from it once they are uninstalled.
     */
    private HashSet<AppInfo> selectedApps = new HashSet<>();
    /**
     * Apps seen removed since the last onResume; onResume drains it into freedSize and
     * removedCount.
     */
    private ArrayList<AppInfo> removedApps = new ArrayList<>();


    /**
     * The receiver sets it and onResume clears it, so the list is refreshed once per return from
     * uninstalling.
     */
    private boolean needsRefresh ;
    /**
     * Total APK bytes and count of the last removed batch, kept as fields because
     * showDialogRunnable reads them a second after onResume sets them.
     */
    private long freedSize ;
    private int removedCount ;

    private Handler handler = new Handler();

    private PackageRemovedReceiver removeReceiver ;

    /**
     * Null until the ad loader reports a loaded ad; while it is null, showUninstallDialog shows
     * nothing.
     */
    private NativeAd nativeAd ;

    private UninstallDialog uninstallDialog ;

    /**
     * Posted with a 1000 ms delay from onResume and removed in onDestroy, so it cannot run after
     * the activity is destroyed.
     */
    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            showUninstallDialog(freedSize,removedCount);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_uninstall:
                // Does nothing when no row is checked.
                if (selectedApps.size() != 0)
                uninstallSelected();
                break;
        }
    }

    /**
     * Ignores removals flagged as part of a replace, such as an app update, so only real
     * uninstalls count. Any number of appList entries with the removed package are moved, and each
     * is dropped from selectedApps so a later press doesn't retry it.
     */
    class PackageRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Package broadcasts carry a package:<name> URI, so the scheme-specific part is the
            // package name.
            String pkgName = intent.getData().getSchemeSpecificPart();
            boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !isReplacing){
                needsRefresh = true ;
                for (int i = 0; i < appList.size(); i++) {
                    if (appList.get(i).packageName.equals(pkgName)){
                        removedApps.add(appList.get(i)) ;
                        selectedApps.remove(appList.get(i));
                    }
                }
            }
        }
    }

    /**
     * Launches one system uninstall screen per checked app. The selection isn't cleared here; it
     * shrinks only as removal broadcasts arrive, so apps whose uninstall was cancelled stay
     * checked.
     */
    private void uninstallSelected(){
        for (AppInfo appInfo : selectedApps) {
            Log.d("AppManageActivity", "onClick: " + appInfo.title);
            Pair<ComponentName, Integer> info = UninstallDropTarget.getComponentAndFlags(appInfo);
            startUninstall(info.first, info.second, appInfo.user);
        }
    }

    /**
     * Formats the bytes with up to two decimals, for example 15728640 bytes becomes 15M. Without a
     * loaded ad no dialog appears and the values are dropped.
     */
    private void showUninstallDialog(long freedSize,int uninstalledCount){
        String formatSize = MemoryStats.formatSize(freedSize,false);
        if (nativeAd != null) {
            uninstallDialog = new UninstallDialog(this, nativeAd, formatSize, uninstalledCount);
            uninstallDialog.show();
        }
    }

    /**
     * Takes a shallow clone before filtering, so removals from appList leave the model's list
     * alone, while the AppInfo objects, and their size field, stay shared with the model.
     */
    private void loadApps(AppInfoList infoList){
        ArrayList<AppInfo> list = (ArrayList<AppInfo>) infoList.apps.clone();
        appList.clear();
        for (AppInfo appInfo : list) {
            if (!appInfo.isExcluded()){
                appList.add(appInfo) ;
            }
        }
    }

    /**
     * Apps without bit 1 get a toast and a false result. Otherwise the delete intent carries
     * package:<pkg>#<class>, opens in a separate task because NEW_TASK is combined with
     * MULTIPLE_TASK, and names the target user when one is given.
     */
    boolean startUninstall(ComponentName name, int flags, UserHandleWrapper user) {
        // bit 1 marks an app that may be uninstalled
        if ((flags & 1) == 0) {
            Toast.makeText(this, R.string.uninstall_system_app_text, Toast.LENGTH_SHORT).show();
            return false;
        }
        Log.d("AppManageActivity", "startApplicationUninstallActivity: ");

        String packageName = name.getPackageName();
        String className = name.getClassName();
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package",
                packageName, className));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        if (user != null)
            user.addToIntent(intent, Intent.EXTRA_USER);
        startActivity(intent);

        return true;
    }

    /**
     * Apps are loaded before the adapter is attached, so its first count already includes them.
     * The ad loads asynchronously; only a successful load sets nativeAd, and errors and clicks are
     * ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.left_screen_app_manage_activity_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.theme_ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(getString(R.string.left_screen_app_manage));

        AppInfoList appInfoList = AppConstants.getInstance().getLauncher().getModel().getAppInfoList();
        loadApps(appInfoList);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppManageAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_uninstall).setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, and a filter without a data scheme would not
        // match them.
        filter.addDataScheme("package");

        removeReceiver = new PackageRemovedReceiver() ;
        registerReceiver(removeReceiver,filter);

        AdLoader.loadNativeAd(this, AdLoader.APP_MANAGE_PLACEMENT, new NativeAdListener() {
            @Override
            public void onNativeAdLoaded(FacebookNativeAdBean fNativeAd) {
                nativeAd = fNativeAd.nativeAd;
            }

            @Override
            public void onNativeAdLoadError() {

            }

            @Override
            public void onNativeAdClick(Ad ad) {
            }
        });
    }

    /**
     * Cancels a pending dialog, closes a showing one so its window isn't left on a finished
     * activity, and unregisters the receiver added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(showDialogRunnable);
        if(uninstallDialog!= null && uninstallDialog.isShowing()){
            uninstallDialog.dismiss();
        }
        unregisterReceiver(removeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's back arrow arrives as home and finishes the screen; the event still
            // passes to super.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs when the user returns from the uninstall screens. For example, two removed apps of 10
     * MB and 5 MB give removedCount 2 and freedSize 15728640, both rows leave appList, and the
     * dialog follows after 1000 ms. A resume with no removals does nothing.
     */
    @Override
    protected void onResume() {
        Analytics.sendScreenView("app_manager_page");
        super.onResume();
        if (needsRefresh){
            // Reset before summing, so the dialog reports only this batch and not earlier ones.
            freedSize = 0 ;
            removedCount = removedApps.size() ;
            for (AppInfo removedApp : removedApps) {
                freedSize += removedApp.size ;
                appList.remove(removedApp);
            }
            removedApps.clear();
            adapter.notifyDataSetChanged();
            handler.postDelayed(showDialogRunnable,1000);
            needsRefresh = false ;
        }
    }

    /**
     * Position 0 is the header (type 0) and the last position is the footer (type 2). Each
     * position between them is an app row (type 1) that reads appList at position - 1.
     */
    class AppManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private HeadViewHolder headHolder ;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null ;
            switch (viewType){
                case 0:
                    holder = new HeadViewHolder(getLayoutInflater().inflate(R.layout.app_manage_activity_head_item,parent,false)) ;
                    break;
                case 1:
                    holder = new AppViewHolder(getLayoutInflater().inflate(R.layout.app_manage_activity_item,parent,false)) ;
                    break;
                case 2:
                    holder = new FooterViewHolder(View.inflate(AppManageActivity.this,
                            R.layout.app_manage_activity_footer_item,null)) ;
                    break;
            }
            return holder ;
        }

        /**
         * False until the first header bind, which animates the bar. Later binds, for example
         * after notifyDataSetChanged, set the values directly without replaying the animation.
         */
        private boolean spaceLoaded ;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)){
                case 0:
                    bindHeader(holder);
                    break;
                case 1:
                    bindApp(holder,position - 1);
                    break;
                case 2:
                    break;
            }
        }

        private void bindHeader(RecyclerView.ViewHolder holder){
            headHolder = (HeadViewHolder) holder ;
            if(spaceLoaded){
                headHolder.availableSpaceText.setText(MemoryStats.formatSize(MemoryStats.getAvailableSize(),false));
                // Whole percent of free space: 16 GB free of 64 GB gives 25, so the bar shows 75,
                // the used share.
                int availablePercent = (int) (MemoryStats.getAvailableSize() * 100f / MemoryStats.getTotalSize());
                headHolder.spaceProgress.setProgress(100 - availablePercent);
            }else{
                animateSpaceBar();
            }
        }

        /**
         * Reads the APK file's length from publicSourceDir on every bind and stores it in
         * appInfo.size, which onResume later sums for the freed total.
         */
        private void bindApp(RecyclerView.ViewHolder holder,int position){
            final AppInfo appInfo = appList.get(position);
            final AppViewHolder viewHolder = (AppViewHolder) holder ;
            try {
                PackageManager pm = getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_CONFIGURATIONS);
                File file = new File(packageInfo.applicationInfo.publicSourceDir);
                long fileSize = file.length();
                appInfo.size = fileSize ;
                viewHolder.sizeView.setText(MemoryStats.formatSize(fileSize,false));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // the size last read for this app, not the recycled row's
                viewHolder.sizeView.setText(MemoryStats.formatSize(appInfo.size,false));
            }

            // Rows are recycled, so both branches reset the checkbox from selectedApps rather than
            // leaving a previous row's state.
            if (selectedApps.contains(appInfo)){
                viewHolder.checkBox.setChecked(true);
            }else{
                viewHolder.checkBox.setChecked(false);
            }
            viewHolder.titleView.setText(appInfo.title);
            viewHolder.iconView.setImageBitmap(appInfo.iconBitmap);

            // Each bind sets a new listener that captures this row's appInfo. A tap on the row
            // flips the box and copies the new state into selectedApps.
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
                    if (viewHolder.checkBox.isChecked()){
                        selectedApps.add(appInfo);
                    }else{
                        selectedApps.remove(appInfo);
                    }
                }
            });
        }

        /**
         * Sets spaceLoaded first so rebinds skip the animation. When called from bindHeader,
         * headHolder has just been assigned, so the animation runs on that header.
         */
        public void animateSpaceBar(){
            spaceLoaded = true ;
            if (headHolder != null) {
                // The percent is computed once, while each frame rereads the available bytes and
                // scales them by the animated fraction.
                final int availablePercent = (int) (MemoryStats.getAvailableSize() * 100f / MemoryStats.getTotalSize());
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float value = (float) valueAnimator.getAnimatedValue();
                        headHolder.availableSpaceText.setText(MemoryStats.formatSize((long) (MemoryStats.getAvailableSize() * value),false));
                        // Counts free space up from 0 and the bar down from 100 to 100 -
                        // availablePercent, after a 500 ms delay over 500 ms.
                        headHolder.spaceProgress.setProgress((int) (100 - value * availablePercent));
                    }
                });
                animator.setDuration(500);
                animator.setStartDelay(500);
                animator.start();

            }
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 apps the count is 5: position 0 gives 0, position 4 gives 2, and positions 1
            // to 3 give 1.
            return position == 0 ? 0 : ( position == getItemCount() - 1 ? 2 : 1 );
        }

        @Override
        public int getItemCount() {
            // Two extra rows for the header and the footer, plus one per app.
            return appList == null ? 2 : appList.size() + 2;
        }

        /**
         * Holds the free-space text and progress bar that bindHeader and animateSpaceBar update.
         */
        class HeadViewHolder extends RecyclerView.ViewHolder{
            public TextView availableSpaceText ;
            public HorizontalProgress spaceProgress ;

            public HeadViewHolder(View itemView) {
                super(itemView);
                availableSpaceText = (TextView) itemView.findViewById(R.id.available_space_value);
                spaceProgress = (HorizontalProgress) itemView.findViewById(R.id.progress) ;
            }
        }

        class AppViewHolder extends RecyclerView.ViewHolder{
            public LinearLayout rootView ;
            public ImageView iconView ;
            public TextView titleView ;
            public TextView sizeView ;
            public CheckBox checkBox ;
            public AppViewHolder(View itemView) {
                super(itemView);
                rootView = (LinearLayout) itemView.findViewById(R.id.ll_root_view);
                iconView = (ImageView) itemView.findViewById(R.id.app_icon);
                titleView = (TextView) itemView.findViewById(R.id.app_title);
                sizeView = (TextView) itemView.findViewById(R.id.app_size);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox) ;
            }
        }

        class FooterViewHolder extends RecyclerView.ViewHolder{

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
