/*
 * Permission view model with two LiveData streams whose names run opposite to what they carry.
 * checkPermissions posts a SelectionList of the permissions and request code on permissionResult
 * only when hasPermissions reports false. onPermissionsResult posts the permissions, their grant
 * results and the request code on permissionRequest.
 */
package com.talriza.chat.recommend.popular.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.appcore.PermissionUtils;
import com.talriza.chat.base.viewmodel.BaseViewModel;
import com.talriza.chat.recommend.popular.viewmodel2.SelectionList;

/**
 *
 * 权限请求的ViewModel
 */

public class PermissionViewModel extends BaseViewModel {
    private MutableLiveData<SelectionList> permissionResult;
    private MutableLiveData<SelectionList> permissionRequest;

    public PermissionViewModel(){
        permissionResult = new MutableLiveData<>();
        permissionRequest = new MutableLiveData<>();
    }

    public LiveData<SelectionList> getPermissionResult() {
        return permissionResult;
    }

    public LiveData<SelectionList> getPermissionRequest() {
        return permissionRequest;
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] results) {
        setValues(new SelectionList(permissions, results, requestCode), permissionRequest);
    }

    /**
     * Returns the hasPermissions answer, checked against the application instance. When it is
     * true, nothing is posted.
     */
    public boolean checkPermissions(String[] permissions, int code) {
        boolean result = PermissionUtils.hasPermissions(VshowApplication.getInstance(), permissions);
        if (!result){
            setValues(new SelectionList(permissions, code), permissionResult);
        }
        return result;
    }
}
