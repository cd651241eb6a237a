/*
 * Stores email-verification and lock settings under the "security_sp" preferences name, using
 * PrefsBase's typed getters and putters, through one lazily created shared instance. Changing the
 * email clears the stored code, its creation time and the last send time, so values tied to the
 * old address don't carry over in this store. The lock state is read from this store, worked out
 * from AppPrefs when it is unset, and copied into DisplaySettings whenever it is written.
 */
package app.verify;

import app.core.AppPrefs;

import app.filepaths.DisplaySettings;

import app.prefs.PrefsBase;

public class SecurityPrefs extends PrefsBase {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile SecurityPrefs instance;

    private SecurityPrefs() {
        super("security_sp");
    }

    public static SecurityPrefs getInstance() {
        if (instance == null) {
            synchronized (SecurityPrefs.class) {
                if (instance == null) {
                    instance = new SecurityPrefs();
                }
            }
        }
        return instance;
    }

    //获取邮箱
    public String getEmail() {
        return getString("key_email", "");
    }

    //保存邮箱
    public void setEmail(String email) {
        String oldEmail = getEmail();
        //保存邮箱
        putString("key_email", email);
        // The resets run only when the address actually changes. Saving the same email keeps a
        // pending code.
        if (!oldEmail.equals(email)) {
            //重置验证码
            setVerifyCodeCreateTime(0);
            //重置最后发送时间
            setLastSendTime(0);
            setVerifyCode("");
        }
    }

    //获取锁定状态
    public int getLockState() {
        int state = getInt("key_lock_state", 0);
        // 0 means unset, so a stored 0 is never returned. The first read computes a state and
        // saves it.
        if (state == 0) {
            state = computeLockState();
        }
        return state;
    }

    //未保存锁定状态时，根据隐私设置推算并保存
    private int computeLockState() {
        // The default is 3. Locking when leaving a folder gives 1 and takes priority; immediate
        // locking on its own gives 2.
        int state = 3;
        if (AppPrefs.getInstance().isLockWhenLeaveFolder()) {
            state = 1;
        }
        else if (AppPrefs.getInstance().isLockImmediately() && !AppPrefs.getInstance().isLockWhenLeaveFolder()) {
            state = 2;
        }
        setLockState(state);
        return state;
    }

    public int getAppLockState() {
        return AppPrefs.getInstance().getLockStyle();
    }

    public void saveLockState(int lockState) {
        // Writes the lock style to both DisplaySettings and AppPrefs. getAppLockState reads it
        // only from AppPrefs.
        DisplaySettings.getInstance().setLockStyle(lockState);
        AppPrefs.getInstance().setLockStyle(lockState);
    }

    //保存锁定状态
    public void setLockState(int lockState) {
        putInt("key_lock_state", lockState);
        // Copied into DisplaySettings as well, so both stores see every state written here,
        // including the one computed on first read.
        DisplaySettings.getInstance().setLockState(lockState);
    }

    //错误次数
    public int getErrorCount() {
        return getInt("key_error_count", 0);
    }

    //错误次数
    public void setErrorCount(int errorCount) {
        putInt("key_error_count", errorCount);
    }

    //上次发送验证码的时间
    public long getLastSendTime() {
        return getLong("key_last_send_time", 0);
    }

    //上次发送验证码的时间
    public void setLastSendTime(long lastSendTime) {
        putLong("key_last_send_time", lastSendTime);
    }

    //验证码
    public String getVerifyCode() {
        return getString("key_verify_code", "");
    }

    //验证码
    public void setVerifyCode(String verifyCode) {
        putString("key_verify_code", verifyCode);
    }

    //验证码创建时间
    public long getVerifyCodeCreateTime() {
        return getLong("key_verify_code_create_time", 0);
    }

    //验证码创建的时间
    public void setVerifyCodeCreateTime(long verifyCodeCreateTime) {
        putLong("key_verify_code_create_time", verifyCodeCreateTime);
    }

    //验证码错误的次数
    public int getVerifyCodeErrorCount() {
        return getInt("key_verify_code_error_count", 0);
    }

    //验证码错误的次数
    public void setVerifyCodeErrorCount(int verifyCodeErrorCount) {
        putInt("key_verify_code_error_count", verifyCodeErrorCount);
    }

    //验证码不能点击的时间
    public long getDisableVerifyCodeTime() {
        return getLong("key_disable_verify_code_time", 0);
    }

    //验证码不能点击的时间
    public void setDisableVerifyCodeTime(long disableVerifyCodeTime) {
        putLong("key_disable_verify_code_time", disableVerifyCodeTime);
    }

    //当前发送验证码的次数
    public int getEmailSendCount() {
        return getInt("key_email_send_count", 0);
    }

    //当前发送验证码的次数
    public void setEmailSendCount(int emailSendCount) {
        putInt("key_email_send_count", emailSendCount);
    }

    //当前发送验证码的日期时间（天）
    public String getEmailSendDate() {
        return getString("key_email_send_date", "");
    }

    //当前发送验证码的日期时间（天）
    public void setEmailSendDate(String emailSendDate) {
        // Holds a formatted day string. VerifyCodeSender compares it with today's date to decide
        // whether the stored send count still applies.
        putString("key_email_send_date", emailSendDate);
    }

}
