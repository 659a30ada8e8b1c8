package com.mivato.message.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtil {

    /** sp 转 px（四舍五入） */
    public static int sp2px(Context context, float spValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
