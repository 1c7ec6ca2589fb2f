// Stand-in for the ZBar camera QR scanner screen (com.zbar.lib.CaptureActivity): no camera here, so
// the code the camera would read (the module's MAC) is typed into a field; OK returns RESULT_OK
// with the code as the string extra "result" and finishes. Back cancels, as on the scanner.
// Its views are built in code; tests find them as android.R.id.edit and android.R.id.button1.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
	private EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		etCode = new EditText(this);
		etCode.setId(android.R.id.edit);
		etCode.setSingleLine(true);
		etCode.setHint("QR code / MAC");
		layout.addView(etCode, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		Button btnOk = new Button(this);
		btnOk.setId(android.R.id.button1);
		btnOk.setText(android.R.string.ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = etCode.getText().toString().trim();
				// A scanner answers only once it has read a code.
				if (TextUtils.isEmpty(code)) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("result", code);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout.addView(btnOk, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(layout);
	}
}
