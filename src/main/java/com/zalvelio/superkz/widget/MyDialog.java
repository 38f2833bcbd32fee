/*
 * Builds a dialog layout in code: an optional title and message, a slot for one custom view, and
 * confirm and cancel buttons side by side. Both buttons share one click handler that tells them
 * apart and reports to OnMyDialogClickListener, which decides whether to dismiss, because the
 * dialog never closes itself on a tap. The listener must be set before showing, since the handler
 * calls it without a check.
 */
package com.zalvelio.superkz.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvelio.superkz.R;

/**
 * A dialog with a title, a message, an optional view and two buttons (confirm and cancel).
 */
public class MyDialog extends Dialog {

	private TextView titleView, messageView;
	private FrameLayout viewContainer;
	private Button trueButton, falseButton;
	private OnMyDialogClickListener listener;

	public interface OnMyDialogClickListener {
		void onTrueClick(MyDialog dialog);

		void onFlaseClick(MyDialog dialog);
	}

	public MyDialog(Context context) {
		super(context);
		// This must come before setContentView, because window features cannot be requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		titleView = new TextView(context);
		titleView.setTextSize(18);
		// The title and message stay hidden and take no space until their setters run.
		titleView.setVisibility(View.GONE);
		messageView = new TextView(context);
		messageView.setPadding(0, padding, 0, padding);
		messageView.setVisibility(View.GONE);
		viewContainer = new FrameLayout(context);
		trueButton = new Button(context);
		trueButton.setText(R.string.widget_ok);
		falseButton = new Button(context);
		falseButton.setText(R.string.widget_cancel);
		LinearLayout buttons = new LinearLayout(context);
		// Zero width with weight 1 splits the row evenly, and hiding the confirm button lets
		// cancel fill the row.
		buttons.addView(trueButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(falseButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(titleView);
		root.addView(messageView);
		root.addView(viewContainer);
		root.addView(buttons);
		setContentView(root);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any view other than the confirm button counts as cancel.
				if (v == trueButton) {
					listener.onTrueClick(MyDialog.this);
				} else {
					listener.onFlaseClick(MyDialog.this);
				}
			}
		};
		trueButton.setOnClickListener(onClickListener);
		falseButton.setOnClickListener(onClickListener);
	}

	/**
	 * Called with a String, this method is chosen. Dialog's own setTitle(int) still targets the
	 * window title that FEATURE_NO_TITLE hides.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
		messageView.setVisibility(View.VISIBLE);
	}

	public void setView(View view) {
		// Replaces any earlier view, so the slot holds at most one.
		viewContainer.removeAllViews();
		viewContainer.addView(view);
	}

	public void setTuerText(String text) {
		trueButton.setText(text);
	}

	public void setFalseText(String text) {
		falseButton.setText(text);
	}

	/** Shows or hides the confirm button. */
	public void showTrue(boolean show) {
		trueButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setCancel(boolean cancel) {
		setCancelable(cancel);
	}

	public void setOnMyDialogClickListener(OnMyDialogClickListener listener) {
		this.listener = listener;
	}
}
