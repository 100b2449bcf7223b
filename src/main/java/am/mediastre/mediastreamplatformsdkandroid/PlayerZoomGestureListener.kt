/*
 * Lets the user pinch-zoom a view between 1x and 8x and pan it while zoomed, showing the current
 * zoom in an optional label that fades out after the pinch ends. One object serves as both scale
 * listener and gesture listener. Callers must pass touches to onTouchEvent for panning, and to a
 * ScaleGestureDetector built with this listener for zooming, since none is created here.
 * scaleFactor is shared state: onScale changes it, onScroll and limitTranslation read it, and
 * resetZoom returns it to 1x.
 */
package am.mediastre.mediastreamplatformsdkandroid

import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.TextView
import kotlin.math.max
import kotlin.math.min

class PlayerZoomGestureListener(
  private val targetView: View,
  private val zoomTextView: TextView? = null
) : ScaleGestureDetector.SimpleOnScaleGestureListener(), GestureDetector.OnGestureListener {

  private val gestureDetector = GestureDetector(targetView.context, this)

  private var scaleFactor = 1.0f
  private val minScale = 1.0f
  private val maxScale = 8.0f

  private var lastTouchX = 0f
  private var lastTouchY = 0f

  private val handler = Handler(Looper.getMainLooper())
  private var fadeRunnable: Runnable? = null
  var isScaling = false
    private set
  override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
    isScaling = true
    zoomTextView?.visibility = View.VISIBLE
    return true
  }
  override fun onScale(detector: ScaleGestureDetector): Boolean {
    scaleFactor *= detector.scaleFactor
    // Clamps the accumulated product; for example 6x times a 1.5 pinch step gives 9, which is
    // stored as 8.
    scaleFactor = max(minScale, min(scaleFactor, maxScale))

    targetView.scaleX = scaleFactor
    targetView.scaleY = scaleFactor
    zoomTextView?.let { tv ->
      tv.text = String.format("%.1fx", scaleFactor)
      tv.visibility = View.VISIBLE
      tv.alpha = 1f
    }

    return true
  }

  override fun onScaleEnd(detector: ScaleGestureDetector) {
    isScaling = false
    // A pending fade is cancelled first, so a quick second pinch does not hide the label while it
    // is showing.
    fadeRunnable?.let { handler.removeCallbacks(it) }
    fadeRunnable = Runnable {
      zoomTextView?.animate()
        ?.alpha(0f)
        ?.setDuration(300)
        ?.withEndAction {
          zoomTextView?.visibility = View.GONE
          // Restores full opacity, because onScaleBegin makes the label visible without resetting
          // alpha.
          zoomTextView?.alpha = 1f
        }
    }
    handler.postDelayed(fadeRunnable!!, 800)
  }

  override fun onDown(e: MotionEvent): Boolean {
    lastTouchX = e.x
    lastTouchY = e.y
    return true
  }

  override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
    // Panning applies only while zoomed in; at 1x the view stays where it is.
    if (scaleFactor > 1f) {
      targetView.translationX -= distanceX
      targetView.translationY -= distanceY
      limitTranslation()
    }
    return true
  }

  // Keeps the zoomed view from being panned past its own edges
  private fun limitTranslation() {
    // The limit is half the extra size the scale adds: a 1000 px wide view at 2x may shift up to
    // 500 px either way.
    val maxTx = (targetView.width * scaleFactor - targetView.width) / 2
    val maxTy = (targetView.height * scaleFactor - targetView.height) / 2
    targetView.translationX = targetView.translationX.coerceIn(-maxTx, maxTx)
    targetView.translationY = targetView.translationY.coerceIn(-maxTy, maxTy)
  }

  fun onTouchEvent(event: MotionEvent): Boolean {
    // The detector's result is ignored, and true is returned for every event.
    gestureDetector.onTouchEvent(event)
    return true
  }
  fun resetZoom() {
    scaleFactor = 1f
    targetView.scaleX = 1f
    targetView.scaleY = 1f
    targetView.translationX = 0f
    targetView.translationY = 0f
    zoomTextView?.visibility = View.GONE
  }
  override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float) = false
  override fun onLongPress(e: MotionEvent) {}
  override fun onShowPress(e: MotionEvent) {}
  override fun onSingleTapUp(e: MotionEvent) = false
}
