package com.lannetro.statistics.open;

import com.lannetro.statistics.db.entity.EventRecord2;

import android.content.Context;

import androidx.annotation.Keep;

import com.lannetro.statistics.db.entity.AccountRecord;

import java.util.List;

/**
 * 统计sdk暴露的接口
 */
@Keep
public interface IStatisticsSdk {
    /**
     * 初始化统计
     *
     * @param context     上下文
     * @param versionName app versionName
     */
    void init(Context context, String versionName);

    /**
     * 销毁
     */
    void destroy();

    /**
     * 新增用户信息
     *
     * @param userInfo 用户信息
     */
    void add(AccountRecord userInfo);

    /**
     * 新增条目信息
     *
     * @param itemInfo 条目信息
     */
    void add(EventRecord2 itemInfo);

    /**
     * 更新用户信息
     *
     * @param userInfo 用户信息
     */
    void update(AccountRecord userInfo);

    /**
     * 根据用户id删除用户信息
     *
     * @param userId 用户id
     */
    void deleteUser(String userId);

    /**
     * 通过用户id查询用户信息
     *
     * @param userId 用户id
     * @return 用户信息
     */
    AccountRecord query(String userId);

    /**
     * 查询所有用户信息
     *
     * @return 所有用户信息
     */
    List<AccountRecord> query();

    /**
     * 删除条目信息
     *
     * @param itemInfo 条目信息
     */
    void delete(EventRecord2 itemInfo);

    /**
     * 查询条目记录
     *
     * @param key 查询的key
     * @return 条目列表
     */
    List<EventRecord2> queryItem(String key);

    /**
     * 添加事件
     *
     * @param event 事件
     */
    void add(StatisticsEvent event);

    /**
     * 更新网络状态
     *
     * @param netType 网络类型
     */
    void updateNetwork(String netType);

    /**
     * 调整时间戳
     *
     * @param offset 时间偏移量
     */
    void updateAdjustTimeDiff(long offset);

    /**
     * 更新会话状态
     */
    void updateSessionId();

    /**
     * 更新设备信息
     *
     * @param context 上下文
     */
    void updateDeviceInfo(Context context);

    /**
     * session时间过期
     */
    void sessionTimeOut();

    /**
     * 登录成功触发
     *
     * @param userID 用户ID
     */
    void loginSuccess(String userID, String sessionType, String registrationMethod, String visitorAccountAssociate);

    /**
     * 绑定成功触发
     *
     * @param userID                    绑定账号ID
     * @param visitorAccountAssociation 访客账号关联
     */
    void bindSuccess(String userID, String visitorAccountAssociation);

    /**
     * 退出登录
     */
    void logout();

    /**
     * 上报事件
     */
    void reportEvent();

    /**
     * 添加拦截器
     *
     * @param interceptor 事件拦截器
     * @return 添加结果，如果拦截器重复添加添加结果将返回false
     */
    boolean addInterceptor(EventInterceptor interceptor);

    /**
     * 移除事件拦截器
     *
     * @param interceptor 事件拦截器
     * @return 移除结果，如果移除的拦截器未被添加添加结果将返回false
     */
    boolean removeInterceptor(EventInterceptor interceptor);
}
