package com.garvilia.auth;

import com.garvilia.util.MCLANG;

/*
 * This class should do NOTHING, it should all be handled in the setting of the
 * data, such that the authentication classes return the correct data
 * automatically
 */
public final class NOGUIAUTH extends AUTHENTICATE {
    private String UserName;
    private String UserPassword;
    private String ComputerPassword;

    public NOGUIAUTH(String userName, String userPassword, String computerPassword, MCLANG mc) {
        super(null, mc);
        UserName = userName;
        UserPassword = userPassword;
        ComputerPassword = computerPassword;
    }

    @Override
    public String ComputerPWExpired() {
        return null;
    }

    // this will return the same computer password passed in.
    public String PromptCompPW() {
        return ComputerPassword;
    }

    // this will return the same password passed in.
    public String PromptPassword() {
        return UserPassword;
    }

    // this will return the same username passed in.
    public String PromptUsername() {
        return UserName;
    }

    // this will return the <username, password> passed in.
    public String[] PromptUserPass() {
        String[] strs = new String[2];
        strs[0] = UserName;
        strs[1] = UserPassword;
        return strs;
    }

    @Override
    public String UserPWExpired() {
        return null;
    }
}
