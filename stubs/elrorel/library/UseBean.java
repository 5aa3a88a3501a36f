// Stand-in for the partner app's user bean (elrorel.library.UseBean), handed to
// module/login/OtherActivity as the Serializable extra "com.talviren.sleepdetector.data". The
// partner app must carry the same class (same name and serialVersionUID).
package elrorel.library;

import java.io.Serializable;

public class UseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String phone;
    private String nickName;

    public UseBean(String id, String phone, String nickName) {
        this.id = id;
        this.phone = phone;
        this.nickName = nickName;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }
}
