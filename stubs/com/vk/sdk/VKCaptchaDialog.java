// Stand-in for VK's Android SDK (not served in this API): asks the user for a captcha's text and
// sends the request that VK refused again with the answer.
package com.vk.sdk;

import android.app.AlertDialog;
import android.widget.EditText;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog
{
	private final VKError mError;

	public VKCaptchaDialog(VKError captchaError)
	{
		mError = captchaError;
	}
	public void show()
	{
		// The captcha's address is shown as text here, whereas VK's dialog loads and shows the
		// image.
		final EditText answer = new EditText(VKUIHelper.getTopActivity());
		new AlertDialog.Builder(VKUIHelper.getTopActivity()).setMessage(mError.captchaImg).setView(answer)
			.setPositiveButton(android.R.string.ok, (dialog, which) -> {
				mError.request.addExtraParameter("captcha_sid", mError.captchaSid);
				mError.request.addExtraParameter("captcha_key", answer.getText().toString());
				mError.request.executeWithListener(mError.request.requestListener);
			}).show();
	}
}
