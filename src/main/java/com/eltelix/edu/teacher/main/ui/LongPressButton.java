/*
 * Button that turns a held touch into a start and end pair for a LongPressOperation. Holding for
 * the system long-press timeout without moving calls doStartLongPress and a long click, and
 * lifting or cancelling calls doEndLongPress. While the finger moves, the label switches between a
 * cancel-recording text and a continue-recording text, depending on whether the finger has left
 * the button area widened vertically by a margin. The key handlers only log and pass events on.
 */
package com.eltelix.edu.teacher.main.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

public class LongPressButton extends Button{
	
	
    /**
     * Touch-down coordinates in the view's own pixel space, used as the origin for measuring
     * moves.
     */
    private int mLastMotionX, mLastMotionY;
    
    /**
     * Pixels a move may stray on either axis before the pending long press is dropped.
     */
    private static final int TOUCH_SLOP = 20;
    /**
     * Extra pixels above and below the button that still count as inside when choosing the label.
     */
    private static final int DISTANCE_Y_CANCEL = 50;
	
	private boolean isRecording = false;
	private boolean isMoved;
	
	LongPressOperation longPressOperation;
	/**
	 * Posted on touch-down; it runs only if neither a move past the slop nor a release removes it
	 * first.
	 */
	Runnable mLongPressRunnable = new Runnable() {         
		@Override
		public void run() {
			Log.i("LongPressButton", "mLongPressRunnable excuted");
			if (longPressOperation != null) {
				longPressOperation.doStartLongPress();
			}
			
			performLongClick();
		}
	}; 
	
	public LongPressButton(Context context) { 
		super(context);
	}
	
	public LongPressButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
	}
	public LongPressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	
	
	/**
	 * The result always comes from super.onTouchEvent, so Button's own handling still runs for
	 * every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int x = (int) event.getX();
        int y = (int) event.getY();
        Log.i("LongPressButton", "mLongPressRunnable excuted");
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            Log.i("LongPressButton", "-------------ACTION_DOWN-----------");
            mLastMotionX = x;
            mLastMotionY = y;
            isMoved = false;
            // Each touch-down schedules a new run, and isMoved is reset so the slop check starts
            // over.
            postDelayed(mLongPressRunnable, ViewConfiguration.getLongPressTimeout());            
            break;
        case MotionEvent.ACTION_MOVE:
            Log.i("LongPressButton", "-------------ACTION_MOVE-----------");
            // The label keeps updating on every move; the first move past the slop cancels the
            // pending long press.
            if (!isMoved) {
                // Distance is measured from the touch-down point, so a drift of 21 px on either
                // axis cancels while 20 px does not.
                if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
                    || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
                    isMoved = true;
                    removeCallbacks(mLongPressRunnable);
                }
            }
            if(wantToCancel(x, y) ){
                setText("取消录制");
            }else{
            	setText("继续录制");
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	Log.i("LongPressButton", "-------------ACTION_UP-----------");
        	// Release or cancel always cancels the pending start and calls doEndLongPress, even if
        	// the start never ran.
        	removeCallbacks(mLongPressRunnable);
            if(longPressOperation != null){
            	longPressOperation.doEndLongPress();
            }
            
            break;
       default:
            break;
        }
            
		return super.onTouchEvent(event);
	}
	
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        
        Log.d("", "------------onKeyDown------------------");  
          
        return super.onKeyDown(keyCode, event);  
    }  
  
    @Override  
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {  
          
        Log.d("", "------------onKeyLongPress------------------");  
          
        return super.onKeyLongPress(keyCode, event);  
    }  
  
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
          
        Log.d("", "------------onKeyUp------------------");  
        return super.onKeyUp(keyCode, event);  
    }  
	
	/**
	 * Null is allowed, in which case both hooks are skipped while the long click still fires.
	 */
	public void setLongPressOperation(final LongPressOperation longPressOperation) {
		this.longPressOperation = longPressOperation;
	}

	/**
	 * Inside means x within 0..width and y within 50 px beyond the top or bottom edge; with height
	 * 100, a y of -50 or 150 is inside, while -51 or 151 is outside.
	 */
	private boolean wantToCancel(int x, int y) {

		if (x < 0 || x > getWidth() ) { // 判断手指是否是在录制按钮的范围内
			return true;
		}
		
		if (y < -DISTANCE_Y_CANCEL
				|| y > getHeight() + DISTANCE_Y_CANCEL) {
			return true;
		}

		return false;
	}
	
	
}
