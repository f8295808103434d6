/*
 * Shows twelve colour swatches in a four-column grid, one square view per colour. Each view
 * carries its colour as its tag, and the dialog is the click listener for every swatch. A tap
 * reads the tag, passes the colour to the callback and closes the dialog.
 */
package factory.widgets.MIUIDigitalClock;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

/** Colour swatches, the initial one outlined; a tap hands its colour to the callback. */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {
	private final ColorPickerCallback callback;

	public ColorPickerDialog(Context context, ColorPickerCallback callback, int initialColor) {
		super(context);
		this.callback = callback;
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(4);
		// Converts 64 dp to pixels; at density 2.0 each swatch is 128 px square and its outline is
		// 16 px wide.
		int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		for (int color : new int[] { Color.WHITE, 0xFFC0C0C0, 0xFF808080, 0xFF404040, Color.BLACK, Color.RED,
				0xFFFF8000, Color.YELLOW, 0xFF00C000, Color.CYAN, Color.BLUE, Color.MAGENTA }) {
			GradientDrawable swatch = new GradientDrawable();
			swatch.setColor(color);
			// Only an exact ARGB match is outlined, so an initial colour outside the palette
			// leaves every swatch plain. The outline is white on swatches whose green channel is
			// below 128 and black on the rest.
			if (color == initialColor)
				swatch.setStroke(size / 8, Color.green(color) < 128 ? Color.WHITE : Color.BLACK);
			View view = new View(context);
			view.setBackground(swatch);
			view.setTag(color);
			view.setOnClickListener(this);
			grid.addView(view, size, size);
		}
		setContentView(grid);
	}

	public void onClick(View swatch) {
		// The tag was set from an int in the constructor, so the cast unboxes the swatch's colour.
		callback.onColorSelected((Integer) swatch.getTag());
		dismiss();
	}

	/**
	 * Alpha is ignored: 0xFF808080 counts as grey, 0xFFFF8000 does not.
	 */
	public static boolean isGrayscale(int color) {
		return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
	}
}
