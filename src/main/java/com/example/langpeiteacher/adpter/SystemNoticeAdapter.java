/*
 * Shows friend invitations and group applications, one row per InviteMessage, and lets the user
 * accept pending ones. Each row reads two lists at the same position: the InviteMessage list given
 * to the ArrayAdapter sets the row count and the button state, while the USERINFO list from
 * bindData supplies the name and picture. Accepting goes through the Easemob chat or group manager
 * on a background thread. The UI thread then hides the accept button, marks the message AGREED and
 * writes that status to the local invite-message table.
 */
package com.example.langpeiteacher.adpter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.example.langpeiteacher.R;
import com.example.langpeiteacher.component.SystemNoticeHolder;
import com.example.langpeiteacher.model.AddressBookModel;
import com.example.langpeiteacher.protocol.USERINFO;
import com.example.langpeiteacher.utils.ACache;

import java.util.ArrayList;
import java.util.List;

public class SystemNoticeAdapter extends ArrayAdapter<InviteMessage> {
    /**
     * Must be bound before drawing and must hold at least as many entries as the message list,
     * because getView indexes it by the same position.
     */
    private ArrayList<USERINFO> userinfolist;
    private Context context;
    private InviteMessgeDao messgeDao;
    /**
     * Static, so every instance shares the requester and group of the last accepted group
     * application; only acceptInvitation sets these two fields.
     */
    public static String userId;
    public static String groupId;
    private AddressBookModel model;
    public SystemNoticeAdapter(Context context, int textViewResourceId, List<InviteMessage> objects, AddressBookModel model) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // Used only to save the new status after a successful accept.
        messgeDao = new InviteMessgeDao(context);
        this.model = model;
    }

    public void bindData(ArrayList<USERINFO> userinfolist) {
        this.userinfolist = userinfolist;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        USERINFO userinfo = userinfolist.get(position);
        final SystemNoticeHolder holder1;
        if (convertView == null) {
            holder1 = new SystemNoticeHolder(context);
            convertView = LayoutInflater.from(context).inflate(R.layout.item_system_notice, null);
            holder1.initView(convertView, R.id.iv_img, R.id.tv_name, R.id.tv_agree, R.id.tv_have_agree, R.id.tv_have_disagree);
            convertView.setTag(holder1);
        } else {
            holder1 = (SystemNoticeHolder) convertView.getTag();
        }

        String strAdd = context.getResources().getString(R.string.Has_agreed_to_your_friend_request);
        final String strAgree = context.getResources().getString(R.string.agree);
        String strInvite = context.getResources().getString(R.string.Request_to_add_you_as_a_friend);
        String strApplyJoin = context.getResources().getString(R.string.Apply_to_the_group_of);
        String strAdded = context.getResources().getString(R.string.Has_agreed_to);
        String strRefuse = context.getResources().getString(R.string.Has_refused_to);



        final InviteMessage msg = getItem(position);

        if (msg != null) {
            final ACache mCache = ACache.get(context);

            holder1.name.setText(userinfo.nickName);
            holder1.loader.displayImage(userinfo.pic, holder1.img, holder1.options);


            // Each matched status sets all three controls explicitly, because the row may be
            // recycled from a message in another state; BEAGREED hides all three, leaving only
            // name and picture, and a status outside these branches leaves the controls as the
            // recycled view had them.
            if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
                holder1.commit.setVisibility(View.GONE);
                holder1.haveAgree.setVisibility(View.GONE);
                holder1.haveDisagree.setVisibility(View.GONE);

            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED || msg.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) {
                holder1.commit.setVisibility(View.VISIBLE);
                holder1.haveAgree.setVisibility(View.GONE);
                holder1.haveDisagree.setVisibility(View.GONE);
                if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
                    if(msg.getReason()!=null&&msg.getReason().equals("")){

                    }
                }
                // Only pending invitations and applications get a click handler, and it captures
                // this row's holder and message, so a recycled row acts on the message it now
                // shows.
                holder1.commit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        acceptInvitation(holder1.commit, holder1.haveAgree, msg);
                    }
                });
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
                holder1.commit.setVisibility(View.GONE);
                holder1.haveAgree.setVisibility(View.VISIBLE);
                holder1.haveDisagree.setVisibility(View.GONE);
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
                holder1.commit.setVisibility(View.GONE);
                holder1.haveAgree.setVisibility(View.GONE);
                holder1.haveDisagree.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Shows a progress dialog, then accepts on a new thread. A message without a group id is a
     * friend invitation: it is accepted through the chat manager and recorded as a friend in the
     * model. Any other message is a group application and is accepted through the group manager.
     * Both paths report back on the UI thread, so the context must be an Activity.
     */
    private void acceptInvitation(final TextView button, final TextView hasAgree, final InviteMessage msg) {
        final ProgressDialog pd = new ProgressDialog(context);
        String strAgreeing = context.getResources().getString(R.string.Are_agree_with);
        final String strAgreed = context.getResources().getString(R.string.Has_agreed_to);
        final String strAgreeFailed = context.getResources().getString(R.string.Agree_with_failure);
        pd.setMessage(strAgreeing);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (msg.getGroupId() == null) {
                        EMChatManager.getInstance().acceptInvitation(msg.getFrom());
                        model.addFriend("",msg.getFrom());
                    } else {
                        EMGroupManager.getInstance().acceptApplication(msg.getFrom(), msg.getGroupId());
                        // Set before getUserInfo is called, so they already hold this requester
                        // and group when the model starts that request.
                        userId = msg.getFrom();
                        groupId = msg.getGroupId();
                        model.getUserInfo(0, msg.getFrom());
                    }
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            button.setVisibility(View.GONE);
                            hasAgree.setVisibility(View.VISIBLE);
                            // The in-memory status changes first so that its ordinal is what gets
                            // written; AGREED's position in InviteMesageStatus is the number
                            // stored under the status key.
                            msg.setStatus(InviteMessage.InviteMesageStatus.AGREED);
                            // 更新db
                            ContentValues values = new ContentValues();
                            values.put("status", msg.getStatus().ordinal());
                            messgeDao.updateMessage(msg.getId(), values);

                        }
                    });
                } catch (final Exception e) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(context, strAgreeFailed + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
