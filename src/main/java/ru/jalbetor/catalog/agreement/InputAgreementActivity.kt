/*
 * Shows the welcome screen with an accept button and a linked agreement text. Pressing the button
 * records a flag in Settings, returns RESULT_OK and closes the screen, so a caller that started it
 * for a result learns the user went on. Tapping the text opens AgreementActivity on top and leaves
 * this screen in place.
 */
package ru.jalbetor.catalog.agreement

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import ru.jalbetor.catalog.R
import ru.jalbetor.catalog.commons.AgreementActivity
import ru.jalbetor.catalog.utils.Settings

class InputAgreementActivity : AppCompatActivity() {

    companion object {
        /**
         * Callers build the launch intent here, usually with a result request, since this screen
         * reports its outcome only through setResult.
         */
        fun createIntent(context: Context) =
            Intent(context, InputAgreementActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fr_welcome)

        findViewById<View>(R.id.button_login).setOnClickListener {
            startCatalog()
        }

        val agreementView = findViewById<TextView>(R.id.button_agreement)
        // The two-argument fromHtml exists from API 24; older devices fall back to the
        // single-argument form, which parses the same way as the legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            agreementView.text = Html.fromHtml(getString(R.string.splash_agreement), Html.FROM_HTML_MODE_LEGACY)
        } else {
            agreementView.text = Html.fromHtml(getString(R.string.splash_agreement))
        }
        agreementView.setOnClickListener {
            startAgreement()
        }

    }

    private fun startCatalog() {
        // The flag is written before finishing, so it is already stored when the caller handles
        // RESULT_OK; leaving by Back skips this and the default canceled result is returned.
        Settings.inst.storeBoolValue("key_3", true)
        setResult(RESULT_OK)
        finish()
    }

    private fun startAgreement() {
        startActivity(Intent(this, AgreementActivity::class.java))
    }

}
