/*
 * Shows a TextView with a fixed greeting as its whole content, built in code rather than from a
 * layout resource.
 */
package com.sollebex.yig.yaolala.dniaiye.d;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Opened by the guide's start button when the switch is "1". */
public class OtherActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("欢迎");
		setContentView(text);
	}
}
