// Stand-in for VK's Android SDK (not served in this API): an error from VK's API, its sign-in,
// or the connection.
package com.vk.sdk.api;

public class VKError
{
	public int errorCode;
	public String errorReason;
	public String errorMessage;
	// For a captcha (code 14)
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
