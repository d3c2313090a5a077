package media.talkative.mobify.activities;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;

import br.com.cni.talkative.R;

import java.util.HashMap;
import java.util.Map;

import app.account.ProfileManager;
import media.talkative.mobify.base.BaseAccountCollapsingActivity;
import media.talkative.mobify.models.Profile;

/**
 * The account's own data: the profile's fields, shown and saved with one profile PATCH
 * (ProfileManager.updateProfile). The avatar is changed through the account header.
 */
public class ProfileMyDataActivity extends BaseAccountCollapsingActivity {

    /**
     * Each field of the form and the profile key it is saved under, in the same order.
     */
    private static final int[] FIELDS = {R.id.edit_text_name, R.id.edit_text_phone, R.id.edit_text_born_at,
            R.id.edit_text_gender, R.id.edit_text_cpf, R.id.edit_text_cep, R.id.edit_text_street,
            R.id.edit_text_number, R.id.edit_text_complement, R.id.edit_text_district, R.id.edit_text_city,
            R.id.edit_text_state, R.id.edit_text_erg, R.id.edit_text_area, R.id.edit_text_sesi_senai,
            R.id.edit_text_office};
    private static final String[] KEYS = {"name", "phone", "born_at", "gender", "cpf", "addr_cep", "addr_street",
            "addr_number", "addr_complement", "addr_district", "addr_city", "addr_state", "erg", "area",
            "sesi_senai", "office"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_my_data);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (getLogin() != null && getAccount() != null) {
            findViewById(R.id.button_update_profile).setOnClickListener(view -> saveProfile());
        }
    }

    /**
     * Runs when the layout is set, with the header: fills the form from the stored profile.
     */
    @Override
    public void populateFields() {
        super.populateFields();
        Profile profile = getProfile();
        if (profile != null) {
            String[] values = {profile.getName(), profile.getPhone(), profile.getBornAt(), profile.getGender(),
                    profile.getCPF(), profile.getAddrCep(), profile.getAddrStreet(), profile.getAddrNumber(),
                    profile.getAddrComplement(), profile.getAddrDistrict(), profile.getAddrCity(),
                    profile.getAddrState(), profile.getErg(), profile.getArea(), profile.getSesiSenai(),
                    profile.getOffice()};
            for (int i = 0; i < FIELDS.length; i++) {
                ((EditText) findViewById(FIELDS[i])).setText(values[i]);
            }
        }
    }

    /**
     * Sends every field as typed; the server's error for a field (a CPF without 11 digits, a date
     * not written yyyy-mm-dd) is shown as it comes.
     */
    private void saveProfile() {
        Map<String, Object> fields = new HashMap<>();
        for (int i = 0; i < FIELDS.length; i++) {
            fields.put(KEYS[i], ((EditText) findViewById(FIELDS[i])).getText().toString().trim());
        }
        ProfileManager.getInstance().updateProfile(fields, new ProfileManager.ProfileCallback() {
            @Override
            public void onStart() {
                showLoadingSpinner();
            }

            @Override
            public void onSuccess() {
                showSuccess(getString(R.string.profile_update_success));
            }

            @Override
            public void onError(String error) {
                showError(error != null ? error : getString(R.string.generic_error));
            }

            @Override
            public void onFinish() {
                hideLoadingSpinner();
            }
        });
    }
}
