/*
 * Builds a StateListAnimator from one elevation and two translationZ values and installs it on r.
 * Each state set held in d_2 maps to an animator, most of them made by createElevationAnimator.
 * shadowStateAnimator remembers the animator installed last, so that l can tell whether r still
 * carries it. f sets uniform padding based on r's size dimension.
 */
package app.fab;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the {@link FloatingActionButton} shadow through its elevation and translationZ
 * properties, animated by a {@link android.animation.StateListAnimator}.
 */
public final class ElevationShadowImpl extends d_2 {

    /**
     * Starts as null. l rebuilds only while r's current animator is this same object, which at
     * first means only when r has none.
     */
    public StateListAnimator shadowStateAnimator;

    public ElevationShadowImpl(
            FloatingActionButton view, d6.b_2 shadowViewDelegate) {
        super(view, shadowViewDelegate);
    }

    @Override
    public float e() {
        // Reports the elevation currently set on r, which the animators installed by l change.
        return r.getElevation();
    }

    @Override
    public void i() {}

    @Override
    public void j() {
        t();
        throw null;
    }

    @Override
    public void k(int[] stateSet) {}

    @Override
    public void l(
            float elevation,
            float hoveredFocusedTranslationZ,
            float pressedTranslationZ) {
        if (r.getStateListAnimator() == shadowStateAnimator) {
            StateListAnimator stateListAnimator = new StateListAnimator();

            // Animate elevation and translationZ to our values
            stateListAnimator.addState(d_2.D,
                    createElevationAnimator(elevation, pressedTranslationZ));

            stateListAnimator.addState(d_2.E,
                    createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(d_2.F,
                    createElevationAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(d_2.G,
                    createElevationAnimator(elevation, hoveredFocusedTranslationZ));

            // Keep the elevation and animate translationZ back to 0
            AnimatorSet set = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            animators.add(
                    ObjectAnimator.ofFloat(r, "elevation", elevation).setDuration(0));
            // Only on API 24 and below, this adds a 100 ms step, so the sequence takes 200 ms
            // there and 100 ms on newer versions.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                // First hold the current translationZ for the animation's duration
                animators.add(
                        ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, r.getTranslationZ())
                                .setDuration(100));
            }
            animators.add(ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, 0).setDuration(100));
            // playSequentially runs the steps in list order: first the 0 ms elevation jump, then
            // the translationZ steps.
            set.playSequentially(animators.toArray(new Animator[0]));
            set.setInterpolator(d_2.y_2);
            stateListAnimator.addState(d_2.H, set);

            // Animate everything to 0
            stateListAnimator.addState(d_2.I,
                    createElevationAnimator(0, 0));

            // Stored before installing, so the identity check in l matches on the next call and
            // this animator is replaced with new values.
            shadowStateAnimator = stateListAnimator;
            r.setStateListAnimator(stateListAnimator);
        }

        if (q()) {
            t();
            throw null;
        }
    }

    @Override
    public boolean q() {
        // True when this$0.s is set, or when b is set and r's size dimension is below zero, which
        // is the same size test f uses.
        return ((FloatingActionButton.b_2) s).this$0.s
                || (b && r.getSizeDimension() < 0);
    }

    @Override
    public void p() {}

    @Override
    public void f(Rect padding) {
        FloatingActionButton.b_2 shadowConfig =
                (FloatingActionButton.b_2) s;
        if (shadowConfig.this$0.s) {
            // When this$0.s is set, the superclass supplies the padding instead of the size check
            // below.
            super.f(padding);
        } else {
            // Pad by half the size shortfall when the view is smaller than required
            int touchTargetPadding = 0;
            if (b && r.getSizeDimension() < 0) {
                // Example: with b true and getSizeDimension() at -6, each side gets 3. Integer
                // division truncates, so -5 gives 2.
                touchTargetPadding = (0 - r.getSizeDimension()) / 2;
            }
            padding.set(touchTargetPadding, touchTargetPadding, touchTargetPadding, touchTargetPadding);
        }
    }

    @Override
    public void s() {}

    /**
     * Creates an Animator to animate the elevation and translationZ properties to the specified
     * values.
     */
    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        // The elevation jumps in 0 ms while translationZ animates over 100 ms at the same time.
        // setInterpolator on the set applies y_2 to both animators.
        set.play(ObjectAnimator.ofFloat(r,"elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, translationZ)
                        .setDuration(100));
        set.setInterpolator(d_2.y_2);
        return set;
    }
}
