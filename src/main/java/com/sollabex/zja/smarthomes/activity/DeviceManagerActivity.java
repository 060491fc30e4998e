/*
 * Shows one bound device's details, its admin and its other members, and lets the user rename it,
 * unbind it, or open its member, settings, share and change-password screens. The device comes
 * from the SpUtil cache, and each server call goes through HttpRequest.post. Replies come back as
 * ResultEvent objects on EventBus, and onEventMainThread routes each one by its tag. Member data
 * is drawn twice: first from a per-device cache in onStart, then again from the fresh reply.
 * Unbinding is a chain of steps: a successful delete sets the unbound flag, then asks for the
 * bound-device list, and only a successful list reply closes the screen.
 */
package com.sollabex.zja.smarthomes.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.adapter.MemberAdapter;
import com.sollabex.zja.smarthomes.data.DeviceData;
import com.sollabex.zja.smarthomes.data.DeviceUserData;
import com.sollabex.zja.smarthomes.event.ResultEvent;
import com.sollabex.zja.smarthomes.util.ErrorCodeHelper;
import com.sollabex.zja.smarthomes.util.net.HttpRequest;
import com.sollabex.zja.smarthomes.util.SpUtil;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.view.MyGridView;
import com.sollabex.zja.smarthomes.view.RoundImageView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DeviceManagerActivity extends AppCompatActivity {

	@ViewInject(R.id.tv_back)
	private TextView backView;
	
	@ViewInject(R.id.tv_title)
	private TextView titleView;
	
	@ViewInject(R.id.iv_deviceIcon)
	private RoundImageView deviceIcon;
	
	@ViewInject(R.id.tv_deviceNick)
	private TextView deviceNickView;
	
	@ViewInject(R.id.tv_deviceID)
	private TextView deviceIdView;
	
	@ViewInject(R.id.tv_managerNick)
	private TextView managerNickView;
	
	@ViewInject(R.id.iv_managerIcon)
	private RoundImageView managerIcon;
	
	@ViewInject(R.id.gv_device_memeber)
	private MyGridView memberGrid;
	
	@ViewInject(R.id.btn_unBind)
	private Button unbindButton;
	
	@ViewInject(R.id.ll_manager)
	private LinearLayout managerLayout;
	
	@ViewInject(R.id.rl_device_control)
	private RelativeLayout deviceControlLayout;
	
	@ViewInject(R.id.rl_share)
	private RelativeLayout shareLayout;
	
	@ViewInject(R.id.btn_change_devicePwd)
	private Button changePwdButton;
	
	/**
	 * Rebuilt from scratch on each loadMembers call.
	 */
	MemberAdapter memberAdapter;
	
	private DeviceData deviceData;
	
	DeviceUserData deviceUserData;
	
	/**
	 * The cached device read in onCreate. Its sn keys the member cache, every request and every
	 * screen launched from here.
	 */
	DeviceData.DeviceList device;
	
	private ArrayList<DeviceData.DeviceList> deviceList;
	
	/**
	 * Members left after the admin entry is removed. Grid positions index directly into this list.
	 */
	ArrayList<DeviceUserData.MemberData> memberList;
	
	/**
	 * Taken from the "pwd" intent extra and only passed on to the change-password screen.
	 */
	String devicePwd;
	
	Gson gson;
	
	/**
	 * Set when the rename dialog sends a request, and read later when that reply arrives.
	 */
	String newAlias;
	
	/**
	 * Set to -1 when the reply is not JSON or has no "code", so neither the 0 branch nor the 107
	 * branch runs.
	 */
	int resultCode;
	
	/**
	 * Compared with the admin's telephone to decide isAdmin.
	 */
	String myPhone;
	
	String adminPhone;
	
	/**
	 * Set only after a successful delete. It tells the bound-device list handler to close the
	 * screen once the list has been refreshed.
	 */
	boolean unbound=false;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manager);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// Fills the @ViewInject fields, so it must run before setupViews, which uses them.
		x.view().inject(this);
		devicePwd=getIntent().getStringExtra("pwd");
		// A device must already be cached under "device", because setupViews and onStart use it
		// without a null check.
		device=(DeviceData.DeviceList)SpUtil.getObject(DeviceManagerActivity.this, "device");
		myPhone = SpUtil.getString(DeviceManagerActivity.this,"myPhone",null);
		gson=new Gson();
		// Registered here and unregistered in onDestroy, so replies are handled for the whole life
		// of the screen.
		EventBus.getDefault().register(this);
		setupViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void onEventMainThread(ResultEvent event){
		String result=event.getMsg();
		String tag=event.getTag();
		if (tag.equals("https://smarthome.example/app/binding/editalias")) {
			// newAlias is the value the rename dialog sent. The view and the cached device take it
			// only when the reply's code is 0.
			if (!ErrorCodeHelper.accepted(this, result)) {
				return;
			}
			deviceNickView.setText(newAlias);
			device.setDev_alias(newAlias);
			SpUtil.put(DeviceManagerActivity.this, "device", device);
		}else if(tag.equals("https://smarthome.example/app/binding/getbinddev")){
			try {
				JSONObject json=new JSONObject(result);
				resultCode=json.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
				resultCode=-1;
			}
			if (resultCode==0) {
				// The raw reply is cached under "deviceData" before it is parsed.
				SpUtil.put(this, "deviceData", result);
				deviceData=gson.fromJson(result, DeviceData.class);
				deviceList=deviceData.getData();
				if (deviceList!=null) {
					if (deviceList.size()>0) {
						SpUtil.put(DeviceManagerActivity.this, "deviceSize",deviceData.getData().size());
						// The first device whose sn starts with "zt" replaces the cached "device".
						// For example, sns "ab1", "zt9", "zt3" cache "zt9". If none match, the old
						// cached device stays.
						for (int i = 0; i < deviceList.size(); i++) {
							if (deviceList.get(i).getSn().startsWith("zt")) {
								SpUtil.put(DeviceManagerActivity.this, "device", deviceList.get(i));
								break;
							}
						}
					}else {
						ToastUtil.show(this, getString(R.string.not_bind_device));
					}
				}else {
					ToastUtil.show(this, getString(R.string.not_bind_device));
				}
				// After an unbind, the screen closes only once this refresh has succeeded.
				if(unbound)
				{
					finish();
				}
			}
			else if (resultCode==107) {
				// Code 107 closes the screen whether or not an unbind happened.
				finish();
			}
			
		}else if (tag.equals("https://smarthome.example/app/binding/deletebind")) {			
			if (!ErrorCodeHelper.accepted(this, result)) {
				return;
			}
			unbound=true;
			ToastUtil.show(DeviceManagerActivity.this, getString(R.string.unbind_success));
			// The refresh sends only the token, which defaults to an empty string.
			HttpRequest.post(DeviceManagerActivity.this, "https://smarthome.example/app/binding/getbinddev",
					"token",SpUtil.getString(this, "token", ""));
		}else if (tag.equals("https://smarthome.example/app/binding/appgetbinduser")) {
			// Cached per sn under the same key that onStart reads, so the next visit can draw
			// members before the network answers.
			SpUtil.put(DeviceManagerActivity.this, "deviceUserData"+device.getSn(), result);
			loadMembers(result);
		}
	}

	/** 加载用户数据 */
	private void loadMembers(String result) {
		// Scans for the entry whose isAdmin is "1", shows its name and icon, stores it under
		// "adminData" and removes it so the grid lists only the other members. Because an adapter
		// is made and set each time, a second call simply replaces the first result.
		deviceUserData=gson.fromJson(result, DeviceUserData.class);
		memberList=deviceUserData.getData();
		for (int i = 0; i < memberList.size(); i++) {
			if (memberList.get(i).getIsAdmin().equals("1")) {
				managerNickView.setText(memberList.get(i).getNickname());
				if (!StringUtil.isEmpty(memberList.get(i).getIcon())) {
					x.image().bind(managerIcon, memberList.get(i).getIcon());
				}else {
					managerIcon.setImageResource(R.drawable.default_user_icon);
				}
				adminPhone=memberList.get(i).getTelephone();
				// The user counts as admin only when the stored phone equals the admin's
				// telephone. This decides whether the device control row is visible.
				if (myPhone.equals(adminPhone)) {
					isAdmin=true;
				}else {
					isAdmin=false;
				}
				SpUtil.put(DeviceManagerActivity.this, "adminData", memberList.get(i));
				memberList.remove(i);
				if (isAdmin) {
					deviceControlLayout.setVisibility(View.VISIBLE);
				}else {
					deviceControlLayout.setVisibility(View.GONE);
				}
			}
		}
		// If no entry has isAdmin "1", isAdmin and adminPhone keep whatever values they had before
		// this call.
		memberAdapter=new MemberAdapter(memberList, DeviceManagerActivity.this, isAdmin, adminPhone, device.getSn());
		memberGrid.setAdapter(memberAdapter);
	}

	private void setupViews(){
		titleView.setText(getString(R.string.device_manager));
		// An empty alias falls back to the default device name string.
		if (!StringUtil.isEmpty(device.getDev_alias())) {
			deviceNickView.setText(device.getDev_alias());
		} else {
			deviceNickView.setText(getString(R.string.cat_eye));
		}
		
		deviceIdView.setText(device.getSn());
		// The default icon is set first. Each of the three listed types maps to the same drawable.
		deviceIcon.setImageResource(R.drawable.type_mini_one);
		if (device.getType().equals("mini-one")) {
			deviceIcon.setImageResource(R.drawable.type_mini_one);
		}else if (device.getType().equals("m200")) {
			deviceIcon.setImageResource(R.drawable.type_mini_one);
		}else if (device.getType().equals("m230")) {
			deviceIcon.setImageResource(R.drawable.type_mini_one);
		}
		// All clickable views share one listener, which branches on the view id.
		backView.setOnClickListener(clickListener);
		deviceNickView.setOnClickListener(clickListener);
		unbindButton.setOnClickListener(clickListener);
		managerLayout.setOnClickListener(clickListener);
		managerIcon.setOnClickListener(clickListener);
		deviceControlLayout.setOnClickListener(clickListener);
		shareLayout.setOnClickListener(clickListener);
		changePwdButton.setOnClickListener(clickListener);
		
		memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// A position past the end of memberList shows a failure toast instead of opening a
				// page.
				if (position>=memberList.size()) {
					ToastUtil.show(DeviceManagerActivity.this, getString(R.string.request_fail));
				}else {
					// The member page gets everything it shows through extras, taken from the
					// tapped entry.
					Intent intent=new Intent(DeviceManagerActivity.this,MemberMessageActivity.class);
					intent.putExtra("type", "member");
					intent.putExtra("sn", device.getSn());
					intent.putExtra("memberIcon", memberList.get(position).getIcon());
					intent.putExtra("memberNick", memberList.get(position).getNickname());
					intent.putExtra("memberPhone", memberList.get(position).getTelephone());
					intent.putExtra("lockPermission", memberList.get(position).getLockPermissions());
					startActivity(intent);
				}
				
			}
			
		});
	}
	
	/**
	 * Stays false until loadMembers finds an admin entry whose phone matches.
	 */
	private boolean isAdmin=false;
	/** 点击事件监听 */
	View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// ll_manager is registered but has no case, so taps on it fall to default and do
			// nothing. Only the manager icon opens the admin page.
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.tv_deviceNick:
				showEditAliasDialog();
				break;
			case R.id.btn_unBind:
				showUnbindDialog();
				break;
			case R.id.iv_managerIcon:
				Intent intent=new Intent(DeviceManagerActivity.this,MemberMessageActivity.class);
				intent.putExtra("type", "admin");
				intent.putExtra("sn", device.getSn());
				startActivity(intent);
				break;
			case R.id.rl_device_control:
				Intent settingIntent=new Intent(DeviceManagerActivity.this,DeviceSettingActivity.class);
				settingIntent.putExtra("sn", device.getSn());
				startActivity(settingIntent);
				break;
			case R.id.rl_share:
				Intent shareIntent=new Intent(DeviceManagerActivity.this,ShareActivity.class);
				shareIntent.putExtra("sn", device.getSn());
				startActivity(shareIntent);
				break;
			case R.id.btn_change_devicePwd:
				Intent pwdIntent=new Intent(DeviceManagerActivity.this,ChooseChangePwdActivity.class);
				pwdIntent.putExtra("sn", device.getSn());
				pwdIntent.putExtra("pwd", devicePwd);
				startActivity(pwdIntent);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen comes to the foreground, so members are redrawn from
		// the cache and then fetched again, for example after returning from a member page.
		String deviceUserString=SpUtil.getString(DeviceManagerActivity.this, "deviceUserData"+device.getSn(), null);
		if (!StringUtil.isEmpty(deviceUserString)) {
			loadMembers(deviceUserString);
		}
		requestBindUsers();
	}
	
	/** 请求绑定用户 */
	private void requestBindUsers(){
		// The reply overwrites the member cache and redraws the grid.
		HttpRequest.post(DeviceManagerActivity.this, "https://smarthome.example/app/binding/appgetbinduser",
				"sn", device.getSn(),
				"token", SpUtil.getString(this, "token", ""));
	}
	
	/** 弹出修改别名对话框 */
	private void showEditAliasDialog(){
		View view=View.inflate(DeviceManagerActivity.this, R.layout.dialog_view, null);
		TextView title=view.findViewById(R.id.tv_title);
		final EditText input=view.findViewById(R.id.et_input);
		Button ok=view.findViewById(R.id.btn_ok);
		Button cancel=view.findViewById(R.id.btn_cancel);
		final AlertDialog dialog=new AlertDialog.Builder(DeviceManagerActivity.this).create();
		title.setText(getString(R.string.change_device_nick));
		if (deviceNickView.getText().toString()!=null) 
			input.setText(deviceNickView.getText().toString());
		input.setHint(getString(R.string.input_device_nick));
		// Places the cursor at the end of the prefilled alias.
		input.setSelection(input.getText().toString().length());
		dialog.setView(view);
		dialog.show();
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces counts as empty. That shows a toast
				// and leaves the dialog open.
				newAlias=input.getText().toString().trim();
				String sn=device.getSn();
				String token=SpUtil.getString(DeviceManagerActivity.this, "token", "");
				if (StringUtil.isEmpty(newAlias)) {
					ToastUtil.show(DeviceManagerActivity.this, getString(R.string.input_device_nick));
				}else {
					// The label is not changed here. It waits for a reply whose code is 0.
					HttpRequest.post(DeviceManagerActivity.this, "https://smarthome.example/app/binding/editalias",
							"alias",newAlias,"sn",sn,"token", token);
					dialog.dismiss();
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	private void showUnbindDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(DeviceManagerActivity.this);
		builder.setTitle(getString(R.string.attention));
		builder.setMessage(getString(R.string.sure_unbind));
		// The confirming action sits on the negative button and cancel sits on the positive one.
		// AlertDialog closes itself after either button is tapped.
		builder.setNegativeButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				HttpRequest.post(DeviceManagerActivity.this, "https://smarthome.example/app/binding/deletebind", "sn" , device.getSn() ,
						"token",SpUtil.getString(DeviceManagerActivity.this, "token", ""));
			}
		});
		
		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
}
