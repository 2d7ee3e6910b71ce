/*
 * Combines a seek bar with previous and next image buttons and sends taps and user drags to one
 * AnimationStepListener. The view is itself the click and seek-bar handler, and it tells the two
 * buttons apart by their ids. No handlers are attached until setStepListener runs, so before that
 * call taps and drags do nothing.
 */
package com.lorlaza.aeris.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class AnimationStepView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private ImageView nextImageView;
    private ImageView prevImageView;
    private AnimationStepListener listener;

    public AnimationStepView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the parent with attach set to true makes the inflated children part of
        // this layout, which is why the findViewById calls below can find them.
        inflater.inflate(R.layout.view_animation_stepper, this, true);

        seekBar = (SeekBar) findViewById(R.id.sbAnimStepper);
        prevImageView = (ImageView) findViewById(R.id.ivAnimPrev);
        nextImageView = (ImageView) findViewById(R.id.ivAnimNext);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public void onClick(View v) {
        // A click from any other view id is ignored.
        if (v.getId() == R.id.ivAnimNext) listener.onNextPressed();
        else if (v.getId() == R.id.ivAnimPrev) listener.onPrevPressed();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only changes made by the user are forwarded, so progress set in code does not call back
        // into the listener.
        if (fromUser) listener.onSeekBarChanged(seekBar.getProgress());
    }

    public void onStartTrackingTouch(SeekBar seekBar) {}

    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * Call this before the user interacts with the view, because it is the only place the buttons
     * and seek bar get their handlers.
     */
    public void setStepListener(AnimationStepListener l) {
        listener = l;
        nextImageView.setOnClickListener(this);
        prevImageView.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public interface AnimationStepListener {
        void onNextPressed();
        void onPrevPressed();
        void onSeekBarChanged(int progress);
    }
}
