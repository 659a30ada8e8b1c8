package com.mivato.commonmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * 承载任意 Fragment 的 Activity。启动 Intent 的 extras（去掉 Fragment 类名）即为 Fragment 的 arguments。
 */
public class ContainerActivity extends AppCompatActivity {
    private static final String EXTRA_FRAGMENT_CLASS = "com.mivato.commonmodule.ContainerActivity.FRAGMENT_CLASS";

    public static Intent getJumpIntent(Context context, Class<? extends Fragment> fragmentClass) {
        return getJumpIntent(context, fragmentClass, null);
    }

    public static Intent getJumpIntent(Context context, Class<? extends Fragment> fragmentClass, Bundle bundle) {
        Intent intent = new Intent(context, ContainerActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时 FragmentManager 会自行恢复 Fragment
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        String className = extras == null ? null : extras.getString(EXTRA_FRAGMENT_CLASS);
        if (className == null) {
            finish();
            return;
        }
        Bundle args = new Bundle(extras);
        args.remove(EXTRA_FRAGMENT_CLASS);
        Fragment fragment = Fragment.instantiate(this, className, args);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }
}
