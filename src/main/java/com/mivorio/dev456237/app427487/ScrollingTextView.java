/*
 * A TextView that always reports itself focused and forwards only focus gains, so TextView logic
 * that checks focus keeps seeing a focused view.
 */
package com.mivorio.dev456237.app427487;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView
   extends TextView
{
   public ScrollingTextView(Context context)
   {
      super(context);
   }

   public ScrollingTextView(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
   {
      super(context, attrs, defStyle);
   }
   
   // TextViews are not usually Focusable
   // This tricks it into becoming Focusable
   @Override
   public boolean isFocused() { return true; }

   /**
    * Focus losses are dropped here, so TextView never handles the view losing focus.
    */
   @Override
   protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect)
   {
      if (focused)
      {
         super.onFocusChanged(focused, direction, previouslyFocusedRect);
      }
   }

   /**
    * Window focus is treated the same way: only gains reach TextView.
    */
   @Override
   public void onWindowFocusChanged(final boolean focused)
   {
      if (focused)
      {
         super.onWindowFocusChanged(focused);
      }
   }
}
