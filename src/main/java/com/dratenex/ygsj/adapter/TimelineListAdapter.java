/*
 * Feeds a RecyclerView timeline in which position 0 is a profile header, the last position is a
 * load-more footer, and each position between them maps to the mList entry one index lower, whose
 * type field picks a text, image or video row. onBindViewHolder fills the header from mUser and
 * the footer from the isLoading and noMoreLoading flags. For a post it first binds any image grid
 * or video cover, then the rows every post shares: avatar, nickname, content, praises, comments,
 * and the praise, comment and delete buttons. User actions go to TimelineListener, and each call
 * is skipped when the listener is null. Images load through Glide or ImageManager, with stored
 * file names prefixed by a server folder.
 */
package com.dratenex.ygsj.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dratenex.ygsj.PhotoView;
import com.dratenex.ygsj.R;
import com.dratenex.ygsj.TimelineListener;
import com.dratenex.ygsj.controls.timeline.CommentsView;
import com.dratenex.ygsj.controls.timeline.NineGridView;
import com.dratenex.ygsj.controls.timeline.NineImageAdapter;
import com.dratenex.ygsj.controls.timeline.PraiseListView;
import com.dratenex.ygsj.controls.timeline.viewholder.ComViewHolder;
import com.dratenex.ygsj.controls.timeline.viewholder.FootViewHolder;
import com.dratenex.ygsj.controls.timeline.viewholder.HeadViewHolder;
import com.dratenex.ygsj.controls.timeline.viewholder.ImgViewHolder;
import com.dratenex.ygsj.controls.timeline.viewholder.TextViewHolder;
import com.dratenex.ygsj.controls.timeline.viewholder.VideosViewHolder;
import com.dratenex.ygsj.model.UserInfoModel;
import com.dratenex.ygsj.model.timeline.TimelineCommentModel;
import com.dratenex.ygsj.model.timeline.TimelineModel;
import com.dratenex.ygsj.model.timeline.TimelinePraiseModel;
import com.dratenex.ygsj.utils.CommonUtil;
import com.dratenex.ygsj.utils.ImageManager;
import com.dratenex.ygsj.utils.PopupWindowUtil;
import com.dratenex.ygsj.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimelineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; header and footer are tied to fixed positions
     * rather than to the data.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_WEB = 4;
    public static final int TYPE_FOOTER = 5;
    private View mHeaderView;
    private View mFooterView;
    private List<TimelineModel> mList;
    private Activity mContext;
    private TimelineListener mListener;
    private RequestOptions mRequestOptions;
    private DrawableTransitionOptions mDrawableTransitionOptions;
    private PopupWindow mPopupWindow;

    /**
     * nowUser is the logged-in user, read once in the constructor and used to decide delete
     * visibility; mUser is the user whose profile the header shows.
     */
    private UserInfoModel nowUser;
    private UserInfoModel mUser;
    /**
     * Footer state flags, read only when the footer is bound.
     */
    private boolean isLoading;
    private boolean noMoreLoading;

    public TimelineListAdapter(List<TimelineModel> list, Activity mContext, TimelineListener mListener, UserInfoModel user) {
        this.mContext = mContext;
        this.mList = list;
        this.mListener = mListener;
        // Shared crop and cross-fade options handed to every NineImageAdapter created in
        // onBindViewHolder.
        mRequestOptions = new RequestOptions().centerCrop();
        mDrawableTransitionOptions = DrawableTransitionOptions.withCrossFade();
        this.mUser = user;
        this.isLoading = false;
        this.noMoreLoading = false;
        nowUser = new SharedPreferencesUtil(mContext).getLoginUser();
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Announces an insert at slot 0, the slot getItemViewType always treats as the header.
        notifyItemInserted(0);
    }

    public void setFooterView(View footerView) {
        mFooterView = footerView;
        // Index mList.size() + 1 is the slot getItemViewType reports as the footer, so the insert
        // targets the last position.
        notifyItemInserted(mList.size() + 1);
    }

    /**
     * Only sets the flag; nothing is notified here, so the footer shows the spinner the next time
     * it is rebound.
     */
    public void setFooterLoading() {
        this.isLoading = true;
    }

    /**
     * Clears loading; passing true makes a rebound footer show the "all loaded" layout instead of
     * nothing.
     */
    public void setFooterLoadEnd(boolean isloadAll) {
        this.isLoading = false;
        this.noMoreLoading = isloadAll;
    }

    public void setTimelineBGImage(String pic) {
        // Changes the shared user object in place; the header shows the new background only after
        // it is bound again.
        mUser.setTimelineBGImage(pic);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // item的类型 type
        if (viewType == TYPE_HEADER) {
            View view = mContext.getLayoutInflater().inflate(R.layout.timeline_head_item, parent, false);
            return new HeadViewHolder(view);
        } else if (viewType == TYPE_IMAGE) {
            View view = mContext.getLayoutInflater().inflate(R.layout.timeline_img_item, parent, false);
            return new ImgViewHolder(view);
        } else if (viewType == TYPE_VIDEO) {
            View view = mContext.getLayoutInflater().inflate(R.layout.timeline_video_item, parent, false);
            return new VideosViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mContext.getLayoutInflater().inflate(R.layout.timeline_footer_item, parent, false);
            return new FootViewHolder(view);
        } else {
            View view = mContext.getLayoutInflater().inflate(R.layout.timeline_txt_item, parent, false);
            return new TextViewHolder(view);
        }
    }

    /**
     * Converts a layout position to an mList index; with a header view set, layout position 3
     * gives index 2.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // header 赋值
        if (holder instanceof HeadViewHolder) {
            // 加载头像图片
            HeadViewHolder headViewHolder = (HeadViewHolder) holder;
            // getHeadImage must return non-null, since equals is called on it; an empty name skips
            // the avatar load.
            if (!mUser.getHeadImage().equals("")) {
                String url_h = "http://img.app.example/UploadFiles/User/" + mUser.getHeadImage();
                loadImage(mContext, url_h, headViewHolder.imgUserHeadImage);
            }

            // 昵称
            String nickname = "";
            if (!mUser.getNickname().equals("")) {
                nickname = mUser.getNickname();
            } else if (!mUser.getUserName().equals("")) {
                // Falls back from nickname to a masked user name, then to a masked login name.
                nickname = CommonUtil.replaceLastWord(mUser.getUserName());
            } else {
                // Requires a login name of at least seven characters; a shorter one makes
                // substring throw StringIndexOutOfBoundsException.
                nickname = mUser.getLoginName().substring(0, 7) + "****";
            }
            headViewHolder.tvShowName.setText(nickname);

            // The tap-to-enlarge listener is attached only when a background image name exists.
            if (!mUser.getTimelineBGImage().equals("")) {
                // 朋友圈海报
                String url = "http://img.app.example/UploadFiles/User/" + mUser.getTimelineBGImage();
                ImageManager.displayImage(headViewHolder.imgTimelineBG, url, R.mipmap.user_timelinebg);
                headViewHolder.imgTimelineBG.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, PhotoView.class);
                        ArrayList<String> imgUrls = new ArrayList<String>();
                        imgUrls.add(url);
                        intent.putExtra("Image_Urls", imgUrls);
                        intent.putExtra("Image_Index", 0);
                        mContext.startActivity(intent);
                    }
                });
            }
            // Long press is offered whether or not a background image exists. Returning true
            // consumes the event, so the click listener above does not fire after a long press.
            headViewHolder.imgTimelineBG.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    onlongclickBG(view);
                    return true;
                }
            });

            //点击事件
            headViewHolder.imgUserHeadImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the header avatar reports the profile owner, not the logged-in user.
                    onclickUser(mUser.getUserID(), mUser.getIMUserID(), mUser.getIMUserName());
                }
            });
            return;
        }
        //Footer
        else if (holder instanceof FootViewHolder) {
            FootViewHolder footViewHolder = (FootViewHolder) holder;
            // Loading takes precedence over noMoreLoading, and the no-data text is hidden in every
            // case.
            if (isLoading) {
                footViewHolder.layoutFootLoading.setVisibility(View.VISIBLE);
                footViewHolder.layoutFootLoadAll.setVisibility(View.GONE);
                footViewHolder.tvFootNoData.setVisibility(View.GONE);
            } else {
                footViewHolder.layoutFootLoading.setVisibility(View.GONE);
                if (noMoreLoading) {
                    footViewHolder.layoutFootLoadAll.setVisibility(View.VISIBLE);
                } else {
                    footViewHolder.layoutFootLoadAll.setVisibility(View.GONE);
                }
                footViewHolder.tvFootNoData.setVisibility(View.GONE);
            }
            return;
        }

        // Header and footer returned above, so the holder here is a post row and its position maps
        // into mList.
        final int position = getRealPosition(holder);

        // 赋值
        final TimelineModel item = mList.get(position);
        if (holder instanceof ImgViewHolder) {
            ImgViewHolder imgViewHolder = (ImgViewHolder) holder;
            // Size hint for the grid when it holds a single image.
            imgViewHolder.nineGridView.setSingleImageSize(80, 120);
            // A null or empty thumbnail skips the grid setup and hides the grid.
            if (item.getThumbnail() != null && !item.getThumbnail().equals("")) {
                imgViewHolder.nineGridView.setVisibility(View.VISIBLE);
                // imgurls
                final ArrayList<String> imgUrls = getImageUrls(item.getThumbnail().split(","));

                //imgs
                List<String> imgs = new ArrayList<String>();
                // A comma at index 0 or none at all is treated as one image name; split only when
                // a comma appears after the first character.
                if (item.getThumbnail().indexOf(",") > 0) {
                    String[] img_ = item.getThumbnail().split(",");
                    imgs = Arrays.asList(img_);
                } else {
                    imgs.add(item.getThumbnail());

                }

                // thumbnail
                List<String> thumbnails = new ArrayList<String>();
                if (item.getTitleImages().indexOf(",") > 0) {
                    String[] _thumbnails = item.getThumbnail().split(",");
                    thumbnails = Arrays.asList(_thumbnails);
                } else {
                    thumbnails.add(item.getThumbnail());
                }
                getImageUriList(thumbnails);

                // The grid receives the raw names, while the viewer launched on click receives the
                // prefixed URLs built above.
                imgViewHolder.nineGridView.setAdapter(new NineImageAdapter(mContext, mRequestOptions, mDrawableTransitionOptions, imgs));
                imgViewHolder.nineGridView.setOnImageClickListener(new NineGridView.OnImageClickListener() {
                    @Override
                    public void onImageClick(int n, View view) {
                        Intent intent = new Intent(mContext, PhotoView.class);
                        intent.putExtra("Image_Urls", imgUrls);
                        // The grid index n doubles as the start index in the viewer, relying on
                        // imgs and imgUrls having the same order.
                        intent.putExtra("Image_Index", n);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                imgViewHolder.nineGridView.setVisibility(View.GONE);
            }
        } else if (holder instanceof VideosViewHolder) {
            VideosViewHolder videosViewHolder = (VideosViewHolder) holder;
            if (item.getThumbnail() != null && !item.getThumbnail().equals("")) {
                videosViewHolder.videos.setVisibility(View.VISIBLE);
                String fengmian = "";
                // 缩略图
                if (item.getThumbnail().contains(",")) {
                    String[] fengmians = item.getThumbnail().split(",");
                    fengmian = fengmians[0];
                    loadImage1(mContext, fengmians[0], videosViewHolder.videos);
                } else {
                    fengmian = item.getThumbnail();
                    loadImage1(mContext, item.getThumbnail(), videosViewHolder.videos);
                }

                // 放大预览视频
                final String thumbnail = fengmian;
                videosViewHolder.videos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The video list is read from mList at click time through the captured
                        // position, so it reflects the list as it stands then.
                        if (mListener != null)
                            mListener.videoOnclick(thumbnail, mList.get(position).getVideos());
                    }
                });
            } else {
                videosViewHolder.videos.setVisibility(View.GONE);
            }
        }

        // Every post holder reaching this point is cast to ComViewHolder; a holder type that does
        // not extend it throws ClassCastException here.
        ComViewHolder comViewHolder = (ComViewHolder) holder;
        // 头像
        loadImage(mContext, item.getHeadImage(), comViewHolder.portrait);

        // 昵称
        comViewHolder.nickname.setText(item.getNickname());
        comViewHolder.portrait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclickUser(mList.get(position).getUserID(), mList.get(position).getIMUserID(), mList.get(position).getIMUserName());
            }
        });
        comViewHolder.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onclickUser(mList.get(position).getUserID(), mList.get(position).getIMUserID(), mList.get(position).getIMUserName());
            }
        });

        // 文段
        comViewHolder.content.setText(item.getShareContent());

        // 是否有评论
        if ((item.getPraiseList() != null && item.getPraiseList().size() > 0)
                || (item.getCommentList() != null && item.getCommentList().size() > 0)) {
            // The praise and comment area shows if either list is non-empty; each sub-list is then
            // shown or hidden on its own.
            comViewHolder.linearLayoutAll.setVisibility(View.VISIBLE);
            // 赞
            if (item.getPraiseList() != null && item.getPraiseList().size() > 0) {
                comViewHolder.dianzanList.setVisibility(View.VISIBLE);
                // 赋值
                comViewHolder.dianzanList.setDatas(item.getPraiseList());

                // 点击事件
                comViewHolder.dianzanList.setOnItemClickListener(new PraiseListView.OnItemClickListener() {
                    @Override
                    public void onClick(int n) {
                        // Praise entries are cast to TimelinePraiseModel; n is the index within
                        // the post's praise list.
                        TimelinePraiseModel praise = (TimelinePraiseModel) mList.get(position).getPraiseList().get(n);
                        onclickUser(praise.getUserID(), praise.getIMUserID(), praise.getIMUserName());
                    }
                });
            } else {
                comViewHolder.dianzanList.setVisibility(View.GONE);
            }

            if (item.getCommentList() != null && item.getCommentList().size() > 0) {
                comViewHolder.pinglunList.setVisibility(View.VISIBLE);

                comViewHolder.pinglunList.setList(item.getCommentList());
                comViewHolder.pinglunList.setOnCommentListener(new CommentsView.CommentListener() {
                    @Override
                    public void CommentClick(View view, int n, TimelineCommentModel commentModel) {
                        // Compares the comment author with mUser, the profile owner, rather than
                        // with nowUser.
                        if (!commentModel.getCommentUser().getUserID().equals(mUser.getUserID())) {
                            //别人的评论
                            if (mListener != null) {
                            }
                        }
                    }

                    @Override
                    public void CommentLongClick(View view, int n, TimelineCommentModel commentModel) {
                    }

                    @Override
                    public void toUser(String userID, String IMUserID, String IMUserName) {
                        onclickUser(userID, IMUserID, IMUserName);
                    }

                });

                // Refreshes the comment view after its list and listener are replaced, because
                // recycled holders keep the previous post's state.
                comViewHolder.pinglunList.notifyDataSetChanged();
            } else {
                comViewHolder.pinglunList.setVisibility(View.GONE);
            }
        } else {
            comViewHolder.linearLayoutAll.setVisibility(View.GONE);
        }

        //是否是自己
        if (item.getUserID().equals(nowUser.getUserID())) {
            comViewHolder.delete.setVisibility(View.VISIBLE);
        } else {
            comViewHolder.delete.setVisibility(View.GONE);
        }
        // time
        if (item.getCreatTime() != null) comViewHolder.tvShowTime.setText(item.getCreatTime());
        // 赞
        if (item.getIsPraise() == 1) {
            // getIsPraise() == 1 means praised by the current viewer; any other value draws the
            // unpraised icon and grey text.
            comViewHolder.imgPraise.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_praised2));
            comViewHolder.tvPraise.setTextColor(ContextCompat.getColor(mContext, R.color.text_009CFF));
        } else {
            comViewHolder.imgPraise.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.icon_praise));
            comViewHolder.tvPraise.setTextColor(ContextCompat.getColor(mContext, R.color.text_999));
        }
        comViewHolder.imgPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the praise icon and its label report the mList index, not the adapter
                // position.
                if (mListener != null) mListener.onClickPraise(view, position);
            }
        });
        comViewHolder.tvPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onClickPraise(view, position);
            }
        });

        // 评论
        comViewHolder.imgComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onClickComment(view, position);
            }
        });
        comViewHolder.tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onClickComment(view, position);
            }
        });

        // 删除
        comViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is requested by circle ID read at click time, so the listener must
                // remove the matching list entry itself.
                if (mListener != null) mListener.deleteTimeline(mList.get(position).getCircleID());
            }
        });
    }

    @Override
    public int getItemViewType(int pos) {
        // Position 0 is always the header and mList.size() + 1 always the footer; with three
        // posts, positions 1 to 3 read mList indexes 0 to 2.
        if (pos == TYPE_HEADER) return TYPE_HEADER;
        if (pos == mList.size() + 1) return TYPE_FOOTER;

        // Post type 1 is text, 2 is images and 3 is video; any other value falls back to the text
        // row.
        if (mList.get(pos - 1).getType() == 1) {//文段
            return TYPE_TEXT;
        } else if (mList.get(pos - 1).getType() == 2) {//图片
            return TYPE_IMAGE;
        } else if (mList.get(pos - 1).getType() == 3) {//视频
            return TYPE_VIDEO;
        } else {
            return TYPE_TEXT;
        }
    }

    @Override
    public int getItemCount() {
        // Two slots beyond the data, for header and footer, are counted whether or not
        // setHeaderView or setFooterView was called.
        return mList.size() + 2;// mHeaderView + footer
    }

    public void loadImage(Context mContext, String url, ImageView imageView) {
        // Center-crops, then rounds corners by 10 pixels; full disk caching keeps both source and
        // transformed images.
        RoundedCorners roundedCorners = new RoundedCorners(10);
        //通过RequestOptions扩展功能
        RequestOptions options = new RequestOptions().transforms(new CenterCrop(), roundedCorners)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(url).apply(options).into(imageView);
    }

    /**
     * Same as loadImage but without rounding, used for video covers.
     */
    public void loadImage1(Context mContext, String url, ImageView imageView) {
        //通过RequestOptions扩展功能
        RequestOptions options = new RequestOptions().transforms(new CenterCrop())
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(url).apply(options).into(imageView);
    }

    private void onclickUser(String userID, String IMUserID, String IMUserName) {
        if (mListener != null) {
            mListener.onClickUser(userID, IMUserID, IMUserName);
        }
    }

    private void onlongclickBG(View view) {
        if (mListener != null) {
            mListener.onlongclickBG(view);
        }
    }

    /**
     * Shows a copy menu near a comment; the new window replaces mPopupWindow, so any earlier one
     * is no longer reachable through the field.
     */
    private void showCopyPopWindow(CommentsView view, final String content) {
        View contentView = getCopyPopupWindowContentView(content);
        // The final true makes the window focusable from creation, so touches outside it dismiss
        // it along with the background drawable.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        int[] location = PopupWindowUtil.calculatePopWindowPos(view, contentView, 0, 0);
        // Shifts the menu 60 pixels right and 60 up from the anchor's lower-left corner.
        mPopupWindow.showAsDropDown(view, 60, -60, location[1]);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    private void showDeletePopWindow(View view, final String ids, final TimelineCommentModel commentModel, final int index_item, final int index) {
        View contentView = getPopupWindowContentView(ids, commentModel, index_item, index);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        int[] location = PopupWindowUtil.calculatePopWindowPos(view, contentView, 0, 0);
        // The delete menu sits 40 pixels above the anchor's bottom, with no horizontal offset.
        mPopupWindow.showAsDropDown(view, 0, -40, location[1]);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    private View getCopyPopupWindowContentView(final String content) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_copy, null);

        View.OnClickListener menuItemOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses whichever popup is currently held in mPopupWindow, then copies, so the
                // menu closes even if the clipboard call fails.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

                ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Stores the text as a plain-text clip with no label.
                cm.setPrimaryClip(ClipData.newPlainText(null, content));
                CommonUtil.showToast(mContext, "已复制");
            }
        };
        contentView.findViewById(R.id.menu_copy).setOnClickListener(menuItemOnClickListener);

        return contentView;
    }

    private View getPopupWindowContentView(final String ids, final TimelineCommentModel commentModel, final int index_item, final int index) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_delete, null);

        View.OnClickListener menuItemOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The delete callback fires only when a popup is held, and only after that popup
                // is dismissed.
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    if (mListener != null) {
                        mListener.deleteMyComment(ids, commentModel);
                    }
                }
            }
        };

        contentView.findViewById(R.id.menu_delete).setOnClickListener(menuItemOnClickListener);

        return contentView;
    }

    public List<Uri> getImageUriList(List<String> listImageNames) {
        // Null or empty input yields an empty list; each name is parsed as-is, without the server
        // prefix.
        List<Uri> listImgSrc = new ArrayList<>();
        if (listImageNames != null && listImageNames.size() > 0) {
            for (String image : listImageNames) {
                listImgSrc.add(Uri.parse(image));
            }
        }
        return listImgSrc;
    }

    public ArrayList<String> getImageUrls(String[] images) {
        ArrayList<String> listImgSrc = new ArrayList<>();
        for (int i = 0; i < images.length; i++) {
            // Prefixes each name with the Timeline upload folder; an empty array gives an empty
            // list.
            listImgSrc.add("http://img.app.example/UploadFiles/Timeline/" + images[i]);
        }
        return listImgSrc;
    }
}
