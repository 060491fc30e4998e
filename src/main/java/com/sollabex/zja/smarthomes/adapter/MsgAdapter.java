/*
 * Fills the rows of a message list from the record list, reusing row views through a cached
 * ViewHolder. For each row, getView sets a type icon from msgType, splits the alarm time into day,
 * month and time text, and builds the event text from the alarm type, file type and file URL. It
 * then loads a .jpg picture or a .mp4 thumbnail. When AppConfig.isEditMode is on, it shows a
 * checkbox whose picks are kept in map and in the static deleteId and deletePosition lists, and
 * the count is posted over EventBus. refreshAdapter swaps in a fragment's static list and redraws.
 */
package com.sollabex.zja.smarthomes.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;
import com.sollabex.zja.smarthomes.config.AppConfig;
import com.sollabex.zja.smarthomes.activity.BigImageActivity;
import com.sollabex.zja.smarthomes.data.MsgData;
import com.sollabex.zja.smarthomes.event.MsgEvent;
import com.sollabex.zja.smarthomes.fragment.catmsg.CallMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.LockMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.PIRMsgFragment;
import com.sollabex.zja.smarthomes.fragment.catmsg.PowerMsgFragment;
import com.sollabex.zja.smarthomes.util.ToastUtil;
import com.sollabex.zja.smarthomes.util.StringUtil;
import com.sollabex.zja.smarthomes.util.VideoThumbLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 消息列表adapter
 */
public class MsgAdapter extends BaseAdapter
{

    /**
     * Records shown one per row. refreshAdapter may replace it, and the icon click passes the
     * whole list to BigImageActivity.
     */
    private ArrayList<MsgData.MsgList> list;
    private Activity                   mActivity;
    /**
     * Chosen once per adapter and compared with equals, so it must not be null. Every row shares
     * the same icon and panel choice.
     */
    private String                     msgType;
    /**
     * Row positions picked for deletion. Only key presence is read (containsKey), and values are
     * always true. Its size is the pick count that is posted and capped at 9.
     */
    private Map<Integer, Boolean> map = new HashMap<>();  //用来记录checkbox选中的位置

    /**
     * Loads the thumbnails of .mp4 rows into the row's event icon.
     */
    VideoThumbLoader myVideoThumbLoader;

    /**
     * Static, so it is shared by every MsgAdapter. Each constructor replaces it with a new empty
     * list, so readers see the picks of the most recently built adapter.
     */
    public static ArrayList<String>  deleteId; //用来保存待删除的id
    /**
     * Kept in step with deleteId: both get their adds and removals in the same listener branches.
     */
    public static ArrayList<Integer> deletePosition;

    /**
     * activity inflates rows, resolves strings and starts BigImageActivity. list supplies the
     * rows. msgType picks the row icon.
     */
    public MsgAdapter( Activity mActivity , ArrayList<MsgData.MsgList> list,String msgType )
    {
        this.mActivity = mActivity;
        this.list = list;
        this.msgType = msgType;

        myVideoThumbLoader  = new VideoThumbLoader();
        // Constructing an adapter also drops any picks a previous adapter left in the static
        // delete lists.
        deleteId = new ArrayList<>();
        deletePosition = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        // Rows come straight from list, so list must be non-null whenever the view asks for a
        // count.
        return list.size();
    }

    @Override
    public Object getItem( int i )
    {
        return list.get( i );
    }

    @Override
    public long getItemId( int i )
    {
        // The row id is the position itself, so ids are not stable if the list content changes.
        return i;
    }

    @Override
    public View getView( final int position ,View view , ViewGroup viewGroup )
    {
        // Binds one row: it gets or creates the holder, sets icon, date, event text, device text
        // and media, then wires the click and checkbox listeners and restores the checkbox from
        // map.
        ViewHolder holder = null;
        // A fresh row is inflated once and its child lookups are stored in the tag. Reused rows
        // skip the findViewById calls.
        if ( view == null )
        {
            view = View.inflate( mActivity , R.layout.item_call_msg , null );
            holder = new ViewHolder();

            holder.ll_day = view.findViewById( R.id.ll_day );
            holder.tv_day = view.findViewById( R.id.tv_day );
            holder.tv_month = view.findViewById( R.id.tv_month );
            holder.tv_time = view.findViewById( R.id.tv_time );
            holder.tv_event = view.findViewById( R.id.tv_event );
            holder.tv_deviceNick = view.findViewById( R.id.tv_deviceNick );
            holder.iv_msgType = view.findViewById( R.id.iv_msgType );
            holder.iv_eventIcon = view.findViewById( R.id.iv_eventIcon );
            holder.iv_newIcon = view.findViewById( R.id.iv_newIcon );
            holder.iv_play = view.findViewById( R.id.iv_play );
            holder.lay_visitor_small_img = view.findViewById( R.id.lay_visitor_small_img );
            holder.cb_delete_check = view.findViewById( R.id.cb_delete_check );
            view.setTag( holder );
        }
        else
        {
            holder = (ViewHolder)view.getTag();
        }

        // A msgType matching none of the four names leaves the icon the reused row already had.
        // Only the power and unlock kinds hide the small visitor panel.
        if ( msgType.equals( "callMsg" ) )
        {
            holder.iv_msgType.setImageResource( R.drawable.call );
        }
        else if ( msgType.equals( "pirMsg" ) )
        {
            holder.iv_msgType.setImageResource( R.drawable.pir );
        }
        else if ( msgType.equals( "powerMsg" ) )
        {
            holder.iv_msgType.setImageResource( R.drawable.power );
            holder.lay_visitor_small_img.setVisibility( View.GONE );
        }
        else if ( msgType.equals( "unlockMsg" ) )
        {
            holder.iv_msgType.setImageResource( R.drawable.unlock );
            holder.lay_visitor_small_img.setVisibility( View.GONE );
        }

        // Fixed character offsets: 5–6 go to the month text, 8–9 to the day text, and everything
        // from 11 on to the time text. A non-empty time shorter than 10 characters throws
        // StringIndexOutOfBoundsException. An empty time leaves the reused row's old date text.
        if ( !StringUtil.isEmpty( list.get( position ).getAlarmTime() ) )
        {
            holder.tv_day.setText( list.get( position ).getAlarmTime().substring( 8 , 10 ) );
            holder.tv_month.setText( list.get( position ).getAlarmTime().substring( 5 , 7 ) );
            holder.tv_time.setText( list.get( position ).getAlarmTime().substring( 11 ) );
        }


        // getAlarmType is compared with equals, so a null alarm type throws. Codes 11 to 15 choose
        // among key, pwd, finger, faraway and card unlock texts. 22 and 25 have their own texts, 6
        // and 7 have theirs, and anything else shows device_exception.
        if ( list.get( position ).getAlarmType().equals( "7" ) )//门口机来电
        {
            holder.tv_event.setText( mActivity.getString( R.string.peopl_call ) );
        }
        else if ( list.get( position ).getAlarmType().equals( "6" ) )
        {
            holder.tv_event.setText( mActivity.getString( R.string.peopl_outside ) );
        }
        else if ( list.get( position ).getAlarmType().equals( "11" ) )//钥匙开锁
        {
            // The file type picks the suffix: "2" gives success, "4" gives finish, and anything
            // else, empty included, gives fail. A non-empty file URL is put in front. For example,
            // code 11, type "2" and URL U gives U + key_unlock + success. Codes 12 to 15 repeat
            // this with their own middle string.
            if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "2" ) )//开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.key_unlock ) + mActivity.getString(
                            R.string.success ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString(
                            R.string.key_unlock ) + mActivity.getString( R.string.success ) );
                }
            }
            else if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "4" ) )
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.key_unlock ) + mActivity.getString(
                            R.string.finish ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString(
                            R.string.key_unlock ) + mActivity.getString( R.string.finish ) );
                }
            }
            else //非法开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.key_unlock ) + mActivity.getString( R
                            .string.fail ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .key_unlock ) + mActivity.getString( R.string.fail ) );
                }
            }
        }

        else if ( list.get( position ).getAlarmType().equals( "12" ) )//密码开锁
        {
            // Same suffix choice as the key branch, with pwd_unlock in the middle.
            if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "2" ) )//开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.pwd_unlock ) + mActivity.getString(
                            R.string.success ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString(
                            R.string.pwd_unlock ) + mActivity.getString( R.string.success ) );
                }
            }
            else if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "4" ) )
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.pwd_unlock ) + mActivity.getString(
                            R.string.finish ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .pwd_unlock ) + mActivity.getString( R.string.finish ) );
                }
            }
            else //非法开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.pwd_unlock ) + mActivity.getString( R
                            .string.fail ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .pwd_unlock ) + mActivity.getString( R.string.fail ) );
                }
            }
        }

        else if ( list.get( position ).getAlarmType().equals( "13" ) )//指纹开锁
        {
            // Same suffix choice, with finger_unlock in the middle.
            if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "2" ) )//开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.finger_unlock ) + mActivity.getString(
                            R.string.success ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .finger_unlock ) + mActivity.getString( R.string.success ) );
                }
            }
            else if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "4" ) )
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.finger_unlock ) + mActivity.getString(
                            R.string.finish ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .finger_unlock ) + mActivity.getString( R.string.finish ) );
                }
            }
            else //非法开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.finger_unlock ) + mActivity.getString( R
                            .string.fail ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .finger_unlock ) + mActivity.getString( R.string.fail ) );
                }
            }
        }

        else if ( list.get( position ).getAlarmType().equals( "14" ) )//遥控开锁
        {
            // Same suffix choice, with faraway_unlock in the middle.
            if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "2" ) )//开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.faraway_unlock ) + mActivity.getString(
                            R.string.success ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString(
                            R.string.faraway_unlock ) + mActivity.getString( R.string.success ) );
                }
            }
            else if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "4" ) )
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.faraway_unlock ) + mActivity.getString(
                            R.string.finish ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .faraway_unlock ) + mActivity.getString( R.string.finish ) );
                }
            }
            else //非法开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.faraway_unlock ) + mActivity.getString( R
                            .string.fail ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .faraway_unlock ) + mActivity.getString( R.string.fail ) );
                }
            }
        }

        else if ( list.get( position ).getAlarmType().equals( "15" ) )//IC卡开锁
        {
            // Same suffix choice, with card_unlock in the middle.
            if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "2" ) )//开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.card_unlock ) + mActivity.getString( R.string
                            .success ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .card_unlock ) + mActivity.getString( R.string.success ) );
                }
            }
            else if ( !StringUtil.isEmpty( list.get( position ).getFileType() ) && list.get( position ).getFileType()
                    .equals( "4" ) )
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.card_unlock ) + mActivity.getString( R.string
                            .finish ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .card_unlock ) + mActivity.getString( R.string.finish ) );
                }
            }
            else //非法开锁
            {
                if ( StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
                {
                    holder.tv_event.setText( mActivity.getString( R.string.card_unlock ) + mActivity.getString( R
                            .string.fail ) );
                }
                else
                {
                    holder.tv_event.setText( list.get( position ).getFileUrl() + mActivity.getString( R.string
                            .card_unlock ) + mActivity.getString( R.string.fail ) );
                }
            }
        }

        else if ( list.get( position ).getAlarmType().equals( "22" ) )//动态防拆
        {
            holder.tv_event.setText( mActivity.getString( R.string.tamper_alarm ) );
        }

        else if ( list.get( position ).getAlarmType().equals( "25" ) )//报警信息低电量**%
        {
            // The left-power value is appended as given, plus a percent sign. For example, "20"
            // shows device_low_power followed by "20%".
            holder.tv_event.setText( mActivity.getString( R.string.device_low_power ) + list.get( position )
                    .getLeftPower() + "%" );
        }
        else
        {
            holder.tv_event.setText( mActivity.getString( R.string.device_exception ) );//设备异常
        }

        // The device text is the record's sn value.
        holder.tv_deviceNick.setText( list.get( position ).getSn() );

        // Only .jpg and .mp4 files show an event icon. Other or empty URLs leave the reused row's
        // icon and play mark cleared.
        holder.iv_play.setVisibility( View.GONE );
        holder.iv_eventIcon.setTag( null );
        holder.iv_eventIcon.setImageDrawable( null );
        // The stored URL is joined after "https:", so a value beginning with "//" becomes a full
        // https address. Only the file name ending decides between picture and video.
        if ( !StringUtil.isEmpty( list.get( position ).getFileUrl() ) )
        {
            if ( list.get( position ).getFileUrl().endsWith( ".jpg" ) )
            {
                // A final copy of the holder, so the anonymous error callback can reach the row's
                // image view.
                final ViewHolder viewHolder = holder;
                // xUtils loads the picture into the icon asynchronously. Only the error callback
                // acts, by setting the no_photo background.
                x.image().bind( holder.iv_eventIcon , "https:" + list.get( position ).getFileUrl() , new Callback
                        .CommonCallback<Drawable>()
                {
                    @Override
                    public void onSuccess( Drawable drawable )
                    {
                    }

                    @Override
                    public void onError( Throwable throwable , boolean isOnCallback )
                    {
                        viewHolder.iv_eventIcon.setBackgroundResource( R.drawable.no_photo );
                    }

                    @Override
                    public void onCancelled( Callback.CancelledException e )
                    {
                    }

                    @Override
                    public void onFinished()
                    {
                    }
                } );
                holder.iv_play.setVisibility( View.GONE );
            }
            else if ( list.get( position ).getFileUrl().endsWith( ".mp4" ) )
            {
                // Video rows show the play mark over the thumbnail.
                holder.iv_play.setVisibility( View.VISIBLE );
                String url = "https:" + list.get( position ).getFileUrl();
                // The image view's tag carries this row's video URL and is set before loadBitmap.
                // Non-video rows have the tag cleared above.
                holder.iv_eventIcon.setTag( url );
                myVideoThumbLoader.loadBitmap( url , holder.iv_eventIcon );
            }
        }
        // A global flag. Leaving edit mode hides the box and unchecks it. The box stays INVISIBLE
        // rather than GONE, so the row layout keeps its space.
        if( AppConfig.isEditMode ){
            holder.cb_delete_check.setVisibility(View.VISIBLE);
        }else {
            holder.cb_delete_check.setVisibility(View.INVISIBLE);
            holder.cb_delete_check.setChecked(false);
        }

        // Clicking the icon opens BigImageActivity with the full list and this row's position. The
        // "type" extra is the literal text "msgType", not the field's value.
        holder.iv_eventIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(mActivity, BigImageActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("list",list);
                bundle.putInt("position",position);
                intent.putExtra("type","msgType");
                intent.putExtras(bundle);
                mActivity.startActivity(intent);
            }
        });
        /*    为checkbox重新定义点击监听事件  */
        holder.cb_delete_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Redrawing a reused row sets the state map already holds; that is no new pick.
                if(isChecked == map.containsKey(position)) return;
                /*在集合中保存数据 也可以根据list中对象的id变量保存   */
                if(isChecked)
                {
                    // The position, the record's id and the position are added to the three stores
                    // before the limit check, so a rejected pick must undo all three.
                    map.put(position, true);
                    deleteId.add( list.get(position).getId());
                    deletePosition.add(position);
                    /*      超过9条时撤销本次选择 */
                    if(map.size()>9){
                        ToastUtil.show(mActivity,"最多选择9条记录");
                        map.remove(position);
                        // remove(Object) drops the first equal id string. deletePosition uses
                        // Integer.valueOf so that it removes the value rather than the element at
                        // that index.
                        deleteId.remove(list.get(position).getId());
                        deletePosition.remove(Integer.valueOf(position));
                        MsgAdapter.this.notifyDataSetChanged();
                    }
                    //向相应的界面发送选中的条目数
                    EventBus.getDefault().post(new MsgEvent(""+map.size(),"chooseMapSize"));
                }
                else
                {
                    // Unchecking undoes the three adds and posts the smaller count.
                    map.remove(position);
                    deleteId.remove(list.get(position).getId());
                    deletePosition.remove(Integer.valueOf(position));
                    EventBus.getDefault().post(new MsgEvent(""+map.size(),"chooseMapSize"));
                }
            }
        });

        /*由于复用，需要判断一下某一条记录的checkbox是否被选中 */
        //   如果集合中包含这条位置 改变checkbox状态为true，否则为false
        if(map!=null&&map.containsKey(position)){
            holder.cb_delete_check.setChecked(true);
        }
        else
        {
            holder.cb_delete_check.setChecked(false);
        }


        return view;
    }

    /**
     * Caches the child views of one inflated row in its tag, so reused rows skip the lookups.
     */
    private class ViewHolder
    {
        private LinearLayout  ll_day;
        private RelativeLayout lay_visitor_small_img;
        private TextView      tv_time , tv_day , tv_month , tv_event , tv_deviceNick;
        private ImageView     iv_eventIcon , iv_newIcon , iv_msgType , iv_play;
        private CheckBox cb_delete_check;
    }

    /**
     * 重新赋值
     * 并刷新页面
     */
    public void refreshAdapter( String type )
    {
        // Each known type key points list at one fragment's static list. An unknown key keeps the
        // current list. map and the delete lists are not cleared here, so picked positions now
        // refer to the new list.
        if ( type.equals( "power" ) )
        {
            list = PowerMsgFragment.powerList;
        }
        else if ( type.equals( "doorfragment" ) )
        {
            list = CallMsgFragment.callList;
        }
        else if ( type.equals( "pirfragment" ) )
        {
            list = PIRMsgFragment.pirList;
        }
        else if ( type.equals( "lockfragment" ) )
        {
            list = LockMsgFragment.lockList;
        }

        // If the chosen static list is null, list becomes null and no redraw is asked for.
        if ( list != null )
        {
            notifyDataSetChanged();
        }
    }


}
