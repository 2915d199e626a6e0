/*
 * An image view whose image shows only where its background, the avatar mask, is opaque.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaskedImageView extends ImageView {

    private final Paint maskPaint = new Paint();

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable mask = getBackground();
        if (mask == null) {
            super.onDraw(canvas);
            return;
        }
        int layer = canvas.saveLayer(null, null);
        super.onDraw(canvas);
        // The mask is drawn in a second layer that keeps, on restore, only the image under it.
        canvas.saveLayer(null, maskPaint);
        mask.draw(canvas);
        canvas.restoreToCount(layer);
    }
}
