/*
 * Builds a title bar from the layout that getLayoutId names. It wires back to onTitleLeft and the
 * operate icon to onTitleRight(0). Subclasses swap the layout by overriding getLayoutId and add
 * buttons that report through onRight with their own codes. The setters restyle the inflated
 * views, and one TitleListener receives every click.
 */
package com.brinevan.anyutube.custom.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinevan.anyutube.R;

/**
 * A title bar: back on the left (onTitleLeft), the title, and an operate icon on the right
 * (onTitleRight(0)).
 */
public class CustomTitleView extends RelativeLayout {
    protected TitleListener titleListener;
    protected View mTitleBar;
    protected TextView mTvBack;
    protected TextView mTvTitle;
    protected TextView mTvOperate;

    public CustomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayoutId is called from the constructor, before a subclass's own fields are set. An
        // override must therefore return a constant. Its layout must contain the four ids looked
        // up below, since they are used without null checks.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        mTitleBar = findViewById(R.id.rl_title_bar);
        mTvBack = findViewById(R.id.tv_back);
        mTvTitle = findViewById(R.id.tv_title_text);
        mTvOperate = findViewById(R.id.tv_operate);
        mTvBack.setOnClickListener(v -> {
            if (titleListener != null) {
                titleListener.onTitleLeft();
            }
        });
        mTvOperate.setOnClickListener(v -> onRight(0));
    }

    protected int getLayoutId() {
        return R.layout.custom_title_view;
    }

    /**
     * Does nothing while no listener is set. The code only tells the listener which button fired:
     * 0 here, other values in subclasses.
     */
    protected void onRight(int code) {
        if (titleListener != null) {
            titleListener.onTitleRight(code);
        }
    }

    /**
     * The listeners read this field at click time, so it may be set or replaced at any point, and
     * null silences the bar.
     */
    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public View getTitleBar() {
        return mTitleBar;
    }

    /**
     * Takes drawable resource ids for the four sides; 0 leaves that side empty.
     */
    public void setBackIcon(int left, int top, int right, int bottom) {
        mTvBack.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setOperateIcon(int left, int top, int right, int bottom) {
        mTvOperate.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setTitleBackgroundColor(int color) {
        mTitleBar.setBackgroundColor(color);
    }

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }

    /**
     * onTitleLeft is for back; onTitleRight carries the code of the right-side button.
     */
    public interface TitleListener {
        void onTitleLeft();

        void onTitleRight(int code);
    }
}
