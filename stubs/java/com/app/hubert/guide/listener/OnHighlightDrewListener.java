// Stand-in for the NewbieGuide library (com.app.hubert.guide), which is not served for the support
// library: told after a highlight is cut out of the dimmed screen, with its bounds on the overlay.
package com.app.hubert.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
