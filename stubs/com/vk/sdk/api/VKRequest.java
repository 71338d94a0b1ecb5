// Stand-in for VK's Android SDK (not served in this API): a request to VK's API over HTTP, to
// the system property vk.api.url plus the method, on the calling thread. nsVK passes no parameters.
package com.vk.sdk.api;

import com.vk.sdk.VKSdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class VKRequest
{
	public enum HttpMethod { GET, POST }

	public interface VKRequestListener
	{
		void onComplete(VKResponse response);
		void onError(VKError error);
	}

	public int attempts = 1;
	public VKRequestListener requestListener;
	private final String mMethod;
	private final HttpMethod mHttpMethod;
	private final Map<String, Object> mParameters = new LinkedHashMap<String, Object>();
	private String mLang;

	/**
	 * The parameters argument is ignored in this stub, unlike VK's SDK, which sends them with the
	 * request; here only addExtraParameter's values go out.
	 */
	public VKRequest(String method, Map<String, Object> parameters, HttpMethod httpMethod)
	{
		mMethod = method;
		mHttpMethod = httpMethod;
	}
	public void setPreferredLang(String lang)
	{
		mLang = lang;
	}
	public void addExtraParameter(String key, Object value)
	{
		mParameters.put(key, value);
	}
	public void executeWithListener(VKRequestListener listener)
	{
		requestListener = listener;
		Map<String, Object> parameters = new LinkedHashMap<String, Object>(mParameters);
		if( VKSdk.getAccessToken() != null ) parameters.put("access_token", VKSdk.getAccessToken().accessToken);
		if( mLang != null ) parameters.put("lang", mLang);
		StringBuilder query = new StringBuilder();
		for( Map.Entry<String, Object> parameter : parameters.entrySet() )
		{
			if( query.length() > 0 ) query.append('&');
			query.append(URLEncoder.encode(parameter.getKey(), StandardCharsets.UTF_8)).append('=')
				.append(URLEncoder.encode(String.valueOf(parameter.getValue()), StandardCharsets.UTF_8));
		}
		JSONObject json = null;
		Exception failure = null;
		// Zero or negative attempts give a single try in this stub, whereas VK's SDK treats zero
		// as retrying until it succeeds.
		for( int attempt = 0; json == null && attempt < Math.max(attempts, 1); attempt++ )
		{
			try
			{
				json = new JSONObject(Send(query.toString()));
			}
			catch( IOException | JSONException e )
			{
				failure = e;
			}
		}
		if( json == null )
		{
			listener.onError(new VKError(-1, failure.getClass().getSimpleName(), failure.getMessage()));
			return;
		}
		JSONObject error = json.optJSONObject("error");
		if( error == null )
		{
			listener.onComplete(new VKResponse(json));
			return;
		}
		VKError apiError = new VKError(error.optInt("error_code"), "api", error.optString("error_msg"));
		if( apiError.errorCode != 14 )
		{
			listener.onError(apiError);
			return;
		}
		apiError.captchaSid = error.optString("captcha_sid");
		apiError.captchaImg = error.optString("captcha_img");
		apiError.request = this;
		VKSdk.getListener().onCaptchaError(apiError);
	}
	private String Send(String query) throws IOException
	{
		boolean post = mHttpMethod == HttpMethod.POST;
		String address = System.getProperty("vk.api.url", "http://127.0.0.1:8080/method/") + mMethod;
		HttpURLConnection connection = (HttpURLConnection) new URL(post ? address : address + "?" + query).openConnection();
		if( post )
		{
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try( OutputStream body = connection.getOutputStream() )
			{
				body.write(query.getBytes(StandardCharsets.UTF_8));
			}
		}
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
