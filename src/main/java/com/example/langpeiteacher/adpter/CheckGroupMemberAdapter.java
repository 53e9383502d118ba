/*
 * Lists group members sorted by nameTitle, mixing header rows (hasTitle) with member rows that sit
 * inside a SwipeItemView and reveal a delete area when swiped. mSlideDelete and the onSlide
 * callback keep at most one member row open. Tapping the delete area opens a confirmation dialog.
 * Confirming sends a Message to the handler given at construction, carrying the member id, row
 * position and hxNum, and leaves the actual removal and refresh to that handler's owner.
 */
package com.example.langpeiteacher.adpter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.CheckGroupMemberHolder;
import com.example.langpeiteacher.protocol.MEMBER_LIST;
import com.example.langpeiteacher.view.CustomSwipeListView;
import com.example.langpeiteacher.view.LangPeiStyleDialog;
import com.example.langpeiteacher.view.SwipeItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CheckGroupMemberAdapter extends ArrayAdapter {
    /**
     * item类型 标题
     */
    public final static int ITEM_TITLE = 0;
    /**
     * item类型 内容
     */
    public final static int ITEM_INTRODUCE = 1;

    private onRightItemClickListener mListener = null;
    /**
     * 当前打开状态的itemView
     */
    private SwipeItemView mSlideDelete;

    private Context context;
    private ArrayList<MEMBER_LIST> memberLists;
    /**
     * Receives the delete requests built in getView; nothing in this class removes a member from
     * memberLists.
     */
    private Handler handler;


    public CheckGroupMemberAdapter(Context context, int resource, ArrayList<MEMBER_LIST> memberLists,
                                   Handler handler) {
        super(context, resource, memberLists);
        this.context = context;
        this.memberLists = memberLists;
        // Sorts the caller's list in place before any row is drawn, so rows with equal nameTitle
        // end up adjacent. super holds the same list reference, so ArrayAdapter and this class
        // agree on positions.
        Collections.sort(this.memberLists, new Comparator<MEMBER_LIST>() {
            @Override
            public int compare(MEMBER_LIST lhs, MEMBER_LIST rhs) {
                return lhs.nameTitle.compareTo(rhs.nameTitle);
            }
        });
        this.handler = handler;
    }

    @Override
    public boolean isEnabled(int position) {

        // Header rows return false and so ignore item clicks; a null list or an out-of-range
        // position falls through to true.
        boolean enabled = true;
        if (memberLists != null) {
            if (position >= 0 && position < getCount()) {
                MEMBER_LIST item = memberLists.get(position);
                if (item.hasTitle) {
                    enabled = false;//设置isEnabled属性为false表示不能被选择，不能触发OnItemClickListener
                }
            }
        }
        return enabled;
    }

    @Override
    public int getCount() {
        return memberLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the MEMBER_LIST at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 每次都新建条目视图，不复用convertView
        SwipeItemView slideView = null;
        // Final so that the delete dialog, created later, can still read this row's id and hxNum.
        final MEMBER_LIST member_list = memberLists.get(position);
        // The type comes from hasTitle: title rows get a plain header layout, and the others get
        // the swipeable member layout.
        int type = getItemViewType(position);


        //多布局实现解决分组效果
        if (type == ITEM_INTRODUCE) {
            CheckGroupMemberHolder holder;
            if (null == slideView) {
                holder = new CheckGroupMemberHolder();
                LinearLayout convertView1 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_check_group_member, parent, false);
                holder.init(convertView1);
                // The inflated member layout becomes the swipe view's content, while the delete
                // area is looked up on the SwipeItemView itself under R.id.holder.
                slideView = new SwipeItemView(context);
                holder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);
                slideView.setContentView(convertView1);
                slideView.setOnSlideListener(new SwipeItemView.OnSlideListener() {
                    @Override
                    public void onSlide(View view, int status) {
                        // A row reporting status 2 becomes mSlideDelete, and the previously
                        // recorded open row is shrunk first, so only one delete area stays open.
                        if (mSlideDelete != null && mSlideDelete != view) {
                            mSlideDelete.shrink();
                        }
                        if (status == 2) {
                            mSlideDelete = (SwipeItemView) view;
                        }
                    }
                });
                slideView.setTag(holder);
            } else {

                holder = (CheckGroupMemberHolder) slideView.getTag();

            }
            // mFocusedItemView is a static field on CustomSwipeListView, so this closes the
            // focused swipe row of any such list whenever a row is built.
            if (CustomSwipeListView.mFocusedItemView != null) {
                CustomSwipeListView.mFocusedItemView.shrink();
            }
            //挂在删除区域布局的holder上，因而必须写在这
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LangPeiStyleDialog dialog = new LangPeiStyleDialog(CheckGroupMemberAdapter.this.context) {
                        @Override
                        public void setSureBtn() {
                            super.setSureBtn();

                            // The thread immediately posts back to the UI thread, so the message
                            // is built and sent on the main thread; the cast requires the context
                            // to be an Activity.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ((Activity) CheckGroupMemberAdapter.this.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Message message = Message.obtain();
                                            // arg1 is the member id parsed as an int, which throws
                                            // NumberFormatException if id is not numeric. arg2 is
                                            // the row position at bind time, and hxNum travels in
                                            // the Bundle.
                                            message.arg1 = Integer.parseInt(member_list.id);
                                            message.arg2 = position;

                                            Bundle data = new Bundle();
                                            data.putString("hxNum",member_list.hxNum);
                                            message.setData(data);


                                            //发送handler到activity，通知刷新并更新数据
                                            CheckGroupMemberAdapter.this.handler.sendMessage(message);
                                        }
                                    });
                                }
                            }).start();
                            
                            // Dismisses right after starting the thread; the message is sent on
                            // the UI thread regardless of the dialog.
                            dismiss();
                        }

                        @Override
                        public void setCancelBtn() {
                            super.setCancelBtn();
                            // Cancel closes the open swipe row recorded in mSlideDelete.
                            CheckGroupMemberAdapter.this.mSlideDelete.shrink();
                        }
                    };
                    dialog.show();
                    dialog.setChangeTitle("提示");
                    dialog.setHint("你确定要删除？");
                    dialog.setEnabled();
                }
            });
            holder.setInfo(
                    member_list.nickName,
                    member_list.pic);
        } else if (type == ITEM_TITLE) {
            if (null == slideView) {
                View convertView1 = LayoutInflater.from(context).inflate(R.layout.name_title_item, null);
                slideView = new SwipeItemView(context);
                TextView title = (TextView) convertView1.findViewById(R.id.activity_name);
                title.setText(member_list.nameTitle);
                slideView.setContentView(convertView1);
                CheckGroupMemberHolder holder = new CheckGroupMemberHolder();
                holder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.holder);
                // The header's swipe view is disabled, but it still carries a
                // CheckGroupMemberHolder in its tag like the member rows.
                slideView.setEnabled(false);
                holder.init(convertView1);
                slideView.setTag(holder);

            } else {
                CheckGroupMemberHolder holder = (CheckGroupMemberHolder) slideView.getTag();
            }
            if (CustomSwipeListView.mFocusedItemView != null) {
                CustomSwipeListView.mFocusedItemView.shrink();
            }
        }
        return slideView;

    }


    public void setOnRightItemClickListener(onRightItemClickListener listener) {
        mListener = listener;
    }

    /**
     * 申明接口
     */
    public interface onRightItemClickListener {
        void onRightItemClick(View v, int position);
    }

    /**
     * 设置item view类型数目
     *
     * @return 2
     */
    @Override
    public int getViewTypeCount() {
        // Must cover both type values, ITEM_TITLE (0) and ITEM_INTRODUCE (1), because ListView
        // expects getItemViewType to return 0 up to this count minus one.
        return 2;
    }

    // 获取position 的item 类型
    @Override
    public int getItemViewType(int position) {
        // Reads the row directly, so position must lie within memberLists.
        return memberLists.get(position).hasTitle ? ITEM_TITLE : ITEM_INTRODUCE;
    }
}
