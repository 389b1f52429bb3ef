package com.xuexiang.xui.widget.textview.badge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for XUI's BadgeView (not served by any registry): draws a red number badge at the
 * top-right corner of the bound target, in the target's overlay.
 */
public class BadgeView extends View implements Badge {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private View target;
    private int number;
    private final Drawable badge = new Drawable() {
        @Override
        public void draw(@NonNull Canvas canvas) {
            if (number <= 0 || target == null) return;
            String s = number > 99 ? "99+" : String.valueOf(number);
            float cx = target.getWidth() - radius, cy = radius;
            paint.setColor(Color.RED);
            canvas.drawCircle(cx, cy, radius, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(s, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public BadgeView(Context context) {
        super(context);
        float d = context.getResources().getDisplayMetrics().density;
        radius = 8 * d;
        paint.setTextSize(10 * d);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Puts the badge on target (moving it from a previous target). */
    public Badge bindTarget(View target) {
        if (this.target != target) {
            if (this.target != null) this.target.getOverlay().remove(badge);
            this.target = target;
            if (target != null) target.getOverlay().add(badge);
        }
        return this;
    }

    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setBadgeNumber(int n) {
        number = n;
        if (target != null) {
            badge.setBounds(0, 0, Math.max(1, target.getWidth()), Math.max(1, target.getHeight()));
            target.invalidate();
        }
        return this;
    }
}
