/*
 * Draws a white square outline, 24 dp on a side and 1 dp thick, inset by the stroke width.
 */
package com.ixberen.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.View;

public class ColorPickerPrefWidgetView extends View {
  float size, strokeWidth;
  Paint paint;

  public ColorPickerPrefWidgetView(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // Both sizes are rounded to the nearest whole pixel. For example, at density 2 the size is
    // floor(48.5) = 48 and the stroke is floor(2.5) = 2, so onDraw strokes a rectangle from 2 to
    // 46.
    size = FloatMath.floor((24 * metrics.density) + 0.5f);
    strokeWidth = FloatMath.floor(1 * metrics.density + 0.5f);

    paint = new Paint();
    paint.setColor(Color.WHITE);
    paint.setStyle(Style.STROKE);
    paint.setStrokeWidth(strokeWidth);
  }

  @Override
  protected void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawRect(strokeWidth, strokeWidth, size-strokeWidth, size-strokeWidth, paint);
  }
}
