package utils.objects;

/**
 * The signed-in user's profile as kept in the local user table: phone number, nickname and the
 * server name of the head image file.
 */
public class UserInfo {
    private String phone;
    private String name;
    private String headImgFile;

    public UserInfo() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImgFile() {
        return headImgFile;
    }

    public void setHeadImgFile(String headImgFile) {
        this.headImgFile = headImgFile;
    }

    /**
     * The values shown beside the rows of the account list, in row order: nickname, phone number,
     * then two rows that carry no value. A missing value is "", which the list shows as a prompt
     * to change it.
     */
    public String[] getStringArray() {
        return new String[]{name == null ? "" : name, phone == null ? "" : phone, "", ""};
    }

    @Override
    public String toString() {
        return "UserInfo [phone=" + phone + ", name=" + name + ", headImgFile=" + headImgFile + "]";
    }
}
