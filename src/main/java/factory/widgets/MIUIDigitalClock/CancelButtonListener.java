package factory.widgets.MIUIDigitalClock;

/** Leaves the configuration with the RESULT_CANCELED that its onCreate set. */
public class CancelButtonListener extends CloseButtonListener {

	/**
	 * Only finishes the screen; setResult is never called here.
	 */
	public CancelButtonListener(CountdownConfiguration config) {
		super(config);
	}
}
