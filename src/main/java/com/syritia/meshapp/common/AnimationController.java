package com.syritia.meshapp.common;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syritia.meshapp.R;

/**
 * Loads the shared view animations: each setter loads a fresh copy, the getter returns it.
 */
public class AnimationController {

    private Context context;
    private Animation push_up_in;
    private Animation push_down_out;
    private Animation refresh_rotate;

    public AnimationController(Context context) {
        this.context = context;
    }

    /** Slide in from the bottom. */
    public void setPush_up_in() {
        push_up_in = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
    }

    public Animation getPush_up_in() {
        return push_up_in;
    }

    /** Slide out to the bottom. */
    public void setPush_down_out() {
        push_down_out = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
    }

    public Animation getPush_down_out() {
        return push_down_out;
    }

    /** Endless rotation of the loading image. */
    public void setRefresh_rotate() {
        refresh_rotate = AnimationUtils.loadAnimation(context, R.anim.refresh_rotate);
    }

    public Animation getRefresh_rotate() {
        return refresh_rotate;
    }
}
