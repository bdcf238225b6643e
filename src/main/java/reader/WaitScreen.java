/*
 * Creates one shared "Please wait..." form with a ticker, once, when the class is first
 * initialized.
 */
package reader;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Ticker;

public final class WaitScreen {
	public final static Form waitForm;
	static {
		waitForm = new Form("Please wait...");
		waitForm.setTicker(
			new Ticker("ebookstore.example - best eBooks"));
		waitForm.append("Please wait...");
	}
}
