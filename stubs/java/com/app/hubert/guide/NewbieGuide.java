// Stand-in for the NewbieGuide library (com.app.hubert.guide), which is not served for the support
// library: shows guide pages one after another over the activity, each page's layout over a dimmed
// full-screen overlay with its highlighted views cut out; a tap goes to the next page and the overlay
// goes after the last. A label shows once per install (kept in SharedPreferences "newbie_guide").
package com.app.hubert.guide;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.listener.OnPageChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

public class NewbieGuide {
    private static final int DIM = 0x99000000;

    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;
    private OnPageChangedListener onPageChangedListener;
    private FrameLayout overlay;
    private View pageView;
    private int current;

    private NewbieGuide(Activity activity) {
        this.activity = activity;
    }

    public static NewbieGuide with(Activity activity) {
        return new NewbieGuide(activity);
    }

    public NewbieGuide setLabel(String label) {
        this.label = label;
        return this;
    }

    public NewbieGuide setOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListener = listener;
        return this;
    }

    public NewbieGuide addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    /**
     * show() returns nothing in this stub, unlike the library, whose show() gives a Controller for
     * the shown guide.
     */
    public void show() {
        SharedPreferences shown = activity.getSharedPreferences("newbie_guide", Activity.MODE_PRIVATE);
        if (shown.getBoolean(label, false)) {
            return;
        }
        shown.edit().putBoolean(label, true).apply();
        final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        overlay = new FrameLayout(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
                canvas.drawColor(DIM);
                List<HighLight> highLights = pages.get(current).getHighLights();
                for (HighLight highLight : highLights) {
                    RectF rect = highLight.getRectF(this);
                    if (highLight.getShape() == HighLight.Shape.CIRCLE) {
                        canvas.drawCircle(rect.centerX(), rect.centerY(), Math.max(rect.width(), rect.height()) / 2, clear);
                    } else {
                        canvas.drawRect(rect, clear);
                    }
                }
                canvas.restoreToCount(layer);
                for (HighLight highLight : highLights) {
                    if (highLight.getOptions() != null && highLight.getOptions().getOnHighlightDrewListener() != null) {
                        highLight.getOptions().getOnHighlightDrewListener().onHighlightDrew(canvas, highLight.getRectF(this));
                    }
                }
            }
        };
        overlay.setWillNotDraw(false);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current + 1 < pages.size()) {
                    showPage(current + 1);
                } else {
                    if (pages.get(current).getExitAnimation() != null) {
                        overlay.startAnimation(pages.get(current).getExitAnimation());
                    }
                    // A view removed while it animates is drawn on until its animation ends.
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(0);
    }

    private void showPage(int index) {
        if (pageView != null) {
            if (pages.get(current).getExitAnimation() != null) {
                pageView.startAnimation(pages.get(current).getExitAnimation());
            }
            overlay.removeView(pageView);
        }
        current = index;
        GuidePage page = pages.get(index);
        pageView = LayoutInflater.from(activity).inflate(page.getLayoutRes(), overlay, false);
        overlay.addView(pageView);
        if (page.getEnterAnimation() != null) {
            pageView.startAnimation(page.getEnterAnimation());
        }
        overlay.invalidate();
        if (onPageChangedListener != null) {
            onPageChangedListener.onPageChanged(index);
        }
    }
}
