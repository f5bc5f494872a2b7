/*
 * Shows an integer between minus and plus buttons and repeats the step while a button is held. A
 * touch down on either button steps the value once and, after 700 ms, starts a runnable that keeps
 * stepping every 250 ms until the finger lifts or the gesture is cancelled. Value changes go
 * through setValue, which updates the label and notifies the listener; the range setters clamp the
 * current value into the new bounds.
 */
package com.evriria.tictactoe.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.fragments.BoardSizeListener;

import com.evriria.tictactoebl.R;

public class HorizontalPicker extends LinearLayout implements View.OnTouchListener {

    public MenuTextView minusText;
    public MenuTextView plusText;
    public MenuTextView valueText;
    public int value = 0;
    public int jumpValue = 1;
    public int minimum = Integer.MIN_VALUE, maximum = Integer.MAX_VALUE;
    /**
     * The listener must also implement BoardSizeListener, because every notification casts it to
     * that type.
     */
    public OnValueChangeListener valueListener;
    public boolean repeating = false, increasing;
    public Handler handler = new Handler();
    /**
     * Reschedules itself only while repeating is true. It steps with memorize false, so a held
     * button stops at the bound instead of wrapping.
     */
    public Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (repeating) {
                if (increasing) {
                    increment(false);
                } else {
                    decrement(false);
                }
                handler.postDelayed(this, 250);
            }
        }
    };

    public HorizontalPicker(Context context) {
        super(context);
        initView(context);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizontalPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Clamps the current value into the new range, so the value changes only when it falls
     * outside; for example, value 10 with range 3 to 9 becomes 9.
     */
    public void setRange(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;

        if (value > this.maximum) {
            setValue(this.maximum);
        } else if (value < this.minimum) {
            setValue(this.minimum);
        }
    }

    public final void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.horizontal_picker, this);
        minusText = findViewById(R.id.picker_minus_text);
        plusText = findViewById(R.id.picker_plus_text);
        valueText = findViewById(R.id.picker_value_text);
        minusText.setOnTouchListener(this);
        plusText.setOnTouchListener(this);
    }

    /**
     * Past the minimum, memorize true wraps to the top of the range and false leaves the value
     * alone; with range 3 to 9, value 3 and jump 1 the wrap gives 9 - (3 % 3) = 9. The listener is
     * notified here even when the value did not change.
     */
    public void decrement(boolean memorize) {
        increasing = false;
        if (value - jumpValue < minimum) {
            if (memorize) {
                setValue(maximum - ((value - jumpValue + 1) % minimum));
            }
        } else {
            setValue(value - jumpValue);
        }

        if (valueListener != null) {
            ((BoardSizeListener) valueListener).onBoardSizeChanged(value);
        }
    }

    /**
     * Mirrors decrement: with range 3 to 9, value 9 and jump 1, memorize true gives 3 + (9 % 9) =
     * 3, while memorize false keeps 9.
     */
    public void increment(boolean memorize) {
        increasing = true;
        if (value + jumpValue > maximum) {
            if (memorize) {
                setValue(minimum + ((value + jumpValue - 1) % maximum));
            }
        } else {
            setValue(value + jumpValue);
        }
        if (valueListener != null) {
            ((BoardSizeListener) valueListener).onBoardSizeChanged(value);
        }
    }

    public int getMaximum() {
        return maximum;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getValue() {
        return value;
    }

    /**
     * Every branch returns false, which leaves the event to the button's own touch handling, such
     * as its pressed state.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Stops the repeat on release; a cancelled gesture, handled below, also stops
            // repeating.
            handler.removeCallbacks(repeater);
            repeating = false;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            repeating = true;
            // The first step happens right away below; the repeater only takes over after 700 ms.
            handler.postDelayed(repeater, 700);
            if (view.equals(plusText)) {
                increment(false);
            } else if (view.equals(minusText)) {
                decrement(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(repeater);
            repeating = false;
        }
        return false;
    }

    public void setColor(int color) {
        minusText.setNotPressedTextColor(color);
        plusText.setNotPressedTextColor(color);
        valueText.setNotPressedTextColor(color);
    }

    public void setJumpValue(int jumpValue) {
        this.jumpValue = jumpValue;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
        if (value > this.maximum) {
            setValue(this.maximum);
        }
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
        if (value < this.minimum) {
            setValue(this.minimum);
        }
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.valueListener = listener;
    }

    /**
     * Stores the value with no range check, so a caller can place it outside minimum and maximum.
     */
    public void setValue(int value) {
        this.value = value;
        valueText.setText("" + this.value);

        if (valueListener != null) {
            ((BoardSizeListener) valueListener).onBoardSizeChanged(value);
        }
    }

    public interface OnValueChangeListener {
        void onBoardSizeChanged(int value);
    }
}
