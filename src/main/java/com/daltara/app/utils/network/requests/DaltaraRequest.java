/*
 * Builds Volley requests for the app's API and supplies their headers. The static request factory
 * looks up the RequestMap registered for a request code in RequestCodes, formats its URL pattern
 * with the given arguments onto the base URL, and passes the method, response class and background
 * flag from that map to the GsonRequest constructor. When Volley asks for headers, getHeaders adds
 * JSON, API version and country headers, the stored API key for most codes, and a hashed device id
 * for a few codes.
 */
package com.daltara.app.utils.network.requests;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daltara.app.MyApplication;
import com.daltara.app.R;
import com.daltara.app.utils.Preferences;
import com.daltara.app.utils.Secure;
import com.daltara.app.utils.network.RequestCodes;

import il.co.taldatro.infrastructure.network.RequestMap;
import il.co.taldatro.infrastructure.network.requests.GsonRequest;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class DaltaraRequest<T> extends GsonRequest<T> {

	/**
	 * Base URL for the Daltara API
	 */
	private static final String BASE_URL = MyApplication.getInstance().getString(R.string.base_url);

	/**
	 * Belongs to one request and is refilled on each getHeaders call, so repeated calls overwrite
	 * the same keys.
	 */
	private final Map<String, String> mHeaders = new HashMap<String, String>();

	protected DaltaraRequest(Context context, int method, int requestCode, String[] url, String urlFormat, Object body, Class<T> clazz, boolean inBackground, Response.Listener<T> listener) {
		super(context, method, requestCode, url, urlFormat, body, clazz, inBackground, listener);
	}

	/**
	 * The shorter overloads pass null for the missing URL arguments and body and share one code
	 * path.
	 */
	public static GsonRequest request(Context context, int requestCode, Response.Listener<?> listener) {
		return request(context, requestCode, null, null, listener);
	}

	public static GsonRequest request(Context context, int requestCode, String[] url, Response.Listener<?> listener) {
		return request(context, requestCode, url, null, listener);
	}

	public static GsonRequest request(Context context, int requestCode, Object body, Response.Listener<?> listener) {
		return request(context, requestCode, null, body, listener);
	}

	public static GsonRequest request(Context context, int requestCode, String[] url, Object body, Response.Listener<?> listener) {
		RequestMap requestMap = GsonRequest.getRequestMap(RequestCodes.class, requestCode);
		// MessageFormat fills the {0}, {1} placeholders of the mapped pattern from the url array
		// in order, so a pattern "users/{0}" with url {"42"} yields BASE_URL + "users/42".
		String urlFormat = BASE_URL + new MessageFormat(requestMap.url()).format(url);
		Class<?> clazz = requestMap.clazz();
		int method = requestMap.method();
		boolean inBackground = requestMap.inBackground();

		return new DaltaraRequest(context, method, requestCode, url, urlFormat, body, clazz, inBackground, listener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Context context = MyApplication.getInstance().getApplicationContext();
		Preferences preferences = Preferences.getInstance(context);

		mHeaders.put("Accept", "application/json");
		mHeaders.put("X-Api-Ver", "1");
		mHeaders.put("X-Country", MyApplication.getInstance().getCountry().name());

		// Sign-up, sign-in, forgot-password and license-settings requests are sent without an API
		// key; every other code sends the stored key, or an empty string if none is stored.
		if (mRequestCode != RequestCodes.SIGN_UP &&
				mRequestCode != RequestCodes.SIGN_IN &&
				mRequestCode != RequestCodes.FORGOT_PASSWORD &&
				mRequestCode != RequestCodes.LICENSE_SETTINGS) {
			mHeaders.put("X-Api-Key", preferences.get(R.string.key_api_key, ""));
		}

		if (mRequestCode == RequestCodes.SIGN_UP ||
				mRequestCode == RequestCodes.SIGN_IN ||
				mRequestCode == RequestCodes.UPGRADE ||
				mRequestCode == RequestCodes.ENABLE_PUSH_NOTIFICATIONS) {
			// Only a SHA-512 hash of the platform ANDROID_ID is sent, and only for sign-up,
			// sign-in, upgrade and enabling push notifications.
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			mHeaders.put("X-Device-Id", Secure.sha512(androidId));
		}
		return mHeaders;
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
	}
}
