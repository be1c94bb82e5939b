/*
 * Keeps link navigation inside the WebView. The activity's ViewSwitcher is moved to child 0 when a
 * page starts and to the next child when it finishes. Load errors show their description in a
 * short toast.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cynevia.im.activity.WebViewActivity;

public class WebViewNavigationCallback extends WebViewClient {

	final WebViewActivity activity;

	public WebViewNavigationCallback(WebViewActivity webviewActivity) {
		super();
		this.activity = webviewActivity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL into this same view and returning true keeps every link inside the
		// WebView.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);


        // Both checks skip a null switcher, and they skip the switch when the switcher already
        // shows the wanted child.
        if(WebViewActivity.getViewSwitcher(activity) != null && WebViewActivity.getViewSwitcher(activity).getDisplayedChild() != 0){
            WebViewActivity.getViewSwitcher(activity).showPrevious();
        }

	}

	 @Override
     public void onPageFinished(WebView view, String url) {
         super.onPageFinished(view, url);


         if(WebViewActivity.getViewSwitcher(activity) != null && WebViewActivity.getViewSwitcher(activity).getDisplayedChild() == 0){
             WebViewActivity.getViewSwitcher(activity).showNext();
         }
     }

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Toast.makeText(activity,description, Toast.LENGTH_SHORT).show();
	}
}
