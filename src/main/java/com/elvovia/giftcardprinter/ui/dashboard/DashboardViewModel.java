/*
 * Holds one observable text value, set to a fixed message when the model is created, for a screen
 * to observe.
 */
package com.elvovia.giftcardprinter.ui.dashboard;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class DashboardViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public DashboardViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is dashboard fragment");
    }

    /**
     * Returned as LiveData, so callers can observe the value but not set it.
     */
    public LiveData<String> getText() {
        return mText;
    }
}
