/*
 * Retrofit endpoint that returns current weather in metric units for a latitude and longitude.
 */
package com.quanolia.speedometerz1;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface WeatherService {

	@GET("data/2.5/weather?APPID=YOUR_OPENWEATHERMAP_APP_ID&units=metric")
	Call<String> getWeather(@Query("lat")double lat, @Query("lon")double lon);

}
