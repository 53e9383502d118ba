/*
 * Backs the roll-call list. The constructor copies each CALLTHEROLLLIST row's server flags into
 * static maps keyed by row position. getView draws the in-class and finish-class checkboxes from
 * those maps, and each checkbox's click listener writes the user's change back. Each status has
 * three maps: display state seeded from the server's "1" flags, to-server state that starts false
 * and is set only by clicks, and private copies of the server flags that are never changed after
 * construction. Clicks keep the statuses exclusive by checking the to-server maps, and other code
 * reads the static to-server maps and userIdList by row position.
 */
package com.example.langpeiteacher.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.CallTheRollHolder;
import com.example.langpeiteacher.protocol.CALLTHEROLLLIST;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 点名的Adapter
 */
public class CallTheRollAdapter extends BaseAdapter {

    /**
     * Static: each construction fills it anew with one id per row.
     */
    public static ArrayList<String> userIdList = new ArrayList<>();
    /**存储item是否被选中*/
    private static HashMap<Integer, Boolean> inClassIsSelected = new HashMap<>();
    /**
     * Display state keyed by row position 0..n-1, seeded from each row's finishClass flag and
     * updated by the finish checkbox.
     */
    private static HashMap<Integer, Boolean> finishClassIsSelected = new HashMap<>();
    /**
     * Seeded from each row's leav flag; the leave listener writes it only while no other status is
     * pending.
     */
    private static HashMap<Integer, Boolean> leaveIsSelected = new HashMap<>();

    /**存储本次操作后需提交服务器的选择状态*/
    private static HashMap<Integer,Boolean> inClassIsSelectedToServer = new HashMap<Integer, Boolean>();
    /**
     * Reset to false for every row on construction, so these maps hold only this session's clicks;
     * each listener reads the other two to allow one pending status per row.
     */
    private static HashMap<Integer,Boolean> finishClassIsSelectedToServer = new HashMap<>();
    private static HashMap<Integer,Boolean> leaveIsSelectedToServer = new HashMap<>();

    private Context context;
    private ArrayList<CALLTHEROLLLIST> list;
    /**
     * Scratch pointer to the row being processed; initDate and getView overwrite it for each row,
     * so the listeners look rows up by position instead.
     */
    private CALLTHEROLLLIST calltherolllist;
    /**
     * Set to true by initDate as soon as any row has inClass "1", and never set back within this
     * class.
     */
    private boolean canSelectAllFinishClass = false;

    /**
     * Per-instance copies of the server flags, written only in initDate; getView leaves a box
     * unticked when its entry is true, and the finish listener requires notSelectedInClass to be
     * true.
     */
    private HashMap<Integer, Boolean> notSelectedInClass = new HashMap<>();
    private HashMap<Integer, Boolean> notSelectedFinishClass = new HashMap<>();
    private HashMap<Integer, Boolean> notSelectedleaveClass = new HashMap<>();

    public boolean getCanSelectAllFinishClass () {
        return canSelectAllFinishClass;
    }

    /**
     * These setters replace the static map objects outright; a map passed in must hold an entry
     * for every row position, because getView and the listeners unbox get(position) directly.
     */
    public static void setInClassIsSelected(HashMap<Integer, Boolean> inClassIsSelected) {
        CallTheRollAdapter.inClassIsSelected = inClassIsSelected;
    }

    public static void setFinishClassIsSelected(HashMap<Integer, Boolean> finishClassIsSelected) {
        CallTheRollAdapter.finishClassIsSelected = finishClassIsSelected;
    }

    public static void setLeaveIsSelected(HashMap<Integer, Boolean> leaveIsSelected) {
        CallTheRollAdapter.leaveIsSelected = leaveIsSelected;
    }

    public static void setInClassIsSelectedToServer(HashMap<Integer, Boolean> inClassIsSelectedToServer) {
        CallTheRollAdapter.inClassIsSelectedToServer = inClassIsSelectedToServer;
    }

    public static void setFinishClassIsSelectedToServer(HashMap<Integer, Boolean> finishClassIsSelectedToServer) {
        CallTheRollAdapter.finishClassIsSelectedToServer = finishClassIsSelectedToServer;
    }

    public static void setLeaveIsSelectedToServer(HashMap<Integer, Boolean> leaveIsSelectedToServer) {
        CallTheRollAdapter.leaveIsSelectedToServer = leaveIsSelectedToServer;
    }

    /**
     * Getters return the live static maps, so a caller reading them later sees every click made
     * since.
     */
    public static HashMap<Integer, Boolean> getInClassIsSelectedToServer() {
        return inClassIsSelectedToServer;
    }

    public static HashMap<Integer, Boolean> getFinishClassIsSelectedToServer() {
        return finishClassIsSelectedToServer;
    }

    public static HashMap<Integer, Boolean> getLeaveIsSelectedToServer() {
        return leaveIsSelectedToServer;
    }

    public static HashMap<Integer, Boolean> getInClassIsSelected() {
        return inClassIsSelected;
    }

    public static HashMap<Integer, Boolean> getFinishClassIsSelected() {
        return finishClassIsSelected;
    }

    public static HashMap<Integer, Boolean> getLeaveIsSelected() {
        return leaveIsSelected;
    }

    /**
     * Runs initDate immediately, so the static maps match this list before any row is drawn.
     */
    public CallTheRollAdapter(Context context, ArrayList<CALLTHEROLLLIST> list) {
        this.context = context;
        this.list = list;
        initDate();
    }

    /**
     * Walks the list once; for row i a flag equal to "1" becomes true, and anything else,
     * including null, becomes false. Example: inClass "1", finishClass "0", leav null gives
     * in-class display true, finish and leave false, all three to-server entries false, and sets
     * canSelectAllFinishClass.
     */
    private void initDate() {
        userIdList.clear();
        for(int i = 0; i < list.size(); i++) {
            calltherolllist = list.get(i);
            //根据服务器返回的数据
            //获取userId集合
            userIdList.add(calltherolllist.userId);
            //配置inClassIsSelected
            getInClassIsSelected().put(i, "1".equals(calltherolllist.inClass) ? true : false);
            //配置inClassIsSelectedToServer
            getInClassIsSelectedToServer().put(i,false);//默认没点击 为false
            notSelectedInClass.put(i,"1".equals(calltherolllist.inClass) ? true : false);
            //配置finishClassIsSelected
            getFinishClassIsSelected().put(i, "1".equals(calltherolllist.finishClass) ? true : false);
            //配置finishClassIsSelectedToServer
            getFinishClassIsSelectedToServer().put(i,false);//默认没点击 为false
            notSelectedFinishClass.put(i,"1".equals(calltherolllist.finishClass) ? true : false);
            //配置leaveIsSelected
            getLeaveIsSelected().put(i, "1".equals(calltherolllist.leav) ? true : false);
            //配置leaveIsSelectedToServer
            getLeaveIsSelectedToServer().put(i,false);//默认没点击 为false
            notSelectedleaveClass.put(i,"1".equals(calltherolllist.leav) ? true : false);
            //判断finishClassCanSelect
            if("1".equals(calltherolllist.inClass)) {
                canSelectAllFinishClass = true;
            }
        }
    }

    @Override
    public int getCount() {
        return list.size() <= 0 ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row; row data is reached through list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CallTheRollHolder holder;
        // Updates the shared scratch field; other rows overwrite it, so the listeners below read
        // only the maps.
        calltherolllist = list.get(position);

        // A new view inflates call_the_roll_item and binds its views once; a recycled view brings
        // its holder back through the tag.
        if (null == convertView) {
            holder = new CallTheRollHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.call_the_roll_item, null);
            holder.initView(convertView,
                    R.id.iv_leave,
                    R.id.iv_class_over,
                    R.id.iv_class_begin,
                    R.id.tv_student_name,
                    R.id.iv_img,
                    R.id.iv_call,
                    R.id.tv_in_class,
                    R.id.tv_finish_class,
                    R.id.tv_leave);
            convertView.setTag(holder);
        } else {
            holder = (CallTheRollHolder) convertView.getTag();
        }

        //服务器已返回下课状态的条目不勾选
        if(true == notSelectedFinishClass.get(position)) {
            holder.classOverImageView.setChecked(false);
        } else {
            //判断是否选中
            if(getFinishClassIsSelected().get(position)) {
                // A ticked finish box shows only when the server has the student in class. For
                // example, a row with inClass "0" whose map entry is true still shows unticked.
                if("1".equals(calltherolllist.inClass)){//服务器上课状态  防止逃课
                    holder.classOverImageView.setChecked(true);
                } else {
                    holder.classOverImageView.setChecked(false);
                }
            } else {
                holder.classOverImageView.setChecked(false);
            }

        }

        //服务器已返回上课状态的条目不勾选
        if(true == notSelectedInClass.get(position)) {
            holder.inClassImageView.setChecked(false);
        } else {
            //根据model对应条目状态来去选择条目状态
            if(getInClassIsSelected().get(position)) {
                //初始化进来是不是选择,再点击才考虑是否能选中或不能并存
                holder.inClassImageView.setChecked(true);
            } else {//默认未选
                holder.inClassImageView.setChecked(false);
            }
            }


        // Listeners are set on every bind because the view may be recycled from another row, and
        // each closure uses this call's position. Ticking in-class is accepted only while neither
        // finish nor leave is pending in the to-server maps.
        holder.inClassImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //上课与下课和请假选择都有联动
                //已勾选下课或请假则不能勾选上课
                if(!getFinishClassIsSelectedToServer().get(position)  && !getLeaveIsSelectedToServer().get(position)) {
                    //更新页面选择状态
                    inClassIsSelected.put(position, ((CheckBox)v).isChecked());
                    //更新服务器选择状态
                    inClassIsSelectedToServer.put(position,((CheckBox)v).isChecked());
                } else {
                    // On conflict the box and both in-class maps are forced back to false, so a
                    // rejected tick is never submitted.
                    Toast.makeText(context,"只能同时勾选一个",Toast.LENGTH_SHORT).show();
                    ((CheckBox)v).setChecked(false);
                    inClassIsSelected.put(position,false);//重置当前条目状态
                    inClassIsSelectedToServer.put(position,false);//重置服务器条目状态
                }

            }
        });
        //下课联动
        holder.classOverImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish requires the server's in-class flag and no pending in-class or leave.
                // Example: with server inClass "1" and no other clicks, a tick sets both finish
                // maps to true.
                if(notSelectedInClass.get(position)) {
                    if(!getInClassIsSelectedToServer().get(position)  && !getLeaveIsSelectedToServer().get(position)) {
                        finishClassIsSelected.put(position, ((CheckBox)v).isChecked());
                        finishClassIsSelectedToServer.put(position, ((CheckBox)v).isChecked());
                    } else {
                        Toast.makeText(context,"只能同时勾选一个",Toast.LENGTH_SHORT).show();
                        ((CheckBox)v).setChecked(false);
                        finishClassIsSelected.put(position, false);
                        finishClassIsSelectedToServer.put(position, false);
                    }
                }else {
                    Toast.makeText(context,"该同学还没有上课点名",Toast.LENGTH_SHORT).show();
                    ((CheckBox)v).setChecked(false);
                }
            }
        });
        holder.leaveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leave follows the same exclusivity, but on conflict only the box is unticked;
                // leaveIsSelected and leaveIsSelectedToServer keep their previous values.
                if(!getInClassIsSelectedToServer().get(position)  && !getFinishClassIsSelectedToServer().get(position)) {
                    leaveIsSelected.put(position, ((CheckBox)v).isChecked());
                    leaveIsSelectedToServer.put(position, ((CheckBox)v).isChecked());
                } else {
                    ((CheckBox)v).setChecked(false);
                    Toast.makeText(context,"只能同时勾选一个",Toast.LENGTH_SHORT).show();
                }

            }
        });

        holder.setInfo(
                calltherolllist.nickName,
                calltherolllist.pic,
                calltherolllist.inClass ,
                calltherolllist.finishClass ,
                calltherolllist.leav,
                calltherolllist.phone
        );

        return convertView;
    }

}
