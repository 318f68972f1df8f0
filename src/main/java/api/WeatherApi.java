package api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * OpenWeatherMap current weather at a position (the widget's temperature and icon).
 */
public interface WeatherApi {
    @GET("/data/2.5/weather")
    Call<JsonObject> getWeather(@Query("lat") double latitude, @Query("lon") double longitude,
                                @Query("appid") String appId, @Query("units") String units);
}
