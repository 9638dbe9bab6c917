/*
 * Shows a remote screen and turns touch gestures into encoded mouse input. submitEncodedFrame
 * decodes each frame and paints it into a persistent full-size bitmap, and onDraw scales that
 * bitmap to fit and centres it; screenLock guards the bitmap for both. onTouchEvent keeps gesture
 * flags from ACTION_DOWN through UP or CANCEL. One-finger drags become throttled relative moves. A
 * long press held within the slop starts a held left-button drag. A two-finger tap right-clicks,
 * and a two-finger vertical drag sends wheel steps. Every encoded message goes out through
 * onInput.
 */
package com.seldatro.desk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.min

class RemoteScreenView(context: Context) : View(context) {
    /**
     * Receives every encoded input message; the default drops them.
     */
    var onInput: (ByteArray) -> Unit = {}

    private var screen: Bitmap? = null
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * onDraw reads screen while submitEncodedFrame may replace and recycle it, so both work inside
     * this lock.
     */
    private val screenLock = Any()
    private val destination = RectF()

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    private val pointerSensitivity = 1.4f
    private val moveIntervalMs = 20L
    private val wheelIntervalMs = 40L

    private var dragging = false
    private var twoFingerGesture = false
    private var wheelMoved = false
    private var moved = false
    private var downX = 0f
    private var downY = 0f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var previousTwoFingerY = 0f
    private var lastMoveSentAt = 0L
    private var lastWheelSentAt = 0L
    private var pendingMoveX = 0f
    private var pendingMoveY = 0f
    /**
     * Runs after the long-press timeout unless the finger left the slop or a second finger landed.
     * It presses the left button (false selects left, as in click) and leaves it held until
     * ACTION_UP or ACTION_CANCEL releases it.
     */
    private val longPressRunnable = Runnable {
        if (moved || twoFingerGesture) {
            return@Runnable
        }
        dragging = true
        onInput(ProtocolCodec.mouseButton(false, true))
        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawColor(Color.rgb(3, 15, 23))
        synchronized(screenLock) {
            val bitmap = screen ?: return
            // Fit-inside scaling: a 1920x1080 frame in a 1080x1920 view gives scale 0.5625, so it
            // is drawn at 1080x607.5 with top 656.25.
            val scale = min(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
            val drawWidth = bitmap.width * scale
            val drawHeight = bitmap.height * scale
            val left = (width - drawWidth) / 2f
            val top = (height - drawHeight) / 2f
            destination.set(left, top, left + drawWidth, top + drawHeight)
            canvas.drawBitmap(bitmap, null, destination, framePaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                // Forcing sends any delta still pending from the previous gesture, even 0,0, and
                // restarts the move throttle window.
                queueRelativeMove(0f, 0f, force = true)
                downX = event.x
                downY = event.y
                lastTouchX = event.x
                lastTouchY = event.y
                moved = false
                dragging = false
                twoFingerGesture = false
                wheelMoved = false
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout().toLong())
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger makes this a two-finger gesture until UP or CANCEL, so a
                // long-press drag can no longer start.
                removeCallbacks(longPressRunnable)
                twoFingerGesture = true
                if (event.pointerCount >= 2) {
                    previousTwoFingerY = averageY(event)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // Two-finger vertical drag scrolls the wheel in fixed steps
                if (event.pointerCount >= 2) {
                    removeCallbacks(longPressRunnable)
                    val y = averageY(event)
                    val delta = previousTwoFingerY - y
                    val now = SystemClock.uptimeMillis()
                    // previousTwoFingerY only advances when a step is sent, so small moves add up.
                    // Fingers rising 15 px give delta 15, which sends -120, and steps come at most
                    // every 40 ms.
                    if (abs(delta) >= 12f && now - lastWheelSentAt >= wheelIntervalMs) {
                        val wheel = if (delta > 0) -120 else 120
                        onInput(ProtocolCodec.wheel(wheel))
                        previousTwoFingerY = y
                        wheelMoved = true
                        lastWheelSentAt = now
                    }
                    return true
                }

                // Once a second finger has touched down, the finger left behind no longer moves
                // the pointer.
                if (!twoFingerGesture) {
                    val dx = event.x - lastTouchX
                    val dy = event.y - lastTouchY
                    val dist = hypot(event.x - downX, event.y - downY)
                    // Slop is measured from the down point, not from the last event. Once a drag
                    // has started, moving no longer matters, because the long press has already
                    // fired.
                    if (!moved && dist > touchSlop) {
                        moved = true
                        if (!dragging) {
                            removeCallbacks(longPressRunnable)
                        }
                    }
                    if (dx != 0f || dy != 0f) {
                        // A 10 px finger move becomes 14 units at sensitivity 1.4.
                        queueRelativeMove(dx * pointerSensitivity, dy * pointerSensitivity)
                    }
                    lastTouchX = event.x
                    lastTouchY = event.y
                }
            }
            MotionEvent.ACTION_UP -> {
                removeCallbacks(longPressRunnable)
                // Sends the last throttled delta before any button event, so the click or release
                // lands where the pointer stopped.
                flushRelativeMove()
                // A held drag is released. A two-finger tap with no wheel step right-clicks. A
                // one-finger tap inside the slop left-clicks. Moved or scrolled gestures send no
                // click.
                if (dragging) {
                    onInput(ProtocolCodec.mouseButton(false, false))
                } else if (twoFingerGesture && !wheelMoved) {
                    click(true)
                } else if (!moved && !twoFingerGesture) {
                    click(false)
                }
                dragging = false
                twoFingerGesture = false
                performClick()
                parent?.requestDisallowInterceptTouchEvent(false)
            }
            // A cancelled gesture releases a held button but never turns into a click.
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPressRunnable)
                flushRelativeMove()
                if (dragging) {
                    onInput(ProtocolCodec.mouseButton(false, false))
                }
                dragging = false
                twoFingerGesture = false
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    fun submitEncodedFrame(data: ByteArray) {
        // Decoding runs outside the lock, so onDraw is blocked only for the copy.
        val frame = FrameDecoder.decode(data)
        synchronized(screenLock) {
            var current = screen
            // A new bitmap is made on first use, on a size change or on a keyframe. Otherwise the
            // frame strip is drawn at row frame.y over the old image, and the other rows stay as
            // they were.
            if (current == null || current.width != frame.fullWidth || current.height != frame.fullHeight || frame.keyframe) {
                // Recycling happens under the lock, so onDraw never draws a recycled bitmap.
                current?.recycle()
                current = Bitmap.createBitmap(frame.fullWidth, frame.fullHeight, Bitmap.Config.ARGB_8888)
                screen = current
            }
            val canvas = Canvas(current)
            canvas.drawBitmap(frame.bitmap, 0f, frame.y.toFloat(), framePaint)
            frame.bitmap.recycle()
        }
        postInvalidateOnAnimation()
    }

    // Sends a button press followed by its release
    private fun click(right: Boolean) {
        onInput(ProtocolCodec.mouseButton(right, true))
        onInput(ProtocolCodec.mouseButton(right, false))
    }

    fun rightClick() {
        click(true)
    }

    private fun averageY(event: MotionEvent): Float {
        var sum = 0f
        for (i in 0 until event.pointerCount) {
            sum += event.getY(i)
        }
        return sum / event.pointerCount
    }

    /**
     * Deltas add up until force is set or 20 ms have passed since the last send. With events every
     * 8 ms, the one at 16 ms is held and the one at 24 ms sends both.
     */
    private fun queueRelativeMove(dx: Float, dy: Float, force: Boolean = false) {
        pendingMoveX += dx
        pendingMoveY += dy
        val now = SystemClock.uptimeMillis()
        if (!force && now - lastMoveSentAt < moveIntervalMs) {
            return
        }
        onInput(ProtocolCodec.mouseMoveRelative(pendingMoveX, pendingMoveY))
        pendingMoveX = 0f
        pendingMoveY = 0f
        lastMoveSentAt = now
    }

    private fun flushRelativeMove() {
        // Sends only when a remainder is left, so this adds no empty move.
        if (pendingMoveX != 0f || pendingMoveY != 0f) {
            queueRelativeMove(0f, 0f, force = true)
        }
    }
}
