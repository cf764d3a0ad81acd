package utils.objects;

/**
 * One phone-book contact offered for an invitation: display name, phone number, the sort key
 * that groups the list by letter, and the contact's photo id, lookup key and id (for its
 * contact badge).
 */
public class ContactBean {
    private String desplayName;
    private String phoneNum;
    private String sortKey;
    private Long photoId;
    private String lookUpKey;
    private long contactId;

    public ContactBean() {
    }

    public String getDesplayName() {
        return desplayName;
    }

    public void setDesplayName(String desplayName) {
        this.desplayName = desplayName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }

    /**
     * The contact's row id; 0 until known, in which case its lookup key alone finds it.
     */
    public long getContactId() {
        return contactId;
    }

    @Override
    public String toString() {
        return "ContactBean [desplayName=" + desplayName + ", phoneNum=" + phoneNum + ", sortKey="
                + sortKey + ", photoId=" + photoId + ", lookUpKey=" + lookUpKey + ", contactId="
                + contactId + "]";
    }
}
