/*
 * Displays an image through a matrix that the user can pinch to zoom and drag to pan, and reports
 * near-stationary taps as clicks. Every touch goes first to a ScaleGestureDetector, whose listener
 * multiplies the cumulative zoom saveScale and scales the matrix; a switch then pans the image
 * while in DRAG mode. Both paths, and onMeasure, end in fixTrans, which shifts the matrix so the
 * scaled image leaves no gap at an edge it overflows and never crosses an edge it fits inside.
 * onMeasure fits and centres the image at zoom 1 and records that fitted size in origWidth and
 * origHeight, which all later bounds use. Each scale step also toggles paging on viewPager, so
 * viewPager must be assigned before the first pinch.
 */
package com.seltavik.ld.lang.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("ClickableViewAccessibility")
public class TouchImageView extends ImageView {

  // Attributes
  Context context;

  // We can be in one of these 3 states
  final int NONE = 0, DRAG = 1, ZOOM = 2;
  /**
   * ZOOM is set only by the scale listener, and ACTION_MOVE pans only in DRAG, so a pinch does not
   * also drag the image.
   */
  int mode = NONE;

  // Remember some things for zooming
  PointF last = new PointF();
  PointF start = new PointF();
  float minScale = 1f, maxScale = 3f;
  /**
   * Reusable 9-entry buffer that fixTrans fills from the matrix to read the current translation.
   */
  float[] matrixValues;
  int viewWidth, viewHeight;
  int prevHeight, prevWidth;
  /**
   * Pixels each axis may move between down and up for the gesture to still count as a click.
   */
  final int touchSlop = 3;
  ScaleGestureDetector scaleDetector;
  Matrix matrix;
  /**
   * Cumulative zoom relative to the fitted image; 1 means fitted, and onScale clamps it to
   * minScale..maxScale.
   */
  float saveScale = 1f;
  /**
   * On-screen image size at saveScale 1, set in onMeasure; multiplied by saveScale it gives the
   * current content size used for every bounds check.
   */
  protected float origWidth, origHeight;

  public CustomViewPager viewPager;



  public TouchImageView(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.init(context);
  }

  private void init(Context context) {

    super.setClickable(true);
    this.context = context;
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    matrix = new Matrix();
    matrixValues = new float[9];
    setImageMatrix(matrix);
    setScaleType(ScaleType.MATRIX);

    this.setOnTouchListener(new OnTouchListener() {

      public boolean onTouch(View v, MotionEvent event) {

        // The detector sees the event first, so onScaleBegin can switch mode to ZOOM before the
        // switch below decides whether to pan.
        scaleDetector.onTouchEvent(event);
        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            last.set(curr);
            start.set(last);
            mode = DRAG;
            break;

          case MotionEvent.ACTION_MOVE:

            if (mode == DRAG) {


              float deltaX = curr.x - last.x;
              float deltaY = curr.y - last.y;
              // On an axis where the scaled image fits inside the view the delta becomes 0, so
              // only overflowing axes pan.
              float fixTransX = getDragDelta(deltaX, viewWidth, origWidth * saveScale);
              float fixTransY = getDragDelta(deltaY, viewHeight, origHeight * saveScale);
              matrix.postTranslate(fixTransX, fixTransY);
              fixTrans();
              last.set(curr.x, curr.y);
            }

            break;

          case MotionEvent.ACTION_UP:

            mode = NONE;
            // Start is kept from ACTION_DOWN, so a tap is judged by total displacement: under 3 px
            // on both axes triggers performClick.
            int xDiff = (int) Math.abs(curr.x - start.x);
            int yDiff = (int) Math.abs(curr.y - start.y);
            if (xDiff < touchSlop && yDiff < touchSlop)
              performClick();
            break;

          case MotionEvent.ACTION_POINTER_UP:
            mode = NONE;

            break;
        }

        setImageMatrix(matrix);
        invalidate();

        return true;
      }
    });
  }

  public void setMaxZoom(float x) {
    maxScale = x;
  }

  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
      mode = ZOOM;
      return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

      float mScaleFactor = detector.getScaleFactor();
      float origScale = saveScale;
      saveScale *= mScaleFactor;

      // Example: saveScale 2.8 and factor 1.2 give 3.36, so saveScale becomes 3 and the factor is
      // recomputed as 3 / 2.8 ≈ 1.071, landing the matrix exactly on the limit.
      if (saveScale > maxScale) {
        saveScale = maxScale;
        mScaleFactor = maxScale / origScale;
      } else if (saveScale < minScale) {
        saveScale = minScale;
        mScaleFactor = minScale / origScale;
      }

      // While the scaled image is no larger than the view on either axis it zooms about the view
      // centre; once it overflows both, it zooms about the pinch focus.
      if (origWidth * saveScale <= viewWidth || origHeight * saveScale <= viewHeight)
        matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
      else
        matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());


      // Clamping sets saveScale to exactly minScale, so this equality holds whenever the image is
      // back at fitted size and the pager may take swipes; any zoom hands drags to the image
      // instead.
      if(saveScale == 1f) {
        viewPager.setPagingEnabled(true);
      } else {
        viewPager.setPagingEnabled(false);
      }
      System.out.println("Save scale "+saveScale);
      fixTrans();
      return true;
    }
  }

  void fixTrans() {
    // Reads the current translation and applies the correction getFixTrans computes for each axis,
    // skipping the call when neither axis is off.
    matrix.getValues(matrixValues);
    float transX = matrixValues[Matrix.MTRANS_X];
    float transY = matrixValues[Matrix.MTRANS_Y];

    float fixTransX = getFixTrans(transX, viewWidth, origWidth * saveScale);
    float fixTransY = getFixTrans(transY, viewHeight, origHeight * saveScale);

    if (fixTransX != 0 || fixTransY != 0)
      matrix.postTranslate(fixTransX, fixTransY);
  }


  // Returns the translation needed to keep the content within the view bounds
  float getFixTrans(float trans, float viewSize, float contentSize) {
    float minTrans, maxTrans;

    // Allowed range: content that fits may sit from 0 to the spare space; content that overflows
    // must cover the view, so it ranges from viewSize - contentSize to 0. Example: view 1000,
    // content 1500 gives -500..0, and trans -600 returns 100, moving it back to -500.
    if (contentSize <= viewSize) {
      minTrans = 0;
      maxTrans = viewSize - contentSize;


    } else {
      minTrans = viewSize - contentSize;
      maxTrans = 0;
    }

    if (trans < minTrans) {
      return -trans + minTrans;
    }
    System.out.println("In if");
    if (trans > maxTrans) {
      return -trans + maxTrans;
    }
    System.out.println("In else");
    return 0;
  }

  // Dragging along an axis is only allowed when the content is larger than the view
  float getDragDelta(float delta, float viewSize, float contentSize) {
    if(contentSize <= viewSize){
      return 0;
    }
    return delta;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    //
    // Rescales image when the view size changes
    //
    if (prevHeight == viewWidth && prevHeight == viewHeight || viewWidth == 0 || viewHeight == 0)
      return;
    prevHeight = viewHeight;
    prevWidth = viewWidth;

    // Set matrix's scale to fit or center the image
    if (saveScale == 1) {
      // Fit image according to the screen.
      Drawable aDrawable = getDrawable();
      // Without a drawable of known intrinsic size there is nothing to fit, and fixTrans is
      // skipped as well.
      if (aDrawable == null || aDrawable.getIntrinsicWidth() == 0 || aDrawable.getIntrinsicHeight() == 0)
        return;

      int bmWidth = aDrawable.getIntrinsicWidth();
      int bmHeight = aDrawable.getIntrinsicHeight();

      Log.d("bmSize", "bmWidth: " + bmWidth + " bmHeight : " + bmHeight);

      float scale, redundantYSpace, redundantXSpace;

      /** Scale according to the smaller size */
      scale = Math.min((float) viewWidth / (float) bmWidth, (float) viewHeight / (float) bmHeight);

      // Example: a 540x540 drawable in a 1080x1920 view gives scale min(2, 3.56) = 2, leaving 840
      // px vertically, so the image is shifted down 420 px and origWidth and origHeight both
      // become 1080.
      matrix.setScale(scale, scale);

      // Center the image by translating the matrix with half of the
      // leftover/redundant space
      redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
      redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
      float translateFactorY = redundantYSpace / 2;
      float translateFactorX = redundantXSpace / 2;

      matrix.postTranslate(translateFactorX, translateFactorY);
      // These equal scale times intrinsic size, derived back from the centring offsets.
      origWidth = viewWidth - translateFactorX * 2;
      origHeight = viewHeight - translateFactorY * 2;
      setImageMatrix(matrix);
    }
    // Also runs when the image is zoomed and was not refitted, so a size change never leaves it
    // out of bounds.
    fixTrans();
  }


}
