/*
 * Dialpad key that enters one of several strings into the target text view: a tap enters the first
 * string, a long press the second. A repeating message on cycleHandler steps through all of them,
 * replacing the last character each time. index records which string was entered last and decides
 * what the next tap does. Sound comes only from explicit super.playFeedback calls, and one
 * typeface is loaded once and shared.
 */
package com.ralretra.dialer.widget.buttons;

import android.content.Context;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralretra.VippieApplication;

/**
 * setCharacters must be called before onAction or onLongAction, or they throw
 * NullPointerException.
 */
public class MultiTapButton extends TextTargetButton {

    private SoundPool soundPool;
    private static Typeface vippieTypeface;
    private String[] characters;
    private int index;
    private Context context;
    
    /**
     * Each message with what 1 replaces the last character and reschedules itself after 600 ms.
     * With characters {"2","a","b"} and index 1, "a" is removed and "b" appended; the next step
     * wraps to "2". backspace drops one character, so each string must be one character long.
     */
    private Handler cycleHandler = new Handler() {

        @Override
        public final void handleMessage(final Message msg) {
            if (msg.what == 1) {
                backspace();
                index++;
                if (index >= characters.length) {
                    index = 0;
                }
                append(characters[index]);
                vibrate();
                cycleHandler.sendEmptyMessageDelayed(1, 600);
            }
        }
    };


    public MultiTapButton(final Context context) {
        super(context);
        this.context = context;
    }

    public MultiTapButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MultiTapButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setCharacters(final String[] characters) {
        this.characters = characters;
    }

    /**
     * Left empty so outside callers get no sound; this class plays the superclass sound directly.
     */
    @Override
    public final void playFeedback() {
        // don't play
    }

    @Override
    public final void onAction() {
        // After a long press sets index to 1, the next tap only resets index and enters nothing;
        // the tap after that enters characters[0].
        if (index == 0) {
            super.playFeedback();
            append(characters[0]);
        } else {
            index = 0;
        }
        super.onAction();
    }

    @Override
    public final void setFeedbackSuppressed(final boolean suppressed) {
        super.setFeedbackSuppressed(suppressed);
    }

    @Override
    public final boolean onLongAction() {
        // With a single string, a long press enters nothing and index is unchanged.
        if (characters.length > 1) {
            super.playFeedback();
            append(characters[1]);
            index = 1;
        }
        return super.onLongAction();
    }

    @Override
    public SoundPool getSoundPool() {
        return soundPool;
    }

    public void setSoundPool(final SoundPool soundPool) {
        this.soundPool = soundPool;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        soundPool = null;
    }

    public static void setVippieLikeFont(TextView v) {
        // The typeface is loaded on the first call and then reused by every view passed in.
        if (vippieTypeface == null) {
            vippieTypeface = Typeface.createFromAsset(VippieApplication.getAssetManager(), "fonts/Solomon_Sans_Normal.ttf");
        }   	
        v.setTypeface(vippieTypeface);
    }
}
