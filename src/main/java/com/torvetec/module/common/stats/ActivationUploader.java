/*
 * Sends a one-time activation report for a new install to a remote endpoint and records the
 * outcome as analytics events. upload filters by process and channel name, maps the channel name
 * to a channel number and the sub channel string to a value from 1 to 5000, then doUpload checks
 * that it is still the install day and that no success was stored before. The POST runs on an
 * RxJava io thread, and handleResponse, onError and retry continue on that thread, sleeping two
 * seconds between attempts. A success writes the uploaded flag to shared preferences. Both a
 * success and running out of retries end in report, which sends events through AnalyticsReporter.
 */
package com.torvetec.module.common.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.cs.bd.commerce.util.AppUtils;
import com.torvetec.module.common.util.DeviceUtils;
import com.torvetec.module.framework.util.log.Logger;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationUploader {

    /**
     * Content type of the request body; buildBody produces a JSON object string.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Lower-case hex symbols indexed by a 4-bit nibble value in sha1.
     */
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Single shared uploader. The constructor is private, so every caller goes through this
     * instance and shares its client and retry counter.
     */
    public static final ActivationUploader INSTANCE = new ActivationUploader();

    private final OkHttpClient client;
    /**
     * Retries left. Only retry touches it and it only counts down, so at most five retries happen
     * over the life of INSTANCE, whether in one upload or across several.
     */
    private int retryCount = 5;

    private ActivationUploader() {
        client = new OkHttpClient.Builder().build();
    }

    /**
     * Returns without any request unless the current process name equals the package name, so
     * other processes of the app send nothing.
     */
    public void upload(Context context, String channelName, String slaveChannel) {
        String process = AppUtils.getCurrProcessName(context);
        if (!TextUtils.equals(context.getPackageName(), process)) {
            return;
        }
        Logger.debug("SnsSdkApi", ": 渠道名 = " + channelName);
        Logger.debug("SnsSdkApi", ": 子渠道 = " + slaveChannel);

        // Channel number from the channel name: null or empty gives 1, otherwise the first
        // matching substring gives 4 or 41, and anything else gives -1, which stops the upload
        // below.
        int channel;
        if (TextUtils.isEmpty(channelName)) {
            channel = 1;
        } else if (channelName.contains("bytedance")) {
            channel = 4;
        } else if (channelName.contains("baidu")) {
            channel = 41;
        } else {
            channel = -1;
        }

        if (channel <= 0) {
            Logger.error("SnsSdkApi", "上报新用户激活: 渠道信息错误, 不进行上报操作");
            return;
        }

        // An empty slave channel gives 0, which buildBody leaves out of the body and report sends
        // as no value.
        int subChannel = hashSubChannel(slaveChannel);

        Logger.debug("SnsSdkApi", ": 转换渠道号 = " + channel);
        Logger.debug("SnsSdkApi", ": 转换子渠道号 = " + subChannel);

        doUpload(context, channelName, slaveChannel, channel, subChannel, false);
    }

    /**
     * retry is true only when called from retry, so retries skip canUpload; the first attempt
     * needs the install-day and not-yet-uploaded checks to pass.
     */
    private void doUpload(Context context, final String channelName, final String slaveChannel,
            final int channel, final int subChannel, final boolean retry) {
        if (retry) {
            Logger.debug("SnsSdkApi", "上报新用户激活: 重试");
        } else if (!canUpload(context)) {
            Logger.debug("SnsSdkApi", "上报新用户激活: 无需上传");
            return;
        }

        // There is no observeOn, so request, handleResponse and onError all run on the io thread.
        // retry can therefore block that thread with a sleep, and the caller's thread does not
        // wait.
        Observable.just(0)
                .subscribeOn(Schedulers.io())
                .map(integer -> request(context, channel, subChannel, integer))
                .subscribe(response -> handleResponse(context, channelName, slaveChannel, channel, subChannel, response),
                        throwable -> onError(context, channelName, slaveChannel, channel, subChannel, throwable));
    }

    /**
     * Builds a fresh body, so each attempt, retries included, gets a new timestamp, nonce and
     * signature. execute blocks until the server answers, and a thrown network error goes to
     * onError.
     */
    private Response request(Context context, int channel, int subChannel, Integer integer) throws Exception {
        String body = buildBody(context, channel, subChannel);
        Logger.debug("SnsSdkApi", "上报新用户激活: 请求数据: ");
        Logger.debug("SnsSdkApi", body);
        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE,body);

        Request request = new Request.Builder()
                .url("https://is.snssdk.com/api/ad/union/activate_event/")
                .post(requestBody)
                .build();

        return client.newCall(request).execute();
    }

    /**
     * A status other than 200, a null body or an empty body string counts as a failure and reaches
     * retry through onFailure with that status. With a 200 and a JSON body, the outcome depends on
     * the code field.
     */
    private void handleResponse(Context context, String channelName, String slaveChannel, int channel, int subChannel,
            Response response) throws Exception {
        int statusCode = response.code();
        Logger.debug("SnsSdkApi", "上报新用户激活: 返回结果码: " + response.code());

        if (statusCode != 200) {
            Logger.error("SnsSdkApi", "上报新用户激活: 返回结果码不为 200");
            response.close();
            onFailure(context, channelName, slaveChannel, channel, subChannel, statusCode);
            return;
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            Logger.error("SnsSdkApi", "上报新用户激活: 返回数据为 null");
            onFailure(context, channelName, slaveChannel, channel, subChannel, statusCode);
            return;
        }

        String json = responseBody.string();
        if (TextUtils.isEmpty(json)) {
            Logger.error("SnsSdkApi", "上报新用户激活: 返回数据内容为 null");
            onFailure(context, channelName, slaveChannel, channel, subChannel, statusCode);
            return;
        }

        JSONObject jsonObject = new JSONObject(json);
        // getString throws when the JSON has no code field.
        final String code = jsonObject.getString("code");
        // Success means the code equals "20000".
        if (TextUtils.equals(code, "20000")) {
            Logger.debug("SnsSdkApi", "上报新用户激活: 成功!");
            // The flag is written before report, so any later call of upload is stopped by
            // canUpload, even on the same day.
            markUploaded(context);
            report(slaveChannel, channel, subChannel, statusCode, code);
        } else {
            Logger.debug("SnsSdkApi", "上报新用户激活: 失败: " + json);
            // A non-success code is passed into retry, so after the last retry report sends that
            // code as the result value.
            retry(context, channelName, slaveChannel, channel, subChannel, statusCode, code);
        }
    }

    /**
     * Exceptions from the request step land here. Status 0 is passed on, so if retries run out
     * report sends only the start event, because the result event needs 200.
     */
    private void onError(Context context, String channelName, String slaveChannel, int channel, int subChannel,
            Throwable throwable) throws Exception {
        Logger.error("SnsSdkApi", "execute error : " + throwable.getMessage());
        onFailure(context, channelName, slaveChannel, channel, subChannel, 0);
    }

    private void onFailure(Context context, final String channelName, final String slaveChannel, final int channel,
            final int subChannel, final int statusCode) {
        retry(context, channelName, slaveChannel, channel, subChannel, statusCode, null);
    }

    /**
     * Sleeps two seconds on the current thread before scheduling the next attempt. Once retryCount
     * reaches zero, report sends the last status and code instead of trying again.
     */
    private void retry(Context context, final String channelName, final String slaveChannel, final int channel,
            final int subChannel, final int statusCode, String code) {
        if (retryCount > 0) {
            retryCount--;
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            doUpload(context, channelName, slaveChannel, channel, subChannel, true);
        } else {
            report(slaveChannel, channel, subChannel, statusCode, code);
        }
    }

    /**
     * An empty slave channel and a zero hash become null, and reportWithStrings also drops empty
     * values, so those fields go out as absent. The start event is sent for every final outcome.
     * The result event is sent only when the last status was 200, with "0" when no code is known,
     * for example after a 200 with an empty body.
     */
    private void report(String slaveChannel, int channel, int subChannel, int statusCode, String returnCode) {
        String outerSubChannel = TextUtils.isEmpty(slaveChannel) ? null : slaveChannel;
        String mChannnel = String.valueOf(channel);
        String mSubChannel = subChannel == 0 ? null : String.valueOf(subChannel);

        Logger.debug("SnsSdkApi", ": " + slaveChannel + " | " + channel + " | " + subChannel + " | " + statusCode + " | "
                + returnCode);
        Logger.debug("SnsSdkApi", ": " + outerSubChannel + " | " + mChannnel + " | " + outerSubChannel + " | "
                + statusCode + " | " + returnCode);

        AnalyticsReporter.reportWithStrings("csjapi_upload_start", String.valueOf(statusCode),
                outerSubChannel, mSubChannel, mChannnel);
        if (statusCode == 200) {
            AnalyticsReporter.reportWithStrings("csjapi_upload_result", TextUtils.isEmpty(returnCode) ? "0" : returnCode,
                    outerSubChannel, mSubChannel, mChannnel);
        }
    }

    /**
     * Returns true only when the install time and the current time fall in the same year and day
     * of year in the default time zone and the uploaded flag is not set. If package info can't be
     * read it returns false, so nothing is sent.
     */
    private static boolean canUpload(Context context) {
        long nowTime = System.currentTimeMillis();
        long firstInstallTime;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = pi.firstInstallTime;
        } catch (Exception e) {
            Logger.debug("SnsSdkApi", "获取上传记录: 无法获取安装时间");
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(nowTime));
        int nowYear = calendar.get(Calendar.YEAR);
        int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(new Date(firstInstallTime));
        int installYear = calendar.get(Calendar.YEAR);
        int installDay = calendar.get(Calendar.DAY_OF_YEAR);
        // Upload is allowed only on the same local date as the install.
        if (nowYear != installYear || nowDay != installDay) {
            Logger.debug("SnsSdkApi", "获取上传记录: 安装时间与当前时间不为同一天");
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences("SnsSdkApi", Context.MODE_PRIVATE);
        boolean uploaded = preferences.getBoolean("uploaded", false);
        if (uploaded) {
            Logger.debug("SnsSdkApi", "获取上传记录: 已有上传记录");
        }
        return !uploaded;
    }

    /**
     * apply writes the flag in the background, but the in-memory preferences see it at once, so
     * canUpload reads true straight after.
     */
    private static void markUploaded(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("SnsSdkApi", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("uploaded", true);
        editor.apply();
    }

    /**
     * The sub channel is added only when it is from 1 to 5000, which hashSubChannel gives for
     * non-empty input; 0 leaves the field out. sign is computed from the same now and nonce values
     * that are placed in the body.
     */
    private static String buildBody(Context context, int channel, int subChannel) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("user_id", 11707L);
        body.put("app_id", 5052814L);
        body.put("channel", channel);
        if (subChannel > 0 && subChannel <= 5000) {
            body.put("sub_channel", subChannel);
        }
        long now = currentSeconds();
        int nonce = randomNonce();
        String sign = sha1("YOUR_SIGN_KEY", Long.toString(now), Integer.toString(nonce));
        body.put("timestamp", now);
        body.put("nonce", nonce);
        body.put("sign", sign);
        JSONObject device = new JSONObject();
        device.put("os", 1);
        device.put("imei", DeviceUtils.getImei(context));
        device.put("android_id", DeviceUtils.getDeviceId(context));
        body.put("device", device);
        return body.toString();
    }

    /**
     * Unix time in whole seconds, with the milliseconds truncated.
     */
    private static long currentSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Returns a value from 1 to 10 from a generator seeded with the current milliseconds.
     */
    private static int randomNonce() {
        Random random = new Random(System.currentTimeMillis());
        return random.nextInt(10) + 1;
    }

    /**
     * Joins the key, timestamp and nonce with no separators, hashes them with SHA-1 and returns 40
     * lower-case hex characters, two per digest byte. For example, timestamp "123" and nonce "7"
     * are appended as "1237" after the key.
     */
    private static String sha1(String appLongKey, String timestamp, String random) {
        String source = appLongKey + timestamp + random;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.update(source.getBytes());
            byte[] bytes = messageDigest.digest();
            int j = bytes.length;
            StringBuilder stringBuilder = new StringBuilder(j * 2);
            for (byte someBytes : bytes) {
                // The shift sign-extends the byte, so the mask keeps only the high nibble; a byte
                // of 0xAB gives 'a' and then 'b'.
                stringBuilder.append(HEX_DIGITS[someBytes >> 4 & 0x0f]);
                stringBuilder.append(HEX_DIGITS[someBytes & 0x0f]);
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            // A failed digest lookup is rethrown unchecked; inside request it reaches onError.
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps a sub channel string to 0 for empty input, and otherwise to a value from 1 to 5000.
     */
    public static int hashSubChannel(String slaveChannel) {
        if (TextUtils.isEmpty(slaveChannel)) {
            return 0;
        }

        try {
            // Each UTF-8 byte becomes one char with a value from 0 to 255, so the hash runs over
            // bytes rather than UTF-16 units. Both charsets are standard in Java, so the catch is
            // not reached in practice.
            slaveChannel = new String(slaveChannel.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int hash = 0;

        if (slaveChannel.length() > 0) {
            for (int i = 0, j = slaveChannel.length(); i < j; i++) {
                // (hash << 5) - hash equals hash * 31 and wraps on int overflow; for "ab" this
                // gives 97 * 31 + 98 = 3105.
                hash = slaveChannel.charAt(i) + ((hash << 5) - hash);
            }

            // Keeping the low 30 bits makes the value non-negative. Then 0 becomes 1, and any
            // value above 5000 folds to hash % 5000 + 1. For "abc", 3105 * 31 + 99 = 96354 folds
            // to 1355, while 3105 for "ab" stays as it is.
            hash &= 0x3fffffff;
            if (hash == 0) {
                hash = 1;
            } else if (hash > 5000) {
                hash = hash % 5000 + 1;
            }
        }
        return hash;
    }
}
