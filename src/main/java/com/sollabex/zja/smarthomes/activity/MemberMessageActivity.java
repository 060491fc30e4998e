/*
 * Shows one member of a device: nickname, phone and icon. When the intent type is "admin" these
 * come from the saved admin record; when it is "member" they come from intent extras. The viewer
 * can remove the member, transfer admin rights to them, or switch their unlock permission. Each
 * action is a post through HttpRequest carrying sn, telephone and the saved token. The reply
 * arrives as an EventBus ResultEvent tagged with the request URL, and a successful remove or
 * transfer closes the screen. The header image is a bitmap built by BitmapUtil from the icon. It
 * is read from the memory cache, then the disk cache, and otherwise downloaded on a worker thread
 * and returned through a Handler.
 */
package com.sollabex.zja.smarthomes.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.data.DeviceUserData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.BitmapUtil;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.sollabex.zja.smarthomes.util.image.DiskImageCache;
import com.sollabex.zja.smarthomes.util.image.ImageLoader;
import com.sollabex.zja.smarthomes.util.image.MemoryImageCache;
import com.sollabex.zja.smarthomes.view.RoundImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 成员信息
 * */
public class MemberMessageActivity extends AppCompatActivity {
	/**
	 * The annotated views are filled by x.view().inject in onCreate and are null before that call.
	 */
	@ViewInject(R.id.tv_back)
	private TextView backView;
	@ViewInject(R.id.tv_title)
	private TextView titleView;
	@ViewInject(R.id.iv_top)	
	private ImageView topImage;
	@ViewInject(R.id.iv_memberIcon)
	private RoundImageView memberIconView;
	@ViewInject(R.id.tv_memberNick)
	private TextView nickView;
	@ViewInject(R.id.tv_memberPhone)
	private TextView phoneView;
	@ViewInject(R.id.btn_delete)
	private Button deleteButton;
	@ViewInject(R.id.btn_transfer)
	private Button transferButton;
	@ViewInject(R.id.cb_pir)
	private CheckBox pirCheckBox;
	@ViewInject(R.id.cb_call)
	private CheckBox callCheckBox;
	@ViewInject(R.id.cb_unlock)
	private CheckBox unlockCheckBox;
	@ViewInject(R.id.ll_set)
	private LinearLayout setLayout;
	@ViewInject(R.id.ll_transfer)
	private LinearLayout transferLayout;

	/**
	 * Filled by setupViews from either the admin record or the intent extras, depending on
	 * userType.
	 */
	String nickname;
	String telephone;
	String icon;
	String lockPermissions;
	String sn;
	private String userType;
	DeviceUserData.MemberData memberData;
	MemoryImageCache memoryCache;
	DiskImageCache diskCache;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				MemberMessageActivity.this.finish();
				break;
			case R.id.iv_memberIcon:
				Intent intent=new Intent(MemberMessageActivity.this,BigIconActivity.class);
				intent.putExtra("imgUrl", icon);
				MemberMessageActivity.this.startActivity(intent);
				break;
			case R.id.btn_delete:
				showConfirmDialog("delete");
				break;
			case R.id.btn_transfer:
				showConfirmDialog("transfer");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the unlock box sends a request. The PIR and call boxes share this listener but fall
	 * through to default.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			switch (v.getId()) {
			case R.id.cb_unlock:
				// Sends "1" to grant and "0" to revoke the unlock permission. The reply is ignored
				// by onEventMainThread apart from matching its tag.
				if (isChecked) {
					HttpRequest
							.post(MemberMessageActivity.this,
									"https://m.smarthome.example/api/binding/setlockpermissions",
									"sn", sn,
									"telephone", telephone, "lockPermissions",
									"1",
									"token", SpUtil.getString(MemberMessageActivity.this, "token", ""));
				} else {
					HttpRequest
							.post(MemberMessageActivity.this,
									"https://m.smarthome.example/api/binding/setlockpermissions",
									"sn", sn,
									"telephone", telephone, "lockPermissions",
									"0",
									"token", SpUtil.getString(MemberMessageActivity.this, "token", ""));
				}
				break;
			default:
				break;
			}
		}
	};

	private void setupViews() {
		// The saved admin record is read for both user types. In member view it serves only to
		// compare the admin's phone with the current user's phone.
		memberData=(DeviceUserData.MemberData) SpUtil.getObject(this, "adminData");
		if (userType.equals("admin")) {
			nickname = memberData.getNickname();
			telephone = memberData.getTelephone();
			icon = memberData.getIcon();
			lockPermissions = memberData.getLockPermissions();
		} else if (userType.equals("member")) {
			telephone = getIntent().getStringExtra("memberPhone");
			nickname = getIntent().getStringExtra("memberNick");
			icon = getIntent().getStringExtra("memberIcon");
			lockPermissions = getIntent().getStringExtra("lockPermission");
		}
		// 判断是否是管理员可以删除或转让他人权限
		if (!memberData.getTelephone().equals(SpUtil.getString(this, "myPhone", ""))
				|| userType.equals("admin")) {
			transferLayout.setVisibility(View.GONE);
			setLayout.setVisibility(View.GONE);
		}
		titleView.setText(nickname);
		nickView.setText(nickname);
		phoneView.setText(telephone);
		if (StringUtil.isEmpty(icon)) {
			memberIconView.setImageResource(R.drawable.default_user_icon);
			topImage.setBackgroundResource(R.drawable.me_top);
		} else {
			x.image().bind(memberIconView, icon);
			// A disk hit on the first call is copied into memory, so the second getCachedIcon call
			// is served from memory.
			if (getCachedIcon(icon)== null) {
				downloadIcon(icon);
			} else {
				topImage.setImageBitmap(getCachedIcon(icon));
			}
		}
		// Values other than "0" or "1" leave the checkbox in its layout default.
		if (lockPermissions.equals("0")) {
			unlockCheckBox.setChecked(false);
		} else if (lockPermissions.equals("1")) {
			unlockCheckBox.setChecked(true);
		}
		backView.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		transferButton.setOnClickListener(clickListener);
		memberIconView.setOnClickListener(clickListener);
		// The listeners are attached after the checkbox has been given its initial state, so
		// setting that state does not send a request.
		pirCheckBox.setOnCheckedChangeListener(checkedListener);
		callCheckBox.setOnCheckedChangeListener(checkedListener);
		unlockCheckBox.setOnCheckedChangeListener(checkedListener);
	}

	// 显示确认弹出框
	private void showConfirmDialog(final String action) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.attention));
		if (action.equals("delete")) {
			builder.setMessage(getString(R.string.sure_delete_user));
		} else if (action.equals("transfer")) {
			builder.setMessage(getString(R.string.sure_transfer));
		}
		// The OK label sits on the negative button, and that button is the one that runs the
		// action; the cancel label only dismisses.
		builder.setNegativeButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						performAction(action);
					}
				});
		builder.setPositiveButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void performAction(String action) {
		// Neither request waits for a reply here. Success is handled when the matching ResultEvent
		// arrives in onEventMainThread.
		if (action.equals("delete")) {
			// 解绑请求
			HttpRequest.post(MemberMessageActivity.this,
					"https://m.smarthome.example/api/binding/removebind",
					"sn", sn,
					"telephone", telephone,
					"token", SpUtil.getString(MemberMessageActivity.this, "token", ""));
		} else if (action.equals("transfer")) {
			// 转移管理员权限请求
			HttpRequest.post(MemberMessageActivity.this,
					"https://m.smarthome.example/api/binding/transferadmin",
					"sn", sn,
					"telephone", telephone,
					"token", SpUtil.getString(MemberMessageActivity.this, "token", ""));
		}
	}

	/**
	 * The Handler is created during construction on the main thread, so handleMessage runs there
	 * and can touch views. arg1 1 marks a downloaded icon.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			Object result = msg.obj;
			switch (msg.arg1) {
			case 1:
				// 获取回调过来的头像
				if (result != null) {
					Bitmap bitmap=BitmapUtil.createBackgroundBitmap((Bitmap) result, MemberMessageActivity.this);
					topImage.setImageBitmap(bitmap);
					// The derived header bitmap, not the raw icon, is cached under the icon URL.
					// Later getCachedIcon calls therefore return the finished header image.
					diskCache.put(icon, bitmap);
					memoryCache.put(icon, bitmap);
				} else {
					topImage.setBackgroundResource(R.drawable.me_top);
				}
				break;
			}
		}
	};

	// 头像下载
	public void downloadIcon(final String url) {
		// Loading happens off the main thread. A null bitmap still gets posted, so the handler can
		// fall back to the default header.
		new Thread() {
			@Override
			public void run() {
				Bitmap bm = ImageLoader.loadBitmap(url, null);
				Message msg=Message.obtain();
				msg.obj=bm;
				msg.arg1=1;
				handler.sendMessage(msg);
			}
		}.start();
	}
	// 获取缓存
		public Bitmap getCachedIcon(String url) {
			// Checks memory first, then disk, and copies a disk hit into memory. It returns null
			// when neither cache holds the URL.
			Bitmap bitmap=memoryCache.get(url);
			if (bitmap==null) {
				bitmap=diskCache.get(url);
				if (bitmap!=null) {
					memoryCache.put(url, bitmap);
				}
			}
			return bitmap;
		}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_message);
		// 透明状态栏
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Injection must run before setupViews, which uses every injected view.
		x.view().inject(this);
		EventBus.getDefault().register(this);
		userType = getIntent().getStringExtra("type");
		sn = getIntent().getStringExtra("sn");
		// Both caches must exist before setupViews, because it calls getCachedIcon.
		diskCache = new DiskImageCache();
		memoryCache = new MemoryImageCache();
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEventMainThread(ResultEvent resultEvent) {
		resultEvent.getMsg();
		String tag = resultEvent.getTag();
		// Tags are the request URLs passed to HttpRequest.post, so this matching depends on those
		// exact strings.
		if (tag.equals("https://m.smarthome.example/api/binding/removebind")) {
			// 解绑成功
			ToastUtil.show(MemberMessageActivity.this, getString(R.string.have_deleted));
			finish();
		} else if (tag.equals("https://m.smarthome.example/api/binding/transferadmin")) {
			// 转移管理员权限成功
			ToastUtil.show(MemberMessageActivity.this, getString(R.string.transfer_success));
			finish();
		} else if (tag.equals("https://m.smarthome.example/api/binding/setlockpermissions")) {
		}
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		// Only updates what getIntent returns. setupViews is not rerun, so the screen keeps
		// showing the earlier member until it is recreated.
		setIntent(intent);
	}
}
