/*
 * Exercises HorizontalPicker's range through its plus button and its increment and decrement
 * methods; the boolean argument decides whether a step past either end wraps around or stops.
 */
package com.evriria.tictactoe.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HorizontalPickerTest {

    private static void touch(MenuTextView button, int action) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void staysInItsRangeWhenHeldAndWrapsWhenTapped() {
        HorizontalPicker picker = new HorizontalPicker(RuntimeEnvironment.getApplication());
        picker.setRange(3, 5);
        assertEquals(3, picker.getValue());
        assertEquals("3", picker.valueText.getText().toString());

        // A press steps at once, 3 to 4; holding it for 1.5 s keeps stepping but ends at 5.
        touch(picker.plusText, MotionEvent.ACTION_DOWN);
        assertEquals(4, picker.getValue());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("held, it stops at the maximum", 5, picker.getValue());
        touch(picker.plusText, MotionEvent.ACTION_UP);

        // With true, 5 steps past the top to 3; with false, 3 stays at the bottom; with true
        // again, 3 wraps down to 5.
        picker.increment(true);
        assertEquals(3, picker.getValue());
        picker.decrement(false);
        assertEquals(3, picker.getValue());
        picker.decrement(true);
        assertEquals(5, picker.getValue());

        picker.setMaximum(4);
        assertEquals(4, picker.getValue());

        picker.setMaximum(10);
        // From 4 the press steps to 5, and the cancel stops the repeating, so the value stays at 5
        // although the maximum is now 10.
        touch(picker.plusText, MotionEvent.ACTION_DOWN);
        touch(picker.plusText, MotionEvent.ACTION_CANCEL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("a cancelled press stops at its one step", 5, picker.getValue());
    }
}
