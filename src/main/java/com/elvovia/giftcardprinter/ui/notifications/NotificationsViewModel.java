/*
 * Holds one fixed string in LiveData, set by the constructor and never changed afterwards; getText
 * exposes it without the setters.
 */
package com.elvovia.giftcardprinter.ui.notifications;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public NotificationsViewModel() {
        mText = new MutableLiveData<>();
        // setValue asserts it runs on the main thread, so this view model must be constructed
        // there.
        mText.setValue("This is notifications fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
