/*
 * Hosts the consent flow. It shows the agreement fragment first and swaps in the result fragment
 * when a choice arrives through onConsentResult. On close it returns that choice to the caller as
 * a boolean extra under RESULT_EXTRA_CONSENT.
 */
package cards.davno.ui.gdpr;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import cards.davno.R;

public class GDPRActivity extends AppCompatActivity implements GDPRActionListener{
    public static final String EXTRA_BACK_ENABLED = "back_enabled";
    public static final String RESULT_EXTRA_CONSENT = "consent_result";
    /**
     * Last reported choice; it stays false until onConsentResult runs, so closing before any
     * choice reports no consent.
     */
    private boolean consent;
    private boolean backEnabled;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gdpr);

        // With the extra absent, back is blocked and the user has to go through the flow to leave.
        backEnabled = getIntent().getBooleanExtra(EXTRA_BACK_ENABLED, false);
        GDPRAgreementFragment agreementFragment = GDPRAgreementFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, agreementFragment)
                .commit();
    }

    @Override
    public void onConsentResult(boolean consent) {
        this.consent = consent;
        GDPRResultFragment resultFragment = GDPRResultFragment.newInstance(consent);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, resultFragment)
                .commit();
    }

    @Override
    public void onCloseClick() {
        Intent resultData = new Intent();
        resultData.putExtra(RESULT_EXTRA_CONSENT, consent);
        // The result code is always RESULT_OK, so the caller must read the consent flag from the
        // extra.
        setResult(RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (backEnabled)
            super.onBackPressed(); //works only if backEnabled is true
    }
}
