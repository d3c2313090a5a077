package media.talkative.mobify.views.login

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import app.account.ProfileManager
import app.util.StringUtils
import br.com.cni.talkative.R
import media.talkative.mobify.activities.MainActivity
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.base.MobifyApplication

/**
 * Opened by LoginEmailActivity when the profile lacks any of the data a member must give: asks for
 * it (filled in with what the profile has), saves it with the profile PATCH, then goes on to
 * MainActivity.
 */
class GetAdditionalInfoActivity : BaseActivity() {

    /** The profile fields asked for, by the server's names. */
    private val fields = linkedMapOf(
        "cpf" to R.id.edt_cpf,
        "addr_cep" to R.id.edt_cep,
        "addr_state" to R.id.edt_state,
        "addr_city" to R.id.edt_city,
        "addr_street" to R.id.edt_street,
        "addr_number" to R.id.edt_number,
        "sesi_senai" to R.id.edt_sesi_senai,
        "erg" to R.id.edt_erg
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_get_additional_info)

        MobifyApplication.getInstance().getLogin(false)?.account?.profile?.apply {
            val values = mapOf("cpf" to cpf, "addr_cep" to addrCep, "addr_state" to addrState, "addr_city" to addrCity,
                "addr_street" to addrStreet, "addr_number" to addrNumber, "sesi_senai" to sesiSenai, "erg" to erg)
            fields.forEach { (name, id) -> findViewById<EditText>(id).setText(values[name]) }
        }

        findViewById<android.view.View>(R.id.btn_save).setOnClickListener { save() }
    }

    private fun save() {
        val values = fields.mapValues { (_, id) -> findViewById<EditText>(id).text.toString().trim() }
        if (values.values.any { it.isEmpty() }) {
            showError(getString(R.string.invalid_fields))
            return
        }
        ProfileManager.getInstance().updateProfile(HashMap<String, Any>(values), object : ProfileManager.ProfileCallback {
            override fun onStart() = showLoadingSpinner()

            override fun onFinish() = hideLoadingSpinner()

            override fun onError(error: String?) =
                showError(if (StringUtils.isNotEmpty(error)) error else getString(R.string.generic_error))

            override fun onSuccess() {
                startActivity(Intent(this@GetAdditionalInfoActivity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
        })
    }
}
