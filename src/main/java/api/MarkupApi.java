package api;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The driver's current markup for the home-screen widget. The body is JSON text with "markup" (a
 * whole percentage, "0" for none) and "text" (a note to show, may be empty).
 */
public interface MarkupApi {
    @GET("/App/WidgetMarkup")
    Call<String> getMarkup();
}
