package com.mivato.message.listener;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClearErrorInfoTextWatcherTest {

    @Test
    public void typingClearsTheErrorText() {
        TextView error = new TextView(RuntimeEnvironment.getApplication());
        error.setText("账号不存在");
        EditText input = new EditText(RuntimeEnvironment.getApplication());
        input.addTextChangedListener(new ClearErrorInfoTextWatcher(error));
        input.setText("a");
        assertEquals("", error.getText().toString());
    }
}
