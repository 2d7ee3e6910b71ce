/*
 * Drives a looping frame animation through this handler's message queue: start posts a delayed
 * tick, and each tick advances to the next frame, draws its bitmap into the ImageView, reports
 * title, time and step to the optional delegates, then posts the next tick. A tick waits the rate
 * given to start, plus the engine's end-frame time when the new frame is the last one. Manual
 * stepping and setCurrentIndex move the same index, and stop removes queued ticks to end the loop.
 */
package com.lorlaza.aeris.maps;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.lorlaza.aeris.maps.interfaces.AerisTileDisplayDelegate;
import com.lorlaza.aeris.maps.interfaces.AerisTileStepDelegate;
import com.lorlaza.aeris.tiles.AerisAnimationInfo;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

public class AerisAnimateHandler extends Handler{
	private AerisTileStepDelegate stepDelegate;
	private AerisTileDisplayDelegate tileDelegate;
	public static final int START = 0;
	public static final int STOP = 1;
	private int currentIndex = 0;
	private int rate = 500;
	private List<AerisAnimationInfo> imageList;
	/**
	 * Held weakly so that queued ticks do not keep the view alive.
	 */
	private WeakReference<ImageView> imageView;
	private static final int RUNNING_TICK = 1001;
	
	public AerisAnimateHandler(List<AerisAnimationInfo> keepList, ImageView displayView){
		imageList = keepList;
		imageView = new WeakReference<ImageView>(displayView);
	}
	

	private void continueAnim(){
		int timing = rate;
		// Hold the last frame a little longer before looping
		if(currentIndex == imageList.size()-1){
			timing += AerisMapsEngine.getInstance(imageView.get().getContext()).getEndFrameTimeMillis();
		}
		imageView.get().setVisibility(View.VISIBLE);
		this.sendMessageDelayed(Message.obtain(this, RUNNING_TICK, 0,0), timing);
	}
	
	private void displayAnimationTile(AerisAnimationInfo info){
		imageView.get().setImageBitmap(info.getBitmap());
		if(tileDelegate!=null)
		{
			// The timestamp is in seconds; multiplying by 1000L gives milliseconds in long
			// arithmetic.
			tileDelegate.setTitleAndTime(info.getTile().getName(), new Date(info.getTileInfo().timestamp * 1000L));
		}
		if(stepDelegate!=null)
		{
			stepDelegate.displayAnimationStep(currentIndex,imageList.size()-1);
		}
	}
	
	/**
	 * Advances before reading. With five frames, the first tick after start shows index 1, and a
	 * tick at index 4 wraps back to 0.
	 */
	private AerisAnimationInfo getCurrent(){
		stepIndexForward();
		return imageList.get(currentIndex);
	}
	
	private void stepIndexBackwards(){
		if(currentIndex == 0){
			currentIndex = imageList.size()-1;
		}else{
			currentIndex--;
		}
	}
	
	private void stepIndexForward(){
		if(currentIndex == imageList.size()-1){
			currentIndex = 0;
		}else{
			currentIndex++;
		}
	}
	
	/**
	 * Every tick is posted with arg1 0 (START), so each one redraws and reschedules. An arg1 of
	 * STOP ends the loop instead, after the index has already advanced.
	 */
	@Override
	public void handleMessage(Message message){
		super.handleMessage(message);
		AerisAnimationInfo info = getCurrent();
		if(message.arg1 == START){
			displayAnimationTile(info);
			this.continueAnim();
		}else if(message.arg1 == STOP){
			this.stop();
		}
	}
	
	public void recycle(){
		ImageView tempImageView= imageView.get();
		if(tempImageView!=null) tempImageView.setVisibility(View.GONE);
		this.imageList.clear();
	}
	
	public void setCurrentIndex(int index){
		currentIndex = index;
		displayAnimationTile(imageList.get(currentIndex));
	}
	
	public void setStepDelegate(AerisTileStepDelegate delegate)
	{
		this.stepDelegate=delegate;
	}
	
	public void setTitleDisplayDelegate(AerisTileDisplayDelegate tileDelegate)
	{
		this.tileDelegate=tileDelegate;
	}
	
	/**
	 * Resets to frame 0 and removes any queued tick so that two loops never run at once; delay
	 * also becomes the per-frame rate.
	 */
	public void start(int delay){
		this.rate = delay;
		currentIndex = 0;
		this.removeMessages(RUNNING_TICK);
		imageView.get().setVisibility(View.VISIBLE);
		this.sendMessageDelayed(Message.obtain(this, RUNNING_TICK, 0,0), delay);
	}
	
	public void stepBackwards(){
		stepIndexBackwards();
		displayAnimationTile(imageList.get(currentIndex));
	}
	
	public void stepForward(){
		stepIndexForward();
		displayAnimationTile(imageList.get(currentIndex));
	}
	
	public void stop(){
		this.removeMessages(RUNNING_TICK);
	}
}
