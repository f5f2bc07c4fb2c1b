/*
 * ARouter provider marker interface that adds no methods to IProvider.
 */
package com.lannetro.common.main.service;

import com.alibaba.android.arouter.facade.template.IProvider;

import kotlin.Metadata;
@Metadata
public interface IComposeService extends IProvider {

}
