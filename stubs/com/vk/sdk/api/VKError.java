// Stand-in for VK's Android SDK (not served in this API): an error from VK's API, its sign-in,
// or the connection.
package com.vk.sdk.api;

public class VKError
{
	public int errorCode;
	public String errorReason;
	public String errorMessage;
	// Set for a captcha error (code 14): what the captcha dialog needs to send the request again.
	public String captchaSid;
	public String captchaImg;
	public VKRequest request;

	public VKError(int errorCode, String errorReason, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorReason = errorReason;
		this.errorMessage = errorMessage;
	}
}
