/*
 * A single-line text box that works with SubViewFragment: a first touch tells the fragment editing
 * began, Back is passed to BackKeyChack before the keyboard takes it, the editor action hides the
 * keyboard and asks the fragment to hide the box, and endEdit clears both editing flags before
 * sending the text with the view's id through TextViewEdit.
 */
package jp.daldabex;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** The text box of CreateTextView; its editing ends with the text at the engine. */
public class EditTextView extends EditText {
	final SubViewFragment fragment;
	boolean editing;

	public EditTextView(SubViewFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
		setSingleLine(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down part of a touch, and only when not already editing, reports the change, so
		// one tap reports once; super still handles focus and the cursor.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !editing) {
			fragment.TextViewChange(this, 0);
			fragment.textEditing = true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Checked only on key down, so one Back press reaches BackKeyChack once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			fragment.BackKeyChack();
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void onEditorAction(int actionCode) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
		fragment.hideEditText(this);
	}

	/** Ends editing and hands the text to the engine. */
	public void endEdit() {
		// Both flags are cleared before the text is sent, so the fragment sees editing as ended
		// when TextViewEdit runs.
		editing = false;
		fragment.textEditing = false;
		fragment.TextViewEdit(getId(), getText().toString(), false);
	}
}
