/*
 * Parses a JSON object with a "language" part and a "translator" part into the display fields of
 * one language entry; fromJsonString is the only public way to build one and yields null when the
 * text or any required key is malformed or missing.
 */
package io.melmelio.appcontext.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LanguageInfo {

	public String nameMain;
	public String nameSub;
	public String translatorName;
	public String translatorSub;
	public String linkText;
	public String linkUrl;
	private String code;

	private LanguageInfo(String code, String nameMain, String nameSub,
						 String translatorName, String translatorSub, String linkText, String linkUrl) {
		this.code = code;
		this.nameMain = nameMain;
		this.nameSub = nameSub;
		this.translatorName = translatorName;
		this.translatorSub =translatorSub;
		this.linkText = linkText;
		this.linkUrl = linkUrl;
	}

	/**
	 * Every key is required: a missing key throws JSONException, which is logged and turns the
	 * whole result into null rather than a partly filled entry.
	 */
	private static LanguageInfo fromJson(JSONObject json) {
		try {
			JSONObject language = json.getJSONObject("language");
			String code = language.getString("code");
			String nameMain = language.getString("nameMain");
			String nameSub = language.getString("nameSub");

			JSONObject translator = json.getJSONObject("translator");
			String translatorName = translator.getString("name");
			String translatorSub = translator.getString("nameSub");
			String linkText = translator.getString("linkText");
			String linkUrl = translator.getString("linkUrl");

			return new LanguageInfo(code, nameMain, nameSub, translatorName, translatorSub, linkText, linkUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static LanguageInfo fromJsonString(String json) {
		try {
			return LanguageInfo.fromJson(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getLinkUrl() {
		// An empty value and the literal text "null" both count as no link, so callers need only a
		// null check.
		if(TextUtils.isEmpty(this.linkUrl) || "null".equals(this.linkUrl)) {
			return null;
		} else {
			return linkUrl;
		}
	}

}
