/*
 * Holds an article either as a single item or as one page of a paged list, depending on which
 * constructor filled it. Item constructors set the id, title, links and bookmark flag, and page
 * constructors set the page counters and the nested post and bookmark lists. Whichever half was
 * not filled stays null. Page getters fall back to "1", so a response without counters reads as a
 * single page.
 */
package app.charging.model;

import android.text.TextUtils;

import java.util.List;

public class Article {

    private String id;
    private String title;
    private String category;
    private String postUrl;
    private String imgUrl;
    private String source;
    private String totalResultPageNum;
    private String resultPageNum;
    private List<Article> post;
    private List<Article> bookmarkList;
    /**
     * Bookmark state is kept as a string. Only the exact value "Y" counts as bookmarked, and
     * setBookmark writes either "Y" or "N".
     */
    private String bookmark;

    public Article() {

    }

    public Article(String id) {
        this.id = id;
    }

    public Article(String id, String title, String category, String postUrl, String imgUrl, String source) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.postUrl = postUrl;
        this.imgUrl = imgUrl;
        this.source = source;
    }

    public Article(String id, String title, String category, String postUrl, String imgUrl, String source, String bookmark) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.postUrl = postUrl;
        this.imgUrl = imgUrl;
        this.source = source;
        this.bookmark = bookmark;
    }

    /**
     * Page form carrying only bookmarked articles; getPostList returns null for objects built
     * here.
     */
    public Article(String totalResultPageNum, String resultPageNum, List<Article> bookmarkList) {
        this.totalResultPageNum = totalResultPageNum;
        this.resultPageNum = resultPageNum;
        this.bookmarkList = bookmarkList;
    }

    public Article(String totalResultPageNum, String resultPageNum, List<Article> post, List<Article> bookmarkList) {
        this.totalResultPageNum = totalResultPageNum;
        this.resultPageNum = resultPageNum;
        this.post = post;
        this.bookmarkList = bookmarkList;
    }

    public Article(List<Article> bookmarkList) {
        this.bookmarkList = bookmarkList;
    }

    public List<Article> getBookmarkList() {
        return bookmarkList;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public List<Article> getPostList() {
        return post;
    }

    public String getPostUrl() {
        return postUrl;
    }

    /**
     * A null or empty counter yields "1", so when a response omits both counters, callers
     * comparing the current and total page see page 1 of 1.
     */
    public String getResultPageNum() {
        return TextUtils.isEmpty(resultPageNum) ? "1" : resultPageNum;
    }

    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalResultPageNum() {
        return TextUtils.isEmpty(totalResultPageNum) ? "1" : totalResultPageNum;
    }

    public boolean isBookmark() {
        // The match is case-sensitive: null, empty, "N" and lowercase "y" all give false.
        return (!TextUtils.isEmpty(bookmark)&&bookmark.equals("Y"));
    }

    public void setBookmark(boolean isBookmark) {
        bookmark = isBookmark?"Y":"N";
    }


}
