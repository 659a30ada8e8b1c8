package com.mivato.jmessagemodule.db.dbmodule.condition;

import java.util.ArrayList;
import java.util.List;

/**
 * 例：new Where.Builder().equal("groupChatId", id).and().equal("userId", userId).build()
 */
public class Where implements QueryCondition {
    private final String mSelection;
    private final String[] mSelectionArgs;

    private Where(String selection, String[] selectionArgs) {
        mSelection = selection;
        mSelectionArgs = selectionArgs;
    }

    @Override
    public String getSelection() {
        return mSelection;
    }

    @Override
    public String[] getSelectionArgs() {
        return mSelectionArgs;
    }

    public static class Builder {
        private final StringBuilder mSelection = new StringBuilder();
        private final List<String> mArgs = new ArrayList<>();
        private boolean mNeedConnector;

        /**
         * null值匹配 IS NULL
         */
        public Builder equal(String column, Object value) {
            if (mNeedConnector) {
                mSelection.append(" AND ");
            }
            if (value == null) {
                mSelection.append(column).append(" IS NULL");
            } else {
                mSelection.append(column).append("=?");
                mArgs.add(String.valueOf(value));
            }
            mNeedConnector = true;
            return this;
        }

        public Builder and() {
            if (mNeedConnector) {
                mSelection.append(" AND ");
                mNeedConnector = false;
            }
            return this;
        }

        public Where build() {
            return new Where(mSelection.toString(), mArgs.toArray(new String[0]));
        }
    }
}
