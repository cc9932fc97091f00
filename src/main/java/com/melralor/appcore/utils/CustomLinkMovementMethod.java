/*
 * Replaces the default link handling of a TextView. When a finger lifts over a URLSpan, it starts
 * MelralorWebView itself and consumes the event. Any other touch, or a lift that hits no link,
 * goes to LinkMovementMethod unchanged.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Opens a tapped link of a TextView in MelralorWebView, with the link's text as title.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

	/**
	 * Used to build and start the intent. getInstance makes a new object each time, so each
	 * TextView keeps the context it was given.
	 */
	private Context context;

	private CustomLinkMovementMethod(Context context) {
		this.context = context;
	}

	public static MovementMethod getInstance(Context context) {
		return new CustomLinkMovementMethod(context);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		Layout layout = widget.getLayout();
		if (event.getAction() == MotionEvent.ACTION_UP && layout != null) {
			// Converts the touch point from view to layout coordinates by removing the padding and
			// adding the scroll. For example, a tap at x=50 with 16 px left padding and no scroll
			// gives x=34.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
			if (links.length > 0) {
				Intent intent = new Intent(context, MelralorWebView.class);
				intent.putExtra(MelralorWebView.KEY_URL, links[0].getURL());
				intent.putExtra(MelralorWebView.KEY_TITLE, buffer.subSequence(buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0])).toString());
				context.startActivity(intent);
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
