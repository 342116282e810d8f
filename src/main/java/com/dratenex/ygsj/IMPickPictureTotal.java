/*
 * Lists the device's images as albums and hands the user's final pick back to the caller.
 * loadAlbums fills mAlbums with image paths per album name, then builds mList with one cover entry
 * per album for the list view. Tapping a row opens IMPickPictureDetail with that album's paths,
 * and a RESULT_OK from it is passed on unchanged.
 */
package com.dratenex.ygsj;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratenex.ygsj.adapter.IMAlbumListAdapter;
import com.dratenex.ygsj.i.NoDoubleClickListener;
import com.dratenex.ygsj.model.IMPictureModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 聊天页面_选择图片：本机相册列表(按图片所在文件夹分组)，点击进入该相册的图片
 */
public class IMPickPictureTotal extends BaseActivity {
    public static IMPickPictureTotal instance;

    private static final int REQUEST_PICK = 1;

    // 相册名 -> 相册里的图片路径(新的在前)
    private final Map<String, ArrayList<String>> mAlbums = new LinkedHashMap<String, ArrayList<String>>();
    private final List<IMPictureModel> mList = new ArrayList<IMPictureModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.im_pick_picture_total);
        instance = this;

        loadAlbums();
        ListView lvAlbum = (ListView) findViewById(R.id.lvAlbum);
        lvAlbum.setAdapter(new IMAlbumListAdapter(instance, mList, 1f));
        lvAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mList, which was built in mAlbums' iteration order. Its
                // folder name is the key back into mAlbums for the paths sent on.
                String folderName = mList.get(position).getFolderName();
                Intent intent = new Intent(instance, IMPickPictureDetail.class);
                intent.putExtra("FolderName", folderName);
                intent.putStringArrayListExtra("ImagePaths", mAlbums.get(folderName));
                startActivityForResult(intent, REQUEST_PICK);
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                IMPickPictureTotal.instance.finish();
            }
        });
    }

    /**
     * 读取本机图片，按所在文件夹归入相册：第一张(最新的)作封面
     */
    private void loadAlbums() {
        // Sorting newest first makes each album's path list newest first and lets the
        // LinkedHashMap order albums by their newest image. Example: newest to oldest, x.jpg in A,
        // y.jpg in B, z.jpg in A gives A:[x, z] then B:[y]. A is listed first with cover x and
        // count 2.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path == null || !new File(path).isFile()) {
                continue;
            }
            String folderName = cursor.getString(1);
            if (folderName == null) {
                // Uses the parent directory name when the bucket name is missing. Albums are keyed
                // by name alone, so folders that share a name merge into one album.
                folderName = new File(path).getParentFile().getName();
            }
            ArrayList<String> paths = mAlbums.get(folderName);
            if (paths == null) {
                paths = new ArrayList<String>();
                mAlbums.put(folderName, paths);
            }
            paths.add(path);
        }
        cursor.close();

        for (Map.Entry<String, ArrayList<String>> album : mAlbums.entrySet()) {
            IMPictureModel model = new IMPictureModel();
            model.setFolderName(album.getKey());
            // A path list is only created just before a path is added, so index 0 exists and holds
            // the album's newest image.
            model.setTopImagePath(album.getValue().get(0));
            model.setImageCounts(album.getValue().size());
            mList.add(model);
        }
    }

    /**
     * 在相册里选好的图片转交给聊天页面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled return leaves this page open so another album can be chosen.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if it still points here, so a newer instance created
        // first keeps its own.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
