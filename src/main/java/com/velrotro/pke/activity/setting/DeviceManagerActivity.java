/*
 * Lists the devices that CommandManager has saved and lets the user manage them. Swiping a row and
 * tapping delete opens DeleteDeviceActivity (request 1001). Tapping a row makes that device's MAC
 * the current one and reloads the bound devices. The add button opens the scanner (1003), whose
 * extras go on to BindDeviceActivity (1002), and the returned device is appended. deviceList is
 * both the adapter's data and the list saved back to CommandManager, so each change to it is
 * followed by notifyDataSetChanged and, on add or delete, by setDeviceList.
 */
package com.velrotro.pke.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.gizwits.pke.R;
import com.velrotro.pke.activity.BaseActivity;
import com.velrotro.pke.activity.BindDeviceActivity;
import com.velrotro.pke.manager.SettingManager;
import com.velrotro.pke.model.Device;
import com.velrotro.pke.utility.ShowDialog;
import com.velrotro.pke.xpgsdk.CommandManager;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerActivity extends BaseActivity {
    private SwipeMenuListView mListView;

    private DeviceAdapter mAdapter;
    /**
     * Device picked in the swipe menu, kept until the 1001 result arrives so that
     * List.remove(Object) can drop the first entry equal to it.
     */
    private Device mDevice;
    /**
     * Backing list of DeviceAdapter; initView guarantees it is non-null, empty when nothing is
     * saved.
     */
    private List<Device> deviceList;

    private CommandManager commandManager;
    private SettingManager settingManager;


    /**
     * Handles the header buttons. The right button starts the scanner with request code 1003, and
     * its result is handled in onActivityResult.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.base_lefttopbtn:
                    onBackPressed();
                    break;
                case R.id.base_righttopbtn:
                    Intent it = new Intent(DeviceManagerActivity.this, CaptureActivity.class);
                    startActivityForResult(it, 1003);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_device_manager);
        // Must be set before initView, which reads the saved device list from it.
        commandManager = CommandManager.getInstance(getApplicationContext());
        settingManager = SettingManager.getInstance(this);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also assigned in onCreate: after a recreation the 1002 branch of onActivityResult reads
        // it before the first onResume.
        settingManager = SettingManager.getInstance(this);
    }

    private void initView() {
        // 初始化顶部导航栏
        setHeaderLeftButton(R.string.all_back, onClickListener);
        setHeaderRightButton(R.string.add, onClickListener);
        setHeaderTitle(R.string.device_manager);


        deviceList = commandManager.getDeviceList();//获取保存过手机的设备
        // A null list becomes empty so getCount and the size checks in getView and
        // onActivityResult work without null checks.
        if (deviceList == null)
            deviceList = new ArrayList<Device>();

        // 初始化ListView
        mListView = (SwipeMenuListView) findViewById(R.id.device_manager_listview);
        mAdapter = new DeviceAdapter();
        mListView.setAdapter(mAdapter);

        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // 90dp converted to pixels, e.g. 180px on a screen with density 2.0.
                deleteItem.setWidth(dp2px(90));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // 点击侧滑菜单删除设备
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // The creator adds only the delete item, so index 0 is the only case.
                    case 0:
                        // delete
                        mDevice = deviceList.get(position);
                        Intent it = new Intent(DeviceManagerActivity.this, DeleteDeviceActivity.class);
                        //注意!!!!!!!
                        //这里一定要插入MAC字段，方便再SDK里面判断是哪个设备
                        it.putExtra("mac", deviceList.get(position).getMac());
                        it.putExtra("did", deviceList.get(position).getDid());
                        it.putExtra("passcode", deviceList.get(position).getPasscode());
                        it.putExtra("remark", deviceList.get(position).getRemark());
                        startActivityForResult(it, 1001);
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });

        // item click: switch to the selected device
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The device comes from the adapter's getItem for the tapped position.
                Device device = (Device) parent.getAdapter().getItem(position);
                //保存用户上次连接过的设备MAC，用户下次登录智能直连此设备！
                SettingManager.getInstance(DeviceManagerActivity.this).setCurrConMac(device.getMac());
                ShowDialog.instance().showLoadingDialog(DeviceManagerActivity.this);
                // Redraws the rows so the flag icon moves to the new current device, because
                // getView compares each row's MAC with the stored current MAC.
                mAdapter.notifyDataSetChanged();
                CommandManager.getInstance(DeviceManagerActivity.this).getBoundDevices();
            }
        });
    }

    /**
     * Converts dp to pixels using the display density from the current resources.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    class DeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public Device getItem(int position) {
            return deviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the list has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.item_list_app, null);
                // The ViewHolder constructor tags the view with itself, so the getTag on the next
                // line returns a holder for both new and recycled rows.
                holder = new ViewHolder(convertView);
            }
            holder = (ViewHolder) convertView.getTag();
            Device item = getItem(position);
            // Picks the row background by position: the first row uses bg1, the last uses bg3, the
            // others use bg2. With 3 rows that gives 0→bg1, 1→bg2, 2→bg3. A single row is position
            // 0, so it gets bg1.
            if (position == 0) {
                holder.rlt_bg.setBackgroundResource(R.drawable.v2_setting_bg1);
            } else if (position == deviceList.size() - 1) {
                holder.rlt_bg.setBackgroundResource(R.drawable.v2_setting_bg3);
            } else {
                holder.rlt_bg.setBackgroundResource(R.drawable.v2_setting_bg2);
            }
            holder.rlt_bg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so the list still receives it
                    // for clicks and swipes.
                    return false;
                }
            });
            holder.tv_name.setText(item.getRemark());
            // equalsIgnoreCase returns false when no current MAC is stored, so the flag is then
            // hidden on every row.
            if (item.getMac().equalsIgnoreCase(SettingManager.getInstance(DeviceManagerActivity.this).getCurrConMac())) {
                holder.ivFlag.setVisibility(View.VISIBLE);
            } else {
                holder.ivFlag.setVisibility(View.GONE);
            }
            return convertView;
        }

        class ViewHolder {
            RelativeLayout rlt_bg;
            TextView tv_name;
            ImageView ivFlag;
            public ViewHolder(View view) {
                super();
                this.rlt_bg = (RelativeLayout) view.findViewById(R.id.rlt_bg);
                this.tv_name = (TextView) view.findViewById(R.id.tv_name);
                this.ivFlag = (ImageView) view.findViewById(R.id.iv_flag);
                view.setTag(this);
            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored, so the list stays unchanged when a child screen is backed
        // out of.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                //刷新删除
                deviceList.remove(mDevice);
                mAdapter.notifyDataSetChanged();
                CommandManager.getInstance(this).setDeviceList(deviceList);
                // When no current MAC is stored after the removal, the bound devices are fetched
                // again.
                if (TextUtils.isEmpty(SettingManager.getInstance(this).getCurrConMac())) {
                    CommandManager.getInstance(this).getBoundDevices();
                }
            } else if (requestCode == 1002) {
                String did = data.getStringExtra("did");
                String passcode = data.getStringExtra("passcode");
                String remark = data.getStringExtra("remark");
                String mac = data.getStringExtra("mac");
                Device device = new Device();
                device.setDid(did);
                device.setPasscode(passcode);
                device.setMac(mac);
                device.setRemark(remark);
                // Checked before the add, so the login runs only when this is the first device in
                // the list.
                if (deviceList.size() == 0) {
                    //没有设备时，在此处登录用户。
                    CommandManager.getInstance(this).userLoginWithUserName(settingManager.getUsername(), settingManager.getLoginPassword());
                }
                deviceList.add(device);
                mAdapter.notifyDataSetChanged();
                CommandManager.getInstance(this).getBoundDevices();
                CommandManager.getInstance(this).setDeviceList(deviceList);
            } else if (requestCode == 1003) {
                Intent intent = new Intent(this, BindDeviceActivity.class);
                // The scanner's extras are forwarded unchanged. BindDeviceActivity answers with
                // request 1002, carrying did, passcode, remark and mac.
                intent.putExtras(data.getExtras());
                startActivityForResult(intent, 1002);
            }
        }
    }
}
