/*
 * Plain holder for one album entry, filled through setters and read through getters. Unset paths
 * and names are null, and the image count starts at 0.
 */
package com.dratenex.ygsj.model;

/**
 * 本地相册(一个图片文件夹)：封面图片路径、文件夹名称、图片数量
 */
public class IMPictureModel {
    private String TopImagePath;
    private String FolderName;
    private int ImageCounts;

    public String getTopImagePath() {
        return TopImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.TopImagePath = topImagePath;
    }

    public String getFolderName() {
        return FolderName;
    }

    public void setFolderName(String folderName) {
        this.FolderName = folderName;
    }

    public int getImageCounts() {
        return ImageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.ImageCounts = imageCounts;
    }
}
