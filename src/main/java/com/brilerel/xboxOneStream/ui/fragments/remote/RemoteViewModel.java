/*
 * Holds a fixed text for the remote screen in LiveData, set once in the constructor and exposed
 * read-only through getText.
 */
package com.brilerel.xboxOneStream.ui.fragments.remote;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RemoteViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public RemoteViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is remote fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }

}
