package com.mivato.message.util.condition;

/**
 * 运行环境切换：setCondition 选定环境，changeCondition 使之生效（App.onCreate）。
 */
public class ConditionManager {
    private static final ConditionManager INSTANCE = new ConditionManager();
    private OnlineCondition mCondition;

    private ConditionManager() {
    }

    public static ConditionManager getInstance() {
        return INSTANCE;
    }

    public ConditionManager setCondition(OnlineCondition condition) {
        mCondition = condition;
        return this;
    }

    public void changeCondition() {
        if (mCondition != null) {
            mCondition.change();
        }
    }
}
