/*
 * Base activity that fixes the setup order: optional immersive status bar, content layout, xUtils
 * view injection, title view lookup, EventBus registration when hasRegistor, presenter creation
 * through onInitPresenters, and last initEvent. onDestroy undoes this: it unregisters, detaches
 * each presenter from getPresenters, and drops pending work on the shared main-thread handler.
 * Subclasses override the boolean hooks and permission callbacks, whose defaults do nothing.
 */
package com.brinevan.anyutube.view.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.brinevan.anyutube.R;
import com.brinevan.anyutube.custom.title.CustomTitleView;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.kcode.lib.event.EventBase;
import com.kcode.lib.presenter.base.KyoBasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.x;

/**
 * The screens' template: a subclass gives its layout and sets itself up in initEvent; the template
 * injects the layout's views, finds the title bar, and registers with EventBus when hasRegistor.
 */
public abstract class KyoBaseActivity extends AppCompatActivity {
    protected CustomTitleView mTitle;
    private final Handler baseHandler = new Handler(Looper.getMainLooper());

    protected abstract int getLayoutResId();

    protected abstract void initEvent(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (showImmersion()) {
            UltimateBar.Companion.with(this).statusDark(isDarkIconEnabled()).create().immersionBar();
        }
        setContentView(getLayoutResId());
        // Injection must follow setContentView, since the annotated ids are looked up in the
        // layout it inflated.
        x.view().inject(this);
        // findViewById gives null when the layout has no title_view.
        mTitle = findViewById(R.id.title_view);
        if (hasRegistor()) {
            EventBus.getDefault().register(this);
        }
        // Presenters are created before initEvent, so a subclass's setup can already issue
        // requests.
        onInitPresenters();
        initEvent(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hasRegistor must give the same answer here as in onCreate, so unregister matches the
        // earlier register.
        if (hasRegistor()) {
            EventBus.getDefault().unregister(this);
        }
        KyoBasePresenter[] presenters = getPresenters();
        if (presenters != null) {
            for (KyoBasePresenter presenter : presenters) {
                presenter.detachView();
            }
        }
        // A null token removes every callback and message posted through getBaseHandler, so none
        // runs after the screen is gone.
        baseHandler.removeCallbacksAndMessages(null);
    }

    /** Whether the screen wants a title bar; mTitle is the layout's title_view either way. */
    protected boolean needTitle() {
        return false;
    }

    protected boolean isHome() {
        return false;
    }

    protected boolean hasRegistor() {
        return false;
    }

    protected KyoBasePresenter[] getPresenters() {
        return null;
    }

    protected void onInitPresenters() {
    }

    protected boolean isDarkIconEnabled() {
        return true;
    }

    /** True when the content is laid under a transparent status bar. */
    public boolean showImmersion() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase event) {
    }

    public Handler getBaseHandler() {
        return baseHandler;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denied permission is enough to report not granted. onPermissionGranted runs only
        // when every result is granted, which includes an empty grantResults from an interrupted
        // request.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                onPermissionNotGranted();
                return;
            }
        }
        onPermissionGranted(requestCode);
    }

    public void onPermissionGranted(int requestCode) {
    }

    public void onPermissionNotGranted() {
    }
}
