/*
 * Shows the signed-in user's IM conversation list and keeps a local table of details about each
 * conversation partner. When the view is built it asks the server for the count of new
 * applications and calls reloadData. reloadData uses the JMessageClient session, logging in with
 * the stored IM credentials if there is none, then marks the fragment ready and redraws the SDK's
 * sorted conversation list through handlerLoadData. LoadDataThread then sends the partners' ids to
 * the server, upserts the returned rows through imDao and redraws again. Network calls run on
 * worker threads and pass results back through Handlers, and mDatas, replaced on each redraw,
 * backs both list click handlers.
 */
package com.dratenex.ygsj.tabhost;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.dratenex.ygsj.IMChat;
import com.dratenex.ygsj.IMContact;
import com.dratenex.ygsj.IMFriendSearch;
import com.dratenex.ygsj.Main;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.adapter.MyViewHolder;
import com.dratenex.ygsj.controls.ListViewForScrollView;
import com.dratenex.ygsj.controls.pullrefresh.PullRefreshElasticImp;
import com.dratenex.ygsj.controls.pullrefresh.PullRefreshView;
import com.dratenex.ygsj.dao.IMConversationDao;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.idao.IIMConversationDao;
import com.dratenex.ygsj.im.ConversationListAdapter;
import com.dratenex.ygsj.im.DialogCreator;
import com.dratenex.ygsj.im.SortConvList;
import com.dratenex.ygsj.model.IMConversationModel;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.EnumUtil;
import com.dratenex.ygsj.utils.FastJsonUtil;
import com.dratenex.ygsj.utils.HttpUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends Fragment {
    /**
     * Taken from Main.instance rather than from the attached activity; when it is null,
     * onCreateView skips all setup and returns a bare layout.
     */
    private Activity mContext;
    private ConversationListAdapter mListAdapter;
    /**
     * The rows on screen, in adapter order, because showData builds the adapter from this same
     * list; click positions index into it.
     */
    private List<Conversation> mDatas = new ArrayList<Conversation>();
    private ListViewForScrollView lvConversation;
    private SharedPreferencesUtil sputil;
    private UserInfoModel nowUser;
    private IIMConversationDao imDao;
    /**
     * Screen width in pixels, used to size the delete dialog to 80%: a width of 1080 gives a
     * dialog 864 wide.
     */
    private int mWidth;
    /**
     * The most recent delete dialog; its own confirm listener dismisses it.
     */
    private Dialog mDialog;
    private LinearLayout layoutNoData;
    private PullRefreshView pullRefreshView;
    private RelativeLayout layoutNewApplyMessage;
    private RelativeLayout layoutLoading;
    /**
     * Stays false until JMLoginSuccess runs; the contact and search buttons only open their
     * screens once it is true.
     */
    private boolean isJMLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = Main.instance;
        if (mContext != null) {
            sputil = new SharedPreferencesUtil(mContext);
            imDao = new IMConversationDao(mContext);
            mWidth = CommonUtil.getScreenWidth(mContext);
        }
        if (sputil != null) {
            nowUser = sputil.getLoginUser();
        }

        // Reset on each creation so contact and search stay locked until a reload reaches the IM
        // session again.
        this.isJMLogin = false;
    }

    @Override
    public void onResume() {
        if (mContext != null) {
            // Rebuilds the helpers when onCreate ran while Main.instance was still null.
            if (sputil==null) {
                sputil = new SharedPreferencesUtil(mContext);
                imDao = new IMConversationDao(mContext);
                mWidth = CommonUtil.getScreenWidth(mContext);
            }
        }
        if (sputil!=null) {
            // Reads the login user again on every resume, so a change of account after onCreate is
            // seen by later reloads.
            nowUser = sputil.getLoginUser();
        }

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_conversation, null);
        // With no context the view has no listeners, the loading spinner is never started and no
        // data is loaded.
        if (mContext != null) {
            //头部功能
            layoutNewApplyMessage = (RelativeLayout) view.findViewById(R.id.layoutNewApplyMessage);
            //加载
            layoutLoading = (RelativeLayout) view.findViewById(R.id.layoutLoading);
            AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) view.findViewById(R.id.imgLoading)).getDrawable();
            // The spinner runs until JMLoginSuccess hides it or reloadData finds no IM user name.
            animationDrawable.start();
            //PullRefreshView
            pullRefreshView = (PullRefreshView) view.findViewById(R.id.pullRefreshView);
            pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
                @Override
                public void onRefresh(PullRefreshView view) {
                    // Pull to refresh runs the whole reload; the gesture is ended by the
                    // LoadDataThread handler or by a failed IM login.
                    reloadData();
                }
            });
            pullRefreshView.setPullDownElastic(new PullRefreshElasticImp(mContext));
            view.findViewById(R.id.layoutContact).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    //跳转通讯录
                    if (isJMLogin) {
                        startActivity(new Intent(mContext, IMContact.class));
                        // Opening contacts hides the new-application badge, treating the
                        // applications as seen.
                        layoutNewApplyMessage.setVisibility(View.GONE);
                    } else {
                        CommonUtil.showToast(mContext, mContext.getString(R.string.wait_initing));
                    }
                }
            });
            //搜索
            view.findViewById(R.id.btnMenu).setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (isJMLogin) {
                        startActivity(new Intent(mContext, IMFriendSearch.class));
                    } else {
                        CommonUtil.showToast(mContext, mContext.getString(R.string.wait_initing));
                    }
                }
            });

            // 会话列表
            lvConversation = (ListViewForScrollView) view.findViewById(R.id.lvConversation);
            lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        // isNotFastClick drops taps that come too soon after the last one, so one
                        // tap cannot open the chat twice.
                        if (CommonUtil.isNotFastClick()) {
                            if (position >= 0) {
                                Conversation conv = mDatas.get(position);
                                if (conv != null) {
                                    TextView tv = (TextView) view.findViewById(R.id.conv_item_name);
                                    Intent intent = new Intent(mContext, IMChat.class);
                                    // The title is read from the rendered row's name view rather
                                    // than from the conversation object.
                                    intent.putExtra("ConvTitle", tv.getText());
                                    if (conv.getType() == ConversationType.group) {
                                        //群聊
                                        if (mListAdapter.includeAtMsg(conv)) {
                                            intent.putExtra("AtMsgID", mListAdapter.getAtMsgId(conv));
                                        }
                                        GroupInfo groupInfo = (GroupInfo) conv.getTargetInfo();
                                        intent.putExtra("GroupID", groupInfo.getGroupID());

                                    } else {
                                        //单聊
                                        UserInfo userInfo = (UserInfo) conv.getTargetInfo();
                                        intent.putExtra("TargetUserName", userInfo.getUserName());
                                        intent.putExtra("TargetAppKey", conv.getTargetAppKey());
                                    }

                                    // The unsent draft is held by the adapter, keyed by
                                    // conversation id, and handed to the chat screen.
                                    intent.putExtra("Draft", mListAdapter.getDraft(conv.getId()));
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception is printed and the tap is dropped without feedback.
                        e.printStackTrace();
                    }
                }
            });

            lvConversation.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        // position and conv are final so the dialog's listener, which runs later,
                        // can use them.
                        final Conversation conv = mDatas.get(position);
                        if (conv != null) {
                            NoDoubleClickListener listener = new NoDoubleClickListener(){
                                @Override
                                public void onNoDoubleClick(View v) {
                                    if (conv.getType() == ConversationType.group) {
                                        GroupInfo groupInfo = (GroupInfo) conv.getTargetInfo();
                                        JMessageClient.deleteGroupConversation(groupInfo.getGroupID());
                                    } else {
                                        UserInfo userInfo = (UserInfo) conv.getTargetInfo();
                                        JMessageClient.deleteSingleConversation(userInfo.getUserName(), conv.getTargetAppKey());
                                    }
                                    // The adapter was built over this same list, so removing the
                                    // row here and notifying is enough to redraw it without the
                                    // row.
                                    mDatas.remove(position);
                                    mListAdapter.notifyDataSetChanged();
                                    mDialog.dismiss();
                                }
                            };
                            TextView titleView = MyViewHolder.get(view, R.id.conv_item_name);
                            // The dialog shows the name read from the long-pressed row.
                            mDialog = DialogCreator.createDelConversationDialog(mContext, titleView.getText().toString(), listener);
                            mDialog.show();
                            // The width is set after show(); the height wraps its content.
                            mDialog.getWindow().setLayout((int) (0.8 * mWidth), WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });
            //没有数据
            layoutNoData = (LinearLayout) view.findViewById(R.id.layoutNoData);

            // onCreateView can run with state left from an earlier onCreate, so the helper and the
            // login user are refreshed before loading.
            if (sputil == null) {
                sputil = new SharedPreferencesUtil(mContext);
            }
            if (sputil != null) {
                nowUser = sputil.getLoginUser();
            }

            //获取最新消息数量
            loadMessageCount();
            //刷新数据
            reloadData();
        }
        return view;
    }

    /**
     * 刷新数据
     */
    public void reloadData() {
        // Needs a login user with a non-empty id; otherwise nothing happens and the loading
        // spinner stays visible.
        if (nowUser != null && !nowUser.getUserID().equals("")) {
            // A non-null getMyInfo means the SDK already holds a session, so the login step is
            // skipped.
            if (JMessageClient.getMyInfo() != null) {
                //JM已登录
                JMLoginSuccess();
                new Thread(new LoadDataThread()).start();
            } else {
                //登录JM
                if (nowUser != null && !nowUser.getIMUserName().equals("")) {
                    // Logs in with the IM user name and password stored for the current user; a
                    // response code of 0 means success.
                    JMessageClient.login(nowUser.getIMUserName(), nowUser.getIMPassword(), new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String LoginDesc) {
                            if (responseCode == 0) {
                                //登录成功
                                JMLoginSuccess();
                                //加载JM消息
                                new Thread(new LoadDataThread()).start();
                            } else {
                                // On failure the spinner stays up, an error toast is shown and
                                // only the pull gesture is ended.
                                System.out.println("-->登录失败, responseCode = " + responseCode + " ; LoginDesc = " + LoginDesc);
                                CommonUtil.showToast(mContext, mContext.getResources().getString(R.string.loaddataerror));
                                pullRefreshView.finishRefresh();
                            }
                        }
                    });
                } else {
                    // With no IM user name, loading ends and the list stays empty.
                    layoutLoading.setVisibility(View.GONE);
                    pullRefreshView.finishRefresh();
                }
            }
        }
    }

    /**
     * JM登录成功
     */
    public void JMLoginSuccess() {
        // Order matters: the flag unlocks contact and search, the spinner hides, then a redraw is
        // queued.
        this.isJMLogin = true;
        layoutLoading.setVisibility(View.GONE);
        reshowData();
    }

    /**
     * 刷新数据-Handler
     */
    public void reshowData() {
        // Posting to handlerLoadData makes showData run on that Handler's looper thread, whichever
        // thread calls reshowData.
        Message msg = Message.obtain();
        handlerLoadData.sendMessage(msg);
    }

    /**
     * 刷新数据-事件
     */
    private Handler handlerLoadData = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            //显示数据
            showData();
            return false;
        }
    });

    /**
     * 显示数据
     */
    private void showData() {
        // mDatas is replaced by a fresh SDK list, so the click handlers index the list the new
        // adapter shows.
        this.mDatas = JMessageClient.getConversationList();
        if (this.mDatas != null && this.mDatas.size() > 0) {
            //会话排序
            if (this.mDatas.size() > 1) {
                SortConvList comparator = new SortConvList();
                Collections.sort(this.mDatas, comparator);
            }
            // A new adapter is built on each redraw over the new list.
            this.mListAdapter = new ConversationListAdapter(this.mContext, this.mDatas);
            this.lvConversation.setAdapter(this.mListAdapter);
            this.layoutNoData.setVisibility(View.GONE);
        } else {
            // With a null or empty list, the no-data view is shown.
            this.layoutNoData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新更多的IM会话接口
     */
    public void getIMUserInfo(List<IMConversationModel> data) {
        // Reads the login user again so the request below carries the current user id.
        nowUser = sputil.getLoginUser();
        Message msg = Message.obtain();
        msg.obj = data;
        handlerLoadIMuserInfo.sendMessage(msg);
    }

    /**
     * 刷新更多的IM会话-Handler
     */
    private Handler handlerLoadIMuserInfo = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            //加载IM用户信息
            List<IMConversationModel> data = (List<IMConversationModel>) msg.obj;
            // LoadIMuserInfoThread is built inside this callback, so its own Handler binds to this
            // Handler's looper, and the network call then runs on a new thread.
            new Thread(new LoadIMuserInfoThread(data)).start();
            return false;
        }
    });

    /**
     * 加载IM用户信息
     */
    private class LoadIMuserInfoThread implements Runnable {
        /**
         * Gets the server reply on the thread that built the runnable and stores each returned
         * user.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                //获取返回值
                String resultValue = (String) msg.obj;
                // An empty reply stores nothing, but the list is still redrawn below.
                if (!resultValue.equals("")) {
                    //成功
                    List<Map<String, Object>> listValue = FastJsonUtil.<Map<String, Object>>getJsonToListMap(resultValue);
                    if (listValue != null && listValue.size() > 0) {
                        for (Map<String, Object> item : listValue) {
                            // IsCompany and IsFriend default to 0 when missing or not numeric.
                            int isCompany = 0;
                            try {
                                isCompany = Integer.parseInt(item.get("IsCompany").toString());
                            } catch (Exception ex) {
                            }
                            int isFriend = 0;
                            try {
                                isFriend = Integer.parseInt(item.get("IsFriend").toString());
                            } catch (Exception ex) {
                            }
                            IMConversationModel iMConversation = new IMConversationModel();
                            iMConversation.setIMUserID(item.get("IMUserID").toString());
                            iMConversation.setIMUserName(item.get("IMUserName").toString());
                            iMConversation.setIMAppKey(item.get("IMAppKey").toString());
                            iMConversation.setIsFriend(isFriend);
                            iMConversation.setIsCompany(isCompany);
                            iMConversation.setUserID(item.get("UserID").toString());
                            iMConversation.setCompanyID(item.get("CompanyID").toString());
                            iMConversation.setLoginName(item.get("LoginName").toString());
                            iMConversation.setNickname(item.get("Nickname").toString());
                            iMConversation.setUserName(item.get("UserName").toString());
                            iMConversation.setHeadImage(item.get("HeadImage").toString());
                            // The last-conversation time starts blank for these rows.
                            iMConversation.setLastConversateTime("");
                            // Each row is inserted with addConversation without first looking up
                            // an existing record, unlike LoadDataThread, which updates rows it
                            // finds.
                            imDao.addConversation(iMConversation.toArray());
                        }
                    }
                }
                //刷新会话内容
                reshowData();
                return false;
            }
        });
        /**
         * Two parallel comma-joined lists: for users a and b with keys k1 and k2 the constructor
         * builds "a,b" and "k1,k2".
         */
        private String imUserNames = "";
        private String imAppKeys = "";

        public LoadIMuserInfoThread(List<IMConversationModel> data) {
            if (data != null && data.size() > 0) {
                for (IMConversationModel item : data) {
                    if (imUserNames.equals("")) {
                        imUserNames = item.getIMUserName();
                        imAppKeys = item.getIMAppKey();
                    } else {
                        imUserNames += "," + item.getIMUserName();
                        imAppKeys += "," + item.getIMAppKey();
                    }
                }
            }
        }

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", nowUser.getUserID());
            map.put("imusernames", imUserNames);
            map.put("imappkeys", imAppKeys);
            // Sends the user id and both joined lists to GET_IM_USER_INFO; the reply string goes
            // to the handler.
            String resultValue = HttpUtil.getJSONArrayByPost("GET_IM_USER_INFO", map, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            msg.obj = resultValue;
            handler.sendMessage(msg);
        }
    }

    /**
     * 加载会话关系人
     */
    private class LoadDataThread implements Runnable {
        /**
         * Built when the runnable is constructed, so it runs on the looper of the thread that
         * called reloadData or the login callback.
         */
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                //处理请求返回
                String resultValue = (String) msg.obj;
                // When there are no conversations, run() sends "[]", which parses to an empty
                // list, so nothing is saved or redrawn and only the refresh ends.
                if (!resultValue.equals("")) {
                    List<Map<String, Object>> listValue = FastJsonUtil.<Map<String, Object>>getJsonToListMap(resultValue);
                    if (listValue != null && listValue.size() > 0) {
                        for (Map<String, Object> item : listValue) {
                            int isFriend = 0;
                            try {
                                isFriend = Integer.parseInt(item.get("IsFriend").toString());
                            } catch (Exception ex) {
                            }
                            int isCompany = 0;
                            try {
                                isCompany = Integer.parseInt(item.get("IsCompany").toString());
                            } catch (Exception ex) {
                            }
                            // Looks up the stored row by UserID to choose between inserting a new
                            // record and updating the existing one.
                            IMConversationModel model = (IMConversationModel) imDao.getModelByUserID(item.get("UserID").toString());
                            boolean isAdd = false;
                            if (model == null) {
                                model = new IMConversationModel();
                                isAdd = true;
                            }
                            model.setIMUserID(item.get("IMUserID").toString());
                            model.setIMUserName(item.get("IMUserName").toString());
                            // The app key comes from the current user, chosen by IsCompany: 1
                            // takes the company key, any other value takes getIMVoluntimeAppKey.
                            if (isCompany == 1) {
                                model.setIMAppKey(nowUser.getIMCompanyAppKey());
                            } else {
                                model.setIMAppKey(nowUser.getIMVoluntimeAppKey());
                            }
                            model.setIsFriend(isFriend);
                            model.setIsCompany(isCompany);
                            model.setUserID(item.get("UserID").toString());
                            model.setCompanyID(item.get("CompanyID").toString());
                            model.setLoginName(item.get("LoginName").toString());
                            model.setNickname(item.get("Nickname").toString());
                            model.setUserName(item.get("UserName").toString());
                            model.setHeadImage(item.get("HeadImage").toString());
                            //保存数据
                            if (isAdd) {
                                imDao.addConversation(model.toArray());
                            } else {
                                // Updates use toArrayLastID, while inserts use toArray.
                                imDao.updateConversation(model.toArrayLastID());
                            }
                        }
                        // The list is redrawn once, after all rows are saved, and only when the
                        // server returned rows.
                        reshowData();
                    }
                } else {
                    // An empty reply is reported as a load error.
                    CommonUtil.showToast(mContext, mContext.getResources().getString(R.string.loaddataerror));
                }
                // The pull gesture is ended on every path through this handler.
                pullRefreshView.finishRefresh();
                return false;
            }
        });

        @Override
        public void run() {
            // A local list that shadows the field; this worker thread reads the SDK list on its
            // own and never touches what is on screen.
            List<Conversation> mDatas = JMessageClient.getConversationList();
            String imusernames = "";
            String imusernamescompanys = "";

            if (mDatas != null && mDatas.size() > 0) {
                for (Conversation item : mDatas) {
                    // Targets are split by app key: those under the company app key go to one list
                    // and all others to the second.
                    if (item.getTargetAppKey().equals(nowUser.getIMCompanyAppKey())) {
                        if (imusernamescompanys.equals("")) {
                            // Ids are single-quoted and comma-joined: non-company targets u1 and
                            // u2 give "'u1','u2'".
                            imusernamescompanys = "'" + item.getTargetId() + "'";
                        } else {
                            imusernamescompanys += ",'" + item.getTargetId() + "'";
                        }
                    } else {
                        if (imusernames.equals("")) {
                            imusernames = "'" + item.getTargetId() + "'";
                        } else {
                            imusernames += ",'" + item.getTargetId() + "'";
                        }
                    }
                }
            }

            // Defaults to "[]" so that with no conversation targets no request is made and the
            // handler sees an empty list.
            String resultValue = "[]";
            if (!imusernames.equals("") || !imusernamescompanys.equals("")) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("userid", nowUser.getUserID());
                map.put("imusernames", imusernames);
                map.put("imusernamescompany", imusernamescompanys);
                resultValue = HttpUtil.getJSONArrayByPost("GET_IM_CONVERSATION_USER", map, EnumUtil.AuthenticationType.普通认证);
            }
            Message msg = Message.obtain();
            msg.obj = resultValue;
            handler.sendMessage(msg);
        }
    }

    /**
     * 加载消息数量接口
     */
    public void loadMessageCount() {
        // Needs a login user with a non-empty id, as reloadData does.
        if (nowUser != null && !nowUser.getUserID().equals("")) {
            new Thread(new LoadMessageCountThread()).start();
        }
    }

    private class LoadMessageCountThread implements Runnable {
        /**
         * The reply is kept in this field rather than in the message; run() writes it before
         * sending, and the handler reads it afterwards.
         */
        private String jsonMessageCount = "";
        private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(final Message msg) {
                if (!jsonMessageCount.equals("")) {
                    Map<String, Object> mapValue = FastJsonUtil.getJsonToMap(jsonMessageCount);
                    if (mapValue.size() > 0) {
                        try {
                            // A missing or non-numeric count throws into the empty catch, leaving
                            // the badge as it was.
                            int NewApplyMessageCount = Integer.parseInt(mapValue.get("NewApplyMessageCount").toString());
                            if (NewApplyMessageCount > 0) {
                                // Any count above zero shows the new-application badge; zero or
                                // less hides it.
                                layoutNewApplyMessage.setVisibility(View.VISIBLE);
                            } else {
                                layoutNewApplyMessage.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                // The shared loading dialog is hidden whatever the reply was.
                CommonUtil.hideLoadingDialog();
                return false;
            }
        });

        @Override
        public void run() {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userid", nowUser.getUserID());
            // Posts the user id to GET_USER_NEW_APPLY_MESSAGE_COUNT and keeps the reply string for
            // the handler.
            jsonMessageCount = HttpUtil.getJSONArrayByPost("GET_USER_NEW_APPLY_MESSAGE_COUNT", map, EnumUtil.AuthenticationType.普通认证);

            Message msg = Message.obtain();
            handler.sendMessage(msg);
        }
    }
}
