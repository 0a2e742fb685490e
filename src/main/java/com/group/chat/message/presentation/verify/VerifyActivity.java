package com.group.chat.message.presentation.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.app.JobIntentService;

import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.services.ValidateService;
import com.group.chat.message.domain.services.VerifyService;

/**
 * The number verification screen ChatNavigator.openVerify and VerifyService's notice open: the
 * number asks the server for a code (VerifyService), the code the SMS brought is checked
 * (ValidateService), both under the SIM's serial.
 */
public class VerifyActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, VerifyActivity.class);
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }

    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        phone = findViewById(R.id.verify_phone);
        if (getIntent().hasExtra("phone")) phone.setText(getIntent().getStringExtra("phone"));
        EditText code = findViewById(R.id.verify_code);
        findViewById(R.id.verify_send).setOnClickListener(v -> {
            VerifyService.verifying = true;
            JobIntentService.enqueueWork(this, VerifyService.class, 2011, work());
        });
        findViewById(R.id.verify_check).setOnClickListener(v -> {
            ValidateService.validating = true;
            JobIntentService.enqueueWork(this, ValidateService.class, 2012,
                    work().putExtra("verification", code.getText().toString()));
            setResult(RESULT_OK);
            finish();
        });
    }

    private Intent work() {
        return new Intent().putExtra("phone", phone.getText().toString())
                .putExtra("sim_serial_number", MessageUtils.getCurrentPhoneKey(this));
    }
}
