/*
 * Starts the buy-channel SDK and turns its asynchronous user-info callbacks into a growing version
 * number. It also reports channel, campaign and detection-time statistics. init records the start
 * time, registers the update callback and schedules the recurring upload alarm. Each callback
 * increments updateCount, caches the campaign, reports timing and channel, runs activation and
 * then posts the new version to updateVersion, where UpdateObserver instances compare it with the
 * version they saw when created. Online queries publish their outcome separately through
 * buyChannelResult. All state is static and shared by every caller.
 */
package com.torvetec.module.common.buychannel;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.bd.buytracker.c;
import com.cs.bd.buytracker.data.http.model.audit.AuditInfo;
import com.cs.bd.buytracker.data.http.model.vrf.UserInfo;
import com.cs.bd.buytracker.f_2;
import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;
import com.torvetec.module.common.AppHelper;
import com.torvetec.module.common.ChannelConfig;
import com.torvetec.module.common.CommonApplication;
import com.torvetec.module.common.base.model.AppInfoManager;
import com.torvetec.module.common.stats.AnalyticsReporter;
import com.torvetec.module.common.stats.BuyChannelReporter;
import com.torvetec.module.common.stats.EventReporter;
import com.torvetec.module.common.util.AppContextHolder;
import com.torvetec.module.common.util.TimeUtils;
import com.torvetec.module.common.util.kit.MmkvUtils;
import com.torvetec.module.framework.base.BaseApplication;
import com.torvetec.module.framework.statistics.StatisticsEvent.EventBuilder;
import com.torvetec.module.framework.thread.TaskExecutor;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 买量信息辅助类：初始化买量SDK、上报买量相关统计，并在买量信息更新时通知观察者。
 */

public class BuyChannelProxy {
	/**
	 * Set only by init, so elapsedMillis is measured from the most recent init call.
	 */
	private static long startTimeMillis;
	/**
	 * abs() keeps the gap non-negative if the clock moved back; reportAppBackTime truncates it to
	 * int.
	 */
	private static long elapsedMillis;
	/**
	 * Read only for ad-channel users who are not yet activated; while it is null, activateUser
	 * leaves such users unactivated.
	 */
	private static ActivationListener activationListener;
	/**
	 * Holds (success, campaign) from queryOnlineBuyChannel; its callbacks use setValue, which
	 * LiveData accepts only on the main thread.
	 */
	public static MutableLiveData<Pair<Boolean, String>> buyChannelResult = new MutableLiveData<>();

	/// Since BuyChannel SDK is always asynchronous, we create a version "flag" to indicate data change.
	private static final AtomicInteger updateCount = new AtomicInteger(0);

	/**
	 * Receives versions through postValue from the SDK callback; observers added with
	 * observeForever are never removed by this class.
	 */
	private static final MediatorLiveData<Integer> updateVersion = new MediatorLiveData<>();

	/**
	 * 初始化买量相关信息
	 */
	public static void init(Application application) {
		Context context = application.getApplicationContext();
		startTimeMillis = System.currentTimeMillis();
		String channelComponentName = application.getPackageName();
		// parseInt throws NumberFormatException if the configured channel id is not a plain
		// integer, which ends init before the SDK is started.
		f_2.a_2 buyChannelRequest = new f_2.a_2(1699, channelComponentName, BuyChannelProxy::doNothing)
			.a(Integer.parseInt(ChannelConfig.getChannelId()))
			.a(false)
			.a(new f_2.b("YOUR_APP_KEY", "YOUR_APP_SECRET"));
		LogUtils.i("BuyChannel", "[开始获取买量信息, 当前版本v0]");
		c.a.a(application, buyChannelRequest.a());
		c.a.a(new com.cs.bd.buytracker.a_2() {
			@Override
			public void a(AuditInfo auditInfo) {
			}

			@Override
			public void a(UserInfo userInfo) {
				// Each callback gets a unique, increasing version starting at 1, even when
				// callbacks arrive on different threads.
				int version = updateCount.addAndGet(1);
				LogUtils.i("BuyChannel", "[获取买量信息更新, 升级版本v" + version + "]");
				elapsedMillis = Math.abs(System.currentTimeMillis() - startTimeMillis);
				// A missing campaign is cached as the text "null", so afterwards getCampaign
				// returns that string instead of a real null.
				String campaign = ((userInfo.d() == null) ? "null" : userInfo.d());
				MmkvUtils.INSTANCE.putString("key_buy_channel_campaign", campaign);
				// 上报买量识别耗时
				reportAppBackTime();
				// 上报买量渠道
				reportBuyChannel();
				// 用户激活
				activateUser(campaign);
				// Posted last, so observers learn of the new version only after the campaign is
				// cached and the reports and activation have run.
				updateVersion.postValue(version);
			}
		});
		c.a.b();
		// Returns early outside the main process, so the alarm and the one-time upload are set up
		// only there.
		scheduleUpload19(context);
	}

	/// Subscribe on inner update event for buy channel related information.
	public static void observeUpdates(UpdateObserver observer) {
		// LiveData hands a newly attached observer the latest posted version if one exists;
		// UpdateObserver uses this to tell old versions from new ones.
		updateVersion.observeForever(observer);
	}

	/**
	 * 获取买量渠道。
	 */
	public static String getBuyChannel() {
		String buyChannel = null;
		com.cs.bd.buychannel.a.a.a_2 buyChannelBean = getBuyChannelBean();
		if (buyChannelBean != null) {
			buyChannel = buyChannelBean.c();
		}
		// Callers get "" instead of null when there is no application, no bean, or no channel in
		// the bean.
		if (buyChannel == null) {
			buyChannel = "";
		}
		return buyChannel;
	}

	public static Boolean isUserActivated() {
		return c.a.d();
	}

	public static void markUserActivated() {
		c.a.a(true);
	}

	/**
	 * With an existing activation it only logs. A non-ad channel reports user_normal_active with
	 * the campaign and then marks the user activated, so later callbacks take the first branch. An
	 * ad channel is handed to activationListener without being marked here.
	 */
	private static void activateUser(String campaign) {
		// 用户激活
		if (isUserActivated()) {
			LogUtils.i("BuyChannel", "[用户激活] 用户已激活");
		} else if (!AppHelper.INSTANCE.isAdChannel()) {
			LogUtils.i("BuyChannel", "[用户激活] 正常用户, 直接执行激活");
			// 正常渠道用户激活
			final EventBuilder builder = new EventBuilder(AppContextHolder.instance.getContext(), "user_normal_active");
			EventReporter.report(builder.firstParam(campaign).build());
			markUserActivated();
		} else if (activationListener != null) {
			activationListener.activatedAdUser();
		}
	}

	/**
	 * 设置买量用户激活监听器
	 *
	 * @param activationListener
	 */
	public static void setActivationListener(ActivationListener activationListener) {
		BuyChannelProxy.activationListener = activationListener;
	}

	//判断是否是广告渠道用户
	public static boolean isBuyer() {
		boolean isBuyer = false;
		com.cs.bd.buychannel.a.a.a_2 buyChannelBean = getBuyChannelBean();
		if (buyChannelBean != null) {
			isBuyer = buyChannelBean.a();
		}
		return isBuyer;
	}

	//获取广告渠道code
	public static int getBuyChannelCode() {
		// -1 is returned when no bean is available.
		int buyChannelCode = -1;
		com.cs.bd.buychannel.a.a.a_2 buyChannelBean = getBuyChannelBean();
		if (buyChannelBean != null) {
			buyChannelCode = buyChannelBean.b();
		}
		return buyChannelCode;
	}


	/**
	 * 判定函数，判定状态码是否属于非买量用户
	 *
	 * @param status 买量状态码
	 * @return 状态码为-1、0或8时为true，否则为false
	 */
	public static boolean isNonBuyerStatus(int status) {
		return status == -1 || status == 0 || status == 8;
	}

	/**
	 * 获取Campaign值
	 */
	public static String getCampaign() {
		String campaign = null;
		com.cs.bd.buychannel.a.a.a_2 buyChannelBean = getBuyChannelBean();
		if (buyChannelBean != null) {
			campaign = buyChannelBean.d();
		}

		// 优先使用缓存中的campaign
		String cachedCampaign = MmkvUtils.INSTANCE.getString("key_buy_channel_campaign");
		// Every update callback writes this cache, so after the first one the bean's campaign is
		// used only when the cache read yields null.
		return cachedCampaign != null ? cachedCampaign : campaign;
	}

	public static LiveData<Pair<Boolean, String>> getBuyChannelResult() {
		return buyChannelResult;
	}

	/**
	 * 查询线上买量接口，结果通过{@link #getBuyChannelResult()}通知。
	 */
	public static void queryOnlineBuyChannel(boolean isHotStart) {
		LogUtils.i("NetBuyChannel", String.format("[BuyChannel] 开始查询线上买量接口 是否为热启动：%s", Boolean.valueOf(isHotStart)));
		c.a.a(new com.cs.bd.buytracker.e() {
			@Override
			public void a(UserInfo userInfo) {
				Boolean success = true;
				LogUtils.i("NetBuyChannel", String.format("[BuyChannel] 获取线上接口成功 userInfo[%s]", userInfo));
				// A null userInfo, or a status accepted by isNonBuyerStatus, publishes getCampaign
				// instead of the returned campaign; success stays true in both branches.
				if (userInfo != null && !isNonBuyerStatus(userInfo.a())) {
					LogUtils.i("NetBuyChannel", "[BuyChannel] 线上返回买量身份 上传45统计");
					com.cs.bd.buytracker.b.d_2.a(BaseApplication.getApplication(), userInfo, false);
					buyChannelResult.setValue(new Pair<>(success, userInfo.d()));
				} else {
					LogUtils.i("NetBuyChannel", "[BuyChannel] 线上返回非买量身份 不作处理");
					buyChannelResult.setValue(new Pair<>(success, getCampaign()));
				}
			}

			@Override
			public void a(int status, String message) {
				LogUtils.e("NetBuyChannel", String.format("[BuyChannel] 获取线上接口失败 status[%s] msg[%s]",
					Integer.valueOf(status), message == null ? "null" : message));
				// A failure still publishes a campaign from getCampaign, paired with false.
				buyChannelResult.setValue(new Pair<>(false, getCampaign()));
			}
		});
	}

	private static com.cs.bd.buychannel.a.a.a_2 getBuyChannelBean() {
		com.cs.bd.buychannel.a.a.a_2 bean = null;
		Application application = BaseApplication.getApplication();
		// Returns null before BaseApplication has an application; every getter above treats that
		// as no data.
		if (application != null) {
			bean = BuyChannelApi.getBuyChannelBean(application);
		}
		return bean;
	}

	/**
	 * 上报买量用户属性。
	 */
	private static void reportBuyChannel() {
		Application application = BaseApplication.getApplication();

		// 更新用户买量身份监听者
		BuyChannelHolder.getLiveData().setValue(true);

		AppInfoManager appInfo = AppInfoManager.getInstance();
		// The channel is refreshed before getChannelCode is read, so the logged source reflects
		// the latest data.
		appInfo.refreshChannel();
		//打点，方便查看
		int af_channel = appInfo.getChannelCode();
		String af_status = getBuyChannel();
		String campaign = getCampaign();
		LogUtils.i("BuyChannel", "[用户来源: " + af_channel + "]");
		LogUtils.i("BuyChannel", "[买量渠道: " + af_status + "]");
		LogUtils.i("BuyChannel", "[Campaign: " + campaign + "]");
		BuyChannelReporter.INSTANCE.report(application, af_status, campaign);
	}

	/**
	 * 上报买量识别耗时。
	 */
	private static void reportAppBackTime() {
		Application application = BaseApplication.getApplication();
		Context context = application.getApplicationContext();

		// Non-main processes skip both the report and the retry.
		if (CommonApplication.isMainProcess()) {
			// 仅主进程上报
			if (AppContextHolder.instance != null) {
				AnalyticsReporter.report("buy_distinguish_time", (int) elapsedMillis);
				// buy_distinguish_time goes out on every update callback, but af_back is sent only
				// on first launch.
				if (AppHelper.INSTANCE.isFirstLaunch()) {
					String netType = isBuyer() ? "2" : "1";// 1为自然，2为广告
					float time = (float) elapsedMillis / 1000;

					final EventBuilder builder = new EventBuilder(context, "af_back");
					// For example, 3450 ms gives "3.45". Locale.US keeps a dot as the decimal
					// separator.
					String extra = String.format(Locale.US, "%.2f", Double.valueOf(time));
					EventReporter.report(builder.firstParam(extra).secondParam(netType).build());
				}
				return;
			}

			// 尚未就绪时延迟2秒重试
			Runnable runnable = () -> reportAppBackTime();

			TaskExecutor.getInstance().postDelayed(runnable, 2000L);
		}
	}

	/**
	 * Called from the alarm and from the one-time delayed upload. On the main thread, uploadData
	 * is handed to TaskExecutor as task "upload19". On any other thread it runs directly.
	 */
	private static void uploadIfMainProcess(Context context) {
		String packageName = context.getPackageName();
		String processName = AppUtils.getCurrProcessName(context);
		if (!packageName.equals(processName)) {
			// 不在主进程时不上传
			return;
		}

		if (isUploadEnabled()) {
			TaskExecutor.getInstance().execute(() -> uploadDelayed(context), "upload19");
		} else {
			uploadData(context);
		}
	}

	private static void uploadDelayed(Context context) {
		uploadData(context);
	}

	private static void scheduleUpload19(Context context) {
		String packageName = context.getPackageName(); //包名
		String processName = AppUtils.getCurrProcessName(context);    //进程名
		if (!packageName.equals(processName)) { //如果不是主进程，则不监听
			return;
		}
		LogUtils.d("BuyChannel", "设置19协议上传定时器");

		long currTime = System.currentTimeMillis();
		UploadPrefs prefs = new UploadPrefs(context);
		long lastUploadTime = prefs.getLastUploadTime(); //上次上传的时间
		long timeDiff = 0;
		if (TimeUtils.isSameDay(lastUploadTime, currTime)) {
			//同一天
			timeDiff = currTime - lastUploadTime; //时间差
		}
		long nextExeTime = 0; //0表示马上执行
		// Keeps uploads within one day at least 8 hours (28,800,000 ms) apart. Example: a last
		// upload 2 hours ago today gives timeDiff 7,200,000 and a delay of 21,600,000. If midnight
		// is only 3 hours away, the delay becomes 10,805,000, 5 seconds past midnight. A last
		// upload on another day, or a timeDiff of zero or less, leaves the delay at 0.
		if (timeDiff < 28800000L && timeDiff > 0) {//间隔不足,进行延后执行
			nextExeTime = 28800000L - (currTime - lastUploadTime);
			long tillToday24Time = TimeUtils.getMillisUntilMidnight(currTime);
			if (tillToday24Time < nextExeTime) {//如果跨天了，间隔为跨天的时间
				nextExeTime = tillToday24Time + 5_000L;
			}
		}
		// Registered under the id upload19Statistics with the computed delay and an 8-hour
		// interval; each tick calls onAlarmTick.
		CustomAlarmManager.getInstance(context).getAlarm("upload19Statistics")
			.alarmRepeat(0, nextExeTime, 28800000L, true,
				alarmId -> onAlarmTick(context, alarmId)
			);

		// A one-time upload runs 10 seconds later on each init until uploaded_ab_key is set.
		if (!prefs.isAbUploaded()) {
			// 延迟10秒上传一次，并记录已上传
			TaskExecutor.getInstance().postDelayed(
				() -> uploadAndMark(context, prefs)
				, 10_000L
			);
		}
	}

	private static void onAlarmTick(Context context, int alarmId) {
		uploadIfMainProcess(context);
	}

	private static void uploadAndMark(final Context context, final UploadPrefs prefs) {
		uploadIfMainProcess(context);
		// The flag is written once uploadIfMainProcess returns, which can be before a task it
		// handed to TaskExecutor has run.
		prefs.markAbUploaded();
	}

	public static void uploadData(Context context) {

	}

	private static boolean isUploadEnabled() {
		// True on the main thread, which makes uploadIfMainProcess move the work off it.
		return TaskExecutor.isMainThread();
	}

	public static boolean isBuyChannelDisabled(Context context) {
		return false;
	}

	public static void clearState() {
	}

	private static void doNothing() {
		// do nothing
	}

	/**
	 * Captures updateCount when created, so a version replayed on attach can be told apart from
	 * later updates; subclasses override the three hooks. Example: created at count 2, receiving 2
	 * calls only onVersionChanged, while receiving 3 also calls onUpgraded and sets status to
	 * Update.
	 */
	public static class UpdateObserver implements Observer<Integer> {
		private final int initialVersion;
		private int currentVersion;
		private String status;

		public UpdateObserver() {
			this.initialVersion = updateCount.get();
			this.currentVersion = this.initialVersion;
			this.status = "Init";
			// onInit runs inside the constructor, so a subclass override executes before that
			// subclass's own field initializers.
			onInit();
		}

		@Override
		public void onChanged(Integer version) {
			onUpdate(version);
		}

		public final void onUpdate(Integer version) {
			// A null version is ignored and leaves status and currentVersion unchanged.
			if (version == null) {
				return;
			}
			this.status = "Change";
			this.currentVersion = version;
			onVersionChanged();
			if (version > this.initialVersion) {
				this.status = "Update";
				onUpgraded();
			}
		}

		public void onInit() {
		}

		public void onVersionChanged() {
		}

		public void onUpgraded() {
		}

		protected boolean hasUpdated() {
			// True once any update has happened, whether before this observer was created or seen
			// by it since.
			return (this.initialVersion != 0) || (this.currentVersion != 0);
		}

		protected void logStatus(String message) {
			// Produces lines such as "[Update(v3)] message".
			LogUtils.i("BuyChannel","[" + this.status + "(v" + this.currentVersion + ")] " + message);
		}
	}

	public interface ActivationListener {
		void activatedAdUser();
	}
}
