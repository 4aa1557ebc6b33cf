/*
 * Turns raw touches on a view into four swipe callbacks. onTouch hands every event to a
 * GestureDetector, whose fling callback picks the axis with the larger movement. It fires
 * onSwipeRight, onSwipeLeft, onSwipeDown or onSwipeUp only when distance and speed on that axis
 * both exceed 100. Subclasses override the callbacks they need. Their return value says whether
 * the fling was consumed, and the defaults return false.
 */
package com.telrodex.android.nsagenda.trial;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {
	  private final GestureDetector gestureDetector;
      Context context; 
	  public SwipeTouchListener(Context ctx) {
	    gestureDetector = new GestureDetector(ctx, new GestureHandler());
	    context = ctx;
	  }

	  private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	      boolean result = false; 
	      try {
	        float diffY = e2.getY() - e1.getY();
	        float diffX = e2.getX() - e1.getX();
	        // The axis with more movement decides. For example, dx = 150, dy = 40 and velocityX =
	        // 300 calls onSwipeRight. With dx = 80 nothing fires, because the distance is under
	        // the threshold.
	        if (Math.abs(diffX) > Math.abs(diffY)) {
	          if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
	            if (diffX > 0) result = onSwipeRight(); else result = onSwipeLeft();
	          } 
	        } else {
	          if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {     
	            if (diffY > 0) result = onSwipeDown(); else result = onSwipeUp(); 
	          } 
	        } 
	      } catch (Exception exception) { exception.printStackTrace(); } 
	      return result;
	    }    
	  }
	  
	  public boolean onSwipeRight() { return false; }
	  public boolean onSwipeLeft() { return false; }
	  public boolean onSwipeUp() { return false; }
	  public boolean onSwipeDown() { return false; }
	  /**
	   * Distance in pixels along the chosen axis, which must be strictly exceeded.
	   */
	  private static final int SWIPE_THRESHOLD = 100;
	  /**
	   * Speed in pixels per second, as GestureDetector reports it.
	   */
	  private static final int SWIPE_VELOCITY_THRESHOLD = 100; 

	  @Override
	  public boolean onTouch(View v, MotionEvent event) { return gestureDetector.onTouchEvent(event); }
	}
