/*
 * Issues four-digit email verification codes and limits how often they are sent. requestVerifyCode
 * checks a per-day send count kept in SecurityPrefs and a one-minute gap since the last successful
 * send, then runs sendVerifyEmail on the BackgroundExecutor. That method builds a mail client and
 * creates and saves a new code while building the body. On a 200 response it records the send time
 * and starts a ResendTimer on the main thread. The TimerCallback and SendListener receive the
 * countdown and the result. The constructor loads the code, its creation time and the last send
 * time from SecurityPrefs, so they survive a restart.
 */
package app.verify;

import app.core.TimeFormatUtil;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.aliyun.credentials.models.Config;
import com.aliyun.dm20151123.Client;
import com.aliyun.dm20151123.models.SingleSendMailRequest;
import com.aliyun.dm20151123.models.SingleSendMailResponse;
import com.aliyun.teautil.models.RuntimeOptions;
import com.lb.library.AndroidUtil;

import app.resources.R;

import util.BackgroundExecutor;

import app.callback.SendListener;
import app.callback.TimerCallback;

import util.AppContext;
import util.MainThreadExecutor;
import util.ToastUtils;

import java.security.SecureRandom;
import java.util.Random;

public class VerifyCodeSender {
    //每日最大发送次数
    private final int maxSendCount = 50;
    /**
     * Only one countdown runs at a time. startTimer replaces it only when it is null or finished.
     */
    private ResendTimer timer;
    /**
     * Both may be null; every use below checks first.
     */
    private final TimerCallback callback;
    private final SendListener listener;

    //验证码正确验证的有效时间
    private final long verifyValidMillis = 10 * 60 * 1000;
    //验证码生成时间
    public long verifyCodeTime;
    //上次发送验证码的时间
    public long lastSendTime;
    /**
     * Created lazily as a SecureRandom on the first generateCode call.
     */
    private Random random;
    /**
     * Cached in memory. getCode adds the 10-minute (600,000 ms) expiry on top of it.
     */
    public String verifyCode;

    public VerifyCodeSender(TimerCallback callback, SendListener listener) {
        this.callback = callback;
        this.listener = listener;
        verifyCodeTime = SecurityPrefs.getInstance().getVerifyCodeCreateTime();
        verifyCode = SecurityPrefs.getInstance().getVerifyCode();
        lastSendTime = SecurityPrefs.getInstance().getLastSendTime();
    }

    /**
     * Credentials, endpoint and protocol come from AndroidUtil.poll applied to stored strings. Any
     * exception while building the client is swallowed and null is returned, which sendVerifyEmail
     * treats as a failed send.
     */
    private Client createClient() {
        try {
            // 1. 配置账号凭证
            Config credentialConfig = new Config()
                    .setType("access_key")
                    .setAccessKeyId(AndroidUtil.poll(AppContext.getInstance().getContext(), "wtqWg7a5ra9P74/+872u2uBF17//+joe"))
                    .setAccessKeySecret(AndroidUtil.poll(AppContext.getInstance().getContext(), "7d/htABSuLwF2/xd6orNaaretdI7+zF3/a0M7kpD"));

            com.aliyun.credentials.Client credential = new com.aliyun.credentials.Client(credentialConfig);

            // 2. 配置客户端
            com.aliyun.teaopenapi.models.Config apiConfig = new com.aliyun.teaopenapi.models.Config()
                    .setCredential(credential);

            // 设置端点
            apiConfig.endpoint = AndroidUtil.poll(AppContext.getInstance().getContext(), "6uOg+/2j6+/9+qO/oO/i5/f74O39oO3h4w==");
            apiConfig.setProtocol(AndroidUtil.poll(AppContext.getInstance().getContext(), "xtra3t0="));

            // 3. 创建客户端
            return new Client(apiConfig);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * time is the moment requestVerifyCode accepted the request, not when the mail left. It
     * becomes lastSendTime only on success.
     */
    private void sendVerifyEmail(long time) {
        Client client = createClient();
        boolean succeed = false;
        if (client != null) {
            // 1. 构造请求
            SingleSendMailRequest request = new SingleSendMailRequest()
                    .setAccountName(AndroidUtil.poll(AppContext.getInstance().getContext(), "/fv+/uH8+s7j7+fi7/7noOvv/ffr4ufo6+rr+KDt4eM="))
                    .setAddressType(1)
                    .setReplyToAddress(false)
                    .setToAddress(SecurityPrefs.getInstance().getEmail())// 收件邮箱
                    .setSubject(AppContext.getInstance().getContext().getString(R.string.email_subject))
                    .setHtmlBody(buildEmailBody());

            // 2. 配置SDK选项
            RuntimeOptions runtimeOptions = new RuntimeOptions();
            // Allows 10 s to connect and 20 s to read. A timeout shows up as an exception and
            // counts as a failure.
            runtimeOptions.setConnectTimeout(10000);
            runtimeOptions.setReadTimeout(20000);
            // 3. 发送请求
            SingleSendMailResponse response = null;
            try {
                response = client.singleSendMailWithOptions(request, runtimeOptions);
                // Only status 200 counts as success. A null response, any other status or a thrown
                // exception all lead to the failure path.
                if (response != null && response.statusCode == 200) {
                    succeed = true;
                }
            } catch (Exception e) {
            }
            if (succeed) {
                // 发送成功
                lastSendTime = time;
                //保存发送的最后时间
                SecurityPrefs.getInstance().setLastSendTime(lastSendTime);
                // The listener and timer run on the main thread through MainThreadExecutor. The
                // 60-second resend countdown starts only after a successful send.
                MainThreadExecutor.getInstance().post(() -> {
                    if (listener != null) {
                        listener.onSendResult(true);
                    }
                    startTimer(60 * 1000);
                });
                return;
            }
        }
        if (callback != null) {
            // On failure, the callback's onFinish is delayed by 500 ms, while the listener result
            // and the service_error toast are posted at once.
            MainThreadExecutor.getInstance().postDelayed(() -> callback.onFinish(), 500);
        }
        MainThreadExecutor.getInstance().post(() -> {
            if (listener != null) {
                listener.onSendResult(false);
            }
            ToastUtils.show(AppContext.getInstance().getContext(), R.string.service_error);
        });
    }

    private String generateCode() {
        if (random == null) {
            random = new SecureRandom();
        }
        // The creation time is taken when the code is made, not when the mail is sent.
        // nextInt(10000 - 1000) yields 0 to 8999, so the code runs from 1000 to 9999.
        verifyCodeTime = System.currentTimeMillis();
        //生成4个随机数字
        verifyCode = String.valueOf(1000 + random.nextInt(10000 - 1000));
        //保存验证码，防止重启app
        SecurityPrefs.getInstance().setVerifyCode(verifyCode);
        //保存验证码生成时间，防止重启app
        SecurityPrefs.getInstance().setVerifyCodeCreateTime(verifyCodeTime);
        return verifyCode;
    }


    private String buildEmailBody() {
        String title = AppContext.getInstance().getContext().getString(R.string.email_title);
        String subtitle = AppContext.getInstance().getContext().getString(R.string.email_subtitle);
        // Building the body replaces and saves the code even if the send then fails, so the
        // previous code stops matching.
        String code = generateCode();
        String hint1 = AppContext.getInstance().getContext().getString(R.string.hint_one);
        String hint2 = AppContext.getInstance().getContext().getString(R.string.hint_two);
        String hint3 = AppContext.getInstance().getContext().getString(R.string.hint_three);
        String hint4 = AppContext.getInstance().getContext().getString(R.string.hint_four);
        String contact = AppContext.getInstance().getContext().getString(R.string.contact_us);
        // The eight strings fill the placeholders of the email_body format string in this order.
        return AppContext.getInstance().getContext().getString(R.string.email_body, title, subtitle, code, hint1, hint2, hint3, hint4, contact);
    }

    private void startTimer(long value) {
        // Rounds to whole seconds: 59,400 ms becomes 59,000 and 40,600 becomes 41,000. The
        // callback gets this rounded value before the timer starts.
        long time = Math.round(value / 1000D) * 1000;
        // A running timer is left alone, so repeated early requests don't restart the countdown.
        if (timer == null || timer.isFinished()) {
            if (callback != null) {
                callback.onTick(time);
            }
            timer = new ResendTimer(time, 1000);
            timer.start();
        }
    }

    public void cancelTimer() {
        if (timer != null) {
            // stop marks the timer finished before cancelling it. Setting the field to null lets
            // the next startTimer create a new one.
            timer.stop();
            timer = null;
        }
    }

    /**
     * 获取验证码
     */
    public String getCode() {
        // After clearCode sets the time to 0, this difference is far above 600,000, so an empty
        // string is returned.
        if (System.currentTimeMillis() - verifyCodeTime > verifyValidMillis) {
            return "";
        }
        return verifyCode;
    }

    public void clearCode() {
        verifyCode = "";
        verifyCodeTime = 0;
        SecurityPrefs.getInstance().setVerifyCode(verifyCode);
        SecurityPrefs.getInstance().setVerifyCodeCreateTime(verifyCodeTime);
    }

    /**
     * 是否可以发送验证码
     *
     * @param sendEmail 是否发送邮件
     */
    public void requestVerifyCode(boolean sendEmail) {
        long time = System.currentTimeMillis();
        // The stored count is used only if the saved date equals today's. On a new day the count
        // starts at 0 and the date is saved, but the stored count is overwritten only when a mail
        // is sent.
        int emailSendCount = 0;
        //判断是否同一天
        String currentDate = TimeFormatUtil.formatDate(time);
        if (!TextUtils.equals(currentDate, SecurityPrefs.getInstance().getEmailSendDate())) {
            //记录当前的天
            SecurityPrefs.getInstance().setEmailSendDate(currentDate);
        } else {
            emailSendCount = SecurityPrefs.getInstance().getEmailSendCount();
        }
        // After 50 sends in one day, further requests stop here with a toast.
        if (emailSendCount >= maxSendCount) {
            ToastUtils.show(AppContext.getInstance().getContext(), R.string.tomorrow_again);
            return;
        }
        // A gap of more than 60,000 ms since the last successful send allows a new request. The
        // count goes up before the background send, so failed sends also count toward the daily
        // limit.
        if (time - lastSendTime > 60 * 1000) {
            if (sendEmail) {
                emailSendCount += 1;
                SecurityPrefs.getInstance().setEmailSendCount(emailSendCount);
                if (listener != null) {
                    listener.onSendStart();
                }
                BackgroundExecutor.getInstance().execute(() -> sendVerifyEmail(time));
            } else {
                // When sendEmail is false nothing is sent and the callback just finishes. This
                // path doesn't add to the count.
                if (callback != null) {
                    callback.onFinish();
                }
            }
            return;
        }
        // Within the minute, a countdown covers the rest of it, never less than 2 s. A send 20,000
        // ms ago gives 40,000; a send 59,500 ms ago gives 2,000.
        long delay = time - lastSendTime;
        startTimer(Math.max(2000, 60 * 1000 - delay));
        ToastUtils.show(AppContext.getInstance().getContext(), R.string.please_minute_later);
    }

    class ResendTimer extends CountDownTimer {
        /**
         * 0 while counting. stop or onFinish sets it to 1, which lets startTimer replace the
         * timer.
         */
        private int finished = 0;

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean isFinished() {
            return finished == 1;
        }

        public void stop() {
            finished = 1;
            cancel();
        }

        @Override
        public void onFinish() {
            finished = 1;
            if (callback != null) {
                callback.onFinish();
            }
        }

        @Override
        public void onTick(long l) {
            if (callback != null) {
                callback.onTick(l);
            }
        }
    }
}
