package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Renders shadows using drawArc and drawRect.
 */
public class ShadowRenderer {

  private static final int DEFAULT_SHADOW_COLOR = Color.BLACK;

  // Path of the corner arc, used to clear its inner area
  private final Path arcPath = new Path();

  // Layer drawn which clears inner bounds.
  private final Paint clearPaint = new Paint();

  // Value paints for drawing shadow layers.
  private final Paint colorPaint = new Paint();
  private final Paint radialPaint;
  private final Paint linearPaint;

  // Current shadow layer colors.
  private int colorDark;
  private int colorMid;
  private int colorLight;

  // Shared array objects used for drawing radial and linear gradients
  private static final int[] radialColors = new int[4];
  /**
   * Shared by every instance; each draw call overwrites the colors just before building its
   * shader, and drawArc also rewrites stops 1 and 2.
   */
  private static final float[] radialStops = new float[] {0f, 0f, .5f, 1f};
  private static final int[] linearColors = new int[3];
  private static final float[] linearStops = new float[] {0f, .5f, 1f};

  /** Creates a shadow renderer with the default black color. */
  public ShadowRenderer() {
    this(DEFAULT_SHADOW_COLOR);
  }

  /** Creates a shadow renderer with the specified shadow color. */
  public ShadowRenderer(int shadowColor) {

    // Setup paint objects
    setColor(shadowColor);
    // Color 0 is fully transparent.
    clearPaint.setColor(0);
    radialPaint = new Paint(Paint.DITHER_FLAG);
    radialPaint.setStyle(Paint.Style.FILL);
    // Copies the dither flag and fill style already set on radialPaint.
    linearPaint = new Paint(radialPaint);
  }

  /**
   * Draws a corner of the shadow as an arc within the given bounds, transformed by the given
   * matrix.
   */
  public void drawArc(
      Canvas canvas, Matrix shadowRotation, RectF bounds, int shadowOffset, float startAngle, float sweepAngle) {

    // A negative sweep draws the arc without clearing its inner area
    boolean hitBound = sweepAngle < 0.0f;

    // Bound path, used to clear the inner area of the arc
    final Path boundsPath = arcPath;

    // Update radial colors for corner
    if (hitBound) {
      // Negative sweep: the gradient runs light to dark outward, bounds are not grown and nothing
      // is clipped.
      radialColors[0] = 0;
      radialColors[1] = colorLight;
      radialColors[2] = colorMid;
      radialColors[3] = colorDark;
    } else {

      // Recompute bounds path
      boundsPath.rewind();
      // Built from bounds before they are grown, so the wedge covers only the inner arc area. The
      // caller's bounds are then grown in place.
      boundsPath.moveTo(bounds.centerX(), bounds.centerY());
      boundsPath.arcTo(bounds, startAngle, sweepAngle);
      boundsPath.close();

      // Adjust bounds
      bounds.inset(-shadowOffset, -shadowOffset);

      // Update radial colors
      radialColors[0] = 0;
      radialColors[1] = colorDark;
      radialColors[2] = colorMid;
      radialColors[3] = colorLight;
    }

    // Calculate radius and skip if negative or empty
    float radius = bounds.width() / 2.0f;
    // Also guarantees a non-zero width for the height/width division below.
    if (radius <= 0.0f) {
      return;
    }

    // Update radial stops for corner
    float offset = 1.0f - (float) shadowOffset / radius;
    // Example: radius 20 and offset 5 give stops 0, 0.75, 0.875, 1, so the inner 75% of the radius
    // stays transparent.
    radialStops[1] = offset;
    radialStops[2] = offset + ((1.0f - offset) / 2.0f);

    // Setup radial paint and set shader
    radialPaint.setShader(
        new RadialGradient(
            bounds.centerX(),
            bounds.centerY(),
            radius,
            radialColors,
            radialStops,
            Shader.TileMode.CLAMP));

    canvas.save();
    canvas.concat(shadowRotation);
    // The gradient is circular with radius width/2; this stretches it vertically to the aspect
    // ratio of bounds.
    canvas.scale(1.0f, bounds.height() / bounds.width());

    // Draw the actual arc, clipping out its inner area unless the sweep is negative
    if (!hitBound) {
      canvas.clipPath(boundsPath, Region.Op.DIFFERENCE);
      canvas.drawPath(boundsPath, clearPaint);
    }
    // useCenter true draws a filled wedge.
    canvas.drawArc(bounds, startAngle, sweepAngle, true, radialPaint);
    canvas.restore();
  }

  /**
   * Extends the caller's bounds upward in place: top 10, bottom 50, offset 4 become top 6, bottom
   * 50. The gradient runs from light at the top to dark at the bottom.
   */
  public void drawRect(Canvas canvas, Matrix shadowRotation, RectF bounds, int shadowOffset) {

    // Adjust bounds
    bounds.bottom += shadowOffset;
    bounds.offset(0, -shadowOffset);

    // Update linear colors
    linearColors[0] = colorLight;
    linearColors[1] = colorMid;
    linearColors[2] = colorDark;

    // Setup linear paint and set shader
    linearPaint.setShader(
        new LinearGradient(
            bounds.left,
            bounds.top,
            bounds.left,
            bounds.bottom,
            linearColors,
            linearStops,
            Shader.TileMode.CLAMP));

    // Draw rect
    canvas.save();
    canvas.concat(shadowRotation);
    canvas.drawRect(bounds, linearPaint);
    canvas.restore();
  }

  /**
   * Returns the live paint, which setColor recolors.
   */
  public Paint getColorPaint() {
    return colorPaint;
  }

  /** Sets the color of shadow to draw. */
  public void setColor(int color) {
    // Input alpha is replaced by 0x44, 0x14 and 0x00 out of 0xFF.
    colorDark = ColorUtils.setAlphaComponent(color, 0x44);
    colorMid = ColorUtils.setAlphaComponent(color, 0x14);
    colorLight = ColorUtils.setAlphaComponent(color, 0x00);
    colorPaint.setColor(colorDark);
  }
}
