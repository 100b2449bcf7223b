/*
 * Does two jobs. Instance methods assemble JavaScript variable declarations as strings (app,
 * params and media objects), with double quotes in values escaped. The static evaluateVariable
 * replaces each "#{name}" placeholder in a string with a value looked up by evaluateExpression: a
 * media resource property, a fixed player string or the application name.
 */
package com.akamai.amp.config.js;

import android.content.Context;

import com.akamai.amp.media.elements.MediaResource;
import com.akamai.amp.parser.feed.FeedParser;
import com.akamai.amp.utils.Utils;

import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsEvaluator {

	private String	media,
					params,
					app,
					evalRegex = "/#\\{([^#]*)\\}/g";

	/**
	 * The character class holds only the double quote, listed twice. Each match gets a backslash
	 * prefix, so a"b becomes a\"b.
	 */
	private Pattern	SPECIAL_REGEX_CHARS = Pattern.compile("[\"\"]");


	public String	escapeSpecialRegexChars(String str) {
		return SPECIAL_REGEX_CHARS.matcher(str).replaceAll("\\\\$0");
	}

	public void createAppJS(Context context) {

		app = "var app= {";
		app = app + setValue("name", Utils.getApplicationName(context));
		// setValue leaves a trailing comma, so the closing " f:0" keeps the literal well formed,
		// as in var app= {name: "X",  f:0};
		app += " f:0};";
	}

	public void createParamsJS(Hashtable<String,Object> params) {

		this.params = "var params= {";
		this.params = this.params + setValue("version", "Akamai Android SDK 9.3.0 player");
		this.params = this.params + setValue("mode", "Android SDK");

		// Values pass through String.valueOf, so a null value is written as the text "null".
		for(Map.Entry<String, Object> entry : params.entrySet())
			this.params = this.params + setValue(entry.getKey().toString(), String.valueOf(entry.getValue()));

		this.params += " f:0};";
	}

	public void createMediaJS(MediaResource res) {

		media = "var media= {";

		addMediaVal("description", res.getDescription());
		addMediaVal("guid", res.getGuid());
		addMediaVal("poster", res.getPoster());
		addMediaVal("title", res.getTitle());
		addMediaVal("temporalType", res.getTemporalType());
		addMediaVal("category", res.getCategory());

		media += " f:0};";
	}

	private void	addMediaVal(String key, String value) {

		// Null values are left out entirely, because setValue would pass null to the escaping
		// matcher.
		if( value != null )
			media = media + setValue(key, value);
	}

	private String	setValue(String name, String value) {

		String escapedValue = escapeSpecialRegexChars(value);
		return name + ": \"" + escapedValue + "\", ";
	}

	public static boolean containsJSExpression(String expressions) {
		// Only the opening "#{" is checked, not a closing brace.
		return expressions.indexOf("#{") >= 0;
	}

	public static String evaluateVariable(Context context, MediaResource res, String str) {

		String expressions = str,
				evaluatedProp;
		int index = expressions.indexOf("#{");

		if( index >= 0 ) {

			// The name part must be non-empty and contain no digits, and it ends at the first
			// closing brace. "#{app.name} - #{media.title}" matches twice, while "#{media.p2}" is
			// left untouched.
			Pattern MY_PATTERN = Pattern.compile("(\\#\\{)(\\D+?)(\\})");
			Matcher m = MY_PATTERN.matcher(expressions);
			StringBuffer sb = new StringBuffer();
			String evaluatedName;

			while (m.find()) {
				evaluatedName = m.group(2);
				evaluatedProp = evaluateExpression(context, res, evaluatedName);
				// the evaluated value is inserted literally
				m.appendReplacement(sb, Matcher.quoteReplacement(evaluatedProp));
			}

			// Copies the text after the last placeholder.
			m.appendTail(sb);
			expressions = sb.toString();
		}

		return expressions;
	}

	/**
	 * Names are tried in order: media properties (only when res is non-null), then player mode,
	 * player version and app name. Because these are prefix checks, "media.titleX" also gives the
	 * title. An unresolved name is returned as itself, so "#{foo}" becomes "foo".
	 */
	private static String	evaluateExpression(Context context, MediaResource res, String evaluatedName) {

		String value = null;

		if( evaluatedName.startsWith("media.") && res != null ) {

			if( evaluatedName.startsWith("media.title" ))
				value = res.getTitle();
			else
				value = FeedParser.getStringPropertyByPath(evaluatedName, res);
		}
		else if( evaluatedName.startsWith("player.mode"))
			value = "Android SDK";
		else if( evaluatedName.startsWith("player.version"))
			value = "Akamai Android SDK 9.3.0 player";
		else if( evaluatedName.startsWith("app.name"))
			value = Utils.getApplicationName(context);

		return value != null? value : evaluatedName;
	}

	public String evaluate(String jsExpressions) {
		return jsExpressions;
	}

	public void evalObject(String objectName) { }

	public void startEval() { }

	public void finishEval() { }
}
