package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

/**
 * The account's profile, stored by Sugar and parsed from JSON.
 */
public class Profile extends SugarRecord {

    @SerializedName("name")
    private String mName;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("avatar")
    private String mAvatar;

    @SerializedName("full_avatar")
    private String mFullAvatar;

    @SerializedName("phone")
    private String mPhone;

    @SerializedName("born_at")
    private String mBornAt;

    @SerializedName("gender")
    private String mGender;

    @SerializedName("addr_cep")
    private String mAddrCep;

    @SerializedName("addr_street")
    private String mAddrStreet;

    @SerializedName("addr_number")
    private String mAddrNumber;

    @SerializedName("addr_district")
    private String mAddrDistrict;

    @SerializedName("addr_complement")
    private String mAddrComplement;

    @SerializedName("addr_city")
    private String mAddrCity;

    @SerializedName("addr_state")
    private String mAddrState;

    @SerializedName("cpf")
    private String mCPF;

    @SerializedName("erg")
    private String mErg;

    @SerializedName("area")
    private String mArea;

    @SerializedName("sesi_senai")
    private String mSesiSenai;

    @SerializedName("office")
    private String mOffice;

    public String getAddrCep() {
        return mAddrCep;
    }

    public String getAddrCity() {
        return mAddrCity;
    }

    public String getAddrComplement() {
        return mAddrComplement;
    }

    public String getAddrDistrict() {
        return mAddrDistrict;
    }

    public String getAddrNumber() {
        return mAddrNumber;
    }

    public String getAddrState() {
        return mAddrState;
    }

    public String getAddrStreet() {
        return mAddrStreet;
    }

    public String getArea() {
        return mArea;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getBornAt() {
        return mBornAt;
    }

    public String getCPF() {
        return mCPF;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getErg() {
        return mErg;
    }

    public String getFullAvatar() {
        return mFullAvatar;
    }

    public String getGender() {
        return mGender;
    }

    public String getName() {
        return mName;
    }

    public String getOffice() {
        return mOffice;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getSesiSenai() {
        return mSesiSenai;
    }

    public void setAddrCep(String addrCep) {
        mAddrCep = addrCep;
    }

    public void setAddrCity(String addrCity) {
        mAddrCity = addrCity;
    }

    public void setAddrComplement(String addrComplement) {
        mAddrComplement = addrComplement;
    }

    public void setAddrDistrict(String addrDistrict) {
        mAddrDistrict = addrDistrict;
    }

    public void setAddrNumber(String addrNumber) {
        mAddrNumber = addrNumber;
    }

    public void setAddrState(String addrState) {
        mAddrState = addrState;
    }

    public void setAddrStreet(String addrStreet) {
        mAddrStreet = addrStreet;
    }

    public void setArea(String area) {
        mArea = area;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    public void setBornAt(String bornAt) {
        mBornAt = bornAt;
    }

    public void setCPF(String cpf) {
        mCPF = cpf;
    }

    public void setErg(String erg) {
        mErg = erg;
    }

    public void setFullAvatar(String fullAvatar) {
        mFullAvatar = fullAvatar;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setOffice(String office) {
        mOffice = office;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setSesiSenai(String sesiSenai) {
        mSesiSenai = sesiSenai;
    }
}
