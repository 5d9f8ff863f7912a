/*
 * Scrolls a TextView's content from right to left across the view, like a marquee. Before the run
 * starts, the content is pushed one view width to the right, so it begins off-screen. The
 * background loop then publishes a tick every 30 ms, and each tick moves the content 2 pixels left
 * on the UI thread. The loop stops once the scroll offset passes the text width measured in the
 * constructor. The optional listener is told when the run starts and when it finishes.
 */
package com.zalsanix.milan.api.animations;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

public class ScrollViewAutoScrollTextHorizontal extends AsyncTask<Void, String, Void> {
	
	public static final int SCROLL_VIEW_TEXT_VIEW = 269488145;
	
	private Context _context;
	private AutoScrollTextListener _listener;
	
	private int _textWidth;
	private TextView _tv;

	public ScrollViewAutoScrollTextHorizontal(Context context, TextView tv, AutoScrollTextListener listener) throws Exception {
		super();
		
		_context = context;
		_listener = listener;
		_tv = tv;
		
		Rect bounds = new Rect();
		Paint textPaint = _tv.getPaint();
		textPaint.getTextBounds(_tv.getText().toString(), 0, _tv.getText().length(), bounds);
		// Measured once, from the text present at construction, so text set later does not change
		// when scrolling stops.
		_textWidth = bounds.width();
	}
	
	protected void onPreExecute() {
		super.onPreExecute();
		if (_listener != null) {
			_listener.onPreExecute();
		}
		
		_tv.scrollTo(0 - _tv.getWidth(), 0);
	}
	
	protected Void doInBackground(Void... params) {	
		try {
			// For a 300 px view and 200 px text, scrollX starts at -300 and the loop exits above
			// 200, at 202: (202 + 300) / 2 = 251 ticks, about 7.5 s.
			while (_tv.getScrollX() <= _textWidth) {
				publishProgress("ScrollX");
				Thread.sleep(30);
			}
		} 
		catch (Exception e) {
		}
		return null;
	}

	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		try {
			if (values[0].contains("Error: ")) {
				Toast.makeText(_context, values[0], Toast.LENGTH_LONG).show();
				this.cancel(true);
			}
			else {
				if (values[0].contentEquals("ScrollX")) {
					_tv.scrollBy(2, 0);
				}
			}
		}
		catch (Exception e) {
			Toast.makeText(_context, values[0] + "\n&&\n" + e.getMessage(), Toast.LENGTH_LONG).show();
			this.cancel(true);
		}
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (_listener != null) {
			_listener.onPostExecute();
		}
	}
	
	public interface AutoScrollTextListener {
		public void onPreExecute();
		public void onPostExecute();
	}
}
