/*
 * Retrofit Callback<Void> given to the "Off" sendSwitchState call in FeedSettingsActivity. Both
 * methods only run Kotlin non-null argument checks, so a success, an HTTP error response and a
 * network failure all end without effect.
 */
package kz.valtavan.aparupassenger.settings.profile;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Ignores the result of the "Off" switch-state request
public final class EmptyOffCallback implements Callback<Void> {
    public EmptyOffCallback() {
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(response, "response");
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(t, "t");
    }
}
