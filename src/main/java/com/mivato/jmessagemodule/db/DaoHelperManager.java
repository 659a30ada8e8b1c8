package com.mivato.jmessagemodule.db;

import com.mivato.jmessagemodule.db.bean.ConversationBean;
import com.mivato.jmessagemodule.db.bean.ConversationMessageRelBean;
import com.mivato.jmessagemodule.db.bean.MessageBean;
import com.mivato.jmessagemodule.db.daohelper.BaseHelper;
import com.mivato.jmessagemodule.db.daohelper.ConversationDaoHelper;
import com.mivato.jmessagemodule.db.daohelper.ConversationMessageRelDaoHelper;
import com.mivato.jmessagemodule.db.daohelper.MessageDaoHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 按bean类取对应的DaoHelper（原生SQL查询）
 */
public class DaoHelperManager {
    private static final DaoHelperManager INSTANCE = new DaoHelperManager();

    private final Map<Class<?>, BaseHelper> mHelperMap = new HashMap<>();

    private DaoHelperManager() {
    }

    public static DaoHelperManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        mHelperMap.clear();
        mHelperMap.put(ConversationBean.class, new ConversationDaoHelper());
        mHelperMap.put(ConversationMessageRelBean.class, new ConversationMessageRelDaoHelper());
        mHelperMap.put(MessageBean.class, new MessageDaoHelper());
    }

    /**
     * @return 该bean的DaoHelper，未注册时为null
     */
    public synchronized BaseHelper getDaoHelper(Class<?> beanClass) {
        return mHelperMap.get(beanClass);
    }
}
