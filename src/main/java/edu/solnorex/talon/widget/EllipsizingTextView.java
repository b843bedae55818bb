/*
 * Keeps the whole text in fullText and, before the first draw after any change, shows a cut copy
 * that fits maxLines. Text, maxLines and size changes only mark the view stale. onDraw then calls
 * resetText, which measures with StaticLayout at the content width and puts the result back
 * through setText. The programmaticChange flag stops that setText from replacing fullText, so a
 * later resize still cuts from the whole text, and a text that fits again is shown in full.
 */
package edu.solnorex.talon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that cuts its text, spans kept, to maxLines and ends it with an ellipsis. The
 * platform's ellipsize does not do this reliably for more than one line.
 */
public class EllipsizingTextView extends TextView {
	private static final String ELLIPSIS = "\u2026";

	// No initializers: TextView's constructor already sets text and maxLines from the layout,
	// and initializers would run after it. A maxLines of 0 means no limit.
	private int maxLines;
	private CharSequence fullText;
	/**
	 * Set by every change that can alter the cut, and cleared first thing in resetText.
	 */
	private boolean isStale;
	/**
	 * True only while resetText calls setText, so onTextChanged does not take the cut copy as the
	 * full text.
	 */
	private boolean programmaticChange;

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		isStale = true;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		if (!programmaticChange) {
			fullText = text;
			isStale = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		isStale = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isStale) {
			resetText();
		}
		super.onDraw(canvas);
	}

	/**
	 * Drops characters from the end of the last allowed line until it holds the ellipsis too.
	 */
	private void resetText() {
		isStale = false;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// With no width yet, as before layout, or with no line limit, the text is left as set.
		if (width <= 0 || maxLines <= 0 || fullText == null) {
			return;
		}
		CharSequence workingText = fullText;
		Layout layout = createWorkingLayout(workingText, width);
		if (layout.getLineCount() > maxLines) {
			workingText = fullText.subSequence(0, layout.getLineEnd(maxLines - 1));
			// Each pass drops one character and lays the text out again, until the ellipsis also
			// fits on the last line or nothing is left.
			while (workingText.length() > 0
					&& createWorkingLayout(TextUtils.concat(workingText, ELLIPSIS), width).getLineCount() > maxLines) {
				workingText = workingText.subSequence(0, workingText.length() - 1);
			}
			workingText = TextUtils.concat(workingText, ELLIPSIS);
		}
		// Comparing strings skips setText when the shown text is already right, so a redraw does
		// not start another text change.
		if (!workingText.toString().equals(getText().toString())) {
			programmaticChange = true;
			try {
				setText(workingText);
			} finally {
				programmaticChange = false;
			}
		}
	}

	private Layout createWorkingLayout(CharSequence text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0f, false);
	}
}
