// Stand-in for VK's Android SDK (not served in this API): a signed-in user's token.
package com.vk.sdk;

public class VKAccessToken
{
	public String accessToken;
	public String userId;
	public long expiresAt; // milliseconds since the epoch, 0 for never

	VKAccessToken(String accessToken, String userId, long expiresAt)
	{
		this.accessToken = accessToken;
		this.userId = userId;
		this.expiresAt = expiresAt;
	}
	boolean isExpired()
	{
		return expiresAt != 0 && expiresAt < System.currentTimeMillis();
	}
}
