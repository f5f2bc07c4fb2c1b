/*
 * An empty presenter over an Object view that adds nothing to BasePresenter.
 */
package com.talriza.chat.me.person.draft.protocol.impl;

import com.talriza.chat.base.presenter.BasePresenter;

public class VideoUploadPresenter extends BasePresenter<Object> {
}
