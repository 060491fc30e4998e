/*
 * Hosts the app's four tabs in a pager that cannot be swiped, keeping the pager and a bottom radio
 * group in step in both directions. On creation it starts KeepService, registers with EventBus,
 * builds the tabs and asks the server for a newer release. The update check stores release fields
 * on the instance, and showUpdateDialog and the install event read them later. apkPath is set only
 * when external storage is mounted. onResume reloads saved device data and a JSON map of message
 * counts, and shows the tab red dot when any counted entry is positive.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.FragmentAdapter;
import com.sollabex.zja.smarthomes.application.MyApplication;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.data.VersionData;
import com.sollabex.zja.smarthomes.event.MsgEvent;
import com.sollabex.zja.smarthomes.fragment.FileFragment;
import com.sollabex.zja.smarthomes.fragment.HomeFragment;
import com.sollabex.zja.smarthomes.fragment.MeFragment;
import com.sollabex.zja.smarthomes.fragment.CatMsgFragment;
import com.sollabex.zja.smarthomes.service.KeepService;
import com.sollabex.zja.smarthomes.service.UpdateService;
import com.sollabex.zja.smarthomes.util.AppUtils;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.SslUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.view.LazyViewPager;
import com.sollabex.zja.smarthomes.view.NoScrollViewPager;
import com.google.gson.Gson;
import com.superlog.SLog;

import java.io.File;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends AppCompatActivity {

	/**
	 * Page order here must match the order of the radio group's children, because both listeners
	 * map between them by index.
	 */
	ArrayList<Fragment> fragments;
	String deviceData;
	String message;
	/**
	 * Stays null when external storage is not mounted; checkUpdate and the install handler both
	 * build a File from it.
	 */
	String apkPath;
	String appUrl;
	String releaseCode;
	String md5;
	private RadioGroup tabGroup;
	private NoScrollViewPager viewPager;
	String releaseNotes;
	/**
	 * Stays 0 until a successful version reply sets it; it is compared with the installed version
	 * code to decide whether to offer an update.
	 */
	int releaseNum;
	private TextView redDotView;//底部导航栏红点
	/**
	 * Starts at 0, so the first back press is always more than 1500 ms after it and always shows
	 * the hint.
	 */
	private long lastBackPressTime = 0;

	private void initViews() {
		viewPager = findViewById(R.id.vp_pager);
		viewPager.setScroll(false);//禁止左右拖动
		tabGroup = findViewById(R.id.rg_group);
		redDotView = findViewById(R.id.tv_red);
		// The check happens before the checked-change listener is attached, so it does not move
		// the pager; the pager starts on page 0 anyway.
		tabGroup.check(R.id.rb_homePager);
		fragments = new ArrayList<Fragment>();
		fragments.clear();
		fragments.add(new HomeFragment());
		fragments.add(new CatMsgFragment());
		fragments.add(new FileFragment());
		fragments.add(new MeFragment());
		// Keeps one page on each side of the current page alive when it is off screen.
		viewPager.setOffscreenPageLimit(1);
		FragmentAdapter adapter = new FragmentAdapter(fragments, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Checking the radio button fires onCheckedChanged, which calls setCurrentItem
				// with the same index, so the two listeners form a round trip.
				View view = tabGroup.getChildAt(position);
				int viewId = view.getId();
				tabGroup.check(viewId);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View radioButton = group.findViewById(checkedId);
				// indexOfChild only gives the right page if the radio buttons are direct children
				// laid out in page order; passing false jumps to the page without animation.
				int index = group.indexOfChild(radioButton);
				viewPager.setCurrentItem(index, false);
			}

		});
		// 以手机号第8到11位作为序列号查询别名
		String myPhone = SpUtil.getString(this, "myPhone", "");
		// The length test keeps substring(7, 11) in range. For example, "13812345678" yields
		// "5678" and sequence 5678. Non-digit characters would make parseInt throw.
		if (myPhone.length() >= 11) {
			JPushInterface.getAlias(this, Integer.parseInt(myPhone.substring(7, 11)));
		}
	}

	// 更新底部导航栏红点状态
		private void updateRedDot() {
			// Each key in message is a device serial followed by a type suffix. For serial "A1",
			// {"A16":2,"A111":1} gives msg6 = 2 and msg14 = 1, so the dot is shown.
			Gson gson = new Gson();
			int msg6 = 0;
			int msg7 = 0;
			int msg14 = 0;
			int msg25 = 0;
			if (!StringUtil.isEmpty(deviceData)) {
				DeviceData deviceDatas = gson.fromJson(deviceData,
						DeviceData.class);
				// Bad or empty message JSON, or a device list without data, throws here. The catch
				// keeps whatever has been summed so far, and the dot is still decided from that.
				try {
					JSONObject jsonObject = new JSONObject(message);
					for (int i = 0; i < deviceDatas.getData().size(); i++) {
						if (jsonObject
								.has(deviceDatas.getData().get(i).getSn() + "6")) {
							msg6 += jsonObject.getInt(deviceDatas.getData().get(i)
									.getSn() + "6");
						}
						if (jsonObject
								.has(deviceDatas.getData().get(i).getSn() + "7")) {
							msg7 += jsonObject.getInt(deviceDatas.getData().get(i)
									.getSn() + "7");
						}
						if (jsonObject.has(deviceDatas.getData().get(i).getSn()
								+ "14")) {
							msg14 += jsonObject.getInt(deviceDatas.getData().get(i)
									.getSn() + "14");
						}
						if (jsonObject.has(deviceDatas.getData().get(i).getSn()
								+ "11")) {
							// Suffixes 11, 12, 13 and 15 are all added into msg14, together with
							// suffix 14.
							msg14 += jsonObject.getInt(deviceDatas.getData().get(i)
									.getSn() + "11");
						}
						if (jsonObject.has(deviceDatas.getData().get(i).getSn()
								+ "12")) {
							msg14 += jsonObject.getInt(deviceDatas.getData().get(i)
									.getSn() + "12");
						}
						if (jsonObject.has(deviceDatas.getData().get(i).getSn()
								+ "13")) {
							msg14 += jsonObject.getInt(deviceDatas.getData().get(i)
									.getSn() + "13");
						}
						if (jsonObject
								.has(deviceDatas.getData().get(i).getSn() + "15")) {
							msg14 += jsonObject.getInt(deviceDatas.getData().get(i)
									.getSn() + "15");
						}
						if (jsonObject
								.has(deviceDatas.getData().get(i).getSn() + "25")) {
							msg25 += jsonObject.getInt(deviceDatas.getData().get(i)
									.getSn() + "25");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only the total across all counters decides whether the dot shows; the separate
			// counters are never read on their own.
			if (msg6 + msg7 + msg14 + msg25 > 0) {
				redDotView.setVisibility(View.VISIBLE);
			} else {
				redDotView.setVisibility(View.GONE);
			}
		}
	
	

	public void checkUpdate() {
		RequestParams params = new RequestParams("https://m.smarthome.example/api/version/query");
		// The same osType and appType values are sent on every check.
		params.addBodyParameter("osType", "0");
		params.addBodyParameter("appType", "0");
		params.setConnectTimeout(5 * 1000);
		SSLContext sslContext = SslUtil.getSslContext(this);
		// If SslUtil returns no context, no request is made and nothing is shown to the user; a
		// log line is written only in debug builds.
		if (sslContext == null) {
			if (AppConfig.DEBUG) {
				Log.d("ssl", "ssl error");
			}
		} else {
			params.setSslSocketFactory(sslContext.getSocketFactory());
			x.http().get(params, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					cex.printStackTrace();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					ex.printStackTrace();
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String result) {
					try {
						if (result != null) {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							// Release fields are updated only for code 0; any other code is passed
							// to ErrorCodeHelper for display.
							if (code == 0) {
								Gson gson = new Gson();
								VersionData versionData = gson.fromJson(result,
										VersionData.class);
								releaseNotes = versionData.getData()
										.getReleaseNotes();
								appUrl = versionData.getData().getApp();
								releaseCode = versionData.getData().getReleaseCode();
								releaseNum = versionData.getData()
										.getReleaseNum();
								md5 = versionData.getData().getMd5();
							} else {
								ErrorCodeHelper.showError(MainActivity.this,
										code);
							}
							// This comparison runs for any reply code. Without a successful reply,
							// releaseNum keeps its earlier value, which is 0 the first time.
							if (releaseNum > AppUtils
									.getVersionCode(MainActivity.this)) {
								String apkVersionName = AppUtils.getApkVersionName(
										MainActivity.this, apkPath);
								SLog.d("apkVersionName：" + apkVersionName);
								// If the file at apkPath is missing, or its version name differs
								// from releaseCode, a fresh download is offered. If the name
								// matches and the MD5 matches, installation is offered. A matching
								// name with a different MD5 means a bad file, so the download is
								// offered again.
								if (StringUtil.isEmpty(apkVersionName)
										|| !apkVersionName.equals(releaseCode)) {
									showUpdateDialog();
								} else {
									if (AppUtils.getFileMd5(new File(apkPath))
											.equals(md5)) {
										Intent intent = new Intent(
												MainActivity.this,
												DialogUtilsActivity.class);
										// DialogUtilsActivity gets the prompt text and the APK
										// file; its answer comes back as the installApk MsgEvent
										// handled below.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra(
												"message",
												"新版本已下载，是否立即安装？");
										intent.putExtra("result", new File(
												apkPath));
										MainActivity.this
												.startActivity(intent);

									} else {
										showUpdateDialog();
									}

								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
		}
	}

	protected void showUpdateDialog() {
		View view = View.inflate(this, R.layout.dialog_layout, null);
		TextView title = view.findViewById(R.id.title);
		TextView message = view.findViewById(R.id.message);
		Button ensure = view.findViewById(R.id.dialog_ensure);
		Button ensure2 = view.findViewById(R.id.dialog_ensure2);
		// The title is the new-version label with releaseCode appended directly after it.
		title.setText(getString(R.string.new_version) + releaseCode);
		message.setText(releaseNotes);
		ensure.setText(getString(R.string.update_now));
		ensure2.setText(getString(R.string.later));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(view);
		dialog.show();
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// UpdateService receives the app name, the trimmed URL and the expected MD5 and
				// does the download. The dialog closes straight away.
				Intent intent = new Intent(MainActivity.this,
						UpdateService.class);
				intent.putExtra("appName", getString(R.string.app_name));
				intent.putExtra("url", appUrl.trim());
				intent.putExtra("md5", md5);
				startService(intent);
				dialog.dismiss();
			}
		});
		ensure2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						dialogInterface.dismiss();
					}
				});

	}

	public void handleBackPress() {
		// Example: a press at t=10000 shows the hint and records 10000. A press at t=11000 is only
		// 1000 ms later, which is not over 1500, so the home screen opens. This activity is not
		// finished.
		if ((System.currentTimeMillis() - this.lastBackPressTime) > 1500) {
			Toast.makeText(getApplicationContext(), getString(R.string.press_again), Toast.LENGTH_SHORT).show();
			this.lastBackPressTime = System.currentTimeMillis();
		} else {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.HOME");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 透明状态栏
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// This must run before checkUpdate, which reads apkPath to inspect any APK already
			// downloaded.
			apkPath = AppConfig.getApkPath();
		}
		startService(new Intent(this, KeepService.class));
		// Registration must come before checkUpdate, whose later install prompt is answered
		// through an EventBus event.
		MyApplication.getInstance().addActivity(this);
		EventBus.getDefault().register(this);
		initViews();
		checkUpdate();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate, so events stop arriving once the activity is
		// gone.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(MsgEvent msgEvent) {
		String content = msgEvent.getMsg();
		// "ensure" opens the system package installer on the file at apkPath; "cancel" does
		// nothing.
		if (msgEvent.getTag().equals("installApk")) {
			if (content.equals("ensure")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(Uri.fromFile(new File(apkPath)),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else if (content.equals("cancel")) {

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			// super is skipped for the back key, so the default handling that finishes the
			// activity does not run.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A null default makes updateRedDot skip parsing. An empty message string fails JSON
		// parsing, and that failure is caught inside updateRedDot.
		deviceData = SpUtil.getString(this, "deviceData", null);
		message = SpUtil.getString(this, "message", "");
		// 更新底部导航栏红点状态
		updateRedDot();
	}

}
