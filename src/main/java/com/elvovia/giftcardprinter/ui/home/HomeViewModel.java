/*
 * Holds one fixed string in LiveData, set once by the constructor and never changed afterwards;
 * getText returns it typed as LiveData, which hides the setters.
 */
package com.elvovia.giftcardprinter.ui.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public HomeViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is home fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
