/*
 * Callback that tells a listener which index was chosen in a QuestionStatusPopup.
 */
package com.ixrevia.ui;

public interface SelectionListener {
	
	public void onSelected(QuestionStatusPopup statusMenu, int index);

}
