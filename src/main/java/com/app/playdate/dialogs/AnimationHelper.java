/*
 * Maps an AnimationType to platform animations for four targets: activity transitions via
 * overridePendingTransition, fragment transactions via setCustomAnimations, dialog windows via a
 * style resource, and single views via property animators. The transition methods handle only the
 * two slide types and fade, and leave any other type without an override. The view method handles
 * fade, shake, rotate, bounce and the two scale types. Every method is static and keeps no state.
 * The activity methods belong right after starting or finishing an activity, and the fragment
 * method before the transaction is committed.
 */
package com.app.playdate.dialogs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.app.playdate.R;

/*
This is the common class for the Fragment and Activity transition as well as dialog animations.
*/
public class AnimationHelper {

    /**
     * Not every value is honoured by every method. An unmatched value falls through each switch as
     * a no-op, or to the default dialog style.
     */
    public enum AnimationType {
        SLIDE_HORIZONTAL, FADE, SLIDE_VERTICAL, SHAKE, ROTATE, BOUNCE, SCALE_IN, SCALE_OUT, NONE
    }


    /**
     * Animate activity enter transition
     *
     * @param context Context
     * @param animation Animation Type
     */
    public static void animateActivityEnter(Activity context, AnimationType animation) {
        // The entering screen slides or fades in while the outgoing one plays the translate
        // animation. Any other type leaves the system default transition.
        switch (animation) {
            case SLIDE_HORIZONTAL:
                context.overridePendingTransition(R.anim.slide_right_to_left, R.anim.translate);
                break;
            case FADE:
                context.overridePendingTransition(R.anim.fade_in, R.anim.translate);
                break;
            case SLIDE_VERTICAL:
                context.overridePendingTransition(R.anim.slide_bottom_to_top, R.anim.translate);
                break;
        }
    }

    /**
     * Animate activity exit transition
     *
     * @param context Context
     * @param animation Animation Type
     */
    public static void animateActivityExit(Activity context, AnimationType animation) {
        // Mirror of the enter mapping: the leaving screen slides or fades out while the revealed
        // one plays the translate animation.
        switch (animation) {
            case SLIDE_HORIZONTAL:
                context.overridePendingTransition(R.anim.translate, R.anim.slide_left_to_right);
                break;
            case FADE:
                context.overridePendingTransition(R.anim.translate, R.anim.fade_out);
                break;
            case SLIDE_VERTICAL:
                context.overridePendingTransition(R.anim.translate, R.anim.slide_top_to_bottom);
                break;
        }
    }

    /**
     * Animate fragment
     *
     * @param fragmentTransaction {@link FragmentTransaction} object
     * @param animation Animation Type
     */
    public static void animateFragment(FragmentTransaction fragmentTransaction, AnimationType animation) {
        // The four resources are enter, exit, pop-enter and pop-exit, so going back replays the
        // reverse of the forward motion. An unmatched type leaves the transaction's animations
        // unset.
        switch (animation) {
            case SLIDE_HORIZONTAL:
                fragmentTransaction.setCustomAnimations(R.anim.slide_right_to_left, R.anim.translate,
                        R.anim.translate, R.anim.slide_left_to_right);
                break;
            case FADE:
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.translate, R.anim.translate,
                        R.anim.fade_out);
                break;
            case SLIDE_VERTICAL:
                fragmentTransaction.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.translate,
                        R.anim.translate, R.anim.slide_top_to_bottom);
                break;
        }
    }

    /**
     * Returns a dialog theme for the Dialog constructor, as AlertPopUP uses it. Every type other
     * than the three transitions, including NONE and SHAKE, gets DialogDefault.
     */
    public static int animateDialog(AnimationType animation) {
        switch (animation) {
            case SLIDE_HORIZONTAL:
                return R.style.SlideHorizontalDialog;
            case FADE:
                return R.style.FadeDialog;
            case SLIDE_VERTICAL:
                return R.style.SlideVerticalDialog;
        }
        return R.style.DialogDefault;
    }

    /**
     * Animate view
     *
     * @param target target View
     * @param animType Animation Type
     */
    public static void animateViewControl(final View target, AnimationType animType, int duration) {
        // The duration is in milliseconds. The two slide types and NONE leave the view untouched
        // here.
        switch (animType) {
            case FADE:
                // Alpha is forced to 0 first, so the fade always runs from invisible to fully
                // opaque even if the view was partly visible.
                target.setAlpha(0f);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(ObjectAnimator.ofFloat(target, View.ALPHA, 1f));
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.setDuration(duration);
                animatorSet.start();
                break;
            case SHAKE:
                AnimatorSet shakeSet = new AnimatorSet();
                ObjectAnimator shakeAnim1 = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 20);
                ObjectAnimator shakeAnim2 = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, -20);
                ObjectAnimator shakeAnim3 = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 20);
                ObjectAnimator shakeAnim4 = ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0);
                // AnimatorSet.setDuration applies to each child animator, so each of the four
                // steps takes the full duration. With 200 ms the shake lasts 800 ms, moving to +20
                // px, to -20, back to +20, then to 0.
                shakeSet.playSequentially(shakeAnim1, shakeAnim2, shakeAnim3, shakeAnim4);
                shakeSet.setInterpolator(new AccelerateDecelerateInterpolator());
                shakeSet.setDuration(duration);
                shakeSet.start();
                break;
            case ROTATE:
                // Rotation runs from 0 to 360 degrees, so the view ends at 360, visually the same
                // as upright, whatever rotation it had before.
                ObjectAnimator anim = ObjectAnimator.ofFloat(target, View.ROTATION, 0f, 360f);
                anim.setDuration(duration).start();
                break;
            case BOUNCE:
                AnimatorSet bounceSet = new AnimatorSet();
                // Same four-step pattern as the shake on the vertical axis: down to +20, up to
                // -20, down to +20 and back to 0, with each step lasting the full duration.
                ObjectAnimator bounceAnim1 = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 20);
                ObjectAnimator bounceAnim2 = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, -20);
                ObjectAnimator bounceAnim3 = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 20);
                ObjectAnimator bounceAnim4 = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0);
                bounceSet.playSequentially(bounceAnim1, bounceAnim2, bounceAnim3, bounceAnim4);
                bounceSet.setInterpolator(new AccelerateDecelerateInterpolator());
                bounceSet.setDuration(duration);
                bounceSet.start();
                break;
            case SCALE_IN:
                // Scale is set to zero before the view is made visible, so it never flashes at
                // full size before growing to 1.
                target.setScaleX(0);
                target.setScaleY(0);
                target.setVisibility(View.VISIBLE);
                AnimatorSet scaleInSet = new AnimatorSet();
                scaleInSet.playTogether(ObjectAnimator.ofFloat(target, View.SCALE_X, 1f),
                        ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f));
                scaleInSet.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleInSet.setDuration(duration);
                scaleInSet.start();
                break;
            case SCALE_OUT:
                // The scale is captured before shrinking, so the listener can put it back once the
                // view is hidden.
                final float scaleX = target.getScaleX();
                final float scaleY = target.getScaleY();
                AnimatorSet scaleSet = new AnimatorSet();
                scaleSet.playTogether(ObjectAnimator.ofFloat(target, View.SCALE_X, 0), ObjectAnimator.ofFloat(target, View.SCALE_Y, 0));
                scaleSet.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleSet.setDuration(duration);
                // At the end the view is hidden, at its original scale for the next time it shows.
                scaleSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        target.setVisibility(View.GONE);
                        target.setScaleX(scaleX);
                        target.setScaleY(scaleY);
                    }
                });
                scaleSet.start();
                break;
        }
    }

}
