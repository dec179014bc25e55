/*
 * Per-session holder of the four DAOs. For each entity it clones the DAO config from DaoMaster's
 * map, sets up a separate identity scope on the clone, builds the DAO against the clone and
 * registers it under the entity class. Generic session calls such as insert or load then find the
 * right DAO by the entity's class. The map must contain all four DAO classes, or a get returns
 * null and the clone fails.
 */
package com.neusoft.snap.db.greendao;

import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig contactsInfoVODaoConfig;
    private final DaoConfig messageVODaoConfig;
    private final DaoConfig recentChatVODaoConfig;
    private final DaoConfig uploadTaskVODaoConfig;

    private final ContactsInfoVODao contactsInfoVODao;
    private final MessageVODao messageVODao;
    private final RecentChatVODao recentChatVODao;
    private final UploadTaskVODao uploadTaskVODao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning comes before initIdentityScope so the entity cache belongs to this session
        // alone. Setting up the scope on the shared config would give every session one cache.
        contactsInfoVODaoConfig = daoConfigMap.get(ContactsInfoVODao.class).clone();
        contactsInfoVODaoConfig.initIdentityScope(type);

        messageVODaoConfig = daoConfigMap.get(MessageVODao.class).clone();
        messageVODaoConfig.initIdentityScope(type);

        recentChatVODaoConfig = daoConfigMap.get(RecentChatVODao.class).clone();
        recentChatVODaoConfig.initIdentityScope(type);

        uploadTaskVODaoConfig = daoConfigMap.get(UploadTaskVODao.class).clone();
        uploadTaskVODaoConfig.initIdentityScope(type);

        // Each DAO receives this session, so the DAO and its session reach each other.
        contactsInfoVODao = new ContactsInfoVODao(contactsInfoVODaoConfig, this);
        messageVODao = new MessageVODao(messageVODaoConfig, this);
        recentChatVODao = new RecentChatVODao(recentChatVODaoConfig, this);
        uploadTaskVODao = new UploadTaskVODao(uploadTaskVODaoConfig, this);

        // Maps each entity class to its DAO. RecentChatVO maps to a DAO whose key type is Void.
        registerDao(ContactsInfoVO.class, contactsInfoVODao);
        registerDao(MessageVO.class, messageVODao);
        registerDao(RecentChatVO.class, recentChatVODao);
        registerDao(UploadTaskVO.class, uploadTaskVODao);
    }
}
