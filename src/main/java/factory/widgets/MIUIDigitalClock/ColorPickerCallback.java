package factory.widgets.MIUIDigitalClock;

/** Receives the colour picked in a ColorPickerDialog. */
public interface ColorPickerCallback {
	/**
	 * Called before the dialog dismisses, with the swatch's ARGB colour.
	 */
	void onColorSelected(int color);
}
