// Stand-in for VK's Android SDK (not served in this API): VK's API answer.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse
{
	public JSONObject json;

	VKResponse(JSONObject json)
	{
		this.json = json;
	}
}
