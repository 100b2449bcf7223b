/*
 * Rewrites child layout params to a stored width and height before each measure and layout pass; a
 * ClassCastException in either pass is printed and ends that pass.
 */
package com.valnolio.inthegametv.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class SafeFrameLayout extends FrameLayout
{

  /**
   * Starts as this container's default params.
   */
  private FrameLayout.LayoutParams desiredLayoutParams = generateDefaultLayoutParams();

  public SafeFrameLayout( final Context context )
  {
    this( context, null );
  }

  public SafeFrameLayout( final Context context, final AttributeSet attrs )
  {
    super( context, attrs );
  }

  public FrameLayout.LayoutParams getDesiredLayoutParams()
  {
    return desiredLayoutParams;
  }

  public void setDesiredLayoutParams( final FrameLayout.LayoutParams desiredLayoutParams )
  {
    // Keeps a width-and-height copy, so later edits to the caller's object have no effect.
    this.desiredLayoutParams = copyLayoutParams( desiredLayoutParams );
  }

  @Override
  protected void onLayout( final boolean changed, final int l, final int t, final int r, final int b )
  {
    try
    {
      // Runs before super so the parent pass reads the corrected params.
      checkChildrenLayoutParams();
      super.onLayout( changed, l, t, r, b );
    }
    catch( ClassCastException e )
    {
      e.printStackTrace();
    }
  }

  @Override
  protected void onMeasure( final int widthMeasureSpec, final int heightMeasureSpec )
  {
    try
    {
      checkChildrenLayoutParams();
      super.onMeasure( widthMeasureSpec, heightMeasureSpec );
    }
    catch( ClassCastException e )
    {
      e.printStackTrace();
    }
  }

  private void checkChildrenLayoutParams()
  {
    if( getChildCount() > 0 )
    {
      for( int i = 0; i < getChildCount(); i++ )
      {
        final View child = getChildAt( i );
        // Null or non-FrameLayout params are replaced, as are params differing in both dimensions:
        // with desired 100x50, a 200x80 child is reset but a 100x80 child is kept.
        if( !( child.getLayoutParams() instanceof FrameLayout.LayoutParams ) || ( ( child.getLayoutParams() != null ) && ( ( child.getLayoutParams().width != desiredLayoutParams.width ) && ( child.getLayoutParams().height != desiredLayoutParams.height ) ) ) )
        {
          // Each child gets its own copy, which drops gravity and margins.
          child.setLayoutParams( copyLayoutParams( desiredLayoutParams ) );
        }
      }
    }

  }

  private FrameLayout.LayoutParams copyLayoutParams( final FrameLayout.LayoutParams params )
  {
    return new FrameLayout.LayoutParams( params.width, params.height );
  }

}
