/*
 * A ListView whose first header is a transparent spacer that grows as the user drags down from the
 * top of the list. Releasing after the drag passes a share of the view height fires a listener,
 * and the header springs back afterwards. onTouchEvent drives a three-state machine through
 * setState, which calls the listener on each entry into RELEASE_TO_TRIGGER or PULLED. It grows the
 * spacer through setHeaderPadding, which changes the spacer's top margin. The edge glow is blanked
 * through reflection and onOverScrolled is empty, so the top of the list stays flat while pulling.
 */
package de.zenvovo.android.util.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.zenvovo.android.tanken.R;

import java.lang.reflect.Field;

public class PullTriggerListView extends ListView {
    
    /**
     * PULL_TO_TRIGGER covers idle and a drag short of the threshold; RELEASE_TO_TRIGGER means
     * lifting the finger now triggers; PULLED blocks all touches until resetHeader runs.
     */
    private State state;
    private enum State{PULL_TO_TRIGGER, RELEASE_TO_TRIGGER, PULLED};

	/**
	 * pullTriggerListener is called when header is pulled far enough, that user released move at this position
	 */
	private PullTriggerListener pullTriggerListener;
	
    private FrameLayout headerContainer;
    private TextView spacer;
    
    /*
     * pull X percent for trigger action
     */
    private float PULL_TRIGGER_PERCENTAGE = 0.05f;
    /**
     * Finger travel in pixels from the touch-down point below which moves are ignored, so a plain
     * tap does not nudge the header.
     */
    private final int IDLE_DISTANCE=5;

    /**
     * Y of the last processed event, or -1 when the gesture began with the list scrolled away from
     * its first row. The value -1 makes MOVE and UP skip the pull logic.
     */
    private float previousY;
    private float mScrollStartY;

    boolean bounceBackHeader = true;

    /**
     * Current top margin of the spacer in pixels; setHeaderPadding never lets it go negative.
     */
    private int headerPadding = 0;

    public PullTriggerListView(Context context) {
        super( context );
        init();

    }

    public PullTriggerListView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        init();
    }

    public PullTriggerListView(Context context, AttributeSet attrSet, int defStyle) {
        super(context, attrSet, defStyle);
        init();
    }
    
    public void setPullTriggerListener(PullTriggerListener l) {
    	pullTriggerListener=l;
    }

    public interface PullTriggerListener {
		public void onHeaderClick();// click on spacer
		public void onPulling();    // header pulled far enough, releasing now triggers
        public void onPullTrigger(); // user released in trigger state
    }

	private void init() {
	    removeOverscrollEffect();	    
	    setDivider(new ColorDrawable(getResources().getColor(R.color.listview_divider)));
	    setDividerHeight(2);
	    setHeaderDividersEnabled(false);
       
	    setState(State.PULL_TO_TRIGGER);
        
        // The spacer sits inside a FrameLayout, so its layout params are margin params, which
        // setHeaderPadding casts to MarginLayoutParams.
        headerContainer = new FrameLayout( getContext() );

        spacer = new TextView( getContext() );
        // The alpha byte is zero, so the spacer is fully transparent.
        spacer.setBackgroundColor(0x00FF0000);
        spacer.setHeight( 0 );
        headerContainer.addView( spacer );
        
        addHeaderView( headerContainer );
    }

    /**
     * Two getSuperclass steps reach AbsListView only while this class extends ListView directly.
     * The edge effects' drawable fields are then replaced with transparent ones. Any missing field
     * or access failure is swallowed, and the default glow stays.
     */
    private void removeOverscrollEffect() {
        // remove overscroll edge
        try{
            // Change the internal edge drawables through reflection

            Class absListViewClass = this.getClass().getSuperclass().getSuperclass();

            Field edgeGlowTopField = absListViewClass.getDeclaredField("mEdgeGlowTop");
            edgeGlowTopField.setAccessible(true);

            Object edgeGlowTop = edgeGlowTopField.get(this);

            if(edgeGlowTop != null) {
                Class edgeEffectClass = edgeGlowTop.getClass();

                Field edgeField = edgeEffectClass.getDeclaredField("mEdge");
                edgeField.setAccessible(true);
                edgeField.set(edgeGlowTop, new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Field glowField = edgeEffectClass.getDeclaredField("mGlow");
                glowField.setAccessible(true);
                glowField.set(edgeGlowTop, new ColorDrawable(android.graphics.Color.TRANSPARENT));
                edgeGlowTopField.set(this, edgeGlowTop);
            }


            Field edgeGlowBottomField = absListViewClass.getDeclaredField("mEdgeGlowBottom");
            edgeGlowBottomField.setAccessible(true);

            Object edgeGlowBottom = edgeGlowBottomField.get(this);
            if(edgeGlowBottom != null) {
                Class edgeEffectClass = edgeGlowBottom.getClass();
                Field edgeField = edgeEffectClass.getDeclaredField("mEdge");
                edgeField.setAccessible(true);
                edgeField.set(edgeGlowBottom, new ColorDrawable(android.graphics.Color.TRANSPARENT));

                Field glowField = edgeEffectClass.getDeclaredField("mGlow");
                glowField.setAccessible(true);
                glowField.set(edgeGlowBottom, new ColorDrawable(android.graphics.Color.TRANSPARENT));
                edgeGlowBottomField.set(this, edgeGlowBottom);
            }
        } catch (Exception e) {
            //Do nothing
        }
	}
    
    public void setupSpacer(int height,final OnClickListener clickListener) {
    	if (spacer!=null) {
    		// This height is the spacer's resting size; a pull adds top margin on top of it.
    		spacer.setHeight(height);
    		// Every touch event on the spacer is consumed; only the lift of the finger calls
    		// onHeaderClick, so a tap is one click.
    		spacer.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (pullTriggerListener!=null && event.getAction() == MotionEvent.ACTION_UP) {
						pullTriggerListener.onHeaderClick();
					}
					return true;
				}
			});
    	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// While PULLED, every event is consumed and not passed to ListView, so the list neither
    	// scrolls nor reacts to clicks during the 500 ms hold.
    	if (state==State.PULLED) {
    		return true;
    	} else {
			switch (event.getAction()) {
		        case MotionEvent.ACTION_DOWN:
		            // A pull may only start while the first row, the header, is visible. Otherwise
		            // previousY becomes the -1 marker for the whole gesture.
		            if(getFirstVisiblePosition() == 0) {
		                previousY = event.getY();
		            } else {
		            	previousY=-1;
		            }
		            mScrollStartY=event.getY();
					break;
		        case MotionEvent.ACTION_UP:
		            if (previousY==-1) {
		            	// touch did not start at the top of the list: skip event processing
		            } else {
		            	// A release while RELEASE_TO_TRIGGER is set still counts after the first
		            	// row has scrolled off, so a trigger is not lost.
		            	if ((state==State.RELEASE_TO_TRIGGER) || (getFirstVisiblePosition() == 0)) {
		                switch (state) {
		                    case RELEASE_TO_TRIGGER:
		                        setState(State.PULLED);
	
		                        // PULLED holds the header open for half a second; then resetHeader
		                        // returns to PULL_TO_TRIGGER with zero margin.
		                        postDelayed(new Runnable() {
		                            @Override
		                            public void run() {
		                                resetHeader();

		                            }
		                        }, 500);
	
		                        break;
		
		                    case PULL_TO_TRIGGER:
		                        resetHeader();
		                        break;
		                }
		            	}
		            }
		            break;
		
		        case MotionEvent.ACTION_MOVE:
		            if (previousY==-1) {
		            	// touch did not start at the top of the list: skip event processing
		            } else {
				        if(getFirstVisiblePosition() == 0) {
				            
				        	// Compared with the touch-down Y, not with previousY, so once the
				        	// finger is more than 5 px away every further move is processed.
				        	if (Math.abs(mScrollStartY-event.getY())>IDLE_DISTANCE) {
					            float currentY = event.getY();
					            float deltaY = currentY - previousY;
					
					            if(deltaY > 0) {
					                // Downward drags are damped: 18 px of finger travel adds 10 px
					                // of margin, while upward moves shrink the margin one to one.
					                deltaY = deltaY/1.8f;
					            }
					
					            previousY = currentY;
	
					            int px = Math.round(headerPadding + deltaY);
					
					            // A negative px is ignored inside setHeaderPadding, so dragging up
					            // stops at zero margin.
					            if(px != headerPadding && state != State.PULLED) {
					                setHeaderPadding(px);
		
					                // The threshold is 5 percent of the view height, so an 800 px
					                // list must be pulled past 40 px. setState runs on every move
					                // beyond it, so onPulling is called again for each such move.
					                if(px > getHeight() * PULL_TRIGGER_PERCENTAGE) {
					                    setState(State.RELEASE_TO_TRIGGER);
					                }
					            }
				        	}
				        }
		            }
		            break;

			}
			return super.onTouchEvent(event);
    	}
    }

    /**
     * Replaces the list's overscroll handling with nothing, so overscroll does not shift the
     * content.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

    }

    /**
     * Assigns the state first, then notifies. RELEASE_TO_TRIGGER calls onPulling; PULLED calls
     * onPullTrigger, or drops straight back to PULL_TO_TRIGGER when no listener is set;
     * PULL_TO_TRIGGER notifies nobody.
     */
    private void setState(State state) {
        this.state = state ;
        switch (state) {
            case RELEASE_TO_TRIGGER: {
            	if (pullTriggerListener!=null) pullTriggerListener.onPulling();
                break;
            }

            case PULLED: {
            	if (pullTriggerListener == null) {
            		setState(State.PULL_TO_TRIGGER);
            	} else {
            		pullTriggerListener.onPullTrigger();
            	}
                break;
            }
        }
    }

    /**
     * Works on the spacer's top margin, not on padding, so the gap opens above the spacer. A
     * negative value leaves the margin unchanged.
     */
    private void setHeaderPadding(int px) {
        if(px >= 0) {
        	headerPadding = px;
            ViewGroup.MarginLayoutParams mlp=(ViewGroup.MarginLayoutParams)spacer.getLayoutParams();
            mlp.setMargins(0, px, 0, 0);
            spacer.setLayoutParams(mlp);
        }
    }

    public void resetHeader() {
        setHeaderPadding(0);
        setState(State.PULL_TO_TRIGGER);
    }
    
    /**
     * Like resetHeader, but also scrolls the list back to the first row.
     */
    public void resetPosition() {
        setHeaderPadding(0);
        setState(State.PULL_TO_TRIGGER);
    	setSelection(0);
    }

}
