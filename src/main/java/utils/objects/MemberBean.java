package utils.objects;

/**
 * One member of a watch: its account, the relation the member is shown as, and a flag telling its
 * role (0 me, 1 primary, 2 me and primary, 3 invited, 4 other). canEdit marks a white-list entry
 * the user may change. action is the edit sent with a white-list change (1 or 2, see
 * EditWhiteListTask).
 */
public class MemberBean {
    private String account;
    private String relation;
    private boolean canEdit;
    private int flag;
    private int action;

    public MemberBean() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "MemberBean [account=" + account + ", relation=" + relation + ", canEdit=" + canEdit
                + ", flag=" + flag + ", action=" + action + "]";
    }
}
