/*
 * A row of image buttons from which one item is selected at a time, placed side by side in an
 * absolute layout, with two behaviours chosen by the constructor. STYLE1 shows only the selected
 * button with text labels on top, and each touch advances the selection cyclically. STYLE2 shows
 * every button and selects the touched one by giving it its pressed texture. A touch on a button
 * calls onClick, which updates the selection through setSelection and then reports it to the
 * registered Callback. disable(true) blocks both touches and clicks.
 */
package com.galdador.android.breeze.launcher.MediaPanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/*
 * Selection item between two action 
 */
public class OptionButton extends AbsoluteLayout implements
	View.OnClickListener, View.OnTouchListener
{
	public static final boolean DEBUG = false;
	public static final String TAG = "Touch";
	
	public static final int WIDTH = 0;
	public static final int HEIGHT = 1;
	
	private int mMode = 0;
	public static final int STYLE1 = 0;
	public static final int STYLE2 = 1;
	
	private ImageButton[] mButton = null;
	private int mTotal = 0;
	private Drawable[] mButtonTexureDrawable;
	private int[] mButtonTexureN;
	private int[] mButtonTexureP;
	/**
	 * Size of each button, while the set size below is used for vertical centring.
	 */
	private int mButtonW, mButtonH;
	private int mButtonSetW, mButtonSetH;
	
	private int mSelection = 0;
	private int mButtonFontSize = 14;
	
	private TextView[] mTextView;
	private String[] mString;
	private int[] mStringColor;
	private int[] mButtonX = null;
	private int[] mButtonY = null;
	
	/**
	 * Left offset added to every button's x position, so button i starts at mButtonW * i + 2.
	 */
	public static final int COMPENSATION = 2; //px
	

	private boolean mDisable = false;
	
	public OptionButton(Context context, String[] string, int[] buttonTexureN, 
			int []buttonTexureP, int []buttonSetWH, int []buttonWH)
	{
		super(context);
		mMode = STYLE2;
		
		mString = string;
		mButtonTexureN = buttonTexureN;
		mButtonTexureP = buttonTexureP;
		
		// The count comes from the normal textures, so buttonTexureP needs at least as many
		// entries, because setSelection indexes it by the selection.
		mTotal = buttonTexureN.length;
		mButtonW = buttonWH[WIDTH];
		mButtonH = buttonWH[HEIGHT];
			
		mButtonSetW = buttonSetWH[WIDTH];
		mButtonSetH = buttonSetWH[HEIGHT];
		
		OptionButtonInit(context);
	}
	
	
	/**
	 * STYLE1 constructor: mTotal follows the label count, so buttonTexureN needs that many
	 * entries, and stringColor is indexed by the selection.
	 */
	public OptionButton(Context context, String[] string, int buttonFontSize,
			 int[] stringColor, int[] buttonTexureN, int []buttonSetWH,
			 int []buttonWH)
	{
		super(context);
		mMode = STYLE1;
		
		mString = string;
		mButtonFontSize = buttonFontSize;
		mStringColor = stringColor;
		mButtonTexureN = buttonTexureN;
		
		mTotal = string.length;
		mButtonW = buttonWH[WIDTH];
		mButtonH = buttonWH[HEIGHT];
			
		mButtonSetW = buttonSetWH[WIDTH];
		mButtonSetH = buttonSetWH[HEIGHT];
		
		OptionButtonInit(context);
	}
	
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // The pressed look is set again after every draw so the selected button stays highlighted.
        // A button made by the attribute constructors has no buttons to mark.
        if( mButton != null ) mButton[mSelection].setPressed(true);
    }
    
    
	public OptionButton(Context context) {
		this(context, null);
	}

	public OptionButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OptionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	
	/**
	 * Builds the children once from the fields set by a constructor; the attribute constructors
	 * never call it, so mButton stays null there.
	 */
	private void OptionButtonInit(Context context) {
		
		mButton = new ImageButton[mTotal];
		
		if( mMode == STYLE1 )
			setOnClickListener(this);
		
		mButtonX = new int[mTotal];
		mButtonY = new int[mTotal];
		for( int i = 0; i < mTotal; i++ )
		{
			// Centres each button vertically: a set height of 60 and a button height of 40 give y
			// = 10.
			mButtonY[i] = (mButtonSetH - mButtonH) / 2;
			mButtonX[i] = mButtonW * i + COMPENSATION; 
			
			mButton[i] = new ImageButton(context);
			mButton[i].setOnTouchListener(this);
			mButton[i].setOnClickListener(this);
			
			//texture 
			if( mButtonTexureN != null)
				setButtonTexure(i, mButtonTexureN[i]);
			else
				setButtonTexure(i, mButtonTexureDrawable[i]);
			
			LayoutParams lpButton = new LayoutParams(mButtonW, mButtonH, mButtonX[i], mButtonY[i]);
			addView(mButton[i], lpButton);
			
			// The id equals the index, which is how onClick maps a touched view back to a
			// selection in STYLE2.
			mButton[i].setId(i);
		}
		
		
		// select one 
		Typeface tfFrutb = Typeface.createFromAsset(getContext().getAssets(), "font/Frutb.ttf");
		// Labels exist only in STYLE1, so the label methods below depend on that mode.
		if( mString != null && mString.length > 0 && mMode == STYLE1)
		{
			mTextView = new TextView[mString.length];
			
			for( int i = 0; i < mTotal; i++ )
			{
				mTextView[i] = new TextView(context);
				mTextView[i].setText(mString[i]);
				mTextView[i].setTextSize(mButtonFontSize);
				mTextView[i].setGravity(Gravity.CENTER);
				mTextView[i].setTypeface(tfFrutb);
				mTextView[i].setTextColor(Color.BLACK);
				LayoutParams lpText = new LayoutParams(mButtonW, mButtonH, mButtonX[i], mButtonY[i]);
				addView(mTextView[i], lpText);
				// Labels are brought to the front so they draw above the buttons they share a
				// position with.
				bringChildToFront(mTextView[i]);
			}
		}
		
		// Only the STYLE1 constructor sets mStringColor, so this guard keeps setTextFontColor to
		// the mode that has labels.
		if( mStringColor != null )
			setTextFontColor(mStringColor[mSelection]);

	}
	private void setButtonTexure(int index, Drawable drawable) {
		if( mButton != null && mButton[index] != null )
		{
			mButton[index].setBackgroundDrawable(drawable);
		}
	}
	
	private void setButtonTexure(int index, int resId) {
		if( mButton != null && mButton[index] != null )
		{
			mButton[index].setBackgroundResource(resId);
		}
	}

	/**
	 * Resets every label to black and then gives only the selected label the given colour, raising
	 * it to the front.
	 */
	public void setTextFontColor(int colors)
	{
		for ( int i = 0; i < mTotal; i++ )
		{
			
			if( mMode == STYLE1 )
				mTextView[i].setTextColor(Color.BLACK);
		}
		
		mTextView[mSelection].setTextColor(colors);
		bringChildToFront(mTextView[mSelection]);
	}
	
	
	/**
     * register callback ,tell who is click 
     */
	public void registerOnSwitch(Callback callback) {
        mCallback = callback;
    }
	
	private Callback mCallback;
	
	public void disable(boolean status) 
	{
		 mDisable = status;
	}
	
	public interface Callback {
        public void onSwitch(String string);
    }
	
	 @Override
    public void onClick(View v)
    {

    	// While disabled, clicks change nothing and no callback is made.
    	if( mDisable ) return;
    
    	 // STYLE1 passes -1 to step to the next item; STYLE2 uses the touched button's id.
    	 if( mMode == STYLE1 ) setSelection(-1);
    	 else setSelection(v.getId());
    	 
         if (mCallback != null) 
         {
        	 if( mString != null )
        		 mCallback.onSwitch(mString[mSelection]);
        	 else
        	 {
        		 // Without strings the callback gets the index as decimal text, for example "2".
        		 String string = "" + mSelection;
        		 mCallback.onSwitch(string);
        	 }
    	 }
    }

	/**
	 * Passing -1 keeps the current selection, and in STYLE1 it advances by one, wrapping: with
	 * three items, 2 becomes 0.
	 */
	public void setSelection(int selection ) {
		
		if ( selection != -1 ) mSelection = selection;
		
		if( mMode == STYLE1 )
		{
			if ( selection == -1 ) 
			{
				mSelection++;
				mSelection %= mTotal;
			}
				
			// In STYLE1 all buttons are hidden and only the selected one is shown again.
			for( int i = 0; i < mTotal; i++ )
				mButton[i].setVisibility(View.INVISIBLE);
			
			mButton[mSelection].setVisibility(View.VISIBLE);
		}
		else{
			// In STYLE2 every other button gets its normal texture back and the selected one gets
			// its pressed texture.
			for( int i = 0; i < mTotal; i++ )
				if( i != mSelection )
					 mButton[i].setBackgroundResource(mButtonTexureN[i]);
			
			mButton[mSelection].setBackgroundResource(mButtonTexureP[mSelection]);
		}
		
		if( mStringColor != null )
			setTextFontColor(mStringColor[mSelection]);
	}
	
	public int getSelection() 
	{
		return mSelection;
	}

	 @Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		// Marks the selected button pressed again when window focus changes, as dispatchDraw does
		// after drawing.
		if( mButton != null ) mButton[mSelection].setPressed(true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if( mDisable ) return false;

		
		// The action happens on touch down; returning false lets the button still show its own
		// press feedback.
		if (event.getAction() == MotionEvent.ACTION_DOWN )
		{
			onClick(v);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP )
		{
			// Consuming the release stops the button's own click handling, so onClick does not run
			// a second time for the same touch.
			return true;
		}
		return false;
	}

}
