package api

import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Retrofit

/**
 * Retrofit client for the weather service. It carries no session headers, only the ones added by
 * WeatherInterceptor, and is built through ApiClientProvider like the other clients.
 */
class WeatherClient {
    companion object {
        fun create(baseUrl: String, interceptor: WeatherInterceptor): Retrofit {
            return ApiClientProvider.getClient(baseUrl, interceptor)
        }

        /**
         * Asks for JSON and lets a cached answer up to ten minutes old be used, since the
         * temperature is refreshed only when the widget updates.
         */
        class WeatherInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request().newBuilder()
                    .header("Accept", "application/json")
                    .header("Cache-Control", "max-age=600")
                    .build()
                return chain.proceed(request)
            }
        }
    }
}
