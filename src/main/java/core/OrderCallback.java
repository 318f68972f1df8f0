package core;

import kz.valtavan.aparupassenger.model.CompanionOrderModel;

/**
 * Result of a companion order action (create, edit, delete). onComplete comes first, once the
 * request is over either way; then onResult with the server's status and message, or onError.
 */
public interface OrderCallback {
    void onResult(CompanionOrderModel order, int orderMode, int orderAction, String status, String message);

    void onError(String message);

    void onComplete();
}
