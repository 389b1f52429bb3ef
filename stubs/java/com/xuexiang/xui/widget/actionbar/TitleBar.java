package com.xuexiang.xui.widget.actionbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.utils.StatusBarUtils;

/**
 * Stand-in for XUI's TitleBar (not served by any registry): a bar with a left back button, a
 * centred title and actions on the right. The title may come from the XML attribute tb_titleText.
 */
public class TitleBar extends FrameLayout {
    private final TextView left;
    private final TextView title;
    private final LinearLayout actions;
    private final int barHeight;

    /**
     * Of the bar's XML attributes only tb_titleText is read here, and the bar height is fixed at
     * 48dp. XUI's TitleBar also takes attributes such as tb_barHeight and tb_leftImageResource,
     * which this stub ignores.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = DensityUtils.dp2px(context, 48);
        int pad = DensityUtils.dp2px(context, 12);
        left = new TextView(context);
        left.setText("‹");
        left.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        left.setTextColor(Color.WHITE);
        left.setGravity(Gravity.CENTER_VERTICAL);
        left.setPadding(pad, 0, pad, 0);
        addView(left, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.START | Gravity.BOTTOM));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.WHITE);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        title.setText(ResUtils.getAttrString(context, attrs, "tb_titleText"));
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        actions = new LinearLayout(context);
        actions.setGravity(Gravity.CENTER_VERTICAL);
        addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.END | Gravity.BOTTOM));
        setMinimumHeight(barHeight);
        if (getBackground() == null) setBackgroundColor(primaryColor(context));
    }

    /** The theme's colorPrimary (looked up by name), else a blue. */
    private static int primaryColor(Context context) {
        int attr = context.getResources().getIdentifier("colorPrimary", "attr", context.getPackageName());
        TypedValue v = new TypedValue();
        if (attr != 0 && context.getTheme().resolveAttribute(attr, v, true) && v.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && v.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return v.data;
        }
        return 0xFF299EE3;
    }

    public TitleBar setLeftClickListener(OnClickListener listener) {
        left.setOnClickListener(listener);
        return this;
    }

    public TitleBar setLeftImageDrawable(Drawable drawable) {
        if (drawable != null) drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        left.setCompoundDrawables(drawable, null, null, null);
        left.setText(drawable == null ? "‹" : "");
        return this;
    }

    public TitleBar setLeftVisible(boolean visible) {
        left.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public TitleBar setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    /** Whether the bar extends under the status bar (it then pads its top by the status bar height). */
    public TitleBar setImmersive(boolean immersive) {
        int top = immersive ? StatusBarUtils.getStatusBarHeight(getContext()) : 0;
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        setMinimumHeight(barHeight + top);
        return this;
    }

    /** Adds an action at the right end; a click on it calls performAction. */
    public View addAction(final Action action) {
        Context c = getContext();
        View view;
        if (action.getDrawable() != 0) {
            ImageView iv = new ImageView(c);
            iv.setImageDrawable(ResUtils.getDrawable(c, action.getDrawable()));
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view = iv;
        } else {
            TextView tv = new TextView(c);
            tv.setText(action.getText());
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            view = tv;
        }
        int pad = DensityUtils.dp2px(c, 12);
        view.setPadding(pad, 0, pad, 0);
        view.setOnClickListener(action::performAction);
        actions.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void removeAllActions() {
        actions.removeAllViews();
    }

    /** A title bar action: text or an image, and what a click does. */
    public interface Action {
        String getText();

        int getDrawable();

        void performAction(View view);
    }

    public abstract static class ImageAction implements Action {
        private final int drawable;

        public ImageAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public String getText() {
            return null;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }
    }

    public abstract static class TextAction implements Action {
        private final String text;

        public TextAction(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public int getDrawable() {
            return 0;
        }
    }
}
