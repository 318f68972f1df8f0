/*
 * Drives a pin ImageView through two looping translationY animations and swaps its drawable, with
 * a spinner in a separate loading circle. The flags below are shared state: beginAnimation,
 * endAnimation, finishAnimation, reset and stop set several of them together, then call
 * handleState, runAnimation or startPinAnimation. Those methods read the flags to decide whether
 * to act. handleState routes by state code, and only state 1 can start runAnimation. Only one
 * ValueAnimator is held, and each new animation cancels the previous one.
 */
package app.common

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import kz.valtavan.aparupassenger.R

class PinAnimator(
    private val context: Context,
    val pinImage: ImageView,
    val pointImage: ImageView,
    private val loadingCircle: ImageView,
    private val view: View
) {
    /**
     * The one live animator. runAnimation and startPinAnimation cancel it before replacing it, so
     * two loops never write translationY at once.
     */
    private var animator: ValueAnimator? = null
    private var loader: IndeterminateSpinner? = null
    /**
     * pointValue is the fixed offset for runAnimation. topValue and bottomValue bound the swing in
     * startPinAnimation, for example -20 to 0 by default.
     */
    private var pointValue = 12f
    private var bottomValue = 0f
    private var topValue = -20f

    /**
     * Lets startPinAnimation act once per cycle. runAnimation sets it true and startPinAnimation
     * clears it.
     */
    private var isFirstAnimStart = true

    private var pending = false
    private var shouldRetry = true
    private var loadingActive = false
    private var animationEnabled = true
    /**
     * handleState increments this and runs only when the result exceeds 1. From 1, the first call
     * reaches 2 and runs, then the counter resets to 0. The next call reaches 1 and skips, and the
     * third runs again.
     */
    private var initPinLeave = 1
    /**
     * startPinAnimation animates when this counter is 1 or above 2, so the second attempt is
     * skipped.
     */
    private var attemptStart = 0
    /**
     * runAnimation does nothing unless this is true and clears it afterwards. Clearing it during
     * the 50 ms delay cancels a queued run.
     */
    private var pinAnim = false

    private fun fadeIn(view: View) {
        YoYo.with(Techniques.FadeIn).duration(400).onStart { view.visibility = VISIBLE }.playOn(view)
    }

    private fun fadeOut(view: View) {
        YoYo.with(Techniques.FadeOut).duration(400).onStart { view.visibility = GONE }.playOn(view)
    }

    fun setPointValues(pointValue: Float, bottomValue: Float, topValue: Float) {
        this.pointValue = pointValue
        this.bottomValue = bottomValue
        this.topValue = topValue
    }

    fun startLoading() {
        // Each call builds a new spinner and replaces the circle's drawable. Any earlier spinner
        // is not stopped here.
        loader = IndeterminateSpinner(view, 6f, Color.WHITE)
        loader?.start()
        loadingCircle.setImageDrawable(loader)
    }

    fun isPending(): Boolean = pending

    fun setPending(pending: Boolean) {
        this.pending = pending
    }

    fun isRetrying(): Boolean = shouldRetry

    fun setRetrying(retrying: Boolean) {
        shouldRetry = retrying
    }

    fun isLoading(): Boolean = loadingActive

    fun setLoading(loading: Boolean) {
        loadingActive = loading
    }

    fun isEnabled(): Boolean = animationEnabled

    fun setEnabled(enabled: Boolean) {
        animationEnabled = enabled
    }

    fun setInitLeave(initLeave: Int) {
        this.initPinLeave = initLeave
    }

    fun setAttempt(attemptStart: Int) {
        this.attemptStart = attemptStart
    }

    fun setAnim(anim: Boolean) {
        this.pinAnim = anim
    }

    /**
     * With state 1 and animationEnabled set just above, handleState advances the leave counter and
     * may queue runAnimation.
     */
    fun beginAnimation(initLeave: Int) {
        loadingActive = false
        pending = true
        animationEnabled = true
        pinAnim = true
        handleState(true, initLeave)
    }

    /**
     * Sets loadingActive and zeroes attemptStart so the startPinAnimation call meets its condition
     * and counts attempt 1, which animates.
     */
    fun endAnimation(initLeave: Int) {
        pinAnim = false
        animationEnabled = false
        attemptStart = 0
        initPinLeave = 1
        pending = false
        loadingActive = true
        startPinAnimation(true, initLeave)
    }

    fun handleState(isVisible: Boolean, state: Int) {
        when (state) {
            1, 3 -> {
                context?.let {
                    if (isVisible && state != 3) {
                        // Either flag allows the run. After a run, shouldRetry stays false until
                        // reset externally.
                        if (animationEnabled || shouldRetry) {
                            initPinLeave++
                            if (initPinLeave > 1) {
                                runAnimation()
                                setRetrying(false)
                                setInitLeave(0)
                            }
                        }
                    } else {
                        // Reached for state 3 or when not visible: restores the plain pin drawable
                        // and hides the circle.
                        pinImage.setImageDrawable(context.resources.getDrawable(R.drawable.location_a_vect))
                        fadeOut(loadingCircle)
                    }
                }
            }
            2, 4 -> {
                // States 2 and 4 revert only while the circle is showing.
                if (loadingCircle.visibility == VISIBLE) {
                    pinImage.setImageDrawable(context.resources.getDrawable(R.drawable.location_a_vect))
                    fadeOut(loadingCircle)
                }
            }
        }
    }

    fun runAnimation() {
        // pinAnim is checked when the post runs, not when it is queued.
        Handler().postDelayed({
            if (pinAnim) {
                this.animator?.cancel()
                // Both ends equal pointValue, so the pin holds at that offset (12 by default). The
                // repeat settings cause no motion.
                val animator = ValueAnimator.ofFloat(pointValue, pointValue)
                this.animator = configureAnimator(pinImage, DecelerateInterpolator(), animator, ValueAnimator.REVERSE, ValueAnimator.INFINITE, 600)
                this.animator?.start()
                context?.let {
                    pinImage.setImageDrawable(it.resources.getDrawable(R.drawable.location_full_vect))
                }
                pointImage.visibility = GONE
                fadeIn(loadingCircle)
                isFirstAnimStart = true
                pinAnim = false
            }
        }, 50)
    }

    fun startPinAnimation(isVisible: Boolean, state: Int) {
        context?.let {
            handleState(isVisible, state)
            // Requires the first-start flag, a state other than 2 or 3, and either loading or
            // pending.
            if (isFirstAnimStart && state != 2 && state != 3 && (loadingActive || pending)) {
                fadeOut(loadingCircle)
                attemptStart++
                if (attemptStart == 1 || attemptStart > 2) {
                    pinImage.setImageDrawable(it.resources.getDrawable(R.drawable.location_a_vect))
                    animator?.cancel()
                    // Swings from topValue to bottomValue over 500 ms, then reverses, repeating
                    // until cancelled.
                    val valueAnimator: ValueAnimator = ValueAnimator.ofFloat(topValue, bottomValue)
                    animator = configureAnimator(pinImage, LinearInterpolator(), valueAnimator, ValueAnimator.REVERSE, ValueAnimator.INFINITE, 500)
                    animator!!.start()
                    pointImage.visibility = VISIBLE
                }
                isFirstAnimStart = false
            }
        }
    }

    private fun configureAnimator(
        view: View,
        interpolator: TimeInterpolator,
        valueAnimator: ValueAnimator,
        repeatMode: Int,
        repeatCount: Int,
        duration: Int
    ): ValueAnimator {
        // Every update writes the animated value to translationY. With REVERSE and
        // INFINITE from the callers, the motion swings back and forth until the animator is
        // cancelled.
        valueAnimator.addUpdateListener {
            view.translationY = valueAnimator.animatedValue as Float
        }
        valueAnimator.interpolator = interpolator
        valueAnimator.repeatMode = repeatMode
        valueAnimator.repeatCount = repeatCount
        valueAnimator.duration = duration.toLong()
        return valueAnimator
    }

    fun finishAnimation() {
        // Acts only while pending and clears pending, so a second call does nothing. runAnimation
        // fires at 50 ms. The 200 ms handleState(false, 1) then restores the plain drawable and
        // fades the circle out.
        if (pending) {
            animationEnabled = true
            loadingActive = false
            pinAnim = true
            initPinLeave = 1
            attemptStart = 0
            pending = false
            runAnimation()
            Handler().postDelayed({ handleState(false, 1) }, 200)
        }
    }

    fun reset() {
        initPinLeave = 1
        attemptStart = 0
        pending = true
        animationEnabled = false
    }

    /**
     * Unlike reset, this also clears pinAnim, so an already-posted runAnimation skips its work.
     */
    fun stop() {
        initPinLeave = 1
        pending = true
        animationEnabled = false
        attemptStart = 0
        pinAnim = false
    }

    companion object
}
