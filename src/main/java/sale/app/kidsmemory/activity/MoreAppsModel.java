/*
 * Holds the data for one listed app, namely an image URL, title, link and description, each
 * exposed through a getter and setter without checks.
 */
package sale.app.kidsmemory.activity;

public class MoreAppsModel {
    private String img_Url;
    private String title;
    private String app_link;
    private String description;

    public String getImg_Url() {
        return img_Url;
    }

    public void setImg_Url(String img_Url) {
        this.img_Url = img_Url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApp_link() {
        return app_link;
    }

    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
