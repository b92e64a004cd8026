/*
 * Feeds resolved host addresses into a DoctorActivity through its static accessors: the
 * subscription handle is stored there for disposal in onDestroy, each address of a non-null array
 * is appended on its own line to the activity's addresses label, and the grown label then goes
 * into the result buffer. The activity field must be set before subscribing.
 */
package com.allania.lvs.connect;

import com.google.firebase.database.annotations.NotNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class AddressObserver implements Observer<String[]> {
    public DoctorActivity activity;

    @Override
    public void onSubscribe(@NotNull Disposable disposable) {
        DoctorActivity.setDisposable(activity,disposable);
    }

    @Override
    public void onNext(@NotNull String[] addresses) {
        if ( addresses != null ) {
            for (String address : addresses) {
                DoctorActivity.appendAddress(activity,"\n" + address);
            }
            DoctorActivity.getResultBuffer(activity).append(DoctorActivity.getAddressesLabel(activity)).append("\n");
        }
    }

    @Override
    public void onError(@NotNull Throwable t) {
        // On failure the label is still written, holding whatever addresses earlier arrays had
        // added.
        DoctorActivity.getResultBuffer(activity).append(DoctorActivity.getAddressesLabel(activity)).append("\n");
    }

    @Override
    public void onComplete() {

    }


}
