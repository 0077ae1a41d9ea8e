/*
 * Holds one news item, a page of news, or just an unread count, depending on the constructor. Item
 * fields, the page counters with the nested newsList, and noReadNum are filled separately. Getters
 * add defaults, so a missing page counter reads as "1" and a missing unread count as "0".
 */
package app.charging.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Serializing a page also serializes its nested newsList, whose elements are News objects too.
 */
public class News implements Serializable {

    private String id;
    private String title;
    private String newsDesc;
    private String postUrl;
    private String imgUrl;
    private String newsContent;
    private String newsDatetime;
    private String isRead;
    private String noReadNum;
    private String totalResultPageNum;
    private String resultPageNum;
    private List<News> newsList;

    public News() {

    }

    /**
     * Count-only form; all item and page fields stay null.
     */
    public News(String noReadNum) {

        this.noReadNum = noReadNum;

    }

    public News(String id, String title, String newsDesc, String postUrl, String imgUrl, String newsContent, String newsDatetime, String isRead) {
        this.id = id;
        this.title = title;
        this.newsDesc = newsDesc;
        this.postUrl = postUrl;
        this.imgUrl = imgUrl;
        this.newsContent = newsContent;
        this.newsDatetime = newsDatetime;
        this.isRead = isRead;
    }

    public News(String totalResultPageNum, String resultPageNum, List<News> newsList) {

        this.totalResultPageNum = totalResultPageNum;
        this.resultPageNum = resultPageNum;
        this.newsList = newsList;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public boolean getIsRead() {
        // Only the exact, case-sensitive "Y" marks an item as read; null or empty gives false.
        return (!TextUtils.isEmpty(isRead)&&isRead.equals("Y"));
    }

    public String getNewsContent() {
        return newsContent;
    }

    public String getNewsDatetime() {
        return newsDatetime;
    }

    public String getNewsDesc() {
        return newsDesc;
    }

    public List<News> getNewsList() {
        return newsList;
    }

    public String getNewsNoReadNum() {
        // A null or empty unread count reads as "0", so a badge built from it shows zero instead
        // of failing.
        return TextUtils.isEmpty(noReadNum) ? "0" : noReadNum;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getResultPageNum() {
        // Both page getters fall back to "1", as in Article.
        return TextUtils.isEmpty(resultPageNum) ? "1" : resultPageNum;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalResultPageNum() {
        return TextUtils.isEmpty(totalResultPageNum) ? "1" : totalResultPageNum;
    }


}
