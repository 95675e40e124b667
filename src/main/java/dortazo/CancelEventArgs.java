/*
 * Event argument with a cancel flag, false until setCancel changes it.
 */
package dortazo;

public class CancelEventArgs extends EventArgs {
	private boolean _cancel;
	
	public boolean getCancel() {
		return _cancel;
	}
	
	public void setCancel(boolean value) {
		_cancel = value;
	}
}
