/*
 * Runs the settings screen: download folder path, default quality, cache size and clearing, and
 * two switches backed by shared preferences. Views and click handlers are bound through xUtils
 * annotations. initEvent sets up the title, registers with LocalFolderUpgrade for path changes
 * (undone in onDestroy), fills the labels, builds both dialogs, starts the cache size job and
 * loads the switches. Each switch stores its key's own name as the value when on and a
 * NOT_-prefixed value when off. The sniffer switch is tied to the overlay permission through
 * initSwitchData, onActivityResult and bindMessageService.
 */
package com.brinevan.anyutube.view.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.brinevan.anyutube.DataBaseManager;
import com.brinevan.anyutube.LinkApplication;
import com.brinevan.anyutube.R;
import com.brinevan.anyutube.custom.CustomToast;
import com.brinevan.anyutube.custom.SwitchButton;
import com.brinevan.anyutube.custom.text.CustomTextView;
import com.brinevan.anyutube.custom.title.CustomTitleView;
import com.brinevan.anyutube.dialog.ConfirmDialog;
import com.brinevan.anyutube.dialog.SelectQualityDialog;
import com.brinevan.anyutube.entity.LibraryFileItem;
import com.brinevan.anyutube.entity.OriginDownloadData;
import com.brinevan.anyutube.share.SharedPreferencesUtils;
import com.brinevan.anyutube.view.base.BaseLinkActivity;
import com.brinevan.filemanager.utils.FileUtils;
import com.brinevan.upgrade.LocalFolderUpgrade;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kcode.lib.base.dialog.BaseDialog;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.presenter.base.KyoBasePresenter;
import com.kcode.lib.utils.StatusBarUtils;
import com.kcode.lib.utils.permission.PermissionUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class SettingActivity extends BaseLinkActivity implements CustomTitleView.TitleListener, LocalFolderUpgrade.UpdateLocationListener {


    @ViewInject(R.id.sb_download)
    private SwitchButton mSbDownload;

    /**
     * Stored under AUTO_POP_PARSE; it can stay on only while the app holds the overlay permission.
     */
    @ViewInject(R.id.sb_sniffer)
    private SwitchButton mSbSniffer;

    @ViewInject(R.id.tv_folder_size)
    private CustomTextView mTvFolderSize;

    @ViewInject(R.id.tv_quality)
    private CustomTextView mTvQuality;

    private SelectQualityDialog mSelectQualityDialog;

    @ViewInject(R.id.tv_path)
    private CustomTextView mTvPath;

    private ConfirmDialog confirmDialog;

    /**
     * Starts false, so the first bindMessageService call resyncs the sniffer switch and sets this
     * to true; initSwitchData sets it back to false when the overlay permission is missing.
     */
    private boolean permissionGranted = false;

    /**
     * Format note of the last quality picked in the dialog. It is null until a pick is made, and
     * it keeps its previous value when the picked item is neither a video nor an audio entry.
     */
    private String currentQuality;

    @Override
    protected boolean needTitle() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        mTitle.setTitleListener(this);
        mTitle.setTitle(getResources().getString(R.string.settings));
        if (showImmersion())
            StatusBarUtils.setHeightAndPadding(this, mTitle.getTitleBar());
        LocalFolderUpgrade.Instance().setListener(this);
        // The path and quality labels are filled before the dialogs are built; the quality shown
        // comes from the application's default.
        String location = DataBaseManager.Instance(this).getBackUpLocation();

        mTvPath.setText("Path:" + location);
        mTvQuality.setText(LinkApplication.getApplication().getDefaultQuality());
        initDialog();
        loadPlaylistCache();
        initSelectQualityDialog();
        initSwitchData();
    }

    /**
     * Confirming the dialog clears the cache; cancelling does nothing.
     */
    private void initDialog() {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setOnSubmitListener(new BaseDialog.OnSubmitListener() {
            @Override
            public void onSubmit(Object... args) {
                clearCache();
            }

            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Picking a video or audio entry copies its format note. setDefaultQuality then stores and
     * shows the quality and closes the dialog, and it runs even when the item matched neither
     * type.
     */
    private void initSelectQualityDialog(){
        mSelectQualityDialog = new SelectQualityDialog(this);
        mSelectQualityDialog.setOnItemClickLitener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Object o = adapter.getData().get(position);
                if (o instanceof OriginDownloadData.DataBean.VideosBean) {
                    OriginDownloadData.DataBean.VideosBean data = (OriginDownloadData.DataBean.VideosBean) o;
                    currentQuality = data.getFormatNote();
                }
                else if (o instanceof OriginDownloadData.DataBean.AudiosBean) {
                    OriginDownloadData.DataBean.AudiosBean data = (OriginDownloadData.DataBean.AudiosBean) o;
                    currentQuality = data.getFormatNote();
                }
                setDefaultQuality();
            }
        });
    }

    /**
     * The isShowing checks here and in the dismiss method keep a visible dialog from being shown
     * again and a hidden one from being dismissed.
     */
    private void showSelectQualityDialog() {
        if (!mSelectQualityDialog.isShowing())
            mSelectQualityDialog.showDialog();
    }

    private void dimissSelectQualityDialog(){
        if (mSelectQualityDialog.isShowing()){
            mSelectQualityDialog.dismiss();
        }
    }


    /**
     * 加载缓存大小
     */
    private void loadPlaylistCache() {
        // The cache folder is measured on a background thread, and the label is set on the main
        // thread in onPostExecute. Until then the label keeps its previous text, which showClear
        // reads.
        new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return FileUtils.getFolderSizeString(LibraryFileItem.getLocalSaveTypeDir(LibraryFileItem.TYPE_CACHE));
            }

            @Override
            protected void onPostExecute(String folderSize) {
                super.onPostExecute(folderSize);
                mTvFolderSize.setText(folderSize);

            }
        }.execute();
    }

    /**
     * Deletes the cache folder through FileUtils, with false as the second argument. One second
     * after that call it measures the folder again through the base handler, so the label shows
     * the new size.
     */
    private void clearCache() {
        FileUtils.deleteFile(LibraryFileItem.getLocalSaveTypeDir(LibraryFileItem.TYPE_CACHE), false);
        getBaseHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPlaylistCache();
            }
        }, 1000);
    }

    /**
     * Without the overlay permission the sniffer switch is forced off and permissionGranted is
     * reset; otherwise the switch mirrors AUTO_POP_PARSE. Both switches get their starting state
     * before their listeners are attached. setChecked fires an attached OnCheckedChangeListener,
     * so setting state afterwards would write preferences or prompt for permission during setup.
     */
    private void initSwitchData() {
        if (!PermissionUtils.hasOverLays(this)) {
            permissionGranted = false;
            mSbSniffer.setChecked(false);
        } else {
            String isAutoPop = SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE");
            if (isAutoPop.equals("AUTO_POP_PARSE")) {
                mSbSniffer.setChecked(true);
            } else {
                mSbSniffer.setChecked(false);
            }
        }

        String isDownloadNotify = SharedPreferencesUtils.getKey(this, "DOWNLOAD_NOTIFY");
        if (isDownloadNotify.equals("DOWNLOAD_NOTIFY")) {
            mSbDownload.setChecked(true);
        } else {
            mSbDownload.setChecked(false);
        }

        mSbSniffer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // A toggle made without the overlay permission is undone and hasWindowPermission
                // is called. With the permission the new state is saved; turning the switch off,
                // for example, stores NOT_AUTO_POP_PARSE.
                if (!PermissionUtils.hasOverLays(SettingActivity.this)) {
                    mSbSniffer.setChecked(false);
                    hasWindowPermission();
                } else {
                    SharedPreferencesUtils.setKey(SettingActivity.this, "AUTO_POP_PARSE", isChecked ? "AUTO_POP_PARSE" : "NOT_AUTO_POP_PARSE");
                }
            }
        });

        mSbDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferencesUtils.setKey(SettingActivity.this, "DOWNLOAD_NOTIFY", isChecked ? "DOWNLOAD_NOTIFY" : "NOT_DOWNLOAD_NOTIFY");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 10 with RESULT_OK saves AUTO_POP_PARSE as on and checks the switch.
        // That setChecked also runs the sniffer listener, which checks the overlay permission
        // again.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            SharedPreferencesUtils.setKey(SettingActivity.this, "AUTO_POP_PARSE", "AUTO_POP_PARSE");
            mSbSniffer.setChecked(true);
        }
    }


    @Event(R.id.tv_path)
    private void setDownloadPath(View v) {
        LocalFolderUpgrade.Instance().setlectNewLocation(this, true);
    }

    @Event(R.id.tv_quality)
    private void setQuality(View v){
        showSelectQualityDialog();
    }

    @Event(R.id.tv_cache)
    private void showClear(View v) {
        // When the size label is empty, the no-cache toast is shown instead of the confirm dialog.
        if (!TextUtils.isEmpty(mTvFolderSize.getText().toString())) {
            confirmDialog.showDialog(getResources().getString(R.string.sure_clear_cache), "", getResources().getString(R.string.clear));
        } else {
            CustomToast.showToast(this, getResources().getString(R.string.no_cache), R.drawable.ic_toast_success);
        }
    }

    @Override
    public void onMessageEvent(EventBase event) {
        super.onMessageEvent(event);
        // Event 5001 hides the login. Event 40002 applies a pending quality pick only when one
        // exists, then closes the limit dialog.
        switch (event.getCode()) {
            case 5001:
                hideLogin();
                break;
            case 40002:
                if (!TextUtils.isEmpty(currentQuality)){
                    setDefaultQuality();
                }
                dimissLimitDialog();
                break;
        }
    }

    /**
     * Writes currentQuality under DEFAULT_QUALITY, shows it and closes the dialog if it is open.
     * It is called from a dialog pick and from event 40002.
     */
    public void setDefaultQuality(){
        SharedPreferencesUtils.setKey(this, "DEFAULT_QUALITY", currentQuality);
        mTvQuality.setText(currentQuality);
        dimissSelectQualityDialog();

    }

    @Override
    protected boolean isDarkIconEnabled() {
        return false;
    }

    /**
     * The resync runs only while permissionGranted is false. It reads AUTO_POP_PARSE, writes the
     * same value back, and checks the switch only when the stored value equals AUTO_POP_PARSE.
     */
    @Override
    public void bindMessageService() {
        super.bindMessageService();
        if (!permissionGranted) {
            permissionGranted = true;
            String isAutoPop = SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE");
            SharedPreferencesUtils.setKey(this, "AUTO_POP_PARSE", isAutoPop);
            mSbSniffer.setChecked(SharedPreferencesUtils.getKey(this, "AUTO_POP_PARSE").equals("AUTO_POP_PARSE"));
        }
    }

    /**
     * Removes the LocalFolderUpgrade listener set in initEvent, and unbinds the message service
     * only when a connection exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalFolderUpgrade.Instance().removeListener(this);
        if (mMessageConnection != null)
            unbindService(this.mMessageConnection);
    }

    @Override
    protected boolean isHome() {
        return false;
    }

    @Override
    protected boolean hasRegistor() {
        return true;
    }

    @Override
    protected KyoBasePresenter[] getPresenters() {
        return new KyoBasePresenter[0];
    }

    @Override
    protected void onInitPresenters() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {

    }

    @Override
    public void onPermissionNotGranted() {

    }

    @Override
    public void onTitleLeft() {

    }

    @Override
    public void onTitleRight(int rightIndex) {

    }


    /**
     * The path label changes only on success; after a failed change the old path stays on screen.
     */
    @Override
    public void onResetLocation(String path, boolean result) {
        if (result) {
            mTvPath.setText("Path:" + path);
        }
    }
}
