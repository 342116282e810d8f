/*
 * Lets the user tick non-image files from device storage and returns them to the caller, split
 * into video and other files. loadFiles fills mFiles with one map per file, newest first. mPicked
 * holds the ticked paths and is the only selection state; both the row click handler and
 * FileAdapter read it. Send walks mFiles, so the returned lists follow list order rather than the
 * order of ticking, and then finishes with RESULT_OK.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dratenex.ygsj.adapter.MyViewHolder;
import com.dratenex.ygsj.i.NoDoubleClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 聊天页面_发送文件：本机的文档、音乐、视频等文件(图片另有相册页)，勾选后返回给聊天页面发送
 */
public class IMSendFile extends BaseActivity {
    public static IMSendFile instance;

    /**
     * Each map holds Path as a String, Size as a Long and MediaType as an Integer. The casts in
     * getView and in the send handler rely on these types.
     */
    private final List<Map<String, Object>> mFiles = new ArrayList<Map<String, Object>>();
    private final ArrayList<String> mPicked = new ArrayList<String>();
    private FileAdapter mAdapter;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_send_file);
        instance = this;

        loadFiles();
        ListView lvFile = (ListView) findViewById(R.id.lvFile);
        mAdapter = new FileAdapter();
        lvFile.setAdapter(mAdapter);
        // 点击一行勾选或取消
        lvFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = (String) mFiles.get(position).get("Path");
                // remove returns false when the path was not ticked, so one click toggles it:
                // untick if present, otherwise tick.
                if (!mPicked.remove(path)) {
                    mPicked.add(path);
                }
                showPickedCount();
                // Redraws the rows so each checkbox is rebound from mPicked.
                mAdapter.notifyDataSetChanged();
            }
        });

        btnSend = (Button) findViewById(R.id.btnSend);
        // Must run after btnSend is assigned. With nothing ticked yet, it shows a count of 0 and
        // leaves the button disabled.
        showPickedCount();
        btnSend.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // 视频作为视频消息发送，其余作为文件消息
                ArrayList<String> filePaths = new ArrayList<String>();
                ArrayList<String> videoPaths = new ArrayList<String>();
                for (Map<String, Object> file : mFiles) {
                    if (mPicked.contains(file.get("Path"))) {
                        // Example: ticking report.pdf and clip.mp4 returns FilePaths [report.pdf]
                        // and VideoPaths [clip.mp4]. Anything the media store does not type as
                        // video, audio included, goes into FilePaths.
                        boolean isVideo = (Integer) file.get("MediaType") == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                        (isVideo ? videoPaths : filePaths).add((String) file.get("Path"));
                    }
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("FilePaths", filePaths);
                data.putStringArrayListExtra("VideoPaths", videoPaths);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                IMSendFile.instance.finish();
            }
        });
    }

    /**
     * 读取本机除图片外的文件，新的在前
     */
    private void loadFiles() {
        // The selection argument fills the ? with the image media type, so every Files row except
        // images is returned, sorted by modification time descending.
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.MEDIA_TYPE},
                MediaStore.Files.FileColumns.MEDIA_TYPE + "<>?",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)},
                MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // 文件夹也在其中，跳过
            if (path == null || !new File(path).isFile()) {
                continue;
            }
            Map<String, Object> file = new HashMap<String, Object>();
            file.put("Path", path);
            // Column indexes follow the projection: 0 is the path, 1 the size in bytes, 2 the
            // media type.
            file.put("Size", cursor.getLong(1));
            file.put("MediaType", cursor.getInt(2));
            mFiles.add(file);
        }
        cursor.close();
    }

    private void showPickedCount() {
        btnSend.setText(getString(R.string.send) + "(" + mPicked.size() + ")");
        // Disabling the button at zero means the send handler never runs with an empty selection.
        btnSend.setEnabled(mPicked.size() > 0);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * 文件列表：勾选框、文件名、大小
     */
    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(instance).inflate(R.layout.im_send_file_item, parent, false);
            }
            Map<String, Object> file = mFiles.get(position);
            String path = (String) file.get("Path");
            CheckBox cbPick = MyViewHolder.get(convertView, R.id.cbPick);
            TextView tvFileName = MyViewHolder.get(convertView, R.id.tvFileName);
            TextView tvFileSize = MyViewHolder.get(convertView, R.id.tvFileSize);
            // The check state is set on every bind because convertView may be a recycled row still
            // showing another file's state.
            cbPick.setChecked(mPicked.contains(path));
            tvFileName.setText(new File(path).getName());
            // Size is the Long stored by loadFiles, formatted as a human-readable byte count.
            tvFileSize.setText(Formatter.formatFileSize(instance, (Long) file.get("Size")));
            return convertView;
        }
    }
}
