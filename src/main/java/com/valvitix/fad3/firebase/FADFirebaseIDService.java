/*
 * Registers this device's Firebase Cloud Messaging token with the app's backend and tracks the
 * outcome in an app-wide flag set through FADApplication.setMessaginRegister. onTokenRefresh sends
 * nothing itself: when Firebase has a token, it only resets that flag to false.
 * sendRegistrationToServer builds a JSON body from the device id and the token and posts it
 * through updateDevice. The request runs on the RxJava IO scheduler, and its result is handled on
 * the Android main thread. When the token is still null, a background thread polls Firebase once
 * per second and calls the method again once a token exists.
 */
package com.valvitix.fad3.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.valvitix.fad3.FADApplication;
import com.valvitix.fad3.api.ApiUtils;
import com.valvitix.fad3.api.model.BaseResponse;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FADFirebaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";

    @Override
    public void onTokenRefresh() {
        // A null token leaves the flag untouched, so a refresh with no token yet changes nothing.
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            FADApplication.getInstance().setMessaginRegister(false);
            Log.d(TAG, "Refreshed token received");
        }
    }

    /**
     * Envía el token generado al servidor
     * @param token FCM Token
     */
    public void sendRegistrationToServer(final String token) {
        // Stays null if the JSON text fails to parse, and that failure is only logged. The later
        // null check then skips the request.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(
                    "{\n" +
                            "  \"deviceUuid\": \"" + FADApplication.getInstance().getDeviceID() + "\",\n" +
                            "  \"deviceToken\": \"" + token + "\"\n" +
                            "}"
            );

        } catch (Exception e) {
            Log.e(TAG, "sendRegistrationToServer: "+e.getMessage());
        }

        // Three cases follow. With a parsed body and a non-empty token, the request is sent. With
        // a null token, a polling thread is started. With an empty token, or a failed parse with a
        // non-null token, nothing happens at all.
        if (jsonObject != null && token != null && token.length() > 0) {
            RequestBody body = RequestBody.create(
                    MediaType.parse(""), jsonObject.toString());
            // subscribeOn moves the network call off the calling thread, and observeOn delivers
            // the callbacks on the main thread.
            ApiUtils.getAPIService().updateDevice(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<BaseResponse>>() {
                                   // Runs after onNext on a normal finish and only logs; the flag
                                   // has already been decided in onNext.
                                   @Override
                                   public void onCompleted() {
                                       Log.i("TAG", "onSuccess: ");
                                   }

                                   // Any network or parsing failure marks the device as not
                                   // registered.
                                   @Override
                                   public void onError(Throwable e) {
                                       FADApplication.getInstance().setMessaginRegister(false);
                                       Log.e("TAG", "onError: " + e.getMessage());
                                   }

                                   @Override
                                   public void onNext(retrofit2.Response<BaseResponse> response) {
                                       // The flag becomes true only for a non-null body reporting
                                       // success. A response without a body, or with isSuccess()
                                       // false, leaves the flag as it was.
                                       if (response.body() != null &&
                                               response.body().isSuccess()) {
                                           FADApplication.getInstance().setMessaginRegister(true);
                                       }
                                       Log.i("TAG", "onNext: " + response);
                                   }

                               }
                    );
        } else if (token == null) {
            // Wait until Firebase provides a token, then retry the registration
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop has no timeout. An interrupt is only printed and polling continues,
                    // so the thread ends only once a token appears.
                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(FirebaseInstanceId.getInstance().getToken() != null){
                            // The token is now non-null, so this call takes the sending branch,
                            // unless the token is empty or the JSON fails to parse.
                            sendRegistrationToServer(FirebaseInstanceId.getInstance().getToken());
                            break;
                        }
                    }
                }
            }).start();
        }
    }

}
