package com.ixberen.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixberen.applauncher.R;

/**
 * An int colour preference: its row shows the colour, a click asks for "#AARRGGBB".
 */
public class ColorPickerPreference extends Preference {
	int value = Color.BLACK;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, Color.BLACK);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			value = getPersistedInt(value);
		} else {
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		if (frame.getChildCount() == 0) {
			int size = (int) (24 * getContext().getResources().getDisplayMetrics().density + 0.5f);
			frame.addView(new ColorPickerPrefWidgetView(getContext(), null), new ViewGroup.LayoutParams(size, size));
		}
		// The superclass hides the frame when no widget layout is set.
		frame.setVisibility(View.VISIBLE);
		// The widget view draws its outline over this fill.
		frame.getChildAt(0).setBackgroundColor(value);
	}

	@Override
	protected void onClick() {
		final EditText input = new EditText(getContext());
		input.setText(String.format("#%08X", value));
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setView(input)
				.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							setColor(Color.parseColor(input.getText().toString()));
						} catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
							// Not a colour (an empty text fails on its first char): the value stays.
						}
					}
				})
				.setNegativeButton(R.string.dialog_button_cancel, null)
				.show();
	}

	public void setColor(int color) {
		value = color;
		persistInt(color);
		notifyChanged();
	}
}
