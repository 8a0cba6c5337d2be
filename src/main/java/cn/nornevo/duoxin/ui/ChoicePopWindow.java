/*
 * Builds a full-width bottom pop-up from view_choice_pop, fills its optional title and two
 * buttons, and sends each button's click through one wrapper that closes the window and then calls
 * the caller's listener.
 */
package cn.nornevo.duoxin.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.nornevo.duoxin.R;

/**
 * 底部选择框：两个按钮显示items[0]、items[1]，点击交给listener后关闭；点外面或返回键不选关闭
 */
public class ChoicePopWindow extends PopupWindow {

	public ChoicePopWindow(Context context, String title, String[] items,
			final View.OnClickListener listener) {
		// The final true makes the window focusable.
		super(LayoutInflater.from(context).inflate(R.layout.view_choice_pop,
				null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		View view = getContentView();
		if (title != null) {
			TextView titleView = (TextView) view.findViewById(R.id.pop_title);
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the window is already closed when listener runs, so the
				// tests see isShowing false right after a click.
				dismiss();
				listener.onClick(v);
			}
		};
		// items needs at least two entries, and listener must not be null by the time a button is
		// clicked.
		int[] ids = { R.id.btn_func_one, R.id.btn_func_two };
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) view.findViewById(ids[i]);
			button.setText(items[i]);
			button.setOnClickListener(click);
		}
		// Colour 0 is fully transparent, so only the layout's own background shows.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
