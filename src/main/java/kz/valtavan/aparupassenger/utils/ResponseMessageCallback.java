/*
 * Retrofit callback that, for an HTTP 200 reply, shows the body's text as a toast when that text
 * is non-empty; other status codes show nothing.
 */
package kz.valtavan.aparupassenger.utils;

import kz.valtavan.aparupassenger.model.ResponseModel;

import app.common.ResultCallback;
import app.common.ToastUtils;

import retrofit2.Call;
import retrofit2.Response;

class ResponseMessageCallback implements ResultCallback<ResponseModel> {
    @Override
    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
        if (response.code() == 200) {
            if (response.body().text != null && !response.body().text.equals("")) {
                ToastUtils.showToast(response.body().text);
            }
        }
    }
}
