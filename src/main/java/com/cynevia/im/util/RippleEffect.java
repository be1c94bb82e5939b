/*
 * Wraps a view in a MaterialRippleLayout so that touches show a ripple over it: the given color at
 * 0.2 alpha, 200 ms long, on a transparent background. The second overload also rounds the
 * ripple's corners.
 */
package com.cynevia.im.util;

import android.graphics.Color;
import android.view.View;

import application.MainApplication;

import com.balysv.materialripple.MaterialRippleLayout;

public class RippleEffect {

     public static void  applyRippleEffect(View view,String color){
         // A NullPointerException raised while wrapping is swallowed, and the view is then left
         // without a ripple.
         try {
             new MaterialRippleLayout(MainApplication.getAppContext());
             // Color.parseColor accepts #RRGGBB or #AARRGGBB, and throws IllegalArgumentException
             // on other strings, which this catch does not handle.
             MaterialRippleLayout.on(view)
                     .rippleColor(Color.parseColor(color))
                     .rippleOverlay(true)
                     .rippleAlpha(0.2f)
                     .rippleDuration(200)

                     .rippleBackground(Color.TRANSPARENT)
                     .create();
         }catch (NullPointerException exception){

         }
    }

    /**
     * corners is passed straight to rippleRoundedCorners; everything else matches the first
     * overload.
     */
    public static void  applyRippleEffect(View view,String color,int corners){
        try {
            new MaterialRippleLayout(MainApplication.getAppContext());
            MaterialRippleLayout.on(view)
                    .rippleColor(Color.parseColor(color))
                    .rippleOverlay(true)
                    .rippleAlpha(0.2f)
                    .rippleDuration(200)
                    .rippleRoundedCorners(corners)
                    .rippleBackground(Color.TRANSPARENT)
                    .create();
        }catch (NullPointerException exception){

        }
    }
}
