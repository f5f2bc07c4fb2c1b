/*
 * Builds one DAO per table from the configs DaoMaster registered. Each config is cloned so that
 * this session's identity scope is its own. The DAO is then created with that config and
 * registered against its entity class, so the base session's generic insert, load and query calls
 * reach it. clear empties all three identity scopes together.
 */
package com.talriza.chat.dao;

import com.talriza.chat.data.bean.NoticeInfo;
import com.talriza.chat.data.bean.SuggestionUserinfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import org.peldelin.version.VersionBean;

import java.util.Map;

/** Session holding one DAO per table of the "LannetroDatabase" database. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig versionBeanDaoConfig;
    private final DaoConfig noticeInfoDaoConfig;
    private final DaoConfig suggestionUserinfoDaoConfig;

    private final VersionBeanDao versionBeanDao;
    private final NoticeInfoDao noticeInfoDao;
    private final SuggestionUserinfoDao suggestionUserinfoDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the scope made by initIdentityScope from being shared with other sessions
        // built from the same map. A class missing from the map makes get return null and throws
        // here.
        versionBeanDaoConfig = daoConfigMap.get(VersionBeanDao.class).clone();
        versionBeanDaoConfig.initIdentityScope(type);
        noticeInfoDaoConfig = daoConfigMap.get(NoticeInfoDao.class).clone();
        noticeInfoDaoConfig.initIdentityScope(type);
        suggestionUserinfoDaoConfig = daoConfigMap.get(SuggestionUserinfoDao.class).clone();
        suggestionUserinfoDaoConfig.initIdentityScope(type);

        versionBeanDao = new VersionBeanDao(versionBeanDaoConfig, this);
        noticeInfoDao = new NoticeInfoDao(noticeInfoDaoConfig, this);
        suggestionUserinfoDao = new SuggestionUserinfoDao(suggestionUserinfoDaoConfig, this);

        // Registering by entity class lets AbstractDaoSession methods such as insert(entity) find
        // the right DAO.
        registerDao(VersionBean.class, versionBeanDao);
        registerDao(NoticeInfo.class, noticeInfoDao);
        registerDao(SuggestionUserinfo.class, suggestionUserinfoDao);
    }

    public void clear() {
        // After clear, the next load of a row reads it from the database again instead of
        // returning the cached object.
        versionBeanDaoConfig.clearIdentityScope();
        noticeInfoDaoConfig.clearIdentityScope();
        suggestionUserinfoDaoConfig.clearIdentityScope();
    }

    public VersionBeanDao getVersionBeanDao() {
        return versionBeanDao;
    }

    public NoticeInfoDao getNoticeInfoDao() {
        return noticeInfoDao;
    }

    public SuggestionUserinfoDao getSuggestionUserinfoDao() {
        return suggestionUserinfoDao;
    }
}
