package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * An organization's modules and contact types, stored by Sugar; m_organization holds the
 * organization's id.
 */
public class OrganizationSettings extends SugarRecord implements Serializable {

    @SerializedName("organization")
    private Long mOrganization;

    @SerializedName("module_points")
    private Boolean mModulePoints;

    @SerializedName("module_forum")
    private Boolean mModuleForum;

    @SerializedName("module_downloads")
    private Boolean mModuleDownloads;

    @SerializedName("module_donation")
    private Boolean mModuleDonation;

    @SerializedName("module_contact")
    private Boolean mModuleContact;

    @SerializedName("email_contact_type_1")
    private String mEmailContactType1;

    @SerializedName("email_contact_type_2")
    private String mEmailContactType2;

    @SerializedName("email_contact_type_3")
    private String mEmailContactType3;

    public String getEmailContactType1() {
        return mEmailContactType1;
    }

    public String getEmailContactType2() {
        return mEmailContactType2;
    }

    public String getEmailContactType3() {
        return mEmailContactType3;
    }

    public Boolean getModuleContact() {
        return mModuleContact;
    }

    public Boolean getModuleDonation() {
        return mModuleDonation;
    }

    public Boolean getModuleDownloads() {
        return mModuleDownloads;
    }

    public Boolean getModuleForum() {
        return mModuleForum;
    }

    public Boolean getModulePoints() {
        return mModulePoints;
    }
}
