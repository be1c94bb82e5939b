package application;

import android.graphics.Typeface;
import android.support.v7.app.ActionBar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.cynevia.im.util.Constants;

/**
 * Sets an action bar title in the app's typeface.
 */
public class FontsOverride {

    public static void setActionModeTitle(String title, ActionBar actionBar) {
        if (title == null || actionBar == null)
            return;
        SpannableString spannable = new SpannableString(title);
        spannable.setSpan(new TypefaceSpan(Constants.TYPEFACE), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(spannable);
    }

    private static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
