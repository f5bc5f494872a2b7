/*
 * Shows a menu button label in a custom asset font, makes the view clickable on creation and swaps
 * its text colour while it is pressed. clickEnabled mirrors the clickable state and is checked by
 * setPressed. The view also holds a rotation animation that getAnimation returns only while the
 * view is clickable.
 */
package com.evriria.tictactoe.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.evriria.tictactoebl.R;

public class MenuTextView extends AppCompatTextView {

    public Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise);
    public boolean clickEnabled = true;

    public int pressedTextColor = Color.BLUE;
    public int notPressedTextColor = Color.BLACK;

    public MenuTextView(Context context) {
        super(context);
        setCustomFont(context);
    }

    public MenuTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public MenuTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context);
    }

    private void setCustomFont(Context context) {
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TransformersMovie.ttf"));
        // Making the view clickable here is what lets setPressed recolour it.
        this.setClickable(true);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        // After clearing, getAnimation returns null for a clickable view until a new animation is
        // assigned.
        animation = null;
    }

    @Override
    public Animation getAnimation() {
        if (this.isClickable()) {
            return animation;
        } else {
            return super.getAnimation();
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        this.clickEnabled = clickable;
    }

    /**
     * Applies the colour at once and also stores it for when a press ends.
     */
    public void setNotPressedTextColor(int notPressedTextColor) {
        this.notPressedTextColor = notPressedTextColor;
        this.setTextColor(notPressedTextColor);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // A view made non-clickable keeps its current colour through presses.
        if (!clickEnabled) return;
        this.setTextColor(pressed ? pressedTextColor : notPressedTextColor);
    }

    public void setPressedTextColor(int pressedTextColor) {
        this.pressedTextColor = pressedTextColor;
    }
}
