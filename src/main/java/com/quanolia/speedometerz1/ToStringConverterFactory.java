/*
 * Retrofit converter factory that returns a response body as a String when the call's declared
 * result type is String.
 */
package com.quanolia.speedometerz1;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Hands Retrofit response bodies over as plain Strings.
 */
public class ToStringConverterFactory extends Converter.Factory {

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Only the exact String type matches. Returning null lets Retrofit ask the next registered
		// factory.
		if (String.class.equals(type)) {
			return new Converter<ResponseBody, String>() {
				@Override
				public String convert(ResponseBody value) throws IOException {
					// string() reads the whole body into memory and closes it.
					return value.string();
				}
			};
		}
		return null;
	}
}
