/*
 * Confirms a submitted withdrawal by showing the account, bank and amount passed in as intent
 * extras; the Done button and the back key both just finish the screen.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dratenex.ygsj.i.NoDoubleClickListener;

public class UserApplyCashSuccess extends BaseActivity {
    public static UserApplyCashSuccess instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_apply_cash_success);
        instance = this;
        initControls();
    }

    private void initControls() {
        TextView tvDone = (TextView) findViewById(R.id.tvDone);
        tvDone.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                instance.finish();
            }
        });
        TextView tvBankShowName = (TextView) findViewById(R.id.tvBankShowName);
        TextView tvBankAccountCode = (TextView) findViewById(R.id.tvBankAccountCode);
        TextView tvCashMoney = (TextView) findViewById(R.id.tvCashMoney);

        Intent intent = UserApplyCashSuccess.this.getIntent();
        // Formats the text as AccountName (BankName); for example, extras A and B give "A (B)". A
        // missing extra is concatenated as the text null.
        tvBankShowName.setText(intent.getStringExtra("AccountName") + " (" + intent.getStringExtra("BankName") + ")");
        tvBankAccountCode.setText(intent.getStringExtra("AccountCode"));
        // The CashMoney extra is shown as given with the 元 suffix, so "100" becomes "100 元"; no
        // number formatting is done.
        tvCashMoney.setText(intent.getStringExtra("CashMoney") + " 元");

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            instance.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
