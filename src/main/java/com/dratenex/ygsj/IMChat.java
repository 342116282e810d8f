/*
 * Chat screen for one conversation, either single or group depending on whether a non-zero GroupID
 * extra was passed. onCreate opens or creates the JMessage Conversation and loads its history into
 * mMsgList. initControls wires the list and the buttons: text is sent directly, while the picker
 * activities return through onActivityResult and are sent as image, file, video or text messages.
 * Every shown message goes through addMessage, which appends to mMsgList and scrolls ChatAdapter
 * to the end. onEventMainThread filters incoming events to this chat.
 */
package com.dratenex.ygsj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.content.FileContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.LocationContent;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VideoContent;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.dratenex.ygsj.adapter.MyViewHolder;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.im.ConversationListAdapter;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.TimeFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc 聊天页面（单聊/群聊）：消息列表、发送文字、图片、文件、视频、位置、转发、草稿
 */
public class IMChat extends BaseActivity {
    /**
     * Static handle to this page; reassigned in onCreate and onResume, and cleared in onDestroy
     * only while it still points here.
     */
    public static IMChat instance;

    /**
     * The request codes tell the four pickers apart in onActivityResult; the two RESULT_ codes are
     * matched against resultCode in place of RESULT_OK.
     */
    private static final int REQUEST_SEND_LOCATION = 1;
    private static final int REQUEST_FORWARD = 2;
    private static final int REQUEST_PICK_PICTURE = 3;
    private static final int REQUEST_SEND_FILE = 4;
    static final int RESULT_LOCATION_SENT = 25;  // IMSendLocation 的返回码
    static final int RESULT_FORWARD_BACK = 428;  // IMForward 转发给当前聊天对象时的返回码
    /**
     * Five minutes in milliseconds, 300000, compared with createTime differences in ChatAdapter.
     */
    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000L;

    private ListView lvChat;
    private EditText etInput;
    private Conversation mConv;
    private String targetUserName;
    private String targetAppKey;
    private long groupID;
    /**
     * Backs ChatAdapter directly and list positions index into it; after onCreate it grows only
     * through addMessage.
     */
    private final List<Message> mMsgList = new ArrayList<Message>();
    private ChatAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_chat);
        instance = this;

        Intent intent = getIntent();
        targetUserName = intent.getStringExtra("TargetUserName");
        targetAppKey = intent.getStringExtra("TargetAppKey");
        // A group ID of 0 means a single chat with TargetUserName and TargetAppKey.
        groupID = intent.getLongExtra("GroupID", 0);

        // 打开会话，没有则新建
        if (groupID != 0) {
            mConv = JMessageClient.getGroupConversation(groupID);
            if (mConv == null) {
                mConv = Conversation.createGroupConversation(groupID);
            }
        } else {
            mConv = JMessageClient.getSingleConversation(targetUserName, targetAppKey);
            if (mConv == null) {
                mConv = Conversation.createSingleConversation(targetUserName, targetAppKey);
            }
        }
        // IM 未登录时无法建立会话
        if (mConv == null) {
            // This path finishes before any view is set up; onEventMainThread guards on mAdapter,
            // which is still null here.
            CommonUtil.showToast(instance, getString(R.string.im_chat_not_login));
            finish();
            return;
        }
        // Opening the chat marks its messages read and drops any pending @ mark for it in the
        // conversation list.
        mConv.resetUnreadCount();
        ConversationListAdapter.removeAtMsg(mConv.getId());
        // Copies the stored history; later messages are added one at a time.
        mMsgList.addAll(mConv.getAllMessage());
        initControls(intent);
    }

    private void initControls(Intent intent) {
        ((TextView) findViewById(R.id.tvTitle)).setText(intent.getCharSequenceExtra("ConvTitle"));

        lvChat = (ListView) findViewById(R.id.lvChat);
        mAdapter = new ChatAdapter();
        lvChat.setAdapter(mAdapter);
        // 有@我的消息时定位到该条，否则定位到最新一条
        int atMsgID = intent.getIntExtra("AtMsgID", -1);
        // Starts at the last index, which is -1 for an empty history. Example: with 5 messages and
        // no matching AtMsgID, position 4 is selected. If positions 1 and 3 both matched, 3 would
        // win, because the loop does not stop early.
        int index = mMsgList.size() - 1;
        for (int i = 0; i < mMsgList.size(); i++) {
            if (mMsgList.get(i).getId() == atMsgID) {
                index = i;
            }
        }
        // Skips selection when the history is empty.
        if (index >= 0) {
            lvChat.setSelection(index);
        }

        // 点击位置消息查看位置，点击图片看大图，点击视频播放
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mMsgList directly, since no header views are added to the list.
                MessageContent content = mMsgList.get(position).getContent();
                if (content instanceof ImageContent) {
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add("file://" + ((ImageContent) content).getLocalPath());
                    Intent i = new Intent(instance, PhotoView.class);
                    i.putStringArrayListExtra("Image_Urls", urls);
                    i.putExtra("Image_Index", 0);
                    startActivity(i);
                } else if (content instanceof VideoContent) {
                    Intent i = new Intent(instance, IMPlayVideo.class);
                    i.putExtra("VideoPath", ((VideoContent) content).getVideoLocalPath());
                    startActivity(i);
                } else if (content instanceof LocationContent) {
                    LocationContent location = (LocationContent) content;
                    Intent i = new Intent(instance, IMSendLocation.class);
                    // false opens IMSendLocation only to show the stored point, not to send one.
                    i.putExtra("sendLocation", false);
                    i.putExtra("latitude", location.getLatitude().doubleValue());
                    i.putExtra("longitude", location.getLongitude().doubleValue());
                    i.putExtra("locDesc", location.getAddress());
                    startActivity(i);
                }
            }
        });

        // 长按文字消息转发
        lvChat.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Message msg = mMsgList.get(position);
                // Only text messages offer forwarding; for other types, returning false leaves the
                // long press unconsumed.
                if (!(msg.getContent() instanceof TextContent)) {
                    return false;
                }
                new AlertDialog.Builder(instance)
                        .setItems(new String[]{getString(R.string.im_chat_forward)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // IMForward 通过粘性事件取得要转发的消息
                                EventBus.getDefault().postSticky(msg);
                                // The sticky post comes first so the message is already waiting
                                // when IMForward starts.
                                Intent i = new Intent(instance, IMForward.class);
                                // The extra key is spelled frowardMsg and carries the current
                                // chat's user name.
                                i.putExtra("frowardMsg", targetUserName);
                                startActivityForResult(i, REQUEST_FORWARD);
                            }
                        }).show();
                return true;
            }
        });

        etInput = (EditText) findViewById(R.id.etInput);
        String draft = intent.getStringExtra("Draft");
        if (draft != null) {
            etInput.setText(draft);
            // Places the cursor after the restored draft.
            etInput.setSelection(draft.length());
        }

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etInput.getText().toString();
                // Whitespace-only input is ignored and left in the box; otherwise the untrimmed
                // text is sent and the box is cleared.
                if (!text.trim().equals("")) {
                    sendText(text);
                    etInput.setText("");
                }
            }
        });

        findViewById(R.id.btnLocation).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Intent i = new Intent(instance, IMSendLocation.class);
                i.putExtra("sendLocation", true);
                i.putExtra("TargetUserName", targetUserName);
                i.putExtra("TargetAppKey", targetAppKey);
                i.putExtra("GroupID", groupID);
                startActivityForResult(i, REQUEST_SEND_LOCATION);
            }
        });

        findViewById(R.id.btnPicture).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivityForResult(new Intent(instance, IMPickPictureTotal.class), REQUEST_PICK_PICTURE);
            }
        });

        findViewById(R.id.btnFile).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                startActivityForResult(new Intent(instance, IMSendFile.class), REQUEST_SEND_FILE);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                IMChat.instance.finish();
            }
        });
    }

    private void sendText(String text) {
        send(new TextContent(text));
    }

    private void send(MessageContent content) {
        // The message is created in mConv, so it belongs to this chat whatever content type is
        // passed.
        Message msg = mConv.createSendMessage(content);
        msg.setOnSendCompleteCallback(new BasicCallback() {
            @Override
            public void gotResult(int responseCode, String responseMessage) {
                // Any non-zero code counts as failure; the list is refreshed in both cases so the
                // item redraws with its new state.
                if (responseCode != 0) {
                    CommonUtil.showToast(instance, getString(R.string.im_chat_send_failed));
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        // The message is shown right after it is handed to the SDK, before the callback reports
        // the result.
        JMessageClient.sendMessage(msg);
        addMessage(msg);
    }

    private void addMessage(Message msg) {
        mMsgList.add(msg);
        mAdapter.notifyDataSetChanged();
        // Scrolls to the newest item after each append.
        lvChat.setSelection(mMsgList.size() - 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored for every request.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_SEND_LOCATION && resultCode == RESULT_LOCATION_SENT) {
            // 位置消息已由 IMSendLocation 发出，按 ID 取回显示
            int msgID = data.getIntExtra("MsgIDs", 0);
            // IMSendLocation returns only an ID, so the stored conversation is scanned for it; if
            // no message matches (for example the default 0), nothing is added.
            for (Message msg : mConv.getAllMessage()) {
                if (msg.getId() == msgID) {
                    addMessage(msg);
                    break;
                }
            }
        } else if (requestCode == REQUEST_PICK_PICTURE && resultCode == RESULT_OK) {
            // IMPickPictureDetail 选中的图片，每张一条图片消息
            try {
                // Each path becomes its own image message, in list order. A FileNotFoundException
                // stops the loop, so the images before the failing one are already sent.
                for (String path : data.getStringArrayListExtra("ImagePaths")) {
                    send(new ImageContent(new File(path)));
                }
            } catch (FileNotFoundException e) {
                CommonUtil.showToast(instance, getString(R.string.im_chat_send_failed));
            }
        } else if (requestCode == REQUEST_SEND_FILE && resultCode == RESULT_OK) {
            // IMSendFile 选中的文件：视频发视频消息，其余发文件消息
            try {
                // All plain files are sent before any video, whatever order they were picked in.
                for (String path : data.getStringArrayListExtra("FilePaths")) {
                    send(new FileContent(new File(path)));
                }
                for (String path : data.getStringArrayListExtra("VideoPaths")) {
                    send(new VideoContent(new File(path)));
                }
            } catch (FileNotFoundException e) {
                CommonUtil.showToast(instance, getString(R.string.im_chat_send_failed));
            }
        } else if (requestCode == REQUEST_FORWARD && resultCode == RESULT_FORWARD_BACK) {
            // 转发对象就是当前聊天对象：在本页发送
            String text = data.getStringExtra("messageBack");
            // A forward to the current partner comes back as text and is sent here so it appears
            // in this list.
            if (text != null) {
                sendText(text);
            }
        }
    }

    /**
     * 收到新消息（主线程），只显示属于本会话的
     */
    public void onEventMainThread(MessageEvent event) {
        // Events may arrive for any conversation; the checks below keep only this one.
        Message msg = event.getMessage();
        boolean isThisConv;
        // A group chat matches on group type and group ID; a single chat matches on single type
        // and the target user name against mConv's target ID.
        if (groupID != 0) {
            isThisConv = msg.getTargetType() == ConversationType.group
                    && ((GroupInfo) msg.getTargetInfo()).getGroupID() == groupID;
        } else {
            isThisConv = msg.getTargetType() == ConversationType.single
                    && ((UserInfo) msg.getTargetInfo()).getUserName().equals(mConv.getTargetId());
        }
        // A matching message is marked read at once, since the chat is open on screen.
        if (isThisConv && mAdapter != null) {
            mConv.resetUnreadCount();
            addMessage(msg);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reclaims the static handle, which another IMChat page may have taken over or cleared.
        instance = this;
        // 进入会话后，该会话的新消息不再弹通知
        if (groupID != 0) {
            JMessageClient.enterGroupConversation(groupID);
        } else {
            JMessageClient.enterSingleConversation(targetUserName, targetAppKey);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the enter call in onResume; the draft is then saved on every pause, not only
        // when leaving the chat.
        JMessageClient.exitConversation();
        // 离开时保存草稿（空内容清除草稿）
        ConversationListAdapter.setDraft(mConv.getId(), etInput.getText().toString());
    }

    @Override
    protected void onDestroy() {
        // Stops event delivery to this page once it is destroyed.
        JMessageClient.unRegisterEventReceiver(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 处理返回事件
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 消息列表：发出的在右，收到的在左
     */
    private class ChatAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMsgList.size();
        }

        @Override
        public Object getItem(int position) {
            return mMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep sent and received layouts apart, so a recycled convertView
            // always has the layout its row needs.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a sent message; every other direction is type 1.
            return mMsgList.get(position).getDirect() == MessageDirect.send ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isSend = getItemViewType(position) == 0;
            if (convertView == null) {
                // Only fresh views are inflated; a recycled one already has the matching layout
                // because getItemViewType separates the two.
                convertView = LayoutInflater.from(instance).inflate(
                        isSend ? R.layout.im_chat_item_send : R.layout.im_chat_item_receive, parent, false);
            }
            Message msg = mMsgList.get(position);

            // 与上一条相隔 5 分钟以上才显示时间
            TextView tvTime = MyViewHolder.get(convertView, R.id.tvTime);
            long time = msg.getCreateTime();
            // The first row always shows its time. Example: a previous createTime of 1,000,000 and
            // a current one of 1,300,000 give a gap of exactly 300,000, which is not greater, so
            // the time stays hidden; 1,300,001 would show it.
            if (position == 0 || time - mMsgList.get(position - 1).getCreateTime() > SHOW_TIME_INTERVAL) {
                tvTime.setText(new TimeFormat(instance, time).getTime());
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvTime.setVisibility(View.GONE);
            }

            // 群聊中显示发送者
            if (!isSend) {
                // Only received rows touch the name view; it is hidden in single chats and when
                // there is no sender info.
                TextView tvName = MyViewHolder.get(convertView, R.id.tvName);
                UserInfo from = msg.getFromUser();
                if (groupID != 0 && from != null) {
                    // An empty nickname falls back to the user name.
                    tvName.setText(from.getNickname().equals("") ? from.getUserName() : from.getNickname());
                    tvName.setVisibility(View.VISIBLE);
                } else {
                    tvName.setVisibility(View.GONE);
                }
            }

            TextView tvContent = MyViewHolder.get(convertView, R.id.tvContent);
            ImageView imgContent = MyViewHolder.get(convertView, R.id.imgContent);
            MessageContent content = msg.getContent();
            // 图片消息显示缩略图，其余显示文字
            tvContent.setVisibility(content instanceof ImageContent ? View.GONE : View.VISIBLE);
            // Both visibilities are set on every bind because a recycled row may have shown the
            // other kind.
            imgContent.setVisibility(content instanceof ImageContent ? View.VISIBLE : View.GONE);
            if (content instanceof ImageContent) {
                ImageManager.displayImage(imgContent, "file://" + ((ImageContent) content).getLocalPath(), R.mipmap.no_img);
            } else if (content instanceof FileContent) {
                FileContent file = (FileContent) content;
                // The size shows 0 when there is no local path; File.length also gives 0 for a
                // file that does not exist.
                tvContent.setText(getString(R.string.im_content_file) + file.getFileName() + " "
                        + Formatter.formatFileSize(instance, file.getLocalPath() == null ? 0 : new File(file.getLocalPath()).length()));
            } else if (content instanceof VideoContent) {
                String videoPath = ((VideoContent) content).getVideoLocalPath();
                // Shows only the local video's file name, or just the label when there is no path.
                tvContent.setText(getString(R.string.im_content_video)
                        + (videoPath == null ? "" : new File(videoPath).getName()));
            } else if (content instanceof TextContent) {
                tvContent.setText(((TextContent) content).getText());
            } else if (content instanceof LocationContent) {
                tvContent.setText(getString(R.string.im_content_location) + ((LocationContent) content).getAddress());
            } else {
                // Any other content type gets a generic label.
                tvContent.setText(getString(R.string.im_content_other));
            }
            return convertView;
        }
    }
}
