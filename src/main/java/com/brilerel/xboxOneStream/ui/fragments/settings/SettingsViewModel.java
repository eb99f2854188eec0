/*
 * Holds a fixed placeholder string in LiveData for observers of getText; it does not read or store
 * any setting.
 */
package com.brilerel.xboxOneStream.ui.fragments.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SettingsViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public SettingsViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is options fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
